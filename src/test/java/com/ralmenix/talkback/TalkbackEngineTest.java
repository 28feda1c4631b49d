/*
 * Drives the SIP talkback engine under Robolectric against a real sipp process that plays a
 * registrar, callee or caller scenario on a loopback UDP port. The tests then read sipp's message
 * trace to check what went over the wire. Before each test, setUp nulls the app's singleton
 * statics by reflection and starts AppHost. After it, tearDown stops the host and then closes
 * sipp, even if stopping throws. The engine is booted through IMController.bootup aimed at sipp's
 * port, and until polls the main looper and a condition for up to 20 s; the SDP and XML tests
 * start no sipp.
 */
package com.ralmenix.talkback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.iit.IMController;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.media.MediaSession;
import com.ralmenix.talkback.media.SdpHelper;
import com.ralmenix.talkback.sip.sipua.SipEngine;
import com.ralmenix.talkback.xml.message.LeaveMessageReq;
import com.ralmenix.talkback.xml.message.OpenLockRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zoolu.sdp.SessionDescriptor;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

/** The talkback engine (IMController/BaseEngine, SipEngine, CallManager, CallInfo) against sipp. */
@RunWith(RobolectricTestRunner.class)
public class TalkbackEngineTest {
    /**
     * The current test's sipp, or null for tests that start none; tearDown closes it only when
     * set.
     */
    private Sipp sipp;

    /** A sipp scenario of stubs/sip on a free port of 127.0.0.1; its messages logged in target/. */
    static final class Sipp implements AutoCloseable {
        final Process process;
        final int port;
        final File log;

        /**
         * Binding a UDP socket to port 0 makes the OS pick a free port; the socket is closed
         * before sipp binds that same number.
         */
        Sipp(String scenario, String user, String pass, String... more) throws Exception {
            try (DatagramSocket s = new DatagramSocket(0)) {
                port = s.getLocalPort();
            }
            // The scenario and port are both in the name, so two sipp instances in one test write
            // separate traces, e.g. target/sipp-registrar-40123.log.
            log = new File(AppHost.BASE, "target/sipp-" + scenario + "-" + port + ".log");
            // The -set user and pass values are scenario variables. -trace_msg with -message_file
            // makes sipp write every SIP message it sends or receives to log, which messages()
            // reads back.
            java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList("sipp", "-sf",
                    new File(AppHost.BASE, "stubs/sip/" + scenario + ".xml").getPath(), "-i", "127.0.0.1", "-p",
                    String.valueOf(port), "-set", "user", user, "-set", "pass", pass, "-nostdin", "-trace_msg",
                    "-message_file", log.getPath()));
            // Extra arguments such as "-set", "from", "80002" follow the fixed ones unchanged.
            cmd.addAll(java.util.Arrays.asList(more));
            // sipp's console output goes to its own target/sipp-<port>.out file, not into the test
            // output.
            process = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(new File(AppHost.BASE, "target/sipp-" + port + ".out")).start();
            // The hook kills sipp if the JVM exits without close() being reached.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // A fixed 300 ms pause gives sipp time to bind its port before the engine sends its
            // first request.
            Thread.sleep(300);
        }

        /**
         * Rereads the whole trace on each call, so a polling loop always sees everything logged so
         * far. Before sipp writes anything the file may not exist, and the result is then the
         * empty string.
         */
        String messages() {
            try {
                return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
            } catch (java.io.IOException e) {
                // IOException becomes an unchecked AssertionError, so the lambdas passed to until
                // can call messages() without declaring it.
                throw new AssertionError(e);
            }
        }

