/*
 * Lazily created single holder for handling incoming push messages.
 */
package com.ralmenix.iit.pushinfo;

public class PushInfoManager {
	
	private static PushInfoManager pushInfoManager;
	
	public static PushInfoManager getInstance(){
		if(pushInfoManager==null){
			pushInfoManager= new PushInfoManager();
		}
		return pushInfoManager;
	}
	
	public void onPushInfoReceived(String msgType, String content, String description, boolean autoLink, String linkUri){
		//TODO 推送消息处理
	}

}
