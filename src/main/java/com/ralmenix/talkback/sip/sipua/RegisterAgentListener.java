package com.ralmenix.talkback.sip.sipua;

import org.zoolu.sip.address.NameAddress;

/** RegisterAgent的注册结果回调 */
public interface RegisterAgentListener {
	/** 注册成功 */
	public void onUaRegistrationSuccess(RegisterAgent ra, NameAddress target, NameAddress contact, String result);

	/** 注册失败 */
	public void onUaRegistrationFailure(RegisterAgent ra, NameAddress target, NameAddress contact, String result);

	/** 语音信箱状态更新 */
	public void onMWIUpdate(RegisterAgent ra, boolean voicemail, int number, String vmacc);

	/** 注册超时(断网)，切换代理服务器；已切换返回true */
	public boolean onChangeProxy(RegisterAgent ra);
}
