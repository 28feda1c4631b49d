/*
 * Robolectric tests that drive the app's circle tab and the screens it opens, while other accounts
 * act as separate Smack clients (Phone objects) talking to the same engine. setUp starts the host,
 * logs the app in and keeps the main activity; each test then taps views through the static
 * helpers (menu, input, pick, longPress, tap) and waits with waitUntil on provider rows, Smack
 * roster entries, toasts or packets a Phone receives. The row-finding helpers first force a layout
 * pass, so lists can be scanned for their text. tearDown undoes this in reverse: it backs out to
 * the main activity, closes every registered Phone, lets the engine settle and stops the host.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.top;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static com.ralmenix.communitystaff.xmpp.ChatEngineTest.HE;
import static com.ralmenix.communitystaff.xmpp.ChatEngineTest.ME;
import static com.ralmenix.communitystaff.xmpp.ChatEngineTest.chat;
import static com.ralmenix.communitystaff.xmpp.ChatEngineTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.GroupProvider;
import com.ralmenix.communitystaff.db.SystemMessageProvider;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.homepage.MyCircleFragment;
import com.ralmenix.communitystaff.ui.personalcenter.RemindSettingActivity_;
import com.ralmenix.communitystaff.xmpp.ChatEngineTest.Phone;
import com.ralmenix.communitystaff.xmpp.ChatEngineTest;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersRequestIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersResponseIq;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

/** The my-circle tab and its screens, between 80001 (the app) and plain Smack phones of 80002/80003. */
@RunWith(RobolectricTestRunner.class)
public class MyCircleJobsTest {
    /**
     * Full address of the third account, compared with provider rows and roster entries; HE and ME
     * come from ChatEngineTest.
     */
    static final String THIRD = "80003@127.0.0.1";
    /**
     * Every Phone made through phone() is recorded here so that tearDown can close it.
     */
    private final List<Phone> phones = new ArrayList<>();
    /**
     * The app's XMPP service from login; roster checks go straight to its Smack connection, not
     * through the screens.
     */
    private XMPPService xmpp;
    /**
     * Captured right after login; tearDown stops finishing activities once this one is on top
     * again.
     */
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        // The host must be up before the login, and top() is read only afterwards, so main is
        // whatever the login left in front.
        AppHost.start();
        xmpp = ChatEngineTest.login("13800000001");
        main = (MainActivity_) top();
    }

    @After
    public void tearDown() throws InterruptedException {
        // the user backs out to the main screen before leaving
        for (int i = 0; i < 5 && top() != null && top() != main && main != null; i++) {
            // At most five activities are finished, each followed by a frame so its lifecycle
            // runs; chat opened from the roster, then its info screen, takes two rounds.
            top().finish();
            frame();
        }
        // Phones are closed before the engine settles and the host stops.
        phones.forEach(Phone::close);
        ChatEngineTest.settle();
        AppHost.stop();
    }

    /**
     * Only Phones made here are closed in tearDown.
     */
    private Phone phone(String account) throws Exception {
        Phone p = new Phone(account);
        phones.add(p);
        return p;
    }

    /** The phone and the app become friends through the engine (as the friend-request test does through the screens). */
    private Phone friend(String account) throws Exception {
        // Becomes friends without the screens: the request is sent, accepted by the service, and
        // both subscriptions are completed.
        Phone p = phone(account);
        String jid = account + "@127.0.0.1";
        // The empty status is the request's note.
        p.presence(Presence.Type.subscribe, ME, "");
        waitUntil("request", () -> xmpp.getSmack().getXMPPConnection().getRoster().getEntry(jid) != null
                || !rows(SystemMessageProvider.CONTENT_URI, "tag_id = ?", "_id", jid).isEmpty());
        // The wait above ensures the request has reached the app, as a roster entry or a stored
        // system message, before the service accepts it into the permanent ungrouped group.
        assertTrue(xmpp.acceptAdFriend(jid, account, GroupProvider.GroupConstants.PERMANENT_UNGROUP));
        // Accepting makes the app ask back, so the phone must see that subscribe before it answers
        // subscribed.
        p.await(Presence.Type.subscribe);
        p.presence(Presence.Type.subscribed, ME, null);
        // Done only once the contacts provider holds a non-room row for the friend.
        waitUntil("friend", () -> !rows(ContactProvider.CONTENT_URI, "jid = ? AND is_chatroom = 0", "jid", jid).isEmpty());
        return p;
    }

    /**
     * Shows page 1 of the main pager (the circle tab) and returns the fragment's static instance,
     * which is only valid once that page has been created.
     */
    private MyCircleFragment circle() {
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Gives the pager time to create the fragment before instance is read.
        frame();
        return MyCircleFragment.instance;
    }

    /** Lets the screen redraw, as a frame or two of real time would. */
    static void frame() {
        // Queued host work runs both before and after the looper idles, so work posted during the
        // simulated second is also handled.
        AppHost.pump();
        // Posts delayed by up to a second run now; longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user takes a second between taps
        AppHost.pump();
    }

    /**
     * Opens the chat menu popup and clicks the view with the given id in the latest popup; the
     * callers' comments say which entry each id is.
     */
    private void menu(int item) {
        View root = MyCircleFragment.instance.getView();
        // The popup must be opened first, or getLatestPopupWindow finds no popup or an older one.
        click(root.findViewById(R.id.showChatMenuButton));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /**
     * The latest dialog Robolectric recorded, which may already be dismissed; chatRooms therefore
     * also checks isShowing.
     */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the open input dialog and presses its button. */
    public static void input(String text) {
        // A dialog must already be open; after a refused entry the same dialog stays up, so
        // callers call input again without reopening it.
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.input)).setText(text);
        // The positive button both submits and, if accepted, closes the dialog.
        click(d.findViewById(R.id.positiveButton));
    }

    /** Picks an item of the open list dialog. */
    static void pick(String item) {
        // Matches adapter items by String.valueOf, so items only need a toString equal to the
        // label.
        ListView list = dialog().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Clicks by position with no row view; the id passed is the position itself.
                list.performItemClick(null, i, i);
                AppHost.pump();
                return;
            }
        }
        // A missing label fails the test and names the label.
        throw new AssertionError("no " + item);
    }

    /**
     * Collects the text of every visible TextView under v, each in square brackets, skipping
     * hidden subtrees entirely.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A hidden view contributes nothing, nor do its children, so a hidden badge is not found
        // by row.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons and EditTexts are TextViews too, so their text is included.
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        // Depth first, so a row with a name and an unread badge reads like "[80002][22]".
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The row of a list that shows the text, after the list has been laid out. */
    static View row(AbsListView list, String text) {
        // Rows exist only after layout, so every lookup lays the list out first.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Brackets make the match whole: "[22]" matches a badge of 22 but not "[旧消息22]", and
            // "[旧消息2]" does not match "[旧消息22]".
            if (texts(list.getChildAt(i)).contains("[" + text + "]")) return list.getChildAt(i);
        }
        // Null is the "not shown" result that the wait-for-absence checks rely on.
        return null;
    }

    /**
     * Forces a layout pass so list rows are created and can be scanned.
     */
    static void layout(AbsListView list) {
        if (list instanceof ExpandableListView) {
            // Every group is expanded first, so friends inside groups become child rows.
            for (int g = 0; g < ((ExpandableListView) list).getExpandableListAdapter().getGroupCount(); g++) ((ExpandableListView) list).expandGroup(g);
        }
        // 480 by 3000 pixels, tall enough for all the rows these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    /**
     * Long-presses the row showing the text by calling the list's long-click listener directly
     * with that row's position and id.
     */
    static void longPress(AbsListView list, String text) {
        View v = row(list, text);
        // The position comes from the found view, so it is correct even in expandable lists, where
        // it counts group and child rows together.
        int pos = list.getPositionForView(v);
        list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        AppHost.pump();
    }

    /**
     * Same lookup as longPress but fires an ordinary item click.
     */
    static void tap(AbsListView list, String text) {
        View v = row(list, text);
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        AppHost.pump();
    }

    /**
     * Switches to the circle tab first, so the fragment's view exists.
     */
    private ExpandableListView roster() {
        circle();
        return MyCircleFragment.instance.getView().findViewById(R.id.roster_tree_view);
    }

    private static void waitRow(AbsListView list, String text) {
        // The text doubles as the wait's label.
        waitUntil(text, () -> row(list, text) != null);
    }

    private static void waitToast(String text) {
        // Compares only the most recent toast, so a later toast hides an earlier one.
        waitUntil("toast " + text, () -> text.equals(AppHost.toast()));
    }

    /** XMPP login after the UUMS login, reconnect after the connection drops, logout with the account. */
    @Test
    public void xmppLoginReconnectsAndLogsOut() throws Exception {
        // A second client just to have a live peer; state 0 is what the service reports when
        // connected.
        Phone he = phone("80002");
        assertTrue(he.con.getRoster() != null && xmpp.getConnectedState() == 0);
        // the server closes the stream: the service schedules the reconnect, whose alarm logs in again
        Field socket = XMPPConnection.class.getDeclaredField("socket");
        // The connection's private socket is closed through reflection, so the drop looks like the
        // server closing the stream.
        socket.setAccessible(true);
        ((Socket) socket.get(xmpp.getSmack().getXMPPConnection())).close();
        // -1 is the state the service reports after the drop.
        waitUntil("dropped", () -> xmpp.getConnectedState() == -1);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Robolectric time does not move on its own, so the scheduled reconnect alarm is fired by
        // sending its PendingIntent.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        waitUntil("reconnected", () -> xmpp.isAuthenticated() && xmpp.getConnectedState() == 0);
        // A message after the reconnect shows the new session receives again, not just that it
        // authenticated.
        he.say(ME, "重连后收到");
        waitUntil("message after reconnect", () -> chat(HE).contains("重连后收到"));
        // logout from the personal center: offline, no reconnect left
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Page 2 is the personal center, which holds the exit button.
        pager.setCurrentItem(2);
        frame();
        click(main.findViewById(R.id.button_exit));
        waitUntil("logged out", () -> !xmpp.isAuthenticated());
        // Logging out must also cancel the reconnect alarm, or the service would log back in.
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    /** Roster groups created, renamed and deleted; a friend moved, renamed and deleted; mistakes refused. */
    @Test
    public void rosterGroupsAndFriends() throws Exception {
        Phone he = friend("80002");
        ExpandableListView roster = roster();
        waitRow(roster, "80002");
        // Menu entry 3 opens the add-group dialog.
        menu(3); // add group
        input("维修组");
        waitToast("添加分组成功");
        menu(3);
        input("保洁组");
        // A second add with the same name is refused with a toast, and the dialog stays open for
        // the next try.
        menu(3);
        input("维修组");
        assertEquals("分组已存在", AppHost.toast());
        // The long name is typed into that still-open dialog.
        input("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十超出");
        // The list matches whole bracketed text, so the stored name must be exactly the first 30
        // characters.
        waitRow(roster, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十"); // cut at 30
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
        // groups reads the app's own Smack roster, which changes only after the server pushes the
        // move.
        waitUntil("moved on the server", () -> groups(HE).contains("维修组"));
        // rename the friend
        longPress(roster, "80002");
        pick("修改备注名");
        input("二号师傅");
        // The alias is checked on the server roster, then in the list.
        waitUntil("renamed on the server", () -> "二号师傅".equals(entry(HE).getName()));
        waitRow(roster, "二号师傅");
        // delete a group, then the friend
        longPress(roster, "绿化组");
        pick("删除分组");
        // Deleting asks for confirmation first.
        click(dialog().findViewById(R.id.positiveButton));
        waitUntil("group gone", () -> row(roster, "绿化组") == null);
        longPress(roster, "二号师傅");
        pick("删除好友");
        click(dialog().findViewById(R.id.positiveButton));
        // The app's roster loses the entry and the phone, in turn, gets an unsubscribe.
        waitUntil("friend gone on the server", () -> entry(HE) == null && row(roster, "二号师傅") == null);
        he.await(Presence.Type.unsubscribe);
    }

    /**
     * Null when the address is not in the app's roster.
     */
    private RosterEntry entry(String jid) {
        return xmpp.getSmack().getXMPPConnection().getRoster().getEntry(jid);
    }

    /**
     * Empty when there is no entry; otherwise the names of the entry's groups.
     */
    private List<String> groups(String jid) {
        List<String> list = new ArrayList<>();
        if (entry(jid) != null) entry(jid).getGroups().forEach(g -> list.add(g.getName()));
        return list;
    }

    /** A friend found by phone and asked with a note; a request from another accepted/rejected on the screen. */
    @Test
    public void addFriendAndAnswerRequests() throws Exception {
        Phone he = phone("80002"), third = phone("80003");
        circle();
        // Menu entry 2 opens AddFriendActivity.
        menu(2); // add friend
        AddFriendActivity add = waitFor(AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.search_number)).setText("1380000000");
        click(add.findViewById(R.id.btn_search));
        assertEquals("号码长度不正确", AppHost.toast());
        ((EditText) add.findViewById(R.id.search_number)).setText("13800000002");
        click(add.findViewById(R.id.btn_search));
        ListView found = add.findViewById(R.id.contact_listview);
        // Searching for the phone's number yields exactly one result.
        waitUntil("found", () -> found.getAdapter().getCount() == 1);
        frame();
        // The result row must be laid out before its add button can be found.
        layout(found);
        click(found.getChildAt(0).findViewById(R.id.add_friend_btn));
        // A note over 30 characters is refused and the dialog stays open.
        input("我是物业一号，负责三号楼到八号楼的水电维修和公共设施的日常巡检");
        assertEquals("长度不能超过30", AppHost.toast());
        input("我是物业一号");
        waitToast("已发送好友申请，请等待对方验证！");
        // The note travels as the status of the subscribe presence.
        Presence ask = he.await(Presence.Type.subscribe);
        assertEquals("我是物业一号", ask.getStatus());
        he.presence(Presence.Type.subscribed, ME, null);
        // The phone accepts and asks back, so the app's roster ends with subscription type both.
        he.presence(Presence.Type.subscribe, ME, null);
        waitUntil("friend on both sides", () -> entry(HE) != null && entry(HE).getType() == RosterPacket.ItemType.both);
        // The row is matched by whatever name the roster entry carries.
        waitRow(roster(), entry(HE).getName());

        // the third asks with a note: the notification opens AcceptFriendActivity_, where it is rejected, then accepted
        third.presence(Presence.Type.subscribe, ME, "我是三号");
        // The request is found by the notification's title rather than its position, as other
        // notifications may exist.
        waitUntil("notification", () -> notifications().anyMatch(n -> "好友请求".equals(shadowOf(n).getContentTitle())));
        Notification n = notifications().filter(x -> "好友请求".equals(shadowOf(x).getContentTitle())).findFirst().get();
        // The notification's saved intent is launched as if tapped.
        AppHost.launch(shadowOf(n.contentIntent).getSavedIntent());
        AcceptFriendActivity_ accept = waitFor(AcceptFriendActivity_.class);
        assertTrue(screen(accept), screen(accept).contains("[我是三号]"));
        click(accept.findViewById(R.id.rejectButton));
        Presence no = third.await(Presence.Type.unsubscribed);
        // The rejection comes from the app's bare address; the resource after "/" is dropped.
        assertEquals(ME, no.getFrom().split("/")[0]);
        waitUntil("closed", () -> accept.isFinishing());
        third.presence(Presence.Type.subscribe, ME, "再加一次");
        List<String> asked = new ArrayList<>();
        // addAll returns true only once the query finds rows, so the list is filled on the first
        // successful poll; only rows with delivery_status 0 are taken.
        waitUntil("second request stored", () -> asked.addAll(rows(SystemMessageProvider.CONTENT_URI,
                "tag_id = ? AND delivery_status = 0", "_id", THIRD)));
        String id = asked.get(0);
        // The accept screen is opened directly with the stored request's _id.
        AcceptFriendActivity_ again = (AcceptFriendActivity_) AppHost.launch(new Intent(main, AcceptFriendActivity_.class).putExtra("_id", id));
        ((EditText) again.findViewById(R.id.alias)).setText("三号师傅");
        // Accepting sends subscribed with the typed alias; the phone then completes the
        // subscription.
        click(again.findViewById(R.id.acceptButton));
        third.await(Presence.Type.subscribed);
        third.presence(Presence.Type.subscribed, ME, null);
        waitUntil("accepted", () -> entry(THIRD) != null && "三号师傅".equals(entry(THIRD).getName()));
        // The accept screen closes and toasts the accepted name.
        waitUntil("closed with the notice", () -> again.isFinishing() && AppHost.toast().matches("已通过 .+ 的好友申请！"));
        waitRow(roster(), "三号师傅");
        assertTrue(third.con.getRoster().getEntry(ME) != null);
        // one contacts row, whichever of the accept and the roster push stored it first; the typed alias is on the server
        assertEquals(Arrays.asList("三号师傅"), rows(ContactProvider.CONTENT_URI, "jid = ?", "alias", THIRD));
        // A separate client for account 80001 reads the third's name as the server stores it.
        assertEquals("三号师傅", phone("80001").con.getRoster().getEntry(THIRD).getName());
    }

    /** Friend information from UUMS, notification switch, clear history, delete; an empty alias takes the nickname. */
    @Test
    public void friendInformation() throws Exception {
        // The message makes sure a history exists for the clear-history step.
        Phone he = friend("80002");
        he.say(ME, "在吗");
        ExpandableListView roster = roster();
        waitUntil("history", () -> chat(HE).contains("在吗"));
        waitRow(roster, "80002");
        longPress(roster, "80002");
        // The friend menu's profile entry opens FriendInfoActivity.
        pick("查看资料");
        FriendInfoActivity info = waitFor(FriendInfoActivity.class);
        // The profile fields come from the UUMS server.
        waitUntil("profile", () -> screen(info).contains("[李师傅]") && screen(info).contains("[1988-09-02]") && screen(info).contains("[男]"));
        click(info.findViewById(R.id.nickNameField));
        // An empty alias makes the app use the profile nickname as the roster name.
        input("");
        waitUntil("alias from the nickname", () -> "李师傅".equals(entry(HE).getName()));
        // notifications off for this friend: a message comes in without a notification, also while the user is out of the app
        click(info.findViewById(R.id.newMessageAlert));
        // The app goes to the background, the case where a notification would normally be posted.
        AppHost.back(info);
        he.say(ME, "别提醒我");
        waitUntil("quiet message", () -> chat(HE).contains("别提醒我"));
        // Gives any notification time to be posted before asserting none.
        frame();
        assertFalse(notified("别提醒我"));
        AppHost.front(info);
        // Clearing history asks for confirmation and then empties this friend's stored chat.
        click(info.findViewById(R.id.clear_chat_history_field));
        click(dialog().findViewById(R.id.positiveButton));
        assertEquals("聊天记录已删除", AppHost.toast());
        assertTrue(chat(HE).isEmpty());
        // Deleting closes the screen and removes the entry.
        click(info.findViewById(R.id.btn_delete_friend));
        click(dialog().findViewById(R.id.positiveButton));
        waitUntil("deleted", () -> info.isFinishing() && entry(HE) == null);
        he.await(Presence.Type.unsubscribe);
        waitUntil("off the roster", () -> row(roster(), "李师傅") == null);
    }

    /** A status-bar notification shows the text. */
    static boolean notified(String text) {
        // String.valueOf keeps a null content text from failing; it becomes the text "null".
        return notifications().anyMatch(n -> String.valueOf(shadowOf(n).getContentText()).contains(text));
    }

    /**
     * Every notification posted so far, read from the shadow NotificationManager.
     */
    static Stream<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream();
    }

    /** A real picture file, as the gallery would hand over. */
    static File png(String name) throws Exception {
        // 64 by 48 RGB with one red pixel, so the file is a real decodable PNG.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff0000);
        // Stored in the app's cache directory; the same name overwrites an earlier file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The other phone uploads a picture to the file server, as the app does: "thumbnail url;original url". */
    static String upload(File f) throws Exception {
        // The upload URL is the one the app itself uses.
        String url = MerchantApp.getInstance().getImagesUplodUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // One multipart part, named file, between "--B0" markers.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--B0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"\r\n\r\n").getBytes());
            out.write(Files.readAllBytes(f.toPath()));
            // The closing boundary ends with "--".
            out.write("\r\n--B0--\r\n".getBytes());
        }
        // The server answers JSON whose "list" holds one object per file; only the first is used.
        JsonObject item = JsonParser.parseReader(new InputStreamReader(c.getInputStream()))
                .getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        // Thumbnail path, then original path, joined with ";", the same body form as a picture
        // message.
        return item.get("t_path").getAsString() + ";" + item.get("o_path").getAsString();
    }

    /**
     * Taps the friend's roster row, which opens the chat screen.
     */
    private ChatActivity openChat(String name) {
        tap(roster(), name);
        return waitFor(ChatActivity.class);
    }

    /** The picture a message row shows. */
    private static View picture(ListView list) {
        // The last visible picture among the laid-out rows, or null if none shows one.
        layout(list);
        View found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View p = list.getChildAt(i).findViewById(R.id.pic_imageView);
            // Rows without a picture have no such view or keep it hidden.
            if (p != null && p.getVisibility() == View.VISIBLE) found = p;
        }
        return found;
    }

    /**
     * A touch at (0,0) with zero times and no meta state; only the action matters to the receiving
     * view.
     */
    static void press(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static ListView messages(ChatActivity chat) {
        return chat.findViewById(R.id.chat_message_listView);
    }

    /** One-to-one chat: text, faces, picture, voice, history paging, copy/delete, unread counts, notifications. */
    @Test
    public void oneToOneChat() throws Exception {
        // Notifications and unread counts: none while in front, one once away.
        Phone he = friend("80002");
        // none while the app is in front; a notification once the user has left it, then none once the remind settings turn it off
        he.say(ME, "旧消息1");
        waitUntil("message", () -> chat(HE).contains("旧消息1"));
        frame();
        // With the app in front the message arrives without a notification.
        assertFalse(notified("旧消息1"));
        AppHost.back(main);
        // Twenty-one more while away, 22 in all, more than one page of history.
        for (int i = 2; i <= 22; i++) he.say(ME, "旧消息" + i);
        waitUntil("a notification", () -> notified("旧消息22"));
        AppHost.front(main);
        ExpandableListView roster = roster();
        // 22 stored rows, and a roster row showing a badge of exactly 22.
        waitUntil("unread count", () -> rows(ChatProvider.CONTENT_URI, "jid = ?", "_id", HE).size() == 22
                && row(roster, "22") != null);
        // contactsNew is the circle's new-message marker.
        assertEquals(View.VISIBLE, MyCircleFragment.instance.getView().findViewById(R.id.contactsNew).getVisibility());
        ChatActivity chat = openChat("80002");
        ListView list = messages(chat);
        waitUntil("a page of history", () -> row(list, "旧消息22") != null);
        // The first page holds the newest messages, so the second-oldest is not shown yet.
        assertEquals(null, row(list, "旧消息2"));
        frame();
        // Calls the pull-down handler directly to load the older page.
        chat.onRefresh(); // pulled down
        waitUntil("older history", () -> row(list, "旧消息1") != null);
        // text with a face; the face key deletes as one
        EditText input = chat.findViewById(R.id.chat_text_input);
        input.setText("好的");
        input.setSelection(2); // typed: the cursor at the end
        click(chat.findViewById(R.id.chat_face_btn));
        ViewPager faces = chat.findViewById(R.id.face_pager);
        // The first page of the face panel.
        GridView grid = (GridView) faces.getChildAt(0);
        // Items 0 and 1 each insert a bracketed face.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // The last item is the delete key; it removes the second face as a whole, so one face
        // remains after the text.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        String typed = input.getText().toString();
        assertTrue(typed, typed.matches("好的\\[[^\\]]+\\]"));
        click(chat.findViewById(R.id.chat_send_text_btn));
        // The phone gets exactly the typed text, face code included.
        assertEquals(typed, he.text(ME).getBody());
        // a typed ']' with no face before it deletes as one character
        input.setText("ok]");
        // Cursor at the end, then the delete key again.
        input.setSelection(3);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertEquals("ok", input.getText().toString());
        // a picture from the gallery, uploaded and sent as its URLs
        click(chat.findViewById(R.id.chat_pic_btn));
        // Item 1 of the picture source dialog chooses the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery request is answered with a real PNG file as its result.
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("gallery.png"))));
        Message pic = he.text(ME);
        // Subject "2" marks a picture; the body is thumbnail URL ";" original URL, with a t_
        // prefix on the thumbnail.
        assertEquals("2", pic.getSubject());
        assertTrue(pic.getBody(), pic.getBody().matches("http://127.0.0.1:\\d+/fms/files/t_.*;http://127.0.0.1:\\d+/fms/files/.*"));
        // a voice note held for two seconds; one too short is refused
        click(chat.findViewById(R.id.chat_mode_btn));
        View voice = chat.findViewById(R.id.chat_send_voice_btn_mm);
        press(voice, MotionEvent.ACTION_DOWN);
        // Pressed and released at once, so the press is too short and refused.
        press(voice, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短，请重试！", AppHost.toast());
        press(voice, MotionEvent.ACTION_DOWN);
        // The output path is read from the recorder kept in the activity's private mRecorder.
        String path = shadowOf((MediaRecorder) field(chat, "mRecorder")).getOutputPath();
        // Writes a few bytes there, so the recorded file exists and has content for the upload.
        Files.write(new File(path).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2}); // the microphone
        Thread.sleep(2100); // held (the code times the press by the wall clock)
        press(voice, MotionEvent.ACTION_UP);
        Message note = he.text(ME);
        // Subject "1" marks voice; the body is the file URL, then ";" and the length, 2 here after
        // a 2.1 second press.
        assertEquals("1", note.getSubject());
        assertTrue(note.getBody(), note.getBody().matches("http://127.0.0.1:\\d+/fms/files/.*;2"));
        // received picture and voice are downloaded and shown
        he.say(ME, pic.getBody(), "2");
        he.say(ME, note.getBody(), "1");
        // Four stored entries, starting with a local path and still holding the URL, show the
        // received picture and voice were downloaded.
        waitUntil("downloaded", () -> chat(HE).stream().filter(m -> m.startsWith("/") && m.contains(";http")).count() == 4);
        // copy, then delete a message
        View mine = row(list, "旧消息22");
        // Long-pressing the message content opens the copy/delete list.
        mine.findViewById(R.id.chat_content).performLongClick();
        pick("复制");
        assertEquals("旧消息22", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // The row is looked up again, since the list may have rebuilt its views.
        row(list, "旧消息22").findViewById(R.id.chat_content).performLongClick();
        pick("删除");
        waitUntil("deleted", () -> !chat(HE).contains("旧消息22"));
        // read once seen: no unread count left
        chat.finish();
        frame();
        // Having seen the chat clears both the badge of 22 and the new-message marker.
        waitUntil("read", () -> row(roster(), "22") == null
                && MyCircleFragment.instance.getView().findViewById(R.id.contactsNew).getVisibility() != View.VISIBLE);
        // remind settings: notifications off
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        frame();
        // The message settings entry of the personal center opens the remind settings.
        click(main.findViewById(R.id.LinearLayout_message_setting));
        Activity remind = waitFor(RemindSettingActivity_.class);
        // Toggles the global notification switch off.
        click(remind.findViewById(R.id.notifyField));
        remind.finish();
        frame();
        // Back in the background, where a notification would otherwise be posted.
        AppHost.back(main);
        he.say(ME, "静音后");
        waitUntil("silent message", () -> chat(HE).contains("静音后"));
        frame();
        assertFalse(notified("静音后"));
    }

    /** A text and a picture forwarded to another friend with TransferChatActivity. */
    @Test
    public void forwardTextAndPicture() throws Exception {
        // Both phones become friends, so the second appears as a forward target.
        Phone he = friend("80002"), third = friend("80003");
        he.say(ME, "三号楼停水");
        // Subject "2" makes the uploaded URLs a picture message.
        he.say(ME, upload(png("leak.png")), "2");
        waitUntil("picture downloaded", () -> chat(HE).stream().anyMatch(m -> m.contains(";http")));
        ChatActivity chat = openChat("80002");
        ListView list = messages(chat);
        waitUntil("shown", () -> row(list, "三号楼停水") != null);
        row(list, "三号楼停水").findViewById(R.id.chat_content).performLongClick();
        // The forward entry opens TransferChatActivity with the friend list.
        pick("转发");
        TransferChatActivity transfer = waitFor(TransferChatActivity.class);
        tap(transfer.findViewById(R.id.friend_listview), "80003");
        // Forwarding resends the text to the chosen friend.
        assertEquals("三号楼停水", third.text(ME).getBody());
        // The picture's own view is long-pressed, not the message text.
        picture(list).performLongClick();
        pick("转发");
        transfer = waitFor(TransferChatActivity.class);
        tap(transfer.findViewById(R.id.friend_listview), "80003");
        Message pic = third.text(ME);
        // The forwarded picture keeps subject "2" and the file server URLs.
        assertEquals("2", pic.getSubject());
        assertTrue(pic.getBody(), pic.getBody().contains("/fms/files/"));
        // The forwarded text is also stored in the chat with the third.
        assertTrue(chat(THIRD).containsAll(List.of("三号楼停水")));
    }

    /** Rooms created, listed, a friend invited, room information, chat from both, leave; mistakes refused. */
    @Test
    public void chatRooms() throws Exception {
        Phone he = friend("80002");
        circle();
        // Menu entry 4 opens the create-room dialog.
        menu(4); // add room
        // A name of only spaces is refused, so the check trims.
        input("  ");
        assertEquals("群名称不能为空", AppHost.toast());
        input("三号楼群");
        waitToast("创建群聊成功");
        menu(4);
        input("五号楼群");
        waitToast("创建群聊成功");
        // Switches the circle from friends to the room list.
        click(MyCircleFragment.instance.getView().findViewById(R.id.chatrooms));
        ListView rooms = MyCircleFragment.instance.getView().findViewById(R.id.chatroom_listview);
        waitUntil("two rooms", () -> row(rooms, "三号楼群") != null && row(rooms, "五号楼群") != null);
        // The room's address is read from its contacts row by name.
        String room = rows(ContactProvider.CONTENT_URI, "alias = ?", "jid", "三号楼群").get(0);
        // invite: nothing picked is refused, then the friend
        longPress(rooms, "三号楼群");
        pick("添加好友");
        SelectFriendActivity select = waitFor(SelectFriendActivity.class);
        // Confirming with nobody selected is refused.
        click(select.findViewById(R.id.btn_one));
        assertEquals("请选择你要邀请的好友", AppHost.toast());
        ListView friends = select.findViewById(R.id.friend_listview);
        tap(friends, "80002");
        click(select.findViewById(R.id.btn_one));
        waitToast("邀请已成功发送");
        // The phone's room list holds "address=name" entries.
        waitUntil("he sees the room", () -> he.rooms().contains(room + "=三号楼群"));
        MultiUserChat his = he.join(room);
        // The app grants the invitee owner, which the phone confirms with a members query.
        waitUntil("granted owner by the inviter", () -> he.<GetMucMembersResponseIq>ask(new GetMucMembersRequestIq(room)).getMembers()
                .stream().anyMatch(m -> m.getJid().equals(HE) && "owner".equals(m.getType())));
        // room information: members, rename, description, switches, clear
        longPress(rooms, "三号楼群");
        pick("群资料");
        ChatRoomInfoActivity info = waitFor(ChatRoomInfoActivity.class);
        waitUntil("members", () -> screen(info).contains("[张经理]") && screen(info).contains("[李师傅]"));
        // the members over the room's maximum, and when it was created
        assertTrue(screen(info), ((TextView) info.findViewById(R.id.member_total)).getText().toString().matches("\\d+/30"));
        // Creation time as year-month-day hours:minutes:seconds.
        assertTrue(screen(info), ((TextView) info.findViewById(R.id.createtime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        click(info.findViewById(R.id.aliasField));
        // Waits until the rename dialog is actually showing before typing.
        waitUntil("rename dialog", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.input) != null);
        // A name already used by another room is refused and the dialog stays open.
        input("五号楼群");
        assertEquals("群名称已存在", AppHost.toast());
        input("三号楼业主群");
        waitToast("修改群名称成功");
        // The new name reaches the other member's room list.
        waitUntil("renamed for him", () -> he.rooms().contains(room + "=三号楼业主群"));
        click(info.findViewById(R.id.description_field));
        // Identified by its hint, since dialog() could still return the rename dialog.
        waitUntil("description dialog", () -> dialog().isShowing() && "请输入群描述".equals(String.valueOf(((EditText) dialog().findViewById(R.id.input)).getHint())));
        input("每周一例会");
        waitToast("修改群描述成功");
        click(info.findViewById(R.id.newMessageAlert));
        // The notification switch is stored per room in ChatDAO.
        assertFalse(ChatDAO.getInstance(info).isNotificationOn(room));
        // The nickname switch is read before the click, so the test holds whichever way it starts.
        boolean nicknames = ChatDAO.getInstance(info).isShowNicknameOn(room);
        click(info.findViewById(R.id.showNickname));
        assertEquals(!nicknames, ChatDAO.getInstance(info).isShowNicknameOn(room));
        // chat from both
        his.sendMessage("收到通知");
        // The member's message is stored under the room's address.
        waitUntil("his words", () -> chat(room).contains("收到通知"));
        info.finish();
        frame();
        // The room's row now shows the new name.
        tap(rooms, "三号楼业主群");
        ChatActivity chat = waitFor(ChatActivity.class);
        waitUntil("room history", () -> row(messages(chat), "收到通知") != null);
        ((EditText) chat.findViewById(R.id.chat_text_input)).setText("明天检修");
        click(chat.findViewById(R.id.chat_send_text_btn));
        // The phone sees it from the app's occupant address in the room.
        assertEquals("明天检修", he.text(room + "/80001").getBody());
        // The chat screen's detail button opens the room info again.
        click(chat.findViewById(R.id.btn_chatroom_detail));
        ChatRoomInfoActivity again = waitFor(ChatRoomInfoActivity.class);
        click(again.findViewById(R.id.clear_chat_history_field));
        click(dialog().findViewById(R.id.positiveButton));
        // Clearing empties the room's stored history.
        assertTrue(chat(room).isEmpty());
        // leave
        click(again.findViewById(R.id.btn_quit));
        click(dialog().findViewById(R.id.positiveButton));
        // Leaving removes the app from the members and the room from the list.
        waitUntil("left", () -> !he.members(room).contains(ME) && row(rooms, "三号楼业主群") == null);
    }

    /** A received picture opens in the viewer, zooms and is saved. */
    @Test
    public void imageViewer() throws Exception {
        Phone he = friend("80002");
        // Subject "2" makes the uploaded URLs a picture message.
        he.say(ME, upload(png("door.png")), "2");
        waitUntil("picture downloaded", () -> chat(HE).stream().anyMatch(m -> m.contains(";http")));
        ChatActivity chat = openChat("80002");
        ListView list = messages(chat);
        waitUntil("shown", () -> picture(list) != null);
        // Tapping the picture opens ImageViewerActivity.
        click(picture(list));
        ImageViewerActivity viewer = waitFor(ImageViewerActivity.class);
        // mAttacher is set only once the image has loaded.
        waitUntil("loaded", () -> {
            try {
                return field(viewer, "mAttacher") != null;
            } catch (ReflectiveOperationException e) {
                // The condition cannot throw checked exceptions, so reflection errors become
                // assertion failures.
                throw new AssertionError(e);
            }
        });
        PhotoViewAttacher zoom = field(viewer, "mAttacher");
        zoom.setScale(2.5f); // pinched
        assertEquals(2.5f, zoom.getScale(), 0.01f);
        // The more button opens the list holding the save entry.
        click(viewer.findViewById(R.id.more));
        pick("保存");
        // Saved pictures go to this folder on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "communitystaff");
        // A name not ending in ".temp" shows a finished save rather than a partial download.
        waitUntil("saved", () -> dir.list() != null && Arrays.stream(dir.list()).anyMatch(n -> !n.endsWith(".temp")));
    }
}
