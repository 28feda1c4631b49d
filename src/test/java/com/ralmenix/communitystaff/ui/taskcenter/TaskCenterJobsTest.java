/*
 * Drives the task center end to end under Robolectric. Each test logs in and waits on the main
 * screen until the repair list holds 20 bills and the complaint list 5. It then taps rows,
 * buttons, drop-downs and dialogs and checks what the screens show. Screen content is read by
 * flattening visible TextViews into bracketed strings (texts, rows), and every server answer is
 * awaited with waitUntil because it arrives asynchronously. The resident's side and an unreachable
 * server are simulated by reflection into AppHost.uums data and into ServerConfigDAO's cached
 * URLs. The nested Mic and Gallery classes give the recorder and the media store what the reply
 * test needs.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import static com.ralmenix.communitystaff.ui.login.StartLoginJobsTest.typeLogin;
import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.pump;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ServerConfigDAO;
import com.ralmenix.communitystaff.model.bean.taskcenter.FileInfo;
import com.ralmenix.communitystaff.model.bean.Unread;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.mycircle.ImageViewerActivity;
import com.ralmenix.communitystaff.ui.myproperty.AnnounceInfoActivity_;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.WheelView;
import com.ralmenix.communitystaff.ui.widget.imagebrower.ImageBrowerActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The task center's repair and complaint bills, from the lists to the detail and its reply. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterJobsTest {
    /**
     * The main screen after login. page() searches its support fragment manager, so this must be
     * set before any page lookup.
     */
    MainActivity_ main;
    /**
     * Root views of the two list fragments. They are assigned inside setUp's wait condition, so
     * each test starts with pages that already hold their first load.
     */
    View repairs, complaints;

    /**
     * Starts the host, logs in with the fixed account and waits for both lists. The condition
     * passes only at 20 repairs and 5 complaints, and the tests count from that baseline: page one
     * of the repairs and all complaints.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        typeLogin(AppHost.launch(), "13800000001", "123456");
        main = waitFor(MainActivity_.class);
        // The fragments are looked up again on every poll because they may not be added yet. The
        // && chain assigns repairs and complaints only after both lookups have returned a view.
        waitUntil("both lists", () -> page(PropertyRepairFragment.class) != null && page(PropertyComplaintFragment.class) != null
                && rows(list(repairs = page(PropertyRepairFragment.class))).size() == 20
                && rows(list(complaints = page(PropertyComplaintFragment.class))).size() == 5);
    }

    @After
    public void tearDown() {
        // the chat tab's delayed reloads run while still logged in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Runs after the looper has idled, so the chat tab's delayed reloads finish before the
        // host is torn down.
        AppHost.stop();
    }

    /**
     * Returns the root view of the first added fragment of the given class, or null while there is
     * none. The null check skips empty slots that the support manager's fragment list can hold.
     */
    View page(Class<?> cls) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && cls.isInstance(f)) return f.getView();
        }
        return null;
    }

    /**
     * Both list fragments use the same list id, so one lookup serves either page.
     */
    static ListView list(View page) {
        return page.findViewById(R.id.pl_detail_list);
    }

    /** Each bill row's texts, as the list shows them when scrolled to. */
    static List<String> rows(ListView lv) {
        // Gives an empty list while the adapter is not set yet, so wait conditions can poll before
        // the first load.
        List<String> rows = new ArrayList<>();
        if (lv.getAdapter() == null) return rows;
        // Header and footer views are skipped, so an index into the result equals the adapter
        // position minus getHeaderViewsCount().
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // Each row is built by a fresh getView with no recycled view. It therefore reflects
            // the adapter's data at this moment, not what happens to be laid out on screen.
            texts(lv.getAdapter().getView(i, null, lv), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, along with its whole
     * subtree. Each non-empty TextView text, buttons included, is wrapped in brackets. This lets
     * callers match a whole label: contains("[处理]") does not match "[处理中]" or "[开始处理]".
     */
    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /**
     * Counts the rows that contain the text anywhere. The community test uses it to prove a filter
     * kept only that community's bills.
     */
    static long count(List<String> rows, String text) {
        return rows.stream().filter(r -> r.contains(text)).count();
    }

    /** Opens a drop-down (community, state) and taps one of its entries. */
    static void choose(View label, String entry) {
        click(label);
        // The popup opened by the click just before. Its list holds the entries.
        PopupWindow popup = AppHost.shadowApp().getLatestPopupWindow();
        ListView lv = popup.getContentView().findViewById(R.id.lv_add_opt);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The item's text must carry the entry directly between "=" and the closing "}". An
            // entry that is only part of another entry's value therefore does not match.
            if (lv.getAdapter().getItem(i).toString().contains("=" + entry + "}")) {
                // The fresh row view stands in for the tapped one, and the position is passed as
                // the id too. pump runs the reload that the choice posts.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                pump();
                return;
            }
        }
        // Fails with the entry's name when the drop-down does not offer it.
        throw new AssertionError("no entry " + entry);
    }

    static Dialog dialog() {
        // The most recent dialog shown anywhere. It may be an older one if none has opened since,
        // so callers check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the adapter position of the first row containing the text: the index into rows plus
     * the header count. That position is what getView and performItemClick expect.
     */
    static int row(ListView lv, String text) {
        List<String> rows = rows(lv);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i + lv.getHeaderViewsCount();
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Taps a bill's row: its detail opens and loads. */
    static RepairDetailActivity_ open(View page, String text, String shown) {
        ListView lv = list(page);
        int i = row(lv, text);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        pump();
        RepairDetailActivity_ detail = waitFor(RepairDetailActivity_.class);
        waitUntil("detail of " + text, () -> screen(detail).contains(shown));
        return detail;
    }

    /** Taps a button (处理, 分配) on a bill's row. */
    static void tapRow(View page, String text, int button) {
        ListView lv = list(page);
        click(lv.getAdapter().getView(row(lv, text), null, lv).findViewById(button));
    }

    /**
     * pump lets the finish and the previous screen's resume run before the caller's next step.
     */
    static void back(Activity a) {
        a.onBackPressed();
        pump();
    }

    /**
     * Waits for an exact toast text, since toasts follow server answers. text.equals(null) is
     * false, so it keeps waiting while no toast exists.
     */
    static void toast(String text) {
        waitUntil("toast " + text, () -> text.equals(AppHost.toast()));
    }

    /** The rows of the dialog "选择工作人员". */
    static List<View> workerRows() {
        ListView lv = dialog().findViewById(R.id.listview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getView(i, null, lv));
        return rows;
    }

    /**
     * Keeps duplicates, because the complaint's worker dialog lists one name twice.
     */
    static List<String> workers() {
        List<String> names = new ArrayList<>();
        for (View v : workerRows()) names.add(((TextView) v.findViewById(R.id.txt_name)).getText().toString());
        return names;
    }

    /** Ticks a worker and confirms. */
    static void pickWorker(String name) {
        click(workerRows().get(workers().indexOf(name)).findViewById(R.id.chk_selected));
        click(dialog().findViewById(R.id.btn_confirm));
    }

    /** The resident's side, which this app has no screen for: a refund or a withdrawal, in the replacement's data. */
    static void resident(String list, String id, int state, int refoundState) throws Exception {
        // The loop does not stop at the first match: every bill with that id is changed.
        for (Object b : (List<?>) field(field(AppHost.uums, "d"), list)) {
            if (!id.equals(field(b, "id"))) continue;
            if (refoundState != -2) set(b, "refoundState", refoundState);
            if (state >= 0) {
                // The step type is a nested class of the server, so it is loaded by name and built
                // through its no-argument constructor made accessible.
                Constructor<?> c = Class.forName("stubs.uums.UumsServer$Step").getDeclaredConstructor();
                c.setAccessible(true);
                Object step = c.newInstance();
                set(step, "state", state);
                set(step, "remark", "用户撤销");
                set(step, "time", "2026-12-16 10:00:00");
                // The step is appended, so it becomes the bill's last step.
                @SuppressWarnings("unchecked") List<Object> schedule = (List<Object>) field(b, "schedule");
                schedule.add(step);
            }
        }
    }

    /**
     * Starts at the object's runtime class and climbs the superclass chain until a class declares
     * the field. The most derived declaration wins, and a missing field ends at Object, where
     * getDeclaredField throws NoSuchFieldException.
     */
    static Field f(Object o, String name) throws NoSuchFieldException {
        Class<?> c = o.getClass();
        while (c.getSuperclass() != null && Arrays.stream(c.getDeclaredFields()).noneMatch(x -> x.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Reads a field of any access level, inherited ones included.
     */
    static Object field(Object o, String name) throws Exception {
        return f(o, name).get(o);
    }

    /**
     * Writes through the same lookup. For a primitive field, Field.set unboxes the boxed value.
     */
    static void set(Object o, String name, Object v) throws Exception {
        f(o, name).set(o, v);
    }

    /** The complaint list with its reply-state and state filters. */
    @Test
    public void complaintListFiltersByReplyState() {
        click(main.findViewById(R.id.rdoBtn_complain));
        ListView lv = list(complaints);
        choose(complaints.findViewById(R.id.txt_state2), "已回复");
        waitUntil("已回复", () -> rows(lv).size() == 2);
        assertTrue(rows(lv).toString(), rows(lv).get(0).contains("地下车库车位") && rows(lv).get(1).contains("电梯经常停运"));
        choose(complaints.findViewById(R.id.txt_state2), "未回复");
        waitUntil("未回复", () -> rows(lv).size() == 3 && count(rows(lv), "物业费收据开错") == 1);
        choose(complaints.findViewById(R.id.txt_state1), "待处理");
        // Of the three unreplied complaints, only one is in the pending state.
        waitUntil("未回复 待处理", () -> rows(lv).size() == 1 && rows(lv).get(0).contains("垃圾没有及时清运") && rows(lv).get(0).contains("[待处理]"));
        choose(complaints.findViewById(R.id.txt_state1), "处理中");
        waitUntil("none", () -> rows(lv).isEmpty() && screen(main).contains("暂无投诉单"));
        choose(complaints.findViewById(R.id.txt_state1), "全部");
        waitUntil("未回复 全部", () -> rows(lv).size() == 3); // its answer must not land after the next one's
        choose(complaints.findViewById(R.id.txt_state2), "全部");
        waitUntil("all", () -> rows(lv).size() == 5);
    }

    /** Accept (处理) from the list and from the detail; a bill refunded meanwhile is refused with the code's message. */
    @Test
    public void acceptFromListAndDetail() throws Exception {
        tapRow(repairs, "厨房水管漏水", R.id.btn_dealing);
        toast("操作成功！");
        RepairDetailActivity_ detail = waitFor(RepairDetailActivity_.class);
        waitUntil("R1001 处理中", () -> screen(detail).contains("处理中：张伟开始处理") && screen(detail).contains("[处理完成]"));
        back(detail);
        // The row is looked up again on each poll, so the check follows the bill wherever the
        // reload puts it.
        waitUntil("list reloaded", () -> rows(list(repairs)).get(row(list(repairs), "厨房水管漏水") - 2).contains("[处理中]"));
        // the resident is refunded while the list still offers 处理
        resident("repairs", "R1009", -1, 0);
        // The list still shows the old state and its accept button, so the refusal checked here
        // comes from the server.
        tapRow(repairs, "楼道灯不亮", R.id.btn_dealing);
        toast("用户申请退款并且退款成功，不能处理！");
        // After the refusal the list reloads, and the row shows the assign state instead of
        // accept. The screen stays on the main activity.
        waitUntil("R1009 without 处理", () -> rows(list(repairs)).get(0).contains("[待分配]"));
        assertTrue(AppHost.top() instanceof MainActivity_);
        // complaint: from the detail
        click(main.findViewById(R.id.rdoBtn_complain));
        RepairDetailActivity_ c = open(complaints, "装修噪音", "蒋先生");
        assertTrue(screen(c), screen(c).contains("[分配]") && screen(c).contains("[处理]"));
        click(c.findViewById(R.id.btn_three));
        toast("操作成功！");
        waitUntil("C2001 处理中", () -> screen(c).contains("[处理中]") && screen(c).contains("[处理完成]"));
        back(c);
        waitUntil("list", () -> rows(list(complaints)).get(row(list(complaints), "装修噪音") - 2).contains("[处理中]"));
        // the closed complaint, withdrawn while its detail was open
        RepairDetailActivity_ c2 = open(complaints, "垃圾没有及时清运", "沈女士");
        // The withdrawal is made after the detail has loaded, so the detail still offers its
        // button when tapped.
        resident("complaints", "C2002", 4, -2);
        click(c2.findViewById(R.id.btn_two));
        toast("订单已关闭，不能进行处理！");
        waitUntil("closed", () -> screen(c2).contains("[订单关闭]") && !screen(c2).contains("[开始处理]"));
    }

    /** Dispatch a complaint from the list and a repair from its detail to a worker of the bill's service type. */
    @Test
    public void dispatchToAWorker() {
        click(main.findViewById(R.id.rdoBtn_complain));
        tapRow(complaints, "装修噪音", R.id.btn_distribute);
        waitUntil("workers", () -> dialog() != null && dialog().isShowing() && workers().size() == 3);
        // Three rows for the complaint's service type, one name appearing twice.
        assertEquals(List.of("张伟", "王芳", "张伟"), workers());
        // Confirming with nothing ticked is refused on the spot, so the toast is read without
        // waiting.
        click(dialog().findViewById(R.id.btn_confirm));
        assertEquals("请选择一项", AppHost.toast());
        pickWorker("王芳");
        // The server refuses a worker of another community, and the dispatch has to start again
        // from the row.
        waitUntil("other community refused", () -> "该人员不属于该小区".equals(AppHost.toast()));
        tapRow(complaints, "装修噪音", R.id.btn_distribute);
        waitUntil("workers again", () -> dialog().isShowing() && workers().size() == 3);
        // Ticks the first of the two rows with that name, which the server accepts.
        pickWorker("张伟");
        toast("分配成功！");
        RepairDetailActivity_ c = waitFor(RepairDetailActivity_.class);
        waitUntil("C2001 assigned", () -> screen(c).contains("待处理：分配给张伟（张经理）") && screen(c).contains("[开始处理]"));
        back(c);
        waitUntil("list", () -> rows(list(complaints)).get(row(list(complaints), "装修噪音") - 2).contains("[待处理]"));
        click(main.findViewById(R.id.rdoBtn_repair));
        RepairDetailActivity_ r = open(repairs, "厨房水管漏水", "刘先生");
        click(r.findViewById(R.id.btn_two));
        // For the repair, a single worker matches the bill's service type.
        waitUntil("repair workers", () -> dialog().isShowing() && workers().equals(List.of("李强")));
        pickWorker("李强");
        // Once the repair is assigned, the detail no longer offers accept.
        waitUntil("R1001 assigned", () -> screen(r).contains("待处理：分配给李强（张经理）") && !screen(r).contains("[处理]"));
    }

    /**
     * Waits 1.1 s of real time, just past the one-second window. Callers before PayfeesDialog call
     * it twice to pass its two seconds.
     */
    static void later() throws InterruptedException {
        Thread.sleep(1100); // the screens drop a second tap within a second (two seconds in PayfeesDialog)
    }

    /** Taps a button while the server is out of reach: the failure is told and the screen is free again. */
    @SuppressWarnings("unchecked")
    static void tapOffline(View button) throws Exception {
        // Loads the cache first, so sCache is filled before the test reads and rewrites it.
        ServerConfigDAO.getCachedConfig("uums_server"); // the cache is loaded
        Field cache = ServerConfigDAO.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        // The live map the DAO answers from, changed in place so the app's next request reads the
        // rewritten URLs.
        java.util.Map<String, String> servers = (java.util.Map<String, String>) cache.get(null);
        // A copy of the working URLs, put back once the failure has been seen.
        java.util.Map<String, String> reachable = new java.util.HashMap<>(servers);
        servers.replaceAll((key, url) -> url.replace(":" + AppHost.uums.getPort() + "/", ":1/"));
        click(button);
        toast("连接服务器失败");
        pump();
        // Whatever dialog the request had shown must be closed after the failure.
        assertFalse(dialog().isShowing());
        // putAll overwrites each rewritten key with its saved URL.
        servers.putAll(reachable);
        // Lets the one-second window pass, so the caller's next tap on the same screen is not
        // dropped.
        later();
    }

    /** The bill detail of a repair and of a complaint; start, finish and close move the bill on the server. */
    @Test
    public void billDetailShowsTheBillAndMovesIt() throws Exception {
        // Each expected text is a whole bracketed label, so a partial match in a longer text
        // cannot pass.
        RepairDetailActivity_ r = open(repairs, "洗衣机不脱水", "郑女士");
        for (String t : new String[] {"[上门服务]", "[13900000015]", "[翠湖苑2栋3单元201]", "[BX202611280005]", "[洗衣机维修 :]", "[￥70.0]",
                "[￥35.0]", "[￥105.0]", "[更换排水泵\n材料费35元]", "[订单成功：用户确认并评价]", "[师傅很专业，速度快]", "[翠湖物业管理有限公司]"}) {
            assertTrue(t + " in " + screen(r), screen(r).contains(t));
        }
        // The rating must be exact, hence the delta of 0.
        assertEquals(5f, ((RatingBar) r.findViewById(R.id.rb_evalue)).getRating(), 0f);
        back(r);
        // close: the resident asked for a refund
        RepairDetailActivity_ closing = open(repairs, "热水器打不着火", "陈女士");
        assertEquals("订单关闭", ((TextView) closing.findViewById(R.id.btn_two)).getText().toString());
        // The first close fails offline. The next tap, with the server back, succeeds.
        tapOffline(closing.findViewById(R.id.btn_two));
        click(closing.findViewById(R.id.btn_two));
        toast("操作成功！");
        // The close step appears in the history while the close button itself is gone.
        waitUntil("closed", () -> screen(closing).contains("[订单关闭：同意退款，订单关闭（张经理）]") && !screen(closing).contains("[订单关闭]"));
        back(closing);
        waitUntil("list", () -> rows(list(repairs)).get(row(list(repairs), "热水器打不着火") - 2).contains("[订单关闭]"));
        // accept, then finish a repair
        RepairDetailActivity_ w = open(repairs, "厨房水管漏水", "刘先生");
        click(w.findViewById(R.id.btn_three));
        waitUntil("处理中", () -> screen(w).contains("[处理中：张伟开始处理]") && screen(w).contains("[处理完成]"));
        // Finish follows start within a second, so the wait keeps the second tap from being
        // dropped.
        later();
        click(w.findViewById(R.id.btn_two));
        waitUntil("待确认", () -> screen(w).contains("[待确认：张伟处理完成，等待用户确认]") && !screen(w).contains("[处理完成]"));
        back(w);
        // a complaint with its reply and rating; then start and finish another
        click(main.findViewById(R.id.rdoBtn_complain));
        RepairDetailActivity_ c = open(complaints, "电梯经常停运", "杨女士");
        for (String t : new String[] {"[物业投诉]", "[13900000024]", "[翠湖苑6栋1单元302]", "[订单成功]", "[电梯经常停运]", "[电梯已请维保单位检修完毕]",
                "[处理及时，希望以后多检查]", "[订单成功：张伟处理完成]"}) {
            assertTrue(t + " in " + screen(c), screen(c).contains(t));
        }
        assertEquals(4f, ((RatingBar) c.findViewById(R.id.rb_evalue)).getRating(), 0f);
        back(c);
        RepairDetailActivity_ s = open(complaints, "垃圾没有及时清运", "沈女士");
        // The same button first starts the complaint and, after later(), finishes it.
        tapOffline(s.findViewById(R.id.btn_two));
        click(s.findViewById(R.id.btn_two));
        waitUntil("处理中", () -> screen(s).contains("[处理中]") && screen(s).contains("[处理完成]"));
        later();
        click(s.findViewById(R.id.btn_two));
        waitUntil("订单成功", () -> screen(s).contains("[订单成功]") && screen(s).contains("[订单成功：张伟处理完成]"));
        back(s);
        waitUntil("list", () -> rows(list(complaints)).get(row(list(complaints), "垃圾没有及时清运") - 2).contains("[订单成功]"));
    }

    /** An extra fee through PayfeesDialog (empty and zero amounts refused), its cancelling, and the fee history. */
    @Test
    public void extraFeeSetCancelledAndListed() throws Exception {
        RepairDetailActivity_ r = open(repairs, "抽油烟机噪音大", "曹女士");
        waitUntil("补交费用", () -> screen(r).contains("[补交费用]"));
        // btn_one offers 补交费用 here, and after a fee is set it offers its cancelling.
        click(r.findViewById(R.id.btn_one));
        PayfeesDialog fee = waitFor(PayfeesDialog.class);
        assertTrue(screen(fee), screen(fee).contains("[阳光花园8栋2单元601]") && screen(fee).contains("[2026-11-30 15:00]"));
        click(fee.findViewById(R.id.btn_confirm));
        // An empty amount is refused on the spot, before any request.
        assertEquals("请输入补交费用！", AppHost.toast());
        ((EditText) fee.findViewById(R.id.edtTxt_pay_fees)).setText("0");
        ((EditText) fee.findViewById(R.id.edtTxt_pay_fees_details)).setText("更换风机电容");
        // Two later() calls pass PayfeesDialog's two-second window, so the next confirm is
        // handled.
        later();
        later();
        click(fee.findViewById(R.id.btn_confirm));
        assertEquals("请输入大于0的金额！", AppHost.toast());
        ((EditText) fee.findViewById(R.id.edtTxt_pay_fees)).setText("80.5");
        later();
        later();
        click(fee.findViewById(R.id.btn_confirm));
        toast("操作成功");
        // The dialog must have closed, leaving the detail on top, and the detail must show the
        // fee, its reason and the cancel label.
        waitUntil("fee shown", () -> AppHost.top() == r && screen(r).contains("[￥80.5]") && screen(r).contains("[更换风机电容]")
                && screen(r).contains("[取消补交费用]"));
        later();
        click(r.findViewById(R.id.btn_one));
        // Cancelling asks for confirmation first, and the positive button agrees.
        click(dialog().findViewById(R.id.positiveButton));
        toast("取消成功！");
        // The offer to set a fee is back, and the history step shows the cancelled amount.
        waitUntil("cancelled", () -> screen(r).contains("[补交费用]") && screen(r).contains("[取消补交费用 ￥80.5]"));
        later();
        click(r.findViewById(R.id.txt_check_details));
        FillupDetailsActivity_ history = waitFor(FillupDetailsActivity_.class);
        // Two history entries in list order: the fee first, then its cancelling.
        List<String> rows = rows(history.findViewById(R.id.lv_details));
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("80.5") && rows.get(0).contains("更换风机电容") && rows.get(1).contains("取消补交费用"));
    }

    /** The microphone as a device has it: what is recorded ends up in the output file. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                out.write(new byte[640]);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device's media store, holding the pictures in the camera folder. */
    public static class Gallery extends ContentProvider {
        static File dir;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (File f : dir.listFiles()) c.addRow(new Object[] {f.getPath(), "image/jpeg"});
            return c;
        }

        /**
         * The last file handed to call(). The test then writes the camera's picture there.
         */
        static File scanned;

        /** A file handed to the camera is indexed (scan_file) and gets a content: Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        // nothing else is asked of it here
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Creates the parent folders and writes a 64×48 picture in one solid colour as JPEG. Different
     * colours keep the pictures' contents apart.
     */
    static void jpeg(File f, Color color) throws Exception {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        javax.imageio.ImageIO.write(img, "jpg", f);
    }

    /** The text of the latest TipsToast. */
    static String tips() {
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v == null ? null : ((TextView) v.findViewById(R.id.tips_msg)).getText().toString();
    }

    /** Holds the record button for so long, as a finger does. */
    static void record(RepairDetailActivity_ detail, long millis) throws Exception {
        GridView voices = detail.findViewById(R.id.gv_voice);
        int slot = voices.getAdapter().getCount() - 1;
        voices.performItemClick(voices.getAdapter().getView(slot, null, voices), slot, slot);
        pump();
        GetAudioActivity rec = waitFor(GetAudioActivity.class);
        View button = rec.findViewById(R.id.free_ask_recorder);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        pump();
        waitFor(RepairDetailActivity_.class);
    }

    /**
     * The picture grid's last slot opens a chooser dialog. Item 0 starts the camera and item 1 the
     * in-app image browser, as the reply test uses them.
     */
    static void pictureSlot(RepairDetailActivity_ detail, int choice) {
        GridView pics = detail.findViewById(R.id.gv_picture);
        int slot = pics.getAdapter().getCount() - 1;
        pics.performItemClick(pics.getAdapter().getView(slot, null, pics), slot, slot);
        pump();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        pump();
    }

    /** A complaint reply with text, a camera picture, a gallery picture and a voice note, uploaded and shown. */
    @Test
    @Config(shadows = Mic.class)
    public void replyWithPicturesAndVoice() throws Exception {
        // Two pictures go into the camera folder, and the provider is registered before any screen
        // queries it.
        Gallery.dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        jpeg(new File(Gallery.dir, "a.jpg"), Color.RED);
        jpeg(new File(Gallery.dir, "b.jpg"), Color.BLUE);
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(main.findViewById(R.id.rdoBtn_complain));
        RepairDetailActivity_ c = open(complaints, "垃圾没有及时清运", "沈女士");
        click(c.findViewById(R.id.btn_send));
        toast("回复内容不能为空！");
        ((EditText) c.findViewById(R.id.edtTxt_description)).setText("稍后回复");
        // A failed send must leave both the send button and btn_two enabled.
        tapOffline(c.findViewById(R.id.btn_send));
        assertTrue(c.findViewById(R.id.btn_send).isEnabled() && c.findViewById(R.id.btn_two).isEnabled());
        ((EditText) c.findViewById(R.id.edtTxt_description)).setText("");
        // the camera: its intent, then its result as the camera app delivers it
        pictureSlot(c, 0);
        // Intents that leave the app are collected in AppHost.outside, and the last one is the
        // camera request.
        AppHost.Sent camera = AppHost.outside.get(AppHost.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("content://media/external/images/media/1", String.valueOf(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The picture is written to the file the app had indexed, before the camera's result is
        // delivered.
        jpeg(Gallery.scanned, Color.GREEN);
        // RESULT_OK comes with no data intent: the picture is only in the file.
        camera.reply(Activity.RESULT_OK, null);
        // One picture plus the add slot.
        assertEquals(2, ((GridView) c.findViewById(R.id.gv_picture)).getAdapter().getCount());
        // a picture gone before it is sent: the upload fails and both buttons work again
        File shot = new File(((FileInfo) ((GridView) c.findViewById(R.id.gv_picture)).getAdapter().getItem(0)).getFileUrl());
        File away = new File(shot.getPath() + ".away");
        assertTrue(shot.renameTo(away));
        click(c.findViewById(R.id.btn_send));
        assertEquals("文件上传失败！", AppHost.toast());
        assertTrue(c.findViewById(R.id.btn_send).isEnabled() && c.findViewById(R.id.btn_two).isEnabled());
        // Puts the file back for the final send.
        assertTrue(away.renameTo(shot));
        // the in-app image browser: two pictures shown, one chosen
        pictureSlot(c, 1);
        ImageBrowerActivity browser = waitFor(ImageBrowerActivity.class);
        GridView grid = browser.findViewById(R.id.gv);
        waitUntil("pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.ib));
        // The browser's done button has id 1 and shows the number chosen so far.
        TextView ok = browser.findViewById(1);
        assertEquals("完成(1/4)", ok.getText().toString());
        click(ok);
        // Two pictures plus the add slot, once the detail is on top again.
        waitUntil("two pictures", () -> AppHost.top() == c && ((GridView) c.findViewById(R.id.gv_picture)).getAdapter().getCount() == 3);
        // a voice note: too short first
        record(c, 300);
        assertEquals("录音时间太短", tips());
        record(c, 2100);
        GridView voices = c.findViewById(R.id.gv_voice);
        // One note plus the add slot.
        assertEquals(2, voices.getAdapter().getCount());
        // Playing the local note: the player finishes by itself, and pump lets the detail resume.
        voices.performItemClick(voices.getAdapter().getView(0, null, voices), 0, 0);
        pump();
        PlayAudioAcitity local = waitFor(PlayAudioAcitity.class);
        waitUntil("played", local::isFinishing);
        pump();
        ((EditText) c.findViewById(R.id.edtTxt_description)).setText("已安排保洁今天下午清运");
        click(c.findViewById(R.id.btn_send));
        // The stored reply shows its text and the duration 2" taken from the 2100 ms recording.
        waitUntil("sent", () -> "提交成功".equals(tips()) && screen(c).contains("[已安排保洁今天下午清运]") && screen(c).contains("[2\"]"));
        // the reply as stored: its voice note plays from the file server, its pictures are there
        ViewGroup reply = (ViewGroup) ((ViewGroup) c.findViewById(R.id.ll_replyList)).getChildAt(0);
        click(reply.findViewById(10));
        PlayAudioAcitity player = waitFor(PlayAudioAcitity.class);
        String url = player.getIntent().getStringExtra("key_path");
        // The note now plays from the file server on the same port, and downloading it must give
        // back the Mic header.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + AppHost.uums.getPort() + "/fms/files/") && url.endsWith(".amr"));
        assertTrue(new String(get(url)).startsWith("#!AMR"));
        waitUntil("played", player::isFinishing);
        pump();
        // Each picture opens the viewer with a URL whose download is not empty.
        for (int i = 0; i < 2; i++) {
            click(reply.findViewById(i));
            Activity viewer = waitFor(ImageViewerActivity.class);
            assertTrue(get(viewer.getIntent().getStringExtra("url")).length > 0);
            back(viewer);
        }
    }

    /**
     * Downloads the whole response body through a plain URL stream, closed by try-with-resources.
     */
    static byte[] get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The intent of the notification that tells of a stored message of this type. */
    Intent notice(ChatDAO dao, int type) {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent i = shadowOf(n.contentIntent).getSavedIntent();
            Unread u = i.hasExtra("_id") ? dao.getUnreadById(i.getStringExtra("_id")) : null;
            if (u != null && u.getType() == type) return i;
        }
        return null;
    }

    /** A notice of a repair bill, stored as it arrives, opened from its notification; marked read; "more" opens the bill; the older notice opens its own message. */
    @Test
    public void announcementFromAStoredMessage() throws Exception {
        // The app's XMPP service must be logged in before messages are sent to its account.
        XMPPService chat = (XMPPService) AppHost.service(XMPPService.class, null);
        waitUntil("the app on the chat server", chat::isAuthenticated);
        // A second client connects without TLS or SASL, on the port given as a system property,
        // and logs in as another account to send to the app.
        ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getProperty("test.xmppPort")));
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        cfg.setSASLAuthenticationEnabled(false);
        XMPPConnection office = new XMPPConnection(cfg);
        office.connect();
        office.login("80002", "123456", "office");
        // The subject carries the message type and the body a JSON bill id, service type and
        // remark. The complaint's message goes first.
        for (String[] n : new String[][] {{"1020003", "C2003", "4", "投诉单已分配"}, {"1020002", "R1003", "1", "报修单待处理"}}) {
            Message m = new Message("80001@127.0.0.1", Message.Type.chat);
            m.setSubject(n[0]);
            m.setBody("{\"id\":\"" + n[1] + "\",\"serviceTypeId\":\"" + n[2] + "\",\"msgRemark\":\"" + n[3] + "\"}");
            office.sendPacket(m);
        }
        ChatDAO dao = ChatDAO.getInstance(main);
        // A one-element array carries the found intent out of the lambda, whose captured locals
        // must be effectively final.
        Intent[] tap = {null};
        waitUntil("the notice", () -> (tap[0] = notice(dao, 1020002)) != null);
        office.disconnect();
        String id = tap[0].getStringExtra("_id");
        // The stored message's unread field is 0 before the notice is opened and must be 1 after
        // opening, as checked at 631.
        assertEquals(0, dao.getUnreadById(id).getUnread());
        AppHost.launch(tap[0]);
        pump();
        Activity info = waitFor(AnnounceInfoActivity_.class);
        assertTrue(screen(info), screen(info).contains("[物业报修]") && screen(info).contains("报修单待处理"));
        assertEquals(1, dao.getUnreadById(id).getUnread());
        // "more" opens the bill the message names.
        click(info.findViewById(R.id.more));
        RepairDetailActivity_ bill = waitFor(RepairDetailActivity_.class);
        waitUntil("R1003", () -> screen(bill).contains("[周先生]") && screen(bill).contains("[上门服务]"));
        Intent older = notice(dao, 1020003); // the complaint's notice, shown before the repair's
        assertTrue("the complaint's notice opens another message", older != null);
        Activity complaint = AppHost.launch(older);
        assertTrue(screen(complaint), screen(complaint).contains("[投诉建议]") && screen(complaint).contains("投诉单已分配"));
    }

    /** What the detail offers follows the bill's state, its refund and the owner; a row of the appended page opens its own bill. */
    @Test
    public void detailActionsFollowStateAndOwner() {
        ListView lv = list(repairs);
        // The adapter's last item is the footer, and tapping it appends page two: 23 rows.
        click(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
        waitUntil("page 2", () -> rows(lv).size() == 23);
        RepairDetailActivity_ done = open(repairs, "阳光花园9栋", "钱先生");
        assertTrue(screen(done), screen(done).contains("[订单成功：用户确认并评价]") && !screen(done).contains("[补交费用]"));
        back(done);
        // The third column lists every action label the detail must show. Each of the six labels
        // below must appear exactly when listed, e.g. "[分配][处理]" means assign and accept are shown
        // and the other four are not. The brackets keep "[处理]" from matching "[处理中]".
        String[][] cases = {
                {"冰箱冷藏室不制冷", "褚先生", ""}, // 待付款: nothing to do yet
                {"楼道灯不亮", "卫先生", "[分配][处理]"}, // free: no extra fee
                {"客厅插座没电", "孙女士", ""}, // 待处理 by another worker
                {"全屋保洁两小时", "冯先生", ""}}; // refunded and closed
        for (String[] k : cases) {
            RepairDetailActivity_ d = open(repairs, k[0], k[1]);
            String shown = screen(d);
            for (String b : new String[] {"[分配]", "[处理]", "[开始处理]", "[处理完成]", "[补交费用]", "[订单关闭]"}) {
                assertEquals(k[0] + " " + b + " in " + shown, k[2].contains(b), shown.contains(b));
            }
            back(d);
        }
        click(main.findViewById(R.id.rdoBtn_complain));
        RepairDetailActivity_ other = open(complaints, "地下车库车位", "韩先生");
        // A complaint being handled by another worker offers no reply and no finish.
        assertTrue(screen(other), screen(other).contains("[处理中：王芳开始处理]") && c(other, R.id.btn_send)
                && !screen(other).contains("[处理完成]"));
        back(other);
        RepairDetailActivity_ closed = open(complaints, "物业费收据开错", "朱先生");
        assertTrue(screen(closed), screen(closed).contains("[订单关闭]") && c(closed, R.id.btn_send) && !screen(closed).contains("[分配]"));
    }

    /** The view is not on screen. */
    static boolean c(Activity a, int id) {
        return !a.findViewById(id).isShown();
    }

    /** The search screen hands its keyword back to the list on screen, which narrows. */
    @Test
    public void searchNarrowsTheListOnScreen() {
        search("马桶");
        waitUntil("马桶", () -> rows(list(repairs)).size() == 1 && rows(list(repairs)).get(0).contains("卫生间马桶堵塞"));
        assertEquals(5, rows(list(complaints)).size());
        click(main.findViewById(R.id.rdoBtn_complain));
        search("停车场");
        waitUntil("nothing", () -> rows(list(complaints)).isEmpty() && screen(main).contains("暂无投诉单"));
        search("电梯");
        waitUntil("电梯", () -> rows(list(complaints)).size() == 1 && rows(list(complaints)).get(0).contains("电梯经常停运"));
        search("");
        waitUntil("all", () -> rows(list(complaints)).size() == 5);
        assertEquals(1, rows(list(repairs)).size());
    }

    /**
     * Types the keyword on the search screen and submits. The main screen must come back on top.
     */
    void search(String keyword) {
        click(main.findViewById(R.id.btn_taskcenter_search));
        SearchPropertyInfoActivity_ s = waitFor(SearchPropertyInfoActivity_.class);
        ((EditText) s.findViewById(R.id.etxt)).setText(keyword);
        click(s.findViewById(R.id.btn_search));
        waitFor(MainActivity_.class);
    }

    /** Calling the resident hands the dialer the resident's number, for a repair and for a complaint. */
    @Test
    public void callTheResident() {
        RepairDetailActivity_ r = open(repairs, "卫生间马桶堵塞", "周先生");
        click(r.findViewById(R.id.btn_takephone));
        AppHost.Sent call = AppHost.outside.get(AppHost.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        assertEquals("tel:13900000013", call.intent.getDataString());
        back(r);
        click(main.findViewById(R.id.rdoBtn_complain));
        RepairDetailActivity_ c = open(complaints, "地下车库车位", "韩先生");
        click(c.findViewById(R.id.btn_takephone));
        call = AppHost.outside.get(AppHost.outside.size() - 1);
        assertEquals("tel:13900000023", call.intent.getDataString());
        assertEquals(2, AppHost.outside.size());
    }

    /** Choosing a community narrows both lists; "全部" widens them again. */
    @Test
    public void communityFilterNarrowsBothLists() {
        TextView community = main.findViewById(R.id.txt_community);
        choose(community, "翠湖苑");
        waitUntil("翠湖苑 only", () -> rows(list(repairs)).size() == 10 && rows(list(complaints)).size() == 2);
        assertEquals("翠湖苑", community.getText().toString());
        assertEquals(10, count(rows(list(repairs)), "翠湖苑"));
        assertEquals(2, count(rows(list(complaints)), "翠湖苑"));
        choose(community, "阳光花园");
        waitUntil("阳光花园 only", () -> count(rows(list(repairs)), "阳光花园") == 13 && rows(list(repairs)).size() == 13
                && count(rows(list(complaints)), "阳光花园") == 3 && rows(list(complaints)).size() == 3);
        choose(community, "全部");
        waitUntil("all again", () -> rows(list(repairs)).size() == 20 && rows(list(complaints)).size() == 5);
    }

    /** The repair list's state, date and keyword filters, pull to refresh, and the next page. */
    @Test
    public void repairListFiltersRefreshesAndLoadsTheNextPage() {
        ListView lv = list(repairs);
        // The first row and the twentieth make up the baseline page that later steps compare
        // against.
        assertTrue(rows(lv).get(0).contains("楼道灯不亮") && rows(lv).get(19).contains("翠湖苑"));
        // load more: the footer brings page 2 after page 1
        List<String> first = rows(lv);
        click(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
        waitUntil("page 2", () -> rows(lv).size() == 23);
        // Page two is appended: the first 20 rows stay unchanged and three follow.
        assertEquals(first, rows(lv).subList(0, 20));
        assertTrue(rows(lv).get(22), rows(lv).get(21).contains("翠湖苑10栋") && rows(lv).get(22).contains("阳光花园9栋"));
        // pull to refresh, as a finger drags the list down: page 1 again
        pull(lv);
        waitUntil("refreshed", () -> rows(lv).size() == 20);
        assertEquals(first, rows(lv));
        // state filter
        choose(repairs.findViewById(R.id.txt_state), "处理中");
        waitUntil("处理中", () -> rows(lv).size() == 1 && rows(lv).get(0).contains("卫生间马桶堵塞"));
        choose(repairs.findViewById(R.id.txt_state), "待分配");
        waitUntil("待分配", () -> rows(lv).size() == 3);
        // date filter: one day
        click(repairs.findViewById(R.id.ll_left));
        // The date dialog's wheels are set by index. The year wheel's index is the year minus
        // 1900, and month and day count from zero, so 11 and 0 pick the twelfth month and its
        // first day.
        Dialog date = dialog();
        ((WheelView) date.findViewById(R.id.year)).setCurrentItem(2026 - 1900);
        ((WheelView) date.findViewById(R.id.month)).setCurrentItem(11);
        ((WheelView) date.findViewById(R.id.day)).setCurrentItem(0);
        click(date.findViewById(R.id.btn_datetime_sure));
        waitUntil("2026-12-01", () -> rows(lv).size() == 1 && rows(lv).get(0).contains("厨房水管漏水"));
        assertEquals("2026-12-01", ((TextView) repairs.findViewById(R.id.tv_date)).getText().toString());
        // a day without bills shows the empty text
        click(repairs.findViewById(R.id.ll_left));
        ((WheelView) dialog().findViewById(R.id.day)).setCurrentItem(1);
        click(dialog().findViewById(R.id.btn_datetime_sure));
        waitUntil("empty", () -> rows(lv).isEmpty() && screen(main).contains("暂无报修单"));
        click(repairs.findViewById(R.id.ll_left));
        // btn_head drops the date and keeps the state filter, so the three pending-assign bills
        // come back.
        click(dialog().findViewById(R.id.btn_head));
        waitUntil("待分配 at any date", () -> rows(lv).size() == 3); // its answer first, so it cannot land last
        choose(repairs.findViewById(R.id.txt_state), "全部");
        waitUntil("all", () -> rows(lv).size() == 20);
    }

    /**
     * Drags a finger down the list: down at y 10, ten moves from 60 to 600 in steps of 60 with
     * times t+y, then up at 600 at t+700. The 590 px pull from the top starts a refresh of page
     * one.
     */
    static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        pump();
    }
}
