/*
 * Checks the local validations and server refusals behind the personal center's forms, using the
 * jobs test's static helpers for logging in, opening rows, typing and picking. Each test starts a
 * fresh app host and logs in with the same account. Unlike the jobs test, System.out is not split
 * for the whole test; captureSms swaps it only around one click.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.toast;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static com.ralmenix.communitystaff.ui.mycircle.MyCircleJobsTest.dialog;
import static com.ralmenix.communitystaff.ui.mycircle.MyCircleJobsTest.input;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.login;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.members;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.open;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.pick;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.submit;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.text;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.tick;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.type;
import static com.ralmenix.communitystaff.ui.personalcenter.PersonalCenterJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.WheelView;
import com.ralmenix.communitystaff.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** The checks and refusals that the personal center's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterRulesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Password and phone forms: each local check in its order, the server's refusal of a phone in use, the code's countdown. */
    @Test
    public void accountFormsRefuseWhatTheyCheck() {
        MainActivity_ main = login("13800000001", "123456");
        AccountManagmentActivity_ account = open(main, R.id.LinearLayout_account_managment, AccountManagmentActivity_.class);
        ChangePasswordActivity_ password = open(account, R.id.changePasswordField, ChangePasswordActivity_.class);
        // Each case fills the three fields and expects the toast of the first local check that
        // fails: old password, new password, length, then confirmation. Lengths 5 and 31 both fall
        // outside 6 to 30.
        String[][] cases = {{"", "abcdef", "abcdef", "请输入旧密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "abcde", "abcde", "新密码长度超出范围（6-30位），请重新设置"},
                {"123456", "a234567890123456789012345678901", "", "新密码长度超出范围（6-30位），请重新设置"},
                {"123456", "abcdef", "", "请输入确认密码"}};
        for (String[] c : cases) {
            type(password, R.id.oldPassword, c[0]);
            type(password, R.id.newPassword, c[1]);
            type(password, R.id.confirmPassword, c[2]);
            submit(password);
            // Read at once, since none of these checks needs the server.
            assertEquals(c[3], toast());
        }
        password.finish();
        AppHost.pump();

        ChangePhoneActivity_ phone = open(account, R.id.bindPhoneField, ChangePhoneActivity_.class);
        // Ten digits starting with 2 are refused before any code is sent.
        type(phone, R.id.newPhone, "2380000000");
        click(phone.findViewById(R.id.getVerifyCode));
        assertEquals("请输入正确的手机号码", toast());
        type(phone, R.id.newPhone, "13800000002"); // 李强's phone
        // Submitting without a code is refused, and the code button stays enabled because no code
        // was sent.
        submit(phone);
        assertEquals("请输入验证码", toast());
        assertTrue(phone.findViewById(R.id.getVerifyCode).isEnabled());
        // The SMS line is captured while the code request runs.
        String log = captureSms(() -> click(phone.findViewById(R.id.getVerifyCode)));
        type(phone, R.id.verifyCode, log.replaceAll("(?s).*SMS to 13800000002: (\\d{6}).*", "$1"));
        submit(phone);
        waitUntil("password dialog", () -> dialog().isShowing() && dialog().findViewById(R.id.input).isShown());
        input("123456");
        // The code is right, but the phone belongs to another account, so the server refuses after
        // the password.
        waitToast("手机号码已被注册");
        ShadowDialog.reset();
        submit(phone); // the form works again: the used code is refused now
        waitToast("验证码错误");
        // The button stays disabled while the countdown from the earlier request runs.
        assertTrue(!phone.findViewById(R.id.getVerifyCode).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the countdown runs out
        // Once the countdown ends, the label is back to its resource text and the button works
        // again.
        assertEquals(phone.getString(R.string.get_verify_code), text(phone, R.id.getVerifyCode));
        assertTrue(phone.findViewById(R.id.getVerifyCode).isEnabled());
    }

    /**
     * Replaces System.out with a buffer only while the action runs and the SMS line is awaited,
     * and restores it in finally. The text is read after the restore.
     */
    private static String captureSms(Runnable action) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(log, true));
        try {
            action.run();
            waitUntil("SMS", () -> log.toString().contains("SMS to "));
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    /** Team: an empty or cancelled selection deletes nothing; members with tasks are neither deleted nor moved; a bad phone is refused. */
    @Test
    public void teamRefusesWhatTheServerForbids() {
        MainActivity_ main = login("13800000001", "123456");
        TeamManagmentActivity_ team = open(main, R.id.LinearLayout_team_managment, TeamManagmentActivity_.class);
        waitUntil("members", () -> members(team).contains("李强/"));
        // A snapshot of the list, compared at the end to show that nothing changed.
        String before = members(team);
        submit(team); // 编辑
        tick(team, "王芳");
        click(AppHost.shadowApp().getLatestPopupWindow().getContentView().findViewById(2)); // 取消
        // Cancel dropped the tick, so a delete right after it has nothing selected.
        submit(team);
        click(AppHost.shadowApp().getLatestPopupWindow().getContentView().findViewById(1)); // 删除
        waitToast("请选择要删除的成员！");
        tick(team, "张伟"); // handles a complaint
        click(AppHost.shadowApp().getLatestPopupWindow().getContentView().findViewById(1));
        click(dialog().findViewById(R.id.positiveButton));
        // The server refuses, and the list still matches the snapshot.
        waitToast("该人员有任务处理，无法删除该成员信息!");
        assertEquals(before, members(team));

        ListView list = team.findViewById(R.id.lv_members);
        // The row index is counted as in the jobs test: the entries before the name in the
        // snapshot.
        int at = before.substring(0, before.indexOf("李强/")).split(" ").length; // a repair is in his hands
        list.performItemClick(list.getChildAt(at), at, at);
        ModifyMemberActivity_ edit = waitFor(ModifyMemberActivity_.class);
        click(edit.findViewById(R.id.telField));
        // Five digits are refused at once; a landline number with a dash is accepted and shown as
        // typed.
        input("12345");
        assertEquals("请输入正确的电话号码", toast());
        input("0571-88886666");
        assertEquals("0571-88886666", text(edit, R.id.txt_tel));
        click(edit.findViewById(R.id.serverTypeField));
        waitUntil("service types", () -> dialog().findViewById(R.id.listview) != null && dialog().isShowing());
        pick(2);
        submit(edit);
        // The server refuses to edit a member who has a task to handle.
        waitToast("该人员有处理任务，无法编辑成员信息!");
        edit.finish();
        // Back on the team screen, the list equals the snapshot.
        waitUntil("list", () -> AppHost.top() == team && members(team).equals(before));
    }

    /** Profile: a birthday in the future and a cancelled camera change nothing, here or on the server. */
    @Test
    public void profileRefusesAFutureBirthdayAndACancelledPhoto() {
        MainActivity_ main = login("13800000001", "123456");
        PersonalInformationActivity_ info = open(main, R.id.Layout_personal_information, PersonalInformationActivity_.class);
        waitUntil("profile", () -> screen(info).contains("[1982-05-16]"));
        click(info.findViewById(R.id.birthdayField));
        ((WheelView) dialog().findViewById(R.id.year)).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) + 1 - 1900);
        click(dialog().findViewById(R.id.btn_datetime_sure));
        assertEquals("生日选择有误，不能大于当前日期！", toast());
        ShadowToast.reset();
        click(info.findViewById(R.id.avatar));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.pump();
        Intent camera = AppHost.outside.get(AppHost.outside.size() - 1).intent;
        shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);
        AppHost.pump();
        // A cancelled camera result starts no crop, so the last outside intent is still the
        // camera's.
        assertEquals(camera, AppHost.outside.get(AppHost.outside.size() - 1).intent); // no crop asked for
        info.finish();
        AppHost.pump();
        PersonalInformationActivity_ again = open(main, R.id.Layout_personal_information, PersonalInformationActivity_.class);
        waitUntil("profile", () -> screen(again).contains("[1982-05-16]"));
        // Neither the stored preference nor the profile reloaded from the server changed. No toast
        // has appeared since the reset after the birthday check.
        assertEquals("1982-05-16", PrefUtils.getPersonalString(again, "Birthday", ""));
        assertEquals(null, toast());
    }
}
