package cn.com.belterix.clover.view;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.iflytek.JXTMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.SNoticeReceiversFragment;
import cn.com.belterix.clover.widget.ViewType;

/** Class notices: a teacher publishes one to a class, whose members then find it in their list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Reads a path under the service's lexin root as UTF-8 text. An error status or I/O failure
     * surfaces as an exception, which the lambdas below rethrow as AssertionError.
     */
    static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/services/lexin/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    public void directorPublishesSchoolNoticeToStudentsOfOneClass() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        // A homework form opened first must show the subject, course and classroom rows and hide
        // the typed receiver field. The notice form opened next must hide those rows and show the
        // admin field.
        UIUtils.toTweetPubView(main, ViewType.TWEET_PUB_HOMEWORK, false);
        TweetPubView homework = (TweetPubView) Jobs.open(Jobs.nextStarted(main));
        assertTrue(homeworkRowsShown(homework) && !homework.findViewById(R.id.view_tweet_publish_receiver_input).isShown());
        UIUtils.toTweetPubView(main, ViewType.TWEET_PUB_NOTIFACATION, false);
        TweetPubView pub = (TweetPubView) Jobs.open(Jobs.nextStarted(main));
        assertTrue(!homeworkRowsShown(pub) && pub.findViewById(R.id.view_tweet_publish_admin_input).isShown());
        // assertFormParts ticks 定时发送 and then unticks it, so the form is back as it was.
        assertFormParts(pub);
        String title = "通知" + (System.nanoTime() % 100000);
        ((EditText) pub.findViewById(R.id.view_tweet_publish_title_input)).setText(title);
        ((EditText) pub.findViewById(R.id.view_tweet_publish_content_input)).setText("明天春游");
        ((EditText) pub.findViewById(R.id.view_tweet_publish_admin_input)).setText("教务处");

        // The receivers picker is a fragment in the form. The wait needs its view to have height
        // so its screen position can be measured.
        pub.findViewById(R.id.view_tweet_publish_receiver_add).performClick();
        Jobs.waitFor("the receivers screen", () -> picker(pub) != null && picker(pub).getView().getHeight() > 0);
        // the picker opens over the form below the status bar, and back closes it, not the form
        int[] at = new int[2];
        picker(pub).getView().getLocationOnScreen(at);
        View form = ((android.view.ViewGroup) pub.findViewById(android.R.id.content)).getChildAt(0);
        // The picker's top must not lie above the form's positive top padding: with padding 24, a
        // picker at y 24 or lower passes and one at 23 fails.
        assertTrue(at[1] + " under " + form.getPaddingTop(), form.getPaddingTop() > 0 && at[1] >= form.getPaddingTop());
        // Back goes to the form's onKeyDown. It must remove the picker and leave the form open
        // with no dialog.
        pub.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Jobs.waitFor("the picker closed", () -> picker(pub) == null);
        assertTrue(!pub.isFinishing() && org.robolectric.shadows.ShadowDialog.getLatestDialog() == null);
        pub.findViewById(R.id.view_tweet_publish_receiver_add).performClick();
        Jobs.waitFor("the receivers screen", () -> picker(pub) != null);
        View picker = picker(pub).getView();
        ExpandableListView grades = (ExpandableListView) picker.findViewById(R.id.listview);
        Jobs.waitFor("the grades", () -> grades.getExpandableListAdapter().getGroupCount() > 0);
        // Ticking the student option shows in the receivers text later as (学生).
        picker.findViewById(R.id.notifacation_receiver_checkbox_student).performClick();
        ExpandableListAdapter adapter = grades.getExpandableListAdapter();
        int group = 0;
        // Group views are built fresh and compared by trimmed text to find the index of the 三年级
        // group.
        while (!text(adapter.getGroupView(group, false, null, grades)).equals("三年级")) {
            group++;
        }
        // a tap on the grade's name opens it to its classes, leaving the grade unticked
        final int grade = group, flat = grades.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        Jobs.waitFor("the grade's row", () -> grades.getChildAt(flat - grades.getFirstVisiblePosition()) != null);
        View row = grades.getChildAt(flat - grades.getFirstVisiblePosition());
        // Child 1 of the grade row is tapped as a touch through the list, and child 0 is its
        // checkbox. The tap must expand the group while the box stays unticked.
        tap(grades, ((android.view.ViewGroup) row).getChildAt(1));
        Jobs.waitFor("the grade open", () -> grades.isGroupExpanded(grade));
        assertTrue(!((CheckBox) ((android.view.ViewGroup) row).getChildAt(0)).isChecked());
        int child = 0;
        // The 一班 child is found the same way as the grade, by the trimmed text of freshly built
        // child views.
        while (!text(adapter.getChildView(group, child, false, null, grades)).equals("一班")) {
            child++;
        }
        // The click uses the child's flat position, with the child index as the id.
        grades.performItemClick(null, grades.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        // header_operate confirms the picker, after which the form shows the picked receivers.
        picker.findViewById(R.id.header_operate).performClick();
        // the picked receivers take the row's field, which a director does not type into
        android.widget.TextView picked = (android.widget.TextView) pub.findViewById(R.id.tv_choose_count);
        // Waits until the count TextView is laid out with text. It must then fit on one line while
        // the typed receiver field stays hidden.
        Jobs.waitFor("the picked receivers shown", () -> picked.getWidth() > 0 && picked.getText().length() > 0);
        assertTrue(!pub.findViewById(R.id.view_tweet_publish_receiver_input).isShown() && picked.getLineCount() == 1);
        assertTrue(picked.getText().toString(), "三年级一班(学生)".contentEquals(picked.getText())); // the grade named once
        addPictureAndVoice(pub); // then the voice is deleted with its ✕: the notice goes without it
        // The player's last child is its ✕; pressing it must hide the player.
        android.view.ViewGroup player = (android.view.ViewGroup) pub.findViewById(R.id.view_note_publish_voice_record);
        player.getChildAt(player.getChildCount() - 1).performClick();
        assertTrue(!player.isShown());

        // The header button sends the notice. The wait holds until user 10003's list shows the
        // title.
        pub.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("the notice at the student", () -> {
            // Checked exceptions from get cannot leave the lambda, so they are rethrown as
            // AssertionError.
            try {
                return get("notice/10003/list?mine=false&page=1&limit=20").contains(title);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the other class and the parents were not picked
        assertTrue(!get("notice/10004/list?mine=false&page=1&limit=20").contains(title));
        assertTrue(!get("notice/10002/list?mine=false&page=1&limit=20").contains(title));
        // Entry 0 of user 10003's list must be this notice: its title, at least one picture, and
        // no voice key, since the recording was removed.
        org.json.JSONObject stored = new org.json.JSONObject(get("notice/10003/list?mine=false&page=1&limit=20")).getJSONArray("list").getJSONObject(0);
        assertTrue(stored.toString(), title.equals(stored.getString("title")) && stored.getJSONArray("pictures").length() > 0 && !stored.has("voice"));
    }

    @Test
    public void teacherPicksSubjectThenCourseOnASecondHomeworkForm() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        UIUtils.toTweetPubView(main, ViewType.TWEET_PUB_HOMEWORK, false);
        TweetPubView first = (TweetPubView) Jobs.open(Jobs.nextStarted(main));
        first.findViewById(R.id.view_tweet_publish_subject_add).performClick();
        // The first form loads the subjects into its dialog. The dialog is dismissed and the form
        // finished, and the second form must then list subjects too.
        android.widget.ListView loaded = dialogList();
        Jobs.waitFor("the subjects", () -> loaded.isShown() && loaded.getCount() > 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        first.finish();
        // the next form lists the subjects the first one loaded
        UIUtils.toTweetPubView(main, ViewType.TWEET_PUB_HOMEWORK, false);
        TweetPubView form = (TweetPubView) Jobs.open(Jobs.nextStarted(main));
        form.findViewById(R.id.view_tweet_publish_subject_add).performClick();
        android.widget.ListView subjects = dialogList();
        Jobs.waitFor("the subjects again", () -> subjects.isShown() && subjects.getCount() > 0);
        // Subject 0 and then course 0 are picked, after which the course field must hold text.
        subjects.performItemClick(null, 0, 0);
        form.findViewById(R.id.view_tweet_publish_course_add).performClick();
        android.widget.ListView courses = dialogList();
        Jobs.waitFor("the courses", () -> courses.isShown() && courses.getCount() > 0);
        courses.performItemClick(null, 0, 0);
        assertTrue(((EditText) form.findViewById(R.id.view_tweet_publish_course_input)).getText().length() > 0);
        // the subject cleared with the delete key and another picked: the courses offered are the new subject's
        cn.com.belterix.clover.AppContext.getInstance().getSubjectList().add(new cn.com.belterix.clover.model.TagItem("01", "语文"));
        form.findViewById(R.id.view_tweet_publish_subject_input).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
        form.findViewById(R.id.view_tweet_publish_subject_add).performClick();
        android.widget.ListView both = dialogList();
        Jobs.waitFor("both subjects", () -> both.isShown() && both.getCount() == 2);
        // Position 1, the added 语文 subject, is picked. Its courses must then have ids beginning
        // 01-.
        both.performItemClick(null, 1, 0);
        form.findViewById(R.id.view_tweet_publish_course_add).performClick();
        android.widget.ListView others = dialogList();
        Jobs.waitFor("the new subject's courses", () -> others.isShown() && others.getCount() > 0
                && ((cn.com.belterix.clover.model.TagItem) others.getItemAtPosition(0)).getId().startsWith("01-"));
        // the same for classrooms: the course cleared and another picked offers that course's classrooms
        for (int course = 0; course < 2; course++) {
            form.findViewById(R.id.view_tweet_publish_course_input).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            form.findViewById(R.id.view_tweet_publish_course_add).performClick();
            android.widget.ListView shown = dialogList();
            Jobs.waitFor("the courses", () -> shown.isShown() && shown.getCount() == 2);
            shown.performItemClick(null, course, 0);
            form.findViewById(R.id.view_tweet_publish_classroom_add).performClick();
            android.widget.ListView rooms = dialogList();
            String room = course == 0 ? "301" : "302";
            Jobs.waitFor("the classrooms of course " + course, () -> rooms.isShown() && rooms.getCount() > 0
                    && room.equals(((cn.com.belterix.clover.model.TagItem) rooms.getItemAtPosition(0)).getId()));
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void aMessageForAFormAlreadyCollectedIsDropped() {
        // A handler built with no form gets a VIEW_STATE_WARNING message carrying x; the test
        // passes as long as handling it throws nothing.
        new TweetPubView.MyHandler(null).handleMessage(android.os.Message.obtain(null, TweetPubView.VIEW_STATE_WARNING, "x"));
    }

    /**
     * Returns the first ListView in the latest dialog's decor view. get(0) throws
     * IndexOutOfBoundsException when that dialog has no list.
     */
    private static android.widget.ListView dialogList() {
        return ChatTest.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class).get(0);
    }

    /**
     * Checks the parts of the notice form that every publisher sees, at 320x480: once the SMS offer has answered the
     * spinner is gone and the SMS option sits in its part; the picture and record buttons show with their pictures and
     * words; no player shows before a recording; the time row shows only while 定时发送 is ticked, and the page scrolls
     * down to it. 定时发送 is left unticked.
     */
    private static void assertFormParts(TweetPubView pub) {
        // The loading box hides once the SMS offer has answered. The spinner must then be hidden
        // too, and the checked mark present inside rtl_msg_notice.
        Jobs.waitFor("the SMS offer answered", () -> !pub.findViewById(R.id.loading_box).isShown());
        assertTrue(!pub.findViewById(R.id.loading).isShown() && pub.findViewById(R.id.rtl_msg_notice).findViewById(R.id.msg_notice_checked) != null);
        for (int id : new int[] {R.id.icon_pic, R.id.icon_recorder}) {
            android.widget.TextView icon = (android.widget.TextView) pub.findViewById(id);
            // getCompoundDrawables returns left, top, right and bottom, so index 1 is the picture
            // above each button's words.
            assertTrue(icon.isShown() && icon.getCompoundDrawables()[1] != null && icon.getText().length() > 0);
        }
        assertTrue(!pub.findViewById(R.id.view_note_publish_voice_record).isShown());
        View timeRow = pub.findViewById(R.id.send_timer);
        assertTrue(!timeRow.isShown());
        // Ticking 定时发送 shows the time row, which must be laid out with height before the scroll.
        pub.findViewById(R.id.view_settings_timer).performClick();
        android.widget.ScrollView page = (android.widget.ScrollView) pub.findViewById(R.id.view_tweet_publish_scrollview);
        Jobs.waitFor("the page laid out", () -> timeRow.getHeight() > 0);
        // Smooth scrolling is turned off so fullScroll moves the page in one step instead of
        // animating.
        page.setSmoothScrollingEnabled(false);
        page.fullScroll(View.FOCUS_DOWN);
        Jobs.waitFor("the page scrolled", () -> page.getScrollY() > 0);
        android.graphics.Rect seen = new android.graphics.Rect();
        // The visible rect being as tall as the row means none of it is clipped after the scroll.
        assertTrue(timeRow.isShown() && timeRow.getGlobalVisibleRect(seen) && seen.height() == timeRow.getHeight());
        // Clicking again unticks 定时发送 and must hide the row.
        pub.findViewById(R.id.view_settings_timer).performClick();
        assertTrue(!timeRow.isShown());
    }

    /** Adds a picture taken with the camera and a voice recorded with the form's own buttons. */
    private static void addPictureAndVoice(TweetPubView pub) throws Exception {
        // Bimp.pubPicPaths is static, so its size before the shot is the baseline the later wait
        // compares with.
        int pictures = com.elrazo.multiselectalbum.Bimp.pubPicPaths.size();
        pub.findViewById(R.id.icon_pic).performClick(); // its menu's first item is 拍照
        ChatTest.views(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), android.widget.ListView.class).get(0).performItemClick(null, 0, 0);
        // Takes the camera intent the form started for result.
        android.content.Intent camera = org.robolectric.Shadows.shadowOf(pub).getNextStartedActivityForResult().intent;
        // the device's shared storage is mounted; the form keeps its copies of the pictures there
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new java.io.File(com.elrazo.multiselectalbum.AlbumFileUtils.SDPATH).getParentFile().mkdirs();
        // The EXTRA_OUTPUT Uri names the file the photo goes into; a 40 by 30 JPEG is written to
        // its path.
        android.net.Uri shot = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot.getPath())) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK is delivered back to the form for the camera request.
        org.robolectric.Shadows.shadowOf(pub).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent());
        Jobs.waitFor("the picture in the form", () -> com.elrazo.multiselectalbum.Bimp.pubPicPaths.size() > pictures);

        pub.findViewById(R.id.icon_recorder).performClick();
        Jobs.waitFor("the recorder", () -> pub.findViewById(R.id.media_record_button) != null);
        View hold = pub.findViewById(R.id.media_record_button);
        // The hold is a down event, 1500 ms of main looper time, then an up event stamped 1500 ms
        // after the down. One test later checks a stored voice length of at least 1.
        long down = android.os.SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1500, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Jobs.waitFor("the voice in the form", () -> pub.findViewById(R.id.view_note_publish_voice_record).isShown());
    }

    /** Whether the publish form shows the subject, course and classroom rows that a homework asks for. */
    private static boolean homeworkRowsShown(TweetPubView form) {
        // True only when all three homework rows are shown.
        return form.findViewById(R.id.view_tweet_publish_subject_add).isShown() && form.findViewById(R.id.view_tweet_publish_course_input).isShown()
                && form.findViewById(R.id.view_tweet_publish_classroom_input).isShown();
    }

    private static String text(View view) {
        // Trims surrounding whitespace so names compare exactly.
        return ChatTest.text(view).trim();
    }

    /** A finger's tap on a view inside a list, given to the list as a touch at the view's middle. */
    private static void tap(View list, View part) {
        // The touch point is the part's middle, relative to the list: a list at (0, 100) and an 80
        // by 40 part at (40, 160) give x = 40 + 40 = 80 and y = 60 + 20 = 80.
        int[] listAt = new int[2], at = new int[2];
        list.getLocationOnScreen(listAt);
        part.getLocationOnScreen(at);
        float x = at[0] - listAt[0] + part.getWidth() / 2f, y = at[1] - listAt[1] + part.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up are 50 ms apart, and the main looper then runs 200 ms so the click and any
        // expansion can happen.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    private static SNoticeReceiversFragment picker(TweetPubView pub) {
        // Only a receivers fragment with a view counts, so the result is null once back has
        // removed it.
        for (Object f : pub.getSupportFragmentManager().getFragments()) {
            if (f instanceof SNoticeReceiversFragment && ((SNoticeReceiversFragment) f).getView() != null) {
                return (SNoticeReceiversFragment) f;
            }
        }
        return null;
    }

    /** Clicks the view of a dialog that shows the given text. */
    private static void clickText(android.app.Dialog dialog, String text) {
        // Button extends TextView, so dialog buttons are matched by their text too. The first
        // exact match is clicked.
        for (android.widget.TextView view : ChatTest.views(dialog.getWindow().getDecorView(), android.widget.TextView.class)) {
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** teacher1 publishes a notice with the given title to the given receivers on the stand-in; its id. */
    static String publish(String title, int receipt, String receiverIds) throws Exception {
        // Posts as user 10001 with a form-encoded body: the receipt flag, dateline 0, the
        // comma-separated receiver ids and the URL-encoded notice JSON.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL("http://127.0.0.1/services/lexin/notice/10001/publish").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("receipt=" + receipt + "&dateline=0&receiverIds=" + receiverIds + "&notice="
                + java.net.URLEncoder.encode("{\"title\":\"" + title + "\",\"words\":\"x\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The notice id is the string value of data in the reply, so {"data": "abc"} gives abc.
        return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"data\": *\"([^\"]+)\".*", "$1");
    }

    @Test
    public void publisherDeletesOwnNoticeFromItsDetails() throws Exception {
        String title = "删除" + System.nanoTime();
        // receipt 0 sends the notice to user 10003 without asking for a receipt.
        String id = publish(title, 0, "10003");

        JXTMain main = Jobs.signIn("teacher1");
        // The detail screen gets the notice id, and isMyPub is set since teacher1 published it.
        android.content.Intent intent = new android.content.Intent(main, NoticeDetailView.class);
        intent.putExtra("id", id);
        intent.putExtra("position", 1);
        intent.putExtra("isMyPub", true);
        NoticeDetailView detail = (NoticeDetailView) Jobs.open(intent);
        Jobs.waitFor("the notice loaded by its id", () -> detail.findViewById(R.id.notice_detail_title) != null
                && title.contentEquals(((android.widget.TextView) detail.findViewById(R.id.notice_detail_title)).getText()));
        // The plus button opens a menu dialog. After 删除, the confirmation must quote the title in
        // “ and ” before sure is clicked.
        detail.findViewById(R.id.widget_header_plus).performClick();
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), detail.getString(R.string.delete));
        assertTrue(ChatTest.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("“" + title + "”"));
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog(), detail.getString(R.string.sure));
        Jobs.waitFor("the notice deleted", () -> {
            try {
                // The deleted notice must leave the publisher's own list, and then user 10003's
                // list.
                return !get("notice/10001/list?mine=true&page=1&limit=50").contains(title);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(!get("notice/10003/list?mine=false&page=1&limit=50").contains(title));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    public void classTeacherSendsANoticeToTheClassPickedAmongTheirClasses() throws Exception {
        // teacher3's contacts screen must list exactly two class groups.
        JXTMain main = Jobs.signIn("teacher3");
        UIUtils.toTweetPubView(main, ViewType.TWEET_PUB_NOTIFACATION, false);
        TweetPubView pub = (TweetPubView) Jobs.open(Jobs.nextStarted(main));
        String title = "班会" + (System.nanoTime() % 100000);
        ((EditText) pub.findViewById(R.id.view_tweet_publish_title_input)).setText(title);
        ((EditText) pub.findViewById(R.id.view_tweet_publish_content_input)).setText("周五开班会");
        assertFormParts(pub);
        CheckBox receipt = (CheckBox) pub.findViewById(R.id.cb_checked);
        // The receipt box must show notice_send_receipt, and ticking it is checked later as
        // receipt 1 in the stored notice.
        assertTrue(receipt.isShown() && pub.getString(R.string.notice_send_receipt).contentEquals(receipt.getText()));
        receipt.performClick();
        addPictureAndVoice(pub);

        pub.findViewById(R.id.view_tweet_publish_receiver_add).performClick();
        // This picker is a separate activity. Its started intent is kept so its result code and
        // intent can be delivered back to the form with receiveResult.
        android.content.Intent pick = Jobs.nextStarted(pub);
        android.app.Activity contacts = Jobs.open(pick);
        ExpandableListView classes = (ExpandableListView) contacts.findViewById(R.id.notices_contacts_list);
        ExpandableListAdapter adapter = classes.getExpandableListAdapter();
        Jobs.waitFor("the teacher's classes", () -> adapter.getGroupCount() == 2);
        View group = adapter.getGroupView(0, false, null, classes);
        assertTrue(ChatTest.text(group).contains("三年级二班"));
        // The group's check-all box picks every pupil of 三年级二班 before ok is pressed.
        group.findViewById(R.id.view_item_contact_check_all).performClick();
        contacts.findViewById(R.id.notices_contacts_ok).performClick();
        org.robolectric.Shadows.shadowOf(pub).receiveResult(pick, org.robolectric.Shadows.shadowOf(contacts).getResultCode(),
                org.robolectric.Shadows.shadowOf(contacts).getResultIntent());
        // The group's child count is the number of pupils picked. The form must show it followed
        // by 人, e.g. 32人 for 32.
        int pupils = adapter.getChildrenCount(0);
        assertTrue(pupils > 0 && (pupils + "人").contentEquals(((android.widget.TextView) pub.findViewById(R.id.tv_choose_count)).getText()));
        cn.com.belterix.clover.model.TweetItem[] sent = new cn.com.belterix.clover.model.TweetItem[1];
        // The observer keeps the item last posted through MsgObservable, which the send must post.
        cn.com.belterix.clover.common.MsgObservable.getInstance().addObserver((o, item) -> sent[0] = (cn.com.belterix.clover.model.TweetItem) item);

        pub.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("the notice sent with the class's size", () -> sent[0] != null);
        String posted = new com.google.gson.Gson().toJson(sent[0]); // the notice as the service posts it
        // notReadCount and totalCount must both equal the pupil count, next to each other in
        // Gson's output. \b keeps a count of 3 from matching the start of 30.
        assertTrue(posted, posted.matches("(?s).*\"notReadCount\":" + pupils + ",\"totalCount\":" + pupils + "\\b.*"));
        Jobs.waitFor("the notice at the class's student", () -> {
            try {
                return get("notice/10004/list?mine=false&page=1&limit=20").contains(title);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // User 10003 must not receive it.
        assertTrue(!get("notice/10003/list?mine=false&page=1&limit=20").contains(title));
        org.json.JSONObject stored = new org.json.JSONObject(get("notice/10004/list?mine=false&page=1&limit=20")).getJSONArray("list").getJSONObject(0);
        // The newest entry must hold the title, receipt 1, a picture and a voice of length at
        // least 1.
        assertTrue(stored.toString(), title.equals(stored.getString("title")) && stored.getInt("receipt") == 1
                && stored.getJSONArray("pictures").length() > 0 && stored.getJSONObject("voice").getLong("length") >= 1);
    }

    @Test
    public void studentSendsTheAskedReceiptAndTheTeacherSeesTheClassReadCounts() throws Exception {
        String title = "回执" + System.nanoTime();
        // A notice asking for a receipt, sent to users 10003 and 10002.
        String id = publish(title, 1, "10003,10002");

        JXTMain main = Jobs.signIn("student1");
        cn.com.belterix.clover.utils.Pager<cn.com.belterix.clover.model.TweetItem> page = new cn.com.belterix.clover.utils.Pager<>(15, 1);
        // The student's notice list is loaded into page, then shown through a NoticeListAdapter
        // built on its content.
        new cn.com.belterix.clover.manager.tweet.TweetServiceImpl().loadSimpleNoticeList("10003", page, false, main);
        cn.com.belterix.clover.adapter.NoticeListAdapter adapter = new cn.com.belterix.clover.adapter.NoticeListAdapter(main);
        adapter.setList(page.getContent());
        int row = 0;
        // Rows are walked until the published id is found, and row views are built by the adapter
        // with no parent.
        while (!id.equals(page.getContent().get(row).getId())) {
            row++;
        }
        android.widget.Button receipt = (android.widget.Button) adapter.getView(row, null, null).findViewById(R.id.recept_button);
        assertTrue(receipt.getVisibility() == View.VISIBLE && receipt.isEnabled());
        assertTrue(main.getString(R.string.notice_send_receipt).contentEquals(receipt.getText()));
        receipt.performClick();
        final int at = row;
        // After the click, the button's text must change to notice_receipted. The view is rebuilt
        // on each check so it shows the adapter's current state.
        Jobs.waitFor("the receipt sent", () -> main.getString(R.string.notice_receipted).contentEquals(
                ((android.widget.Button) adapter.getView(at, null, null).findViewById(R.id.recept_button)).getText()));
        org.json.JSONArray items = new org.json.JSONObject(get("notice/10003/list?mine=false&page=1&limit=50")).getJSONArray("list");
        for (int i = 0; i < items.length(); i++) {
            if (id.equals(items.getJSONObject(i).getString("id"))) {
                // The service must record user 10003's receipt for this notice as receiptStatus 2.
                assertTrue(items.getJSONObject(i).getInt("receiptStatus") == 2);
            }
        }
        get("notice/10002/list?mine=false&page=1&limit=50");

        JXTMain teacher = Jobs.signIn("teacher1");
        // The class list for this notice is opened with uid 10001, the publisher.
        android.content.Intent classes = new android.content.Intent(teacher, NoticeClassList.class).putExtra("id", id).putExtra("uid", "10001");
        android.app.Activity list = Jobs.open(classes);
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.notice_class_list);
        Jobs.waitFor("the classes", () -> rows.getCount() == 1);
        // There must be one class row, whose toString reads exactly 三年级一班：已读2人，未读0人.
        assertTrue("三年级一班：已读2人，未读0人".equals(String.valueOf(rows.getItemAtPosition(0))));
    }
}
