/*
 * Drives the online-disk screens end to end under Robolectric. Each test signs a seeded user in
 * through Jobs, waits until JXTH5AppsFragment.schoolhost is known, and copies it into
 * Constants.leXueHost before opening IflytekOnlineDiskActivity. It then moves from screen to
 * screen by clicking and opening each next started intent. Files are seeded and results checked
 * straight through disk API URLs built on UrlConfig.DiskOnlineBaseConfig. The signed-in user,
 * Constants.access_token and Constants.leXueHost are static state shared by every test, so the
 * host has to be set before the disk screen opens. The private helpers search view trees by text
 * or type, and pickColleague hands a contact choice back to the details screen as its activity
 * result.
 */
package com.iflytek.iflytekonlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.JXTH5AppsFragment;
import com.iflytek.clouddisk.CloudDiskTest;
import com.iflytek.eclass.common.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

/** The online disk: signing in to it, my files and the files shared with me, their details and receivers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDiskTest {

    @Test
    public void onlineDiskSignsInListsMyFileAndDeletesIt() throws Exception {
        Jobs.signIn("teacher1");
        Jobs.waitFor("the school's hosts", () -> JXTH5AppsFragment.schoolhost != null);
        // The nanoTime suffix makes the name unique on each run, so indexOf and the final contains
        // check can only match this test's file.
        String name = "notes" + System.nanoTime() + ".txt";
        // The bytes are kept so the same content can be passed to the download step afterwards.
        byte[] content = CloudDiskTest.large();
        CloudDiskTest.putInDisk("10001", name, "", content);
        // the apps tab points the school host at the school before it opens an integrated app
        Constants.leXueHost = JXTH5AppsFragment.schoolhost;
        // Opening the disk screen starts its sign-in; the entries count as ready only once
        // ll_all_file turns visible.
        Activity disk = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), IflytekOnlineDiskActivity.class));
        View allFiles = disk.findViewById(R.id.ll_all_file);
        Jobs.waitFor("the disk signed in", () -> allFiles.getVisibility() == View.VISIBLE);
        // Each entry must start an activity whose key_page_type extra equals its array position
        // plus one: the receive entry gives 1 and the download entry gives 2. These intents are
        // only taken and never opened.
        int[] entries = {R.id.ll_receive_file, R.id.ll_download_file};
        for (int i = 0; i < entries.length; i++) {
            disk.findViewById(entries[i]).performClick();
            assertEquals(i + 1, Jobs.nextStarted(disk).getIntExtra("key_page_type", -1));
        }

        allFiles.performClick();
        Activity list = Jobs.open(Jobs.nextStarted(disk));
        // 返回 shows its picture beside the title
        android.widget.ImageView back = list.findViewById(R.id.back);
        // All three conditions must hold: the back image is shown, it has a drawable, and it
        // shares its parent with the title view.
        assertTrue(back.isShown() && back.getDrawable() != null && back.getParent() == list.findViewById(R.id.title).getParent());
        assertEquals("全部文件", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ListView files = list.findViewById(R.id.file_list);
        // Rows load asynchronously, so the test waits for the row first and then looks the
        // position up again, because the lambda's result is not kept.
        Jobs.waitFor("my file listed", () -> CloudDiskTest.indexOf(files, name) >= 0);
        int position = CloudDiskTest.indexOf(files, name);
        // A null view is passed and the position doubles as the row id.
        files.performItemClick(null, position, position);
        Activity details = Jobs.open(Jobs.nextStarted(list));
        assertEquals("[file_icon, file_name, normal_box]", CloudDiskTest.parts(details));
        CloudDiskTest.titleBarShown(details, R.id.title_txt);
        CloudDiskTest.iconShown(details);
        CloudDiskTest.download(details, content);
        // The downloaded copy is removed through the download page before the cloud file itself is
        // deleted from the details screen.
        disk.findViewById(R.id.ll_download_file).performClick();
        CloudDiskTest.deleteDownloaded(Jobs.open(Jobs.nextStarted(disk)), name);
        // The more button opens a popup window, and the first child of its content view is the
        // menu list. Row 0 leads to a confirm dialog, which is answered by the button that reads
        // the confirm string.
        details.findViewById(R.id.more).performClick();
        ListView menu = (ListView) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        menu.performItemClick(null, 0, 0);
        CloudDiskTest.clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                details.getString(R.string.confirm));
        // The details screen finishing marks the end of the deletion. User 10001's listing from
        // the API must then no longer contain the name.
        Jobs.waitFor("the details closed", details::isFinishing);
        assertFalse(CloudDiskTest.get(UrlConfig.DiskOnlineBaseConfig + "&method=pan.children.directly&userId=10001").contains(name));
    }

    @Test
    public void onlineDiskWithoutATokenFetchesOneBeforeShowingItsEntries() throws Exception {
        Jobs.signIn("teacher1");
        Jobs.waitFor("the school's hosts", () -> JXTH5AppsFragment.schoolhost != null);
        Constants.leXueHost = JXTH5AppsFragment.schoolhost;
        // With the token cleared, the disk screen has to fetch one itself. The test waits until
        // the token is non-empty and only then checks that the all-files entry is visible.
        Constants.access_token = "";
        Activity disk = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), IflytekOnlineDiskActivity.class));
        Jobs.waitFor("the disk signed in", () -> !Constants.access_token.isEmpty());
        assertEquals(View.VISIBLE, disk.findViewById(R.id.ll_all_file).getVisibility());
    }

    @Test
    public void fileSharedWithMyClassShowsInReceivedWithItsReceivers() throws Exception {
        Jobs.signIn("student1");
        Jobs.waitFor("the school's hosts", () -> JXTH5AppsFragment.schoolhost != null);
        String name = "sheet" + System.nanoTime() + ".txt";
        CloudDiskTest.putInDisk("10001", name);
        // the teacher shares it with class 301 (student1's class)
        org.json.JSONArray mine = new org.json.JSONObject(CloudDiskTest.get(UrlConfig.DiskOnlineBaseConfig
                + "&method=pan.children.directly&userId=10001&limit=100")).getJSONObject("data").getJSONArray("fileList");
        // Every entry is scanned, so if two entries carry the same file name, the later one's fid
        // wins. The listing is capped at 100 entries.
        String fileId = null;
        for (int i = 0; i < mine.length(); i++) {
            if (name.equals(mine.getJSONObject(i).getString("fileName"))) {
                fileId = mine.getJSONObject(i).getString("fid");
            }
        }
        // The share to circle 301 is made directly through the API, so only the received list, the
        // details and the receivers screen go through the UI.
        CloudDiskTest.get(UrlConfig.DiskOnlineBaseConfig + "&method=pan.file.share&userId=10001&fileId=" + fileId
                + "&circleIds=301&shareType=1");

        Constants.leXueHost = JXTH5AppsFragment.schoolhost;
        Activity disk = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), IflytekOnlineDiskActivity.class));
        View received = disk.findViewById(R.id.ll_receive_file);
        Jobs.waitFor("the disk signed in", () -> received.getVisibility() == View.VISIBLE);
        received.performClick();
        Activity list = Jobs.open(Jobs.nextStarted(disk));
        ListView files = list.findViewById(R.id.file_list);
        Jobs.waitFor("the shared file received", () -> CloudDiskTest.indexOf(files, name) >= 0);
        int position = CloudDiskTest.indexOf(files, name);
        files.performItemClick(null, position, position);
        Activity details = Jobs.open(Jobs.nextStarted(list));
        details.findViewById(R.id.more).performClick();
        ListView menu = (ListView) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        // The third menu row opens the receivers screen. The test passes once the seeded student's
        // name appears in its list.
        menu.performItemClick(null, 2, 2);
        Activity receivers = Jobs.open(Jobs.nextStarted(details));
        ListView people = receivers.findViewById(R.id.list);
        Jobs.waitFor("the receivers", () -> CloudDiskTest.indexOf(people, "李小明") >= 0);
    }

    /** The text view showing exactly the given text in a view tree, or null. */
    private static TextView textView(View root, String text) {
        // The search is depth-first and pre-order: the root is checked before its children, and
        // the first match in child order wins. A match must equal the text exactly, not just
        // contain it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The instanceof check in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the tree row that shows the given text, as the user opens a group. */
    private static void tapRow(Activity screen, String text) {
        // The wait only proves the text appeared, so the view is searched for again to get hold of
        // it.
        Jobs.waitFor(text + " shown", () -> textView(screen.getWindow().getDecorView(), text) != null);
        View v = textView(screen.getWindow().getDecorView(), text);
        // Labels are often plain text views inside a clickable row, so the loop climbs parents
        // until one has a click listener and clicks that view.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void fileIsForwardedToTheColleaguePickedInTheSchoolTree() throws Exception {
        Jobs.signIn("teacher1");
        Jobs.waitFor("the school's hosts", () -> JXTH5AppsFragment.schoolhost != null);
        String name = "agenda" + System.nanoTime() + ".txt";
        CloudDiskTest.putInDisk("10001", name);
        Constants.leXueHost = JXTH5AppsFragment.schoolhost;
        Activity disk = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), IflytekOnlineDiskActivity.class));
        View allFiles = disk.findViewById(R.id.ll_all_file);
        Jobs.waitFor("the disk signed in", () -> allFiles.getVisibility() == View.VISIBLE);
        allFiles.performClick();
        Activity list = Jobs.open(Jobs.nextStarted(disk));
        ListView files = list.findViewById(R.id.file_list);
        Jobs.waitFor("my file listed", () -> CloudDiskTest.indexOf(files, name) >= 0);
        int position = CloudDiskTest.indexOf(files, name);
        files.performItemClick(null, position, position);
        Activity details = Jobs.open(Jobs.nextStarted(list));
        details.findViewById(R.id.more).performClick();
        ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        menu.performItemClick(null, 2, 2);

        // The picker intent is taken here but not opened; pickColleague opens it and feeds its
        // result back to the details screen.
        Intent pick = Jobs.nextStarted(details);
        Dialog dialog = pickColleague(details, pick);

        // a remark over 40 characters keeps the dialog open
        EditText remark = textField(dialog.getWindow().getDecorView());
        // A new char[41] holds 41 NUL characters; replacing them gives 41 'x' characters, one over
        // the limit.
        remark.setText(new String(new char[41]).replace('\0', 'x'));
        CloudDiskTest.clickButton(dialog.getWindow().getDecorView(), details.getString(R.string.share_tv_texts));
        // The dialog still showing is the sign that the over-long remark was refused.
        assertTrue(dialog.isShowing());
        remark.setText("for the meeting");
        CloudDiskTest.clickButton(dialog.getWindow().getDecorView(), details.getString(R.string.share_tv_texts));
        // latestToastText can be null before any toast appears, so it is guarded before trim is
        // called.
        Jobs.waitFor("the share done", () -> "分享成功".equals(Jobs.latestToastText() == null ? null : Jobs.latestToastText().trim()));
        // The share counts as delivered only when the name appears in user 10005's receive list,
        // read back from the API.
        assertTrue(CloudDiskTest.get(UrlConfig.DiskOnlineBaseConfig + "&method=pan.file.receive.list&userId=10005&limit=100").contains(name));
    }

    /** Picks 赵老师 in the school tree that a file's details opened and hands the choice back; returns the share dialog that follows. */
    private static Dialog pickColleague(Activity details, Intent pick) throws Exception {
        // The cast fails if the picker intent opens any other activity.
        IflytekOnlineDiskShareActivity contacts = (IflytekOnlineDiskShareActivity) Jobs.open(pick);
        // Each tapRow waits for its row to appear, so the school group opens first and then the
        // teachers group inside it.
        tapRow(contacts, "星河实验小学");
        tapRow(contacts, "教师");
        Jobs.waitFor("the colleague shown", () -> textView(contacts.getWindow().getDecorView(), "赵老师") != null);
        View row = textView(contacts.getWindow().getDecorView(), "赵老师");
        // The loop climbs from the name's text view until its parent contains the checkbox, then
        // clicks the checkbox found in that parent.
        while (((View) row.getParent()).findViewById(R.id.cb_user_selected) == null) {
            row = (View) row.getParent();
        }
        ((View) row.getParent()).findViewById(R.id.cb_user_selected).performClick();
        TextView confirm = contacts.getHeaderView().getOperateTextView();
        // The confirm label is formatted with a count of 1, which proves exactly one person is
        // selected.
        assertEquals(contacts.getString(R.string.format_confirm, 1), confirm.getText().toString());
        confirm.performClick();
        // Robolectric does not deliver activity results by itself. receiveResult passes the
        // picker's result code and intent to the details screen, which then shows the share dialog
        // taken next as the latest dialog.
        shadowOf(details).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cloudFileIsSharedWithTheColleaguePickedFromItsDetails() throws Exception {
        // This test enters through the apps tab, not the disk screen. The check-all view opens the
        // hall, and btn_change switches it to the files view.
        JXTH5AppsFragment apps = com.iflytek.AppsTest.openAppsTab("teacher1");
        String name = "minutes" + System.nanoTime() + ".txt";
        CloudDiskTest.putInDisk("10001", name);
        apps.getView().findViewById(R.id.text_cheak_all).performClick();
        Activity hall = Jobs.open(Jobs.nextStarted(apps.getActivity()));
        hall.findViewById(R.id.btn_change).performClick();
        // The files list exists only after the switch, so the wait is for the view itself rather
        // than for its contents.
        Jobs.waitFor("the files view", () -> hall.findViewById(R.id.ixlist_all_files) != null);
        ListView files = hall.findViewById(R.id.ixlist_all_files);
        Jobs.waitFor("my file listed", () -> CloudDiskTest.indexOf(files, name) >= 0);
        int position = CloudDiskTest.indexOf(files, name);
        files.performItemClick(null, position, position);
        Activity details = Jobs.open(Jobs.nextStarted(hall));
        details.findViewById(R.id.more).performClick();
        ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        menu.performItemClick(null, 2, 2);
        Dialog dialog = pickColleague(details, Jobs.nextStarted(details));
        textField(dialog.getWindow().getDecorView()).setText("for the meeting");
        CloudDiskTest.clickButton(dialog.getWindow().getDecorView(), details.getString(R.string.share_tv_texts));
        Jobs.waitFor("the share done", () -> "分享成功".equals(Jobs.latestToastText() == null ? null : Jobs.latestToastText().trim()));
        assertTrue(CloudDiskTest.get(UrlConfig.DiskOnlineBaseConfig + "&method=pan.file.receive.list&userId=10005&limit=100").contains(name));
    }

    /**
     * Returns the first EditText in pre-order depth-first order, with the root checked first, or
     * null when the tree has none.
     */
    private static EditText textField(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = textField(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
