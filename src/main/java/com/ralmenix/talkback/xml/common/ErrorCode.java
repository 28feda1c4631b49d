/*
 * Result codes for responses, each pairing a numeric code with English text. AbstractRsp.setError
 * copies both values into a response, which serializes them as the ErrorCode and Value attributes
 * of RESULT. The codes fall into ranges: 0 for success, 486 for busy, 100100 to 101101 for general
 * protocol and server errors, 3001xx to 3009xx for ED, update and upload errors, and 4001xx for AC
 * errors.
 */
package com.ralmenix.talkback.xml.common;

public enum ErrorCode {
	OK(0, "OK"),
	/**
	 * Besides OK, this is the only code outside the six-digit ranges.
	 */
	BUSY_HERE(486,"Busy Here"),
	MESSAGE_VERSION_NOT_SUPPORT(100100, "Message Version not Support"),
	PARSE_ERROR(100200, "Error in Parsing Protocol"),
	INVALID_PARAMETER(100300, "Invalid Parameter"),
	NOT_FOUND(100400, "Not Found"),
	ALREADY_EXISTS(100500, "Already Exists"),
	UNREACHABLE_TARGET(100600, "Unreachable Target"),
	UNSUPPORTED_COMMAND(100700, "Unsupported Command"),
	REQUSET_TIMEOUT(100800, "Request Timeout"),
	SERVICE_UNAVAILABLE(100900, "Service Unavailable"),
	INTERNAL_SERVER_ERROR(101000, "Internal Server Error"),
	AUTHENTICATION_FAIL(101100, "Authentication Fail"),
	ALARM_AUTHENTICATION_FAIL(101101, "Alarm_Authentication Fail"),

	// 请求的ED序列号非法
	INVAILD_ED_SERIAL(300100, "Invaild ED Serail"),
	// 请求的ED名称非法
	INVAILD_ED_NAME(300101, "Invaild ED Name"), 
	// 请求的ED序列号不存在
	INVAILD_ED_SERIAL_NOTEXIST(300102, "Invaild ED Serail not exist"),
	// 旧ED序列号非法
	INVAILD_OLD_ED_SERIAL(300200, "Invaild Old ED Serial"),
	// 已是最新版本
	UPDATE_NONEED(300300, "The Latest Version Already"),
	// 请尽快升级
	UPDATE_NOW(300400, "Please Update Now"),
	// 主服务器忙，升级暂停
	UPDATE_PAUSE(300500, "Main ED Busy, Update Paused"),
	// 当前升级版本主服务器暂不支持
	UPDATE_VERSION_UNSUPPORTED(300600, "Update Version Maind ED Not Supported"),
	
	//协议中URL参数不准确
	INVAILD_URL_PARAMETER(300700,"Invaild URL Parameter"),
	
	//协议中MD5错误
	INVAILD_MD5_Error(300900,"Invaild MD5 error"),
	//协议中文件编码错误或文件不存在
	INVAILD_FILE_Error(300901,"Invaild file error"),
	//上一次上传记录不存在
	INVAILD_LAST_UPLOAD_NOT_EXIST(300902,"Invaild last upload not exist"),
	//updatetime时间有误
	INVAILD_UPDATETIME_IS_NEW(300903,"Invaild updateTime is new"),
	
	//无效的租户AC序列号
	INVAILD_AC_SERIAL(400100,"Invaild AC Serail"),
	//登录失败
	INVAILD_AC_ISLOGIN(400101,"AC is login"),
	//序列号不正确
	INVAILD_AC_SERIAL_IS_NOT_EXIST(400102,"serial is not exist"),
	// 账号不正确
	INVAILD_AC_ACCOUNT_IS_NOT_EXIST(400103,"account is not exist");

	private ErrorCode(int code, String value) {
		this.code = code;
		this.value = value;
	}

	/**
	 * Set once by the constructor, with no setters, so each constant's code and text stay fixed.
	 */
	private int code;
	private String value;

	public int getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
