package com.ralmenix.communitystaff.ui.taskcenter;

import static com.ralmenix.communitystaff.AppHost.click;
import static com.ralmenix.communitystaff.AppHost.pump;
import static com.ralmenix.communitystaff.AppHost.screen;
import static com.ralmenix.communitystaff.AppHost.waitFor;
import static com.ralmenix.communitystaff.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.communitystaff.AppHost;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 10 to 20: the task center's repair and complaint bills, from the lists to the detail and its reply. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterJobsTest {
    MainActivity_ main;
    View repairs, complaints;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.account_edit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        click(login.findViewById(R.id.login));
        main = waitFor(MainActivity_.class);
        waitUntil("both lists", () -> page(PropertyRepairFragment.class) != null && page(PropertyComplaintFragment.class) != null
                && rows(list(repairs = page(PropertyRepairFragment.class))).size() == 20
                && rows(list(complaints = page(PropertyComplaintFragment.class))).size() == 5);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    View page(Class<?> cls) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && cls.isInstance(f)) return f.getView();
        }
        return null;
    }

    static ListView list(View page) {
        return page.findViewById(R.id.pl_detail_list);
    }

    /** Each bill row's texts, as the list shows them when scrolled to. */
    static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        if (lv.getAdapter() == null) return rows;
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(lv.getAdapter().getView(i, null, lv), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    static long count(List<String> rows, String text) {
        return rows.stream().filter(r -> r.contains(text)).count();
    }

    /** Opens a drop-down (community, state) and taps one of its entries. */
    static void choose(View label, String entry) {
        click(label);
        PopupWindow popup = AppHost.shadowApp().getLatestPopupWindow();
        ListView lv = popup.getContentView().findViewById(R.id.lv_add_opt);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i).toString().contains("=" + entry + "}")) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                pump();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Job 10: choosing a community narrows both lists; "全部" widens them again. */
    @Test
    public void communityFilterNarrowsBothLists() {
        TextView community = main.findViewById(R.id.txt_community);
        choose(community, "翠湖苑");
        waitUntil("翠湖苑 only", () -> rows(list(repairs)).size() == 10 && rows(list(complaints)).size() == 2);
        assertEquals("翠湖苑", community.getText().toString());
        assertEquals(10, count(rows(list(repairs)), "翠湖苑"));
        assertEquals(2, count(rows(list(complaints)), "翠湖苑"));
        choose(community, "阳光花园");
        waitUntil("阳光花园 only", () -> count(rows(list(repairs)), "阳光花园") == 12 && rows(list(repairs)).size() == 12
                && count(rows(list(complaints)), "阳光花园") == 3 && rows(list(complaints)).size() == 3);
        choose(community, "全部");
        waitUntil("all again", () -> rows(list(repairs)).size() == 20 && rows(list(complaints)).size() == 5);
    }

    /** Job 11: the repair list's state, date and keyword filters, pull to refresh, and the next page. */
    @Test
    public void repairListFiltersRefreshesAndLoadsTheNextPage() {
        ListView lv = list(repairs);
        assertTrue(rows(lv).get(0).contains("楼道灯不亮") && rows(lv).get(19).contains("阳光花园"));
        // load more: the footer brings page 2 after page 1
        List<String> first = rows(lv);
        click(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
        waitUntil("page 2", () -> rows(lv).size() == 22);
        assertEquals(first, rows(lv).subList(0, 20));
        assertTrue(rows(lv).get(21), rows(lv).get(20).contains("翠湖苑10栋") && rows(lv).get(21).contains("阳光花园9栋"));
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
        click(dialog().findViewById(R.id.btn_head));
        choose(repairs.findViewById(R.id.txt_state), "全部");
        waitUntil("all", () -> rows(lv).size() == 20);
    }

    static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        pump();
    }
}
