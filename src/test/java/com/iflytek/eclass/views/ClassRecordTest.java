/*
 * Drives the class-recording screens under Robolectric, signed in as teacher accounts, and checks
 * what the course list and a course's timeline show once the server's data arrives. Each test
 * builds or opens an activity, waits on conditions over the list rows, then taps a row and follows
 * the next started activity into the timeline. The tests cover the timeline's per-entry layouts
 * and its empty page, the way in from the class space's records page, the class filter with
 * formatted times, and a delete on a course the signed-in teacher does not hold.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** Class recordings: the course list and a course's timeline, against the backend stand-in's seeded recording. */
@RunWith(RobolectricTestRunner.class)
public class ClassRecordTest {

    @Test
    public void teacherBrowsesRecordingsAndOpensTheTimeline() throws Exception {
        Jobs.signIn("teacher1");
        ClassRecordView view = Robolectric.buildActivity(ClassRecordView.class, new Intent()).setup().get();
        AdapterView<?> list = view.findViewById(R.id.list);
        Jobs.waitFor("the recording", () -> HomeworkTest.rowsText(list).contains("三年级一班数学 分数"));
        // The view argument is null, so only position 1 and id 0 reach the item-click listener.
        list.performItemClick(null, 1, 0);
        // nextStarted takes the intent the list screen just launched and open builds that
        // activity; the cast holds only if the tap led to the timeline.
        ClassRecordTimelineView timeline = (ClassRecordTimelineView) Jobs.open(Jobs.nextStarted(view));
        AdapterView<?> incidents = timeline.findViewById(R.id.list);
        // Waits for the empty background to be hidden and for a known entry at once, so the checks
        // below run on a filled list.
        Jobs.waitFor("the incidents", () -> timeline.findViewById(R.id.null_background).getVisibility() != View.VISIBLE
                && HomeworkTest.rowsText(incidents).contains("课堂提问"));
        assertEquals("三年级一班数学 分数", ((android.widget.TextView) timeline.findViewById(R.id.title)).getText().toString());
        // each entry shows only its own part: the text, the picture, the class-over table
        assertEquals("[container_simple_text, tv_time]", shownIn(incidents, "分组讨论"));
        // shownIn lists the ids of the views left visible in one entry's row, so each expected
        // list names exactly the parts that entry type shows.
        assertEquals("[container_pic, pic_title, single_picture, single_picture_mask, tv_time]", shownIn(incidents, "板书拍照"));
        assertEquals("[class_over_title, container_class_over, statistics_table, tv_time]", shownIn(incidents, "课堂提问"));

        // a recording with no entries says so in place of the list
        int row = HomeworkTest.rowOf(list, "三年级一班英语 字母");
        // rowOf finds the row by its text, and that row index serves as both position and id.
        list.performItemClick(null, row, row);
        ClassRecordTimelineView empty = (ClassRecordTimelineView) Jobs.open(Jobs.nextStarted(view));
        View none = empty.findViewById(R.id.null_background);
        // isShown needs the view and all its ancestors visible, so this waits until the empty page
        // is really on screen.
        Jobs.waitFor("the empty page", none::isShown);
        StringBuilder said = new StringBuilder();
        Jobs.collectText(none, said);
        // The collected text must be the no-data string alone followed by one newline, so the
        // empty view holds no other text.
        assertEquals(empty.getString(R.string.no_data) + "\n", said.toString());
        assertEquals(View.GONE, empty.findViewById(R.id.list).getVisibility());
    }

    /**
     * Builds a fresh row view, with no recycled view, for the entry whose row contains the text,
     * and returns its shown ids as a string such as "[container_simple_text, tv_time]".
     */
    private static String shownIn(AdapterView<?> list, String text) {
        return Jobs.shownIds(list.getAdapter().getView(HomeworkTest.rowOf(list, text), null, list)).toString();
    }

