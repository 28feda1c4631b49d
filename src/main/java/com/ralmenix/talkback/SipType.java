/*
 * SIP connection kinds, each with a numeric code and a display remark.
 */
package com.ralmenix.talkback;

public enum SipType{
	IMS( 0x01, "电话" ),
	SPS( 0x02, "门禁" ),
	CLOUD( 0x03, "云对讲" );
	
	private int code;
	private String remark;
	
	SipType( int code, String remark ){
		this.code = code;
		this.remark = remark;
	}
	
	public int getCode(){
		return code;
	}
	
	/**
	 * Returns the constant name, such as "CLOUD", and not the remark.
	 */
	public String getName(){
		return name();
	}
	
	public String getRemark(){
		return remark;
	}
}
