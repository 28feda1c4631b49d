package com.ralmenix.talkback.sip.sipua;

/**
 * 代理服务器配置信息
 */
public class ProxySetting {

	/** 代理服务器IP地址 */
	public String ip;
	
	/** 代理服务器端口 */
	public int port;
	
	/** 是否为备用服务器 */
	public boolean isBackup = false;
}
