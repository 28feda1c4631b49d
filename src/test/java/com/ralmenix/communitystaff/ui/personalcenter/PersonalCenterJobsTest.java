/*
 * Drives the app under Robolectric from the login form through each screen behind the personal
 * center tab. It checks what reaches the screen, the toasts, the intents started for other apps,
 * and the lines the test servers print. setUp splits System.out into the console and a buffer
 * before AppHost starts, so every server line can be searched later through log(). tearDown stops
 * the host, then restores the console stream and the static talkback resolution. Each test begins
 * with login, which reuses a login form on top or launches the app. The static helpers for logging
 * in, opening rows, typing, picking and waiting are reused by the package's rules test.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import static com.ralmenix.communitystaff.ui.login.StartLoginJobsTest.typeLogin;
import static com.ralmenix.communitystaff.ui.mycircle.MyCircleJobsTest.dialog;
import static com.ralmenix.communitystaff.ui.mycircle.MyCircleJobsTest.input;
import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.toast;
import static com.ralmenix.communitystaff.AppHost.top;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.login.LoginActivity_;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.WheelView;
import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.talkback.media.Resulotion;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The personal center tab and the screens behind it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterJobsTest {

    /** What the servers print (the SMS they send, the feedback they get), as well as on the console. */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The real console stream, kept so the tee can still print to it and so tearDown can put it
     * back.
     */
    final PrintStream out = System.out;

    @Before
    public void setUp() throws Exception {
        // Replaces System.out with a stream that writes each byte both to the console and to the
        // log buffer. Autoflush is on and the encoding is UTF-8, so log() can decode the Chinese
        // text the servers print.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                // Routes single bytes through the array overload, so both sinks get the same bytes
                // in the same order.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                // The buffer is locked because server threads print into it while the test thread
                // reads it through log().
                synchronized (log) {
                    log.write(b, off, len);
                }
            }
        }, true, "UTF-8"));
        // Started only after the tee is in place, so anything printed while the host starts is
        // captured too.
        AppHost.start();
    }

    @After
    public void tearDown() {
        // The try/finally puts the console and the resolution back even when stopping the host
        // throws.
        try {
            AppHost.stop();
        } finally {
            System.setOut(out);
            // The media settings test asserts this value before it changes it.
            HoriConstants.resolution = "普通"; // the talkback settings are static: they outlive the test's application
        }
    }

    /**
     * A snapshot of everything printed since setUp, decoded as UTF-8. Callers poll it with
     * waitUntil and pull values out of it by regex, as with the SMS code.
     */
    String log() {
        synchronized (log) {
            return new String(log.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Logs in on the login form on top and opens the main screen's last tab. */
    static MainActivity_ login(String phone, String password) {
        // A login form already on top, left there by a logout or a password change, is reused;
        // otherwise the app is launched anew.
        Activity login = top() instanceof LoginActivity_ ? top() : AppHost.launch();
        typeLogin(login, phone, password);
        // Waits for the main screen, so a refused login never reaches the tab switch.
        MainActivity_ main = waitFor(MainActivity_.class);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The personal center is the pager's last page, so its page count minus one selects it.
        // The pump lets the page change take effect before callers look up its views.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.pump();
        return main;
    }

    /**
     * row is the id of a clickable view, not a list position. The method returns the activity of
     * the given class that the click starts.
     */
    static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        click(from.findViewById(row));
        return waitFor(cls);
    }

    /**
     * The view must be a TextView; a wrong id fails with an exception rather than yielding an
     * empty string.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text only, with no click; the form reads the value when submit presses its button.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks a row of the app's list dialog. */
    static void pick(int position) {
        // The row must be laid out, since getChildAt returns null for a row that is not shown. The
        // position is also passed as the item id.
        ListView list = dialog().findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.pump();
    }

    static void submit(Activity a) {
        // Each form here uses btn_one as its confirm button. On the team screen the same id
        // toggles the edit mode.
        click(a.findViewById(R.id.btn_one));
    }

    static void waitToast(String text) {
        // Polls instead of asserting once, because these toasts follow a server answer that
        // arrives on another thread.
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /** Waits until the app's server calls have answered and their results have reached the screen. */
    static void settle() {
        // bolts' background executor is cast to ThreadPoolExecutor to read its active count. The
        // wait ends when no task on it is running, and the pump then delivers the results to the
        // views.
        java.util.concurrent.ThreadPoolExecutor calls = (java.util.concurrent.ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        waitUntil("the server's answers", () -> calls.getActiveCount() == 0);
        AppHost.pump();
    }

    /** The personal center's avatar: the circle tab's room and friend rows hold views of the same id. */
    static View avatar(MainActivity_ main) {
        // Searches inside the personal information layout first, because a plain findViewById on
        // the main activity could return a circle-tab view that has the same id.
        return main.findViewById(R.id.Layout_personal_information).findViewById(R.id.avatar);
    }

    static void logout(MainActivity_ main) {
        // The exit button must lead back to the login form, which the next login call then reuses.
        click(main.findViewById(R.id.button_exit));
        waitFor(LoginActivity_.class);
    }

    @Test
    public void homeShowsTheAccountsNameAndAvatar() {
        MainActivity_ main = login("13800000001", "123456");
        waitUntil("name", () -> "张经理".equals(text(main, R.id.nickName)));
        // The tag holds the avatar's URL; an empty string means this account has no avatar yet.
        assertEquals("", avatar(main).getTag(R.string.aio_ime_action_label));
        logout(main);
        // A second account logs in after the logout, to check that the name shown follows the new
        // login.
        MainActivity_ other = login("13800000002", "123456");
        waitUntil("name", () -> "李师傅".equals(text(other, R.id.nickName)));
    }

    @Test
    public void personalInformationIsSavedAndTheNewAvatarAnnounced() throws Exception {
        MainActivity_ main = login("13800000001", "123456");
        PersonalInformationActivity_ info = open(main, R.id.Layout_personal_information, PersonalInformationActivity_.class);
        settle(); // the screen's own profile lookup would replace an edit made before it answers
        assertTrue(screen(info), screen(info).contains("[张伟]") && screen(info).contains("[张经理]") && screen(info).contains("[1982-05-16]"));
        click(info.findViewById(R.id.nickNameField));
        // A blank nickname is refused with a toast that is checked at once, before any call to the
        // server; a real name is sent next.
        input("   ");
        assertEquals("昵称不能为空", toast());
        input("老张");
        waitToast("更新信息成功");
        // Each edit ends with the same success text, so the toast state is cleared between edits.
        // Otherwise waitToast would match the previous edit's toast.
        ShadowToast.reset();
        click(info.findViewById(R.id.sexField));
        pick(1);
        waitToast("更新信息成功");
        ShadowToast.reset();
        click(info.findViewById(R.id.birthdayField));
        ((WheelView) dialog().findViewById(R.id.year)).setCurrentItem(1983 - 1900);
        click(dialog().findViewById(R.id.btn_datetime_sure));
        waitToast("更新信息成功");
        assertTrue(screen(info), screen(info).contains("[老张]") && screen(info).contains("[女]") && screen(info).contains("[1983-05-16]"));
        ShadowToast.reset(); // the birthday's toast is not the camera's

        // Records each Presence the chat connection sends, so the avatar announcements can be
        // counted afterwards.
        List<Presence> sent = new ArrayList<>();
        info.xmppService.getSmack().getXMPPConnection().addPacketSendingListener(p -> sent.add((Presence) p),
                new PacketTypeFilter(Presence.class));
        // A 640x480 JPEG in the activity's cache dir; it serves as the camera's output and as the
        // gallery's pick.
        File photo = photo(info);
        click(info.findViewById(R.id.avatar)); // the camera
        // Item 0 of the avatar chooser is the camera and item 1 the gallery, as galleryAvatar
        // shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.pump();
        // AppHost.outside holds the intents started for other apps; the last one must be the
        // camera request.
        Intent camera = AppHost.outside.get(AppHost.outside.size() - 1).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Acts as the camera app: the photo is written to the file the app named in EXTRA_OUTPUT
        // before the result arrives.
        Files.copy(photo.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The camera's result carries no data, so the app has to read the file it named; it then
        // asks for a crop.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.pump();
        Intent crop = AppHost.outside.get(AppHost.outside.size() - 1).intent;
        // The crop request asks for an output width of 100 and points at the non-empty file just
        // written.
        assertEquals(100, crop.getIntExtra("outputX", 0));
        assertTrue(new File(crop.getData().getPath()).length() > 0);
        // The crop app's answer is a 100x100 bitmap in the data extra, matching the requested
        // size.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waitToast("更新信息成功");
        ShadowToast.reset();
        galleryAvatar(info, photo); // then the gallery
        waitToast("更新信息成功");
        // By now the second upload has finished, so the URL tag must point at the local file
        // server.
        String url = (String) info.avatar.getTag(R.string.aio_ime_action_label);
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/fms/files/.*\\.jpg"));
        // One presence with avatar_url is sent per upload, two in all, and the last one must carry
        // the final URL.
        waitUntil("presence", () -> sent.stream().filter(p -> p.getProperty("avatar_url") != null).count() == 2
                && url.equals(sent.get(sent.size() - 1).getProperty("avatar_url")));

        // Returning to the main screen must already show the edited nickname, with no new login.
        info.finish();
        AppHost.pump();
        assertEquals("老张", text(main, R.id.nickName));
        logout(main);
        // The avatar is polled because the profile comes back from the server after the screen
        // appears.
        MainActivity_ again = login("13800000001", "123456"); // the login reloads the profile from the server
        waitUntil("avatar", () -> url.equals(avatar(again).getTag(R.string.aio_ime_action_label)));
        assertEquals("老张", text(again, R.id.nickName));
        PersonalInformationActivity_ shown = open(again, R.id.Layout_personal_information, PersonalInformationActivity_.class);
        assertTrue(screen(shown), screen(shown).contains("[女]") && screen(shown).contains("[1983-05-16]"));
    }

    @Test
    public void accountShowsTheMaskedPhoneAndChangesThePassword() {
        MainActivity_ main = login("13800000001", "123456");
        AccountManagmentActivity_ account = open(main, R.id.LinearLayout_account_managment, AccountManagmentActivity_.class);
        // The bound phone is shown with its middle four digits masked.
        assertEquals("138****0001", text(account, R.id.bindPhoneNumber));
        ChangePasswordActivity_ change = open(account, R.id.changePasswordField, ChangePasswordActivity_.class);
        type(change, R.id.oldPassword, "123456");
        type(change, R.id.newPassword, "abcdef");
        type(change, R.id.confirmPassword, "abcdeg");
        submit(change);
        // A confirmation that differs from the new password is refused with no server call, so the
        // toast is read at once.
        assertEquals("两次密码不一致", toast());
        // A wrong old password passes the local checks, and only the server refuses it; hence the
        // wait for the toast.
        type(change, R.id.oldPassword, "654321");
        type(change, R.id.confirmPassword, "abcdef");
        submit(change);
        waitToast("原密码错误");
        type(change, R.id.oldPassword, "123456");
        // With the right old password the change succeeds, and the app returns to the login form.
        submit(change);
        Activity login = waitFor(LoginActivity_.class);
        // The old password is now refused, and the new one logs in.
        typeLogin(login, "13800000001", "123456");
        waitToast("密码错误");
        MainActivity_ again = login("13800000001", "abcdef");
        assertTrue(screen(again), screen(again).contains("张经理"));
        // The chat service must also finish its login after the password change.
        waitUntil("chat login", ((XMPPService) AppHost.service(XMPPService.class, null))::isAuthenticated);
    }

    /** A worker logged in by his user account: the account shows as it is; he leads no team, so there is nothing to edit. */
    @Test
    public void workerLoggedInByUserAccount() {
        MainActivity_ main = login("80002", "123456");
        AccountManagmentActivity_ account = open(main, R.id.LinearLayout_account_managment, AccountManagmentActivity_.class);
        // The user id is shown as typed, with no masking.
        assertEquals("80002", text(account, R.id.bindPhoneNumber));
        account.finish();
        TeamManagmentActivity_ team = open(main, R.id.LinearLayout_team_managment, TeamManagmentActivity_.class);
        // A worker who leads no team gets a toast, but the screen stays open.
        waitToast("该工作人员不是责任人!");
        assertTrue(team.findViewById(R.id.btn_one).isShown());
        // Its button then does nothing further: the screen stays on top and is not finishing.
        click(team.findViewById(R.id.btn_one));
        assertTrue(top() == team && !team.isFinishing());
    }

    @Test
    public void changePhoneWithTheSmsCode() throws Exception {
        MainActivity_ main = login("13800000001", "123456");
        AccountManagmentActivity_ account = open(main, R.id.LinearLayout_account_managment, AccountManagmentActivity_.class);
        ChangePhoneActivity_ change = open(account, R.id.bindPhoneField, ChangePhoneActivity_.class);
        // The code is sent to the new number, not to the account's current one.
        type(change, R.id.newPhone, "13800000009");
        click(change.findViewById(R.id.getVerifyCode));
        waitUntil("code sent", () -> log().contains("SMS to 13800000009: "));
        // The code is the six digits after the server's SMS line in the captured log; (?s) lets .*
        // run across lines.
        String code = log().replaceAll("(?s).*SMS to 13800000009: (\\d{6}).*", "$1");
        // While the countdown runs, the label ends with its countdown suffix, the masked new
        // number is shown and the button is disabled.
        waitUntil("countdown", () -> text(change, R.id.getVerifyCode).endsWith("秒后重新获取"));
        assertEquals("138****0009", text(change, R.id.phoneView));
        assertTrue(!change.findViewById(R.id.getVerifyCode).isEnabled());
        // Any six digits other than the real code; a second value is chosen in case the real code
        // equals the first.
        type(change, R.id.verifyCode, code.equals("000000") ? "111111" : "000000");
        submit(change);
        waitToast("验证码错误");
        type(change, R.id.verifyCode, code);
        submit(change);
        // A correct code brings up the password dialog. A wrong password there is refused with a
        // toast that is checked at once.
        waitUntil("password dialog", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.input) != null);
        input("123457");
        assertEquals("您输入的密码不正确，请重新输入", toast());
        input("123456");
        // The confirmation names the new account. Accepting it returns to the login form, where
        // the new phone logs in with the unchanged password.
        waitUntil("confirm", () -> text(dialog(), R.id.message).contains("请使用帐号  13800000009  重新登录"));
        click(dialog().findViewById(R.id.positiveButton));
        waitFor(LoginActivity_.class);
        MainActivity_ again = login("13800000009", "123456");
        AccountManagmentActivity_ shown = open(again, R.id.LinearLayout_account_managment, AccountManagmentActivity_.class);
        assertEquals("138****0009", text(shown, R.id.bindPhoneNumber));
    }

    /**
     * Builds one entry per adapter item: name/phone/type, plus /avatar when a URL is set, each
     * followed by a space. Before the adapter is set the result is empty, so tests can poll it.
     */
    static String members(TeamManagmentActivity_ team) {
        StringBuilder sb = new StringBuilder();
        ListView list = team.findViewById(R.id.lv_members);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Worker w = (Worker) list.getAdapter().getItem(i);
            sb.append(w.getName()).append('/').append(w.getPhone()).append('/').append(w.getTypeName())
                    .append(w.getUrl() == null || w.getUrl().isEmpty() ? "" : "/avatar").append(' ');
        }
        return sb.toString();
    }

    /** Ticks the member's box in the list (the edit mode shows the boxes). */
    static void tick(TeamManagmentActivity_ team, String name) {
        ListView list = team.findViewById(R.id.lv_members);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtView_extension)).getText().toString())) {
                click(row.findViewById(R.id.chk_combo));
                return;
            }
        }
        // The failure lists every member, to show what the list held.
        throw new AssertionError(name + " not in " + members(team));
    }

    /** Picks an avatar from the gallery and hands back the crop as the outside apps would. */
    static void galleryAvatar(Activity screen, File photo) {
        // The gallery is item 1 of the avatar chooser.
        click(screen.findViewById(R.id.avatar));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.pump();
        Intent pick = AppHost.outside.get(AppHost.outside.size() - 1).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked photo comes back as a file URI in the result's data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.pump();
        Intent crop = AppHost.outside.get(AppHost.outside.size() - 1).intent;
        // The app then asks for the system crop action, which is answered with a bitmap as that
        // app would answer.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    static File photo(Activity a) throws Exception {
        // The file is rewritten on each call. A 640x480 bitmap compressed at quality 90 gives a
        // non-empty JPEG.
        File photo = new File(a.getCacheDir(), "photo.jpg");
        try (FileOutputStream f = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        return photo;
    }

    @Test
    public void teamMembersAreAddedEditedAndTheTickedOnesDeleted() throws Exception {
        MainActivity_ main = login("13800000001", "123456");
        TeamManagmentActivity_ team = open(main, R.id.LinearLayout_team_managment, TeamManagmentActivity_.class);
        waitUntil("members", () -> members(team).contains("李强/13800000002/水电维修"));
        // The member count before the add; after the delete the list must be back to it.
        int count = ((ListView) team.findViewById(R.id.lv_members)).getAdapter().getCount();

        click(team.findViewById(R.id.ib_one));
        ModifyMemberActivity_ add = waitFor(ModifyMemberActivity_.class);
        // An empty form is refused with no server call.
        submit(add);
        assertEquals("请输入完整的用户信息再保存！", toast());
        click(add.findViewById(R.id.userNameField));
        input("周杰");
        click(add.findViewById(R.id.sexField));
        pick(1);
        click(add.findViewById(R.id.telField));
        input("13800000002");
        click(add.findViewById(R.id.serverTypeField));
        waitUntil("service types", () -> dialog().findViewById(R.id.listview) != null && dialog().isShowing());
        pick(2);
        galleryAvatar(add, photo(add));
        // The avatar upload shows a progress dialog, and its closing marks the end of the upload
        // before the form is saved.
        waitUntil("avatar uploaded", () -> dialog() instanceof ProgressDialog && !dialog().isShowing());
        assertTrue(screen(add), screen(add).contains("[周杰] ") && screen(add).contains("[女]") && screen(add).contains("[保洁服务]"));
        submit(add);
        // The phone of an existing member is refused by the server; a free number is accepted
        // next.
        waitToast("小区内已存在该联系方式，无法添加!");
        click(add.findViewById(R.id.telField));
        input("13800000007");
        submit(add);
        waitToast("添加成功！");
        // Adding returns to the team screen, which reloads and shows the new member with an
        // avatar.
        waitUntil("list reloaded", () -> top() == team && members(team).contains("周杰/13800000007/保洁服务/avatar"));

        ListView list = team.findViewById(R.id.lv_members);
        // The row index is the number of entries before the new member in members(). For example,
        // with "a/1/x b/2/y " before it, split(" ") gives 2 pieces, so the row is 2.
        int at = members(team).substring(0, members(team).indexOf("周杰/")).split(" ").length;
        list.performItemClick(list.getChildAt(at), at, at);
        ModifyMemberActivity_ edit = waitFor(ModifyMemberActivity_.class); // as the server keeps the new member
        assertTrue(screen(edit), screen(edit).contains("[编辑成员]") && screen(edit).contains("[周杰] [性别] [女] [联系电话] [13800000007] [服务类型] [保洁服务]"));
        // The edit form holds the URL of the avatar uploaded during the add.
        assertTrue(((String) edit.avatar.getTag(R.string.aio_ime_action_label)).contains("/fms/files/"));
        click(edit.findViewById(R.id.userNameField));
        input("周杰伦");
        click(edit.findViewById(R.id.sexField));
        pick(0);
        click(edit.findViewById(R.id.serverTypeField));
        waitUntil("service types", () -> dialog().findViewById(R.id.listview) != null && dialog().isShowing());
        pick(1);
        submit(edit);
        waitToast("保存成功！");
        // Sex item 0 and service type item 1 give the values checked here and in the reopened
        // form.
        waitUntil("list reloaded", () -> top() == team && members(team).contains("周杰伦/13800000007/家电维修/avatar"));
        list.performItemClick(list.getChildAt(at), at, at);
        ModifyMemberActivity_ again = waitFor(ModifyMemberActivity_.class);
        assertTrue(screen(again), screen(again).contains("[周杰伦] [性别] [男]"));
        // The current adapter is kept, so that a new one shows the team screen reloaded on return.
        Object shown = list.getAdapter();
        again.finish();
        waitUntil("list reloaded on return", () -> top() == team && list.getAdapter() != shown); // else it ends the edit mode

        submit(team); // 编辑
        tick(team, "周杰伦");
        tick(team, "王芳");
        tick(team, "王芳"); // ticked by mistake, unticked again
        // The popup's buttons use plain ids: 1 deletes and 2 cancels, as the rules test also uses
        // them.
        click(AppHost.shadowApp().getLatestPopupWindow().getContentView().findViewById(1)); // 删除
        click(dialog().findViewById(R.id.positiveButton));
        // Deleting the ticked new member brings the count back to its value before the add. The
        // member who was ticked and unticked stays.
        waitUntil("deleted", () -> !members(team).contains("周杰")
                && ((ListView) team.findViewById(R.id.lv_members)).getAdapter().getCount() == count);
        // Splitting on that name's prefix gives one more piece than there are matches, so 3 pieces
        // mean two members of that name remain.
        assertEquals(2, members(team).split("王芳/").length - 1);
    }

    /** Each statistics row: its name, then the counts 待分配/待处理/处理中/(待确认)/已完成/已关闭/总计. */
    static String rows(OrderStatisticsActivity_ stats) {
        StringBuilder sb = new StringBuilder();
        android.view.ViewGroup rows = stats.findViewById(R.id.ll_contain);
        int[] ids = {R.id.txt_serverName, R.id.txt_waitingAssign, R.id.txt_waitingDeal, R.id.txt_dealing, R.id.txt_confirmed,
                R.id.txt_success, R.id.txt_close, R.id.txt_total};
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int id : ids) {
                TextView t = rows.getChildAt(i).findViewById(id);
                if (t != null) sb.append(t.getText().toString().replace("总计   ", "")).append(id == R.id.txt_total ? "; " : ",");
            }
        }
        return sb.toString();
    }

    @Test
    public void orderStatisticsCountTheBillsByDayAndType() {
        MainActivity_ main = login("13800000001", "123456");
        OrderStatisticsActivity_ stats = open(main, R.id.LinearLayout_order_statistics, OrderStatisticsActivity_.class);
        // the seed's 23 repairs of 80001 (states 1,2,3,4,5,6,1,0,1,4 and 13 finished) and its 5 complaints (0,1,2,3,4)
        String all = "全部,4,2,2,2,15,2,28; 上门服务,3,1,1,2,14,1,23; 物业投诉,1,1,1,1,1,5; ";
        // Polled until the whole table matches, since the counts come from a server answer.
        waitUntil("all bills", () -> rows(stats).equals(all));
        // Picks one day on the wheels: the year is indexed from 1900, and the month and day items
        // are zero-based.
        click(stats.findViewById(R.id.ll_left));
        ((WheelView) dialog().findViewById(R.id.year)).setCurrentItem(2026 - 1900);
        ((WheelView) dialog().findViewById(R.id.month)).setCurrentItem(11);
        ((WheelView) dialog().findViewById(R.id.day)).setCurrentItem(2);
        click(dialog().findViewById(R.id.btn_datetime_sure));
        assertEquals("2026-12-03", text(stats, R.id.tv_date)); // the day of R1002 alone, assigned and waiting
        // That day holds one bill, counted as waiting in the service row; the complaint row stays
        // at zero.
        waitUntil("one day", () -> rows(stats).equals("全部,0,1,0,0,0,0,1; 上门服务,0,1,0,0,0,0,1; 物业投诉,0,0,0,0,0,0; "));
        click(stats.findViewById(R.id.ll_left));
        // The head button clears the date back to all time.
        click(dialog().findViewById(R.id.btn_head)); // 全部时间
        waitUntil("all bills again", () -> rows(stats).equals(all)); // before a type's answer, not after it
        // Popup positions 1 and 2 each narrow the table to that one type's row.
        for (int type = 1; type <= 2; type++) {
            click(stats.findViewById(R.id.txt_style));
            ListView types = AppHost.shadowApp().getLatestPopupWindow().getContentView().findViewById(R.id.lv_add_opt);
            types.performItemClick(types.getChildAt(type), type, type); // 上门服务, 物业投诉
            AppHost.pump();
            String expected = type == 1 ? "上门服务,3,1,1,2,14,1,23; " : "物业投诉,1,1,1,1,1,5; ";
            waitUntil(expected, () -> rows(stats).equals(expected));
        }
    }

    /** What the chat service did on a message from 80003, sent over XMPP as that user's phone would, while the user was out of the app: ring, buzz, notify. */
    static String alerted() throws Exception {
        // The running chat service must be logged in before the message is sent, or the message
        // could not reach it.
        XMPPService service = (XMPPService) AppHost.service(XMPPService.class, null);
        waitUntil("chat login", service::isAuthenticated);
        // mediaPlayer is private, so reflection reads it to see whether the ring is playing.
        Field f = XMPPService.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(service);
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        NotificationManager notes = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier alerts are cleared, so the result reflects this message alone.
        vibrator.cancel();
        notes.cancelAll();
        if (player.isPlaying()) player.pause();
        // A second XMPP client on the port given by the test.xmppPort system property, with
        // security and SASL turned off.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", Integer.getInteger("test.xmppPort"));
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(false);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        // The app goes to the background first, because the alerts are the ones given while the
        // user is out of the app.
        AppHost.back(top());
        try {
            other.login("80003", "123456", "phone");
            // Addressed to the app user's JID held in Global.mJid.
            Message m = new Message(Global.mJid, Message.Type.chat);
            m.setBody("楼下水管爆了");
            other.sendPacket(m);
            // The chat provider stores the message once it is received, so polling the provider
            // shows that it arrived.
            waitUntil("message stored", () -> {
                try (Cursor c = service.getContentResolver().query(ChatProvider.CONTENT_URI, null, "message = ?",
                        new String[]{"楼下水管爆了"}, null)) {
                    return c != null && c.getCount() > 0;
                }
            });
            // A short sleep and a pump let the alerts that follow storage happen before they are
            // read.
            Thread.sleep(300);
            AppHost.pump();
        } finally {
            // The client disconnects and the app comes back to the front even when sending fails.
            other.disconnect();
            AppHost.front(top());
        }
        // Builds "ring buzz notify", leaving out whatever did not happen; when nothing alerted,
        // the trimmed result is empty.
        String alerted = (player.isPlaying() ? "ring " : "") + (shadowOf(vibrator).isVibrating() ? "buzz " : "")
                + (shadowOf(notes).getAllNotifications().isEmpty() ? "" : "notify");
        // Every call sends the same text, so the stored messages are deleted to keep the next
        // call's query from matching this one.
        service.getContentResolver().delete(ChatProvider.CONTENT_URI, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user reads it: the lists refresh
        return alerted.trim();
    }

    @Test
    public void remindSettingsAreKeptPerAccountAndObeyed() throws Exception {
        MainActivity_ main = login("13800000001", "123456");
        // By default all three alerts fire.
        assertEquals("ring buzz notify", alerted());
        RemindSettingActivity_ remind = open(main, R.id.LinearLayout_message_setting, RemindSettingActivity_.class);
        // Each click toggles one setting: vibration off here; then the ringtone off and vibration
        // on again.
        click(remind.findViewById(R.id.vibrationField));
        assertEquals("ring notify", alerted());
        click(remind.findViewById(R.id.ringtoneField));
        click(remind.findViewById(R.id.vibrationField));
        assertEquals("buzz notify", alerted());
        // Turning notifications off hides the ringtone row and silences every alert.
        click(remind.findViewById(R.id.notifyField));
        assertTrue(!remind.findViewById(R.id.ringtoneField).isShown());
        assertEquals("", alerted());
        remind.finish();
        AppHost.pump();
        logout(main);
        // Another account still has the defaults, so the settings are kept per account.
        MainActivity_ other = login("13800000002", "123456");
        RemindSettingActivity_ theirs = open(other, R.id.LinearLayout_message_setting, RemindSettingActivity_.class);
        assertTrue(((CheckBox) theirs.findViewById(R.id.notifyChecker)).isChecked() && theirs.findViewById(R.id.ringtoneField).isShown());
        assertEquals("ring buzz notify", alerted());
        theirs.finish();
        AppHost.pump();
        logout(other);
        MainActivity_ again = login("13800000001", "123456");
        RemindSettingActivity_ mine = open(again, R.id.LinearLayout_message_setting, RemindSettingActivity_.class);
        // The first account's choices come back after logging in again. Turning notifications on
        // restores the ringtone off and vibration on, as set before.
        assertTrue(!((CheckBox) mine.findViewById(R.id.notifyChecker)).isChecked() && !mine.findViewById(R.id.ringtoneField).isShown());
        click(mine.findViewById(R.id.notifyField));
        assertTrue(!((CheckBox) mine.findViewById(R.id.ringtoneChecker)).isChecked() && ((CheckBox) mine.findViewById(R.id.vibrationChecker)).isChecked());
    }

    @Test
    public void moreSettingsKeepTheResolutionSendFeedbackAndOpenTheStatementAndAbout() {
        MainActivity_ main = login("13800000001", "123456");
        MoreSettingActivity_ more = open(main, R.id.LinearLayout_more_setting, MoreSettingActivity_.class);
        MediaSettingActivity_ media = open(more, R.id.mediaSettingField, MediaSettingActivity_.class);
        // The default resolution; item 1 selects the clearer one.
        assertEquals("普通", text(media, R.id.chatReslution));
        click(media.findViewById(R.id.chatReslutionField));
        pick(1);
        assertEquals("清晰", text(media, R.id.chatReslution));
        assertEquals(Resulotion.CIF, Resulotion.getDefault()); // the video size the talkback offer asks for
        // The static is reset, so the assertion shows that onCreate reads the saved choice back
        // rather than keeping the field's value.
        HoriConstants.resolution = "普通";
        HoriTalkbackApplication.onCreate(media.getApplicationContext()); // the next start reads it back
        assertEquals("清晰", HoriConstants.resolution);
        media.finish();
        AppHost.pump();

        SuggestFeedbackActivity_ feedback = open(more, R.id.feedbackField, SuggestFeedbackActivity_.class);
        ListView list = feedback.findViewById(R.id.listview);
        // Blank feedback is refused at once, and the list still holds only its first entry.
        type(feedback, R.id.chat_text_input, "   ");
        click(feedback.findViewById(R.id.btn_send));
        assertEquals("请输入反馈内容", toast());
        assertEquals(1, list.getAdapter().getCount());
        // Sex item 1 and age item 0 are sent with the message; the server log shows them in the
        // JSON.
        click(feedback.findViewById(R.id.sexBtn));
        pick(1);
        click(feedback.findViewById(R.id.ageBtn));
        pick(0);
        type(feedback, R.id.chat_text_input, "派单提醒能否加上声音");
        click(feedback.findViewById(R.id.btn_send));
        type(feedback, R.id.chat_text_input, "统计页希望按月查看");
        click(feedback.findViewById(R.id.btn_send));
        // Each sent message adds a row: one plus two gives three, and the input is cleared after
        // sending.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(screen(feedback), screen(feedback).contains("[统计页希望按月查看]") && text(feedback, R.id.chat_text_input).isEmpty());
        // The server prints the JSON it receives; the first message carries the chosen sex and
        // age.
        waitUntil("advice received", () -> log().contains("\"sex\":\"女\",\"age\":\"35\",\"msg\":\"派单提醒能否加上声音\"")
                && log().contains("\"msg\":\"统计页希望按月查看\""));
        feedback.finish();
        AppHost.pump();

        StatementActivity statement = open(more, R.id.announceField, StatementActivity.class);
        assertTrue(screen(statement), screen(statement).contains("[声明]"));
        statement.finish();
        AppHost.pump();
        AboutActivity_ about = open(more, R.id.aboutField, AboutActivity_.class);
        // The about screen's version label begins with its fixed prefix.
        assertTrue(screen(about), screen(about).contains("[关于]") && text(about, R.id.version).startsWith("版本 "));
    }
}
