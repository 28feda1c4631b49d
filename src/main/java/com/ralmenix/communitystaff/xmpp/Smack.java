/*
 * Keeps one XMPP connection for the service and mirrors its traffic into the app's content
 * providers. login connects, attaches the message, presence and IQ listeners and the connection
 * listener, then copies the roster into the contacts table, announces availability and asks
 * MUCManager for the user's rooms; logout detaches them again. Incoming packets arrive on Smack's
 * threads and go through processMessage, processPresence or MUCManager into chat, system-message
 * and contact rows, and XMPPService is told about new items. mPendingRequests links outgoing
 * friend requests to the later subscribed or unsubscribed replies, and methods that read mRoster
 * need a successful login first, because mRoster is set only there.
 */
package com.ralmenix.communitystaff.xmpp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.GroupProvider;
import com.ralmenix.communitystaff.db.GroupProvider.GroupConstants;
import com.ralmenix.communitystaff.db.SystemMessageProvider;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.mycircle.AcceptFriendActivity_;
import com.ralmenix.communitystaff.ui.mycircle.ChatActivity;
import com.ralmenix.communitystaff.ui.mycircle.FriendInfoActivity;
import com.ralmenix.communitystaff.ui.myproperty.AnnounceInfoActivity_;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.util.GsonUtil;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersResponseIqProvider;
import com.ralmenix.communitystaff.xmpp.iq.GetMyMucsResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMyMucsResponseIqProvider;
import com.ralmenix.communitystaff.xmpp.iq.JoinMucResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.JoinMucResponseIqProvider;
import com.ralmenix.communitystaff.xmpp.iq.PullToMucResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.PullToMucResponseIqProvider;
import com.ralmenix.communitystaff.xmpp.iq.SearchMucResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.SearchMucResponseIqProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * XMPP连接、花名册、消息收发及入库
 */
public class Smack {
    public static final String TAG = "Smack";
    /**
     * Resource passed to login, so the full address of this client ends in "/communitystaff".
     */
    public static final String XMPP_IDENTITY_NAME = "communitystaff";
    /**
     * Custom presence properties: the avatar URL is read in processPresence's default branch, and
     * the nickname rides on presences sent with a status by sendPresence.
     */
    public static final String PROPERTY_AVATAR_URL = "avatar_url";
    public static final String PROPERTY_NICKNAME = "nickname";
    private static final String CONFERENCE = "@conference.";

    static {
        // Runs once at class load, before any connection exists: replies in these namespaces are
        // parsed into the custom IQ classes that mMucIqListener checks with instanceof, and manual
        // subscription mode keeps Smack from answering subscribe requests itself so they reach
        // processPresence.
        ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider("query", GetMyMucsResponseIq.NAMESPACE, new GetMyMucsResponseIqProvider());
        pm.addIQProvider("query", GetMucMembersResponseIq.NAMESPACE, new GetMucMembersResponseIqProvider());
        pm.addIQProvider("query", JoinMucResponseIq.NAMESPACE, new JoinMucResponseIqProvider());
        pm.addIQProvider("query", PullToMucResponseIq.NAMESPACE, new PullToMucResponseIqProvider());
        pm.addIQProvider("query", SearchMucResponseIq.NAMESPACE, new SearchMucResponseIqProvider());
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
    }

    private XMPPService mService;
    private ContentResolver mContentResolver;
    private XMPPConnection mXMPPConnection;
    private Roster mRoster;
    private MUCManager mMUCManager;
    // 已发出、对方未处理的好友请求
    private Set<String> mPendingRequests = Collections.synchronizedSet(new HashSet<String>());

    public Smack(XMPPService service) {
        mService = service;
        mContentResolver = service.getContentResolver();
        String host = PrefUtils.getString(service, "xmpp_server", "");
        int port = PrefUtils.getInt(service, "xmpp_port", 5222);
        ConnectionConfiguration config = new ConnectionConfiguration(host, port);
        // No TLS, no SASL, no automatic reconnection and no presence at login: a dropped
        // connection is reported through mConnectionListener instead of being retried, and login
        // sends presence itself after the roster sync.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // Android has no javax.security.sasl, so the login is the non-SASL one
        config.setSASLAuthenticationEnabled(false);
        config.setReconnectionAllowed(false);
        config.setSendPresence(false);
        config.setCompressionEnabled(false);
        mXMPPConnection = new XMPPConnection(config);
        // MUCManager gets this instance and handles the room replies dispatched by mMucIqListener.
        mMUCManager = new MUCManager(service, this);
    }

