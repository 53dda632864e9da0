package com.iflytek.iflytekonlinedisk;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

/** The online disk: signing in to it, my files and the files shared with me, their details and receivers (jobs K1, K2, K3, K5). */
@RunWith(RobolectricTestRunner.class)
public class OnlineDiskTest {

    @Test
    public void onlineDiskSignsInListsMyFileAndDeletesIt() throws Exception {
        Jobs.signIn("teacher1");
        Jobs.waitFor("the school's hosts", () -> JXTH5AppsFragment.schoolhost != null);
        String name = "notes" + System.nanoTime() + ".txt";
        CloudDiskTest.putInDisk("10001", name);
        // the apps tab points the school host at the school before it opens an integrated app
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
        ListView menu = (ListView) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        menu.performItemClick(null, 0, 0);
        CloudDiskTest.clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                details.getString(R.string.confirm));
        Jobs.waitFor("the details closed", details::isFinishing);
        assertFalse(CloudDiskTest.get(UrlConfig.DiskOnlineBaseConfig + "&method=pan.children.directly&userId=10001").contains(name));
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
        String fileId = null;
        for (int i = 0; i < mine.length(); i++) {
            if (name.equals(mine.getJSONObject(i).getString("fileName"))) {
                fileId = mine.getJSONObject(i).getString("fid");
            }
        }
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
        menu.performItemClick(null, 2, 2);
        Activity receivers = Jobs.open(Jobs.nextStarted(details));
        ListView people = receivers.findViewById(R.id.list);
        Jobs.waitFor("the receivers", () -> CloudDiskTest.indexOf(people, "李小明") >= 0);
    }
}
