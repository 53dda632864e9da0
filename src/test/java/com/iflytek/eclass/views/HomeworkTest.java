/*
 * Exercises homework end to end under Robolectric against a local HTTP backend: teachers assigning
 * (plain, with a picture or a deadline, on both assign screens), authorizing a student to assign,
 * grading, card reports and the learning-analysis pages; students submitting text, pictures,
 * exercise cards, question-bank answers, oral takes and voice; and a parent's pending list.
 * Helpers reach the backend directly (get, post, assign, commit) to seed homework for class 301 as
 * teacher1 (10001) or answers for a student, and to read back what the app stored. Titles carry a
 * nanoTime suffix so each test finds its own rows among homework earlier tests left on the shared
 * backend. Screens a screen starts are opened with Jobs.open, their results are passed back with
 * receiveResult, and upload services the app starts are run by hand with runStartedUploads.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.iflytek.JXTMain;
import com.iflytek.eclass.api.asyncupload.AsyncUploadService;
import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.utilities.SlipButton;
import com.iflytek.utilities.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** Homework: assigning (with receivers, pictures and student helpers), listing, grading, submitting and exercise cards, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    /** What the stand-in answers to a plain GET of a method call. */
    static String get(String query) {
        // A GET to the backend's API with the query as given; the caller builds and encodes the
        // query itself.
        try (InputStream in = new URL("http://127.0.0.1/x/api?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that get can be called inside waitFor lambdas, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Assigns a homework of the given type to class 301 as teacher1, straight at the stand-in; returns its id. */
    public static int assign(String title, int type) throws Exception {
        // No extra model fields: a plain homework with no deadline and no question card.
        return assign(title, type, "");
    }

    /** The same with more fields of the assign model (JSON members, each followed by a comma). */
    public static int assign(String title, int type, String more) throws Exception {
        // The extra fields are spliced right after the opening brace, so they must end with a
        // comma; with more set to "\"deadLine\":\"2099-01-01 08:00\"," the model starts
        // {"deadLine":"2099-01-01 08:00","creator":"10001",... The title goes in unescaped, so it
        // must hold no quote or backslash; the content "Do page " plus the title is what detail
        // checks later search for.
        String model = "{" + more + "\"creator\":\"10001\",\"title\":\"" + title + "\",\"content\":\"Do page " + title
                + "\",\"classes\":[\"301\"],\"isAssign\":1,\"commitType\":1,\"type\":" + type + ",\"subjectCode\":\"02\"}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/x/api").openConnection();
        c.setDoOutput(true);
        // setDoOutput(true) makes the connection a POST; the model is URL-encoded as a form field.
        c.getOutputStream().write(("method=homeworkex.assign&assignModel=" + URLEncoder.encode(model, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply's spacing is not fixed, so any whitespace may follow the colon before the id.
        Matcher m = Pattern.compile("\"homeworkAssignId\":\\s*(\\d+)").matcher(reply);
        // The reply itself is the failure message, so a refused assignment shows why.
        assertTrue(reply, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The text of every row an adapter view's adapter holds, as the rows would show it. */
    static String rowsText(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        // Stops at once when the adapter is null, giving ""; getView with a null convertView
        // builds a fresh row for each position.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Jobs.collectText(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    /** The text of one row of an adapter view. */
    static String rowText(AdapterView<?> list, int row) {
        StringBuilder out = new StringBuilder();
        Jobs.collectText(list.getAdapter().getView(row, null, list), out);
        return out.toString();
    }

    /** The first row that shows the given text. */
    public static int rowOf(AdapterView<?> list, String text) {
        // Scans from row 0 with no bound of its own, so the text must be in some row; callers wait
        // for it in rowsText first.
        int row = 0;
        while (!rowText(list, row).contains(text)) {
            row++;
        }
        return row;
    }

    /** Runs the upload service the app started, as the system would. */
    static void runStartedUploads() {
        Intent started;
        // Empties the queue of started services; only AsyncUploadService intents are run, the
        // others are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (AsyncUploadService.class.getName().equals(started.getComponent().getClassName())) {
                // Runs the upload service synchronously as the system would start it (flags 0,
                // start id 1).
                Robolectric.buildService(AsyncUploadService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** From the signed-in teacher's homework list: the assign settings, with the switch on and only the named student chosen. */
    static HomeworkAssignSettingActivity allowToAssign(String name) throws Exception {
        TeacherHomeworkListView homework = Robolectric.buildActivity(TeacherHomeworkListView.class, new Intent()).setup().get();
        homework.findViewById(R.id.homework_assign_setting).performClick();
        HomeworkAssignSettingActivity setting = (HomeworkAssignSettingActivity) Jobs.open(Jobs.nextStarted(homework));
        // Waits until the class name is filled and the latest dialog, shown while the screen
        // loads, has closed; the check needs that dialog to exist.
        Jobs.waitFor("the class and its authorized students loaded", () -> ((TextView) setting.findViewById(R.id.tv_class)).getText().length() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        SlipButton authorization = setting.findViewById(R.id.btn_authorization);
        // The switch toggles on each tap, so it is tapped only when off.
        if (!authorization.getCheck()) {
            authorization.performClick();
        }
        setting.findViewById(R.id.layout_choose_student).performClick();
        Intent asked = Jobs.nextStarted(setting);
        HomeworkReceiverView students = (HomeworkReceiverView) Jobs.open(asked);
        ExpandableListView list = students.findViewById(R.id.lv_receiver);
        // Walks the students of group 0 and taps each one whose selection differs from being the
        // named student; a selected other student is unticked and the named one ticked, leaving
        // only that one chosen.
        for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(0); child++) {
            UserModel user = (UserModel) list.getExpandableListAdapter().getChild(0, child);
            if (user.isSelected() != name.equals(user.getUserName())) {
                // A row built for that child, with its checkbox tapped as a user would.
                list.getExpandableListAdapter().getChildView(0, child, true, null, list).findViewById(R.id.selcet_checkbox).performClick();
            }
        }
        // Confirms the choice, after which the receiver screen holds its result.
        students.findViewById(R.id.tv_operate).performClick();
        // The settings screen is a separate controller, so the receiver's result is passed to it
        // with the intent that asked for it.
        shadowOf(setting).receiveResult(asked, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
        return setting;
    }

    /** Picks the first class on the receiver screen the arrange screen opens and hands the choice back. */
    static void chooseFirstClass(Activity arrange) throws Exception {
        arrange.findViewById(R.id.homework_receiver_layout).performClick();
        Intent asked = Jobs.nextStarted(arrange);
        HomeworkReceiverView receiver = (HomeworkReceiverView) Jobs.open(asked);
        ExpandableListView list = receiver.findViewById(R.id.lv_receiver);
        // The classes load asynchronously, so the group count is polled.
        Jobs.waitFor("the classes", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        // Check-all toggles, so it is tapped only when the first class is not yet selected; a
        // second tap would clear it.
        if (!((ClazzConnectModel) list.getExpandableListAdapter().getGroup(0)).isSelected()) {
            list.getExpandableListAdapter().getGroupView(0, false, null, list)
                    .findViewById(R.id.view_item_contact_check_all).performClick();
        }
        receiver.findViewById(R.id.tv_operate).performClick();
        shadowOf(arrange).receiveResult(asked, shadowOf(receiver).getResultCode(), shadowOf(receiver).getResultIntent());
    }

    @Test
    public void teacherAssignsHomeworkToAClass() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        // The main screen's class list must be loaded before it opens the arrange screen.
        Jobs.waitForClassList();
        main.toHomeworkArrangeViewPre();
        HomeworkTeacherArrangeView arrange = (HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(main));
        // "HW" plus nanoTime modulo 10^9, at most nine digits, so the title is unique among
        // earlier runs' homework.
        String title = "HW" + System.nanoTime() % 1000000000L;
        ((EditText) arrange.findViewById(R.id.homework_name_p1)).setText(title);
        ((EditText) arrange.findViewById(R.id.post_description)).setText("Read chapter 3");
        chooseFirstClass(arrange);
        // After the choice the receiver line names the first class.
        assertTrue(((TextView) arrange.findViewById(R.id.tv_receiver)).getText().toString().contains("三年级一班"));
        arrange.findViewById(R.id.post_save).performClick();
        arrange.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the homework posted", arrange::isFinishing);
        // The teacher's list on the server holds the new homework.
        String list = get("method=homeworkex.list&userId=10001&limit=50");
        assertTrue(list, list.contains(title));
        // 10003 is student1 in class 301; the student's copy must carry no deadline.
        String student = get("method=homeworkex.list.student&userId=10003&limit=50");
        assertTrue(student, withoutDeadline(student, title)); // none was chosen
    }

    @Test
    public void teacherPicksTheLastOfferedDayAsTheDeadline() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        Jobs.waitForClassList();
        main.toHomeworkArrangeViewPre();
        HomeworkTeacherArrangeView arrange = (HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(main));
        // The deadline icon opens a dialog with a date wheel.
        arrange.findViewById(R.id.deadline_ico).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((com.iflytek.utilities.WheelView) dialog.findViewById(R.id.date)).setSeletion(30);
        dialog.findViewById(R.id.ok_btn).performClick();
        // the day 30 days on keeps its own year, also when that is next year
        assertEquals(java.time.LocalDate.now().plusDays(30) + " 22:00",
                ((TextView) arrange.findViewById(R.id.deadline_time)).getText().toString());
    }

    /** Whether a homework list holds the homework of this title with no deadline. */
    static boolean withoutDeadline(String list, String title) {
        // Matches the title and then, before any closing brace, a deadLine of the string "null",
        // so both belong to the same homework object; the pattern expects a space after each
        // colon, as the list's JSON has it.
        return Pattern.compile("\"title\": \"" + title + "\"[^}]*\"deadLine\": \"null\"").matcher(list).find();
    }

    @Test
    public void teacherAssignsHomeworkWithAPictureThatIsUploaded() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        Jobs.waitForClassList();
        main.toHomeworkArrangeViewPre();
        HomeworkTeacherArrangeView arrange = (HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(main));
        String title = "P" + System.nanoTime() % 1000000000L;
        ((EditText) arrange.findViewById(R.id.homework_name_p1)).setText(title);
        // The picture is written first so the bytes the app will upload can be computed from it.
        String picture = picture(arrange, title);
        int[] screen = Util.getRealScreenSize();
        // preparePicList at the real screen size yields what the app uploads, so the uploaded file
        // can be compared byte for byte.
        byte[] prepared = Util.preparePicList(picture, screen[0], screen[1]);
        arrange.findViewById(R.id.icon_pic).performClick();
        Intent album = Jobs.nextStarted(arrange);
        // The picture icon starts the album, which is not run; its result is built below.
        assertEquals(AlbumView.class.getName(), album.getComponent().getClassName());
        // what the album hands back for a picked picture
        Intent picked = new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(picture)))
                .putExtra("from_type", "from_album");
        // Passed back with code 30 and the urls and from_type extras the arrange screen reads from
        // the album.
        shadowOf(arrange).receiveResult(album, 30, picked);
        chooseFirstClass(arrange);
        arrange.findViewById(R.id.post_save).performClick();
        arrange.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the homework posted", arrange::isFinishing);
        // The upload runs only once the homework is posted and the upload service has been
        // started.
        runStartedUploads();
        // The id is the homeworkId that sits right before this homework's title in the teacher's
        // list.
        Matcher id = Pattern.compile("\"homeworkId\":\\s*(\\d+), \"title\": \"" + title).matcher(get("method=homeworkex.list&userId=10001&limit=50"));
        assertTrue(id.find());
        // The homework's information names where its attachment can be downloaded.
        Matcher url = Pattern.compile("\"downloadUrl\": \"([^\"]+)").matcher(get("method=homeworkex.information&homeworkId=" + id.group(1)));
        assertTrue(url.find());
        // Polls until the download equals the prepared bytes; a failed read means the upload is
        // not there yet.
        Jobs.waitFor("the picture uploaded", () -> {
            try (InputStream in = new URL(url.group(1)).openStream()) {
                return prepared.length > 0 && Arrays.equals(prepared, in.readAllBytes());
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void teacherAssignsHomeworkOnTheClassicScreen() throws Exception {
        Jobs.signIn("teacher1");
        // The classic arrange screen takes its subject and hung-up ids from the intent rather than
        // from the main screen.
        Intent intent = new Intent().putExtra("subject", "02").putExtra("hangupIds", new ArrayList<String>());
        HomeworkArrangeView arrange = Robolectric.buildActivity(HomeworkArrangeView.class, intent).setup().get();
        String title = "C" + System.nanoTime() % 1000000000L;
        ((EditText) arrange.findViewById(R.id.homework_name)).setText(title);
        ((EditText) arrange.findViewById(R.id.post_description)).setText("Classic " + title);
        chooseFirstClass(arrange);
        // Focus on the description, the field typed in last, with a single tap on save.
        shadowOf(arrange).setCurrentFocus(arrange.findViewById(R.id.post_description)); // the field typed in last
        arrange.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the homework posted", arrange::isFinishing);
        String student = get("method=homeworkex.list.student&userId=10003&limit=50");
        // The student's list shows the description typed on this screen.
        assertTrue(student.contains("Classic " + title));
        assertTrue(student, withoutDeadline(student, title)); // none was chosen
    }

    @Test
    public void teacherAuthorizesAStudentToAssignHomework() throws Exception {
        // Sets state 0 for students 10002 and 10003 so an authorization left from another run
        // cannot make the check pass.
        String clear = "method=homeworkex.substitutestate.student.set&teacherId=10001&classId=301&subjectCode=02&studentId=10002,10003&state=0";
        get(clear);
        Jobs.signIn("teacher1");
        HomeworkAssignSettingActivity setting = allowToAssign("李小明");
        // After the receiver choice, the setting lists only the named student.
        assertEquals("李小明", ((TextView) setting.findViewById(R.id.tv_students)).getText().toString());
        setting.findViewById(R.id.header_operate).performClick();
        // The save reports 设置成功 (set successfully) in a toast once the server accepts.
        Jobs.waitFor("the setting saved", () -> String.valueOf(Jobs.latestToastText()).contains("设置成功"));
        String allowed = get("method=homeworkex.substitutestate.student.list&teacherId=10001&classId=301&subjectCode=02");
        get(clear);
        assertTrue(allowed, allowed.contains("10003"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp") // the offer to keep the draft measured as drawn
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void studentSubmitsHomeworkFromTheHomeworkTab() throws Exception {
        String title = "S" + System.nanoTime() % 1000000000L;
        int id = assign(title, 1);
        JXTMain main = Jobs.signIn("student1");
        // The main screen builds its fragments asynchronously; the homework fragment must exist
        // before switching to it.
        Jobs.waitFor("the homework tab", () -> main.fragments.stream().anyMatch(f -> f instanceof StuHomeworkListView));
        main.goHWFragment();
        StuHomeworkListView tab = (StuHomeworkListView) main.fragments.stream().filter(f -> f instanceof StuHomeworkListView).findFirst().get();
        Jobs.waitFor("the homework tab shown", () -> tab.getView() != null);
        AdapterView<?> list = tab.getView().findViewById(R.id.stu_homework_list);
        Jobs.waitFor("the homework row", () -> rowsText(list).contains(title));
        int row = 0;
        // Adapter item 0 is not a homework, so homework are read from position row+1 while row
        // counts from 0; the loop ends because the title was already seen in the rows.
        while (!((HomeworkListModel) list.getAdapter().getItem(row + 1)).getTitle().equals(title)) {
            row++;
        }
        list.getAdapter().getView(row + 1, null, list).findViewById(R.id.btn_commit).performClick();
        HomeworkCommitView draft = (HomeworkCommitView) Jobs.open(Jobs.nextStarted(main));
        // The back, title and next-step views must sit in one top bar, whose texts collectText
        // joins with newlines.
        assertEquals("返回\n" + ((TextView) draft.findViewById(R.id.title)).getText() + "\n下一步\n", topBar(draft, R.id.back, R.id.title, R.id.next_step));
        EditText typed = draft.findViewById(R.id.post_description);
        typed.setText("my answer " + title);
        java.util.ArrayList<String> pictures = new java.util.ArrayList<>(); // two pictures from the album stand side by side
        for (int i = 0; i < 2; i++) {
            // The same small PNG, decoded from an inline literal, is written to two temp files.
            java.io.File picture = java.io.File.createTempFile("answer", ".png");
            java.nio.file.Files.write(picture.toPath(), java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="));
            pictures.add(picture.getPath());
        }
        // Delivers the album's pick through onNewIntent, the way the album returns to this screen.
        draft.onNewIntent(new Intent().putExtra(HomeworkCommitView.FROM_TYPE, HomeworkCommitView.FROM_ALBUM).putStringArrayListExtra(HomeworkCommitView.URLS, pictures));
        android.view.ViewGroup grid = draft.findViewById(R.id.picgrid);
        // Waits for the grid to lay out both cells before comparing positions.
        Jobs.waitFor("the pictures laid out", () -> grid.getChildCount() >= 2 && grid.getChildAt(1).getWidth() > 0);
        // Same top edge and the second cell starting at or after the first's right edge: the two
        // pictures share a row.
        assertTrue(grid.getChildAt(0).getTop() == grid.getChildAt(1).getTop() && grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight());
        // Each delete removes the picture at position 0, so cell 0 is rebuilt after each delete
        // and two deletes clear both.
        for (int i = 0; i < 2; i++) { // and go again with their delete marks
            ((android.widget.GridView) grid).getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
        }
        assertEquals(0, ((android.widget.GridView) grid).getAdapter().getCount());
        // Focus on the text, as a user typing there leaves it, before back is pressed.
        shadowOf(draft).setCurrentFocus(typed);
        draft.findViewById(R.id.back).performClick(); // 返回 offers to keep the draft
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        Jobs.waitFor("the offer laid out", () -> offer.getLayout() != null);
        // A layout no taller than the view means no line of the offer is cut off.
        assertTrue(offer.getText().toString(), offer.getLayout().getHeight() <= offer.getHeight()); // each line of it shows
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick(); // 保存
        // Saving the draft closes the screen, and reopening the same homework's commit restores
        // the text.
        assertTrue(draft.isFinishing());
        list.getAdapter().getView(row + 1, null, list).findViewById(R.id.btn_commit).performClick();
        HomeworkCommitView commit = (HomeworkCommitView) Jobs.open(Jobs.nextStarted(main));
        assertEquals("my answer " + title, ((EditText) commit.findViewById(R.id.post_description)).getText().toString());
        commit.findViewById(R.id.next_step).performClick();
        HomeworkCommitStepTwoView two = (HomeworkCommitStepTwoView) Jobs.open(Jobs.nextStarted(commit));
        // Three stars for amount and two for difficulty.
        two.findViewById(R.id.homework_count_star3).performClick();
        two.findViewById(R.id.homework_difficulty_star2).performClick();
        assertTrue(!two.findViewById(R.id.hour_picker).isShown()); // the pickers wait for 时间
        two.findViewById(R.id.homework_cost_time_layout).performClick(); // 时间 opens the pickers at 2小时
        assertEquals("2小时", ((TextView) two.findViewById(R.id.homework_commit_choose_cost_time)).getText().toString());
        two.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the submission", two::isFinishing);
        // The stored submissions of this homework, as teacher 10001 reads them in class 301, hold
        // the answer.
        String stored = get("method=homeworkex.commited.list&homeworkId=" + id + "&classId=301&userId=10001");
        assertTrue(stored, stored.contains("my answer " + title));
    }

    @Test
    public void parentSeesTheChildsPendingHomework() throws Exception {
        String title = "Q" + System.nanoTime() % 1000000000L;
        // A fresh class-301 homework that the parent's child has not submitted.
        assign(title, 1);
        Jobs.signIn("parent1");
        HomewrokCommitListView view = Robolectric.buildActivity(HomewrokCommitListView.class, new Intent()).setup().get();
        AdapterView<?> list = view.findViewById(R.id.homework_list);
        // The pending list loads asynchronously and must show this title.
        Jobs.waitFor("the pending homework", () -> list.getAdapter() != null && rowsText(list).contains(title));
    }

    @Test
    public void thePendingListReloadsWithoutRepeatingItsRows() throws Exception {
        String title = "R" + System.nanoTime() % 1000000000L;
        int id = assign(title, 1);
        Jobs.signIn("parent1");
        HomewrokCommitListView view = Robolectric.buildActivity(HomewrokCommitListView.class, new Intent()).setup().get();
        AdapterView<?> list = view.findViewById(R.id.homework_list);
        Jobs.waitFor("the pending homework", () -> list.getAdapter() != null && rowsText(list).contains(title));
        int rows = list.getAdapter().getCount();
        // The adapter object is kept so the reload can be detected by a new adapter replacing it.
        Object first = list.getAdapter();
        // Posts event code 1556 with this homework's id on the default EventBus.
        de.greenrobot.event.EventBus.getDefault().post(new com.iflytek.eclass.events.BaseEvents(1556, id)); // the reload that deleting a homework asks for
        Jobs.waitFor("the list reloaded", () -> list.getAdapter() != first);
        // A reload builds a new adapter with the same number of rows, so the earlier rows were
        // replaced rather than appended.
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void incompleteHomeworkIsRefusedBeforeAnythingIsSent() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        Jobs.waitForClassList();
        main.toHomeworkArrangeViewPre();
        HomeworkTeacherArrangeView arrange = (HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(main));
        ((EditText) arrange.findViewById(R.id.post_description)).setText("no receivers yet");
        // Both taps on save, with the class still unchosen, end in the missing-receivers toast.
        arrange.findViewById(R.id.post_save).performClick();
        arrange.findViewById(R.id.post_save).performClick();
        assertTrue(Jobs.latestToastText().contains(arrange.getString(R.string.homework_receiver_not_empty)));
        chooseFirstClass(arrange);
        ((EditText) arrange.findViewById(R.id.homework_name_p1)).setText("a<b>");
        arrange.findViewById(R.id.post_save).performClick();
        assertTrue(Jobs.latestToastText().contains(arrange.getString(R.string.error_text)));
        assertTrue(!arrange.isFinishing());

        // A commit screen for homework id "1" whose content is left empty.
        Intent intent = new Intent().putExtra("homeworkIds", "1").putExtra("homeworkTitle", "t").putExtra("homeworkType", 1);
        HomeworkCommitView commit = Robolectric.buildActivity(HomeworkCommitView.class, intent).setup().get();
        commit.findViewById(R.id.next_step).performClick();
        // Next step refuses empty content with a toast and starts nothing.
        assertTrue(Jobs.latestToastText().contains(commit.getString(R.string.enter_homework_content)));
        assertEquals(null, shadowOf(commit).getNextStartedActivity());
    }

    /** Signs teacher1 in and opens the named homework's detail from the homework list. */
    static TaskDetailView teacherDetail(String title) throws Exception {
        Jobs.signIn("teacher1");
        TeacherHomeworkListView view = Robolectric.buildActivity(TeacherHomeworkListView.class, new Intent()).setup().get();
        // The detail is opened by title from the teacher's list through TeacherHomeworkTest's
        // helper.
        return TeacherHomeworkTest.openDetail(view, view.findViewById(R.id.stu_homework_list), title);
    }

    @Test
    public void teacherListsHomeworkOpensItsDetailAndGradesASubmission() throws Exception {
        String title = "G" + System.nanoTime() % 1000000000L;
        int id = assign(title, 1);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/x/api").openConnection();
        c.setDoOutput(true);
        // Hands in student 10003's answer directly, so the teacher's detail has a submission to
        // grade.
        c.getOutputStream().write(("method=homeworkex.commit&studentId=10003&classId=301&homeworkId=" + id
                + "&commitModel=" + URLEncoder.encode("{\"content\":\"answer " + title + "\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("homeworkCommitId"));
        AdapterView<?> rows = teacherDetail(title).findViewById(R.id.task_details);
        // The detail rows must show both the homework's content and the student's answer before
        // grading.
        Jobs.waitFor("the homework and its submission", () -> rowsText(rows).contains("Do page " + title)
                && rowsText(rows).contains("answer " + title));
        View grade = null;
        // Skips row 0 and takes the first row whose grade button shows; the loop has no bound and
        // relies on such a row existing.
        for (int i = 1; grade == null || grade.getVisibility() != View.VISIBLE; i++) {
            grade = rows.getAdapter().getView(i, null, rows).findViewById(R.id.task_remark);
        }
        grade.performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        menu.findViewById(R.id.layout1).performClick(); // the first entry, the top grade
        menu.findViewById(R.id.buttonR).performClick();
        // The grade is stored with appraise 4 for the first entry of the menu.
        Jobs.waitFor("the grade stored", () -> get("method=homeworkex.commited.list&homeworkId=" + id + "&classId=301").contains("\"appraise\": 4"));
    }

    /** A small picture saved where the album would hand it over; returns its path. */
    static String picture(Activity screen, String name) throws Exception {
        File file = new File(screen.getCacheDir(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 48 picture; PNG is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Saved as name.png, so the attachment names on a card read a.png, b.png and so on.
        return file.getPath();
    }

    /** Adds pictures to a subjective question of an answer card being answered, as its add cell and the album do. */
    static void addPictures(HomeworkCardActivity card, AdapterView<?> questions, int row, String... paths) {
        AdapterView<?> grid = questions.getAdapter().getView(row, null, questions).findViewById(R.id.picgrid);
        // The last cell of a question's picture grid is its add cell, which starts the album.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.linearlayout).performClick();
        // The album's answer is built by hand with RESULT_OK and the picked paths.
        shadowOf(card).receiveResult(Jobs.nextStarted(card), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(paths))));
    }

    /** What a card's row shows under its question: the names of the pictures of its grid, "one picture", or "". */
    static String picturesUnder(AdapterView<?> card, int row) {
        View shown = card.getAdapter().getView(row, null, card);
        // A single picture is shown in its own view, so a row with one shows "one picture" and no
        // names.
        if (!Jobs.shownAmong(shown, R.id.talk_single_picture).isEmpty()) {
            return "one picture";
        }
        AdapterView<?> grid = shown.findViewById(R.id.talk_pitcure);
        StringBuilder names = new StringBuilder();
        // Reads the grid only while it shows, and takes only FeedAttachmentModel items, so any
        // other cell is skipped; two pictures give "a.png b.png".
        for (int i = 0; !Jobs.shownAmong(shown, R.id.talk_pitcure).isEmpty() && i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof com.iflytek.eclass.models.FeedAttachmentModel) {
                names.append(((com.iflytek.eclass.models.FeedAttachmentModel) grid.getAdapter().getItem(i)).getAttachName()).append(' ');
            }
        }
        return names.toString().trim();
    }

    /** Whether a card's row shows the given mark (a drawable) beside its question. */
    static boolean marked(AdapterView<?> card, int row, int mark) {
        View result = card.getAdapter().getView(row, null, card).findViewById(R.id.result);
        // Drawables from the same resource share their ConstantState, so comparing states tells
        // whether the result view's background is that mark.
        return result.getVisibility() == View.VISIBLE && result.getBackground() != null
                && result.getBackground().getConstantState() == card.getResources().getDrawable(mark, null).getConstantState();
    }

    /** Opens the marked card of student1's answer and checks each question's pictures and mark. */
    static void assertMarkedCard(int id, String commitId) {
        // card_flag 2 opens the card as already marked, for student 10003's answer.
        Intent intent = new Intent().putExtra("homework_id", id + "").putExtra("card_flag", 2)
                .putExtra("homework_commit_id", commitId).putExtra("student_id", "10003");
        AdapterView<?> card = Robolectric.buildActivity(HomeworkCardActivity.class, intent).setup().get().findViewById(R.id.listview);
        // The card has three questions, so all three rows must load.
        Jobs.waitFor("the marked card", () -> card.getAdapter() != null && card.getAdapter().getCount() == 3);
        assertEquals("a.png b.png", picturesUnder(card, 1));
        assertEquals("one picture", picturesUnder(card, 2));
        // The second question shows the right mark and the third the half-right mark.
        assertTrue(marked(card, 1, R.drawable.answersheet_right) && marked(card, 2, R.drawable.answersheet_halfright));
    }

    @Test
    public void studentAnswersAnExerciseCard() throws Exception {
        String title = "K" + System.nanoTime() % 1000000000L;
        // Question 1 is a choice of four options with key B; questions 2 and 3 are type 4 and take
        // pictures as their answers.
        int id = assign(title, 2, "\"questionCard\":{\"questions\":[{\"type\":1,\"title\":\"Q1\",\"content\":\"\","
                + "\"number\":\"1\",\"optionCount\":4,\"keys\":[\"B\"]},{\"type\":4,\"title\":\"Q2\",\"content\":\"\",\"number\":\"2\"},"
                + "{\"type\":4,\"title\":\"Q3\",\"content\":\"\",\"number\":\"3\"}]},");
        Jobs.signIn("student1");
        Intent intent = new Intent().putExtra("homework_id", id + "").putExtra("title", title).putExtra("card_flag", 0);
        HomeworkCardActivity card = Robolectric.buildActivity(HomeworkCardActivity.class, intent).setup().get();
        AdapterView<?> questions = card.findViewById(R.id.listview);
        Jobs.waitFor("the card's questions", () -> questions.getAdapter() != null && questions.getAdapter().getCount() == 3);
        // Ticks the second option of question 1, stored as B.
        questions.getAdapter().getView(0, null, questions).findViewById(R.id.check2).performClick();
        addPictures(card, questions, 1, picture(card, "a"), picture(card, "b")); // two pictures answer the second question
        addPictures(card, questions, 2, picture(card, "c")); // one the third
        // Submits the card, which leads to the rating step.
        card.findViewById(R.id.right_area).performClick();
        HomeworkCommitStepTwoView two = (HomeworkCommitStepTwoView) Jobs.open(Jobs.nextStarted(card));
        two.findViewById(R.id.homework_count_star3).performClick();
        two.findViewById(R.id.homework_difficulty_star2).performClick();
        two.findViewById(R.id.homework_cost_time_layout).performClick(); // 时间 opens the pickers at 2小时
        two.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the submission", two::isFinishing);
        // The card's pictures are uploaded by the service the submission started.
        runStartedUploads();
        // Polled until the stored answer to question 1 is B.
        Jobs.waitFor("the answer stored", () -> get("method=homeworkex.commit.get&homeworkId=" + id + "&studentId=10003")
                .contains("\"response\": [\"B\"]"));

        // the teacher marks the card with the student's pictures under their own questions: the second 对, the third 半对
        Matcher commitId = Pattern.compile("\"commitId\": (\\d+)").matcher(get("method=homeworkex.commited.list&homeworkId=" + id));
        assertTrue(commitId.find());
        Jobs.signIn("teacher1");
        // card_flag 1 opens the card for the teacher to mark student 10003's answer.
        Intent appraise = new Intent().putExtra("homework_id", id + "").putExtra("title", title).putExtra("card_flag", 1)
                .putExtra("homework_commit_id", commitId.group(1)).putExtra("student_id", "10003");
        HomeworkCardActivity checked = Robolectric.buildActivity(HomeworkCardActivity.class, appraise).setup().get();
        AdapterView<?> answers = checked.findViewById(R.id.listview);
        Jobs.waitFor("the student's answers", () -> answers.getAdapter() != null && answers.getAdapter().getCount() == 3);
        assertEquals("a.png b.png", picturesUnder(answers, 1));
        assertEquals("one picture", picturesUnder(answers, 2));
        int[] marks = {R.id.button1, R.id.button2}; // 对, 半对
        // Rows 1 and 2 each open the mark dialog; the first takes button1 and the second button2.
        for (int row = 1; row <= 2; row++) {
            answers.getAdapter().getView(row, null, answers).findViewById(R.id.resultbutton).performClick();
            ShadowDialog.getLatestDialog().findViewById(marks[row - 1]).performClick();
        }
        // Picks a summary grade and saves; the stored appraisal is 4.
        checked.findViewById(R.id.summary1).performClick();
        checked.findViewById(R.id.right_area).performClick();
        Jobs.waitFor("the appraisal stored", () -> get("method=homeworkex.commited.list&homeworkId=" + id).contains("\"appraise\": 4"));
        // The marked card must read the same for the teacher and, after signing in again, for the
        // student.
        assertMarkedCard(id, commitId.group(1));
        Jobs.signIn("student1");
        assertMarkedCard(id, commitId.group(1));
    }

    /** Posts a method call straight at the stand-in; returns its answer. */
    static String post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/x/api").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The whole body goes as given, so callers must encode any field values themselves.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Hands in an answer (its commit model) for a student straight at the stand-in, as the app's submission does. */
    static void commit(int homeworkId, String studentId, String model) throws Exception {
        // The reply must carry a homeworkCommitId for the answer to count as handed in.
        assertTrue(post("method=homeworkex.commit&studentId=" + studentId + "&classId=301&homeworkId=" + homeworkId
                + "&commitModel=" + URLEncoder.encode(model, "UTF-8")).contains("homeworkCommitId"));
    }

    /** A learning analysis row's rating as it shows: its yellow 作业量 stars, its yellow 难度 stars and its 平均用时 line. */
    static String rating(AdapterView<?> list, int row) {
        View shown = list.getAdapter().getView(row, null, list);
        int[][] stars = {{R.id.homework_quantity_star1, R.id.homework_quantity_star2, R.id.homework_quantity_star3, R.id.homework_quantity_star4,
                R.id.homework_quantity_star5}, {R.id.homework_difficulty_star1, R.id.homework_difficulty_star2, R.id.homework_difficulty_star3,
                R.id.homework_difficulty_star4, R.id.homework_difficulty_star5}};
        // The yellow star drawable's ConstantState, against which each star's drawable is
        // compared.
        android.graphics.drawable.Drawable.ConstantState lit = list.getResources().getDrawable(R.drawable.homework_hard_star_yellow, null).getConstantState();
        StringBuilder out = new StringBuilder();
        // Counts the yellow stars of each kind and appends the time line; 3 amount stars, 2
        // difficulty stars and 1小时30分钟 give "3 2 平均用时： 1小时30分钟".
        for (int[] kind : stars) {
            int yellow = 0;
            for (int star : kind) {
                yellow += ((android.widget.ImageView) shown.findViewById(star)).getDrawable().getConstantState() == lit ? 1 : 0;
            }
            out.append(yellow).append(' ');
        }
        return out.append(((TextView) shown.findViewById(R.id.homework_finish_time)).getText()).toString();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    public void teacherSeesWhoSubmittedInTheLearningAnalysis() throws Exception {
        String title = "L" + System.nanoTime() % 1000000000L;
        // A deadline far in the future, so both answers below count as on time.
        int id = assign(title, 1, "\"deadLine\":\"2099-01-01 08:00\",");
        // the student rates it as the submission's second step sends it: 作业量 3, 难度 2, 1小时30分钟
        commit(id, "10003", "{\"content\":\"answer " + title + "\",\"feedback\":{\"amount\":3,\"difficulty\":2,\"timeCost\":90}}");
        // another answer comes unrated (the app sends 0s): the means are over the rated ones
        commit(id, "10004", "{\"content\":\"unrated\",\"feedback\":{\"amount\":0,\"difficulty\":0,\"timeCost\":0}}");
        String untimed = "M" + System.nanoTime() % 1000000000L;
        // A second homework with no deadline and no answers, for the rows that count only
        // submitted and not submitted.
        assign(untimed, 1);
        Jobs.signIn("teacher1");
        LearningAnalysisView analysis = Robolectric.buildActivity(LearningAnalysisView.class, new Intent()).setup().get();
        // the shade that closes the class picker lies only in its popup
        org.junit.Assert.assertFalse(Jobs.shownIds(analysis.getWindow().getDecorView()).contains("class_select_outside"));
        // The tab strip is the first child of app_list; tab 1 is homework.
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) analysis.findViewById(R.id.app_list)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // the homework tab
        Jobs.waitFor("the homework page", () -> analysis.findViewById(R.id.analysis_homework_list) != null);
        AdapterView<?> list = analysis.findViewById(R.id.analysis_homework_list);
        Jobs.waitFor("the homework's statistic", () -> rowsText(list).contains(title));
        int row = rowOf(list, title);
        // Two on time and none late.
        assertTrue(rowsText(list), rowText(list, row).contains("准时提交:2人,延迟提交:0人,未提交:"));
        assertTrue(rowsText(list), rowText(list, rowOf(list, untimed)).contains("已提交:0人,未提交:"));
        // The unrated answer's zeros are left out of the means, so they stay 3, 2 and 90 minutes,
        // shown as 1小时30分钟.
        assertEquals("3 2 平均用时： 1小时30分钟", rating(list, row));
        assertEquals("0 0 平均用时： 暂无统计", rating(list, rowOf(list, untimed))); // nobody rated it
        // the row shows its name, both star rows (each beside its label), 平均用时 and the counts within the screen
        View shown = list.getAdapter().getView(row, null, list);
        // Measured at the list's exact width and unbounded height; a height no greater than the
        // list's means the whole row fits on the screen.
        shown.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(shown.getMeasuredHeight() + " in " + list.getHeight(), list.getHeight() > 0 && shown.getMeasuredHeight() <= list.getHeight());
        // Each row's fifth star shares a parent with its label, so stars and label sit together.
        assertTrue(shown.findViewById(R.id.homework_quantity_star5).getParent() == shown.findViewById(R.id.homework_quantity).getParent()
                && shown.findViewById(R.id.homework_difficulty_star5).getParent() == shown.findViewById(R.id.homework_difficulty).getParent());
        // A null view is enough to fire the click listener for that position.
        list.performItemClick(null, row, row);
        Intent detail = Jobs.nextStarted(analysis);
        assertEquals(HomeworkAnalysisDetailView2.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("EXTRA_HOMEWORK_ID", -1));

        // the class picker closes on a tap below its rows; 三年级二班, its homework withdrawn, says it has none
        tapBelowClassPicker(analysis);
        // With every homework of class 302 withdrawn, picking that class must show the no-data
        // part.
        withdrawHomeworkOf("302");
        analysis.findViewById(R.id.class_button).performClick();
        AdapterView<?> classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.class_list);
        classes.performItemClick(null, rowOf(classes, "三年级二班"), 0);
        View none = analysis.findViewById(R.id.analysis_homework_no_data);
        Jobs.waitFor("the homework page's no-data part", none::isShown);
        // ChatTest.text ends each text it gathers with a newline.
        assertEquals(analysis.getString(R.string.no_data) + "\n", cn.com.belterix.clover.view.ChatTest.text(none));
    }

    @Test
    public void homeworkAnalysisSaysWhenItsLoadFails() throws Exception {
        Jobs.signIn("teacher1");
        // the network drops: the app's client now reaches only a proxy that is not there
        java.lang.reflect.Field client = com.iflytek.eclass.utilities.AsyncHttpWrapper.class.getDeclaredField("mHttpClient");
        client.setAccessible(true);
        ((com.loopj.android.http.AsyncHttpClient) client.get(com.iflytek.eclass.mvc.EClassApplication.getApplication().getClient()))
                .setProxy("127.0.0.1", 9);
        LearningAnalysisView analysis = Robolectric.buildActivity(LearningAnalysisView.class, new Intent()).setup().get();
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) analysis.findViewById(R.id.app_list)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // the homework tab
        View failed = analysis.findViewById(R.id.homework_load_failure);
        // The failure part shows with the request-error text.
        Jobs.waitFor("the homework page's failure part", failed::isShown);
        assertEquals(analysis.getString(R.string.ex_request_error) + "\n", cn.com.belterix.clover.view.ChatTest.text(failed));
    }

    /** Withdraws every homework of a class, straight at the stand-in. */
    static void withdrawHomeworkOf(String classId) {
        Matcher id;
        // Each pass reads the class's latest statistic again and deletes the first id in it, so
        // the loop ends only when the server lists no homework for the class.
        while ((id = Pattern.compile("\"id\":\\s*(\\d+)").matcher(get("method=homeworkex.latest.statistic&classId=" + classId))).find()) {
            get("method=homeworkex.assign.delete&homeworkId=" + id.group(1));
        }
    }

    /**
     * Opens a screen's class picker from its class button and taps the shade below its rows, as a user leaves it:
     * the picker closes and the screen keeps its class.
     */
    static void tapBelowClassPicker(Activity screen) {
        TextView name = screen.findViewById(R.id.class_name);
        String before = name.getText().toString();
        screen.findViewById(R.id.class_button).performClick();
        android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Idling lets the popup lay out before its rows are measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View rows = picker.getContentView().findViewById(R.id.class_list);
        int[] at = new int[2];
        rows.getLocationInWindow(at);
        // Aims at the middle of the rows' width and 20 pixels below their bottom edge, on the
        // shade outside the list.
        float x = at[0] + rows.getWidth() / 2f;
        float y = at[1] + rows.getHeight() + 20;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point and time, dispatched to the popup's root view.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            picker.getContentView().getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertFalse(picker.isShowing());
        // Leaving the picker closes it without changing the class shown.
        assertEquals(before, name.getText().toString());
    }

    /** A ranking of students 1, 2, … with the given minutes, as jx.statistic.list lists them. */
    private static String ranking(int... minutes) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < minutes.length; i++) {
            // User ids count from 20001 and names from 学生1, and durTime is in milliseconds:
            // ranking(1, 2) gives 60000 and 120000.
            out.append(i > 0 ? "," : "").append("{\"userId\":\"").append(20001 + i).append("\",\"userName\":\"学生").append(i + 1)
                    .append("\",\"durTime\":").append(minutes[i] * 60000).append('}');
        }
        return out.append(']').toString();
    }

    /** The view of the given id name inside a page. */
    private static View inPage(View page, String name) {
        // Resolves the id by its name in the app's package, so one helper serves pages whose ids
        // differ only in their prefix.
        return page.findViewById(page.getResources().getIdentifier("cn.com.belterix.clover:id/" + name, null, null));
    }

    /** Taps a view of a page, which must show, and lets the screen take the change. */
    private static void tap(View page, String name) {
        View view = inPage(page, name);
        assertTrue(name, view.isShown());
        view.performClick();
        // Idling lets the page apply the change before the next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void learningAnalysisPagesSwitchTheirPeriodsOrderAndMore() throws Exception {
        Jobs.signIn("teacher1");
        com.iflytek.eclass.mvc.EClassApplication app = com.iflytek.eclass.mvc.EClassApplication.getApplication();
        // The cache key is the signed-in user's id followed by the first class's id.
        String key = app.getCurrentUser().getUserId() + app.getClassList().get(0).getClassId();
        // what the screen kept today of a class of 12: two used the apps yesterday, all 12 in the week, three in the month
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // ranking(new int[12]) gives twelve users with zero minutes; yesterday lists 2, the week
        // 12 and the month 3.
        String stats = "{\"totalUsed\":12,\"averageTime\":60000,\"unUsedList\":" + ranking(new int[12]) + ",\"rankListYes\":"
                + ranking(1, 2) + ",\"rankListWeek\":" + ranking(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12) + ",\"rankListMonth\":" + ranking(5, 20, 30) + "}";
        android.content.SharedPreferences.Editor cache = app.getSharedPreferences("LearningAnalysisView", 0).edit();
        for (String page : new String[] {"eclass", "listening"}) {
            cache.putString(key + "_" + page, stats).putString(key + "_" + page + "_day_time", today);
        }
        // commit writes synchronously, so the screen built next reads the cache.
        cache.commit();
        LearningAnalysisView analysis = Robolectric.buildActivity(LearningAnalysisView.class, new Intent()).setup().get();
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) analysis.findViewById(R.id.app_list)).getChildAt(0);
        for (String page : new String[] {"eclass", "listening"}) {
            // Tab 0 is the eclass page and tab 2 the listening page.
            tabs.getChildAt(page.equals("eclass") ? 0 : 2).performClick();
            Jobs.waitFor("the " + page + " page", () -> inPage(analysis.getWindow().getDecorView(), "analysis_" + page + "_lay").isShown());
            View lay = inPage(analysis.getWindow().getDecorView(), "analysis_" + page + "_lay");
            AdapterView<?> list = (AdapterView<?>) inPage(lay, page + "_used_time_list");
            // each period switch of the page shows its own ranking
            assertEquals(2, list.getAdapter().getCount());
            String[] periods = {"_last_week_analysis", "_last_thirty_day", "_yesterday_analysis"};
            // Row counts expected for the week, the month and yesterday, in that order.
            int[] rows = {12, 3, 2};
            for (int i = 0; i < periods.length; i++) {
                tap(lay, page + periods[i]);
                assertEquals(rows[i], list.getAdapter().getCount());
            }
            // the order button turns the most used first into the least used first
            assertTrue(rowText(list, 0).startsWith("学生2\n"));
            tap(lay, page + "_use_time_order");
            assertTrue(rowText(list, 0).startsWith("学生1\n"));
            // the week's 12 rows open from 10 with 更多; 10 of the 12 who did not use the app show until theirs is tapped
            tap(lay, page + "_last_week_analysis");
            // The list's set height before 更多, against which the taller list after it is compared.
            int shortList = list.getLayoutParams().height;
            tap(lay, page + "_load_more");
            assertTrue(list.getLayoutParams().height > shortList);
            AdapterView<?> unused = (AdapterView<?>) inPage(lay, page + "_unused_gridView");
            // The unused grid starts at 10 of its 12 users.
            assertEquals(10, unused.getAdapter().getCount());
            tap(lay, page + "_unused_more");
            assertEquals(12, unused.getAdapter().getCount());
        }
    }

    @Test
    public void studentAnswersQuestionBankHomework() throws Exception {
        String title = "B" + System.nanoTime() % 1000000000L;
        // A single choice question with key B that carries a libQuestion id.
        int id = assign(title, 3, "\"questionCard\":{\"questions\":[{\"type\":1,\"title\":\"Q1\",\"content\":\"\",\"number\":\"1\","
                + "\"optionCount\":4,\"keys\":[\"B\"],\"libQuestion\":{\"id\":\"LQ1\"}}]},");
        Jobs.signIn("student1");
        Intent intent = new Intent().putExtra("homework_id", id + "").putExtra("title", title).putExtra("library_flag", 0)
                .putExtra("student_id", "10003");
        HomeworkLibraryActivity library = Robolectric.buildActivity(HomeworkLibraryActivity.class, intent).setup().get();
        Jobs.waitFor("the bank question's options", () -> {
            AdapterView<?> options = library.findViewById(R.id.answer_widget_container_contains_sub_question);
            // The question's option view appears and fills asynchronously, so both are checked
            // while polling.
            return options != null && options.getAdapter() != null && options.getAdapter().getCount() == 1;
        });
        AdapterView<?> options = library.findViewById(R.id.answer_widget_container_contains_sub_question);
        ((android.view.ViewGroup) options.getAdapter().getView(0, null, options).findViewById(R.id.opt_container)).getChildAt(1).performClick();
        // right_area submits the answer and opens the rating step.
        library.findViewById(R.id.right_area).performClick();
        HomeworkCommitStepTwoView two = (HomeworkCommitStepTwoView) Jobs.open(Jobs.nextStarted(library));
        two.findViewById(R.id.homework_count_star3).performClick();
        two.findViewById(R.id.homework_difficulty_star2).performClick();
        two.findViewById(R.id.homework_cost_time_layout).performClick(); // 时间 opens the pickers at 2小时
        two.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the answer stored", () -> get("method=homeworkex.commit.get&homeworkId=" + id + "&studentId=10003")
                .contains("\"response\": [\"B\"]"));
    }

    @Test
    public void studentReviewsTheGradedQuestionBankHomework() throws Exception {
        String title = "R" + System.nanoTime() % 1000000000L;
        int id = assign(title, 3, "\"questionCard\":{\"questions\":[{\"type\":1,\"title\":\"Q1\",\"content\":\"\",\"number\":\"1\","
                + "\"optionCount\":4,\"keys\":[\"B\"],\"libQuestion\":{\"id\":\"LQ1\"}}]},");
        // the student answered B and the teacher marked it right
        post("method=homeworkex.commit&studentId=10003&classId=301&homeworkId=" + id + "&commitModel="
                + URLEncoder.encode("{\"content\":\"\",\"answerCard\":{\"questionsAnswerList\":[{\"type\":1,\"response\":[\"B\"]}]}}", "UTF-8"));
        Matcher commitId = Pattern.compile("\"commitId\": (\\d+)").matcher(get("method=homeworkex.commited.list&homeworkId=" + id));
        assertTrue(commitId.find());
        post("method=homeworkex.appraise&homeworkCommitId=" + commitId.group(1) + "&appraiseAddModel="
                + URLEncoder.encode("{\"appraise\":1,\"comment\":\"\",\"checkCardAdd\":{\"questionAppraiseList\":[{\"ret\":1}]}}", "UTF-8"));
        Jobs.signIn("student1");
        Intent intent = new Intent().putExtra("homework_id", id + "").putExtra("title", title).putExtra("library_flag", 2)
                .putExtra("student_id", "10003").putExtra("homework_commit_id", commitId.group(1));
        HomeworkLibraryActivity library = Robolectric.buildActivity(HomeworkLibraryActivity.class, intent).setup().get();
        HomeworkCardActivity card = (HomeworkCardActivity) Jobs.open(Jobs.nextStarted(library));
        card.findViewById(R.id.right_area).performClick(); // 作业解析
        org.robolectric.android.controller.ActivityController<HomeworkLibraryActivity> screen =
                Robolectric.buildActivity(HomeworkLibraryActivity.class, Jobs.nextStarted(card)).setup();
        for (int turn = 0; turn < 2; turn++) { // and again once the screen is turned, which re-creates its pages
            // The second turn recreates the activity, as a screen rotation does, and the analysis
            // must load again.
            HomeworkLibraryActivity analysis = turn == 0 ? screen.get() : screen.recreate().get();
            Jobs.waitFor("the question's analysis", () -> {
                TextView text = analysis.findViewById(R.id.analysis_text);
                // The analysis text comes from the backend's copy of the question.
                return text != null && text.getText().toString().contains("3 加 4 等于 7");
            });
            com.iflytek.eclass.widget.ChooseItemView mine = (com.iflytek.eclass.widget.ChooseItemView)
                    ((android.view.ViewGroup) analysis.findViewById(R.id.my_answer_layout)).getChildAt(0);
            // The student's own answer, B, is shown after recreation as well.
            assertEquals(Arrays.asList("B"), mine.getOptionStatus());
        }
        // a tap on the analysis's figure opens it in the image browser
        TextView text = screen.get().findViewById(R.id.analysis_text);
        Jobs.waitFor("the analysis's figure", () -> text.getLayout() != null && ((android.text.Spanned) text.getText())
                .getSpans(0, text.length(), com.iflytek.eclass.widget.html.ImageSpanEx.class).length > 0);
        android.text.Spanned shown = (android.text.Spanned) text.getText();
        // The offset where the analysis's image span starts, located on its line to find where to
        // touch.
        int at = shown.getSpanStart(shown.getSpans(0, shown.length(), com.iflytek.eclass.widget.html.ImageSpanEx.class)[0]);
        int line = text.getLayout().getLineForOffset(at);
        // Two pixels into the image horizontally, and the middle of its line vertically, both
        // offset by the text view's padding.
        float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(at) + 2;
        float y = text.getTotalPaddingTop() + (text.getLayout().getLineTop(line) + text.getLayout().getLineBottom(line)) / 2f;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down and an up at that point make the tap the span's click handling sees.
            text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        Intent browser = Jobs.nextStarted(screen.get());
        assertEquals(ImagePagerView.class.getName(), browser.getComponent().getClassName());
        // The browser is handed the figure's address as the first image URL.
        assertEquals("http://jxt.schoolcloud.example/files/banner.png", browser.getStringArrayExtra(ImagePagerView.EXTRA_IMAGE_URLS)[0]);
    }

    @Test
    public void studentRecordsAndSubmitsOralHomework() throws Exception {
        String title = "O" + System.nanoTime() % 1000000000L;
        // An oral homework whose evaluateContent is the text to read aloud.
        int id = assign(title, 6, "\"evaluateContent\":\"Good morning\",");
        Jobs.signIn("student1");
        // the application's start makes the recorder; signIn's new process forgot it
        com.iflytek.recinbox.bl.record.RecorderManager.createInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("evaluateContent", "Good morning").putExtra("homeworkId", id).putExtra("homeworkIds", "" + id)
                .putExtra("homeworkTitle", title).putExtra("pubLevel", 0).putExtra("userId", "10001");
        HomeworkOralSubmitView oral = Robolectric.buildActivity(HomeworkOralSubmitView.class, intent).setup().get();
        // The play button stays hidden until a take exists.
        assertTrue(!oral.findViewById(R.id.record_stop_btn).isShown()); // play waits for a take
        oral.findViewById(R.id.record_op_btn).performClick();
        long start = System.currentTimeMillis();
        // Waits 2.5 seconds of real time while the recorder runs before stopping.
        Jobs.waitFor("a take longer than the shortest one kept", () -> System.currentTimeMillis() - start > 2500);
        oral.findViewById(R.id.record_ing_layout).performClick();
        // A kept take shows the redo button.
        Jobs.waitFor("the take kept", () -> oral.findViewById(R.id.record_redo).getVisibility() == View.VISIBLE);
        oral.findViewById(R.id.tv_operate).performClick();
        HomeworkCommitStepTwoView two = (HomeworkCommitStepTwoView) Jobs.open(Jobs.nextStarted(oral));
        two.findViewById(R.id.homework_count_star3).performClick();
        two.findViewById(R.id.homework_difficulty_star2).performClick();
        two.findViewById(R.id.homework_cost_time_layout).performClick(); // 时间 opens the pickers at 2小时
        two.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the submission", two::isFinishing);
        runStartedUploads();
        // The stored answer carries a .spx attachment.
        Jobs.waitFor("the recording stored with the answer", () -> Pattern.compile("\"type\": 1, [^}]*\\.spx\"")
                .matcher(get("method=homeworkex.commited.list&homeworkId=" + id)).find());
    }

    static MediaRecordView recordTake(Activity from, long millis) throws Exception {
        return recordTake(from, millis, null);
    }

    /**
     * Records a take of more than the given milliseconds with the recorder a screen's record button opens, with the
     * picture the album hands back for it unless that is null, keeps it and hands the recorder's result back to the
     * screen; returns the recorder.
     */
    static MediaRecordView recordTake(Activity from, long millis, String picture) throws Exception {
        from.findViewById(R.id.img_recorder).performClick();
        Intent asked = Jobs.nextStarted(from);
        MediaRecordView record = (MediaRecordView) Jobs.open(asked);
        // The add button must show whole before a picture is chosen.
        assertTrue(addShown(record) && !record.findViewById(R.id.preview_img).isShown()); // 添加, no picture yet
        if (picture != null) {
            record.findViewById(R.id.photo_add_btn).performClick();
            // The picture is handed back to the recorder under the url extra with RESULT_OK.
            shadowOf(record).receiveResult(Jobs.nextStarted(record), Activity.RESULT_OK, new Intent().putExtra("url", picture));
        }
        // The record button toggles: the first tap starts the take and the second stops it.
        record.findViewById(R.id.record_op_btn).performClick();
        long start = System.currentTimeMillis();
        Jobs.waitFor("a take of " + millis + " ms", () -> System.currentTimeMillis() - start > millis);
        record.findViewById(R.id.record_op_btn).performClick();
        // Save is enabled once the take is kept.
        Jobs.waitFor("the take kept", () -> record.findViewById(R.id.post_save).isEnabled());
        assertTrue(picture != null || addShown(record)); // 添加 stays on the screen after a take
        record.findViewById(R.id.post_save).performClick();
        // The calling screen is a separate controller, so the recorder's result is passed to it
        // with the intent that asked for it.
        shadowOf(from).receiveResult(asked, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        return record;
    }

    /** Whether the recorder's 添加 shows whole on the screen with its picture and word. */
    private static boolean addShown(MediaRecordView record) {
        android.view.ViewGroup add = record.findViewById(R.id.photo_add_btn);
        // Idling first lets the layout settle before the button's visible area is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        // A visible rect as tall as the button means nothing cuts it off; the icon needs a
        // drawable and the label must read 添加 and be at least one line tall.
        return add.isShown() && add.getGlobalVisibleRect(seen) && seen.height() == add.getHeight()
                && ((android.widget.ImageView) add.getChildAt(0)).getDrawable() != null && "添加".contentEquals(((android.widget.TextView) add.getChildAt(1)).getText())
                && add.getChildAt(1).getHeight() >= ((android.widget.TextView) add.getChildAt(1)).getLineHeight();
    }

    /** Shoots a second of video with the camera a publish screen's video icon opens and hands it back to the screen. */
    public static void shootVideo(Activity from) throws Exception {
        from.findViewById(R.id.img_video).performClick();
        Intent asked = Jobs.nextStarted(from);
        ShootingView shooting = (ShootingView) Jobs.open(asked);
        // The button toggles recording: the first tap starts and the second stops after a second
        // of real time.
        shooting.findViewById(R.id.button).performClick();
        long start = System.currentTimeMillis();
        Jobs.waitFor("a second of video", () -> System.currentTimeMillis() - start > 1000);
        shooting.findViewById(R.id.button).performClick();
        // Finish is enabled once the video has stopped.
        Jobs.waitFor("the video stopped", () -> shooting.findViewById(R.id.finish).isEnabled());
        shooting.findViewById(R.id.finish).performClick();
        shadowOf(from).receiveResult(asked, shadowOf(shooting).getResultCode(), shadowOf(shooting).getResultIntent());
    }

    /** The texts of the bar a screen shows at its top (its content's first view), or null unless it holds each of the given views. */
    public static String topBar(Activity screen, int... ids) {
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        // The bar is the first child of the content's first child.
        View bar = ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        for (int id : ids) {
            // Each given view must be a direct child of that bar, else null.
            if (screen.findViewById(id) == null || screen.findViewById(id).getParent() != bar) {
                return null;
            }
        }
        StringBuilder out = new StringBuilder();
        Jobs.collectText(bar, out);
        return out.toString();
    }

    /** The attachment parts of a publish screen that show, by their ids' names in the layout's order. */
    public static String attachmentPartsShown(Activity screen) {
        // The names of the shown parts among these ids, joined by spaces in the order given; ""
        // when none shows.
        return String.join(" ", Jobs.shownAmong(screen.getWindow().getDecorView(), R.id.single_audio_view, R.id.btn_delete_record,
                R.id.record_with_pic, R.id.btn_delete_record_img, R.id.video_preview_img, R.id.video_length, R.id.btn_delete_video_img));
    }

    @Test
    public void studentRecordsAVoiceAnswerForHomework() throws Exception {
        String title = "V" + System.nanoTime() % 1000000000L;
        int id = assign(title, 1);
        Jobs.signIn("student1");
        com.iflytek.recinbox.bl.record.RecorderManager.createInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("homeworkIds", "" + id).putExtra("homeworkTitle", title).putExtra("homeworkType", 1);
        HomeworkCommitView commit = Robolectric.buildActivity(HomeworkCommitView.class, intent).setup().get();
        // Before any attachment no part shows.
        assertEquals("", attachmentPartsShown(commit));
        commit.findViewById(R.id.img_emotion).performClick(); // the emoji grid opens and closes from its icon
        assertTrue(commit.findViewById(R.id.ScrollLayout).isShown());
        commit.findViewById(R.id.img_emotion).performClick();
        assertTrue(!commit.findViewById(R.id.ScrollLayout).isShown());
        // 3200 ms is over the shortest take kept.
        MediaRecordView record = recordTake(commit, 3200); // longer than the shortest take kept
        // A voice take shows its audio view and its delete button, and nothing for a picture or a
        // video.
        assertEquals("single_audio_view btn_delete_record", attachmentPartsShown(commit));
        assertTrue(record.isFinishing());
        // The recorder reports the take's length in milliseconds, at least 2000.
        assertTrue(shadowOf(record).getResultIntent().getLongExtra("record_length", 0) >= 2000); // the shortest take kept
        ((EditText) commit.findViewById(R.id.post_description)).setText("read aloud " + title);
        commit.findViewById(R.id.next_step).performClick();
        HomeworkCommitStepTwoView two = (HomeworkCommitStepTwoView) Jobs.open(Jobs.nextStarted(commit));
        two.findViewById(R.id.homework_count_star3).performClick();
        two.findViewById(R.id.homework_difficulty_star2).performClick();
        two.findViewById(R.id.homework_cost_time_layout).performClick(); // 时间 opens the pickers at 2小时
        two.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the submission", two::isFinishing);
        runStartedUploads();
        // The stored answer carries a .mp3 attachment.
        Jobs.waitFor("the voice stored with the answer", () -> Pattern.compile("\"type\": 1, [^}]*\\.mp3\"")
                .matcher(get("method=homeworkex.commited.list&homeworkId=" + id)).find());
        AdapterView<?> rows = teacherDetail(title).findViewById(R.id.task_details);
        // The teacher's detail shows the answer and the voice's length, 00:03 or 00:04 for a take
        // of just over 3.2 seconds.
        Jobs.waitFor("the answer's voice with its length for the teacher", () -> rowsText(rows).contains("read aloud " + title)
                && Pattern.compile("00:0[34]").matcher(rowsText(rows)).find());
        // Row 1, the homework, shows no attachment view, and row 2, the answer, only the record
        // view.
        assertEquals(Arrays.asList(), Jobs.shownAmong(rows.getAdapter().getView(1, null, rows), ClassCircleTest.ATTACHMENT_VIEWS)); // the homework
        assertEquals(Arrays.asList("record_view"), Jobs.shownAmong(rows.getAdapter().getView(2, null, rows), ClassCircleTest.ATTACHMENT_VIEWS));
        View answer = ClassCircleTest.shownRow((android.widget.AbsListView) rows, 2);
        ClassCircleTest.assertButtonsInOneRow(answer);
        ClassCircleTest.assertPlayableBar(answer.findViewById(R.id.record_view));
    }

    @Test
    public void anAnswerRefusedOfflineIsSentOnceTheNetworkIsBack() throws Exception {
        String title = "O" + System.nanoTime() % 1000000000L;
        int id = assign(title, 1);
        Jobs.signIn("student1");
        Intent intent = new Intent().putExtra("homeworkIds", "" + id).putExtra("homeworkTitle", title).putExtra("homeworkType", 1);
        HomeworkCommitView commit = Robolectric.buildActivity(HomeworkCommitView.class, intent).setup().get();
        ((EditText) commit.findViewById(R.id.post_description)).setText("sent later " + title);
        commit.findViewById(R.id.next_step).performClick();
        HomeworkCommitStepTwoView two = (HomeworkCommitStepTwoView) Jobs.open(Jobs.nextStarted(commit));
        two.findViewById(R.id.homework_count_star3).performClick();
        two.findViewById(R.id.homework_difficulty_star2).performClick();
        two.findViewById(R.id.homework_cost_time_layout).performClick();
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) two.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline tap.
        android.net.NetworkInfo up = net.getActiveNetworkInfo();
        // No active network: the submission is refused without finishing the screen.
        shadowOf(net).setActiveNetworkInfo(null);
        ClassCircleTest.tapOn(two.findViewById(R.id.post_save)); // refused while offline
        shadowOf(net).setActiveNetworkInfo(up);
        // With the network back, the same screen sends the answer and finishes.
        ClassCircleTest.tapOn(two.findViewById(R.id.post_save));
        Jobs.waitFor("the submission", two::isFinishing);
        assertTrue(get("method=homeworkex.commited.list&homeworkId=" + id).contains("sent later " + title));
    }

    @Test
    public void teacherOpensACardReportAndTheAnswersToOneQuestion() throws Exception {
        String title = "T" + System.nanoTime() % 1000000000L;
        int id = assign(title, 2, "\"questionCard\":{\"questions\":[{\"type\":1,\"title\":\"Q1\",\"content\":\"\","
                + "\"number\":\"1\",\"optionCount\":4,\"keys\":[\"B\"]}]},");
        // Student 10003 answers C against key B, so question 1's accuracy is 0%.
        post("method=homeworkex.commit&studentId=10003&classId=301&homeworkId=" + id + "&commitModel="
                + URLEncoder.encode("{\"content\":\"\",\"answerCard\":{\"questionsAnswerList\":[{\"type\":1,\"response\":[\"C\"]}]}}", "UTF-8"));
        Jobs.signIn("teacher1");
        // what the homework detail hands the report
        com.iflytek.eclass.models.ClazzModel clazz = new com.iflytek.eclass.models.ClazzModel();
        clazz.setClassId("301");
        clazz.setClassName("三年级一班");
        com.iflytek.eclass.models.ClazzListModel classes = new com.iflytek.eclass.models.ClazzListModel();
        classes.setClassList(new ArrayList<>(Arrays.asList(clazz)));
        Intent intent = new Intent().putExtra("class_id", "301").putExtra("homework_id", "" + id)
                .putExtra("EXTRA_CLASS_INFO", classes).putExtra("EXTRA_CLASS_INDEX", 0);
        HomeworkReportActivity report = Robolectric.buildActivity(HomeworkReportActivity.class, intent).setup().get();
        org.junit.Assert.assertFalse(Jobs.shownIds(report.getWindow().getDecorView()).contains("class_select_outside"));
        Jobs.waitFor("the report page", () -> report.findViewById(R.id.web_view) != null);
        android.webkit.WebView page = report.findViewById(R.id.web_view);
        // Opening the asset proves the page the report loads is shipped with the app.
        page.getContext().getAssets().open(shadowOf(page).getLastLoadedUrl().replace("file:///android_asset/", "")).close(); // the page ships
        // The shadow WebView does not load pages, so the client is told the page finished by hand.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The loaded address ends with a script call that carries class 301 and this homework's
        // id.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("','301','" + id + "')"));
        // the page's script asks for the answers to its first question
        ((com.iflytek.eclass.homework.HomeworkCardReportFragment.WebAppInterface) shadowOf(page).getJavascriptInterface("Android"))
                .startErrorInfoActivity("1", "Q1");
        HomeworkAnswerStatisticActivity answers = (HomeworkAnswerStatisticActivity) Jobs.open(Jobs.nextStarted(report));
        Jobs.waitFor("who answered it wrongly", () -> {
            StringBuilder shown = new StringBuilder();
            Jobs.collectText(answers.getWindow().getDecorView(), shown);
            // The answer statistic must list the student who answered and an accuracy of 0%.
            return shown.toString().contains("李小明") && shown.toString().contains(answers.getString(R.string.homework_answer_accuracy) + "0%");
        });
    }

    @Test
    public void unfinishedAnswersAreRefusedBeforeSubmitting() throws Exception {
        String title = "N" + System.nanoTime() % 1000000000L;
        String question = "{\"type\":1,\"title\":\"Q1\",\"content\":\"\",\"number\":\"1\",\"optionCount\":4,\"keys\":[\"B\"],\"libQuestion\":{\"id\":\"LQ1\"}}";
        // Two bank questions: the second is the first with its title and number changed to Q2 and
        // 2.
        int id = assign(title, 3, "\"questionCard\":{\"questions\":[" + question + "," + question.replace("Q1", "Q2").replace("\"1\"", "\"2\"") + "]},");
        Jobs.signIn("student1");
        // a question-bank homework with its two questions unanswered
        Intent intent = new Intent().putExtra("homework_id", id + "").putExtra("title", title).putExtra("library_flag", 0);
        HomeworkLibraryActivity library = Robolectric.buildActivity(HomeworkLibraryActivity.class, intent).setup().get();
        Jobs.waitFor("the bank question's options", () -> library.findViewById(R.id.opt_container) != null);
        // 上一题, the count and 下一题 sit in one row at the foot, and page back and forward
        TextView back = library.findViewById(R.id.left_page_button), count = library.findViewById(R.id.page_num_text),
                forward = library.findViewById(R.id.right_page_button);
        // Previous, count and next share one parent and sit left to right without overlapping.
        assertTrue(back.getParent() == count.getParent() && forward.getParent() == count.getParent()
                && back.getRight() <= count.getLeft() && count.getRight() <= forward.getLeft());
        assertEquals("上一题 1/2 下一题", back.getText() + " " + count.getText() + " " + forward.getText());
        // Next and previous page between the two questions, and the count follows.
        ClassCircleTest.tapOn(forward);
        assertEquals("2/2", count.getText().toString());
        ClassCircleTest.tapOn(back);
        assertEquals("1/2", count.getText().toString());
        library.findViewById(R.id.right_area).performClick();
        // Submitting with questions unanswered is refused with the 有题做漏啦 toast, and nothing is
        // started.
        assertTrue(Jobs.latestToastText().contains("有题做漏啦"));
        assertEquals(null, shadowOf(library).getNextStartedActivity());

        // an oral take shorter than two seconds
        com.iflytek.recinbox.bl.record.RecorderManager.createInstance(RuntimeEnvironment.getApplication());
        Intent oralIntent = new Intent().putExtra("homeworkId", id).putExtra("homeworkIds", "" + id).putExtra("homeworkTitle", title);
        HomeworkOralSubmitView oral = Robolectric.buildActivity(HomeworkOralSubmitView.class, oralIntent).setup().get();
        oral.findViewById(R.id.record_op_btn).performClick();
        View level = oral.findViewById(R.id.record_ing_bg);
        int quiet = level.getLayoutParams().height;
        // The volume bar's height drops below its quiet height while recording.
        Jobs.waitFor("the volume of the recording shown", () -> level.getLayoutParams().height < quiet);
        oral.findViewById(R.id.record_ing_layout).performClick();
        // Stopping before two seconds is refused with the too-short toast.
        Jobs.waitFor("the take refused", () -> String.valueOf(Jobs.latestToastText()).contains(oral.getString(R.string.record_length_too_short)));
        // The record button shows again and submitting stays disabled.
        assertEquals(View.VISIBLE, oral.findViewById(R.id.record_op_btn).getVisibility());
        assertTrue(!oral.findViewById(R.id.tv_operate).isEnabled());
    }
}
