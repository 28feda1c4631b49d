/*
 * Turns a stored system-message payload into display text according to its type: property notices
 * and bills yield the remark from their JSON, friend requests yield a sentence built from the
 * alias and status, and any other type returns the message unchanged.
 */
package com.ralmenix.communitystaff.xmpp;

import com.ralmenix.communitystaff.db.SystemMessageProvider;
import com.ralmenix.communitystaff.model.bean.AddFriendBean;
import com.ralmenix.communitystaff.model.bean.BaseAnnounceContent;
import com.ralmenix.communitystaff.util.GsonUtil;

public class XmppMsgHelper
{
    
	public static String parse(int msgtype,String message){
		String content = message;
		switch (msgtype)
		{
		case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_ANNOUNCE:
	    case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_REPAIR:
	    case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_COMPLAIN:
	    case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_WATER_BILL:
	    case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_ELECTRICITY_BILL:
		case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_GAS_BILL:
		case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_BROADBAND_BILL:
			// The payload is JSON, and its remark field replaces the whole text.
			BaseAnnounceContent baseAnnounceContent = GsonUtil.json2bean(content, BaseAnnounceContent.class);
			content = baseAnnounceContent.getMsgRemark();
			break;
		// 加好友消息
		case SystemMessageProvider.SystemMessageConstants.TYPE_ADD_FRIEND:
			AddFriendBean addFriendBean = GsonUtil.json2bean(content, AddFriendBean.class);
			int status = addFriendBean.getStatus();
			// -1 gives "<alias> asks to add you as a friend", 1 "you accepted <alias>'s friend
			// request", 0 "you rejected <alias>'s friend request"; any other status keeps the raw
			// JSON.
			if(status == -1){
				content = addFriendBean.getAlias()+" 申请加为好友";
			}else if(status == 1){
				content = "你通过了"+addFriendBean.getAlias()+" 的加好友请求";
			}else if(status == 0){
				content = "你拒绝了"+addFriendBean.getAlias()+" 的加好友请求";
			}
			break;

		}
		return content ; 
	}
	
}
