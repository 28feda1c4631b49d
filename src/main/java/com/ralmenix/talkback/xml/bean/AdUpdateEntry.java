/*
 * Mutable holder for one advertisement update entry: a content id, an integer priority and a
 * location string, each with a plain getter and setter.
 */
package com.ralmenix.talkback.xml.bean;

/**
 * 广告更新项 封装类
 */
public class AdUpdateEntry {

	/* 详情ID */
	private String contentId;

	/* 优先级 */
	private int priority;

	/* 下载地址 */
	private String location;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
