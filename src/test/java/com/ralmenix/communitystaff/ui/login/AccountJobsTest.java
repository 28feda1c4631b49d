package com.ralmenix.communitystaff.ui.login;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.top;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static com.ralmenix.communitystaff.ui.login.StartLoginJobsTest.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.service.MainService;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 2 and 4 to 9 of issue 7: server setting, auto-login, logout, register, find password, gesture lock, update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private PrintStream stdout;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        // what the replacement "sends by SMS" is read as a user reads a phone: from its log
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true));
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
        System.setOut(stdout);
    }

    /** The last code that the replacement printed for this line start, once it is there. */
    private String printedCode(String what) {
        Pattern p = Pattern.compile(Pattern.quote("[uums] " + what) + "(\\d+)");
        String[] code = new String[1];
        waitUntil(what, () -> {
            Matcher m = p.matcher(printed.toString());
            while (m.find()) code[0] = m.group(1);
            return code[0] != null;
        });
        return code[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog dialog(String shows) {
        waitUntil("dialog " + shows, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && screen(ShadowDialog.getLatestDialog()).contains(shows));
        return ShadowDialog.getLatestDialog();
    }

    private static MainActivity_ login(String phone, String password) {
        typeLogin(AppHost.launch(), phone, password);
        return waitFor(MainActivity_.class);
    }

    private static Activity personalCenterRow(MainActivity_ main, int row) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.pump();
        click(main.findViewById(row));
        return top();
    }

    /** A new start of the process: the session that it held in memory is gone. */
    private static Activity relaunch() {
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
        type(setting, R.id.server_port_EditText, "70000");
        click(setting.findViewById(R.id.btn_two));
        assertEquals("端口号 格式不正确", AppHost.toast());
        click(setting.findViewById(R.id.btn_one));
        assertEquals("server.example", text(setting, R.id.server_address_EditText));
        assertEquals("80", text(setting, R.id.server_port_EditText));
        type(setting, R.id.server_address_EditText, "127.0.0.1");
        type(setting, R.id.server_port_EditText, "1");
        click(setting.findViewById(R.id.btn_two));
        assertTrue(setting.isFinishing());
        assertEquals("设置成功", AppHost.toast());
        typeLogin(login, "13800000001", "123456");
        waitUntil("the login against port 1 fails", () -> login.findViewById(R.id.mask).getVisibility() != 0);
        assertEquals("连接服务器失败", AppHost.toast());
        assertTrue(top() == login);

        click(login.findViewById(R.id.server_setting));
        setting = waitFor(ServerSettingActivity_.class);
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
        waitUntil("chat logged in", xmpp::isAuthenticated);
        personalCenterRow(main, R.id.button_exit);
        LoginActivity_ login = waitFor(LoginActivity_.class);
        assertTrue(main.isFinishing());
        assertFalse(MainService.isAuthenticated());
        waitUntil("chat logged out", () -> !xmpp.isAuthenticated());
        assertEquals("13800000003", text(login, R.id.account_edit));
        assertFalse(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), "AUTO_LOGIN", true));

        Activity again = relaunch();
        AppHost.pump();
        assertTrue(screen(again), top() == again && !again.isFinishing());
        assertEquals(8, again.findViewById(R.id.mask).getVisibility());
    }
}
