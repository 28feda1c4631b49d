/*
 * Classifies a phone number as a plain user, a door station or another talkback terminal.
 */
package com.ralmenix.iit.utils;

import com.ralmenix.communitystaff.model.bean.TalkbackSerial;

public class CommonUtil {
	/** 普通用户号码 */
	public static final int CALL_TYPE_USER = 1;
	/** 对讲终端（住户机、管理中心机、手机） */
	public static final int CALL_TYPE_TERMINAL = 2;
	/** 门口机（单元、别墅、围墙、大门口、门铃） */
	public static final int CALL_TYPE_DOOR = 3;

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * 按对讲终端序列号（+86开头20~21位，第12位为终端类型，见TalkbackSerial）判断号码类型
	 */
	public static int checkCallType(String number) {
		// Before parsing, the number needs the START_CODE prefix, at least 20 characters and a
		// digit at index 11, where the terminal type sits; anything else counts as a plain user.
		if (number == null || !number.startsWith(TalkbackSerial.START_CODE) || number.length() < 20
				|| !Character.isDigit(number.charAt(11))) {
			return CALL_TYPE_USER;
		}
		switch (new TalkbackSerial(number).getType()) {
		case TalkbackSerial.UNIT:
		case TalkbackSerial.VILLA:
		case TalkbackSerial.ZONE:
		case TalkbackSerial.COMMUNITY:
		case TalkbackSerial.BELL:
			return CALL_TYPE_DOOR;
		default:
			return CALL_TYPE_TERMINAL;
		}
	}
}
