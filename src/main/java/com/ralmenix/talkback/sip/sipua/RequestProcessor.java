/*
 * Receives each incoming SIP request and answers or routes it by method. INVITE starts a new call
 * for the parent user agent, and NOTIFY, OPTIONS and INFO get a bare 200 OK. MESSAGE gets a 200 OK
 * first and then has its body inspected for push, advertising-statistics, advertising-update,
 * unlock-response or leave-message payloads. Anything else gets 481 unless it is an ACK. Because
 * MESSAGE is acknowledged before parsing, a payload that fails to parse is still answered 200 and
 * its exception is only printed. Results reach the rest of the app through the CallManager,
 * PhoneManager, PushInfoManager, MultiMediaManager and AdvFileManager singletons.
 */
package com.ralmenix.talkback.sip.sipua;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import com.ralmenix.iit.advertise.AdvFileManager;
import com.ralmenix.iit.advertise.MultiMediaManager;
import com.ralmenix.iit.model.AdvInfo;
import com.ralmenix.iit.pushinfo.PushInfoManager;
import com.ralmenix.talkback.SipType;
import com.ralmenix.talkback.manager.CallManager;
import com.ralmenix.talkback.manager.PhoneManager;
import com.ralmenix.talkback.utils.Logger;
import com.ralmenix.talkback.utils.PhoneUtils;
import com.ralmenix.talkback.xml.bean.AdUpdateEntry;
import com.ralmenix.talkback.xml.bean.StatisticResultEntry;
import com.ralmenix.talkback.xml.common.ErrorCode;
import com.ralmenix.talkback.xml.common.PacketHelper;
import com.ralmenix.talkback.xml.message.AdStatisticNotifyInfo;
import com.ralmenix.talkback.xml.message.AdStatisticReportInfo;
import com.ralmenix.talkback.xml.message.AdUpdateNotifyInfo;
import com.ralmenix.talkback.xml.message.LeaveMessageReq;
import com.ralmenix.talkback.xml.message.LeaveMessageRsp;
import com.ralmenix.talkback.xml.message.OpenLockRsp;
import com.ralmenix.talkback.xml.message.PushInfo;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zoolu.sip.call.ExtendedCall;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.SipResponses;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionServer;
import org.zoolu.tools.Base64;

public class RequestProcessor implements SipProviderListener {

	private static final String TAG = "RequestAgent";
	/** Parent UserAgent */
	private UserAgent ua;
	
	/**
	 * ua must not be null, since INVITE handling and statistics reports both read ua.user_profile.
	 */
	public RequestProcessor(UserAgent ua) {
		this.ua = ua;
	}
	
	/**
	 * The tests form one exclusive chain, so each request goes to exactly one handler; both
	 * isOptions and isOption count as OPTIONS.
	 */
	public void onReceivedMessage(SipProvider sip_provider, Message msg) {
		if (msg.isInvite()) {
			processInviteRequest(sip_provider, msg);
		} else if (msg.isNotify()) {
			processNotifyRequest(sip_provider, msg);
		} else if (msg.isMessage()) {
			processMessageRequest(sip_provider, msg);
		} else if (msg.isOptions() || msg.isOption()) {
			processOptionsRequest(sip_provider, msg);
		} else if (msg.isInfo()) {
			processInfoRequest(sip_provider, msg);
		} else {
			processUnhandleRequest(sip_provider, msg);
		}
	}
	
	private void processInviteRequest(SipProvider sip_provider, Message msg) {
		// create the call
		UserAgentProfile user_profile=ua.user_profile;
		// The call is built from the profile's from and contact URLs and credentials, with ua as
		// listener, so call events return to the user agent.
		ExtendedCall call = new ExtendedCall(sip_provider, user_profile.from_url, user_profile.contact_url, user_profile.username, user_profile.realm, user_profile.passwd, ua);
		// getReady runs before the dialog's invite transaction is fetched, and the INVITE is fed
		// to that transaction rather than answered here, so replies come from the call's own
		// transaction.
		call.getReady();
		// hand the INVITE over to the call's invite transaction
		TransactionServer ts = call.getDialog().getInviteTs();
		ts.onReceivedMessage(sip_provider, msg);
	}

