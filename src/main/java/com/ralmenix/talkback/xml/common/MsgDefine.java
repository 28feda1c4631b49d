/*
 * Type strings used to tell message and service kinds apart. Most are lowercase words, and
 * comparisons against them are exact string matches.
 */
package com.ralmenix.talkback.xml.common;

public class MsgDefine {
	public static final String MSG_TYPE_ADDOWNLOAD = "addownload";
	
	// 信息发布外线对接公共服务平台消息接口消息类型(服务类型:推送消息)
	public static final String SERVICE_TYPE_PUSH_INFO = "pushinfo";
	
	// 信息发布外线对接公共服务平台消息接口消息类型(服务类型:通知消息)
	public static final String SERVICE_TYPE_NOTIFY = "notify";

	// 信息发布外线对接公共服务平台消息接口消息类型(服务类型:统计消息)
	public static final String SERVICE_TYPE_REPORT = "report";
	
	// 添加或删除广告
	public static final String MSG_TYPE_ADVERTISE = "advertise";

	public static final String MSG_TYPE_SCROLLBAR = "scrollbar";

	public static final String MSG_TYPE_MUSIC = "music";

	public static final String MSG_TYPE_BESTTONE = "besttone";

	// 门禁固件更新消息类型
	public static final String MSG_TYPE_ACCESS_SOFT_UPGRADE = "accesssoftupgrade";
	
	// 语音广播和电子地图固件更新消息类型
	public static final String MSG_TYPE_IMS_SOFT_UPGRADE = "upgrade";

	// 上传统计请求消息类型
	public static final String MSG_TYPE_ADSTATICS = "adstatics";

	// 外线接待服务请求消息类型
	public static final String MSG_TYPE_ORDER = "order";

	// 门禁通知消息
	public static final String MSG_TYPE_ACCESS_NOTICE = "accessnotice";

	// 门禁信息更新消息类型
	public static final String MSG_TYPE_ACCESS_CONFIG_UPDATE = "accessconfigupdate";

	// 免密码开锁通知消息
	public static final String MSG_TYPE_ACCESS_INFORM = "accessinform";
	
	public static final String MSG_TYPE_ACCESS_SWIPING_CARD = "accessswipingcard";

	// 语音广播配置更新
	public static final String MSG_TYPE_IMS_CONFIG_UPDATE = "configupdate";

	/**
	 * Same value as MSG_TYPE_IMS_SOFT_UPGRADE, so comparing a received type with either constant
	 * gives the same result.
	 */
	public static final String MSG_TYPE_UPGRADE = "upgrade";

	/**
	 * The only value with a capital letter, so case-sensitive comparisons need "Jpeg" exactly.
	 */
	public static final String MSG_TYPE_JPEG = "Jpeg";

	public static final String MSG_TYPE_WEATHER = "weather";

	public static final String MSG_TYPE_CONSULT = "consult";

	public static final String MSG_TYPE_STREAM = "stream";

}
