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
}
