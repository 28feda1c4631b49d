/*
 * Manages the user's XMPP multi-user chat rooms: creating and configuring rooms, joining them with
 * limited history, renaming, granting, leaving, and copying rooms and members into
 * content-provider tables. Requests go to the server as custom IQ packets, and their replies come
 * back through dealGetMyMucsResponse and dealGetMucMembersResponse, which refresh the in-memory
 * maps and the database rows. A room-list reply normally rewrites the chat-room rows and then
 * joins every stored room, and each join in turn requests that room's member list. Only rooms held
 * in multiUserChatMap, which successful joins fill, can be renamed, described, granted or looked
 * up.
 */
package com.ralmenix.communitystaff.xmpp;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatRoomContactProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.model.bean.ChatRoom;
import com.ralmenix.communitystaff.model.bean.MucMember;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.util.AvatarHelper;
import com.ralmenix.communitystaff.xmpp.iq.ExitMucRequestIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersRequestIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMyMucsRequestIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMyMucsResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.PullToMucRequestIq;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;

public class MUCManager
{
    /**
     * Cap on history stanzas requested per join, applied together with the since instant in
     * joinRoom.
     */
    public final static int MAX_STANZAS = 20;
    /**
     * Property keys put on the presence that renameRoom and modifyRoomDescription send to the
     * room, so receivers can read the room jid and its new name or description.
     */
    public final static String PROPERTY_ROOM_JID = "room_jid";
    public final static String PROPERTY_ROOM_NAME = "room_name";
    public final static String PROPERTY_ROOM_DESC = "room_desc";
    public static final String TAG = "MultiUserChatManager";
    
    private XMPPService xmppService;
    private Smack smack;
    // 我的群成员列表的缓存
    private Map<String, Map<String, MucMember>> myRoomMemberMap;
    /**
     * Room jid to the ChatRoom from the last room-list reply; static so getRoomInfo can read it
     * without an instance.
     */
    private static Map<String, ChatRoom> myRoomMap;
    /**
     * Set by createRoom just before GetMyMucs and consumed by the next dealGetMyMucsResponse, so
     * that reply only adds new rooms instead of rebuilding the rows and rejoining everything.
     */
    private boolean createNew = false;
    /**
     * Room jid to the MultiUserChat of each successful join; only ExitMuc removes entries.
     */
    private Map<String, MultiUserChat> multiUserChatMap;
    
    public MUCManager(XMPPService xmppService, Smack smack)
    {
        this.xmppService = xmppService;
        this.smack = smack;
        myRoomMemberMap = new HashMap<>();
        // myRoomMap is static, so this assignment discards the rooms recorded by any earlier
        // manager.
        myRoomMap = new HashMap<>();
        multiUserChatMap = new HashMap<>();
        
    }
    