	private void processNotifyRequest(SipProvider sip_provider, Message msg) {
		// The server transaction has a null listener and the 200 OK has no body; the NOTIFY
		// content is never read.
		TransactionServer ts = new TransactionServer(sip_provider, msg, null);
		Message resp = BaseMessageFactory.createResponse(msg, 200, SipResponses.reasonOf(200), null);
		ts.respondWith(resp);
	}
	
	private void processOptionsRequest(SipProvider sip_provider, Message msg) {
		TransactionServer ts;
		ts = new TransactionServer(sip_provider, msg, null);
		Message resp = BaseMessageFactory.createResponse(msg, 200, SipResponses.reasonOf(200), null);
		ts.respondWith(resp);
	}
	
	private void processInfoRequest(SipProvider sip_provider, Message msg) {
		TransactionServer ts = new TransactionServer(sip_provider, msg, null);
		Message resp = BaseMessageFactory.createResponse(msg, 200, SipResponses.reasonOf(200), null);
		ts.respondWith(resp);
	}

	/**
	 * MESSAGE请求，接收指令信息
	 * @param sip_provider
	 * @param sipMsg
	 */
	private void processMessageRequest(SipProvider sip_provider, Message sipMsg) {
		TransactionServer ts = new TransactionServer(sip_provider, sipMsg, null);
		Message resp = BaseMessageFactory.createResponse(sipMsg, 200, SipResponses.reasonOf(200), null);
		ts.respondWith(resp);
		// The body is read only after the 200 OK has gone out, so a null body makes the indexOf
		// below throw into the catch block after the sender was already acknowledged.
		String message = sipMsg.getBody();
		
		Log.v(TAG, "获取【MESSAGE】:"+message);
		
		try {
			// These are plain substring checks on the raw body, tried in this order, so the first
			// keyword found wins; only bodies matching none of them go on to PacketHelper's
			// message-type dispatch.
			if(message.indexOf("pushInfo")>0) {
				processPushInfo(sip_provider, message);
			}else if(message.indexOf("adStatisticNotifyInfo")>0) {
				// The caller number from the From header is where statistics replies will be sent.
				String targetNum = PhoneUtils.getRawPhoneNum(sipMsg.getFromHeader().getNameAddress().toString());;
				processAdStatisticNotifyInfo(sip_provider, targetNum, message);
			}else if(message.indexOf("adUpdateNotifyInfo")>0) {
				processAdUpdateNotifyInfo(sip_provider, message);
			} else {
				String messageType = PacketHelper.getMessageType(message);
				if (messageType.equals("MSG_UNLOCK_RSP")) {
					OpenLockRsp openLockRsp = new OpenLockRsp();
					openLockRsp.fromXml(message);
					// CallManager gets the error code before logging, whether the unlock succeeded
					// or not.
					CallManager.getInstance().onOpenLockResponse(openLockRsp.getErrorCode());
					if (ErrorCode.OK.getCode() == openLockRsp.getErrorCode()) {
						Log.i(TAG, "开锁成功");
					} else {
						Log.e(TAG, "开锁失败,错误码:" + openLockRsp.getErrorCode() + ",错误提示:" + openLockRsp.getResultValue());
					}
				} else if (messageType.equals("MSG_LEAVE_MESSAGE_REQ")) {// 获取留言请求
					Log.i(TAG, "获取留言请求");
					LeaveMessageReq leaveMessageReq = new LeaveMessageReq();
					leaveMessageReq.fromXml(message);

					LeaveMessageRsp leaveMsgRsp = new LeaveMessageRsp();
					// With no active call the reply is OK and onLeaveMessageRequest fires; during
					// a call the reply is BUSY_HERE and nothing else happens. Both replies echo
					// msgSeq and go back as a new MESSAGE with a null content type.
					if (!CallManager.getInstance().hasActiveCall()) {
						leaveMsgRsp.setError(ErrorCode.OK);
						leaveMsgRsp.setMsgSeq(leaveMessageReq.getMsgSeq());
						String targetNum = PhoneUtils.getRawPhoneNum(sipMsg.getFromHeader().getNameAddress().toString());
						CallManager.getInstance().sendMessage(targetNum, sip_provider, leaveMsgRsp.toXml(), null);
						CallManager.getInstance().onLeaveMessageRequest();
					} else {
						leaveMsgRsp.setError(ErrorCode.BUSY_HERE);
						leaveMsgRsp.setMsgSeq(leaveMessageReq.getMsgSeq());
						String targetNum = PhoneUtils.getRawPhoneNum(sipMsg.getFromHeader().getNameAddress().toString());
						CallManager.getInstance().sendMessage(targetNum, sip_provider, leaveMsgRsp.toXml(), null);
					}
				} else if (messageType.equals("MSG_ENTRUST_RSP")) {
				} else if (messageType.equals("MSG_UNDISTURBED_RSP")) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * pushInfo推送消息，解析后进行处理
	 * @param sip_provider
	 * @param msg
	 * @throws Exception
	 */
	@SuppressLint("NewApi") private void processPushInfo(SipProvider sip_provider, String msg) throws Exception {
		// serviceType "notify" is turned into local broadcasts, "pushinfo" is decoded and passed
		// to PushInfoManager, and any other type is only logged.
		PushInfo info = new PushInfo();
		info.fromXml(msg);
		if("notify".equals(info.getServiceType())) {
			if("upgrade".equals(info.getMsgType())){
				Logger.i(TAG, "获取IMS软件更新通知并广播");
				// The first three notify types broadcast msgType and the link URI on the same
				// action; accessconfigupdate sends no URL, and accessswipingcard sends a different
				// action with no extras.
				Intent intent=new Intent();
				intent.putExtra("msgType", info.getMsgType());
				intent.putExtra("msgUrl", info.getLinkUri());
				intent.setAction("action.vphone.3rdevent.sendmessage");
				PhoneManager.getInstance().sendBroadcast(intent);
			}else if("configupdate".equals(info.getMsgType())){
				Logger.i(TAG, "获取IMS配置更新通知并广播");
				Intent intent=new Intent();
				intent.putExtra("msgType", info.getMsgType());
				intent.putExtra("msgUrl", info.getLinkUri());
				intent.setAction("action.vphone.3rdevent.sendmessage");
				PhoneManager.getInstance().sendBroadcast(intent);
			}else if("accesssoftupgrade".equals(info.getMsgType())){
				Logger.i(TAG, "获取软件更新通知并广播");
				Intent intent=new Intent();
				intent.putExtra("msgType", info.getMsgType());
				intent.putExtra("msgUrl", info.getLinkUri());
				intent.setAction("action.vphone.3rdevent.sendmessage");
				PhoneManager.getInstance().sendBroadcast(intent);
			}else if("accessconfigupdate".equals(info.getMsgType())){
				Logger.i(TAG, "获取配置更新通知并广播");
				Intent intent=new Intent();
				intent.putExtra("msgType", info.getMsgType());
				intent.setAction("action.vphone.3rdevent.sendmessage");
				PhoneManager.getInstance().sendBroadcast(intent);
			}else if("accessswipingcard".equals(info.getMsgType())){
				Logger.i(TAG, "获取开锁联调通知");
				Intent intent = new Intent();
		    	intent.setAction("com.ralmenix.talkback.action.SWIP_CARD");
		    	PhoneManager.getInstance().sendBroadcast(intent);
			}else{
				Logger.i(TAG, "未处理的pushinfo类型getMsgType:"+info.getMsgType());
			}
		}else if("pushinfo".equals(info.getServiceType())){
			Logger.i(TAG, "获取推送消息");
			// The local ua is the IMS agent looked up from SipEngine, not this processor's field.
			// If the request came on that agent's provider (same instance), the link URI is
			// Base64-decoded and both it and the content are read as GBK. Otherwise the link URI
			// is passed unchanged and the content is decoded as UTF-8.
			Charset cs = Charset.forName("UTF-8");
			UserAgent ua=SipEngine.getUa(SipType.IMS.getName());
			String linkUri; 
            if(ua!=null&&ua.sip_provider==sip_provider){
            	cs = Charset.forName("GBK");
            	linkUri= new String(Base64.decode(info.getLinkUri()),cs);
            }else{
            	linkUri=info.getLinkUri();
            }
            String content= new String(Base64.decode(info.getContent()),cs);
            // An autoLink of 1 maps to true; any other value maps to false.
            PushInfoManager.getInstance().onPushInfoReceived(info.getMsgType(), content, info.getDescription(), info.getAutoLink()==1?true:false, linkUri);
		}else{
			Logger.i(TAG, "未处理的pushinfo类型getServiceType:"+info.getServiceType());
		}
	}
	
	/**
	 * 处理广告推送机查询请求
	 * @param sip_provider
	 * @param targetNum
	 * @param msg
	 * @throws Exception
	 */
	private void processAdStatisticNotifyInfo(SipProvider sip_provider, String targetNum, String msg) throws Exception {
		// Every ad in the video list is reported to the requester in batches of three. For 7 ads
		// the loop sends 3 and 3, and the final block sends 1. For 6 ads it sends two messages,
		// and the final block is skipped because entries is empty. For 0 ads it sends one report
		// with an empty list, so the requester always gets at least one reply.
		AdStatisticNotifyInfo info = new AdStatisticNotifyInfo();
		info.fromXml(msg);
		
		int i = 0;
		boolean isNotifyNull = false;
		ArrayList<StatisticResultEntry> entries = new ArrayList<>();
		
		List<AdvInfo> adlist = MultiMediaManager.getInstance().getAdvVideoList();
		String userId = ua.user_profile.from_url;
		if(adlist.size() > 0) {
			for(AdvInfo adv : adlist) {
				StatisticResultEntry entry = new StatisticResultEntry();
				entry.setAdSlotId(adv.getAdSlotId());
				entry.setAlive(true);
				entry.setContentId(adv.getContentId());
				entry.setImpressNumber(adv.getAdvCount());
				
				entries.add(entry);
				
				// report in batches of three entries
				if(++i % 3 == 0) {
					AdStatisticReportInfo reportInfo = new AdStatisticReportInfo();
					reportInfo.setAdvertiseNumber(info.getAdvertiseNumber());
					reportInfo.setUserId(userId);
					reportInfo.setResults(entries);
					
					// Each batch is serialised and sent before entries is cleared and reused for
					// the next batch.
					CallManager.getInstance().sendMessage(targetNum, sip_provider, reportInfo.toXml(), "text/xml-pushinfo");
					entries.clear();
				}
			}
		}else {
			isNotifyNull = true;
		}
		
		if(entries.size() > 0 || isNotifyNull) {
			AdStatisticReportInfo reportInfo = new AdStatisticReportInfo();
			reportInfo.setAdvertiseNumber(info.getAdvertiseNumber());
			reportInfo.setUserId(userId);
			reportInfo.setResults(entries);
			
			CallManager.getInstance().sendMessage(targetNum, sip_provider, reportInfo.toXml(), "text/xml-pushinfo");
		}
		
		// countAdvZero runs once the reports are sent, including when the list was empty, but an
		// exception while sending skips it.
		MultiMediaManager.getInstance().countAdvZero();
	}
	
	/**
	 * 处理广告推送
	 * @param sip_provider
	 * @param msg
	 * @throws Exception
	 */
	private void processAdUpdateNotifyInfo(SipProvider sip_provider, String msg) throws Exception {
		AdUpdateNotifyInfo info = new AdUpdateNotifyInfo();
		info.fromXml(msg);

		// Each update entry becomes a separate advUpdateReq that shares the notification's slot id
		// and passes its priority as a string. A null or empty list does nothing.
		ArrayList<AdUpdateEntry> adlist = info.getAdUpdateEntries();
		if(adlist != null && adlist.size() > 0) {
			for(AdUpdateEntry ad : adlist) {
				AdvFileManager.getInstance().advUpdateReq(info.getAdSlotId(), ad.getContentId(), String.valueOf(ad.getPriority()), ad.getLocation(), PhoneManager.mContext);
			}
		}else return;
	}

	
	private void processUnhandleRequest(SipProvider sip_provider, Message msg) {
		printLog("消息未处理:" + msg, 3);
		// No response is sent for an ACK, as SIP does not answer ACKs. Every other unhandled
		// request gets 481, sent straight through the provider without a server transaction.
		if (msg.isAck()) return;
		Message resp = BaseMessageFactory.createResponse(msg, 481, SipResponses.reasonOf(481), null, null, null, null);
		sip_provider.sendMessage(resp);
	}
	private final void printLog(String str, int level) {
		Logger.v(TAG, str);
	}
	

}
