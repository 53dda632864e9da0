package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** Messages and notices: the message center and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Opens the teacher's message center, taps a category row and returns the screen it opens, once it shows the text. */
    private static Activity openCategory(int position, String expected) throws Exception {
        Jobs.signIn("teacher1");
        FeedMessageView center = Robolectric.buildActivity(FeedMessageView.class, new Intent()).setup().get();
        ListView list = (ListView) center.findViewById(R.id.message_list);
        Jobs.waitFor("the message center loaded", () -> list.getVisibility() == android.view.View.VISIBLE);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = Jobs.nextStarted(center);
        Activity screen = Jobs.open(next);
        StringBuilder shown = new StringBuilder();
        Jobs.waitFor(expected, () -> {
            shown.setLength(0);
            ListView rows = (ListView) screen.findViewById(R.id.message_list);
            Jobs.collectText(screen.getWindow().getDecorView(), shown);
            shown.append(ClassCircleTest.rowsText(rows));
            return shown.toString().contains(expected);
        });
        return screen;
    }

    @Test
    public void teacherReadsCommentOnHisPostInMessageCenter() throws Exception {
        String feedId = ClassCircleTest.teacherPost("口算练习 " + System.nanoTime());
        String comment = "孩子很喜欢 " + System.nanoTime();
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10003&feedId=" + feedId,
                "content=" + URLEncoder.encode(comment, "UTF-8"));
        assertEquals(MessageCommentView.class, openCategory(1, comment).getClass());
    }

    @Test
    public void teacherSeesWhoLikedHisPostInMessageCenter() throws Exception {
        String content = "朗读比赛 " + System.nanoTime();
        String feedId = ClassCircleTest.teacherPost(content);
        ClassCircleTest.call("jx.feed.operate", "userId=10003&operation=like&isDelete=false&feedId=" + feedId, null);
        assertEquals(MessageLikeView.class, openCategory(2, content).getClass());
    }
}