        @Override
        public void close() throws Exception {
            // waitFor after destroy makes sure sipp has exited, with its port and log released,
            // before the next test.
            process.destroy();
            process.waitFor();
        }
    }

    /** Android starts each run in a new process; Robolectric keeps the statics, so the talkback singletons start afresh. */
    static void newProcess() throws Exception {
        // Each pair is a class below com.ralmenix and one static field of it. If a class or field
        // is renamed, Class.forName or getDeclaredField throws, and setUp fails.
        String[][] singletons = {{"talkback.manager.CallManager", "callManager"}, {"talkback.manager.PhoneManager", "phoneManager"},
                {"talkback.manager.MediaManager", "mediaManager"}, {"talkback.jni.MediaControl", "instance"},
                {"iit.manager.NotifierManager", "instance"}, {"iit.manager.NotifierManager", "nm"},
                {"communitystaff.receiver.TalkbackReceiver", "xmppService"}};
        for (String[] s : singletons) {
            java.lang.reflect.Field f = Class.forName("com.ralmenix." + s[0]).getDeclaredField(s[1]);
            // setAccessible lets private fields be written. set(null, null) only works on static
            // fields: an instance field would throw NullPointerException.
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The statics are cleared before AppHost.start, so the app starts against empty
        // singletons.
        newProcess();
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        try {
            AppHost.stop();
        } finally {
            // In finally, so sipp is stopped even when AppHost.stop throws.
            if (sipp != null) sipp.close();
        }
    }

    private void bootup(String password) {
        // Account 80001 with the given password; both host arguments point at loopback and the
        // port at this test's sipp.
        IMController.bootup("80001", password, "127.0.0.1", "127.0.0.1", sipp.port, "", 0);
        AppHost.pump();
    }

    /** Waits with the engine alone: the call screens that it starts are left out (the job tests drive them). */
    private static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Deadline 20 s ahead, counted in nanoseconds (20_000_000_000).
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            while (AppHost.shadowApp().getNextStartedActivity() != null) continue;
            // Runs the tasks posted to the main looper, so engine callbacks on the main thread
            // land before the condition is checked.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that turns true just as
            // time runs out still passes.
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(40);
        }
    }

    private static PhoneCall.State state() {
        // Always reads call slot 0; each test here has at most one call at a time.
        return BaseEngine.getPhoneCall(0).getState();
    }

    @Test
    public void registrationWantsTheRightPassword() throws Exception {
        sipp = new Sipp("registrar", "80001", "123456");
        // The registrar knows 80001 by 123456, so this first boot with 654321 must be refused.
        bootup("654321");
        until("refused", () -> sipp.messages().contains("403 Forbidden"));
        // Pumped after the 403 shows in the trace, so the engine has handled the refusal before
        // isOnline is read.
        AppHost.pump();
        assertFalse(SipEngine.isOnline("CLOUD"));
        // Shutting down first makes the second bootup start a fresh registration with the right
        // password.
        IMController.shutdown(RuntimeEnvironment.getApplication());
        bootup("123456");
        until("registered", () -> SipEngine.isOnline("CLOUD"));
        // The whole trace is the assertion message, so a failure prints every SIP message.
        assertTrue(sipp.messages(), sipp.messages().contains("Authorization: Digest username=\"80001\""));
    }

    @Test
    public void voiceCallOutTalksAndEndsWithBye() throws Exception {
        sipp = new Sipp("callee", "80001", "123456");
        bootup("123456");
        until("registered", () -> SipEngine.isOnline("CLOUD"));
        BaseEngine.triggerCall("80002", PhoneCall.TalkBackType.VOICE_TALK, "CLOUD");
        until("talking", () -> state() == PhoneCall.State.TALKING);
        String invite = sipp.messages();
        // A voice call's INVITE offers an audio media line and no video line at all.
        assertTrue(invite, invite.contains("INVITE sip:80002@127.0.0.1") && invite.contains("m=audio") && !invite.contains("m=video"));
        BaseEngine.triggerRejectcall(0);
        until("idle", () -> state() == PhoneCall.State.IDLE);
        // The BYE goes to the callee scenario's contact, not to the dialled number.
        until("BYE", () -> sipp.messages().contains("BYE sip:callee@127.0.0.1"));
    }

    @Test
    public void incomingCallRingsIsAnsweredWithVoiceAndEnds() throws Exception {
        // The extra -set makes the scenario call as 80002, the number the test expects the engine
        // to show.
        sipp = new Sipp("caller", "80001", "123456", "-set", "from", "80002");
        bootup("123456");
        until("ringing", () -> state() == PhoneCall.State.INCOMING);
        assertEquals("80002", BaseEngine.getPhoneCall(0).getNumber());
        // The engine has already sent 180 Ringing before anything is answered.
        assertTrue(sipp.messages().contains("SIP/2.0 180 "));
        BaseEngine.triggerAnswerVoice(0);
        // Waiting for the ACK as well guarantees the 200 OK to the INVITE is already in the trace.
        until("talking", () -> state() == PhoneCall.State.TALKING && sipp.messages().contains("ACK sip:80001@"));
        // Slices from the last 200 OK in the trace, which is the INVITE answer, to the end.
        String answer = sipp.messages().substring(sipp.messages().lastIndexOf("SIP/2.0 200 OK"));
        // The voice answer keeps audio and refuses video by giving it port 0.
        assertTrue(answer, answer.contains("m=audio") && answer.contains("m=video 0 "));
        until("the caller's BYE", () -> state() == PhoneCall.State.IDLE); // the caller hangs up after 5 s
        assertTrue(sipp.messages().contains("BYE sip:80001@"));
    }

    private static SessionDescriptor offer(String media) {
        // A minimal SDP session with CRLF line ends; the given media lines are appended after t=.
        return new SessionDescriptor("v=0\r\no=peer 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n" + media);
    }

    /** SdpHelper and MediaSession: the offer the app makes, the codec and payload its answer picks, video refused. */
    @Test
    public void sdpRules() {
        // Audio at 21004; the expected offer puts video at 21006, two ports higher.
        MediaSession ms = new MediaSession("80001@127.0.0.1", "127.0.0.1", 21004);
        String own = SdpHelper.createOffer(null, null, ms, true, true).toString();
        assertTrue(own, own.contains("m=audio 21004 RTP/AVP 8 0 101") && own.contains("m=video 21006 RTP/AVP 99")
                && own.contains("c=IN IP4 127.0.0.1"));
        SessionDescriptor both = offer("m=audio 4000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n"
                + "m=video 4002 RTP/AVP 97\r\na=rtpmap:97 H264/90000\r\na=fmtp:97 profile-level-id=42080B\r\n");
        // Our ports, the peer's audio payload 0 (PCMU), and video renumbered to our payload 99
        // while keeping the peer's profile-level-id.
        String answer = SdpHelper.createAnswer(both, ms, false).toString();
        assertTrue(answer, answer.contains("m=audio 21004 RTP/AVP 0") && answer.contains("m=video 21006 RTP/AVP 99"));
        assertTrue(answer, answer.contains("a=rtpmap:99 H264/90000") && answer.contains("profile-level-id=42080B"));
        // With the third argument true, video is refused with port 0 even though the offer has
        // H264.
        String voice = SdpHelper.createAnswer(both, ms, true).toString();
        assertTrue(voice, voice.contains("m=video 0 "));
        SessionDescriptor audioOnly = offer("m=audio 4000 RTP/AVP 8\r\na=rtpmap:8 PCMA/8000\r\n");
        assertFalse(SdpHelper.hasVideo(SdpHelper.createAnswer(audioOnly, ms, false)));
        try {
            // An offer with only G729 gives no PCMA/PCMU match, so createAnswer must throw.
            SdpHelper.createAnswer(offer("m=audio 4000 RTP/AVP 18\r\na=rtpmap:18 G729/8000\r\n"), ms, false);
            fail("no PCMA/PCMU offered");
        } catch (RuntimeException expected) {
        }
        try {
            // Video payload 34 has no rtpmap to H264, so no H264 payload is found and createAnswer
            // must throw.
            SdpHelper.createAnswer(offer("m=audio 4000 RTP/AVP 8\r\nm=video 4002 RTP/AVP 34\r\n"), ms, false);
            fail("no H264 payload offered");
        } catch (RuntimeException expected) {
        }
    }

    /** A door station's reply and request carry their own sequence number. */
    @Test
    @Config(shadows = AppHost.NativeXml.class)
    public void talkbackMessagesWithTheirSequenceNumbers() throws Exception {
        OpenLockRsp unlocked = new OpenLockRsp();
        unlocked.fromXml("<MESSAGE><Version>1.0</Version><HEADER><MsgType>MSG_UNLOCK_RSP</MsgType><MsgSeq>7</MsgSeq></HEADER></MESSAGE>");
        assertEquals(7, unlocked.getMsgSeq());
        LeaveMessageReq leave = new LeaveMessageReq();
        leave.fromXml("<MESSAGE><Version>1.0</Version><HEADER><MsgType>MSG_LEAVE_MESSAGE_REQ</MsgType><MsgSeq>8</MsgSeq></HEADER></MESSAGE>");
        assertEquals(8, leave.getMsgSeq());
    }
}
