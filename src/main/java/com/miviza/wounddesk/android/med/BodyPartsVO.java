/*
 * Holds one hit region: an id, a display name, a rectangle, a side code and a selection flag, with
 * plain getters and setters and a multi-line toString for logging.
 */
package com.miviza.wounddesk.android.med;

import android.graphics.Rect;

import com.miviza.wounddesk.android.utils.LogUtils;

//=================================================================================================

public class BodyPartsVO {
	private static final String logTag = LogUtils.makeLogTag(BodyPartsVO.class);

	/**
	 * Side codes stored in side; clear() sets -1, which matches neither.
	 */
	public static final int SIDE_FRONT = 0;
	public static final int SIDE_BACK  = 1;

	private String id = null;
	private String name = null;
	private Rect rect = null;
	/**
	 * The no-argument constructor overwrites this initializer through clear(), so such an object
	 * reports side -1, not SIDE_FRONT.
	 */
	private int side = SIDE_FRONT;

	private boolean selected = false;

	//---------------------------------------------------------------------------------------------

	public BodyPartsVO() {
		// Leaves every field empty and side at -1, so id, name, rect and side must be set before
		// use in hit testing; with a null rect, getRect().contains throws NullPointerException.
		clear();
	}

	//---------------------------------------------------------------------------------------------

	public BodyPartsVO(String id, String name, Rect rect, int side, boolean selected) {
		this.id = id;
		this.name = name;
		// Keeps the caller's Rect object itself, so later changes to that Rect, or to the one
		// returned by getRect, move the hit area.
		this.rect = rect;
		this.side = side;

		this.selected = selected;
	}

	//---------------------------------------------------------------------------------------------

	public void clear() {
		id = null;
		name = null;
		rect = null;
		side = -1;

		selected = false;
	}

	//---------------------------------------------------------------------------------------------

	public String getID() {
		return id;
	}

	//---------------------------------------------------------------------------------------------		

	public void setID(String id) {
		this.id = id;
	}

	//---------------------------------------------------------------------------------------------	

	public String getName() {
		return name;
	}

	//---------------------------------------------------------------------------------------------		

	public void setName(String name) {
		this.name = name;
	}

	//---------------------------------------------------------------------------------------------	

	public Rect getRect() {
		return rect;
	}

	//---------------------------------------------------------------------------------------------		

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	//---------------------------------------------------------------------------------------------	

	public int getSide() {
		return side;
	}

	//---------------------------------------------------------------------------------------------		

	public void setSide(int side) {
		this.side = side;
	}

	//---------------------------------------------------------------------------------------------	

	public boolean getSelected() {
		return selected;
	}

	//---------------------------------------------------------------------------------------------	

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	//---------------------------------------------------------------------------------------------	

	@Override
	public String toString() {
		// String concatenation prints "null" for unset fields and -1 for a cleared side.
		String text = "BodyPartVO --- id: " + id + "\nname: " + name + "\nrect: " + rect + "\nside: " + side + "\nselected: " + selected + "\n";

		return text;
	}
}
//=================================================================================================
