/*
 * Maps a resolution name to its list position, then a position to a bit rate in kbps; both arrays
 * share one order.
 */
package com.ralmenix.iit.utils;

import com.ralmenix.talkback.media.Resulotion;

public class AndroidUtils {
	/** 分辨率选项，顺序同getResolutionPos */
	private static final String[] RESOLUTIONS = { "普通", "清晰", "高清" };
	private static final Resulotion[] RESOLUTION_SIZES = { Resulotion.QCIF, Resulotion.CIF, Resulotion.VGA };

	/** 分辨率名称的位置，未知名称为0(普通) */
	public static int getResolutionPos(String resolution) {
		for (int i = 0; i < RESOLUTIONS.length; i++) {
			if (RESOLUTIONS[i].equals(resolution)) {
				return i;
			}
		}
		return 0;
	}

	/** 该分辨率的码率，单位kbps */
	public static int getBitRate(int pos) {
		// pos must be 0 to 2, or the array access throws.
		return RESOLUTION_SIZES[pos].bitrate / 1000;
	}
}
