/*
 * Holds an ad slot ID, a content ID and a play count, exposed only through getters.
 */
package com.ralmenix.iit.model;

/**
 * 广告视频信息
 */
public class AdvInfo {

	/* 广告位ID */
	private String adSlotId;

	/* 详情ID */
	private String contentId;

	/* 播放次数 */
	private int advCount;

	public String getAdSlotId() {
		return adSlotId;
	}

	public String getContentId() {
		return contentId;
	}

	public int getAdvCount() {
		return advCount;
	}
}
