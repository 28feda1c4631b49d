/*
 * Shared strings and ints for broadcasts between talkback components: action names, the keys of
 * intent extras and the values some extras carry. The SIP state broadcast carries a state int and
 * a base string, and call broadcasts carry a number, a handle id, a cmd code and related fields.
 * Senders and receivers must use the same constants and read each extra with the type noted beside
 * its key.
 */
package com.ralmenix.iit.base;

public class Macro {

	/* ----添加sip状态变化广播----*/
	public static final String BCAST_SIP_STATE_CHANGE = "com.ralmenix.talkback.action.sip.state";
	/**
	 * The state extra carries STATE_ONLINE or STATE_OFFLINE.
	 */
	public static final String BUNDLE_STATE = "state"; // int
	public static final String BUNDLE_BASE ="base";	 //String
	
	
	/**
	 * The two values differ, so receivers can tell online from offline by comparing ints.
	 */
	public static final int STATE_ONLINE = 1;
	public static final int STATE_OFFLINE = 2;
	
	
	/* ---- intent extra 常量 ----*/
	public static final String BUNDLE_NUMBER = "number"; //String
	/**
	 * Read each extra with the getter for its noted type, such as getIntExtra for handleID; a
	 * getter of another type returns its default value instead.
	 */
	public static final String BUNDLE_HANDLE_ID = "handleID"; //int
	/**
	 * The values of this extra are the codes in Commands.
	 */
	public static final String BUNDLE_CMD = "cmd"; //int
	public static final String BUNDLE_ISINCOMMING = "isIncoming"; //boolean
	public static final String BUNDLE_DATE = "date"; //long
	public static final String BUNDLE_CALLIN_ID = "callinID"; //long
	public static final String BUNDLE_CALLOFF_REASON = "calloffReason"; //String
	public static final String BUNDLE_RESULT_CODE = "resultCode"; //int
	public static final String BUNDLE_TALKBACKTYPE = "talkbackType"; //String
	
	
	
	/* ---- Agent 常量 ----*/
	public static final int AGENT_TYPE_IMS = 1; // Agent类型,IMS 代表模块之间通过IMS 协议控制，SPS 代表映射与注册都通过设备，用来做设备配置的
	public static final int AGENT_TYPE_SPS = 2; // Agent类型,IMS 代表模块之间通过IMS 协议控制，SPS 代表映射与注册都通过设备，用来做设备配置的

	
	/*---初步意向--*/
	// 启动拨号
	public static final String ACTION_HORI_PHONE = "com.ralmenix.talkback.action.phone";
	// 查询门口机参数
	public static final String ACTION_IM_DATA_QUERY = "com.ralmenix.talkback.action.IM_DATA_QUERY";
	// 返回参数
	public static final String ACTION_IM_DATA_RESULT = "com.ralmenix.talkback.action.IM_DATA_RESULT";
	// 终端挂机
	public static final String ACTION_IM_CALL_END = "com.ralmenix.talkback.action.IM_CALL_END";
	// 刷卡
	public static final String ACTION_SWIP_CARD = "com.ralmenix.talkback.action.SWIP_CARD";
	// 广告更新
	public static final String ACTION_PUSH_INFO = "action.vphone.3rdevent.sendmessage";
	// PPPOE断网重连
	public static final String ACTION_PPPOE_RECONNECT = "com.ralmenix.talkback.action.PPPOE_RECONNECT";
	// PPPOE拔号
	public static final String ACTION_PPPOE_CONNECT = "com.ralmenix.talkback.action.PPPOE_CONNECT";
	//PPPOE拔号结果
	public static final String ACTION_PPPOE_CONNECT_RESULT = "com.ralmenix.talkback.action.PPPOE_CONNECT_RESULT";
	// PPPOE 断开连接
	public static final String ACTION_PPPOE_DISCONNECT = "com.ralmenix.talkback.action.PPPOE_DISCONNECT";
	
}
