/*
 * Maps a point on the body image to one named body region. The constructor loads localized region
 * names from a string array resource and builds a fixed list of hit rectangles, each with an id
 * and a side flag. setSelected then scans that list in insertion order and keeps the first
 * rectangle containing the point as the current selection, which getSelected returns until the
 * next hit test or clearSelected. Because several rectangles overlap, the order in which
 * initBodyParts adds them decides which region wins. The selection is held here by reference, and
 * the parts' own selected flags are never changed by this class.
 */
package com.miviza.wounddesk.android.med;

import android.content.Context;
import android.graphics.Rect;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;

import java.util.ArrayList;

//=================================================================================================

public class BodyPartsManager {
	private static final String logTag = LogUtils.makeLogTag(BodyPartsManager.class);

	/**
	 * Filled once by initBodyParts with 82 regions and not reassigned afterwards; its order is the
	 * hit-test priority.
	 */
	private ArrayList<BodyPartsVO> bodyParts = null;
	/**
	 * Either null or one element of bodyParts, so callers comparing by reference see the same
	 * object the list holds.
	 */
	private BodyPartsVO selected = null;
	/**
	 * Read only in initBodyParts, to reach the resources holding the region names.
	 */
	private Context context = null;

	//---------------------------------------------------------------------------------------------

	public BodyPartsManager(Context context) {
		LogUtils.LOGD(logTag, "--- BodyPartsManager() ---");

		// The selection starts empty, so getSelected returns null until a hit test succeeds.
		clearSelected();
		// The context has to be stored before initBodyParts runs, since that method reads
		// resources through it and would throw NullPointerException on a null field.
		this.context = context;
		initBodyParts();
	}	
	
	//---------------------------------------------------------------------------------------------

	public void clearSelected() {
		selected = null;
	}

	//---------------------------------------------------------------------------------------------

	public BodyPartsVO setSelected(int x, int y) {
		// Reset first so a point outside every rectangle leaves nothing selected rather than the
		// previous region.
		selected = null;
		int numParts = bodyParts.size();
		BodyPartsVO part;
		// Linear scan over all 82 entries; the break keeps the earliest match, so list order
		// resolves overlaps.
		for (int i = 0; i < numParts; i++) {
			part = bodyParts.get(i);
			// Rect.contains counts the left and top edges as inside and the right and bottom edges
			// as outside. For example, x=140, y=50 misses 10.0.2 (right edge 140) and 10.0.8 (left
			// 121, right 140) but falls in 10.0.6 (140,38,156,66), which is therefore returned.
			if (part.getRect().contains(x, y)) {
				selected = part;
				break;
			}
		}

		// Null when no rectangle contains the point; the same value is kept for getSelected.
		return selected;
	}	
	
	//---------------------------------------------------------------------------------------------	

	public BodyPartsVO getSelected() {
		// Returns the result of the latest setSelected call, or null after construction or
		// clearSelected.
		return selected;
	}	

	//---------------------------------------------------------------------------------------------