    public boolean login(String account, String password) throws AsmackException {
        try {
            // An existing connection is closed first, so calling login again starts a new session.
            if (mXMPPConnection.isConnected()) {
                mXMPPConnection.disconnect();
            }
            mXMPPConnection.connect();
            // Listeners are attached before login(), so packets that arrive right after
            // authentication are already handled.
            mXMPPConnection.addConnectionListener(mConnectionListener);
            mXMPPConnection.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));
            mXMPPConnection.addPacketListener(mPresenceListener, new PacketTypeFilter(Presence.class));
            mXMPPConnection.addPacketListener(mMucIqListener, new PacketTypeFilter(IQ.class));
            mXMPPConnection.login(account, password, XMPP_IDENTITY_NAME);
        } catch (XMPPException e) {
            throw new AsmackException(e.getLocalizedMessage(), e.getWrappedThrowable());
        } catch (Exception e) {
            // String.valueOf turns a null message into "null" rather than passing null on.
            throw new AsmackException(String.valueOf(e.getLocalizedMessage()), e);
        }
        Global.mXmppName = mXMPPConnection.getServiceName();
        // The bare address drops the resource, e.g. "user@host/communitystaff" becomes
        // "user@host"; processMessage compares group senders against this value.
        Global.setMjid(mService, StringUtils.parseBareAddress(mXMPPConnection.getUser()));
        mRoster = mXMPPConnection.getRoster();
        mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        mRoster.addRosterListener(mRosterListener);
        // The roster is mirrored before the available presence goes out and before rooms are
        // requested; the return value reflects the connection state after all these steps.
        syncRoster();
        setStatusFromConfig();
        mMUCManager.GetMyMucs();
        return isAuthenticated();
    }

    public boolean logout() {
        try {
            // Listeners are removed before disconnecting, so a deliberate logout does not trigger
            // connectionClosed and is not reported to the service as a failure.
            mXMPPConnection.removeConnectionListener(mConnectionListener);
            mXMPPConnection.removePacketListener(mMessageListener);
            mXMPPConnection.removePacketListener(mPresenceListener);
            mXMPPConnection.removePacketListener(mMucIqListener);
            if (mRoster != null) {
                mRoster.removeRosterListener(mRosterListener);
            }
            if (mXMPPConnection.isConnected()) {
                mXMPPConnection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "logout: " + e.getMessage());
            // Only an exception makes this false; a connection that was already closed still
            // counts as a successful logout.
            return false;
        }
        return true;
    }

    public boolean isAuthenticated() {
        return mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
    }

    public XMPPConnection getXMPPConnection() {
        return mXMPPConnection;
    }

    public MUCManager getMUCManager() {
        return mMUCManager;
    }

    public void setStatusOffline() {
        // Does nothing unless connected and authenticated, so it is safe to call before login or
        // after a drop.
        if (isAuthenticated()) {
            mXMPPConnection.sendPacket(new Presence(Presence.Type.unavailable));
        }
    }

    public void setStatusFromConfig() {
        if (isAuthenticated()) {
            Presence presence = new Presence(Presence.Type.available);
            presence.setMode(Presence.Mode.available);
            mXMPPConnection.sendPacket(presence);
        }
    }

    public static boolean isChatRoom(String jid) {
        return jid != null && jid.contains(CONFERENCE);
    }

    /**
     * Uses the alias stored in the contacts row and falls back to the local part, e.g. "user@host"
     * gives "user" when there is no row or its alias is empty.
     */
    public String getNameForJID(String jid) {
        Cursor c = mContentResolver.query(ContactProvider.CONTENT_URI, new String[]{"alias"}, "jid = ?", new String[]{jid}, null);
        String name = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return TextUtils.isEmpty(name) ? StringUtils.parseName(jid) : name;
    }

    /*
     * 消息
     */
    private Message newMessage(String to, String packetId) {
        // Room addresses get groupchat type and all others chat; a null packetId keeps the id
        // Smack generated for the message.
        Message msg = new Message(to, isChatRoom(to) ? Message.Type.groupchat : Message.Type.chat);
        if (packetId != null) {
            msg.setPacketID(packetId);
        }
        return msg;
    }

    public void sendTextMessage(String to, String text) {
        Message msg = newMessage(to, null);
        msg.setBody(text);
        // The row is written with the message's own packet id, so an incoming copy with the same
        // id is dropped by processMessage's duplicate check.
        addChatMessageToDB(ChatProvider.ChatConstants.TYPE_TEXT, ChatProvider.ChatConstants.OUTGOING, to, text,
                ChatProvider.ChatConstants.DS_SENT_OR_READ, System.currentTimeMillis(), msg.getPacketID());
        mXMPPConnection.sendPacket(msg);
    }

    /**
     * 文件上传后发出消息，本地记录改为 本地路径;消息体
     */
    private void sendFileMessage(String packetId, int type, String body) {
        // The upload's placeholder row is found by packet id; if it is gone, nothing is sent.
        Uri uri = Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/" + packetId);
        Cursor c = mContentResolver.query(uri, new String[]{"jid", "message"}, null, null, null);
        if (!c.moveToFirst()) {
            c.close();
            return;
        }
        String jid = c.getString(0);
        // The stored message begins with the local file path, and everything before the first ";"
        // is kept as the local part.
        String local = c.getString(1).split(";")[0];
        String[] voice = c.getString(1).split(";");
        c.close();
        // For voice, the third stored field is carried over: a stored "path;x;7" with body "url1"
        // sends "url1;7" and stores "path;url1;7".
        if (type == ChatProvider.ChatConstants.TYPE_VOICE && voice.length >= 3) {
            body = body + ";" + voice[2];
        }
        ContentValues values = new ContentValues();
        values.put("message", local + ";" + body);
        values.put("delivery_status", ChatProvider.ChatConstants.DS_SENT_OR_READ);
        mContentResolver.update(uri, values, null, null);
        Message msg = newMessage(jid, packetId);
        // The numeric message type travels as the subject, and processMessage parses it back.
        msg.setSubject(String.valueOf(type));
        msg.setBody(body);
        mXMPPConnection.sendPacket(msg);
    }

    public void SendVoiceMessage(String packetId, String url) {
        sendFileMessage(packetId, ChatProvider.ChatConstants.TYPE_VOICE, url);
    }

    public void SendPictureMessage(String packetId, String urls) {
        sendFileMessage(packetId, ChatProvider.ChatConstants.TYPE_PICTURE, urls);
    }

    public void addChatMessageToDB(int type, int direction, String jid, String message, int deliveryStatus,
                                   long date, String packetId) {
        // Only outgoing room messages record the sender, as our own address; one-to-one messages
        // and incoming calls through this method leave room_jid null.
        addChatMessageToDB(type, direction, jid, message, deliveryStatus, date, packetId,
                isChatRoom(jid) && direction == ChatProvider.ChatConstants.OUTGOING ? Global.mJid : null);
    }

    /**
     * 群聊记录：jid为群，room_jid为发言成员
     */
    private void addChatMessageToDB(int type, int direction, String jid, String message, int deliveryStatus,
                                    long date, String packetId, String memberJid) {
        ContentValues values = new ContentValues();
        values.put(ChatProvider.ChatConstants.TYPE, type);
        values.put(ChatProvider.ChatConstants.DIRECTION, direction);
        values.put(ChatProvider.ChatConstants.JID, jid);
        values.put(ChatProvider.ChatConstants.MESSAGE, message);
        values.put(ChatProvider.ChatConstants.DELIVERY_STATUS, deliveryStatus);
        values.put(ChatProvider.ChatConstants.DATE, date);
        values.put(ChatProvider.ChatConstants.PACKET_ID, packetId);
        values.put(ChatProvider.ChatConstants.ROOM_JID, memberJid);
        // Every message also updates the conversation's last_message and last_date in the contacts
        // table.
        mContentResolver.insert(ChatProvider.CONTENT_URI, values);

        ContentValues last = new ContentValues();
        last.put("last_message", message);
        last.put("last_date", date);
        // When no contacts row matched and the address is not a room, the sender is a stranger and
        // gets a new row in the anonymous group.
        if (mContentResolver.update(ContactProvider.CONTENT_URI, last, "jid = ?", new String[]{jid}) == 0
                && !isChatRoom(jid)) {
            // 陌生人
            last.put("jid", jid);
            last.put("alias", StringUtils.parseName(jid));
            last.put("group_name", GroupConstants.PERMANENT_ANONYMOUS);
            // is_chatroom -1 marks stranger rows; syncRoster and deleteFriendFromDB only remove
            // rows with 0, so these rows survive a roster sync.
            last.put("is_chatroom", -1);
            last.put("status_mode", 0);
            mContentResolver.insert(ContactProvider.CONTENT_URI, last);
        }
    }

    public void deleteChatLogByJid(String jid) {
        // Removes every chat row for the address, in both directions.
        mContentResolver.delete(ChatProvider.CONTENT_URI, "jid = ?", new String[]{jid});
    }

    private boolean isMessageExist(String packetId) {
        // Packets without an id are never treated as duplicates.
        if (packetId == null) {
            return false;
        }
        Cursor c = mContentResolver.query(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/" + packetId),
                new String[]{"_id"}, null, null, null);
        boolean ret = c.getCount() > 0;
        c.close();
        return ret;
    }

    private long getDate(Packet packet) {
        // The newer delay extension is tried first and then the legacy one, so offline messages
        // keep the time they were sent; with neither present, the local time is used.
        Object delay = packet.getExtension("delay", "urn:xmpp:delay");
        if (!(delay instanceof DelayInformation)) {
            delay = packet.getExtension("x", "jabber:x:delay");
        }
        return delay instanceof DelayInformation && ((DelayInformation) delay).getStamp() != null
                ? ((DelayInformation) delay).getStamp().getTime() : System.currentTimeMillis();
    }

    private PacketListener mMessageListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            // Exceptions are caught here so that one bad message is logged instead of escaping
            // into Smack's packet thread.
            try {
                processMessage((Message) packet);
            } catch (Exception e) {
                Log.e(TAG, "processMessage: " + e.getMessage(), e);
            }
        }
    };

    private void processMessage(final Message msg) {
        // Error packets, packets with no body, packets that arrive while no user is logged in, and
        // packets whose id is already stored are all ignored.
        if (msg.getType() == Message.Type.error || msg.getBody() == null || Global.sLoginUser == null
                || isMessageExist(msg.getPacketID())) {
            return;
        }
        final String jid = StringUtils.parseBareAddress(msg.getFrom());
        String memberJid = null;
        int direction = ChatProvider.ChatConstants.INCOMING;
        if (msg.getType() == Message.Type.groupchat) {
            String nick = StringUtils.parseResource(msg.getFrom());
            if (TextUtils.isEmpty(nick)) {
                return;
            }
            memberJid = nick + "@" + mXMPPConnection.getServiceName();
            if (memberJid.equals(Global.mJid)) {
                direction = ChatProvider.ChatConstants.OUTGOING;
            }
        }
        int type = ChatProvider.ChatConstants.TYPE_TEXT;
        try {
            // A missing or non-numeric subject leaves the type as text.
            if (msg.getSubject() != null) {
                type = Integer.parseInt(msg.getSubject());
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "subject: " + msg.getSubject());
        }
        final long date = getDate(msg);
        final int status = direction == ChatProvider.ChatConstants.INCOMING ? ChatProvider.ChatConstants.DS_NEW
                : ChatProvider.ChatConstants.DS_SENT_OR_READ;
        // Types above 1000 from one-to-one senders become system messages tagged with the sender's
        // address; room messages never do.
        if (type > 1000 && memberJid == null) {
            addSystemMessage(type, jid, msg.getBody(), date, msg.getPacketID());
            return;
        }
        // Voice and picture messages are stored only from onFinish, once the download is done,
        // with the local file path placed before the body.
        if (type == ChatProvider.ChatConstants.TYPE_VOICE || type == ChatProvider.ChatConstants.TYPE_PICTURE) {
            final String member = memberJid;
            final int dir = direction;
            final int t = type;
            final AsyncDownloadTask task = new AsyncDownloadTask(msg);
            task.setOnDownloadFinishListener(new AsyncDownloadTask.OnDownloadFinishListener() {
                @Override
                public void onFinish(AsyncDownloadTask downloadTask, Message result) {
                    String message = downloadTask.getFile().getAbsolutePath() + ";" + result.getBody();
                    addChatMessageToDB(t, dir, jid, message, status, date, result.getPacketID(), member);
                    if (dir == ChatProvider.ChatConstants.INCOMING) {
                        mService.newMessage(jid, t == ChatProvider.ChatConstants.TYPE_VOICE ? "[语音]" : "[图片]");
                    }
                }
            });
            // The task is started from the main looper rather than from the packet thread that
            // called this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            });
            return;
        }
        addChatMessageToDB(type, direction, jid, msg.getBody(), status, date, msg.getPacketID(), memberJid);
        // Only incoming messages produce a notification; our own room echoes are stored silently.
        if (direction == ChatProvider.ChatConstants.INCOMING) {
            mService.newMessage(jid, msg.getBody());
        }
    }

    /*
     * 系统消息
     */
    private static String getSystemTitle(int type) {
        // Accept and reject results share one title, and any type not listed here, including
        // unknown ones above 1000, is titled "系统消息".
        switch (type) {
            case SystemMessageProvider.SystemMessageConstants.TYPE_ADD_FRIEND:
                return "好友请求";
            case SystemMessageProvider.SystemMessageConstants.TYPE_REJECT_FRIEND:
            case SystemMessageProvider.SystemMessageConstants.TYPE_SUCCEESS_ADD_FRIEND:
                return "好友验证";
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_ANNOUNCE:
                return "物业公告";
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_REPAIR:
                return "物业报修";
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_COMPLAIN:
                return "投诉建议";
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_WATER_BILL:
                return "水费通知";
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_ELECTRICITY_BILL:
                return "电费通知";
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_GAS_BILL:
                return "燃气费通知";
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_BROADBAND_BILL:
                return "宽带费通知";
            default:
                return "系统消息";
        }
    }

    private void addSystemMessage(int type, String tagId, String message, long date, String packetId) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        values.put("tag_id", tagId);
        values.put("title", getSystemTitle(type));
        values.put("message", message);
        values.put("delivery_status", SystemMessageProvider.SystemMessageConstants.DS_NEW);
        values.put("packet_id", packetId);
        Uri uri = mContentResolver.insert(SystemMessageProvider.CONTENT_URI, values);
        // The new row's id is the last segment of the returned URI; it is passed to the opened
        // screen as "_id".
        String id = uri.getLastPathSegment();
        Intent intent;
        // A friend request opens the accept screen, an accepted request opens the chat, a
        // rejection opens the friend's info, and every other type opens the announcement screen.
        if (type == SystemMessageProvider.SystemMessageConstants.TYPE_ADD_FRIEND) {
            intent = new Intent(mService, AcceptFriendActivity_.class);
        } else if (type == SystemMessageProvider.SystemMessageConstants.TYPE_SUCCEESS_ADD_FRIEND) {
            intent = new Intent(mService, ChatActivity.class).putExtra("jid", tagId);
        } else if (type == SystemMessageProvider.SystemMessageConstants.TYPE_REJECT_FRIEND) {
            intent = new Intent(mService, FriendInfoActivity.class).putExtra("jid", tagId)
                    .putExtra("alias", getNameForJID(tagId));
        } else {
            intent = new Intent(mService, AnnounceInfoActivity_.class);
        }
        intent.putExtra("_id", id);
        mService.newSystemMessage(getSystemTitle(type), XmppMsgHelper.parse(type, message), intent);
    }

    /**
     * 好友请求，消息内容为AddFriendBean的json，状态-1为未处理
     */
    private void addFriendRequest(String jid, String alias, String info) {
        // LinkedHashMap keeps the JSON keys in the order jid, alias, info, status.
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("jid", jid);
        bean.put("alias", alias);
        bean.put("info", info);
        bean.put("status", -1);
        int type = SystemMessageProvider.SystemMessageConstants.TYPE_ADD_FRIEND;
        // 同一人未处理的请求只保留最新一条
        mContentResolver.delete(SystemMessageProvider.CONTENT_URI, "type = ? AND tag_id = ? AND delivery_status = ?",
                new String[]{String.valueOf(type), jid, "0"});
        // Request rows carry no packet id and are timestamped with the local time.
        addSystemMessage(type, jid, GsonUtil.bean2json(bean), System.currentTimeMillis(), null);
    }

    private PacketListener mPresenceListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            // As with messages, failures are logged here rather than thrown back into Smack.
            try {
                processPresence((Presence) packet);
            } catch (Exception e) {
                Log.e(TAG, "processPresence: " + e.getMessage(), e);
            }
        }
    };

    private void processPresence(Presence presence) {
        if (Global.sLoginUser == null) {
            return;
        }
        String jid = StringUtils.parseBareAddress(presence.getFrom());
        String nick = (String) presence.getProperty(PROPERTY_NICKNAME);
        // The nickname property sent by the requester is preferred, with the local part of the
        // address as the fallback.
        String alias = TextUtils.isEmpty(nick) ? StringUtils.parseName(jid) : nick;
        RosterEntry entry = mRoster == null ? null : mRoster.getEntry(jid);
        switch (presence.getType()) {
            case subscribe:
                // A subscribe from someone already in the roster is answered automatically; anyone
                // else becomes a pending request row.
                if (entry != null) {
                    // 已加对方或对方已是好友，直接同意
                    Presence subscribed = new Presence(Presence.Type.subscribed);
                    subscribed.setTo(jid);
                    mXMPPConnection.sendPacket(subscribed);
                } else {
                    addFriendRequest(jid, alias, presence.getStatus());
                }
                break;
            case subscribed:
                // Remove returns true only when we had asked this user, so repeated or unsolicited
                // replies create no message, and each request is reported once.
                if (mPendingRequests.remove(jid)) {
                    addSystemMessage(SystemMessageProvider.SystemMessageConstants.TYPE_SUCCEESS_ADD_FRIEND, jid,
                            getNameForJID(jid) + " 通过了你的好友请求", System.currentTimeMillis(), null);
                }
                break;
            case unsubscribed:
                if (mPendingRequests.remove(jid)) {
                    addSystemMessage(SystemMessageProvider.SystemMessageConstants.TYPE_REJECT_FRIEND, jid,
                            getNameForJID(jid) + " 拒绝了你的好友请求", System.currentTimeMillis(), null);
                }
                break;
            default:
                // Every other presence type, available and unavailable alike, may carry a new
                // avatar URL, which is cached for that address.
                String avatarUrl = (String) presence.getProperty(PROPERTY_AVATAR_URL);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    AvatarCacher.cache(jid, avatarUrl, true);
                }
                // Room presences that carry room properties update the room's name and
                // description; the size check skips the update when neither property is present.
                if (isChatRoom(jid) && presence.getProperty(MUCManager.PROPERTY_ROOM_JID) != null) {
                    ContentValues values = new ContentValues();
                    String roomName = (String) presence.getProperty(MUCManager.PROPERTY_ROOM_NAME);
                    String roomDesc = (String) presence.getProperty(MUCManager.PROPERTY_ROOM_DESC);
                    if (roomName != null) {
                        values.put("alias", roomName);
                    }
                    if (roomDesc != null) {
                        values.put("description", roomDesc);
                    }
                    if (values.size() > 0) {
                        mContentResolver.update(ContactProvider.CONTENT_URI, values, "jid = ? AND is_chatroom = 1",
                                new String[]{jid});
                    }
                }
                break;
        }
    }

    private PacketListener mMucIqListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            IQ iq = (IQ) packet;
            // Every IQ reaches this listener; errors, and any IQ arriving while no user is logged
            // in, are dropped.
            if (iq.getType() == IQ.Type.ERROR || Global.sLoginUser == null) {
                return;
            }
            try {
                if (iq instanceof GetMyMucsResponseIq) {
                    mMUCManager.dealGetMyMucsResponse((GetMyMucsResponseIq) iq);
                } else if (iq instanceof GetMucMembersResponseIq) {
                    mMUCManager.dealGetMucMembersResponse((GetMucMembersResponseIq) iq);
                } else {
                    // Other IQ classes return here and get no result reply from this listener.
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "muc iq: " + e.getMessage(), e);
            }
            // SET requests of the two handled types are acknowledged even when handling threw,
            // since the exception is caught above.
            if (iq.getType() == IQ.Type.SET) {
                mXMPPConnection.sendPacket(IQ.createResultIQ(iq));
            }
        }
    };

    private ConnectionListener mConnectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
            // 服务自己断开时已是-1状态
            if (mService.getConnectedState() != -1) {
                // connectionClosed is reported only when the service's state is not -1; the
                // existing note covers the case the check excludes.
                mService.postConnectionFailed(XMPPService.DISCONNECTED_WITHOUT_WARNING);
            }
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.e(TAG, "connectionClosedOnError: " + e.getMessage());
            // A "conflict" stream error means the same account logged in elsewhere, so the app's
            // conflict handling runs instead of the ordinary failure path.
            if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
                    && "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
                // 帐号在别处登录
                MerchantApp.getInstance().dealLoginConflict();
            } else {
                mService.postConnectionFailed(XMPPService.DISCONNECTED_WITHOUT_WARNING);
            }
        }

        // Left empty because the constructor turns automatic reconnection off.
        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    /*
     * 花名册
     */
    private RosterListener mRosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<String> addresses) {
            // Each address goes through updateRosterEntryInDB, which also deletes rows for entries
            // that are not friends, so an added entry still waiting for approval does not appear.
            for (String jid : addresses) {
                updateRosterEntryInDB(jid);
            }
            mService.rosterChanged();
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            // Updates take the same path as additions: the row is rebuilt from the current roster
            // entry.
            entriesAdded(addresses);
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            for (String jid : addresses) {
                deleteFriendFromDB(jid);
            }
            mService.rosterChanged();
        }

        @Override
        public void presenceChanged(Presence presence) {
            String jid = StringUtils.parseBareAddress(presence.getFrom());
            RosterEntry entry = mRoster.getEntry(jid);
            // Only roster members are refreshed, and nothing is written while no user is logged
            // in.
            if (entry != null && Global.sLoginUser != null) {
                updateRosterEntryInDB(jid);
            }
        }
    };

    private static boolean isFriend(RosterEntry entry) {
        // A subscription in either direction counts; "none", "remove" and a null entry do not.
        return entry != null && (entry.getType() == RosterPacket.ItemType.both
                || entry.getType() == RosterPacket.ItemType.to || entry.getType() == RosterPacket.ItemType.from);
    }

    private void syncRoster() {
        // The two permanent groups are created on first sync with group_type "2" (anonymous) and
        // "1" (ungrouped); addGroupToDb uses "3" for every other group.
        if (!isGroupExist(GroupConstants.PERMANENT_ANONYMOUS)) {
            addRosterGroup(GroupConstants.PERMANENT_ANONYMOUS, "2");
        }
        if (!isGroupExist(GroupConstants.PERMANENT_UNGROUP)) {
            addRosterGroup(GroupConstants.PERMANENT_UNGROUP, "1");
        }
        Set<String> friends = new HashSet<String>();
        for (RosterEntry entry : mRoster.getEntries()) {
            updateRosterEntryInDB(entry.getUser());
            // A pending status means our own subscribe still awaits an answer, so the later reply
            // will find the address in mPendingRequests.
            if (entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) {
                mPendingRequests.add(entry.getUser());
            }
            if (isFriend(entry)) {
                friends.add(entry.getUser());
            }
        }
        // Contact rows with is_chatroom 0 whose address is no longer a friend are deleted; they
        // are collected first and deleted after the cursor closes, and room and stranger rows are
        // left alone.
        Cursor c = mContentResolver.query(ContactProvider.CONTENT_URI, new String[]{"jid"}, "is_chatroom = 0", null, null);
        List<String> stale = new ArrayList<String>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (!friends.contains(c.getString(0))) {
                stale.add(c.getString(0));
            }
        }
        c.close();
        for (String jid : stale) {
            deleteFriendFromDB(jid);
        }
    }

    private void deleteFriendFromDB(String jid) {
        mContentResolver.delete(ContactProvider.CONTENT_URI, "jid = ? AND is_chatroom = 0", new String[]{jid});
    }

    private void updateRosterEntryInDB(String jid) {
        RosterEntry entry = mRoster.getEntry(jid);
        // A missing entry or one without a subscription removes the friend row instead of writing
        // it.
        if (!isFriend(entry)) {
            deleteFriendFromDB(jid);
            return;
        }
        Iterator<RosterGroup> groups = entry.getGroups().iterator();
        // Only the first server group is used; an entry with no group goes to the ungrouped group.
        String group = groups.hasNext() ? groups.next().getName() : GroupConstants.PERMANENT_UNGROUP;
        if (!isGroupExist(group)) {
            addGroupToDb(group);
        }
        Presence presence = mRoster.getPresence(jid);
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("alias", TextUtils.isEmpty(entry.getName()) ? StringUtils.parseName(jid) : entry.getName());
        values.put("group_name", group);
        values.put("is_chatroom", 0);
        // status_mode is 1 when the roster holds an available presence for the address and 0
        // otherwise.
        values.put("status_mode", presence.isAvailable() ? 1 : 0);
        values.put("status_message", presence.getStatus());
        saveFriendToDB(values);
    }

    /** Updates or inserts the friend's contacts row in one step: the roster listener and acceptAdFriend both do it. */
    private synchronized void saveFriendToDB(ContentValues values) {
        // The update matches on jid alone, so a stranger row for the same address is turned into a
        // friend row instead of a second row being added.
        if (mContentResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?",
                new String[]{values.getAsString("jid")}) == 0) {
            mContentResolver.insert(ContactProvider.CONTENT_URI, values);
        }
    }

    private void rosterSet(String user, String alias, String group) throws XMPPException {
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        // An empty group adds the item with no group at all.
        RosterPacket.Item item = new RosterPacket.Item(user, alias);
        if (!TextUtils.isEmpty(group)) {
            item.addGroupName(group);
        }
        packet.addRosterItem(item);
        // The collector is created before sending, so a reply that comes back quickly is not
        // missed; it waits up to Smack's reply timeout.
        PacketCollector collector = mXMPPConnection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        mXMPPConnection.sendPacket(packet);
        IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // No reply within the timeout and an error reply both throw, so callers run their database
        // updates only after the server accepted the change.
        if (response == null) {
            throw new XMPPException("No response from the server.");
        } else if (response.getType() == IQ.Type.ERROR) {
            throw new XMPPException(response.getError());
        }
    }

    private void sendPresence(Presence.Type type, String to, String status) {
        Presence presence = new Presence(type);
        presence.setTo(to);
        // A non-null status, even "", also adds the nickname from personal preferences, falling
        // back to the login account, so Global.sLoginUser must be set on that path; null status
        // sends a bare presence.
        if (status != null) {
            presence.setStatus(status);
            presence.setProperty(PROPERTY_NICKNAME, PrefUtils.getPersonalString(mService, "NickName",
                    Global.sLoginUser.getUserAccount()));
        }
        mXMPPConnection.sendPacket(presence);
    }

    private String getEntryName(String user) {
        RosterEntry entry = mRoster.getEntry(user);
        return entry != null ? entry.getName() : null;
    }

    public void acceptAdFriend(String user, String alias, String group) throws XMPPException {
        // Grants their subscription, adds them to the roster with the given alias and group, then
        // asks to subscribe back so the friendship runs both ways; the row is then written without
        // waiting for the roster push.
        sendPresence(Presence.Type.subscribed, user, null);
        rosterSet(user, alias, group);
        sendPresence(Presence.Type.subscribe, user, "");
        ContentValues values = new ContentValues();
        values.put("jid", user);
        values.put("alias", alias);
        values.put("group_name", group);
        values.put("is_chatroom", 0);
        saveFriendToDB(values);
    }

    public void addRosterItem(String user, String alias, String group, String reason) throws XMPPException {
        rosterSet(user, alias, group);
        // The address is added before the subscribe goes out, so a quick reply on the packet
        // thread already finds it pending.
        mPendingRequests.add(user);
        sendPresence(Presence.Type.subscribe, user, reason == null ? "" : reason);
    }

    public void removeRosterItem(String user) throws XMPPException {
        RosterEntry entry = mRoster.getEntry(user);
        if (entry != null) {
            // The local row is deleted whether or not the roster had the entry.
            mRoster.removeEntry(entry);
        }
        deleteFriendFromDB(user);
    }

    public void rejectFriend(String user) throws XMPPException {
        // Only this method checks the connection first; the others fail inside Smack when not
        // connected.
        if (!isAuthenticated()) {
            throw new XMPPException("not connected");
        }
        sendPresence(Presence.Type.unsubscribed, user, null);
    }

    public void moveRosterItemToGroup(String user, String group) throws XMPPException {
        // The current roster name is kept; for a user not in mRoster the alias sent is null.
        rosterSet(user, getEntryName(user), group);
        ContentValues values = new ContentValues();
        values.put("group_name", group);
        mContentResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{user});
    }

    public void renameRosterItem(String user, String alias) throws XMPPException {
        // The group from the contacts row: acceptAdFriend writes it before mRoster has taken the server's roster push.
        Cursor c = mContentResolver.query(ContactProvider.CONTENT_URI, new String[]{"group_name"},
                "jid = ? AND is_chatroom = 0", new String[]{user}, null);
        // A missing friend row throws even when alias is empty; an empty alias then returns
        // without contacting the server.
        boolean friend = c.moveToFirst();
        String group = friend ? c.getString(0) : null;
        c.close();
        if (!friend) {
            throw new XMPPException("not in roster: " + user);
        }
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        rosterSet(user, alias, group);
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        mContentResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{user});
    }

    public void requestAuthorizationForRosterItem(String user) {
        sendPresence(Presence.Type.subscribe, user, "");
    }

    public void addRosterGroup(String groupName, String groupType) {
        ContentValues values = new ContentValues();
        values.put("group_name", groupName);
        values.put("group_type", groupType);
        mContentResolver.insert(GroupProvider.CONTENT_URI, values);
    }

    public void addGroupToDb(String groupName) {
        // Group type "3" marks groups the user created, apart from the two permanent ones.
        addRosterGroup(groupName, "3");
    }

    public boolean isGroupExist(String groupName) {
        Cursor c = mContentResolver.query(GroupProvider.CONTENT_URI, new String[]{"_id"}, "group_name = ?",
                new String[]{groupName}, null);
        boolean ret = c.getCount() > 0;
        c.close();
        return ret;
    }

    public boolean isRoomExist(String name) {
        // A room matches by either its display name or its address.
        Cursor c = mContentResolver.query(ContactProvider.CONTENT_URI, new String[]{"_id"},
                "is_chatroom = 1 AND (alias = ? OR jid = ?)", new String[]{name, name}, null);
        boolean ret = c.getCount() > 0;
        c.close();
        return ret;
    }

    public void renameRosterGroup(String group, String newGroup) {
        RosterGroup rosterGroup = mRoster.getGroup(group);
        // The server group is renamed only if it exists, while both local tables are renamed in
        // any case.
        if (rosterGroup != null) {
            rosterGroup.setName(newGroup);
        }
        ContentValues values = new ContentValues();
        values.put("group_name", newGroup);
        mContentResolver.update(GroupProvider.CONTENT_URI, values, "group_name = ?", new String[]{group});
        mContentResolver.update(ContactProvider.CONTENT_URI, values, "group_name = ?", new String[]{group});
    }

    /**
     * 删除分组，组内好友移到默认分组
     */
    public void removeRosterGroup(String group) {
        // Each member is moved to the ungrouped group on the server one at a time; failures are
        // logged and the loop continues, and afterwards every local row in the group is moved and
        // the group row is deleted.
        RosterGroup rosterGroup = mRoster.getGroup(group);
        if (rosterGroup != null) {
            for (RosterEntry entry : rosterGroup.getEntries()) {
                try {
                    rosterSet(entry.getUser(), entry.getName(), GroupConstants.PERMANENT_UNGROUP);
                } catch (XMPPException e) {
                    Log.e(TAG, "removeRosterGroup: " + e.getMessage());
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("group_name", GroupConstants.PERMANENT_UNGROUP);
        mContentResolver.update(ContactProvider.CONTENT_URI, values, "group_name = ?", new String[]{group});
        mContentResolver.delete(GroupProvider.CONTENT_URI, "group_name = ?", new String[]{group});
    }

    public void deleteRosterEntryFromDB(String jid) {
        // Unlike deleteFriendFromDB there is no is_chatroom filter, so room and stranger rows with
        // this address are removed too.
        mContentResolver.delete(ContactProvider.CONTENT_URI, "jid = ?", new String[]{jid});
    }

    /*
     * 查找用户与头像
     */
    private Iterator<ReportedData.Row> search(String text, String field) {
        try {
            // The search service is expected at "search." plus the service name; the chosen field
            // is ticked and text is the query.
            UserSearchManager usm = new UserSearchManager(mXMPPConnection);
            String service = "search." + mXMPPConnection.getServiceName();
            Form answer = usm.getSearchForm(service).createAnswerForm();
            answer.setAnswer(field, true);
            answer.setAnswer("search", text);
            return usm.getSearchResults(answer, service).getRows();
        } catch (Exception e) {
            Log.e(TAG, "search: " + e.getMessage());
            // Any failure yields an empty iterator, so callers see no match instead of an error.
            return new ArrayList<ReportedData.Row>().iterator();
        }
    }

    private static String value(ReportedData.Row row, String field) {
        Iterator<String> values = row.getValues(field);
        // The first value of the field, or "" when the row has none.
        return values != null && values.hasNext() ? values.next() : "";
    }

    /**
     * @return [电话, 昵称]
     */
    public List<String> searchUserByJid(String username) {
        List<String> list = new ArrayList<String>();
        // Only the first matching row is used; with no match the list is empty, otherwise it holds
        // the Email and Name fields in that order.
        Iterator<ReportedData.Row> rows = search(username, "Username");
        if (rows.hasNext()) {
            ReportedData.Row row = rows.next();
            list.add(value(row, "Email"));
            list.add(value(row, "Name"));
        }
        return list;
    }

    /**
     * @return [jid, 昵称]
     */
    public List<String> searchUserByEmail(String email) {
        List<String> list = new ArrayList<String>();
        // Same as searchUserByJid but matches on the Email field and returns the jid and Name
        // fields of the first row.
        Iterator<ReportedData.Row> rows = search(email, "Email");
        if (rows.hasNext()) {
            ReportedData.Row row = rows.next();
            list.add(value(row, "jid"));
            list.add(value(row, "Name"));
        }
        return list;
    }

    public VCard getUserVCard(String jid) throws XMPPException {
        VCard vCard = new VCard();
        vCard.load(mXMPPConnection, jid);
        return vCard;
    }

    public Bitmap getUserAvatar(String jid) {
        try {
            // Null when the vCard has no avatar or cannot be loaded; decodeByteArray also returns
            // null for bytes it cannot decode.
            byte[] avatar = getUserVCard(jid).getAvatar();
            return avatar == null ? null : BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        } catch (XMPPException e) {
            Log.e(TAG, "getUserAvatar: " + e.getMessage());
            return null;
        }
    }

    public void updateAvatar(File f) throws XMPPException, IOException {
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        try {
            int off = 0;
            // A single read may return fewer bytes than asked, so reading repeats until the array
            // is full or the stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        VCard vCard = new VCard();
        // Our own vCard is loaded first, so saving replaces only the avatar and keeps the other
        // fields.
        vCard.load(mXMPPConnection);
        vCard.setAvatar(data);
        vCard.save(mXMPPConnection);
    }

    /**
     * 通知好友头像已更换
     */
    public void sendAvatarUpdatePresence(String url) {
        if (isAuthenticated()) {
            // Other clients' processPresence reads this property in its default branch and caches
            // the avatar; no presence mode is set on this packet.
            Presence presence = new Presence(Presence.Type.available);
            presence.setProperty(PROPERTY_AVATAR_URL, url);
            mXMPPConnection.sendPacket(presence);
        }
    }
}
