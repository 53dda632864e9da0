/*
 * Robolectric tests for the message center (FeedMessageView) and the category screens it opens.
 * Each test first seeds data through ClassCircleTest.call or HomeworkTest, then signs a user in
 * with Jobs.signIn and builds an activity. Jobs.waitFor polls for the asynchronous loads, and
 * after a tap the started intent is followed with Jobs.nextStarted and Jobs.open. Several tests
 * reuse the helpers openCategory, messageCenter, badge and gradedHomework. Seeded text carries
 * System.nanoTime() so that a test's own rows can be told apart from rows left by earlier runs.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // Fixes the user to teacher1, whose category rows are comments at position 1 and likes at
        // position 2.
        return openCategory("teacher1", position, expected);
    }

    /**
     * Signs in, waits for the center's list, taps the row at position, opens the activity that the
     * tap started, and returns it once expected appears on screen. Position counts the list's
     * header row, so the first category is at 1.
     */
    private static Activity openCategory(String username, int position, String expected) throws Exception {
        Jobs.signIn(username);
        FeedMessageView center = Robolectric.buildActivity(FeedMessageView.class, new Intent()).setup().get();
        ListView list = (ListView) center.findViewById(R.id.message_list);
        // The row is tapped only after the list turns visible, so position refers to a loaded row.
        Jobs.waitFor("the message center loaded", () -> list.getVisibility() == android.view.View.VISIBLE);
        // The row's view is built fresh from the adapter, and position is also passed as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = Jobs.nextStarted(center);
        Activity screen = Jobs.open(next);
        StringBuilder shown = new StringBuilder();
        Jobs.waitFor(expected, () -> {
            // The buffer is cleared on every poll, so only the current screen is checked and text
            // from earlier polls cannot satisfy the wait.
            shown.setLength(0);
            ListView rows = (ListView) screen.findViewById(R.id.message_list);
            // The text is gathered from the whole window and then from the list rows, so expected
            // may come from either.
            Jobs.collectText(screen.getWindow().getDecorView(), shown);
            shown.append(ClassCircleTest.rowsText(rows));
            return shown.toString().contains(expected);
        });
        return screen;
    }

    @Test
    public void teacherReadsCommentOnHisPostInMessageCenter() throws Exception {
        // User 10003 comments on the teacher's new post, and category row 1 must open
        // MessageCommentView with that comment listed.
        String feedId = ClassCircleTest.teacherPost("口算练习 " + System.nanoTime());
        String comment = "孩子很喜欢 " + System.nanoTime();
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10003&feedId=" + feedId,
                "content=" + URLEncoder.encode(comment, "UTF-8"));
        assertEquals(MessageCommentView.class, openCategory(1, comment).getClass());
    }

    @Test
    public void commentsThatComeOnRefreshTakeThePlaceOfTheNoContentNote() throws Exception {
        // teacher3 starts with no comments, so the no-content note is expected before anything is
        // posted.
        Jobs.signIn("teacher3");
        MessageCommentView comments = Robolectric.buildActivity(MessageCommentView.class, new Intent()).setup().get();
        android.view.View none = comments.findViewById(R.id.no_content_layout);
        Jobs.waitFor("the no-content note", none::isShown);
        // (?s) lets .* cross line breaks, and the capture keeps the digits after "id": that
        // precede a closing brace, so a reply with {"id": 42} yields "42". If nothing matches, the
        // whole reply is returned unchanged.
        String feedId = ClassCircleTest.call("jx.upload.beforeinfo", "ownerId=10006&labelIds=", "classIds=302&attachInfo=%5B%5D&content=spring")
                .replaceAll("(?s).*\"id\": (\\d+)\\}.*", "$1");
        String comment = "很好看 " + System.nanoTime();
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10004&feedId=" + feedId, "content=" + URLEncoder.encode(comment, "UTF-8"));
        ListView list = (ListView) comments.findViewById(R.id.message_list);
        ((com.iflytek.utilities.xListView.XListView) list).startRefresh();
        Jobs.waitFor("the comment listed", () -> ClassCircleTest.rowsText(list).contains(comment));
        // Once a row is listed, the no-content note must be hidden.
        assertFalse(none.isShown());
    }

    @Test
    public void teacherSeesWhoLikedHisPostInMessageCenter() throws Exception {
        String content = "朗读比赛 " + System.nanoTime();
        String feedId = ClassCircleTest.teacherPost(content);
        // Likes the post as user 10003 (isDelete=false), and row 2 must open MessageLikeView
        // showing the post's text.
        ClassCircleTest.call("jx.feed.operate", "userId=10003&operation=like&isDelete=false&feedId=" + feedId, null);
        assertEquals(MessageLikeView.class, openCategory(2, content).getClass());
    }

    @Test
    public void teacherOpensCommentMessageAndReplies() throws Exception {
        String content = "背诵古诗 " + System.nanoTime();
        String feedId = ClassCircleTest.teacherPost(content);
        String comment = "已经背好了 " + System.nanoTime();
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10003&feedId=" + feedId,
                "content=" + URLEncoder.encode(comment, "UTF-8"));
        Jobs.signIn("teacher1");
        FeedMessageView center = Robolectric.buildActivity(FeedMessageView.class, new Intent()).setup().get();
        ListView list = (ListView) center.findViewById(R.id.message_list);
        // A one-element array lets the lambda hand back the matching row index.
        int[] row = {-1};
        Jobs.waitFor("the message of the post", () -> {
            // Scanning starts at 3, past the header and the two category rows. The null check
            // keeps a poll made before the adapter is set returning false instead of throwing.
            for (int i = 3; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder text = new StringBuilder();
                Jobs.collectText(list.getAdapter().getView(i, null, list), text);
                if (text.toString().contains(content)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        Activity detail = Jobs.open(Jobs.nextStarted(center));
        assertEquals(FeedMessageDetailView.class, detail.getClass());
        Jobs.waitFor("the comment in the detail", () -> ClassCircleTest.shownText(detail).contains(comment));

        String reply = "继续加油 " + System.nanoTime();
        assertTrue(!detail.findViewById(R.id.etComment).isShown()); // the comment box opens on 评论
        detail.findViewById(R.id.talk_comment_layout).performClick();
        // Tapping the comment bar shows the input box with the emoji grid still hidden.
        assertTrue(detail.findViewById(R.id.etComment).isShown() && !detail.findViewById(R.id.ScrollLayout).isShown());
        detail.findViewById(R.id.expression_show).performClick(); // the emoji grid opens and closes from its icon
        Jobs.waitFor("the emoji grid", () -> detail.findViewById(R.id.ScrollLayout).isShown());
        // A second tap on the same icon closes the grid again.
        detail.findViewById(R.id.expression_show).performClick();
        assertTrue(!detail.findViewById(R.id.ScrollLayout).isShown());
        ((android.widget.EditText) detail.findViewById(R.id.etComment)).setText(reply);
        detail.findViewById(R.id.send_comment_btn).performClick();
        // Success is checked on the server through jx.feed.get. A failed call counts as not yet,
        // so polling goes on.
        Jobs.waitFor("the reply stored", () -> {
            try {
                return ClassCircleTest.call("jx.feed.get", "userId=10001&feedId=" + feedId, null).contains(reply);
            } catch (Exception e) {
                return false;
            }
        });
        Jobs.waitFor("the comment box closed after sending", () -> !detail.findViewById(R.id.etComment).isShown());
    }

    /** The message center of a user, once its list has loaded. */
    private static ListView messageCenter(String username) throws Exception {
        Jobs.signIn(username);
        // This follows the same steps as the start of openCategory, but returns the list without
        // tapping any row.
        FeedMessageView center = Robolectric.buildActivity(FeedMessageView.class, new Intent()).setup().get();
        ListView list = (ListView) center.findViewById(R.id.message_list);
        Jobs.waitFor("the message center loaded", () -> list.getVisibility() == android.view.View.VISIBLE);
        return list;
    }

    @Test
    public void teacherDeletesTheFirstMessageWithALongPress() throws Exception {
        String content = "值日安排 " + System.nanoTime();
        String feedId = ClassCircleTest.teacherPost(content);
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10003&feedId=" + feedId, "content=ok");
        ListView list = messageCenter("teacher1");
        // the list's header row and the teacher's two category rows come first
        StringBuilder first = new StringBuilder();
        // The newly commented post is expected as the first message at position 3.
        Jobs.collectText(list.getAdapter().getView(3, null, list), first);
        assertTrue(first.toString(), first.toString().contains(content));
        // The long-click listener is called directly, with 3 as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(3, null, list), 3, 3);
        // The dialog that the long press opened is fetched from Robolectric, and its delete entry
        // is tapped by its text.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ClassCircleTest.clickText(dialog.getWindow().getDecorView(), list.getContext().getString(R.string.delete)));
        Jobs.waitFor("the message gone", () -> !ClassCircleTest.rowsText(list).contains(content));
        // The deletion must also be reflected in the server's unread list, not only in the rows.
        assertFalse(ClassCircleTest.call("jx.unread.count", "userId=10001&limit=50", null).contains(content));
    }

    /** The count the message center shows beside a category row (0 show, 1 graded homework, 2 scores, 3 deadlines). */
    private static String badge(ListView list, int category) {
        // Category n sits at position 1 + n after the header, so category 3 (deadlines) is row 4,
        // the position that openCategory uses for reminders. The row's second child is read as the
        // badge text.
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(1 + category, null, list);
        return ((android.widget.TextView) row.getChildAt(1)).getText().toString();
    }

    @Test
    public void badgesCountWhatTheUserHasNotOpenedYet() throws Exception {
        // Grading one homework is expected to raise both the shows and the graded-homework counts.
        String answer = gradedHomework("B" + System.nanoTime());
        ListView list = messageCenter("parent1");
        // parseInt throws on an empty badge, so this also requires both badges to hold a number.
        assertTrue(Integer.parseInt(badge(list, 0)) > 0 && Integer.parseInt(badge(list, 1)) > 0);
        // opening the shows lists them, so only the graded-homework row still counts
        openCategory("parent1", 1, answer);
        ListView again = messageCenter("parent1");
        // An empty badge means nothing is left unread in that category.
        assertEquals("", badge(again, 0));
        assertTrue(Integer.parseInt(badge(again, 1)) > 0);
    }

    @Test
    public void parentSeesHomeworkDueInDeadlineRemindersAndOpensIt() throws Exception {
        String title = "D" + System.nanoTime();
        // The extra argument is a JSON fragment added to the assignment, here giving it a
        // deadline.
        HomeworkTest.assign(title, 1, "\"deadLine\":\"2099-12-31 18:00\",");
        // Position 4 is the deadlines row, category 3 in badge terms.
        Activity reminders = openCategory("parent1", 4, "Do page " + title);
        assertEquals(MessageDeadlineView.class, reminders.getClass());
        ClassCircleTest.clickRow((ListView) reminders.findViewById(R.id.message_list), "Do page " + title);
        // Only the target class of the intent is checked; the task detail screen is never opened.
        assertEquals(TaskDetailView.class.getName(), Jobs.nextStarted(reminders).getComponent().getClassName());
    }

    /** A homework of class 301 that student1 handed in and the teacher graded, straight at the stand-in; returns the answer. */
    private static String gradedHomework(String title) throws Exception {
        // Assigns the homework, commits an answer for student 10003 in class 301, reads the commit
        // id out of the reply, and appraises that commit. Returns the answer text, which later
        // shows up in the shows list.
        int id = HomeworkTest.assign(title, 1);
        String answer = "answer " + title;
        String commit = HomeworkTest.get("method=homeworkex.commit&studentId=10003&classId=301&homeworkId=" + id
                + "&commitModel=" + URLEncoder.encode("{\"content\":\"" + answer + "\"}", "UTF-8"));
        // The same regex extraction as for feed ids, here taking the digits after
        // "homeworkCommitId":.
        String commitId = commit.replaceAll("(?s).*\"homeworkCommitId\": (\\d+).*", "$1");
        HomeworkTest.get("method=homeworkex.appraise&homeworkCommitId=" + commitId
                + "&appraiseAddModel=" + URLEncoder.encode("{\"appraise\":4,\"comment\":\"good\"}", "UTF-8"));
        return answer;
    }

    @Test
    public void parentSeesTheGradedHomeworkAndOpensTheAnswer() throws Exception {
        String title = "A" + System.nanoTime();
        gradedHomework(title);
        // Position 2 is the graded-homework row, and it is waited on by the homework title.
        Activity graded = openCategory("parent1", 2, title);
        assertEquals(MessageHomeworkView.class, graded.getClass());
        ClassCircleTest.clickRow((ListView) graded.findViewById(R.id.message_list), title);
        assertEquals(FeedDetailView.class.getName(), Jobs.nextStarted(graded).getComponent().getClassName());
    }

    @Test
    public void parentSeesTheGradedAnswerUnderSharesAndOpensIt() throws Exception {
        String answer = gradedHomework("S" + System.nanoTime());
        // Position 1 is the shows row, and it is waited on by the answer text.
        Activity shows = openCategory("parent1", 1, answer);
        assertEquals(MessageShowView.class, shows.getClass());
        ClassCircleTest.clickRow((ListView) shows.findViewById(R.id.message_list), answer);
        Activity detail = Jobs.open(Jobs.nextStarted(shows));
        Jobs.waitFor("the answer in the detail", () -> ClassCircleTest.shownText(detail).contains(answer));
    }

    @Test
    public void parentSeesMockTestScoresAndOpensOnlyTheReportsShared() throws Exception {
        // The scores row is position 3. Both the maths and the English mock-test rows come from
        // seed data that is already present.
        Activity scores = openCategory("parent1", 3, "十一月数学模考：95分");
        assertEquals(MessageScoreView.class, scores.getClass());
        ListView list = (ListView) scores.findViewById(R.id.message_list);
        // Tapping a report that is not shared shows the forbidden tip as a toast and starts
        // nothing.
        ClassCircleTest.clickRow(list, "十一月英语模考");
        assertEquals(scores.getString(R.string.archive_forbidden_test_tips), Jobs.latestToastText().trim());
        assertEquals(null, org.robolectric.Shadows.shadowOf(scores).getNextStartedActivity());
        ClassCircleTest.clickRow(list, "十一月数学模考");
        Intent report = Jobs.nextStarted(scores);
        assertEquals(ReportView.class.getName(), report.getComponent().getClassName());
        // The shared report must open ReportView with the paperId of its row.
        assertEquals(2602, report.getIntExtra("paperId", -1));
    }

    @Test
    public void parentOpensASystemMessagesPicturesAtTheFirstOne() throws Exception {
        String content = "运动会照片 " + System.nanoTime();
        // Posts as owner 10001 with two image attachments, so the pager has two pages.
        ClassCircleTest.call("jx.feed.add.ex", "ownerId=10001&labelIds=1", "classIds=301&content=" + URLEncoder.encode(content, "UTF-8")
                + "&attachInfo=" + URLEncoder.encode("[{\"attachType\":0,\"downloadUrl\":\"http://127.0.0.1/a.png\"},"
                + "{\"attachType\":0,\"downloadUrl\":\"http://127.0.0.1/b.png\"}]", "UTF-8"));
        Jobs.signIn("parent1");
        MessageSystemView system = Robolectric.buildActivity(MessageSystemView.class, new Intent()).setup().get();
        ListView list = (ListView) system.findViewById(R.id.message_list);
        Jobs.waitFor("the system message", () -> ClassCircleTest.rowsText(list).contains(content));
        // rowOf finds the row holding the content, and the tap goes to that row's picture view.
        list.getAdapter().getView(HomeworkTest.rowOf(list, content), null, list).findViewById(R.id.message_pic).performClick();
        Activity pager = Jobs.open(Jobs.nextStarted(system));
        // The indicator reads position over total, so "1/2" means the pager opened at the first of
        // the two pictures.
        assertEquals("1/2", ((android.widget.TextView) pager.findViewById(R.id.indicator)).getText().toString());
    }
}
