/*
 * Plain holder of RegisterAgent's constructor arguments, field for field, so an agent can be
 * rebuilt with the same values; it has no behaviour of its own.
 */
package com.ralmenix.talkback.sip.sipua;

import org.zoolu.sip.provider.SipProvider;

/**
 * RegisterAgent的构造参数，切换代理服务器时用来重建注册
 */
public class RegisterSetting {
	public int agentType;
	public SipProvider sip_provider;
	public String target_url;
	public String contact_url;
	public String username;
	public String realm;
	public String passwd;
	public RegisterAgentListener listener;
	public UserAgentProfile user_profile;
	public String qvalue;
	public String icsi;
	public boolean pub;
	public int expire_time;
}
