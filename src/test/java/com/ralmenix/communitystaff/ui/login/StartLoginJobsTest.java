/*
 * Robolectric tests that the app starts on the login form and that a login against the stub server
 * reaches the three-tab main screen, or gives the right message when it fails. typeLogin is also
 * used by AccountJobsTest; it only fills the form and clicks, and leaves any waiting to the
 * caller.
 */
package com.ralmenix.communitystaff.ui.login;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.top;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app starts on the login form, and a login against the replacements reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    public static void typeLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        // Nothing waits here; callers follow with waitFor or waitUntil.
        click(login.findViewById(R.id.login));
    }

    /** The README's start command: the launcher's screen, printed and saved as target/start.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheLoginForm() throws Exception {
        Activity login = AppHost.launch();
        String shown = screen(login);
        System.out.println(shown);
        AppHost.snapshot(login, "target/start.png");
        assertTrue(login instanceof LoginActivity_);
        // The screen text shows input hints in parentheses and buttons in brackets.
        assertTrue(shown, shown.contains("(请输入帐号)") && shown.contains("(请输入密码)") && shown.contains("[登录]"));
    }

    @Test
    public void loginReachesTheMainScreenWithItsTabs() {
        Activity login = AppHost.launch();
        typeLogin(login, "13800000001", "123456");
        MainActivity_ main = waitFor(MainActivity_.class);
        assertTrue(login.isFinishing());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Each tab is selected from last to first and pumped; its page must then have at least one
        // child view.
        for (int tab = 2; tab >= 0; tab--) {
            pager.setCurrentItem(tab);
            AppHost.pump();
            assertTrue(screen(main), pager.getChildCount() > 0);
        }
        assertTrue(screen(main), screen(main).contains("任务中心") && screen(main).contains("个人中心"));
    }

    @Test
    public void loginMistakesGiveTheCodesMessage() {
        Activity login = AppHost.launch();
        // An empty password is refused without a server call, so the toast is checked directly;
        // the two server errors need waitUntil.
        typeLogin(login, "13800000001", "");
        assertEquals("请输入密码", AppHost.toast());
        typeLogin(login, "13800000001", "654321");
        waitUntil("wrong password", () -> "密码错误".equals(AppHost.toast()));
        typeLogin(login, "13899999999", "123456");
        waitUntil("unknown account", () -> "帐号不存在".equals(AppHost.toast()));
        assertTrue(top() == login && !login.isFinishing());
    }
}