	// Hit areas on the body image, in image pixels, each with its localized name and view side.
	private void initBodyParts() {	
		LogUtils.LOGD(logTag, "--- init() ---");

		// The array must hold at least 82 names, because indexes 0 to 81 are read below; a shorter
		// array throws ArrayIndexOutOfBoundsException during construction.
		String[] strArr = context.getResources().getStringArray(R.array.body_parts_names);

		bodyParts = new ArrayList<BodyPartsVO>();

		// Entries 10.0.74 to 10.0.82 are added ahead of the rest, so they win the first-match scan
		// where they sit on top of larger regions. For example, 10.0.74 (434,328,492,403) overlaps
		// 10.0.60 to 10.0.63. The point 110,625 is inside both 10.0.75 and 10.0.35 (bottom edge
		// 626, which excludes y=626 but not 625), so 10.0.75 is chosen.
		bodyParts.add(new BodyPartsVO("10.0.74",  strArr[73],  new Rect(434, 328, 492, 403),  BodyPartsVO.SIDE_BACK,  false));

		bodyParts.add(new BodyPartsVO("10.0.75",  strArr[74],  new Rect(106, 625, 117, 662),  BodyPartsVO.SIDE_FRONT, false));	
		bodyParts.add(new BodyPartsVO("10.0.76",  strArr[75],  new Rect(128, 625, 139, 662),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.77",  strArr[76],  new Rect(156, 625, 167, 662),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.78",  strArr[77],  new Rect(178, 625, 189, 662),  BodyPartsVO.SIDE_FRONT, false));

		// Back-side counterparts of the four front rectangles above, shifted right by 316 pixels
		// (106 becomes 422, 178 becomes 494).
		bodyParts.add(new BodyPartsVO("10.0.79",  strArr[78],  new Rect(422, 625, 433, 662),  BodyPartsVO.SIDE_BACK,  false));	
		bodyParts.add(new BodyPartsVO("10.0.80",  strArr[79],  new Rect(444, 625, 455, 662),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.81",  strArr[80],  new Rect(472, 625, 483, 662),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.82",  strArr[81],  new Rect(494, 625, 505, 662),  BodyPartsVO.SIDE_BACK,  false));

		// Front regions 10.0.1 to 10.0.42 use x from 1 to 295 and back regions start at 317, so
		// front and back hit areas never share an x coordinate. Throughout the list, id 10.0.N
		// takes the name strArr[N-1].
		bodyParts.add(new BodyPartsVO("10.0.1",   strArr[0],   new Rect(125, 18,  171, 38),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.2",   strArr[1],   new Rect(125, 38,  140, 49),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.3",   strArr[2],   new Rect(156, 38,  171, 49),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.4",   strArr[3],   new Rect(112, 42,  121, 67),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.5",   strArr[4],   new Rect(175, 42,  184, 67),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.6",   strArr[5],   new Rect(140, 38,  156, 66),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.7",   strArr[6],   new Rect(130, 66,  166, 78),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.8",   strArr[7],   new Rect(121, 49,  140, 78),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.9",   strArr[8],   new Rect(156, 49,  175, 78),   BodyPartsVO.SIDE_FRONT, false));
		// 10.0.10 spans 112,1 to 184,78 and encloses most of 10.0.1 to 10.0.9. Because those come
		// first, it is returned only for points none of them covers, such as 115,10.
		bodyParts.add(new BodyPartsVO("10.0.10",  strArr[9],   new Rect(112, 1,   184, 78),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.11",  strArr[10],  new Rect(135, 78,  161, 90),   BodyPartsVO.SIDE_FRONT, false));
		// 10.0.12 likewise contains 10.0.11 (135 to 161 on x, same y band) and only catches points
		// left or right of it.
		bodyParts.add(new BodyPartsVO("10.0.12",  strArr[11],  new Rect(116, 78,  180, 90),   BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.13",  strArr[12],  new Rect(61,  106, 235, 134),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.14",  strArr[13],  new Rect(84,  134, 148, 209),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.15",  strArr[14],  new Rect(148, 134, 212, 209),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.16",  strArr[15],  new Rect(84,  209, 148, 319),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.17",  strArr[16],  new Rect(148, 209, 212, 319),  BodyPartsVO.SIDE_FRONT, false));
		// 10.0.18 overlaps 10.0.19 and 10.0.20 (for instance at 140,380) and wins because it
		// precedes them in the list.
		bodyParts.add(new BodyPartsVO("10.0.18",  strArr[17],  new Rect(126, 374, 170, 414),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.19",  strArr[18],  new Rect(73,  319, 148, 394),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.20",  strArr[19],  new Rect(148, 319, 223, 394),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.21",  strArr[20],  new Rect(40,  134, 84,  244),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.22",  strArr[21],  new Rect(212, 134, 256, 244),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.23",  strArr[22],  new Rect(28,  244, 81,  314),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.24",  strArr[23],  new Rect(215, 244, 268, 314),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.25",  strArr[24],  new Rect(17,  314, 61,  342),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.26",  strArr[25],  new Rect(234, 314, 278, 342),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.27",  strArr[26],  new Rect(6,   342, 50,  361),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.28",  strArr[27],  new Rect(246, 342, 290, 361),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.29",  strArr[28],  new Rect(1,   361, 50,  407),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.30",  strArr[29],  new Rect(246, 361, 295, 407),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.31",  strArr[30],  new Rect(76,  394, 148, 481),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.32",  strArr[31],  new Rect(148, 394, 220, 481),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.33",  strArr[32],  new Rect(89,  481, 138, 527),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.34",  strArr[33],  new Rect(158, 481, 207, 527),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.35",  strArr[34],  new Rect(86,  527, 136, 626),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.36",  strArr[35],  new Rect(160, 527, 210, 626),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.37",  strArr[36],  new Rect(117, 626, 128, 655),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.38",  strArr[37],  new Rect(167, 626, 178, 655),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.39",  strArr[38],  new Rect(101, 662, 145, 676),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.40",  strArr[39],  new Rect(151, 662, 195, 676),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.41",  strArr[40],  new Rect(100, 677, 147, 692),  BodyPartsVO.SIDE_FRONT, false));
		bodyParts.add(new BodyPartsVO("10.0.42",  strArr[41],  new Rect(149, 677, 196, 692),  BodyPartsVO.SIDE_FRONT, false));

		// Back regions 10.0.43 to 10.0.73 start here; 10.0.43 (429,1,501,78) has no smaller
		// rectangle inside it on this side.
		bodyParts.add(new BodyPartsVO("10.0.43",  strArr[42],  new Rect(429, 1,   501, 78),   BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.44",  strArr[43],  new Rect(433, 78,  497, 106),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.45",  strArr[44],  new Rect(378, 106, 552, 134),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.46",  strArr[45],  new Rect(357, 134, 401, 244),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.47",  strArr[46],  new Rect(529, 134, 573, 244),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.48",  strArr[47],  new Rect(354, 244, 398, 272),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.49",  strArr[48],  new Rect(532, 244, 576, 272),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.50",  strArr[49],  new Rect(345, 272, 395, 314),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.51",  strArr[50],  new Rect(535, 272, 585, 314),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.52",  strArr[51],  new Rect(334, 314, 378, 342),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.53",  strArr[52],  new Rect(551, 314, 595, 342),  BodyPartsVO.SIDE_BACK,  false));	
		bodyParts.add(new BodyPartsVO("10.0.54",  strArr[53],  new Rect(317, 342, 367, 407),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.55",  strArr[54],  new Rect(561, 342, 611, 407),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.56",  strArr[55],  new Rect(401, 134, 465, 209),  BodyPartsVO.SIDE_BACK,  false));	
		bodyParts.add(new BodyPartsVO("10.0.57",  strArr[56],  new Rect(465, 134, 529, 209),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.58",  strArr[57],  new Rect(401, 209, 465, 269),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.59",  strArr[58],  new Rect(465, 209, 529, 269),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.60",  strArr[59],  new Rect(401, 269, 465, 329),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.61",  strArr[60],  new Rect(465, 269, 529, 329),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.62",  strArr[61],  new Rect(390, 329, 465, 404),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.63",  strArr[62],  new Rect(465, 329, 540, 404),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.64",  strArr[63],  new Rect(393, 404, 465, 481),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.65",  strArr[64],  new Rect(465, 404, 537, 481),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.66",  strArr[65],  new Rect(406, 481, 455, 527),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.67",  strArr[66],  new Rect(475, 481, 524, 527),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.68",  strArr[67],  new Rect(403, 527, 453, 626),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.69",  strArr[68],  new Rect(477, 527, 527, 626),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.70",  strArr[69],  new Rect(433, 626, 444, 655),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.71",  strArr[70],  new Rect(483, 626, 494, 655),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.72",  strArr[71],  new Rect(418, 662, 462, 691),  BodyPartsVO.SIDE_BACK,  false));
		bodyParts.add(new BodyPartsVO("10.0.73",  strArr[72],  new Rect(468, 662, 512, 691),  BodyPartsVO.SIDE_BACK,  false));	
	}		
}
//=================================================================================================
