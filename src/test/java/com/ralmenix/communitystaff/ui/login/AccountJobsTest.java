/*
 * Robolectric tests that drive the account screens through AppHost: server setting, auto-login
 * after a restart, logout, registration, password recovery, the gesture lock, the update check and
 * the verification-code countdowns. setUp installs a tee on System.out before AppHost.start, so
 * every "[uums] ..." line the stub server prints lands in the printed buffer, where printedCode
 * and printedCount read back the codes a user would get by SMS. Small helpers (login, relaunch,
 * personalCenterRow, draw, idle, dialog) are shared by the tests. tearDown stops the host,
 * restores System.out and clears the system properties the update tests set.
 */
package com.ralmenix.communitystaff.ui.login;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.top;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static com.ralmenix.communitystaff.ui.login.StartLoginJobsTest.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.service.MainService;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.lock.CreateGesturePasswordActivity;
import com.ralmenix.communitystaff.ui.lock.UnlockGesturePasswordActivity;
import com.ralmenix.communitystaff.ui.widget.LockPatternView;
import com.ralmenix.communitystaff.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.uums.UumsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/** Server setting, auto-login, logout, register, find password, gesture lock, update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The real System.out, written through by the tee and restored in tearDown; printed is never
     * cleared during a test, so readers take the last match or count all of them.
     */
    private PrintStream stdout;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // Saved before System.setOut, because the tee writes to it and tearDown puts it back.
        stdout = System.out;
        // what the replacement "sends by SMS" is read as a user reads a phone: from its log
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte goes both to the console and into the buffer that the code readers
                // scan.
                stdout.write(b);
                printed.write(b);
            }

            // Overriding the array form passes whole chunks through at once instead of
            // OutputStream's default of one write(int) call per byte; the result is the same.
            @Override
            public void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true, "UTF-8"));
        // Started only after the tee is in place, so output from the host and its stub server is
        // captured from the start.
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
        System.setOut(stdout);
        // Set by the update tests; cleared so they do not carry over to later tests in the same
        // JVM.
        System.clearProperty("uums.latestVersion");
        System.clearProperty("uums.isChannel");
    }

    /** The last code that the replacement printed for this line start, once it is there. */
    private String printedCode(String what) {
        // The prefix is quoted literally and must be followed directly by digits; for example,
        // "[uums] SMS to 13800000005: 4821" with what "SMS to 13800000005: " yields "4821".
        Pattern p = Pattern.compile(Pattern.quote("[uums] " + what) + "(\\d+)");
        // A one-element array, because the lambda can only capture effectively final locals.
        String[] code = new String[1];
        // The whole buffer is rescanned on every poll and the loop keeps the last match, so once a
        // second code is printed the newer one is returned.
        waitUntil(what, () -> {
            Matcher m = p.matcher(new String(printed.toByteArray(), StandardCharsets.UTF_8));
            while (m.find()) code[0] = m.group(1);
            return code[0] != null;
        });
        return code[0];
    }

    /**
     * Throws if the id is missing or is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest dialog is examined, and it must be showing; with an empty shows string, any
     * showing dialog matches.
     */
    private static Dialog dialog(String shows) {
        waitUntil("dialog " + shows, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && screen(ShadowDialog.getLatestDialog()).contains(shows));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Launches the login screen, submits the credentials and blocks until the main screen is up.
     */
    private static MainActivity_ login(String phone, String password) {
        typeLogin(AppHost.launch(), phone, password);
        return waitFor(MainActivity_.class);
    }

    /**
     * Page 2 is the third page of the pager; the pump lets the switch settle before the row is
     * clicked, and the result is whatever activity is on top afterwards.
     */
    private static Activity personalCenterRow(MainActivity_ main, int row) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.pump();
        click(main.findViewById(row));
        return top();
    }

    /** A new start of the process: the session that it held in memory is gone. */
    private static Activity relaunch() {
        // Activities, the main service and the in-memory login are all dropped, so only persisted
        // state can carry the next launch.
        AppHost.kill();
        MainService.halt();
        Global.logout();
        return AppHost.launch();
    }

    @Test
    public void serverSettingIsSavedAndUsedByTheNextLogin() {
        Activity login = AppHost.launch();
        click(login.findViewById(R.id.server_setting));
        ServerSettingActivity_ setting = waitFor(ServerSettingActivity_.class);
        assertEquals("127.0.0.1", text(setting, R.id.server_address_EditText));
        type(setting, R.id.server_port_EditText, "");
        click(setting.findViewById(R.id.btn_two));
        assertEquals("请填写端口号！", AppHost.toast());
        // Refused, because 70000 is above the 65535 maximum for a port.
        type(setting, R.id.server_port_EditText, "70000");
        click(setting.findViewById(R.id.btn_two));
        assertEquals("端口号 格式不正确", AppHost.toast());
        // btn_one puts the default address and port back into the fields.
        click(setting.findViewById(R.id.btn_one));
        assertEquals("server.example", text(setting, R.id.server_address_EditText));
        assertEquals("80", text(setting, R.id.server_port_EditText));
        type(setting, R.id.server_address_EditText, "127.0.0.1");
        type(setting, R.id.server_port_EditText, "1");
        click(setting.findViewById(R.id.btn_two));
        assertTrue(setting.isFinishing());
        assertEquals("设置成功", AppHost.toast());
        typeLogin(login, "13800000001", "123456");
        // The mask leaving VISIBLE marks the end of the failed attempt, after which its toast is
        // read.
        waitUntil("the login against port 1 fails", () -> login.findViewById(R.id.mask).getVisibility() != View.VISIBLE);
        assertEquals("连接服务器失败", AppHost.toast());
        assertTrue(top() == login);

        click(login.findViewById(R.id.server_setting));
        setting = waitFor(ServerSettingActivity_.class);
        // The values saved earlier come back when the screen reopens.
        assertEquals("127.0.0.1", text(setting, R.id.server_address_EditText));
        assertEquals("1", text(setting, R.id.server_port_EditText));
        type(setting, R.id.server_port_EditText, String.valueOf(AppHost.uums.getPort()));
        click(setting.findViewById(R.id.btn_two));
        typeLogin(login, "13800000001", "123456");
        waitFor(MainActivity_.class);
    }

    @Test
    public void autoLoginAfterARestartAndTheMainScreenWhileAuthenticated() {
        login("13800000002", "123456");
        Activity again = AppHost.launch();
        assertTrue(again.isFinishing());
        waitFor(MainActivity_.class);

        Activity login = relaunch();
        assertTrue(login instanceof LoginActivity_);
        waitFor(MainActivity_.class);
        assertTrue(MainService.isAuthenticated());
        assertEquals("80002", Global.sLoginUser.getUserAccount());
    }

    @Test
    public void logoutStopsTheServicesAndReturnsToTheLoginForm() {
        MainActivity_ main = login("13800000003", "123456");
        XMPPService xmpp = (XMPPService) AppHost.service(XMPPService.class, null);
        // Waited for first, so that the later logged-out check shows a change rather than a chat
        // that never logged in.
        waitUntil("chat logged in", xmpp::isAuthenticated);
        personalCenterRow(main, R.id.button_exit);
        LoginActivity_ login = waitFor(LoginActivity_.class);
        assertTrue(main.isFinishing());
        assertFalse(MainService.isAuthenticated());
        waitUntil("chat logged out", () -> !xmpp.isAuthenticated());
        assertEquals("13800000003", text(login, R.id.account_edit));
        // The default passed is true, so false here means the value was stored.
        assertFalse(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), "AUTO_LOGIN", true));

        Activity again = relaunch();
        AppHost.pump();
        assertTrue(screen(again), top() == again && !again.isFinishing());
        // The mask stays GONE only if no automatic login began after the relaunch.
        assertEquals(View.GONE, again.findViewById(R.id.mask).getVisibility()); // no login started
    }

    /**
     * Moves the first digit to the end, raised by one, with '9' wrapping to '0'; for example,
     * "4821" becomes "8215". The result has the same length and can never equal the input, since
     * equality would force every digit to match its neighbour while the last also equals the first
     * plus one. Needs at least one character.
     */
    private static String wrong(String code) {
        return code.substring(1) + (code.charAt(0) == '9' ? '0' : (char) (code.charAt(0) + 1));
    }

    private int printedCount(String what) {
        // The limit of -1 keeps trailing empty pieces, so the piece count is always the number of
        // occurrences plus one, even when the buffer ends with a match; two matches give three
        // pieces and a result of 2.
        return new String(printed.toByteArray(), StandardCharsets.UTF_8).split(Pattern.quote("[uums] " + what), -1).length - 1;
    }

    @Test
    public void registerANewAccountAndEnterTheApp() {
        Activity login = AppHost.launch();
        type(login, R.id.account_edit, "13800000005");
        click(login.findViewById(R.id.register));
        RegisterActivity_ reg = waitFor(RegisterActivity_.class);
        assertEquals("13800000005", text(reg, R.id.phone_edit));
        type(reg, R.id.nick_name_edit, "陈师傅");
        click(reg.findViewById(R.id.get_verify_code));
        String code = printedCode("SMS to 13800000005: ");
        waitUntil("code sent", () -> reg.findViewById(R.id.ll_hint).isShown());
        type(reg, R.id.verify_code_edit, wrong(code));
        click(reg.findViewById(R.id.tv_submit));
        waitUntil("wrong code refused", () -> "验证码错误".equals(AppHost.toast()));
        type(reg, R.id.verify_code_edit, code);
        click(reg.findViewById(R.id.tv_submit));
        // Step 2 is detected by its second password field, which findViewById returns as null
        // until then.
        waitUntil("step 2", () -> reg.findViewById(R.id.password_again_edit) != null);
        type(reg, R.id.password_edit, "654321");
        type(reg, R.id.password_again_edit, "654321");
        click(reg.findViewById(R.id.tv_submit));
        Dialog done = dialog("注册成功");
        assertTrue(screen(done), screen(done).contains("[进入软件]"));
        click(done.findViewById(R.id.positiveButton));
        waitFor(MainActivity_.class);
        assertEquals("13800000005", Global.sLoginUser.getAccount());
        assertEquals("80005", Global.sLoginUser.getUserAccount());
    }

    @Test
    public void findPasswordSendsANewPasswordThatLogsIn() {
        Activity login = AppHost.launch();
        type(login, R.id.account_edit, "13800000002");
        click(login.findViewById(R.id.reset_pwd));
        FindPasswordActivity_ find = waitFor(FindPasswordActivity_.class);
        assertEquals("13800000002", text(find, R.id.phone_number_EditText));
        click(find.findViewById(R.id.get_verify_code_Button));
        // The picture-code dialog is matched by being shown at all, since the empty text matches
        // any screen.
        Dialog pic = dialog("");
        String picture = printedCode("picture code for 13800000002: ");
        ((EditText) pic.findViewById(R.id.editText)).setText(wrong(picture));
        click(pic.findViewById(R.id.btn_confirm));
        waitUntil("wrong picture code", () -> "图形验证码错误".equals(AppHost.toast()));
        // The refusal is confirmed by a second picture code being printed; printedCode then
        // returns that newer one.
        waitUntil("a new picture", () -> printedCount("picture code for 13800000002: ") == 2);
        assertEquals("", ((EditText) pic.findViewById(R.id.editText)).getText().toString());
        ((EditText) pic.findViewById(R.id.editText)).setText(printedCode("picture code for 13800000002: "));
        click(pic.findViewById(R.id.btn_confirm));
        // The pattern needs digits right after the prefix, so the later "您的新密码是" message cannot
        // match this lookup.
        String code = printedCode("SMS to 13800000002: ");
        waitUntil("code sent", () -> !pic.isShowing() && find.findViewById(R.id.ll_hint).isShown());
        assertFalse(find.findViewById(R.id.get_verify_code_Button).isEnabled());
        type(find, R.id.verify_code_edit, code);
        click(find.findViewById(R.id.tv_submit));
        click(dialog("密码已发送到手机：13800000002").findViewById(R.id.positiveButton));
        assertTrue(find.isFinishing());
        // This longer prefix selects only the new-password message and returns its digits.
        String password = printedCode("SMS to 13800000002: 您的新密码是 ");
        typeLogin(login, "13800000002", "123456");
        waitUntil("the old password is refused", () -> "密码错误".equals(AppHost.toast()));
        typeLogin(login, "13800000002", password);
        waitFor(MainActivity_.class);
    }

    /** A finger drawn over the cells (0..8, row by row) of the pattern view. */
    private static void draw(Activity a, int viewId, int... cells) {
        LockPatternView v = a.findViewById(viewId);
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cells[i] % 3 + .5f) * w, (cells[i] / 3 + .5f) * h, 0));
        }
        int last = cells[cells.length - 1];
        v.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, (last % 3 + .5f) * w, (last / 3 + .5f) * h, 0));
        AppHost.pump();
    }

    /**
     * Seven cells tracing a Z: the top row, the centre, then the bottom row.
     */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8};

    /** More settings' switch: a pattern drawn, confirmed and saved; the settings screen again. */
    private static Activity setGesture(MainActivity_ main) {
        // The pattern is drawn once and confirmed once, each followed by right_btn. A three-cell
        // pattern is refused as too short first.
        Activity more = personalCenterRow(main, R.id.LinearLayout_more_setting);
        click(more.findViewById(R.id.guesturePasswordField));
        CreateGesturePasswordActivity create = waitFor(CreateGesturePasswordActivity.class);
        draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2);
        assertEquals(create.getString(R.string.lockpattern_recording_incorrect_too_short), text(create, R.id.gesturepwd_create_text));
        draw(create, R.id.gesturepwd_create_lockview, Z);
        click(create.findViewById(R.id.right_btn));
        draw(create, R.id.gesturepwd_create_lockview, Z);
        click(create.findViewById(R.id.right_btn));
        assertEquals("手势密码设置成功", AppHost.toast());
        assertTrue(create.isFinishing());
        assertTrue(((CheckBox) more.findViewById(R.id.guestureChecker)).isChecked());
        return more;
    }

    @Test
    public void gesturePasswordSetInMoreSettingsUnlocksTheAutoLogin() {
        setGesture(login("13800000001", "123456"));
        relaunch();
        UnlockGesturePasswordActivity unlock = waitFor(UnlockGesturePasswordActivity.class);
        // An L over five cells, not the saved Z, which leaves four tries.
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7, 8);
        assertEquals("密码错误，还可以再输入4次", text(unlock, R.id.gesturepwd_unlock_text));
        draw(unlock, R.id.gesturepwd_unlock_lockview, Z);
        MainActivity_ main = waitFor(MainActivity_.class);
        assertTrue(unlock.isFinishing());
        // on return after the screen was off, the unlock screen again
        AppHost.back(main);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.pump();
        AppHost.front(main);
        draw(waitFor(UnlockGesturePasswordActivity.class), R.id.gesturepwd_unlock_lockview, Z);
        waitFor(MainActivity_.class);
        // a minute on another of the app's screens keeps it open; a minute out of the app locks it
        Activity more = personalCenterRow(main, R.id.LinearLayout_more_setting);
        idle(61);
        more.finish();
        AppHost.pump();
        assertSame(main, AppHost.top());
        AppHost.back(main);
        idle(61);
        AppHost.front(main);
        draw(waitFor(UnlockGesturePasswordActivity.class), R.id.gesturepwd_unlock_lockview, Z);
        waitFor(MainActivity_.class);
    }

    @Test
    public void updateCheckDownloadsTheNewerVersionForTheInstaller() throws Exception {
        Activity more = personalCenterRow(login("13800000001", "123456"), R.id.LinearLayout_more_setting);
        System.setProperty("uums.latestVersion", "1.0");
        click(more.findViewById(R.id.checkUpdateField));
        click(dialog("当前已经是最新版本").findViewById(R.id.positiveButton));

        System.setProperty("uums.latestVersion", "1.1");
        click(more.findViewById(R.id.checkUpdateField));
        Dialog update = dialog("软件版本更新");
        assertTrue(screen(update), screen(update).contains("[当前版本：1.0\n最新版本：1.1\n更新内容：\n版本 1.1"));
        update.findViewById(R.id.positiveButton).performClick();
        NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(R.layout.notification_progress, shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
        waitUntil("the installer", () -> !AppHost.outside.isEmpty());
        Intent install = AppHost.outside.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is opened as a zip, and its version.txt entry must read 1.1.
        try (ZipFile apk = new ZipFile(install.getData().getPath())) {
            assertEquals("1.1", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(0, shadowOf(nm).size());
    }

    // ---------------------------------------------------------------- the rules that these jobs rest on

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.pump();
    }

    @Test
    public void codeButtonsStayLockedForSixtySecondsEvenAcrossLeaving() {
        Activity login = AppHost.launch();
        type(login, R.id.account_edit, "13800000005");
        click(login.findViewById(R.id.register));
        RegisterActivity_ reg = waitFor(RegisterActivity_.class);
        click(reg.findViewById(R.id.get_verify_code));
        waitUntil("code sent", () -> reg.findViewById(R.id.ll_hint).isShown());
        idle(30);
        assertFalse(reg.findViewById(R.id.get_verify_code).isEnabled());
        assertTrue(text(reg, R.id.get_verify_code), text(reg, R.id.get_verify_code).matches("(29|30)秒后重新获取"));
        idle(31);
        assertTrue(reg.findViewById(R.id.get_verify_code).isEnabled());
        assertEquals("获取验证码", text(reg, R.id.get_verify_code));
        reg.onBackPressed();
        AppHost.pump();

        type(login, R.id.account_edit, "13800000002");
        click(login.findViewById(R.id.reset_pwd));
        FindPasswordActivity_ find = waitFor(FindPasswordActivity_.class);
        click(find.findViewById(R.id.get_verify_code_Button));
        Dialog pic = dialog("");
        ((EditText) pic.findViewById(R.id.editText)).setText(printedCode("picture code for 13800000002: "));
        click(pic.findViewById(R.id.btn_confirm));
        waitUntil("code sent", () -> find.findViewById(R.id.ll_hint).isShown());
        idle(20);
        find.onBackPressed();
        AppHost.pump();
        click(login.findViewById(R.id.reset_pwd));
        FindPasswordActivity_ again = waitFor(FindPasswordActivity_.class);
        assertFalse(again.findViewById(R.id.get_verify_code_Button).isEnabled());
        assertTrue(again.findViewById(R.id.ll_hint).isShown());
        assertTrue(text(again, R.id.get_verify_code_Button), text(again, R.id.get_verify_code_Button).matches("(39|40)秒后重新获取"));
        idle(41);
        assertTrue(again.findViewById(R.id.get_verify_code_Button).isEnabled());
    }

    /** The registration left while its code request, its code check, then the registration itself is on its way: no countdown and no error follow. */
    @Test
    public void leavingTheRegistrationWhileItsRequestIsOnItsWay() throws Exception {
        Activity login = AppHost.launch();
        type(login, R.id.account_edit, "13800000005");
        click(login.findViewById(R.id.register));
        RegisterActivity_ reg = waitFor(RegisterActivity_.class);
        reg.findViewById(R.id.get_verify_code).performClick();
        reg.onBackPressed();
        AppHost.pump();
        String code = printedCode("SMS to 13800000005: ");
        Thread.sleep(500);
        // 61 s is past the 60 s countdown, so any countdown started after leaving has run out.
        idle(61); // a countdown started after leaving ends here
        assertNotEquals("连接服务器失败", AppHost.toast());
        assertTrue(top() == login);

        click(login.findViewById(R.id.register));
        RegisterActivity_ again = waitFor(RegisterActivity_.class);
        type(again, R.id.nick_name_edit, "陈师傅");
        type(again, R.id.verify_code_edit, code);
        again.findViewById(R.id.tv_submit).performClick();
        again.onBackPressed();
        AppHost.pump();
        // The server log line shows the abandoned check request did arrive.
        waitUntil("code checked", () -> printedCount("POST /uums/servlet/checkRandomCodeServlet") == 1);
        Thread.sleep(500);
        AppHost.pump();
        assertNotEquals("连接服务器失败", AppHost.toast());
        assertTrue(top() == login);

        click(login.findViewById(R.id.register));
        RegisterActivity_ third = waitFor(RegisterActivity_.class);
        type(third, R.id.nick_name_edit, "陈师傅");
        click(third.findViewById(R.id.get_verify_code));
        // A second SMS line proves a fresh code was issued for the third attempt.
        waitUntil("a new code", () -> printedCount("SMS to 13800000005: ") == 2);
        type(third, R.id.verify_code_edit, printedCode("SMS to 13800000005: "));
        click(third.findViewById(R.id.tv_submit));
        waitUntil("step 2", () -> third.findViewById(R.id.password_again_edit) != null);
        type(third, R.id.password_edit, "654321");
        type(third, R.id.password_again_edit, "654321");
        third.findViewById(R.id.tv_submit).performClick();
        third.onBackPressed();
        AppHost.pump();
        waitUntil("registered", () -> printedCount("new account ") == 1);
        Thread.sleep(500);
        AppHost.pump();
        assertNotEquals("连接服务器失败", AppHost.toast());
        // As in the refusal test below, back on step 2 returns to step 1 instead of leaving, so
        // the first step's code button is shown.
        assertTrue(third.findViewById(R.id.get_verify_code).isShown());
    }

    @Test
    public void registrationRefusesUnmatchedPasswordsAndATakenPhoneAndGoesBack() {
        click(AppHost.launch().findViewById(R.id.register));
        RegisterActivity_ reg = waitFor(RegisterActivity_.class);
        assertEquals("", text(reg, R.id.phone_edit));
        type(reg, R.id.phone_edit, "13800000001");
        type(reg, R.id.nick_name_edit, "张经理");
        click(reg.findViewById(R.id.get_verify_code));
        type(reg, R.id.verify_code_edit, printedCode("SMS to 13800000001: "));
        click(reg.findViewById(R.id.tv_submit));
        waitUntil("step 2", () -> reg.findViewById(R.id.password_again_edit) != null);
        type(reg, R.id.password_edit, "654321");
        type(reg, R.id.password_again_edit, "654322");
        click(reg.findViewById(R.id.tv_submit));
        assertEquals("两次输入的密码不一致", AppHost.toast());
        type(reg, R.id.password_again_edit, "654321");
        click(reg.findViewById(R.id.tv_submit));
        waitUntil("taken phone refused", () -> "手机号码已存在，不能重复注册".equals(AppHost.toast()));
        assertTrue(reg.findViewById(R.id.password_again_edit).isShown());
        reg.onBackPressed();
        AppHost.pump();
        assertEquals("13800000001", text(reg, R.id.phone_edit));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void unlockScreenLocksOutAfterFiveMissesAndLeadsBackToTheLoginForm() {
        setGesture(login("13800000001", "123456"));
        relaunch();
        UnlockGesturePasswordActivity unlock = waitFor(UnlockGesturePasswordActivity.class);
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2);
        assertEquals("输入长度不够，请重试", AppHost.toast());
        for (int left = 4; left >= 0; left--) {
            draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
            assertEquals("密码错误，还可以再输入" + left + "次", text(unlock, R.id.gesturepwd_unlock_text));
        }
        assertEquals("您已5次输错密码，请30秒后再试", AppHost.toast());
        idle(3);
        assertTrue(text(unlock, R.id.gesturepwd_unlock_text), text(unlock, R.id.gesturepwd_unlock_text).endsWith("秒后重试"));
        draw(unlock, R.id.gesturepwd_unlock_lockview, Z);
        assertTrue(top() == unlock && !unlock.isFinishing());
        // 3 s plus 30 s passes the 30 s lockout.
        idle(30);
        draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
        assertEquals("密码错误，还可以再输入4次", text(unlock, R.id.gesturepwd_unlock_text));

        // The other-account path opens an empty login form; the pattern belongs to the first
        // account, so the second one auto-logs in after a relaunch with no unlock screen.
        click(unlock.findViewById(R.id.gesturepwd_other_account));
        LoginActivity_ login = waitFor(LoginActivity_.class);
        assertEquals("", text(login, R.id.account_edit));
        typeLogin(login, "13800000002", "123456"); // the pattern is another account's
        waitFor(MainActivity_.class);
        Activity other = relaunch();
        personalCenterRow(waitFor(MainActivity_.class), R.id.button_exit);
        assertTrue(other.isFinishing());
        typeLogin(waitFor(LoginActivity_.class), "13800000001", "123456");
        waitFor(MainActivity_.class);
        relaunch();
        unlock = waitFor(UnlockGesturePasswordActivity.class);
        // Forgetting the pattern clears it and leads to the form with the phone kept and the
        // password empty; after a new login the relaunch goes straight to the main screen.
        click(unlock.findViewById(R.id.gesturepwd_unlock_forget));
        click(dialog("点击确定将清空手势密码并重新登录！").findViewById(R.id.positiveButton));
        login = waitFor(LoginActivity_.class);
        assertEquals("13800000001", text(login, R.id.account_edit));
        assertEquals("", text(login, R.id.password_edit));
        typeLogin(login, "13800000001", "123456");
        waitFor(MainActivity_.class);
        Activity again = relaunch();
        waitFor(MainActivity_.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void updateCheckGoesThroughTheMarketWhenTheServerSaysSo() {
        Activity more = personalCenterRow(login("13800000001", "123456"), R.id.LinearLayout_more_setting);
        System.setProperty("uums.latestVersion", "1.1");
        System.setProperty("uums.isChannel", "0");
        click(more.findViewById(R.id.checkUpdateField));
        dialog("当前已经是最新版本");
        assertTrue(AppHost.outside.isEmpty());
    }

    @Test
    public void changingTheServerDropsTheCachedServerConfigs() throws Exception {
        UumsServer first = AppHost.uums;
        AppHost.uums = UumsServer.start(0, new File(AppHost.BASE, "stubs/uums/seed.json"));
        try {
            MainActivity_ main = login("13800000001", "123456");
            Activity more = personalCenterRow(main, R.id.LinearLayout_more_setting);
            click(more.findViewById(R.id.serverSettingField));
            ServerSettingActivity_ setting = waitFor(ServerSettingActivity_.class);
            type(setting, R.id.server_port_EditText, String.valueOf(AppHost.uums.getPort()));
            click(setting.findViewById(R.id.btn_two));
            more.onBackPressed();
            AppHost.pump();
            personalCenterRow(main, R.id.button_exit);
            first.stop();
            typeLogin(waitFor(LoginActivity_.class), "13800000001", "123456");
            waitFor(MainActivity_.class);
        } finally {
            first.stop();
        }
    }
}
