package com.ralmenix.iit.base;

/**
 * Integer command codes of the "cmd" extra. Receivers compare values, so each command has its own.
 */
public class Commands {
	public static final int CMD_IN_CALL = 1;
	public static final int CMD_END_CALL = 2;
	public static final int CMD_OPEN_LOCK_RESULT = 3;
	public static final int CMD_ENTRUST_RESULT = 4;// 常规设防结果
	public static final int CMD_UNDISTURBED_RESULT = 5;// 免打扰结果
	public static final int CMD_MUTI_CALLIN = 6;// 多方来电
	public static final int CMD_MUTI_CALLOFF = 7;// 多方去电
	
	public static final int CMD_HOLDING_RESULT = 8;// 保持通话结果
	public static final int CMD_UNHOLD_RESULT = 9;// 解除保持结果
	
	public static final int CMD_VIDEO2VOICE = 10;	//视频转语音(单方EC_VIDEO_2_AUDIO)
	
	/**
	 * UAS is the side receiving the switch request and UAC the side that sent it.
	 */
	public static final int CMD_VOICE2VIDEO_REQUEST = 11; //语音转视频请求(UAS)(双方EC_REQST_AUDIO_2_VIDEO)
	public static final int CMD_VOICE2VIDEO = 12; // 语音转视频(UAC)(单方EC_REQST_AUDIO_2_VIDEO)
	
	public static final int CMD_ALERTING = 21; // 通话中
	public static final int CMD_CLOSE_PROGRESSING = 13; // 关闭进行中界面
	public static final int CMD_PAUSE_CALL = 14;	// 暂停通话	
	public static final int CMD_ONHOOK = 15;	// 挂机
	public static final int CMD_HANDSFREE = 16;	// 免提
	public static final int CMD_LEAVE_MESSAGE = 17;	// 留言
 	public static final int CMD_BE_HOLD = 18;	// 保持通话中
 	public static final int CMD_BE_UNHOLD = 19;	// 解除保持
 	public static final int CMD_CLOSE_SCREEN = 20; // 关闭通话界面
}
