/*
 * Plain data holder for an image folder: its path, the path of its first image, and the number of
 * images.
 */
package com.ralmenix.communitystaff.ui.widget.imagebrower;

/**
 * 图片文件夹：路径、第一张图片、图片数量
 */
public class ImageFloder {
	private String dir;
	private String firstImagePath;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** 文件夹名，即路径的最后一段 */
	public String getName() {
		// Returns the text after the last '/': "/sdcard/DCIM/Camera" gives "Camera", a path with
		// no slash is returned whole, and a trailing slash gives "".
		return dir == null ? null : dir.substring(dir.lastIndexOf('/') + 1);
	}
}