    @Test
    public void classSpaceRecordsPageListsTheRecordingAndOpensItsTimeline() throws Exception {
        com.iflytek.JXTMain main = Jobs.signIn("teacher1");
        ClassCircleTest.meTab(main).findViewById(R.id.me_class_space).performClick();
        android.support.v4.app.FragmentActivity space = (android.support.v4.app.FragmentActivity) Jobs.open(Jobs.nextStarted(main));
        String recordsTitle = space.getString(R.string.class_record);
        // clickText reports whether it found and clicked the title, so the wait repeats until the
        // records tab exists.
        Jobs.waitFor("the records page", () -> ClassCircleTest.clickText(space.getWindow().getDecorView(), recordsTitle));
        // A one-element array lets the lambda keep the list it finds, since locals a lambda
        // captures must be effectively final.
        AdapterView<?>[] list = new AdapterView<?>[1];
        Jobs.waitFor("the recording", () -> {
            // Every fragment is scanned on each poll, because the records fragment's view is null
            // until it is created.
            for (android.support.v4.app.Fragment f : space.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.iflytek.eclass.fragments.ClassrRecordFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.mListView);
                }
            }
            return list[0] != null && HomeworkTest.rowsText(list[0]).contains("三年级一班数学 分数");
        });
        // The wait above proves a row holds the course text, so this step-by-step search ends.
        int row = 0;
        while (!HomeworkTest.rowText(list[0], row).contains("三年级一班数学 分数")) {
            row++;
        }
        list[0].performItemClick(null, row, row);
        ClassRecordTimelineView timeline = (ClassRecordTimelineView) Jobs.open(Jobs.nextStarted(space));
        AdapterView<?> incidents = timeline.findViewById(R.id.list);
        Jobs.waitFor("the incidents", () -> HomeworkTest.rowsText(incidents).contains("课堂提问"));
        assertEquals("三年级一班数学 分数", ((android.widget.TextView) timeline.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void filterByTheSecondClassListsOnlyItsRecordingWithReadableTimes() throws Exception {
        Jobs.signIn("teacher1");
        ClassRecordView view = Robolectric.buildActivity(ClassRecordView.class, new Intent()).setup().get();
        AdapterView<?> list = view.findViewById(R.id.list);
        Jobs.waitFor("the recordings", () -> HomeworkTest.rowsText(list).contains("三年级一班数学 分数"));
        view.findViewById(R.id.title).performClick();
        // Tapping the title opens the class filter as a popup window, which Robolectric records as
        // the latest popup of the application.
        Jobs.waitFor("the class filter", () -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.view.View filter = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ClassCircleTest.clickRow(ClassCircleTest.lists(filter, new java.util.ArrayList<>()).get(0), "三年级二班");
        Jobs.waitFor("only class 302's recording", () -> HomeworkTest.rowsText(list).contains("三年级二班语文 古诗")
                && !HomeworkTest.rowsText(list).contains("三年级一班数学 分数"));
        // The recording's length is expected in minutes and seconds, as "45:00" followed by a
        // newline in the collected rows.
        assertEquals(true, HomeworkTest.rowsText(list).contains("45:00\n"));

        list.performItemClick(null, 1, 0);
        ClassRecordTimelineView timeline = (ClassRecordTimelineView) Jobs.open(Jobs.nextStarted(view));
        AdapterView<?> incidents = timeline.findViewById(R.id.list);
        // The entry's time must appear formatted as "10:05".
        Jobs.waitFor("the incident at its time", () -> HomeworkTest.rowsText(incidents).contains("10:05\n"));
    }

    @Test
    public void aTeacherCannotDeleteAnotherClassesRecording() throws Exception {
        Jobs.signIn("teacher3");
        // The course bean is parsed from JSON with id 9001 and handed to the timeline as its
        // extra, without going through the list.
        com.iflytek.eclass.models.ClassRecordListModel.DataBean.CourseListBean other =
                new com.google.gson.Gson().fromJson("{\"courseId\":\"9001\",\"courseName\":\"三年级一班数学 分数\"}",
                        com.iflytek.eclass.models.ClassRecordListModel.DataBean.CourseListBean.class);
        ClassRecordTimelineView timeline = Robolectric.buildActivity(ClassRecordTimelineView.class,
                new Intent().putExtra(ClassRecordTimelineView.EXTRA_KEY_RECORD, other)).setup().get();
        // Opens the more menu, taps its first row and confirms the dialog, which sends the delete
        // request.
        timeline.findViewById(R.id.more).performClick();
        android.view.View menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ClassCircleTest.lists(menu, new java.util.ArrayList<>()).get(0).performItemClick(null, 0, 0);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ClassCircleTest.clickText(confirm.getWindow().getDecorView(), timeline.getString(R.string.confirm));
        // There is no screen change to wait on, so a fixed three seconds of wall-clock time is
        // allowed for the answer.
        long answered = System.currentTimeMillis() + 3000;
        Jobs.waitFor("the server's answer", () -> System.currentTimeMillis() > answered);
        // The course list for user 10001 must still hold id 9001, and the timeline must still be
        // open.
        assertEquals(true, com.iflytek.clouddisk.CloudDiskTest.get(com.iflytek.eclass.common.UrlConfig.CLASS_RECORD_GET_COURSES + "&userId=10001").contains("\"9001\""));
        assertEquals(false, timeline.isFinishing());
    }
}
