/*
 * Mutable holder for one statistics entry: the ad slot id, the content id, an impression count and
 * a validity flag. These are set and read through plain accessors with no checks, and the count
 * defaults to 0 until set.
 */
package com.ralmenix.talkback.xml.bean;

/**
 * 统计结果项 封装类
 */
public class StatisticResultEntry {

	/* 广告位ID */
	private String adSlotId;

	/* 详情ID */
	private String contentId;

	/* 显示次数 */
	private int impressNumber;

	/* 是否有效 */
	private boolean alive;

	public String getAdSlotId() {
		return adSlotId;
	}

	public void setAdSlotId(String adSlotId) {
		this.adSlotId = adSlotId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public int getImpressNumber() {
		return impressNumber;
	}

	public void setImpressNumber(int impressNumber) {
		this.impressNumber = impressNumber;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}
}
