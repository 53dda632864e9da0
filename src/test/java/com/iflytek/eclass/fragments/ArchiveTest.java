package com.iflytek.eclass.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iflytek.JXTMain;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.api.asyncupload.AsyncUploadService;
import com.iflytek.eclass.views.AddGrowthView;
import com.iflytek.eclass.views.ArchiveView;
import com.iflytek.eclass.views.HomeworkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** The growth archive: opening it from the "me" tab, remarks, growth records. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /** Opens the archive the way the "me" tab does and waits until its sections have loaded. */
    private static ArchiveFragment openArchive(JXTMain main) {
        main.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.me_archives) != null);
        main.findViewById(R.id.me_archives).performClick();
        Jobs.waitFor("the archive", () -> current(main) instanceof ArchiveFragment);
        ArchiveFragment archive = (ArchiveFragment) current(main);
        Jobs.waitFor("the student's terms", () -> ((android.widget.TextView) archive.getView().findViewById(R.id.archive_term_name)).length() > 0);
        return archive;
    }

    private static Fragment current(JXTMain main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArchiveFragment && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static boolean shows(ListView list, String text) {
        return rowOf(list, text) >= 0;
    }

    /** The position of the first row of a list that shows the given text, -1 when none does. */
    private static int rowOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            Jobs.collectText(adapter.getView(i, null, list), row);
            if (row.toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Writes a remark with the archive's 写寄语 and hands the written text back to the archive. */
    private static void writeRemark(Activity main, View archive, String word) throws Exception {
        archive.findViewById(R.id.writer_send_word_btn).performClick();
        Intent request = Jobs.nextStarted(main);
        Activity write = Jobs.open(request);
        ((EditText) write.findViewById(R.id.define_content)).setText(word);
        write.findViewById(R.id.save).performClick();
        shadowOf(main).receiveResult(request, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
    }

    @Test
    public void parentWritesARemarkThatTheArchiveShowsAgain() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        String word = "好好学习" + System.nanoTime();
        writeRemark(main, openArchive(main).getView(), word);

        // a new visit loads the remarks from the server
        main.getSupportFragmentManager().popBackStackImmediate();
        ListView again = openArchive(main).getView().findViewById(R.id.send_word_list);
        Jobs.waitFor("the remark from the server", () -> shows(again, word));
    }

    @Test
    public void parentAddsAGrowthRecordWithAPhotoThatTheArchiveShows() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        // as the archive's add button opens it: a video of one's own shows in its part until it is deleted
        AddGrowthView empty = Robolectric.buildActivity(AddGrowthView.class, new Intent(main, AddGrowthView.class)).setup().get();
        assertEquals("", HomeworkTest.attachmentPartsShown(empty));
        assertEquals("返回\n成长记录\n确定\n", HomeworkTest.topBar(empty, R.id.back, R.id.sure));
        String[] words = {"图片", "录音", "视频"}; // each attachment button carries its word under its disc
        int[] buttons = {R.id.img_pic, R.id.img_recorder, R.id.img_video};
        for (int i = 0; i < buttons.length; i++) {
            View button = empty.findViewById(buttons[i]);
            assertTrue(button.isShown() && button.getBackground() != null && words[i].contentEquals(button.getContentDescription()));
        }
        HomeworkTest.shootVideo(empty);
        assertEquals("video_preview_img video_length btn_delete_video_img", HomeworkTest.attachmentPartsShown(empty));
        empty.findViewById(R.id.btn_delete_video_img).performClick();
        assertEquals("", HomeworkTest.attachmentPartsShown(empty));

        File photo = File.createTempFile("growth", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> urls = new ArrayList<>();
        urls.add(photo.getPath());
        urls.add(photo.getPath());
        // as the album opens it with the picked photos, which stand side by side
        Intent intent = new Intent(main, AddGrowthView.class).putStringArrayListExtra("urls", urls).putExtra("from_type", "from_album");
        AddGrowthView add = Robolectric.buildActivity(AddGrowthView.class, intent).setup().get();
        android.view.ViewGroup grid = add.findViewById(R.id.picgrid);
        Jobs.waitFor("the photos laid out", () -> grid.getChildCount() >= 2 && grid.getChildAt(1).getWidth() > 0);
        assertTrue(grid.getChildAt(0).getTop() == grid.getChildAt(1).getTop() && grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight());
        // with pictures picked 录音 is dimmed grey as 图片 is
        assertEquals(middle(add, R.id.img_pic), middle(add, R.id.img_recorder));
        String text = "第一次骑车" + System.nanoTime();
        ((EditText) add.findViewById(R.id.post_description)).setText(text);
        add.findViewById(R.id.sure).performClick();

        // the photo goes up in the background upload service
        Intent[] upload = new Intent[1];
        Jobs.waitFor("the upload service", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && AsyncUploadService.class.getName().equals(next.getComponent().getClassName())) {
                upload[0] = next;
            }
            return upload[0] != null;
        });
        int[] status = new int[1];
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent broadcast) {
                int s = broadcast.getIntExtra(AsyncUploadService.STATUS, 0);
                if (s == AsyncUploadService.STATUS_COMPLETED || s == AsyncUploadService.STATUS_ERROR) {
                    status[0] = s;
                }
            }
        }, new android.content.IntentFilter(AsyncUploadService.getActionBroadcast()));
        Robolectric.buildService(AsyncUploadService.class, upload[0]).create().startCommand(0, 1);
        Jobs.waitFor("the upload", () -> status[0] != 0);
        assertEquals(AsyncUploadService.STATUS_COMPLETED, status[0]);

        ListView growth = openArchive(main).getView().findViewById(R.id.growth_listview_all);
        Jobs.waitFor("the growth record", () -> shows(growth, text));
    }

    /** The colour at the middle of an attachment button's picture. */
    private static int middle(Activity screen, int id) {
        Bitmap picture = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** A student's archive as a teacher opens it from a row of the class roster. */
    private static Activity studentArchive() {
        Activity archive = Robolectric.buildActivity(ArchiveView.class, studentArchiveIntent()).setup().get();
        Jobs.waitFor("the student's terms", () -> ((android.widget.TextView) archive.findViewById(R.id.archive_term_name)).length() > 0);
        return archive;
    }

    private static Intent studentArchiveIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveView.class);
        intent.putStringArrayListExtra("listUserName", new ArrayList<>(java.util.Arrays.asList("李小明")));
        intent.putStringArrayListExtra("listUid", new ArrayList<>(java.util.Arrays.asList("10003")));
        intent.putStringArrayListExtra("listActive", new ArrayList<>(java.util.Arrays.asList("true")));
        intent.putExtra("currPosition", 0);
        intent.putExtra("className", "三年级一班");
        intent.putExtra("classId", "301");
        return intent;
    }

    @Test
    public void growthTabLoadsTheArchiveOpenedOfflineOnceTheNetworkIsBack() throws Exception {
        Jobs.signIn("teacher1");
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = manager.getActiveNetworkInfo();
        org.robolectric.shadows.ShadowConnectivityManager net = shadowOf(manager);
        net.setActiveNetworkInfo(null);
        Activity archive = Robolectric.buildActivity(ArchiveView.class, studentArchiveIntent()).setup().get();
        net.setActiveNetworkInfo(up);
        archive.findViewById(R.id.archive_tab_button1).performClick();
        Jobs.waitFor("the student's terms", () -> ((android.widget.TextView) archive.findViewById(R.id.archive_term_name)).length() > 0);
    }

    @Test
    public void teacherWritesARemarkInAStudentsArchive() throws Exception {
        Jobs.signIn("teacher1");
        Activity archive = studentArchive();
        archive.findViewById(R.id.writer_send_word_btn).performClick();
        Intent request = Jobs.nextStarted(archive);
        Activity write = Jobs.open(request);
        write.findViewById(R.id.save).performClick();
        assertEquals("寄语内容不能为空！", Jobs.latestToastText().trim());
        String stamp = String.valueOf(System.nanoTime());
        String word = "继续努力" + stamp;
        ((EditText) write.findViewById(R.id.define_content)).setText(word);
        write.findViewById(R.id.save).performClick();
        shadowOf(archive).receiveResult(request, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // the save goes out on its own; the archive is opened again once the server holds it, as a user would come back later
        Jobs.waitFor("the remark to reach the server", () -> {
            try {
                return com.iflytek.clouddisk.CloudDiskTest.get(UrlConfig.ARCHIVE_GET_REMARK + "&userId=10003").contains(stamp);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        ListView again = studentArchive().findViewById(R.id.send_word_list);
        Jobs.waitFor("the remark from the server", () -> shows(again, word));
    }

    @Test
    public void aRemarkThatFailsToGoOutIsTakenBackForParentAndTeacher() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        failedRemarkIsTakenBack(main, openArchive(main).getView());
        Jobs.signIn("teacher1");
        Activity archive = studentArchive();
        failedRemarkIsTakenBack(archive, archive.getWindow().getDecorView());
    }

    /** Writes a remark while the network is down: it shows on top at once, then leaves the list with a failure toast. */
    private static void failedRemarkIsTakenBack(Activity host, View archive) throws Exception {
        java.lang.reflect.Field field = com.iflytek.eclass.utilities.AsyncHttpWrapper.class.getDeclaredField("mHttpClient");
        field.setAccessible(true);
        com.loopj.android.http.AsyncHttpClient client = (com.loopj.android.http.AsyncHttpClient)
                field.get(com.iflytek.eclass.mvc.EClassApplication.getApplication().getClient());
        client.setProxy("127.0.0.1", 9); // the app's client now reaches only a proxy that is not there
        ListView remarks = archive.findViewById(R.id.send_word_list);
        String word = "没送出" + System.nanoTime();
        writeRemark(host, archive, word);
        assertTrue(shows(remarks, word));
        Jobs.waitFor("the remark taken back", () -> !shows(remarks, word));
        assertTrue(Jobs.latestToastText().contains("网络连接"));
        client.getHttpClient().getParams().removeParameter(cz.msebera.android.httpclient.conn.params.ConnRoutePNames.DEFAULT_PROXY);
    }

    @Test
    public void remarksAreWrittenOnlyInTheNewestTerm() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        ArchiveFragment fragment = openArchive(main);
        View archive = fragment.getView();
        String stamp = " " + System.nanoTime();
        writeRemark(main, archive, "先写的" + stamp);
        writeRemark(main, archive, "后写的" + stamp);
        // the parent's head has no 上一个, 下一个 or 家长: only the teacher's head wires them
        assertEquals(java.util.Collections.emptyList(), Jobs.shownAmong(archive, R.id.archive_head_left, R.id.archive_head_right, R.id.connect_to_parent));
        View write = archive.findViewById(R.id.writer_send_word_btn);
        // the archive opens on the newest term, and each term shows the tests dated in it
        showsTerm(archive, "2026-2027学年 上学期", "十一月数学模考", "六月数学模考");
        archive.findViewById(R.id.archive_term_next).performClick();
        assertEquals(archive.getContext().getString(R.string.archive_no_nextterm), Jobs.latestToastText().trim());

        archive.findViewById(R.id.archive_term_pre).performClick();
        Jobs.waitFor("the earlier term", () -> write.getVisibility() == View.GONE);
        showsTerm(archive, "2025-2026学年 下学期", "六月数学模考", "十一月数学模考");
        archive.findViewById(R.id.archive_term_pre).performClick();
        assertEquals(archive.getContext().getString(R.string.archive_no_preterm), Jobs.latestToastText().trim());
        archive.findViewById(R.id.archive_term_next).performClick();
        Jobs.waitFor("the newest term", () -> write.getVisibility() == View.VISIBLE);
        showsTerm(archive, "2026-2027学年 上学期", "十一月数学模考", "六月数学模考");
        // the term's remarks come again newest first, as the archive put the new ones on top
        ListView remarks = archive.findViewById(R.id.send_word_list);
        Jobs.waitFor("both remarks again", () -> shows(remarks, "先写的" + stamp) && shows(remarks, "后写的" + stamp));
        assertTrue(rowOf(remarks, "后写的" + stamp) < rowOf(remarks, "先写的" + stamp));
    }

    /** Waits until the archive shows the term's label and a test of that term, and not another term's test. */
    private static void showsTerm(View archive, String label, String test, String otherTermsTest) {
        ListView tests = archive.findViewById(R.id.test_list);
        Jobs.waitFor(label + " with " + test, () -> label.contentEquals(((android.widget.TextView) archive.findViewById(R.id.archive_term_name)).getText())
                && shows(tests, test) && !shows(tests, otherTermsTest));
    }

    /** A teacher's praise of student1 with an item, as the roster sends it; an own item (type 3) is first added to the teacher's templates. */
    private static void praise(String item, boolean own, int times) throws Exception {
        String name = java.net.URLEncoder.encode(item, "UTF-8");
        String id = "1";
        if (own) {
            java.util.regex.Matcher added = java.util.regex.Pattern.compile("\"appraiseId\": (\\d+)").matcher(
                    com.iflytek.clouddisk.CloudDiskTest.get(UrlConfig.APPRAISE_ADD_ITEM_URL + "&ownerId=10001&type=3&content=" + name));
            assertTrue(added.find());
            id = added.group(1);
        }
        for (int i = 0; i < times; i++) {
            com.iflytek.clouddisk.CloudDiskTest.get(UrlConfig.APPRAISE_ADD_URL + "&studentId=10003&teacherId=10001&type="
                    + (own ? 3 : 1) + "&appraiseItemId=" + id + "&appraiseItemName=" + name);
        }
    }

    /** The texts of the top rows of the praise a screen shows, one a line. */
    private static String topPraise(View screen) {
        int[] ids = {R.id.posTop1_tv, R.id.posTop2_tv, R.id.posTop3_tv, R.id.posOther_tv};
        java.util.List<String> shown = Jobs.shownAmong(screen, ids);
        StringBuilder rows = new StringBuilder();
        for (int id : ids) {
            if (shown.contains(screen.getResources().getResourceEntryName(id))) {
                rows.append(((android.widget.TextView) screen.findViewById(id)).getText()).append('\n');
            }
        }
        return rows.toString();
    }

    /** Whether a view lies in a scrolling container, so that it can be scrolled to on a small screen. */
    private static boolean scrolls(View view) {
        for (android.view.ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof android.widget.ScrollView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void parentSeesATeachersPraiseInThePerformanceDetails() throws Exception {
        // five kinds of praise, two of them the teacher's own: the three most given show, most first, the rest as 其他
        long n = System.nanoTime() % 100000;
        String item = "积极发言" + n;
        // above the most given item so far, which a rerun of this test leaves in the stand-in
        java.util.regex.Matcher most = java.util.regex.Pattern.compile("\"totalItem\": (\\d+)").matcher(
                com.iflytek.clouddisk.CloudDiskTest.get(UrlConfig.ARCHIVE_GET_APPRAISE + "&studentId=10003"));
        int base = most.find() ? Integer.parseInt(most.group(1)) : 0;
        praise("自定" + n, true, base + 9);
        praise("认真" + n, false, base + 8);
        praise("自创" + n, true, base + 7);
        praise("守时" + n, false, 2);
        praise(item, false, 1);

        JXTMain main = Jobs.signIn("parent1");
        View archive = openArchive(main).getView();
        Jobs.waitFor("the praise count", () -> archive.findViewById(R.id.performance_no_data).getVisibility() == View.GONE);
        String top = "自定" + n + "：" + (base + 9) + "次\n认真" + n + "：" + (base + 8) + "次\n自创" + n + "：" + (base + 7) + "次\n其他：";
        Jobs.waitFor("the top praise", () -> topPraise(archive).startsWith(top));
        archive.findViewById(R.id.archive_perf_details_rl).performClick();
        Activity details = Jobs.open(Jobs.nextStarted(main));
        ListView list = details.findViewById(R.id.performance_list);
        Jobs.waitFor("the praise in the details", () -> shows(list, item));
        // the list's rows are filled off the main thread, the pie's rows on it just after
        Jobs.waitFor("the top praise in the details", () -> topPraise(details.getWindow().getDecorView()).startsWith(top));
        // each praise is dated with its month, as 12月 beside 18日
        String month = ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.performance_time_day)).getText().toString();
        assertTrue(month, month.matches("\\d{1,2}月"));
        // at 320x480 the pie's rows and the list lie below the screen's fold: they scroll
        assertTrue(scrolls(archive.findViewById(R.id.posTop1_tv)) && scrolls(details.findViewById(R.id.posTop1_tv))
                && scrolls(list));
    }

    /** Opens 十一月数学模考's report from the archive's test list and waits for the class's results. */
    private static Activity openReport(View archive, Activity from) throws Exception {
        ListView tests = archive.findViewById(R.id.test_list);
        Jobs.waitFor("the mock tests", () -> shows(tests, "十一月数学模考"));
        for (int i = 0; i < tests.getAdapter().getCount(); i++) {
            View row = tests.getAdapter().getView(i, null, tests);
            StringBuilder text = new StringBuilder();
            Jobs.collectText(row, text);
            if (text.toString().contains("十一月数学模考")) {
                row.findViewById(R.id.archive_test_lay).performClick();
            }
        }
        Activity report = Jobs.open(Jobs.nextStarted(from));
        assertEquals(com.iflytek.eclass.views.ReportView.class, report.getClass());
        Jobs.waitFor("the class's results", () -> shows(report.findViewById(R.id.sortlist), "李小明")
                && "十一月数学模考".equals(((android.widget.TextView) report.findViewById(R.id.title)).getText().toString()));
        return report;
    }

    @Test
    public void parentOpensTheMockTestReportFromTheArchive() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        Activity report = openReport(openArchive(main).getView(), main);
        assertEquals("91.5", ((android.widget.TextView) report.findViewById(R.id.score_ave)).getText().toString());
    }

    @Test
    public void teachersClassTableShowsEachValueUnderItsHead() throws Exception {
        Jobs.signIn("teacher1");
        Activity archive = studentArchive();
        Activity report = openReport(archive.getWindow().getDecorView(), archive);
        ListView list = report.findViewById(R.id.sortlist);
        Jobs.waitFor("the rows laid out", () -> list.getChildCount() > 0 && list.getChildAt(0).getWidth() > 0);
        View row = list.getChildAt(0);
        // 分数, 排名 and 进步 are sort1, sort2 and sort3; 姓名 is the column left of 分数
        int[][] columns = {{R.id.score, R.id.sort1}, {R.id.rank, R.id.sort2}, {R.id.progress, R.id.sort3}};
        for (int[] column : columns) {
            View head = report.findViewById(column[1]);
            assertTrue(report.getResources().getResourceEntryName(column[0]),
                    Math.abs(centre(row.findViewById(column[0])) - centre(head)) < head.getWidth() / 2);
        }
        View score = report.findViewById(R.id.sort1);
        assertTrue(centre(row.findViewById(R.id.name)) < centre(score) - score.getWidth() / 2);
    }

    private static int centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] + view.getWidth() / 2;
    }

    @Test
    public void leavingTheArchiveAtOnceLeavesTheAppRunning() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        main.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.me_archives) != null);
        for (int i = 0; i < 10; i++) {
            main.findViewById(R.id.me_archives).performClick();
            while (current(main) == null) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
            main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            // the archive's first answer comes in before the main thread has closed it
            Thread.sleep(300);
            Jobs.waitFor("back on 我", () -> current(main) == null);
        }
    }

    @Test
    public void pullingDownAndBackUpPastTheStartDoesNotRefresh() throws Exception {
        ArchiveFragment archive = openArchive(Jobs.signIn("parent1"));
        Jobs.waitFor("pull-down on", () -> archive.getView().findViewById(R.id.list_header_view).getVisibility() == View.GONE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the scroll back to the top has ended
        com.iflytek.utilities.archivepulltorefresh.PullToRefreshScrollView pull = archive.archiveScrollView;
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        float[][] gesture = {{android.view.MotionEvent.ACTION_DOWN, y}, {android.view.MotionEvent.ACTION_MOVE, y + 100},
                {android.view.MotionEvent.ACTION_MOVE, y + 400}, {android.view.MotionEvent.ACTION_MOVE, y - 400}, {android.view.MotionEvent.ACTION_UP, y - 400}};
        for (float[] event : gesture) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, (int) event[0], x, event[1], 0));
        }
        assertTrue(!pull.isRefreshing()); // the finger ended above where it started
    }

    @Test
    public void theFieldEditorFocusesItsFieldWithoutACrash() throws Exception {
        Jobs.signIn("parent1");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a finger uses the screen
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a device any thread's crash ends the app
        try {
            Intent intent = new Intent().putExtra("uid", "10002").putExtra("key", "hobby").putExtra("content", "画画").putExtra("childId", "10003");
            Activity edit = Robolectric.buildActivity(com.iflytek.eclass.views.ArchiveEditView.class, intent).setup().get();
            Jobs.waitFor("the field focused", () -> edit.findViewById(R.id.edit).isFocused());
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
