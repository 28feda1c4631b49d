/*
 * Holds an image folder path and whether it is selected.
 */
package com.ralmenix.communitystaff.ui.widget.imagebrower;

public class ImageFile {
    String dir;              //图片文件夹
    boolean select = false;  //图真是否被选择
	
}
