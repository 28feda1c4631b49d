/*
 * Runs the app's user flows under Robolectric: logging in on the login screen, SIP registration,
 * calling out of a chat, incoming and door-station calls, and in-call controls. Before each test,
 * setUp clears the singletons as the engine test does, starts AppHost and registers a back and a
 * front camera. After it, tearDown stops the host and then closes every sipp the test started. The
 * sipp helper starts a scenario and writes its port to uums.sipPort, the SIP server the UUMS
 * configs name, before login. Assertions read sipp's traces, on-screen text, toasts and the calls
 * recorded by the ViEAndroidJavaAPI stub.
 */
package com.ralmenix.talkback;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.login.StartLoginJobsTest;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.login.LoginActivity_;
import com.ralmenix.communitystaff.ui.mycircle.ChatActivity;
import com.ralmenix.iit.activity.call.CallinActivity;
import com.ralmenix.iit.activity.call.CalloutActivity;
import com.ralmenix.iit.activity.call.DoorTalkActivity;
import com.ralmenix.iit.activity.call.VideoCallActivity;
import com.ralmenix.iit.activity.call.VoiceCallActivity;
import com.ralmenix.iit.utils.CommonUtil;
import com.ralmenix.talkback.sip.sipua.SipEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.videoengineapp.ViEAndroidJavaAPI;

import java.util.ArrayList;
import java.util.List;

