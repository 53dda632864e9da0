/*
 * Robolectric tests for homework as seen by teacher, student and parent. Static helpers either
 * create data directly on the server through HomeworkTest.post/get or drive screens.
 * assignToClass302 and commitCardAsStudent2 make an assigned homework and a submission.
 * chooseAllClasses and assignToAllClasses fill the arrange screen. openDetail and openAnswerCard
 * walk from a list to a submission's card. Screens started by another are caught with
 * Jobs.nextStarted and built with Jobs.open. Outcomes are checked by matching regexes against the
 * server's response text, and each title carries a nanoTime suffix so the regexes find only this
 * run's homework.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.AppsTest;
import com.iflytek.JXTH5AppsFragment;
import com.iflytek.JXTMain;
import com.iflytek.MainScreenTest;
import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.utilities.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** Homework as a teacher reaches it from the main screen, assigned on her behalf, and its detail and card for teacher and student. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeworkTest {

    /** The first list in a view tree. */
    static ListView listIn(android.view.View view) {
        // Depth-first and pre-order: a ListView is returned itself, otherwise children are
        // searched in order and the first match wins. The instanceof test in the loop condition
        // ends the loop at once for a leaf view, giving null when no list exists.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks every class on the receiver screen the arrange screen opens and hands the choice back. */
    static void chooseAllClasses(Activity arrange) throws Exception {
        // Tapping the receiver row starts the receiver screen; its intent is captured and the
        // screen built from it.
        arrange.findViewById(R.id.homework_receiver_layout).performClick();
        Intent asked = Jobs.nextStarted(arrange);
        HomeworkReceiverView receiver = (HomeworkReceiverView) Jobs.open(asked);
        ExpandableListView list = receiver.findViewById(R.id.lv_receiver);
        Jobs.waitFor("the classes", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        // Only groups not yet selected get their check-all clicked, leaving classes chosen
        // beforehand as they are.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (!((ClazzConnectModel) list.getExpandableListAdapter().getGroup(g)).isSelected()) {
                list.getExpandableListAdapter().getGroupView(g, false, null, list)
                        .findViewById(R.id.view_item_contact_check_all).performClick();
            }
        }
        receiver.findViewById(R.id.tv_operate).performClick();
        // Robolectric does not pass results between activities, so the receiver's code and intent
        // are handed to the arrange screen by hand.
        shadowOf(arrange).receiveResult(asked, shadowOf(receiver).getResultCode(), shadowOf(receiver).getResultIntent());
    }

    /** Fills the arrange screen, sends the homework to all the teacher's classes and returns its id. */
    static int assignToAllClasses(HomeworkTeacherArrangeView arrange, String title, String oral) throws Exception {
        ((EditText) arrange.findViewById(R.id.homework_name_p1)).setText(title);
        ((EditText) arrange.findViewById(R.id.post_description)).setText("Do " + title);
        // A null oral text leaves the oral field untouched, as for a normal homework.
        if (oral != null) {
            ((EditText) arrange.findViewById(R.id.et_oral_content)).setText(oral);
        }
        chooseAllClasses(arrange);
        // Save is tapped twice; the wait that follows treats the arrange screen finishing as the
        // post having gone through.
        arrange.findViewById(R.id.post_save).performClick();
        arrange.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the homework posted", arrange::isFinishing);
        // The id is taken from teacher 10006's list of up to 50 items, matching a homeworkId
        // directly followed by this title. For example, "homeworkId": 512, "title": "TN42" gives
        // 512. The title is inserted into the pattern unescaped, so it must hold no regex
        // metacharacters.
        Matcher id = Pattern.compile("\"homeworkId\":\\s*(\\d+), \"title\": \"" + title).matcher(HomeworkTest.get("method=homeworkex.list&userId=10006&limit=50"));
        assertTrue(id.find());
        return Integer.parseInt(id.group(1));
    }

    @Test
    public void teacherReachesHomeworkFromTheAppsTabAndThePlusMenuAndAssignsToBothClasses() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("teacher3");
        Jobs.waitForClassList();
        AppsTest.clickTile(apps, R.id.view_application_apps_list, "畅言作业");
        TeacherHomeworkListView list = (TeacherHomeworkListView) Jobs.open(Jobs.nextStarted(apps.getActivity()));
        list.findViewById(R.id.layout_assign_homework_self_design).performClick();
        // The nanoTime suffix keeps the title unique, so the lookup in assignToAllClasses finds
        // only this run's homework.
        String normal = "TN" + System.nanoTime() % 1000000000L;
        int normalId = assignToAllClasses((HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(list)), normal, null);

        JXTMain main = (JXTMain) apps.getActivity();
        // The plus menu offers publishing homework only once showHWTab reports true, so the menu
        // is not opened before that.
        Jobs.waitFor("the homework app known", CommonUtil::showHWTab);
        MainScreenTest.tapPathMenu(main, R.string.publish_homework);
        // The homework-type chooser opens as a dialog; its list is found inside the dialog's
        // window.
        ListView types = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        types.performItemClick(null, 1, 1); // 口语作业
        String oral = "TO" + System.nanoTime() % 1000000000L;
        int oralId = assignToAllClasses((HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(main)), oral, "春眠不觉晓");

        // Both homeworks must list classes 302 and 303, which shows the receiver screen picked
        // both of teacher3's classes.
        for (int id : new int[] {normalId, oralId}) {
            String info = HomeworkTest.get("method=homeworkex.information&homeworkId=" + id);
            assertTrue(info, info.contains("\"classId\": \"302\"") && info.contains("\"classId\": \"303\""));
        }
        // Only the homework assigned with oral text must be stored with type 6.
        assertTrue(HomeworkTest.get("method=homeworkex.information&homeworkId=" + oralId).contains("\"type\": 6"));
    }

    /** Assigns a homework of the given type to 三年级二班 as teacher3, straight at the stand-in; returns its id. */
    static int assignToClass302(String title, int type, String more) throws Exception {
        // The JSON is built by concatenation with more placed first, so more must be empty or end
        // with a comma, as CARD does. The title is not escaped. The homework goes from creator
        // 10006 to class 302 with subject 01.
        String model = "{" + more + "\"creator\":\"10006\",\"title\":\"" + title + "\",\"content\":\"Do " + title
                + "\",\"classes\":[\"302\"],\"isAssign\":1,\"commitType\":1,\"type\":" + type + ",\"subjectCode\":\"01\"}";
        // The homeworkAssignId from the assign response is returned and used as the homework id by
        // later calls.
        Matcher m = Pattern.compile("\"homeworkAssignId\":\\s*(\\d+)").matcher(
                HomeworkTest.post("method=homeworkex.assign&assignModel=" + URLEncoder.encode(model, "UTF-8")));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * One choice question with four options and key B; the trailing comma lets it be passed as
     * more to assignToClass302.
     */
    static final String CARD = "\"questionCard\":{\"questions\":[{\"type\":1,\"title\":\"Q1\",\"content\":\"\",\"number\":\"1\",\"optionCount\":4,\"keys\":[\"B\"]}]},";

    /** student2 hands in the card with answer B; returns the commit's id. */
    static String commitCardAsStudent2(int id) throws Exception {
        // Student 10004 answers B, matching the key. The commitId is taken from the first entry of
        // the committed list, which belongs to this commit when she is the only one to hand in
        // this homework.
        HomeworkTest.post("method=homeworkex.commit&studentId=10004&classId=302&homeworkId=" + id + "&commitModel="
                + URLEncoder.encode("{\"content\":\"\",\"answerCard\":{\"questionsAnswerList\":[{\"type\":1,\"response\":[\"B\"]}]}}", "UTF-8"));
        Matcher commitId = Pattern.compile("\"commitId\": (\\d+)").matcher(HomeworkTest.get("method=homeworkex.commited.list&homeworkId=" + id));
        assertTrue(commitId.find());
        return commitId.group(1);
    }

    /** Opens the detail of the homework with the given title from a homework list. */
    static TaskDetailView openDetail(Activity from, AdapterView<?> list, String title) throws Exception {
        Jobs.waitFor("the homework row", () -> HomeworkTest.rowsText(list).contains(title));
        // Scanning starts at position 1, so position 0 is never compared. Each item is cast to
        // HomeworkListModel, so every position from 1 up to the match must hold one.
        int row = 1;
        while (!((HomeworkListModel) list.getAdapter().getItem(row)).getTitle().equals(title)) {
            row++;
        }
        // The click goes to root_layout of a row view freshly built by the adapter for that
        // position.
        list.getAdapter().getView(row, null, list).findViewById(R.id.root_layout).performClick();
        return (TaskDetailView) Jobs.open(Jobs.nextStarted(from));
    }

    /** Taps the answer card of the first submission shown in a homework's detail; returns the card screen. */
    static HomeworkCardActivity openAnswerCard(TaskDetailView detail) throws Exception {
        AdapterView<?> rows = detail.findViewById(R.id.task_details);
        Jobs.waitFor("the submission", () -> HomeworkTest.rowsText(rows).contains("张小红"));
        View card = null;
        // Starting at position 1, rows are built until one has a visible answer card, so a row
        // without a card is skipped. The preceding wait only ensures the submitter's name is
        // shown.
        for (int i = 1; card == null || card.getVisibility() != View.VISIBLE; i++) {
            card = rows.getAdapter().getView(i, null, rows).findViewById(R.id.answer_card_lay);
        }
        card.performClick();
        return (HomeworkCardActivity) Jobs.open(Jobs.nextStarted(detail));
    }

    @Test
    public void studentAssignsOnTheTeachersBehalfAndTheTeacherSeesIt() throws Exception {
        // The substitute state for student 10004 in class 302, subject 01, is reset to 0 first, so
        // each run starts the permission flow from the same state.
        HomeworkTest.get("method=homeworkex.substitutestate.student.set&teacherId=10006&classId=302&subjectCode=01&studentId=10004&state=0");
        Jobs.signIn("teacher3");
        Jobs.waitForClassList();
        HomeworkAssignSettingActivity setting = HomeworkTest.allowToAssign("张小红");
        assertEquals("三年级二班", ((TextView) setting.findViewById(R.id.tv_class)).getText().toString());
        setting.findViewById(R.id.header_operate).performClick();
        // The save is confirmed only by the toast text; String.valueOf keeps a missing toast from
        // throwing while polling.
        Jobs.waitFor("the setting saved", () -> String.valueOf(Jobs.latestToastText()).contains("设置成功"));

        // student2 assigns from her homework tab
        JXTMain main = Jobs.signIn("student2");
        // The homework fragment is added to main.fragments asynchronously, so it is awaited before
        // main.goHWFragment and the lookup that follows.
        Jobs.waitFor("the homework tab", () -> main.fragments.stream().anyMatch(f -> f instanceof StuHomeworkListView));
        main.goHWFragment();
        StuHomeworkListView tab = (StuHomeworkListView) main.fragments.stream().filter(f -> f instanceof StuHomeworkListView).findFirst().get();
        Jobs.waitFor("the homework tab shown", () -> tab.getView() != null);
        tab.getView().findViewById(R.id.homework_assign_setting).performClick();
        // The homework types open in a popup window rather than a dialog, so it is read through
        // the application's shadow.
        Jobs.waitFor("the homework types", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView types = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        types.performItemClick(null, 0, 0); // 自主设计
        HomeworkTeacherArrangeView arrange = (HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(main));
        String title = "代发预习" + System.nanoTime() % 1000000L;
        ((EditText) arrange.findViewById(R.id.homework_name_p1)).setText(title);
        ((EditText) arrange.findViewById(R.id.post_description)).setText("预习第三课");
        arrange.findViewById(R.id.post_save).performClick();
        arrange.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the homework posted", arrange::isFinishing);

        Jobs.signIn("teacher3");
        Jobs.waitForClassList();
        TeacherHomeworkListView mine = Robolectric.buildActivity(TeacherHomeworkListView.class, new Intent()).setup().get();
        AdapterView<?> rows = mine.findViewById(R.id.stu_homework_list);
        // The homework posted by the student must appear in teacher3's own list.
        Jobs.waitFor("the substitute's homework in the teacher's list", () -> HomeworkTest.rowsText(rows).contains(title));
        HomeworkTest.tapBelowClassPicker(mine);
    }

    @Test
    public void teacherPullsTheListAgainAfterAPullWhileOffline() throws Exception {
        Jobs.signIn("teacher3");
        Jobs.waitForClassList();
        TeacherHomeworkListView homework = Robolectric.buildActivity(TeacherHomeworkListView.class, new Intent()).setup().get();
        // The first page counts as loaded once the list header is hidden again.
        Jobs.waitFor("the first page", () -> homework.findViewById(R.id.list_header_view).getVisibility() == View.GONE);
        com.iflytek.utilities.xListView.XListView list = homework.findViewById(R.id.stu_homework_list);
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is saved, cleared for one offline refresh, then restored. The later
        // refresh must still fetch the newly assigned homework, so an offline pull may not block
        // the next one.
        android.net.NetworkInfo up = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        list.startRefresh();
        shadowOf(manager).setActiveNetworkInfo(up);
        String title = "TP" + System.nanoTime() % 1000000000L;
        assignToClass302(title, 2, CARD);
        list.startRefresh();
        Jobs.waitFor("the new homework after the second pull", () -> HomeworkTest.rowsText(list).contains(title));
    }

    @Test
    public void parentAssignsAPendingHomeworkForASubject() throws Exception {
        Jobs.signIn("parent1");
        HomewrokCommitListView view = Robolectric.buildActivity(HomewrokCommitListView.class, new Intent()).setup().get();
        // Tapping add opens a subject dialog; the wait ends once a list in it shows 数学.
        view.findViewById(R.id.add_homework_text).performClick();
        Jobs.waitFor("the subjects", () -> {
            ListView subjects = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            return subjects != null && subjects.getAdapter() != null && HomeworkTest.rowsText(subjects).contains("数学");
        });
        ListView subjects = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The row view built for 数学 is clicked directly. The homework posted afterwards must end
        // up under subject 02.
        subjects.getAdapter().getView(HomeworkTest.rowOf(subjects, "数学"), null, subjects).performClick();
        parentPostsUnderSubject02((HomeworkArrangeView) Jobs.open(Jobs.nextStarted(view)), "PA", "口算二十题");
    }

    /** Posts the form the parent opened and checks the child's list holds the homework under subject 02. */
    private static void parentPostsUnderSubject02(HomeworkArrangeView arrange, String titlePrefix, String description) throws Exception {
        String title = titlePrefix + System.nanoTime() % 1000000000L;
        ((EditText) arrange.findViewById(R.id.homework_name)).setText(title);
        ((EditText) arrange.findViewById(R.id.post_description)).setText(description);
        shadowOf(arrange).setCurrentFocus(arrange.findViewById(R.id.post_description));
        arrange.findViewById(R.id.post_save).performClick();
        Jobs.waitFor("the homework posted", arrange::isFinishing);
        String stored = HomeworkTest.get("method=homeworkex.list&userId=10003&limit=50"); // a parent assigns as the child
        // The pattern requires subjectCode "02" inside the same JSON object as the title, because
        // [^}]* cannot cross into the next item.
        assertTrue(stored, Pattern.compile("\"title\": \"" + title + "\", [^}]*\"subjectCode\": \"02\"").matcher(stored).find());
    }

    @Test
    public void parentAssignsForTheChosenSubjectWhenNoSubjectListIsStored() throws Exception {
        Jobs.signIn("parent1");
        // With the stored subject list cleared, the form must take the subject 02 from the intent
        // extra.
        RuntimeEnvironment.getApplication().getSharedPreferences("subjectListInfo", 0).edit().clear().commit();
        Intent intent = new Intent().putExtra("subject", "02").putExtra("isStudent", true);
        parentPostsUnderSubject02(Robolectric.buildActivity(HomeworkArrangeView.class, intent).setup().get(), "PN", "背诵课文");
    }

    @Test
    public void teacherOpensAStudentsAnswerCardFromTheDetailAndAppraisesIt() throws Exception {
        // The homework opened later comes from the server with a submission; the draft made below
        // stays separate from it.
        String title = "TC" + System.nanoTime() % 1000000000L;
        int id = assignToClass302(title, 2, CARD);
        commitCardAsStudent2(id);
        Jobs.signIn("teacher3");
        Jobs.waitForClassList();
        TeacherHomeworkListView homework = Robolectric.buildActivity(TeacherHomeworkListView.class, new Intent()).setup().get();
        homework.findViewById(R.id.layout_assign_homework_self_design).performClick();
        HomeworkTeacherArrangeView arrange = (HomeworkTeacherArrangeView) Jobs.open(Jobs.nextStarted(homework));
        String draft = "TD" + System.nanoTime() % 1000000000L;
        ((EditText) arrange.findViewById(R.id.homework_name_p1)).setText(draft);
        ((EditText) arrange.findViewById(R.id.post_description)).setText("Do " + draft);
        chooseAllClasses(arrange);
        arrange.findViewById(R.id.back).performClick();
        // The draft must show in the list, but without commit counts or the commit button, which
        // shownAmong reports as an empty list.
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0); // 保存草稿: saved, not assigned
        Jobs.waitFor("the draft saved", arrange::isFinishing);
        assertEquals("保存成功", Jobs.latestToastText().trim());
        AdapterView<?> list = homework.findViewById(R.id.stu_homework_list);
        Jobs.waitFor("the draft in the list", () -> HomeworkTest.rowsText(list).contains(draft));
        assertEquals(Arrays.asList(), Jobs.shownAmong(list.getAdapter().getView(HomeworkTest.rowOf(list, draft), null, list),
                R.id.already_commit_number, R.id.unmarking_number, R.id.btn_commit));
        // The detail opened is that of the assigned homework, not the draft.
        TaskDetailView detail = openDetail(homework, list, title);
        HomeworkCardActivity card = openAnswerCard(detail);
        AdapterView<?> answers = card.findViewById(R.id.listview);
        Jobs.waitFor("the student's answers", () -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1);
        card.findViewById(R.id.summary1).performClick();
        card.findViewById(R.id.right_area).performClick();
        // After tapping summary1 and confirming, the server's committed list must show appraise 4
        // for this homework.
        Jobs.waitFor("the appraisal stored", () -> HomeworkTest.get("method=homeworkex.commited.list&homeworkId=" + id).contains("\"appraise\": 4"));
    }

    @Test
    public void studentOpensHerOwnDetailAndReviewsHerGradedAnswers() throws Exception {
        String title = "SG" + System.nanoTime() % 1000000000L;
        int id = assignToClass302(title, 2, CARD);
        String commitId = commitCardAsStudent2(id);
        // The commit is appraised directly on the server before the student signs in, so her card
        // opens already graded.
        HomeworkTest.post("method=homeworkex.appraise&homeworkCommitId=" + commitId + "&appraiseAddModel="
                + URLEncoder.encode("{\"appraise\":1,\"comment\":\"\",\"checkCardAdd\":{\"questionAppraiseList\":[{\"ret\":1}]}}", "UTF-8"));
        JXTMain main = Jobs.signIn("student2");
        Jobs.waitFor("the homework tab", () -> main.fragments.stream().anyMatch(f -> f instanceof StuHomeworkListView));
        main.goHWFragment();
        StuHomeworkListView tab = (StuHomeworkListView) main.fragments.stream().filter(f -> f instanceof StuHomeworkListView).findFirst().get();
        Jobs.waitFor("the homework tab shown", () -> tab.getView() != null);
        TaskDetailView detail = openDetail(main, tab.getView().findViewById(R.id.stu_homework_list), title);
        AdapterView<?> rows = detail.findViewById(R.id.task_details);
        // Her own on-time submission must be counted in the detail before the card is opened.
        Jobs.waitFor("her own submission counted", () -> HomeworkTest.rowsText(rows).contains("准时1人"));
        HomeworkCardActivity card = openAnswerCard(detail);
        AdapterView<?> answers = card.findViewById(R.id.listview);
        Jobs.waitFor("her graded answers", () -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1);
    }
}
