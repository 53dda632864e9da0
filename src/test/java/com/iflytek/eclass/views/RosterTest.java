/*
 * Robolectric tests that sign a user in through Jobs, build activities or fragments, drive them by
 * clicks and confirm the outcome. The outcome is read either from the activity's result intent or
 * by asking the server through HomeworkTest.get. openReceivers is shared setup for the two
 * receiver tests. appraisalsOfStudent1 supplies the count that the praise test compares before and
 * after saving. Every asynchronous load is awaited with Jobs.waitFor before the test reads or
 * clicks what it produces.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.iflytek.JXTMain;
import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.models.RecipentListModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

/** Receivers for a post, banning students from speaking and a teacher's subject per class, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    /**
     * Returns only after the adapter reports exactly two class groups, so callers can index group
     * 1 without racing the load; the receiver tests rely on teacher1 having two classes.
     */
    private RecipentActivity openReceivers() throws Exception {
        Jobs.signIn("teacher1");
        // Cleared before the activity is built so the screen starts with no classes picked except
        // the one passed as class_id.
        RecipentListModel.getList().clear(); // the last visit's choice lives on in the process
        RecipentActivity view = Robolectric.buildActivity(RecipentActivity.class,
                new Intent().putExtra("class_id", "301")).setup().get();
        ExpandableListView list = view.findViewById(R.id.all_class_members);
        Jobs.waitFor("the classes", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        return view;
    }

    @Test
    public void composerGetsTheClassItOpenedWith() throws Exception {
        // The class passed as class_id already counts as chosen: confirming with nothing ticked
        // still returns only 301.
        RecipentActivity view = openReceivers();
        view.findViewById(R.id.recipient_ok).performClick();
        // Result code 200 is what the screen sets on confirm; the label counts the chosen classes.
        assertEquals(200, shadowOf(view).getResultCode());
        Intent result = shadowOf(view).getResultIntent();
        assertEquals(Arrays.asList("301"), result.getStringArrayListExtra("selectClassesId"));
        assertEquals("1个班级", result.getStringExtra("recipent"));
    }

    @Test
    public void everyClassTickedIsLabelledAllClasses() throws Exception {
        RecipentActivity view = openReceivers();
        ExpandableListView list = view.findViewById(R.id.all_class_members);
        // getGroupView with a null convertView builds a fresh row bound to group 1, so clicking
        // its select-all box changes that group's state in the adapter. With group 0 preselected
        // through class_id, both classes end up chosen and the label switches from a count to
        // send_all_classes.
        list.getExpandableListAdapter().getGroupView(1, false, null, list)
                .findViewById(R.id.selcet_all).performClick();
        view.findViewById(R.id.recipient_ok).performClick();
        Intent result = shadowOf(view).getResultIntent();
        assertEquals(2, result.getStringArrayListExtra("selectClassesId").size());
        assertEquals(view.getString(R.string.send_all_classes), result.getStringExtra("recipent"));
    }

    @Test
    public void teacherBansAClassFromSpeakingAndLiftsIt() throws Exception {
        Jobs.signIn("teacher1");
        BanSpeechActivity view = Robolectric.buildActivity(BanSpeechActivity.class, new Intent()).setup().get();
        android.widget.AdapterView<?> list = view.findViewById(R.id.listview);
        Jobs.waitFor("the students", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The batch-ban button stays hidden until the multi-operator bar is opened.
        assertTrue(!view.findViewById(R.id.ban_multi).isShown()); // 批量禁言 waits for 禁言多人
        // The header is tapped on every poll and the wait ends once the multi-operator bar is
        // visible, so a tap made before the list is ready is simply repeated.
        Jobs.waitFor("the bans", () -> {
            view.findViewById(R.id.widget_header_tweet_text_operate).performClick();
            return view.findViewById(R.id.layout_multi_operator).getVisibility() == android.view.View.VISIBLE;
        });
        view.findViewById(R.id.iv_select_all).performClick();
        view.findViewById(R.id.ban_multi).performClick();
        // The ban is checked on the server through the blacklist check for user 10003 rather than
        // on screen; the same query must later report false once the ban is lifted.
        Jobs.waitFor("the ban stored", () -> HomeworkTest.get("method=jx.blacklist.check&userId=10003").contains("true"));
        // Everyone is selected again before lifting, so the cancel acts on the same students that
        // were banned.
        view.findViewById(R.id.iv_select_all).performClick();
        view.findViewById(R.id.cancel_ban_multi).performClick();
        Jobs.waitFor("the ban lifted", () -> HomeworkTest.get("method=jx.blacklist.check&userId=10003").contains("false"));
    }

    @Test
    public void teacherSetsTheSubjectOfAClass() throws Exception {
        Jobs.signIn("teacher1");
        // The subject screen and the assertions at the end both use the application's class list,
        // so it must be loaded first.
        Jobs.waitForClassList();
        SubjectListActivity view = Robolectric.buildActivity(SubjectListActivity.class,
                new Intent().putExtra("class_id", "301")).setup().get();
        android.widget.ListView list = view.findViewById(R.id.subject_list);
        Jobs.waitFor("the subjects", () -> list.getAdapter() != null);
        // Scans rows from 0 until subject_text reads 数学; there is no upper bound, so 数学 must be
        // among the subjects.
        int row = 0;
        while (!((android.widget.TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.subject_text)).getText().equals("数学")) {
            row++;
        }
        // A null view with the row used as both position and id is enough to fire the list's item
        // listener.
        list.performItemClick(null, row, row);
        view.findViewById(R.id.right_area).performClick();
        // The screen finishing marks the save as complete; only then are its result intent and the
        // application's class list read.
        Jobs.waitFor("the subject saved", view::isFinishing);
        assertEquals("数学", shadowOf(view).getResultIntent().getStringExtra("subject_name"));
        // The first class in the application's list must be class 301, now carrying the new
        // subject next to its unchanged school name.
        UserClazzModel clazz = EClassApplication.getApplication().getClassList().get(0);
        assertEquals("星河实验小学", clazz.getSchoolName());
        assertEquals("数学", clazz.getSubjectName());
    }

    /**
     * Pulls the total from student 10003's appraisal list with the pattern "total": N. For
     * example, a body containing "total": 7 yields 7. assertTrue fails the calling test if the
     * field is absent.
     */
    private static int appraisalsOfStudent1() {
        Matcher m = Pattern.compile("\"total\": (\\d+)").matcher(HomeworkTest.get("method=jx.appraise.list&studentId=10003"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void teacherPraisesAStudentOnTheRoster() throws Exception {
        // Counted before signing in so the later wait can tell this run's appraisal from those
        // stored by earlier runs.
        int before = appraisalsOfStudent1();
        JXTMain main = Jobs.signIn("teacher1");
        ContactFragment roster = new ContactFragment();
        UIhelper.addFragmentToStack(main, roster);
        Jobs.waitFor("the roster shown", () -> roster.getView() != null);
        android.widget.AdapterView<?> students = roster.getView().findViewById(R.id.contact_list);
        Jobs.waitFor("the students", () -> HomeworkTest.rowsText(students).contains("李小明"));
        int row;
        // Each row's text is gathered from all its child views because the name may sit in any of
        // them. The earlier wait guarantees a matching row exists, so the loop ends.
        for (row = 0; ; row++) {
            StringBuilder text = new StringBuilder();
            Jobs.collectText(students.getAdapter().getView(row, null, students), text);
            if (text.toString().contains("李小明")) {
                break;
            }
        }
        android.view.View praise = students.getAdapter().getView(row, null, students).findViewById(R.id.contct_praise_layout);
        // A one-element array lets the polling lambda keep the latest dialog's decor view and hand
        // it to the code after the wait.
        android.view.View[] dialog = new android.view.View[1];
        // the praise items come with the roster; until they are there the dialog opens empty and is closed again
        Jobs.waitFor("the praise items", () -> {
            // An earlier attempt that opened empty is closed before the roster row is tapped
            // again.
            if (dialog[0] != null) {
                dialog[0].findViewById(R.id.evaluate_cancel).performClick();
            }
            praise.performClick();
            dialog[0] = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            android.widget.AdapterView<?> grid = dialog[0].findViewById(R.id.evaluate_list);
            return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        // 取消 reads 取消 and closes the dialog, and no wheel turns in it
        android.widget.TextView cancel = dialog[0].findViewById(R.id.evaluate_cancel);
        assertEquals("取消", cancel.getText().toString());
        assertTrue(!dialog[0].findViewById(R.id.progress).isShown());
        cancel.performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        praise.performClick();
        // Items are read from the saved decor view, so this relies on the reopened dialog being
        // the same one closed above.
        android.widget.AdapterView<?> items = dialog[0].findViewById(R.id.evaluate_list);
        items.getAdapter().getView(0, null, items).findViewById(R.id.evaluate_item_lay).performClick();
        dialog[0].findViewById(R.id.evaluate_sure).performClick();
        // Waits until the server total exceeds the earlier count, so this line does not depend on
        // how many appraisals already exist.
        Jobs.waitFor("the praise stored", () -> appraisalsOfStudent1() > before);
        // the success dialog's 关闭 closes it; 分享 opens the share form with the praise's text
        Jobs.waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof com.iflytek.eclass.views.dialogs.ContactSuccessDialog);
        android.app.Dialog success = ShadowDialog.getLatestDialog();
        // Both button labels are joined with a space so one assertion checks them together.
        assertEquals("关闭 分享", ((android.widget.TextView) success.findViewById(R.id.close_btn)).getText() + " "
                + ((android.widget.TextView) success.findViewById(R.id.share_btn)).getText());
        success.findViewById(R.id.share_btn).performClick();
        // Tapping share must start HomepageSendShareActivity, and its SHARE_CONTENT must carry the
        // student's name.
        Intent share = Jobs.nextStarted(main);
        assertEquals(HomepageSendShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra(ContactFragment.SHARE_CONTENT).contains("李小明"));
        praise.performClick();
        items.getAdapter().getView(0, null, items).findViewById(R.id.evaluate_item_lay).performClick();
        dialog[0].findViewById(R.id.evaluate_sure).performClick();
        // A second praise must raise a success dialog distinct from the first one and showing; its
        // close button is then checked to dismiss it.
        Jobs.waitFor("the next success dialog", () -> ShadowDialog.getLatestDialog() != success && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void teacherAddsAPraiseItemToTheTemplates() throws Exception {
        Jobs.signIn("teacher1");
        // The suffix is nanoTime modulo 100000, so nanoTime 123456789 gives "T56789". This keeps
        // the name distinct enough that the final contains check finds this run's item.
        String item = "T" + System.nanoTime() % 100000;
        // The screen starts for owner 10001 with type 3 and empty arrays of existing items and
        // ids.
        Intent intent = new Intent().putExtra("ownnerId", "10001").putExtra("type", 3)
                .putExtra("items", new String[0]).putExtra("itemsId", new java.util.ArrayList<Integer>());
        EvaluateDefineActivity view = Robolectric.buildActivity(EvaluateDefineActivity.class, intent).setup().get();
        ((android.widget.EditText) view.findViewById(R.id.evaluate_say_txt)).setText(item);
        assertEquals("发送", ((android.widget.TextView) view.findViewById(R.id.evaluate_df_new)).getText().toString());
        // add_to_templ is tapped before sending so the item is stored as a template. The result
        // then carries a positive define_appraiseId, and user 10001's item list must contain the
        // name.
        view.findViewById(R.id.add_to_templ).performClick();
        view.findViewById(R.id.evaluate_df_new).performClick();
        Jobs.waitFor("the item saved", view::isFinishing);
        assertTrue(shadowOf(view).getResultIntent().getIntExtra("define_appraiseId", -1) > 0);
        assertTrue(HomeworkTest.get("method=jx.appraise.item.list&userId=10001").contains(item));
    }
}
