/*
 * Drives the app's chat engine end to end against a running XMPP server: the app logs in as 80001
 * through its screens, and a Phone, a plain Smack connection, acts as 80002. Each test starts the
 * app host in setUp, and tearDown closes the phone, lets the app take in the disconnect with
 * settle, then stops the host. Assertions read what the app stored through its content providers,
 * using rows and chat, and what reached the phone from its packet queue. The last test instead
 * feeds connection failures into XMPPService and reads the alarms it schedules.
 */
package com.ralmenix.communitystaff.xmpp;

import static com.ralmenix.communitystaff.ui.login.StartLoginJobsTest.typeLogin;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.ContentResolver;
import android.database.Cursor;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.ChatRoomContactProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.SystemMessageProvider;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersRequestIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMucMembersResponseIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMyMucsRequestIq;
import com.ralmenix.communitystaff.xmpp.iq.GetMyMucsResponseIq;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chat engine (XMPPService with its Smack and MUCManager) on Prosody between two accounts: 80001 through
 * the app, 80002 as a plain Smack 3.2.1 connection (the other person's phone).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEngineTest {
    public static final String ME = "80001@127.0.0.1", HE = "80002@127.0.0.1";
    /**
     * Set by each test that opens a phone, so that tearDown can close it; it stays null when no
     * phone was opened.
     */
    private Phone he;

    /** The other person's phone: a plain Smack 3.2.1 client that keeps what reaches it. */
    public static class Phone {
        public final XMPPConnection con;
        /**
         * Filled by the packet listener on Smack's own thread and drained by next.
         */
        public final LinkedBlockingQueue<Packet> got = new LinkedBlockingQueue<>();

        public Phone(String account) throws Exception {
            // The port comes from the test.xmppPort system property; Integer.parseInt throws if it
            // is missing.
            ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", Integer.parseInt(System.getProperty("test.xmppPort")));
            c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            // With reconnection off, a dropped connection stays dropped instead of Smack
            // reconnecting on its own.
            c.setReconnectionAllowed(false);
            con = new XMPPConnection(c);
            con.connect();
            // The listener is added before login so that nothing sent right after login is missed;
            // it keeps every Message and every Presence except plain available ones, so subscribe,
            // subscribed and unavailable are kept.
            con.addPacketListener(got::add, p -> p instanceof Message || p instanceof Presence && ((Presence) p).getType() != Presence.Type.available);
            // In manual mode Smack does not answer subscription requests itself, which leaves the
            // test to answer them with presence.
            con.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
            con.login(account, "123456", "phone");
        }

        /** The next message or subscription presence that satisfies the test, waiting up to 20 s. */
        public Packet next(java.util.function.Predicate<Packet> test) throws InterruptedException {
            // Each wait uses only the time left before the deadline; packets that fail the test
            // are thrown away, so a later call cannot see them.
            long end = System.currentTimeMillis() + 20000;
            for (Packet p; (p = got.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (test.test(p)) return p;
            }
            throw new AssertionError("nothing came");
        }

        public Message text(String from) throws InterruptedException {
            // Messages without a body are skipped, and matching on a prefix of the sender lets a
            // room JID plus "/nick" pick out one occupant.
            return (Message) next(p -> p instanceof Message && ((Message) p).getBody() != null && p.getFrom().startsWith(from));
        }

        public void send(Packet p) {
            con.sendPacket(p);
        }

        /** A message, with the subject that marks a voice note (1) or a picture (2). */
        public void say(String to, String body, String... subject) {
            // A target containing "@conference." is treated as a room and gets groupchat; HE, for
            // example, gets chat.
            Message m = new Message(to, to.contains("@conference.") ? Message.Type.groupchat : Message.Type.chat);
            m.setBody(body);
            // Only the first extra argument becomes the subject; any further ones are ignored.
            if (subject.length > 0) m.setSubject(subject[0]);
            send(m);
        }

        public Presence await(Presence.Type type) throws InterruptedException {
            // Goes through next, so it has the same 20 s limit and discards what does not match.
            return (Presence) next(p -> p instanceof Presence && ((Presence) p).getType() == type);
        }

        public void presence(Presence.Type type, String to, String status) {
            Presence p = new Presence(type);
            p.setTo(to);
            // A null status is allowed, as the subscribed reply in the first test sends.
            p.setStatus(status);
            send(p);
        }

        @SuppressWarnings("unchecked")
        public <T extends IQ> T ask(IQ iq) {
            // The collector is made before sending so that a fast reply is not missed, and it
            // matches the reply by its packet id; nextResult gives null if nothing comes within 10
            // s.
            PacketCollector c = con.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
            con.sendPacket(iq);
            Packet r = c.nextResult(10000);
            // Cancelling removes the collector from the connection so it stops gathering packets.
            c.cancel();
            return (T) r;
        }

        public List<String> rooms() {
            List<String> rooms = new ArrayList<>();
            GetMyMucsResponseIq r = ask(new GetMyMucsRequestIq());
            // Each room becomes "jid=name", so one contains check can match both, as in room +
            // "=三号楼维修群".
            r.getRooms().forEach(room -> rooms.add(room.getJid() + "=" + room.getNaturalName()));
            return rooms;
        }

        public List<String> members(String room) {
            List<String> members = new ArrayList<>();
            GetMucMembersResponseIq r = ask(new GetMucMembersRequestIq(room));
            r.getMembers().forEach(m -> members.add(m.getJid()));
            return members;
        }

        public MultiUserChat join(String room) throws Exception {
            MultiUserChat muc = new MultiUserChat(con, room);
            DiscussionHistory h = new DiscussionHistory();
            // With no history requested, joining does not replay earlier room messages into the
            // queue; the nickname is the local part of the user, such as 80002.
            h.setMaxStanzas(0);
            muc.join(con.getUser().split("@")[0], null, h, 10000);
            return muc;
        }

        public void close() {
            // Guarded so that close also works after the connection has already dropped.
            if (con.isConnected()) con.disconnect();
        }
    }

    /** Logs in through the launcher with the phone number and waits for the chat engine to be online. */
    public static XMPPService login(String phone) {
        // Waits for MainActivity_ after typing the credentials, then fetches the running
        // XMPPService and polls until it reports an authenticated session.
        typeLogin(AppHost.launch(), phone, "123456");
        AppHost.waitFor(MainActivity_.class);
        XMPPService xmpp = (XMPPService) AppHost.service(XMPPService.class, null);
        waitUntil("XMPP login", xmpp::isAuthenticated);
        return xmpp;
    }

    /** What the other phone's going offline changes reaches the app before the user leaves, a second later. */
    public static void settle() throws InterruptedException {
        // The 300 ms sleep gives the network threads time to deliver; the main looper's clock then
        // moves on one second so tasks held back that long run, with a pump on each side.
        Thread.sleep(300);
        AppHost.pump();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppHost.pump();
    }

    public static List<String> rows(android.net.Uri uri, String selection, String column, String... args) {
        List<String> list = new ArrayList<>();
        // Each value is read by column name, and getColumnIndexOrThrow throws if that column is
        // not in the result; the cursor is closed by try-with-resources.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            while (c.moveToNext()) list.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return list;
    }

    /** The chat's messages as ChatActivity pages them in. */
    public static List<String> chat(String jid) {
        // The JID is quoted with sqlEscapeString because it goes into the selection text itself.
        String selection = "jid=" + android.database.DatabaseUtils.sqlEscapeString(jid);
        int total = ChatDAO.getInstance(RuntimeEnvironment.getApplication()).getChatCount(selection, Smack.isChatRoom(jid));
        // The page size 20, the total count and the JID go in the argument array even though the
        // selection has no placeholders; the list comes back in the provider's order.
        return rows(ChatProvider.CONTENT_URI, selection, "message", "20", String.valueOf(total), jid);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The phone is closed first, so that settle can deliver its going offline to the app
        // before the host stops.
        if (he != null) he.close();
        settle();
        AppHost.stop();
    }

    @Test
    public void twoAccountsChatBefriendAndShareARoom() throws Exception {
        // The app signs in with the phone number but acts as account 80001, the ME that the phone
        // addresses.
        XMPPService xmpp = login("13800000001");
        he = new Phone("80002");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        // one-to-one text both ways, stored as the chat screen reads it
        he.say(ME, "你好，我是二号");
        // Polls until the incoming text is stored under HE, the chat the screen would read.
        waitUntil("incoming text", () -> chat(HE).contains("你好，我是二号"));
        xmpp.sendTextMessage(HE, "收到");
        assertEquals("收到", he.text(ME).getBody());
        // Both directions are stored in one chat under HE, in the order they happened.
        assertEquals(List.of("你好，我是二号", "收到"), chat(HE));

        // a friend request with a note arrives as a system message and is accepted
        he.presence(Presence.Type.subscribe, ME, "我是物业二号");
        // The type is turned into a string because it is passed as a selection argument.
        String type = String.valueOf(SystemMessageProvider.SystemMessageConstants.TYPE_ADD_FRIEND);
        waitUntil("friend request", () -> !rows(SystemMessageProvider.CONTENT_URI, "type = ?", "message", type).isEmpty());
        assertTrue(rows(SystemMessageProvider.CONTENT_URI, "type = ?", "message", type).get(0).contains("我是物业二号"));
        assertTrue(xmpp.acceptAdFriend(HE, "二号", "我的好友"));
        // The app answers with its own subscribe, and the phone's subscribed reply is what brings
        // both rosters to type both.
        he.await(Presence.Type.subscribe);
        he.presence(Presence.Type.subscribed, ME, null);
        waitUntil("both rosters", () -> he.con.getRoster().getEntry(ME) != null
                && he.con.getRoster().getEntry(ME).getType() == RosterPacket.ItemType.both
                && xmpp.getSmack().getXMPPConnection().getRoster().getEntry(HE).getType() == RosterPacket.ItemType.both);
        // The accepted friend is stored under the alias and group given to acceptAdFriend.
        assertEquals(List.of("二号"), rows(ContactProvider.CONTENT_URI, "jid = ? AND group_name = ?", "alias", HE, "我的好友"));

        // a room: created, the friend pulled in, both see it and its members, a message each way, one leaves
        MultiUserChat[] made = new MultiUserChat[1];
        // The one-slot array carries the result out of the lambda, which can only assign through
        // an effectively final reference; waitUntil polls until the thread has ended.
        Thread t = new Thread(() -> made[0] = xmpp.createChatRoom("80001", "三号楼维修群"));
        t.start();
        waitUntil("room created", () -> !t.isAlive());
        assertNotNull(made[0]);
        String room = made[0].getRoom();
        assertTrue(rows(ContactProvider.CONTENT_URI, "is_chatroom = 1", "alias").contains("三号楼维修群"));
        xmpp.PullToMuc(room, HE);
        // Polls the server's room list from the phone's side until the room appears under its
        // name.
        waitUntil("pulled in", () -> he.rooms().contains(room + "=三号楼维修群"));
        MultiUserChat his = he.join(room);
        // Polls the app's member table for the room until it holds both accounts.
        waitUntil("members", () -> rows(ChatRoomContactProvider.CONTENT_URI, "room_jid = ?", "jid", room).containsAll(List.of(ME, HE)));
        assertTrue(he.members(room).containsAll(List.of(ME, HE)));
        his.sendMessage("大家好");
        waitUntil("room text", () -> chat(room).contains("大家好"));
        xmpp.sendTextMessage(room, "欢迎");
        // The room relays the app's message with the sender room/80001, its nickname.
        assertEquals("欢迎", he.text(room + "/80001").getBody());
        assertEquals(List.of("大家好", "欢迎"), chat(room));
        // away while he writes to the room: the next login's join fetches it, in a zone ahead of UTC too
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is set to GMT+08:00 for the part below and restored in finally, so
        // later tests do not run in it.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+08:00"));
        try {
            xmpp.disconnect();
            // Puts more than a second between the app's disconnect and his message.
            Thread.sleep(1100);
            his.sendMessage("有人在吗");
            // Waiting for the room's relay of his own message confirms that the room has handled
            // it before the app logs in again.
            he.text(room + "/80002");
            xmpp.Login("80001", "123456");
            waitUntil("room history", () -> chat(room).contains("有人在吗"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // The history fetched on rejoining adds only the missed message, with no duplicates of the
        // two already stored.
        assertEquals(List.of("大家好", "欢迎", "有人在吗"), chat(room));
        assertTrue(xmpp.ExitMuc(room));
        // Polls the server's member list until the app's account is gone, then checks that the
        // room left the app's contacts too.
        waitUntil("left", () -> !he.members(room).contains(ME));
        assertFalse(rows(ContactProvider.CONTENT_URI, "is_chatroom = 1", "jid").contains(room));
    }

    /** Rules of the message path: a packet id stored once, errors dropped, system types kept apart with a notification. */
    @Test
    public void incomingStanzasTakeTheirPlace() throws Exception {
        login("13800000001");
        he = new Phone("80002");
        Message twice = new Message(ME, Message.Type.chat);
        twice.setBody("只存一次");
        he.send(twice);
        // The same Message object is sent twice, so both copies share one packet id; the app
        // stores it once.
        he.send(twice);
        Message error = new Message(ME, Message.Type.error);
        error.setBody("出错的消息");
        he.send(error);
        // The subject 1020001 sends this JSON body down the system-message path and out of the
        // chat, titled 物业公告 and tagged with the sender.
        he.say(ME, "{\"msgRemark\":\"明天停水\"}", "1020001");
        he.say(ME, "最后一条");
        // Waiting for the last plain text means the earlier packets, sent before it on the same
        // connection, have been handled too.
        waitUntil("last", () -> chat(HE).contains("最后一条"));
        // The duplicate appears once, the error message not at all, and the announcement is absent
        // from the chat.
        assertEquals(List.of("只存一次", "最后一条"), chat(HE));
        assertEquals(List.of("物业公告"), rows(SystemMessageProvider.CONTENT_URI, "tag_id = ?", "title", HE));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shows the msgRemark text taken from the announcement's JSON body.
        waitUntil("announce notified", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "明天停水".equals(String.valueOf(shadowOf(n).getContentText()))));
    }

    /** Rules of the connection: each failure doubles the reconnect delay up to 600 s; without network no reconnect. */
    @Test
    public void reconnectBacksOffAndWaitsForTheNetwork() {
        XMPPService xmpp = login("13800000001");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            xmpp.postConnectionFailed(XMPPService.DISCONNECTED_WITHOUT_WARNING);
            AppHost.pump();
            // Each delay is the next alarm's trigger time less now, rounded to seconds.
            delays.add(Math.round((shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000.0));
        }
        // Starting at 30 s and doubling gives 30, 60, 120, 240 and 480, then 960 is capped at 600.
        assertEquals(List.of(30L, 60L, 120L, 240L, 480L, 600L), delays);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Login shows the toast and does not connect.
        shadowOf(cm).setActiveNetworkInfo(null);
        xmpp.Login("80001", "123456");
        AppHost.pump();
        assertEquals("当前网络不可用，请检查你的网络设置。", AppHost.toast());
        assertFalse(xmpp.isAuthenticated());
        // No alarm is left at all, so the reconnect alarm from the failures above is gone as well.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
