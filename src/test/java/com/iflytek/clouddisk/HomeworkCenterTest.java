/*
 * Robolectric tests that drive the disk hall as a signed-in teacher: openCard signs in, opens the
 * hall, clicks a card and opens whatever activity that card starts. The homework tests first
 * assign a homework under a title made unique by the nano clock, then wait for it in the centre's
 * list before checking its rows, the report intent, the class filter popup and the empty state.
 * The exam test follows a list row to a web report and reads the page that report loads. Homework
 * assigned by one test stays on the server, so later tests may see it.
 */
package com.iflytek.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.iflytek.clouddisk.activity.CloudDiskExamActivity;
import com.iflytek.clouddisk.activity.HallActivity;
import com.iflytek.clouddisk.activity.HomeWorkActivity;
import com.iflytek.eclass.views.HomeworkAnalysisDetailView;
import com.iflytek.eclass.views.HomeworkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.FleafWebView;

/** The disk hall's homework centre and its answer-result report, and exams. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkCenterTest {

    /** Opens the disk hall as the given teacher and clicks one of its cards once the cards are shown. */
    static Activity openCard(String teacher, int card) throws Exception {
        // Signing in comes first so that the hall loads this teacher's cards.
        Jobs.signIn(teacher);
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        // The cards appear only after loading, so findViewById returns null until then and an
        // earlier click would throw.
        Jobs.waitFor("the hall's cards", () -> hall.findViewById(card) != null);
        hall.findViewById(card).performClick();
        // The card starts a new activity, so the test opens the intent the hall last started.
        return Jobs.open(Jobs.nextStarted(hall));
    }

    @Test
    public void teacherSeesAssignedHomeworkInTheCentreAndOpensItsReport() throws Exception {
        // nanoTime modulo 1e9 keeps at most nine digits, for example "HC123456789", so repeated
        // runs do not match a homework left over from an earlier run.
        String title = "HC" + System.nanoTime() % 1000000000L;
        // The returned id is compared below with the id passed to the report.
        int id = HomeworkTest.assign(title, 1);
        HomeWorkActivity centre = (HomeWorkActivity) openCard("teacher1", R.id.item_homework);
        ListView list = centre.findViewById(R.id.list_view);
        Jobs.waitFor("the homework listed", () -> CloudDiskTest.indexOf(list, title) >= 0);
        // The wait keeps no result, so the row is looked up again; it is known to be at least 0
        // here.
        int row = CloudDiskTest.indexOf(list, title);
        StringBuilder shown = new StringBuilder();
        // A fresh row view built by the adapter is used, so the check works even when the row is
        // off screen and not laid out.
        Jobs.collectText(list.getAdapter().getView(row, null, list), shown);
        assertTrue(shown.toString(), shown.toString().contains("三年级一班"));
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_report).performClick();
        Intent report = Jobs.nextStarted(centre);
        assertEquals(HomeworkAnalysisDetailView.class.getName(), report.getComponent().getClassName());
        // A missing extra yields -1 and so fails the comparison with the assigned id.
        assertEquals(id, report.getIntExtra(HomeworkAnalysisDetailView.EXTRA_HOMEWORK_ID, -1));
        // the answer-result page is handed the homework's class and id once it has loaded
        WebView page = Jobs.open(report).findViewById(R.id.web_view);
        // Turns the asset URL into a path inside the assets folder; open throws if the page is not
        // packaged, which fails the test.
        page.getContext().getAssets().open(shadowOf(page).getLastLoadedUrl().replace("file:///android_asset/", "")).close(); // the page ships
        // The shadow runs no page script, so onPageFinished is called by hand to make the client
        // load its score_overview call.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The call must end with the class id '301' followed by this homework's id.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("score_overview(")
                && shadowOf(page).getLastLoadedUrl().contains("','301','" + id + "')"));
    }

    @Test
    public void centreShowsNoDataAloneWhenItHasNoHomework() throws Exception {
        // teacher2 has no class, unless EclassHomeTest ran first and joined 三年级二班 (the stand-in keeps it)
        HomeWorkActivity centre = (HomeWorkActivity) openCard("teacher2", R.id.item_homework);
        ListView list = centre.findViewById(R.id.list_view);
        View empty = centre.findViewById(R.id.emptyView);
        // The adapter's count includes header and footer views, so only rows beyond those are
        // homework.
        java.util.function.BooleanSupplier rows = () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        // Either outcome ends the wait, whether or not teacher2 belongs to a class.
        Jobs.waitFor("暂无数据 or the homework", () -> empty.isShown() || rows.getAsBoolean());
        // Exactly one of the list and the empty view must show: the list when there are rows, the
        // empty view otherwise.
        assertEquals(rows.getAsBoolean(), list.isShown() && !empty.isShown());
        // beside the list, the page holds none of a homework row's parts
        java.util.Set<String> shown = new java.util.TreeSet<>();
        ViewGroup page = (ViewGroup) list.getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            // The list itself is skipped, so only the page's other parts are scanned.
            if (page.getChildAt(i) != list) {
                shown.addAll(Jobs.shownIds(page.getChildAt(i)));
            }
        }
        // Only the ids a homework row uses are kept, so an empty set, printed as "[]", means no
        // row part shows outside the list.
        shown.retainAll(java.util.Arrays.asList("iv_icon", "tv_hw_title", "tv_hw_class", "tv_hw_time", "tv_report", "tv_submit_statistic", "btn_report"));
        assertEquals("[]", shown.toString());
    }

    @Test
    public void centresClassFilterFirstMarksAllClassesAsChosen() throws Exception {
        HomeWorkActivity centre = (HomeWorkActivity) openCard("teacher1", R.id.item_homework);
        ListView list = centre.findViewById(R.id.list_view);
        Jobs.waitFor("暂无数据 or the homework", () -> centre.findViewById(R.id.emptyView).isShown()
                || list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        centre.findViewById(R.id.widget_header_title).performClick();
        // Clicking the header title opens a popup whose content view is the class list.
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(0, CloudDiskTest.indexOf(classes, "全部班级"));
        // The first row's check image is visible, marking 全部班级 as the chosen class.
        assertEquals(View.VISIBLE, classes.getAdapter().getView(0, null, classes).findViewById(R.id.img).getVisibility());
    }

    @Test
    public void teacherListsExamsAndOpensAReport() throws Exception {
        CloudDiskExamActivity exams = (CloudDiskExamActivity) openCard("teacher1", R.id.item_exam);
        org.junit.Assert.assertFalse(Jobs.shownIds(exams.getWindow().getDecorView()).contains("class_select_outside"));
        ListView list = exams.findViewById(R.id.stu_homework_list);
        Jobs.waitFor("the class's exam", () -> CloudDiskTest.indexOf(list, "期中数学测验") >= 0);
        int row = CloudDiskTest.indexOf(list, "期中数学测验");
        list.getAdapter().getView(row, null, list).findViewById(R.id.check_report).performClick();
        Intent page = Jobs.nextStarted(exams);
        assertEquals(FleafWebView.class.getName(), page.getComponent().getClassName());
        // The report URL must carry this exam's id.
        assertTrue(page.getStringExtra("key_url"), page.getStringExtra("key_url").contains("examId=E2601"));
        // the page the web view loads shows the marks of that exam in that class
        WebView view = Jobs.open(page).findViewById(R.id.webview);
        Jobs.waitFor("the report page loaded", () -> shadowOf(view).getLastLoadedUrl() != null);
        // The loaded URL is fetched for real over java.net.URL, so the report server must be
        // reachable.
        try (java.io.InputStream in = new java.net.URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            String shown = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // One student's mark must show, and a student from outside that class must not.
            assertTrue(shown, shown.contains("期中数学测验") && shown.contains("<td>李小明</td><td>92</td>") && !shown.contains("张小红"));
        }
    }

    @Test
    public void centreShowsOnlyTheChosenClasssHomework() throws Exception {
        String title = "HF" + System.nanoTime() % 1000000000L;
        HomeworkTest.assign(title, 1); // to 三年级一班
        HomeWorkActivity centre = (HomeWorkActivity) openCard("teacher1", R.id.item_homework);
        ListView list = centre.findViewById(R.id.list_view);
        Jobs.waitFor("the homework listed", () -> CloudDiskTest.indexOf(list, title) >= 0);
        centre.findViewById(R.id.widget_header_title).performClick();
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int other = CloudDiskTest.indexOf(classes, "三年级二班");
        // The row index serves as both position and id of the click.
        classes.performItemClick(null, other, other);
        // The filter reloads asynchronously, so the test waits until the class-one homework has
        // left the list.
        Jobs.waitFor("the other class's homework", () -> CloudDiskTest.indexOf(list, title) < 0);
        // Every remaining row, headers included, must not name 三年级一班.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder shown = new StringBuilder();
            Jobs.collectText(list.getAdapter().getView(i, null, list), shown);
            assertTrue(shown.toString(), !shown.toString().contains("三年级一班"));
        }
    }
}
