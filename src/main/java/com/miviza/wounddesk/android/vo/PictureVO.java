/*
 * Holds one wound photo's metadata: image name, measured width, height, depth and size, body
 * location with name, key and coordinates, and a note. clearData returns every field to its
 * initial value, so one instance can be reused for the next picture. The timestamp is private and
 * is only stamped with the current time through setCompleteTimestamp.
 */
package com.miviza.wounddesk.android.vo;

import com.miviza.wounddesk.android.utils.DateTimeUtils;

public class PictureVO
{
	public String	id;
	private long	timestamp;
	public String	patient_id;
	public String	image;
	public double	wound_width;
	public double	wound_height;
	public double	wound_depth;
	/**
	 * ScoreVO.calculateScoreValue reads this field from the app-wide picture to add wound-size
	 * points.
	 */
	public double	wound_size;
	public String	location;
	public String	locationName;
	public String	locationKey;
	/**
	 * -1 marks "no location chosen", also after clearData.
	 */
	public int		locationX = -1;
	public int		locationY = -1;
	public String	note;
	
	public PictureVO(){}
	
	public void clearData()
	{
		this.id = null;
		this.patient_id = null;
		this.image = null;
		this.wound_width = 0;
		this.wound_height = 0;
		this.wound_depth = 0;
		this.wound_size = 0;
		this.location = null;
		this.locationName = null;
		this.locationKey = null;
		this.locationX = -1;
		this.locationY = -1;
		this.note = null;
		this.timestamp = 0;
	}
	
	public long getCompleteTimestamp()
	{
		return this.timestamp;
	}
	
	public void setCompleteTimestamp()
	{
		this.timestamp = DateTimeUtils.getTimestamp();
	}
	
	@Override
	public String toString()
	{
		return (id+"\n"+patient_id+"\n"+image+"\n"+wound_width+"\n"+wound_height+"\n"+wound_depth+"\n"+wound_size+"\n"+location+"\n"+locationName+"\n"+locationKey+"\n"+
				locationX+"\n"+locationY+"\n"+image+"\n"+note+"\n");
	}
}
