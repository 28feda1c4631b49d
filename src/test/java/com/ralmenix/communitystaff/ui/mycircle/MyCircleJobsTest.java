package com.ralmenix.communitystaff.ui.mycircle;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.top;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static com.ralmenix.communitystaff.xmpp.ChatEngineTest.HE;
import static com.ralmenix.communitystaff.xmpp.ChatEngineTest.ME;
import static com.ralmenix.communitystaff.xmpp.ChatEngineTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.GroupProvider;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.homepage.MyCircleFragment;
import com.ralmenix.communitystaff.xmpp.ChatEngineTest;
import com.ralmenix.communitystaff.xmpp.ChatEngineTest.Phone;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 29 to 36: the my-circle tab and its screens, between 80001 (the app) and plain Smack phones of 80002/80003. */
@RunWith(RobolectricTestRunner.class)
public class MyCircleJobsTest {
    static final String THIRD = "80003@127.0.0.1";
    private final List<Phone> phones = new ArrayList<>();
    private XMPPService xmpp;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        AppHost.start();
        xmpp = ChatEngineTest.login("13800000001");
        main = (MainActivity_) top();
    }

    @After
    public void tearDown() {
        phones.forEach(Phone::close);
        AppHost.stop();
    }

    private Phone phone(String account) throws Exception {
        Phone p = new Phone(account);
        phones.add(p);
        return p;
    }

    /** The phone and the app become friends through the engine (as job 31 does through the screens). */
    private Phone friend(String account) throws Exception {
        Phone p = phone(account);
        String jid = account + "@127.0.0.1";
        p.presence(Presence.Type.subscribe, ME, "");
        waitUntil("request", () -> xmpp.getSmack().getXMPPConnection().getRoster().getEntry(jid) != null
                || !rows(com.ralmenix.communitystaff.db.SystemMessageProvider.CONTENT_URI, "tag_id = ?", "_id", jid).isEmpty());
        assertTrue(xmpp.acceptAdFriend(jid, account, GroupProvider.GroupConstants.PERMANENT_UNGROUP));
        p.next(x -> x instanceof Presence && ((Presence) x).getType() == Presence.Type.subscribe);
        p.presence(Presence.Type.subscribed, ME, null);
        waitUntil("friend", () -> !rows(ContactProvider.CONTENT_URI, "jid = ? AND is_chatroom = 0", "jid", jid).isEmpty());
        return p;
    }

    private MyCircleFragment circle() {
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        frame();
        return MyCircleFragment.instance;
    }

    /** Lets the screen redraw, as a frame or two of real time would. */
    static void frame() {
        AppHost.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user takes a second between taps
        AppHost.pump();
    }

    private void menu(int item) {
        View root = MyCircleFragment.instance.getView();
        click(root.findViewById(R.id.showChatMenuButton));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the open input dialog and presses its button. */
    static void input(String text) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.input)).setText(text);
        click(d.findViewById(R.id.positiveButton));
    }

    /** Picks an item of the open list dialog. */
    static void pick(String item) {
        ListView list = dialog().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppHost.pump();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The row of a list that shows the text, after the list has been laid out. */
    static View row(AbsListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("[" + text + "]")) return list.getChildAt(i);
        }
        return null;
    }

    static void layout(AbsListView list) {
        if (list instanceof ExpandableListView) {
            for (int g = 0; g < ((ExpandableListView) list).getExpandableListAdapter().getGroupCount(); g++) ((ExpandableListView) list).expandGroup(g);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    static void longPress(AbsListView list, String text) {
        View v = row(list, text);
        int pos = list.getPositionForView(v);
        list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        AppHost.pump();
    }

    static void tap(AbsListView list, String text) {
        View v = row(list, text);
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        AppHost.pump();
    }

    private ExpandableListView roster() {
        circle();
        return MyCircleFragment.instance.getView().findViewById(R.id.roster_tree_view);
    }

    private static void waitRow(AbsListView list, String text) {
        waitUntil(text, () -> row(list, text) != null);
    }

    private static void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(AppHost.toast()));
    }

    /** Job 29: XMPP login after the UUMS login, reconnect after the connection drops, logout with the account. */
    @Test
    public void xmppLoginReconnectsAndLogsOut() throws Exception {
        Phone he = phone("80002");
        assertTrue(he.con.getRoster() != null && xmpp.getConnectedState() == 0);
        // the server closes the stream: the service schedules the reconnect, whose alarm logs in again
        java.lang.reflect.Field socket = org.jivesoftware.smack.XMPPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((java.net.Socket) socket.get(xmpp.getSmack().getXMPPConnection())).close();
        waitUntil("dropped", () -> xmpp.getConnectedState() == -1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        waitUntil("reconnected", () -> xmpp.isAuthenticated() && xmpp.getConnectedState() == 0);
        org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(ME, org.jivesoftware.smack.packet.Message.Type.chat);
        m.setBody("重连后收到");
        he.send(m);
        waitUntil("message after reconnect", () -> ChatEngineTest.chat(HE).contains("重连后收到"));
        // logout from the personal center: offline, no reconnect left
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        frame();
        click(main.findViewById(R.id.button_exit));
        waitUntil("logged out", () -> !xmpp.isAuthenticated());
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    /** Job 30: roster groups created, renamed and deleted; a friend moved, renamed and deleted; mistakes refused. */
    @Test
    public void rosterGroupsAndFriends() throws Exception {
        Phone he = friend("80002");
        ExpandableListView roster = roster();
        waitRow(roster, "80002");
        menu(3); // add group
        input("维修组");
        waitToast("添加分组成功");
        menu(3);
        input("保洁组");
        menu(3);
        input("维修组");
        assertEquals("分组已存在", AppHost.toast());
        dialog().dismiss();
        waitRow(roster, "保洁组");
        // rename a group; a permanent one refused
        longPress(roster, GroupProvider.GroupConstants.PERMANENT_UNGROUP);
        pick("更改分组名");
        assertEquals("系统默认分组不允许重命名", AppHost.toast());
        longPress(roster, "保洁组");
        pick("更改分组名");
        input("绿化组");
        waitRow(roster, "绿化组");
        // move the friend with SelectGroupActivity
        longPress(roster, "80002");
        pick("移动分组");
        SelectGroupActivity select = waitFor(SelectGroupActivity.class);
        tap(select.findViewById(R.id.group_listview), "维修组");
        waitUntil("moved on the server", () -> groups(HE).contains("维修组"));
        // rename the friend
        longPress(roster, "80002");
        pick("修改备注名");
        input("二号师傅");
        waitUntil("renamed on the server", () -> "二号师傅".equals(entry(HE).getName()));
        waitRow(roster, "二号师傅");
        // delete a group, then the friend
        longPress(roster, "绿化组");
        pick("删除分组");
        click(dialog().findViewById(R.id.positiveButton));
        waitUntil("group gone", () -> row(roster, "绿化组") == null);
        longPress(roster, "二号师傅");
        pick("删除好友");
        click(dialog().findViewById(R.id.positiveButton));
        waitUntil("friend gone on the server", () -> entry(HE) == null && row(roster, "二号师傅") == null);
        he.next(p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.unsubscribe);
    }

    private RosterEntry entry(String jid) {
        return xmpp.getSmack().getXMPPConnection().getRoster().getEntry(jid);
    }

    private List<String> groups(String jid) {
        List<String> list = new ArrayList<>();
        if (entry(jid) != null) entry(jid).getGroups().forEach(g -> list.add(g.getName()));
        return list;
    }

    /** Job 31: a friend found by phone and asked with a note; a request from another accepted/rejected on the screen. */
    @Test
    public void addFriendAndAnswerRequests() throws Exception {
        Phone he = phone("80002"), third = phone("80003");
        circle();
        menu(2); // add friend
        AddFriendActivity add = waitFor(AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.search_number)).setText("1380000000");
        click(add.findViewById(R.id.btn_search));
        assertEquals("号码长度不正确", AppHost.toast());
        ((EditText) add.findViewById(R.id.search_number)).setText("13800000002");
        click(add.findViewById(R.id.btn_search));
        ListView found = add.findViewById(R.id.contact_listview);
        waitUntil("found", () -> found.getAdapter().getCount() == 1);
        frame();
        layout(found);
        click(found.getChildAt(0).findViewById(R.id.add_friend_btn));
        input("我是物业一号");
        waitToast("已发送好友申请，请等待对方验证！");
        Presence ask = (Presence) he.next(p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribe);
        assertEquals("我是物业一号", ask.getStatus());
        he.presence(Presence.Type.subscribed, ME, null);
        he.presence(Presence.Type.subscribe, ME, null);
        waitUntil("friend on both sides", () -> entry(HE) != null && entry(HE).getType() == RosterPacket.ItemType.both);
        waitRow(roster(), entry(HE).getName());

        // the third asks with a note: the notification opens AcceptFriendActivity_, where it is rejected, then accepted
        third.presence(Presence.Type.subscribe, ME, "我是三号");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "好友请求".equals(shadowOf(n).getContentTitle())));
        android.app.Notification n = shadowOf(nm).getAllNotifications().stream().filter(x -> "好友请求".equals(shadowOf(x).getContentTitle())).findFirst().get();
        AppHost.launch(shadowOf(n.contentIntent).getSavedIntent());
        AcceptFriendActivity_ accept = waitFor(AcceptFriendActivity_.class);
        assertTrue(screen(accept), screen(accept).contains("[我是三号]"));
        click(accept.findViewById(R.id.rejectButton));
        Packet no = third.next(p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.unsubscribed);
        assertEquals(ME, no.getFrom().split("/")[0]);
        waitUntil("closed", () -> accept.isFinishing());
        third.presence(Presence.Type.subscribe, ME, "再加一次");
        waitUntil("second request", () -> shadowOf(nm).getAllNotifications().size() > 0);
        waitUntil("second request stored", () -> rows(com.ralmenix.communitystaff.db.SystemMessageProvider.CONTENT_URI,
                "tag_id = ? AND delivery_status = 0", "_id", THIRD).size() == 1);
        String id = rows(com.ralmenix.communitystaff.db.SystemMessageProvider.CONTENT_URI, "tag_id = ? AND delivery_status = 0", "_id", THIRD).get(0);
        AcceptFriendActivity_ again = (AcceptFriendActivity_) AppHost.launch(new android.content.Intent(main, AcceptFriendActivity_.class).putExtra("_id", id));
        ((EditText) again.findViewById(R.id.alias)).setText("三号师傅");
        click(again.findViewById(R.id.acceptButton));
        third.next(p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribed);
        third.presence(Presence.Type.subscribed, ME, null);
        waitUntil("accepted", () -> entry(THIRD) != null && "三号师傅".equals(entry(THIRD).getName()));
        waitRow(roster(), "三号师傅");
        assertTrue(third.con.getRoster().getEntry(ME) != null);
    }
}
