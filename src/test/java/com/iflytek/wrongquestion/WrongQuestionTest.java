/*
 * Exercises the wrong-question screens under Robolectric. Tests sign users in through Jobs and
 * move between activities by clicking views and opening each next started intent. The add screen
 * is built through a Robolectric controller stored in the static field adding, so save and the
 * class-choice steps can pause, resume or destroy it the way the system would; openAdd has to run
 * before any of them. Results of activities opened for a result are handed back by hand with
 * receiveResult. Recursive helpers find lists, edit fields and text in view trees, and clickRow
 * reports a click by throwing Clicked, which clicked turns into a boolean usable inside
 * Jobs.waitFor. Some checks read server state directly over HTTP through get.
 */
package com.iflytek.wrongquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iflytek.wrongquestion.model.QuestionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** The wrong-question book: adding a question from a photo, the lists, knowledge points and tags. */
@RunWith(RobolectricTestRunner.class)
public class WrongQuestionTest {

    /**
     * Returns the first ListView in pre-order depth-first order, with the view itself checked
     * before its children, or null when the tree has none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * contentEquals compares the text's characters whatever CharSequence type holds them, so a
     * match must be exact. The first match in pre-order wins.
     */
    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button of the latest dialog that reads the given text. */
    private static void clickInDialog(String text) {
        // There is no wait here, so the dialog must already be showing. If no view reads the text,
        // withText returns null and the click fails with a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** Picks the row of the latest dialog's list whose text holds the given text. */
    private static void pickInDialog(String text) {
        // The wait covers a list dialog that only appears after its data has loaded.
        Jobs.waitFor("a list dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = listIn(dialog.getWindow().getDecorView());
        // Each row's text is collected from a freshly built adapter view rather than the on-screen
        // child, so rows that are not laid out can still match. The first row containing the text
        // is clicked; if none does, an AssertionError names the text.
        for (int i = 0; i < list.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            Jobs.collectText(list.getAdapter().getView(i, null, list), row);
            if (row.toString().contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The question of a list whose answer is the given one, or null. */
    private static QuestionModel withAnswer(ListView list, String answer) {
        // A null adapter makes the method return null. Matching is by equal answers, and tests
        // build answers from nanoTime, so each answer picks out one question.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof QuestionModel && answer.equals(((QuestionModel) item).getAnswer())) {
                return (QuestionModel) item;
            }
        }
        return null;
    }

    /**
     * Writes an 8 by 8 ARGB bitmap as a JPEG at quality 90 to a temporary file and returns its
     * path, which gives the add screen a real image file to work with.
     */
    private static String photo() throws Exception {
        File file = File.createTempFile("question", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The add screen as the crop screen opens it, with a text question in the given subject. */
    private static WrongQuestionAddView addScreen(String subject, String answer) {
        // The content is always "1+1=?". A null subject skips the subject dialog, leaving whatever
        // subject the screen starts with.
        WrongQuestionAddView add = openAdd();
        ((EditText) add.findViewById(R.id.et_content)).setText("1+1=?");
        ((EditText) add.findViewById(R.id.et_answer)).setText(answer);
        if (subject != null) {
            add.findViewById(R.id.rl_choose_subject).performClick();
            pickInDialog(subject);
        }
        return add;
    }

    /**
     * Each openAdd replaces this controller, so save and the pause and resume calls always act on
     * the most recently opened add screen.
     */
    private static org.robolectric.android.controller.ActivityController<WrongQuestionAddView> adding;

    private static WrongQuestionAddView openAdd() {
        // setup drives the activity through its lifecycle up to resumed and visible before the
        // view is returned.
        adding = Robolectric.buildActivity(WrongQuestionAddView.class).setup();
        return adding.get();
    }

    private static void save(WrongQuestionAddView add) {
        add.findViewById(R.id.tv_save).performClick();
        // The screen finishing is the sign that the upload completed. Robolectric does not end a
        // finished activity by itself, so the controller tears it down.
        Jobs.waitFor("the upload", add::isFinishing);
        adding.pause().stop().destroy(); // as the system ends a finished screen
    }

    /** A student's list opens on the first subject; this picks maths in the title's subject menu. */
    private static void toMaths(ListView list) {
        // Reading the first subject in the title proves the subject list has loaded. The title is
        // then clicked, and 数学 is picked from the popup; clicked returns false if no row shows it,
        // which fails the assertion.
        android.widget.TextView subject = ((Activity) list.getContext()).findViewById(R.id.widget_header_title);
        Jobs.waitFor("the subjects", () -> "语文".contentEquals(subject.getText()));
        subject.performClick();
        assertTrue(clicked(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), "数学"));
    }

    /** "My wrong questions" as the wrong-question home opens it. */
    private static ListView myWrongQuestions() throws Exception {
        // Opens the home screen and follows ll_stuCollection, returning the list of whatever
        // screen that starts.
        Activity main = Robolectric.buildActivity(WrongQuestionMainView.class).setup().get();
        main.findViewById(R.id.ll_stuCollection).performClick();
        return ((Activity) Jobs.open(Jobs.nextStarted(main))).findViewById(R.id.list);
    }

    private static Activity openDetail(ListView list, QuestionModel question) throws Exception {
        // Items are compared by identity, so the question must be the very object held by this
        // adapter. The click goes to the question container of a freshly built row view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == question) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.ll_question_container).performClick();
            }
        }
        return Jobs.open(Jobs.nextStarted((Activity) list.getContext()));
    }

    @Test
    public void studentAddsQuestionFromPhotoAndFindsItInMyWrongQuestions() throws Exception {
        Jobs.signIn("student1");
        // the crop screen hands the cropped photo over and opens the add screen
        WrongQuestionAddView.setList(photo(), 15);
        WrongQuestionAddView add = openAdd();
        // its bar holds the back picture, the name and 保存; 保存并分享 is the teacher's
        assertEquals("\n添加错题\n保存并分享\n保存\n", com.iflytek.eclass.views.HomeworkTest.topBar(add, R.id.header_back, R.id.tv_save));
        // shownAmong returns the names of only the shown ids, in the order given, so the absence
        // of tv_save_and_share proves it is hidden for a student.
        assertEquals(java.util.Arrays.asList("header_back", "header_title", "tv_save"), Jobs.shownAmong(add.getWindow().getDecorView(),
                R.id.header_back, R.id.header_title, R.id.tv_save_and_share, R.id.tv_save));
        assertTrue(((android.widget.ImageView) add.findViewById(R.id.header_back)).getDrawable() != null);
        // The nanoTime suffix makes the answer unique, so withAnswer finds only this question.
        String answer = "x=" + System.nanoTime();
        ((EditText) add.findViewById(R.id.et_answer)).setText(answer);
        add.findViewById(R.id.rl_choose_subject).performClick();
        pickInDialog("语文");
        // the chosen subject stands in its row
        assertEquals(add.findViewById(R.id.rl_choose_subject), add.findViewById(R.id.tv_subject).getParent());
        save(add);

        Activity main = Robolectric.buildActivity(WrongQuestionMainView.class).setup().get();
        main.findViewById(R.id.ll_stuCollection).performClick();
        Intent next = Jobs.nextStarted(main);
        // The cast fails if following ll_stuCollection as a student starts a screen other than
        // StudentWrongQuestionView.
        StudentWrongQuestionView mine = (StudentWrongQuestionView) Jobs.open(next);
        ListView list = mine.findViewById(R.id.list);
        Jobs.waitFor("my wrong questions", () -> withAnswer(list, answer) != null);
        // the photo went up to the disk stand-in and the question names where it lies
        assertTrue(withAnswer(list, answer).getContent().contains("url"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void teacherAddsQuestionToAClassWhereAStudentCollectsIt() throws Exception {
        Jobs.signIn("teacher1");
        String answer = "x=" + System.nanoTime();
        WrongQuestionAddView add = openAdd();
        ((EditText) add.findViewById(R.id.et_content)).setText("1+1=?");
        ((EditText) add.findViewById(R.id.et_answer)).setText(answer);
        // the teacher's subject comes by itself (the field starts empty); a class has to be chosen
        Jobs.waitFor("the teacher's subject", () -> ((android.widget.TextView) add.findViewById(R.id.tv_subject)).length() > 0);
        // Saving without a class keeps the screen open and shows the please_choose_one_class
        // toast.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals(add.getString(R.string.please_choose_one_class), Jobs.latestToastText().trim());

        add.findViewById(R.id.rl_choose_class).performClick();
        Activity classes = Jobs.open(Jobs.nextStarted(add));
        ListView classList = classes.findViewById(R.id.listView);
        // A freshly built view of row 0 is clicked to select the first class, and 确定(1) confirms a
        // selection of one.
        classList.getAdapter().getView(0, null, classList).performClick();
        withText(classes.getWindow().getDecorView(), "确定(1)").performClick();
        // No result is handed back here; pausing and resuming the add screen is what makes it show
        // the chosen class.
        adding.pause().resume();
        assertEquals("三年级一班", ((android.widget.TextView) add.findViewById(R.id.tv_class)).getText().toString());
        save(add);

        Activity main = Robolectric.buildActivity(WrongQuestionMainView.class).setup().get();
        // These assertions pin the header and both entry labels as a teacher sees them; later, a
        // student sees 我的错题 on the same entry.
        assertEquals("应用\n错题本\n", cn.com.belterix.clover.view.ChatTest.text((android.view.View) main.findViewById(R.id.header_title).getParent()));
        assertTrue(main.findViewById(R.id.header_back).getParent() == main.findViewById(R.id.tv_back).getParent());
        assertEquals("学生错题\n", cn.com.belterix.clover.view.ChatTest.text(main.findViewById(R.id.ll_stuCollection)));
        assertEquals("班级错题\n", cn.com.belterix.clover.view.ChatTest.text(main.findViewById(R.id.ll_classCollection)));
        main.findViewById(R.id.ll_classCollection).performClick();
        ListView list = ((Activity) Jobs.open(Jobs.nextStarted(main))).findViewById(R.id.list);
        Jobs.waitFor("the class collection", () -> withAnswer(list, answer) != null);
        // a row shows its five stars side by side, and two rows fit in the list
        int position = 0;
        // withAnswer has already found the question, so this identity scan always stops at its
        // position.
        while (list.getAdapter().getItem(position) != withAnswer(list, answer)) {
            position++;
        }
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(row.findViewById(R.id.iv_star1).getParent(), row.findViewById(R.id.iv_star5).getParent());
        // The row is measured at the list's exact width with an unspecified height, which gives
        // its natural height. For example, a 400 px list passes for rows up to 200 px, and the
        // failure message shows both heights.
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(row.getMeasuredHeight() + " of " + list.getHeight(), 2 * row.getMeasuredHeight() <= list.getHeight());

        // a student of the class keeps it among their own wrong questions
        Jobs.signIn("student1");
        Activity studentMain = Robolectric.buildActivity(WrongQuestionMainView.class).setup().get();
        assertEquals("我的错题\n", cn.com.belterix.clover.view.ChatTest.text(studentMain.findViewById(R.id.ll_stuCollection)));
        studentMain.findViewById(R.id.ll_classCollection).performClick();
        ListView classList2 = ((Activity) Jobs.open(Jobs.nextStarted(studentMain))).findViewById(R.id.list);
        // A student's class collection opens on the first subject, so it has to be switched to
        // maths before the question can show.
        toMaths(classList2);
        Jobs.waitFor("the class collection", () -> withAnswer(classList2, answer) != null);
        Activity detail = openDetail(classList2, withAnswer(classList2, answer));
        detail.findViewById(R.id.layout_store).performClick();
        // String.valueOf turns a missing toast into "null", so trim never runs on null while the
        // test waits.
        Jobs.waitFor("the collect", () -> detail.getString(R.string.student_collect_wrong_question_success).equals(String.valueOf(Jobs.latestToastText()).trim()));
        ListView mine = myWrongQuestions();
        toMaths(mine);
        Jobs.waitFor("the collected question", () -> withAnswer(mine, answer) != null);
    }

    @Test
    public void aTeacherWithoutClassesOpensTheClassCollectionEmpty() throws Exception {
        Jobs.signIn("teacher2");
        // The screen is built directly, without going through the home screen. A visible
        // null_background is the empty-state marker for a teacher with no classes.
        Activity screen = Robolectric.buildActivity(ClassWrongQuestionView.class).setup().get();
        Jobs.waitFor("the empty collection", () -> screen.findViewById(R.id.null_background).getVisibility() == View.VISIBLE);
    }

    /** The seeded teacher adds a question (a text, or else the photo handed over) with the given answer to the first class. */
    private static void teacherAddsToFirstClass(String content, String answer) throws Exception {
        Jobs.signIn("teacher1");
        WrongQuestionAddView add = openAdd();
        // A null content leaves the text empty, so the photo handed over earlier through setList
        // becomes the question.
        if (content != null) {
            ((EditText) add.findViewById(R.id.et_content)).setText(content);
        }
        ((EditText) add.findViewById(R.id.et_answer)).setText(answer);
        // Class selection starts only after the teacher's subject has filled in, matching the
        // order the add screen expects.
        Jobs.waitFor("the teacher's subject", () -> ((android.widget.TextView) add.findViewById(R.id.tv_subject)).length() > 0);
        add.findViewById(R.id.rl_choose_class).performClick();
        Activity classes = Jobs.open(Jobs.nextStarted(add));
        ListView classList = classes.findViewById(R.id.listView);
        classList.getAdapter().getView(0, null, classList).performClick();
        withText(classes.getWindow().getDecorView(), "确定(1)").performClick();
        adding.pause().resume();
        save(add);
    }

    /** The row of student1's class circle that shows the newest feed of the given typeExt. */
    private static View circleRowOfType(int typeExt) throws Exception {
        com.iflytek.eclass.views.ClassCircleTest.openCircle("student1");
        ListView circle = com.iflytek.eclass.views.ClassCircleTest.circleList;
        // The one-element array lets the lambda store the feed it finds. The scan stops at the
        // first matching item in adapter order, and waitFor retries it until one appears.
        com.iflytek.eclass.models.FeedModel[] feed = {null};
        Jobs.waitFor("the mistake feed", () -> {
            for (int i = 0; circle.getAdapter() != null && i < circle.getAdapter().getCount() && feed[0] == null; i++) {
                Object item = circle.getAdapter().getItem(i);
                if (item instanceof com.iflytek.eclass.models.FeedModel && ((com.iflytek.eclass.models.FeedModel) item).getTypeExt() == typeExt) {
                    feed[0] = (com.iflytek.eclass.models.FeedModel) item;
                }
            }
            return feed[0] != null;
        });
        return com.iflytek.eclass.views.ClassCircleTest.rowOf(circle, feed[0]);
    }

    @Test
    public void teachersClassQuestionOpensFromTheCircleWhereAStudentCollectsIt() throws Exception {
        WrongQuestionAddView.setList(photo(), 15);
        String answer = "x=" + System.nanoTime();
        teacherAddsToFirstClass(null, answer);

        // the class circle shows it as a mistake feed; its picture opens the question
        View row = circleRowOfType(3);
        ListView circle = com.iflytek.eclass.views.ClassCircleTest.circleList;
        row.findViewById(R.id.talk_single_picture_mask).performClick();
        Activity detail = Jobs.open(Jobs.nextStarted((Activity) circle.getContext()));
        // Opening the question from the circle must land on ClassQuestionDetailView. The collect
        // label changes only after the collect has gone through.
        assertEquals(com.iflytek.eclass.views.ClassQuestionDetailView.class, detail.getClass());
        android.widget.TextView collect = detail.findViewById(R.id.cqdl_btn_addMyCollection);
        Jobs.waitFor("the question", () -> "收藏到我的错题本".contentEquals(collect.getText()));
        collect.performClick();
        Jobs.waitFor("the collect", () -> "已收藏到我的错题本".contentEquals(collect.getText()));
        ListView mine = myWrongQuestions();
        toMaths(mine);
        Jobs.waitFor("the collected question", () -> withAnswer(mine, answer) != null);
    }

    @Test
    public void teacherSharesAClassQuestionThatAStudentOpensFromTheCircleAndCollects() throws Exception {
        String answer = "x=" + System.nanoTime();
        teacherAddsToFirstClass("1+1=?", answer);
        Activity main = Robolectric.buildActivity(WrongQuestionMainView.class).setup().get();
        main.findViewById(R.id.ll_classCollection).performClick();
        ListView list = ((Activity) Jobs.open(Jobs.nextStarted(main))).findViewById(R.id.list);
        Jobs.waitFor("the class collection", () -> withAnswer(list, answer) != null);
        Activity detail = openDetail(list, withAnswer(list, answer));
        detail.findViewById(R.id.layout_share).performClick();
        Activity share = Jobs.open(Jobs.nextStarted(detail));
        // The share counts as done once the share screen finishes.
        share.findViewById(R.id.sure).performClick();
        Jobs.waitFor("the share", share::isFinishing);

        // a student of the class opens the shared link from the circle and collects the question from the header
        View row = circleRowOfType(7);
        // The feed's attachment layout, inside its attach view, is what opens the shared question.
        row.findViewById(R.id.attach_view).findViewById(R.id.attach_layout).performClick();
        Activity shared = Jobs.open(Jobs.nextStarted((Activity) com.iflytek.eclass.views.ClassCircleTest.circleList.getContext()));
        assertEquals(WrongQuestionDetailView.class, shared.getClass());
        assertTrue(shows(shared.getWindow().getDecorView(), answer));
        View store = shared.findViewById(R.id.layout_store);
        assertTrue(store.isShown() && store.getHeight() > 0);
        // The header background must be a ColorDrawable, or the cast fails. The store label's text
        // color must differ from the header color so the label stays visible against it.
        int header = ((android.graphics.drawable.ColorDrawable) shared.findViewById(R.id.header).getBackground()).getColor();
        assertTrue(header != ((android.widget.TextView) shared.findViewById(R.id.tv_store)).getCurrentTextColor());
        store.performClick();
        Jobs.waitFor("the collect", () -> "已收藏".contentEquals(((android.widget.TextView) shared.findViewById(R.id.tv_store)).getText()));
        ListView mine = myWrongQuestions();
        toMaths(mine);
        Jobs.waitFor("the collected question", () -> withAnswer(mine, answer) != null);
    }

    @Test
    public void studentMarksAQuestionUnderstoodThenDeletesIt() throws Exception {
        Jobs.signIn("student1");
        String answer = "x=" + System.nanoTime();
        // The question is added in 语文 and saved in a single step.
        save(addScreen("语文", answer));
        ListView list = myWrongQuestions();
        Jobs.waitFor("the new question", () -> withAnswer(list, answer) != null);
        Activity detail = openDetail(list, withAnswer(list, answer));

        android.widget.TextView understand = detail.findViewById(R.id.tv_understand_btn);
        // A new question starts as not understood; one click switches it to understood after the
        // change goes through.
        assertEquals(detail.getString(R.string.not_understand), understand.getText().toString());
        understand.performClick();
        Jobs.waitFor("the change", () -> detail.getString(R.string.understood).contentEquals(understand.getText()));

        detail.findViewById(R.id.layout_delete).performClick();
        clickInDialog(detail.getString(R.string.sure));
        // The detail screen finishing marks that the delete succeeded.
        Jobs.waitFor("the delete", detail::isFinishing);
        ListView again = myWrongQuestions();
        // Waiting for at least one row means an empty list that has not loaded yet cannot make the
        // absence check pass early.
        Jobs.waitFor("the list", () -> again.getAdapter().getCount() > 0);
        assertEquals(null, withAnswer(again, answer));
    }

    @Test
    public void studentMakesATagAndTheQuestionCarriesIt() throws Exception {
        Jobs.signIn("student1");
        String answer = "x=" + System.nanoTime();
        WrongQuestionAddView add = addScreen("语文", answer);
        add.findViewById(R.id.rl_wrong_reason).performClick();
        Intent request = Jobs.nextStarted(add);
        Activity tags = Jobs.open(request);
        ListView tagList = tags.findViewById(R.id.lv_wrong_question_tag);
        Jobs.waitFor("the tags", () -> tagList.getAdapter().getCount() > 1);
        // the school's own tags can't be deleted
        tagList.getOnItemLongClickListener().onItemLongClick(tagList, null, 0, 0);
        clickInDialog(tags.getString(R.string.delete));
        assertEquals(tags.getString(R.string.wq_should_not_delete_default_tag), Jobs.latestToastText().trim());
        // The remainder keeps at most five digits; for example, 1234567890 % 100000 is 67890,
        // which gives 审题67890.
        String name = "审题" + (System.nanoTime() % 100000);
        // The count includes the trailing add row, which is why before - 1 is its position.
        int before = tagList.getAdapter().getCount();
        tagList.getAdapter().getView(before - 1, null, tagList).performClick(); // the "add a tag" row
        EditText field = (EditText) editIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        field.setText(name);
        clickInDialog(tags.getString(R.string.sure));
        // The new tag takes the old position of the add row, and the add row moves to the end, so
        // the count grows by exactly one.
        Jobs.waitFor("the new tag", () -> tagList.getAdapter().getCount() == before + 1);
        int row = before - 1;
        assertTrue(String.valueOf(tagList.getAdapter().getItem(row)), withText(tagList.getAdapter().getView(row, null, tagList), name) != null);
        // Clicking the new tag's row selects it, and header_operate confirms the selection; the
        // result is then passed back to the add screen by hand.
        tagList.performItemClick(null, row, row);
        tags.findViewById(R.id.header_operate).performClick();
        org.robolectric.Shadows.shadowOf(add).receiveResult(request, org.robolectric.Shadows.shadowOf(tags).getResultCode(),
                org.robolectric.Shadows.shadowOf(tags).getResultIntent());
        assertEquals(name, ((android.widget.TextView) add.findViewById(R.id.tv_wrong_reason)).getText().toString());
        save(add);

        ListView list = myWrongQuestions();
        Jobs.waitFor("the new question", () -> withAnswer(list, answer) != null);
        Activity detail = openDetail(list, withAnswer(list, answer));
        Jobs.waitFor("its tag", () -> shows(detail.findViewById(R.id.tagview), name));
    }

    @Test
    public void aLongPressOnATagOpensItsMenuWithoutChoosingIt() throws Exception {
        Jobs.signIn("student1");
        WrongQuestionAddView add = addScreen("语文", "x=" + System.nanoTime());
        add.findViewById(R.id.rl_wrong_reason).performClick();
        Intent request = Jobs.nextStarted(add);
        Activity tags = Jobs.open(request);
        ListView tagList = tags.findViewById(R.id.lv_wrong_question_tag);
        // The main looper is driven by hand, so idleFor moves the clock forward and runs what is
        // due.
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        Jobs.waitFor("the tags", () -> {
            // Rows only get laid out on a frame, so every poll advances the clock by 20 ms until
            // more than one child exists.
            looper.idleFor(java.time.Duration.ofMillis(20)); // a frame lays the rows out
            return tagList.getChildCount() > 1;
        });
        // The touch lands at the horizontal centre of the list and at half the first row's bottom,
        // inside that row.
        float x = tagList.getWidth() / 2f, y = tagList.getChildAt(0).getBottom() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        tagList.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for one second is longer than the long-press timeout, so the tag menu
        // dialog opens and is then cancelled before the finger lifts.
        looper.idleFor(java.time.Duration.ofSeconds(1));
        clickInDialog(tags.getString(R.string.cancel));
        tagList.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        looper.idle();
        tags.findViewById(R.id.header_operate).performClick();
        org.robolectric.Shadows.shadowOf(add).receiveResult(request, org.robolectric.Shadows.shadowOf(tags).getResultCode(),
                org.robolectric.Shadows.shadowOf(tags).getResultIntent());
        // After a long press and release, no tag may be chosen, so the reason field still reads
        // please_choose.
        assertEquals(add.getString(R.string.please_choose), ((android.widget.TextView) add.findViewById(R.id.tv_wrong_reason)).getText().toString());
    }

    @Test
    public void aQuestionNeedsContentOfAtMost200Characters() throws Exception {
        Jobs.signIn("student1");
        WrongQuestionAddView add = openAdd();
        // Saving with empty content gives the blank tip. Then 201 characters give the length tip
        // formatted with 200, and the screen stays open.
        add.findViewById(R.id.tv_save).performClick();
        assertEquals(add.getString(R.string.wq_content_not_be_blank_tip), Jobs.latestToastText().trim());
        ((EditText) add.findViewById(R.id.et_content)).setText(new String(new char[201]).replace('\0', 'a'));
        add.findViewById(R.id.tv_save).performClick();
        assertEquals(add.getString(R.string.wq_content_length_tip, 200), Jobs.latestToastText().trim());
        assertTrue(!add.isFinishing());
    }

    /**
     * Returns the first EditText in pre-order depth-first order, or null when the tree has none.
     */
    private static View editIn(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row of any list on the screen that shows the given text. */
    private static void clickRow(View root, String text) {
        // Every ListView in the tree is searched with freshly built adapter views, so rows off
        // screen count too. On the first match the row is clicked and Clicked is thrown to end the
        // whole recursion at once. The method returns normally when no row matches.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    list.performItemClick(null, i, i);
                    throw new Clicked();
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickRow(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * For a ListView, the text of every adapter row is collected, not just the rows laid out; for
     * other views, the view's own subtree is read. Matching uses contains. A ListView with no
     * adapter fails here, so callers that can meet one check the adapter first.
     */
    private static boolean shows(View view, String text) {
        StringBuilder all = new StringBuilder();
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Jobs.collectText(list.getAdapter().getView(i, null, list), all);
            }
        } else {
            Jobs.collectText(view, all);
        }
        return all.toString().contains(text);
    }

    /**
     * Clicked is unchecked, so it can pass up through clickRow's recursion without any throws
     * clause.
     */
    private static final class Clicked extends RuntimeException {
    }

    /**
     * Returns true only when clickRow actually clicked a row, which makes it usable as a waitFor
     * condition.
     */
    private static boolean clicked(View root, String text) {
        try {
            clickRow(root, text);
            return false;
        } catch (Clicked done) {
            return true;
        }
    }

    @Test
    public void studentsQuestionOnAKnowledgePointCountsInTheTeachersStatistics() throws Exception {
        Jobs.signIn("student1");
        WrongQuestionAddView add = addScreen("数学", "x=" + System.nanoTime());
        assertTrue(!add.findViewById(R.id.rl_choose_knowledge).isShown()); // until the extra settings are switched on
        // rb_more switches on the extra settings, after which the knowledge row can be opened.
        add.findViewById(R.id.rb_more).performClick();
        add.findViewById(R.id.rl_choose_knowledge).performClick();
        Intent request = Jobs.nextStarted(add);
        Activity knowledge = Jobs.open(request);
        View screen = knowledge.getWindow().getDecorView();
        // Each level's list loads only after the previous pick, so clicked is retried inside
        // waitFor until the row appears.
        Jobs.waitFor("the first level", () -> clicked(screen, "数与代数"));
        Jobs.waitFor("the second level", () -> clicked(screen, "四则运算"));
        knowledge.findViewById(R.id.header_operate).performClick();
        org.robolectric.Shadows.shadowOf(add).receiveResult(request, org.robolectric.Shadows.shadowOf(knowledge).getResultCode(),
                org.robolectric.Shadows.shadowOf(knowledge).getResultIntent());
        assertEquals("四则运算", ((android.widget.TextView) add.findViewById(R.id.tv_knowledge)).getText().toString());
        save(add);

        Jobs.signIn("teacher1");
        Activity main = Robolectric.buildActivity(WrongQuestionMainView.class).setup().get();
        // For a teacher, the same entry opens the statistics screen, whose knowledge tab must list
        // the point the student chose.
        main.findViewById(R.id.ll_stuCollection).performClick();
        Activity statistics = Jobs.open(Jobs.nextStarted(main));
        ListView byKnowledge = statistics.findViewById(R.id.lv_knowledge);
        Jobs.waitFor("the knowledge statistics", () -> byKnowledge.getAdapter() != null && byKnowledge.getAdapter().getCount() > 0
                && shows(byKnowledge, "四则运算"));
        statistics.findViewById(R.id.tv_tab_user).performClick();
        ListView byStudent = statistics.findViewById(R.id.lv_user);
        // Clicking the seeded student's row succeeds only once the per-student statistics include
        // that row.
        Jobs.waitFor("the student statistics", () -> byStudent.getAdapter() != null && clicked(byStudent, "李小明"));
    }

    @Test
    public void aNewFirstLevelChoiceLeavesTheThirdLevelClosed() throws Exception {
        Jobs.signIn("student1");
        WrongQuestionAddView add = addScreen("数学", "x=" + System.nanoTime());
        add.findViewById(R.id.rb_more).performClick();
        add.findViewById(R.id.rl_choose_knowledge).performClick();
        Activity knowledge = Jobs.open(Jobs.nextStarted(add));
        View screen = knowledge.getWindow().getDecorView();
        Jobs.waitFor("the first level", () -> clicked(screen, "数与代数"));
        Jobs.waitFor("the second level", () -> clicked(screen, "整数的认识"));
        Jobs.waitFor("the third level", () -> clicked(screen, "万以内的数"));
        // Tapping the first-level tab and picking the first level again has to leave the
        // third-level tab disabled.
        knowledge.findViewById(R.id.kpv_ll_knowledge0).performClick();
        assertTrue(clicked(screen, "数与代数"));
        // the third level's tab waits for a second-level choice
        assertTrue(!knowledge.findViewById(R.id.kpv_ll_knowledge2).isEnabled());
    }

    /**
     * Reads the whole response body as UTF-8. The stream is closed by try-with-resources even when
     * reading fails.
     */
    private static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void studentSharesANewQuestionToTheClassCircle() throws Exception {
        Jobs.signIn("student1");
        String answer = "x=" + System.nanoTime();
        WrongQuestionAddView add = addScreen("语文", answer);
        // 保存并分享 both saves the question and shares it; the screen finishing marks that both steps
        // are done.
        add.findViewById(R.id.tv_save_and_share).performClick();
        Jobs.waitFor("the share", add::isFinishing);
        assertEquals(add.getString(R.string.wrong_question_share_success), Jobs.latestToastText().trim());
        adding.pause().stop().destroy();

        // a feed of the class circle links to the shared question
        String feeds = get(com.iflytek.eclass.common.UrlConfig.Trends + "&userId=10003&type=0&limit=10");
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("clusterId=(\\d+)").matcher(feeds);
        boolean found = false;
        // Each clusterId number found in the feeds is looked up as a shared collection until one
        // contains the answer, so only the first matching link needs fetching.
        while (!found && link.find()) {
            found = get(com.iflytek.eclass.common.UrlConfig.BeikeBaseConfig + "&method=ctb.share.get&collectionArrayId=" + link.group(1))
                    .contains(answer);
        }
        assertTrue(feeds, found);
    }

    /**
     * tv_filter_1 opens a popup, and the row showing the given difficulty string is clicked; the
     * assertion fails if no row shows it.
     */
    private static void pickDifficulty(Activity screen, int difficulty) {
        screen.findViewById(R.id.tv_filter_1).performClick();
        assertTrue(clicked(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView(), screen.getString(difficulty)));
    }

    @Test
    public void myWrongQuestionsFilterByDifficulty() throws Exception {
        Jobs.signIn("student1");
        String answer = "x=" + System.nanoTime();
        WrongQuestionAddView add = addScreen("语文", answer);
        add.findViewById(R.id.rb_more).performClick();
        // The first star is clicked to set a difficulty; the question must then be missing under
        // hardest and present under easiest.
        add.findViewById(R.id.iv_star1).performClick();
        save(add);
        ListView list = myWrongQuestions();
        Activity screen = (Activity) list.getContext();
        Jobs.waitFor("the new question", () -> withAnswer(list, answer) != null);
        int row = 0;
        while (list.getAdapter().getItem(row) != withAnswer(list, answer)) {
            row++;
        }
        View text = list.getAdapter().getView(row, null, list); // a text question's row shows no thumbnail
        // The loop climbs from iv_thumb towards the row for as long as each view is visible, and
        // each step asserts that the row is not yet the parent. The check passes only if some view
        // on that path is hidden before the row is reached.
        for (View part = text.findViewById(R.id.iv_thumb); part != text && part.getVisibility() == View.VISIBLE; part = (View) part.getParent()) {
            assertTrue(part.getParent() != text);
        }

        pickDifficulty(screen, R.string.question_difficulty_hardest);
        // When no question matches the filter, the list is set to GONE rather than left empty.
        Jobs.waitFor("no hardest questions", () -> list.getVisibility() == View.GONE);
        pickDifficulty(screen, R.string.question_difficulty_easiest);
        Jobs.waitFor("the easiest questions", () -> list.getVisibility() == View.VISIBLE && withAnswer(list, answer) != null);
    }
}
