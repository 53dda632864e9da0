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
        list.performItemClick(null, 1, 0);
        ClassRecordTimelineView timeline = (ClassRecordTimelineView) Jobs.open(Jobs.nextStarted(view));
        AdapterView<?> incidents = timeline.findViewById(R.id.list);
        Jobs.waitFor("the incidents", () -> timeline.findViewById(R.id.null_background).getVisibility() != View.VISIBLE
                && HomeworkTest.rowsText(incidents).contains("课堂提问"));
        assertEquals("三年级一班数学 分数", ((android.widget.TextView) timeline.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void classSpaceRecordsPageListsTheRecordingAndOpensItsTimeline() throws Exception {
        com.iflytek.JXTMain main = Jobs.signIn("teacher1");
        ClassCircleTest.meTab(main).findViewById(R.id.me_class_space).performClick();
        android.support.v4.app.FragmentActivity space = (android.support.v4.app.FragmentActivity) Jobs.open(Jobs.nextStarted(main));
        String recordsTitle = space.getString(R.string.class_record);
        Jobs.waitFor("the records page", () -> ClassCircleTest.clickText(space.getWindow().getDecorView(), recordsTitle));
        AdapterView<?>[] list = new AdapterView<?>[1];
        Jobs.waitFor("the recording", () -> {
            for (android.support.v4.app.Fragment f : space.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.iflytek.eclass.fragments.ClassrRecordFragment && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.mListView);
                }
            }
            return list[0] != null && HomeworkTest.rowsText(list[0]).contains("三年级一班数学 分数");
        });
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
}
