package com.ralmenix.communitystaff.util;

/**
 * 图片下载器；查看大图用 universal-image-loader 的 BaseImageDownloader 下载，这里没有成员
 */
public class ImageDownloader {
}
