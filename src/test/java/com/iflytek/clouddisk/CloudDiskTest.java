package com.iflytek.clouddisk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.AppsTest;
import com.iflytek.JXTH5AppsFragment;
import com.iflytek.clouddisk.activity.CloudDiskFileDetailActivity;
import com.iflytek.clouddisk.activity.HallActivity;
import com.iflytek.eclass.common.UrlConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The personal cloud disk reached from the apps tab (jobs J1, J2, J3, J4, J6, J8, J10). */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {

    private static final OkHttpClient HTTP = new OkHttpClient();

    public static String get(String url) throws Exception {
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    /** Puts a text file into a user's disk the way the app's uploads do: prepare, upload, complete. */
    public static void putInDisk(String userId, String fileName) throws Exception {
        JSONObject upload = new JSONObject(get(UrlConfig.PREPARE_RESOURCE_TO_DISK + "&userId=" + userId))
                .getJSONObject("data").getJSONObject("prepareInfo").getJSONArray("uploads").getJSONObject(0);
        JSONObject params = upload.getJSONObject("params");
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.addFormDataPart(key, params.getString(key));
        }
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("text/plain"), "plan".getBytes()));
        HTTP.newCall(new Request.Builder().url(upload.getString("host")).post(body.build()).build()).execute().close();
        get(UrlConfig.COMPLETE_RESOURCE_TO_DISK + "&contextId=" + params.getString("contextId"));
    }

    /** Clicks the button with the given text in a view tree. */
    public static void clickButton(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickButton(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Chooses an operation of the bottom menu that is showing. */
    static void chooseFromMenu(int position) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) ((ViewGroup) menu.getContentView()).getChildAt(0);
        items.performItemClick(null, position, position);
    }

    /** Position of the row that shows the given text in a list, or -1. */
    public static int indexOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder shown = new StringBuilder();
            Jobs.collectText(adapter.getView(i, null, list), shown);
            if (shown.toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void hallShowsTheDiskAndItsFileIsDeletedFromTheDetails() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("teacher1");
        String name = "plan" + System.nanoTime() + ".txt";
        putInDisk("10001", name);
        apps.getView().findViewById(R.id.text_cheak_all).performClick();
        Intent intent = Jobs.nextStarted(apps.getActivity());
        HallActivity hall = (HallActivity) Jobs.open(intent);
        TextView volume = hall.findViewById(R.id.tv_volume);
        // the placeholder says 10.0GB until the server's figures come
        Jobs.waitFor("the disk's capacity", () -> volume.getText().toString().endsWith("1.0GB"));

        hall.findViewById(R.id.btn_change).performClick();
        Jobs.waitFor("the files view", () -> hall.findViewById(R.id.ixlist_all_files) != null);
        ListView files = hall.findViewById(R.id.ixlist_all_files);
        Jobs.waitFor("the uploaded file listed", () -> indexOf(files, name) >= 0);
        int position = indexOf(files, name);
        files.performItemClick(null, position, position);
        Activity details = Jobs.open(Jobs.nextStarted(hall));
        assertTrue(details instanceof CloudDiskFileDetailActivity);

        details.findViewById(R.id.more).performClick();
        chooseFromMenu(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickButton(confirm.getWindow().getDecorView(), details.getString(R.string.confirm));
        Jobs.waitFor("the details closed", details::isFinishing);
        assertFalse(get(UrlConfig.CLOUD_BEIKE_DELETE_FILES.replace("pan.file.delete", "pan.children.directly")
                + "&userId=10001").contains(name));
    }

    @Test
    public void hallSearchFindsMyFileByName() throws Exception {
        Jobs.signIn("teacher1");
        String name = "report" + System.nanoTime() + ".txt";
        putInDisk("10001", name);
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        hall.findViewById(R.id.widget_header_plus).performClick();
        android.widget.EditText query = hall.findViewById(R.id.search_src_text);
        query.setText(name);
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Intent search = Jobs.nextStarted(hall);
        assertTrue(name.equals(search.getStringExtra("searchName")));
        Activity results = Jobs.open(search);
        Jobs.waitFor("the search results", () -> results.findViewById(R.id.listView) != null);
        ListView list = results.findViewById(R.id.listView);
        Jobs.waitFor("my file found", () -> indexOf(list, name) >= 0);
    }


    @Test
    public void otherResourcesCardShowsMyLatestFileAndListsIt() throws Exception {
        Jobs.signIn("teacher1");
        String name = "minutes" + System.nanoTime() + ".txt";
        putInDisk("10001", name);
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        View other = hall.findViewById(R.id.item_other);
        Jobs.waitFor("the card's latest file", () -> {
            StringBuilder shown = new StringBuilder();
            Jobs.collectText(other, shown);
            return shown.toString().contains(name);
        });
        other.performClick();
        Activity rest = Jobs.open(Jobs.nextStarted(hall));
        ListView files = rest.findViewById(R.id.file_list);
        Jobs.waitFor("my file among the other resources", () -> indexOf(files, name) >= 0);
    }
}