    /**
     * 创建一个新的聊天室
     * @param nickname
     *            自己的昵称
     * @param naturalName
     *            群组的名字
     */
    public MultiUserChat createRoom(String nickname, String naturalName)
    {
        // Returns null when there is no connection, when nickname is empty, or when any step
        // throws; otherwise returns the configured room, which by then has also been stored,
        // queued for the room-list refresh and joined.
        MultiUserChat muc = null;
        if (smack.getXMPPConnection() == null)
        {
            return null;
        }
        if (TextUtils.isEmpty(nickname))
        {
            T.showLong(xmppService, "请先修改您的昵称");
            return null;
        }
        
        try
        {
            // 创建一个MultiUserChat
            String roomName = UUID.randomUUID().toString();
            // The room's local part is a random UUID, so getRoomJid yields "<uuid>@conference."
            // followed by the connection's service name.
            String jid = getRoomJid(roomName);
            muc = new MultiUserChat(smack.getXMPPConnection(), jid);
            // 创建聊天室
            muc.create(nickname);
            
            // 获得聊天室的配置表单
            Form form = muc.getConfigurationForm();
            // 根据原始表单创建一个要提交的新表单。
            Form submitForm = form.createAnswerForm();
            // 向要提交的表单添加默认答复
            Iterator<FormField> fields = form.getFields();
            // Every non-hidden field with a variable first gets its default answer, so fields not
            // set explicitly below keep the server's defaults in the submitted form.
            while (fields.hasNext())
            {
                FormField field = fields.next();
                if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null)
                {
                    // 设置默认值作为答复
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            // 设置聊天室的新拥有者
            List<String> owners = new ArrayList<>();
            // The creating user's own JID is the only owner listed in the form.
            owners.add(smack.getXMPPConnection().getUser());// 用户JID
            submitForm.setAnswer("muc#roomconfig_roomowners", owners);
            submitForm.setAnswer("muc#roomconfig_roomname", naturalName); // 名字
            // 设置聊天室是持久聊天室，即将要被保存下来
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            // 房间仅对成员开放
            submitForm.setAnswer("muc#roomconfig_membersonly", false);
            // 允许占有者邀请其他人
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            // 房间不设密码
            submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
            // 登录房间对话
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            //仅允许注册的昵称登录
            submitForm.setAnswer("x-muc#roomconfig_reservednick", true);
            //允许使用者修改昵称
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
            //允许用户注册房间
            submitForm.setAnswer("x-muc#roomconfig_registration", false);
            //设置房间描述
            submitForm.setAnswer("muc#roomconfig_roomdesc", "");
            // 发送这个Form到服务器
            muc.sendConfigurationForm(submitForm);
            
            //把这个新创建的聊天室添加到数据库里
            addChatRoomToDb(roomName, jid, naturalName, "");
            // The flag must be set before GetMyMucs so its reply is handled as an incremental add;
            // the room is then joined directly, because that reply path does not call
            // JoinAllMyMucs.
            createNew = true;
            GetMyMucs();
            // Using the current time as since means no earlier history is requested for the new
            // room.
            joinRoom(null, jid, new Date(System.currentTimeMillis()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            muc = null;
        }
        return muc;
    }
    
    /**
     * 群主或是管理员权限修改群名称
     */
    public boolean renameRoom(String roomJid, String naturalName)
    {
        boolean flag = false;
        // Only rooms joined through joinRoom are found here; for any other jid the method returns
        // false without contacting the server.
        MultiUserChat muc = multiUserChatMap.get(roomJid);
        if (muc != null)
        {
            try
            {
                // A fresh answer form is built from the current configuration, and only the room
                // name is answered before it is sent back.
                Form form = muc.getConfigurationForm();
                Form submitForm = form.createAnswerForm();
                submitForm.setAnswer("muc#roomconfig_roomname", naturalName);
                muc.sendConfigurationForm(submitForm);
                //通知群成员
                Presence presence = new Presence(Presence.Type.available);
                // After the configuration change, an available presence carrying the room jid and
                // the new name is sent to the room so other members' clients can update their
                // copy.
                presence.setTo(roomJid);
                presence.setProperty(PROPERTY_ROOM_JID, roomJid);
                presence.setProperty(PROPERTY_ROOM_NAME, naturalName);
                smack.getXMPPConnection().sendPacket(presence);
                // Becomes true only after both the form and the presence were sent; an
                // XMPPException leaves it false, while other exceptions are not caught here.
                flag = true;
            }
            catch (XMPPException e)
            {
                e.printStackTrace();
            }
        }
        
        return flag;
    }
    
    /**
     * 群主或是管理员权限修改群描述
     */
    public boolean modifyRoomDescription(String roomJid, String description)
    {
        boolean flag = false;
        // Same flow as renameRoom, but it answers the description field and sends
        // PROPERTY_ROOM_DESC in the notification presence.
        MultiUserChat muc = multiUserChatMap.get(roomJid);
        if (muc != null)
        {
            try
            {
                Form form = muc.getConfigurationForm();
                Form submitForm = form.createAnswerForm();
                submitForm.setAnswer("muc#roomconfig_roomdesc", description);
                muc.sendConfigurationForm(submitForm);
    
                //通知群成员
                Presence presence = new Presence(Presence.Type.available);
                presence.setTo(roomJid);
                presence.setProperty(PROPERTY_ROOM_JID, roomJid);
                presence.setProperty(PROPERTY_ROOM_DESC, description);
                smack.getXMPPConnection().sendPacket(presence);
                flag = true;
            }
            catch (XMPPException e)
            {
                e.printStackTrace();
            }
        }
        
        return flag;
    }
    
    /**
     * 加入会议室
     * @param password
     *            会议室密码
     * @param roomName
     *            会议室Jid
     * @param since
     *            此时间后接收历史消息
     */
    public MultiUserChat joinRoom(String password, String roomName, Date since)
    {
        // 使用XMPPConnection创建一个MultiUserChat窗口
        MultiUserChat muc = null;
        // The room is cached and its members requested only if join succeeds; on XMPPException the
        // method logs and returns null and leaves multiUserChatMap unchanged.
        try
        {
            Log.i(TAG, "加入聊天室" + roomName);
            // The nickname used in the room is the logged-in user's account, not the nickname
            // passed to createRoom.
            muc = new MultiUserChat(smack.getXMPPConnection(), roomName);
            // 聊天室服务将会决定要接受的历史记录数量
            DiscussionHistory history = new DiscussionHistory();
            // since is an instant, sent in UTC. It must be non-null, because only XMPPException is
            // caught here.
            history.setSince(since);
            // The server sends at most MAX_STANZAS messages, and none older than since.
            history.setMaxStanzas(MAX_STANZAS);
            // 用户加入聊天室
            muc.join(Global.sLoginUser.getUserAccount(), password, history, SmackConfiguration.getPacketReplyTimeout());
            // 拉取群成员
            GetMucMembers(roomName);
            // The chat is stored after the member request goes out; the reply is handled later by
            // dealGetMucMembersResponse.
            multiUserChatMap.put(roomName, muc);
            Log.i(TAG, roomName + "聊天室加入成功........");
        }
        catch (XMPPException e)
        {
            Log.i(TAG, roomName + "聊天室加入出错........");
            e.printStackTrace();
            muc = null;
        }
        return muc;
    }
    
    /**
     * 获取群组成员列表
     */
    public void GetMucMembers(String roomJid)
    {
        // The reply arrives as a GetMucMembersResponseIq for dealGetMucMembersResponse; a send
        // failure is only printed.
        try
        {
            Log.i(TAG, "获取群成员列表：" + roomJid);
            smack.getXMPPConnection().sendPacket(new GetMucMembersRequestIq(roomJid));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuilds one room's member state from a server reply: all stored members of the room are
     * first marked -1, then each listed member is cached and upserted with status 1, so members
     * missing from the reply stay at -1. The room jid comes from the first member; an empty reply
     * changes no rows and refreshes avatars for an empty account list.
     */
    public void dealGetMucMembersResponse(GetMucMembersResponseIq rsp)
    {
        StringBuilder userAccounts = new StringBuilder();
        synchronized (myRoomMemberMap)
        {
            boolean isUpdated = false;
            for (int i = 0; i < rsp.getMembers().size(); i++)
            {
                MucMember mucMember = rsp.getMembers().get(i);
                // The reset runs once, on the first member and before any upsert; running it later
                // would overwrite statuses just written.
                if (!isUpdated)
                {
                    isUpdated = true;
                    UpdateMucMemberExit(mucMember.getRoomJid()); //首先对群列表的所有成员更新为非正常状态
                }
                // Builds a comma-separated account list with no trailing comma, e.g. members a, b,
                // c give "a,b,c".
                if (i == rsp.getMembers().size() - 1)
                {
                    userAccounts.append(mucMember.getUsername());
                }
                else
                {
                    userAccounts.append(mucMember.getUsername() + ",");
                }
                
                // A cached entry with the same member jid is replaced by the new object; a room
                // not seen before gets a new inner map.
                if (getMyRoomMemberMap().containsKey(mucMember.getRoomJid()))
                {
                    Map<String, MucMember> mucMemberMap = myRoomMemberMap.get(mucMember.getRoomJid());
                    if (mucMemberMap.containsKey(mucMember.getJid()))
                    {
                        mucMemberMap.remove(mucMember.getJid());
                    }
                    mucMemberMap.put(mucMember.getJid(), mucMember);
                }
                else
                {
                    Map<String, MucMember> mucMemberMap = new HashMap<>();
                    mucMemberMap.put(mucMember.getJid(), mucMember);
                    myRoomMemberMap.put(mucMember.getRoomJid(), mucMemberMap);
                }
                
                updateMucMemberToDb(mucMember);
            }
        }
        // Called outside the lock with the accounts of all listed members, to refresh their
        // avatars in one batch.
        getMucMemberInfo(userAccounts.toString());
    }
    
    /**
     * 将群成员添加到数据库
     * @param mucMember群成员
     */
    public void updateMucMemberToDb(MucMember mucMember)
    {
        Log.i(TAG, "updateMucMemberToDb(MucMember mucMember)" + mucMember.getName());
        // The AvatarCacher entry keyed by the room jid is removed whenever a member row changes,
        // as it also is on status exit and on removal.
        AvatarCacher.remove(mucMember.getRoomJid());
        ContentValues values = new ContentValues();
        values.put("jid", mucMember.getJid());
        values.put("member_type", mucMember.getType());
        values.put("alias", mucMember.getName());
        values.put("room_jid", mucMember.getRoomJid());
        // Status 1 marks the member as present and undoes the -1 set by UpdateMucMemberExit.
        values.put("status_mode", 1);
        int row = xmppService.getContentResolver().update(ChatRoomContactProvider.CONTENT_URI, values, "jid= ? AND room_jid = ? ",
            new String[] {mucMember.getJid(), mucMember.getRoomJid()});
        // Update first, insert only when no row matched member jid and room jid, so repeated
        // replies don't duplicate members.
        if (row == 0)
        {
            Log.i(TAG, "添加聊天室联系人" + mucMember.getName());
            xmppService.getContentResolver().insert(ChatRoomContactProvider.CONTENT_URI, values);
        }
    }
    
    /**
     * 将群内所有成员状态都暂时设置为-1，为正常选出错误状态
     * @param roomJid群Jid
     */
    public void UpdateMucMemberExit(String roomJid)
    {
        Log.d(TAG, "UpdateMucMemberExit:" + roomJid);
        ContentValues values = new ContentValues();
        // Applies to every member row of the room; dealGetMucMembersResponse relies on this before
        // re-marking listed members with 1.
        values.put("status_mode", -1);
        xmppService.getContentResolver().update(ChatRoomContactProvider.CONTENT_URI, values, "room_jid = ? ",
            new String[] {roomJid});
    }
    
    /**
     * 将群成员状态设置为离开成员
     * @param mucMember群成员
     */
    public void UpdateMucMemberStatusExitToDb(MucMember mucMember)
    {
        Log.i(TAG, "setMucMemberStatusExitFormDb(MucMember mucMember)" + mucMember.getName());
        AvatarCacher.remove(mucMember.getRoomJid());
        ContentValues values = new ContentValues();
        // Only this member's row in this room gets -1; the row stays in the table, unlike in
        // removeMucMemberFormDb.
        values.put("status_mode", -1);
        xmppService.getContentResolver().update(ChatRoomContactProvider.CONTENT_URI, values, "jid= ? AND room_jid = ? ",
            new String[] {mucMember.getJid(), mucMember.getRoomJid()});
    }
    
    /**
     * 从数据库删除群成员
     * @param mucMember群成员
     */
    public void removeMucMemberFormDb(MucMember mucMember)
    {
        Log.i(TAG, "removeMucMemberFormDb(MucMember mucMember)" + mucMember.getName());
        AvatarCacher.remove(mucMember.getRoomJid());
        // Deletes only the row matching both member jid and room jid, so the same user's rows in
        // other rooms stay.
        xmppService.getContentResolver().delete(ChatRoomContactProvider.CONTENT_URI, "jid= ? AND room_jid = ? ",
            new String[] {mucMember.getJid(), mucMember.getRoomJid()});
    }
    
    /**
     * 批量刷新群成员头像
     * @param userAccounts
     */
    public void getMucMemberInfo(String userAccounts)
    {
        // userAccounts is the comma-separated list built in dealGetMucMembersResponse.
        AvatarHelper.refreshChatRoomAvatarByAccounts(xmppService, userAccounts);
    }
    
    /**
     * 更新群成员的头像
     * @param jid
     */
    public void updateMucMemberAvartar(String jid, String avatarUrl)
    {
        Log.i(TAG, "updateMucMemberAvartar(String jid, String avatarUrl)");
        ContentValues values = new ContentValues();
        values.put("avatar_url", avatarUrl);
        // Matches on member jid alone, so the avatar url changes in that user's row in every room.
        xmppService.getContentResolver().update(ChatRoomContactProvider.CONTENT_URI, values, "jid= ? ", new String[] {jid});
    }
    
    /**
     * 查询自己已经加入的群
     */
    public void GetMyMucs()
    {
        try
        {
            Log.i(TAG, "查询已经加入的群");
            // The reply is handled in dealGetMyMucsResponse, where the createNew flag set by
            // createRoom decides how it is processed.
            smack.getXMPPConnection().sendPacket(new GetMyMucsRequestIq());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Two modes chosen by createNew: after a room creation, only rooms missing from the member
     * cache are added to both maps, with no database writes or joins; otherwise the room map is
     * rebuilt, every returned room is upserted, member maps are ensured, the returned jids go to
     * ChatDAO.deleteNotMyRoom and all stored rooms are joined.
     */
    public void dealGetMyMucsResponse(GetMyMucsResponseIq rsp)
    {
        if (createNew)
        {
            // Cleared first so only one reply is treated as the incremental case.
            createNew = false;
            synchronized (getMyRoomMemberMap())
            {
                for (ChatRoom r : rsp.getRooms())
                {
                    if (!getMyRoomMemberMap().containsKey(r.getJid()))
                    {
                        Log.d(TAG, "新增聊天室" + r.getJid());
                        myRoomMap.put(r.getJid(), r);
                        getMyRoomMemberMap().put(r.getJid(), new HashMap<String, MucMember>());
                    }
                }
            }
        }
        else
        {
            if (myRoomMap == null)
                myRoomMap = new HashMap<>();
            // The full reply replaces the previous room map, so rooms absent from it disappear
            // from getRoomInfo.
            myRoomMap.clear();
            
            ArrayList<String> roomList = new ArrayList<>();
            
            synchronized (getMyRoomMemberMap())
            {
                if (getMyRoomMemberMap() == null)
                {
                    setMyRoomMemberMap(new HashMap<String, Map<String, MucMember>>());
                }
                
                for (ChatRoom r : rsp.getRooms())
                {
                    roomList.add(r.getJid());
                    addChatRoomToDb(r.getName(), r.getJid(), r.getNaturalName(), r.getDescription());
                    myRoomMap.put(r.getJid(), r);
                    
                    if (!getMyRoomMemberMap().containsKey(r.getJid()))
                    {
                        getMyRoomMemberMap().put(r.getJid(), new HashMap<String, MucMember>());
                    }
                }
            }
            // Runs after the returned rooms' rows were written and before JoinAllMyMucs reads the
            // chat-room rows to join.
            ChatDAO.getInstance(xmppService).deleteNotMyRoom(roomList);
            JoinAllMyMucs();
        }
    }
    
    /**
     * 加入自己的所有聊天室
     */
    public void JoinAllMyMucs()
    {
        // Each contact row with is_chatroom=1 is joined in turn, and each join also requests that
        // room's members.
        Cursor cr = xmppService.getContentResolver().query(ContactProvider.CONTENT_URI, null, "is_chatroom=1", null, null);
        if (cr != null)
        {
            String roomJid;
            long lastDate;
            for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext())
            {
                roomJid = cr.getString(cr.getColumnIndexOrThrow("jid"));
                lastDate = cr.getLong(cr.getColumnIndexOrThrow("last_date"));
                // A last_date of 0 is replaced by the current time, so such a room requests no
                // earlier history; otherwise history since the stored last_date is requested.
                if (lastDate == 0)
                {
                    lastDate = System.currentTimeMillis();
                }
                joinRoom(null, roomJid, new Date(lastDate));
            }
            // Closed after the loop; a null cursor is only logged.
            cr.close();
        }
        else
        {
            Log.d(TAG, "用户没有加入任何群");
        }
    }
    
    /**
     * 用户直接拉人入群
     */
    public void PullToMuc(String roomName, String userJid)
    {
        try
        {
            Log.i(TAG, "用户拉人加入群");
            // Sent as a custom IQ; a send failure is printed and not reported to the caller.
            smack.getXMPPConnection().sendPacket(new PullToMucRequestIq(roomName, userJid));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 管理人员授权
     */
    public void GrantToMucOwner(String roomJid, Collection<String> jidList)
    {
        try
        {
            Log.i(TAG, "设置为管理员和所有者");
            // If the room was never joined, muc is null and the resulting exception is caught and
            // printed like any other failure.
            MultiUserChat muc = multiUserChatMap.get(roomJid);
            muc.grantOwnership(jidList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 成员主动退群
     */
    public void ExitMuc(String roomJid)
    {
        try
        {
            Log.i(TAG, "用户主动退出群" + roomJid);
            // The local chat session is left only if the room was joined, but the exit request is
            // sent either way.
            if (multiUserChatMap.containsKey(roomJid))
            {
                MultiUserChat muc = multiUserChatMap.get(roomJid);
                muc.leave();
                multiUserChatMap.remove(roomJid);
            }
            String roomName = roomJid.substring(0, roomJid.indexOf("@"));
            smack.getXMPPConnection().sendPacket(new ExitMucRequestIq(roomName));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 邀请加入群
     * @param roomJid
     *            群Jid
     * @param toJid
     *            被邀请者的Jid
     * @param inviteInfo
     *            邀请消息
     */
    @Deprecated
    public void inviteJoinRoom(String roomJid, String toJid, String inviteInfo)
    {
        String roomName = "";
        // Sends a standard MUC invitation from a new MultiUserChat without joining it, then a
        // PullToMucRequestIq for the invitee; failures are only logged.
        try
        {
            // 使用XMPPConnection创建一个MultiUserChat窗口
            MultiUserChat muc = new MultiUserChat(smack.getXMPPConnection(), roomJid);
            // 发出邀请
            muc.invite(toJid, inviteInfo);
            //拉人到群
            smack.getXMPPConnection().sendPacket(new PullToMucRequestIq(roomName, toJid));
            Log.i(TAG, roomName + "邀请" + toJid + "加入聊天室成功........");
        }
        catch (Exception e)
        {
            Log.i(TAG, roomName + "邀请加入聊天室出错........");
            e.printStackTrace();
        }
    }
    
    /**
     * 将聊天室加入数据库
     */
    public void addChatRoomToDb(String roomName, String romJid, String naturalName, String desc)
    {
        // Every room row gets status_mode 1, an empty group name and is_chatroom=1, which
        // JoinAllMyMucs filters on.
        ContentValues values = new ContentValues();
        values.put("jid", romJid);
        values.put("alias", naturalName);
        values.put("group_name", "");
        values.put("status_mode", 1);
        values.put("status_message", "");
        values.put("is_chatroom", 1);
        values.put("description", desc);
        
        // Update-or-insert keyed by jid, so repeated room-list replies refresh the alias and
        // description instead of adding rows.
        if (isChatRoomExist(romJid))
        {
            Log.i(TAG, romJid + " 聊天室已存在，更新数据库");
            xmppService.getContentResolver().update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[] {romJid});
        }
        else
        {
            Log.i(TAG, "添加聊天室到数据库" + romJid);
            xmppService.getContentResolver().insert(ContactProvider.CONTENT_URI, values);
        }
    }
    
    /**
     * 检查聊天室是否存在于数据库
     */
    public boolean isChatRoomExist(String jid)
    {
        boolean ret = false;
        Cursor cursor = xmppService.getContentResolver().query(ContactProvider.CONTENT_URI, null, "jid = ?", new String[] {jid}, null);
        // Any row with this jid counts, whether or not it is flagged as a chat room.
        if (cursor.getCount() != 0)
            ret = true;
        cursor.close();
        return ret;
    }
    
    /**
     * Scans the moderators of a joined room and returns the first whose full jid starts with jid,
     * e.g. "alice@h" matches "alice@h/phone"; returns null when none matches or the query throws
     * XMPPException.
     */
    public Occupant getModerator(String roomJid, String jid)
    {
        MultiUserChat muc = getMuc(roomJid);
        try
        {
            Collection<Occupant> o = muc.getModerators();
            Iterator<Occupant> iter = o.iterator();
            while (iter.hasNext())
            {
                Occupant occ = iter.next();
                if (occ.getJid().startsWith(jid))
                    return occ;
            }
        }
        catch (XMPPException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 是否是管理人员
     * @param roomJid
     * @param jid
     */
    public boolean isModerator(String roomJid, String jid)
    {
        // True only when a matching occupant is found and its role string is exactly "moderator".
        Occupant o = xmppService.getSmack().getMUCManager().getModerator(roomJid, jid);
        if (o != null)
        {
            return o.getRole().equals("moderator");
        }
        return false;
    }
    
    public String getRoomJid(String roomName)
    {
        // For example "abc" becomes "abc@conference." followed by the connection's service name.
        return roomName + "@conference." + smack.getXMPPConnection().getServiceName();
    }
    
    public Map<String, Map<String, MucMember>> getMyRoomMemberMap()
    {
        return myRoomMemberMap;
    }
    
    public void setMyRoomMemberMap(Map<String, Map<String, MucMember>> myRoomMemberMap)
    {
        this.myRoomMemberMap = myRoomMemberMap;
    }
    
    /**
     * Reads the static map filled by the last room-list reply; returns null for rooms not in it.
     */
    public static ChatRoom getRoomInfo(String roomJid)
    {
        return myRoomMap.get(roomJid);
    }
    
    public MultiUserChat getMuc(String jid)
    {
        // Null unless joinRoom succeeded for this jid and ExitMuc has not removed it since.
        return multiUserChatMap.get(jid);
    }

}