/** SIP registration, calls out of a chat, incoming calls and door stations, a call's controls and record. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.NativeXml.class)
public class TalkbackJobsTest {
    /**
     * Every sipp the test started, kept so tearDown closes each one, including the second
     * registrar of the registration test.
     */
    private final List<TalkbackEngineTest.Sipp> sipps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TalkbackEngineTest.newProcess();
        AppHost.start();
        // the phone has a back and a front camera
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing = id makes camera 0 face back and camera 1 face front, the values of
            // CameraInfo's back and front constants.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void tearDown() throws Exception {
        try {
            AppHost.stop();
        } finally {
            for (TalkbackEngineTest.Sipp s : sipps) s.close();
        }
    }

    /** sipp as the SIP server that the UUMS configs name; the registrar knows 80001 by the given password. */
    private TalkbackEngineTest.Sipp sipp(String scenario, String pass, String... more) throws Exception {
        TalkbackEngineTest.Sipp s = new TalkbackEngineTest.Sipp(scenario, "80001", pass, more);
        sipps.add(s);
        // Overwritten by each new sipp, so the next login uses the latest server; the registration
        // test relies on this for its second login.
        System.setProperty("uums.sipPort", String.valueOf(s.port));
        return s;
    }

    private static MainActivity_ login(Activity form) {
        typeLogin(form);
        // Waits for the main screen. Flows where a call screen comes up right after login use
        // typeLogin instead.
        return waitFor(MainActivity_.class);
    }

    private static void typeLogin(Activity form) {
        StartLoginJobsTest.typeLogin(form, "13800000001", "123456");
    }

    private static Activity logout(MainActivity_ main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The exit button sits on page 2 of the pager, so the page is switched before the click.
        pager.setCurrentItem(2);
        AppHost.pump();
        click(main.findViewById(R.id.button_exit));
        return waitFor(LoginActivity_.class);
    }

    /** The one-to-one chat with a colleague, as the contact list opens it. */
    private static ChatActivity chat(String account, String alias) {
        // The jid needs the XMPP domain, which is only set once chat login is done, e.g.
        // 80002@<that domain>.
        waitUntil("chat login", () -> Global.mXmppName != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("jid", account + "@" + Global.mXmppName);
        intent.putExtra("alias", alias);
        return (ChatActivity) AppHost.launch(intent);
    }

    /** After the login the app registers as 80001 with its password; logout unregisters; a refused password places no call but shows the engine's tip. */
    @Test
    public void registersAfterLoginUnregistersOnLogout() throws Exception {
        TalkbackEngineTest.Sipp server = sipp("registrar", "123456");
        MainActivity_ main = login(AppHost.launch());
        waitUntil("registered", () -> SipEngine.isOnline("CLOUD"));
        String log = server.messages();
        // The REGISTER comes from 80001 at loopback and carries a digest Authorization for 80001.
        assertTrue(log, log.contains("From: <sip:80001@127.0.0.1>") && log.contains("Authorization: Digest username=\"80001\""));
        logout(main);
        // Unregistering shows as a REGISTER with Expires: 0 in the trace.
        waitUntil("unregistered", () -> server.messages().contains("Expires: 0"));
        assertFalse(SipEngine.isOnline("CLOUD"));

        // A second registrar with another password, so the app's 123456 gets 403 Forbidden.
        TalkbackEngineTest.Sipp other = sipp("registrar", "000000"); // the SIP server knows another password
        // After logout the top screen is the login form, which is filled in again.
        login(AppHost.top());
        waitUntil("refused", () -> other.messages().contains("403 Forbidden"));
        ChatActivity chat = chat("80002", "李师傅");
        click(chat.findViewById(R.id.chat_realtime_voice));
        waitUntil("the engine's tip", () -> "云对讲服务未登录".equals(AppHost.toast()));
        assertTrue(AppHost.top() instanceof ChatActivity);
        // With registration refused, the voice button shows the tip and keeps the chat on top, and
        // no INVITE reaches the server.
        assertFalse(other.messages().contains("INVITE"));
        leave(chat);
    }

    /** The user goes back from the chat (its onPause needs the login that the logout clears). */
    private static void leave(Activity chat) {
        chat.finish();
        AppHost.pump();
    }

    /** The chat's voice and video buttons call out; cancel before the answer; the answer opens the talk; hang up; busy; another app's MAKE_CALL calls out. */
    @Test
    public void callsOutOfAChat() throws Exception {
        TalkbackEngineTest.Sipp callee = sipp("callee", "123456");
        login(AppHost.launch());
        waitUntil("registered", () -> SipEngine.isOnline("CLOUD"));
        ChatActivity chat = chat("80002", "李师傅");
        click(chat.findViewById(R.id.chat_realtime_voice));
        CalloutActivity out = waitFor(CalloutActivity.class);
        assertTrue(screen(out), screen(out).contains("正在等待对方接收邀请..") && screen(out).contains("[取消]"));
        click(out.findViewById(R.id.voip_hangup_btn));
        // Cancelling before the answer sends CANCEL for 80002 and returns to the chat.
        waitUntil("cancelled", () -> AppHost.top() == chat && callee.messages().contains("CANCEL sip:80002@"));

        click(chat.findViewById(R.id.chat_realtime_video_btn));
        // The call-out screen comes first, then the video screen once the callee answers.
        waitFor(CalloutActivity.class);
        VideoCallActivity talk = waitFor(VideoCallActivity.class);
        // lastIndexOf skips the cancelled voice call's INVITE and takes the video call's.
        String invite = callee.messages().substring(callee.messages().lastIndexOf("INVITE sip:80002@"));
        assertTrue(invite, invite.contains("m=video"));
        click(talk.findViewById(R.id.voip_hangup_btn));
        waitUntil("hung up", () -> AppHost.top() == chat && callee.messages().contains("BYE sip:callee@"));
        leave(chat);

        // The test expects the callee scenario to answer a call to 80004 as busy, so the app shows
        // the busy toast and stays on this chat.
        ChatActivity busy = chat("80004", "赵女士");
        click(busy.findViewById(R.id.chat_realtime_voice));
        waitUntil("busy", () -> "对方忙，请稍后再拨".equals(AppHost.toast()) && AppHost.top() == busy);
        leave(busy);

        // another app places a call through the engine
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ralmenix.talkback.action.MAKE_CALL").putExtra("number", "80003").putExtra("type", 2));
        click(waitFor(CalloutActivity.class).findViewById(R.id.voip_hangup_btn));
        waitUntil("its call", () -> callee.messages().contains("INVITE sip:80003@") && callee.messages().contains("CANCEL sip:80003@"));
    }

    /** An incoming call rings with the caller's name and is rejected; the next ones are taken with voice, then video. */
    @Test
    public void takesIncomingCalls() throws Exception {
        // Three calls from 80002: the first is rejected, the second taken with voice, the third
        // with video.
        TalkbackEngineTest.Sipp caller = sipp("caller", "123456", "-set", "from", "80002", "-set", "calls", "3");
        // typeLogin, not login, because the test waits for the incoming-call screen rather than
        // the main screen.
        typeLogin(AppHost.launch());
        CallinActivity ringing = waitFor(CallinActivity.class);
        waitUntil("caller's name", () -> screen(ringing).contains("[李师傅]"));
        assertTrue(screen(ringing), screen(ringing).contains("[语音接听]"));
        click(ringing.findViewById(R.id.voip_invite_reject_btn));
        // Either 486 or 603 counts as the refusal; (?s) lets .* match across the trace's line
        // breaks.
        waitUntil("refused", () -> caller.messages().matches("(?s).*SIP/2.0 (486|603) .*") && ringing.isDestroyed());

        click(waitFor(CallinActivity.class).findViewById(R.id.invite_accept_audio));
        VoiceCallActivity voice = waitFor(VoiceCallActivity.class);
        String voiceAnswer = answer(caller);
        assertTrue(voiceAnswer, voiceAnswer.contains("m=video 0 "));
        click(voice.findViewById(R.id.voip_hangup_btn));
        waitUntil("voice hung up", () -> voice.isDestroyed());

        CallinActivity again = waitFor(CallinActivity.class);
        click(again.findViewById(R.id.invite_accept_video));
        VideoCallActivity video = waitFor(VideoCallActivity.class);
        String videoAnswer = answer(caller);
        // A taken video call answers with a nonzero video port: m=video followed by a digit 1–9.
        assertTrue(videoAnswer, videoAnswer.matches("(?s).*m=video [1-9].*"));
        click(video.findViewById(R.id.voip_hangup_btn));
        waitUntil("hung up", () -> caller.messages().contains("BYE sip:80002@") && video.isDestroyed());
    }

    /** A caller who is no friend is named by UUMS on each call, also once the first call's record is stored. */
    @Test
    public void namesAStrangerOnEveryCall() throws Exception {
        // Two calls from 80003, a number the test expects UUMS, not the friend list, to name.
        sipp("caller", "123456", "-set", "from", "80003", "-set", "calls", "2");
        typeLogin(AppHost.launch());
        XMPPService xmpp = (XMPPService) AppHost.service(XMPPService.class, null);
        for (int call = 0; call < 2; call++) {
            CallinActivity ringing = waitFor(CallinActivity.class);
            // The name is waited for together with XMPP authentication on each of the two calls.
            waitUntil("the stranger's name", () -> screen(ringing).contains("[王姐]") && xmpp.isAuthenticated());
            click(ringing.findViewById(R.id.voip_invite_reject_btn));
            waitUntil("refused", ringing::isDestroyed);
        }
    }

    /** The app's answer to the caller's latest INVITE, once the caller has it (and ACKed it). */
    private static String answer(TalkbackEngineTest.Sipp caller) {
        // indexOf from the latest INVITE's position finds only an ACK after it, and returns -1
        // until there is one.
        waitUntil("the answer", () -> caller.messages().indexOf("ACK sip:80001@",
                caller.messages().lastIndexOf("INVITE sip:80001@")) > 0);
        String log = caller.messages();
        int invite = log.lastIndexOf("INVITE sip:80001@");
        // From the first 200 OK after the latest INVITE up to the ACK: the app's answer with its
        // SDP. This needs a 200 OK between the two, or substring throws.
        return log.substring(log.indexOf("SIP/2.0 200 OK", invite), log.indexOf("ACK sip:80001@", invite));
    }

    /** A door station's call (told from its number) opens the door-station screen: answer, open the door, hang up. */
    @Test
    public void takesADoorStationsCall() throws Exception {
        // checkCallType decides from the number alone. These two long numbers differ in one digit
        // and are expected to be a door and a terminal, while a short number is a user.
        assertEquals(CommonUtil.CALL_TYPE_DOOR, CommonUtil.checkCallType("+8675500001210110101"));
        assertEquals(CommonUtil.CALL_TYPE_TERMINAL, CommonUtil.checkCallType("+8675500001110110101"));
        assertEquals(CommonUtil.CALL_TYPE_USER, CommonUtil.checkCallType("80002"));
        TalkbackEngineTest.Sipp door = sipp("door", "123456");
        typeLogin(AppHost.launch());
        DoorTalkActivity gate = waitFor(DoorTalkActivity.class);
        assertTrue(screen(gate), screen(gate).contains("[单元门口机]"));
        // The door's call reaches 183 early media before anyone answers.
        waitUntil("early media", () -> door.messages().contains("SIP/2.0 183 "));
        click(gate.findViewById(R.id.door_answer_btn));
        // The open-door button only shows once the door call is answered.
        waitUntil("door answered", () -> gate.findViewById(R.id.door_open_btn).isShown());
        click(gate.findViewById(R.id.door_open_btn));
        // Both the success toast and an unlock request in the trace are required.
        waitUntil("door opened", () -> "开锁成功".equals(AppHost.toast()) && door.messages().contains("MSG_UNLOCK_REQ"));
        click(gate.findViewById(R.id.voip_hangup_btn));
        waitUntil("door hung up", () -> door.messages().contains("BYE sip:+8675500001210110101@") && gate.isDestroyed());
    }

    /** In a call the name shows, mute, speaker and camera reach the media engine, hang up sends BYE; the records show in the chat. */
    @Test
    public void callControlsAndRecords() throws Exception {
        TalkbackEngineTest.Sipp callee = sipp("callee", "123456");
        login(AppHost.launch());
        waitUntil("registered", () -> SipEngine.isOnline("CLOUD"));
        ChatActivity chat = chat("80002", "李师傅");
        click(chat.findViewById(R.id.chat_realtime_voice));
        VoiceCallActivity voice = waitFor(VoiceCallActivity.class);
        waitUntil("name", () -> screen(voice).contains("[李师傅]"));
        // With no photo for the contact, the big avatar is the placeholder drawable.
        assertEquals(R.drawable.avatar_placeholder, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) voice.findViewById(R.id.voip_avatar_big)).getDrawable()).getCreatedFromResId());
        // Cleared so the list holds only what the next clicks cause. Mute clicked twice records
        // true then false, and speaker clicked once records true.
        ViEAndroidJavaAPI.calls.clear();
        click(voice.findViewById(R.id.mute_switch_checkbox));
        click(voice.findViewById(R.id.speaker_switch_checkbox));
        click(voice.findViewById(R.id.mute_switch_checkbox));
        assertEquals("[mute true, speaker true, mute false]", ViEAndroidJavaAPI.calls.toString());
        click(voice.findViewById(R.id.voip_hangup_btn));
        waitUntil("hung up", () -> AppHost.top() == chat && callee.messages().contains("BYE sip:callee@"));
        // The voice record's duration is a single-digit number of seconds, 00:00 to 00:09.
        waitUntil("voice record", () -> screen(chat).matches("(?s).*音频通话时长00:0\\d.*"));

        click(chat.findViewById(R.id.chat_realtime_video_btn));
        VideoCallActivity video = waitFor(VideoCallActivity.class);
        ViEAndroidJavaAPI.calls.clear();
        click(video.findViewById(R.id.voip_switch_camera_btn));
        click(video.findViewById(R.id.voip_switch_camera_btn));
        // The first switch asks for camera 0 and the second for camera 1.
        assertEquals("[camera 0, camera 1]", ViEAndroidJavaAPI.calls.toString());
        waitUntil("the callee hangs up", () -> AppHost.top() == chat); // after 5 s
        // The voice record must come before the video one; 4–6 s fits the callee's hangup after
        // about 5 s.
        waitUntil("video record", () -> screen(chat).matches("(?s).*音频通话时长00:0\\d.*视频通话时长00:0[4-6].*"));
        leave(chat);
    }
}
