/*
 * Robolectric tests of the personal cloud disk: the hall with its cards and file list, the
 * downloaded files, search, the beike and weike lists with their filters, and a file's details
 * with preview, download and delete. putInDisk seeds files on the server through OkHttp, with the
 * same prepare, upload and complete sequence the app's uploads use, and names carry
 * System.nanoTime so a run does not pick up files left by another. The helpers then find rows by
 * the text they show (indexOf, rowText), open or touch them, answer menus and dialogs, and press
 * the keyboard's action key. download, deleteDownloaded, parts and the title and icon checks are
 * shared, so other tests check the same screens the same way.
 */
package com.iflytek.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.iflytek.AppsTest;
import com.iflytek.JXTH5AppsFragment;
import com.iflytek.clouddisk.activity.CloudDiskBeikeActivity;
import com.iflytek.clouddisk.activity.CloudDiskClassRecordActivity;
import com.iflytek.clouddisk.activity.CloudDiskFileDetailActivity;
import com.iflytek.clouddisk.activity.CloudDiskWeikeActivity;
import com.iflytek.clouddisk.activity.HallActivity;
import com.iflytek.clouddisk.util.CloudFileHelper;
import com.iflytek.eclass.common.UrlConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Iterator;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The personal cloud disk reached from the apps tab. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {

    /**
     * One OkHttp client for every call, so its connection pool and dispatcher are shared.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Runs the request synchronously and returns the whole body as text; try-with-resources closes
     * the response.
     */
    public static String get(String url) throws Exception {
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    /** Puts a text file into a user's disk the way the app's uploads do: prepare, upload, complete. */
    public static void putInDisk(String userId, String fileName) throws Exception {
        // With an empty platForm nothing follows platForm= in the completion request.
        putInDisk(userId, fileName, "");
    }

    /** Puts a file into a user's disk as the app named by platForm (beike, weike) does when its upload completes. */
    public static void putInDisk(String userId, String fileName, String platForm) throws Exception {
        // The default content is the four bytes of "plan"; only the download tests pass a larger
        // body.
        putInDisk(userId, fileName, platForm, "plan".getBytes());
    }

    /** Puts a file of the given bytes into a user's disk as the app named by platForm does; the stand-in sends one over 1 MB slowly. */
    public static void putInDisk(String userId, String fileName, String platForm, byte[] content) throws Exception {
        // The prepare answer's first upload slot gives the host to post to and the form params it
        // expects, including contextId.
        JSONObject upload = new JSONObject(get(UrlConfig.PREPARE_RESOURCE_TO_DISK + "&userId=" + userId))
                .getJSONObject("data").getJSONObject("prepareInfo").getJSONArray("uploads").getJSONObject(0);
        JSONObject params = upload.getJSONObject("params");
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every param becomes a form field, in the order the JSON object's keys iterate, before
        // the file part.
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.addFormDataPart(key, params.getString(key));
        }
        // The file part is sent as text/plain even for names ending in .mp4 or .png.
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("text/plain"), content));
        // The response to the post is closed unread. Completion then sends the params' contextId
        // and appends platForm as it is, so a caller can add query parameters after it:
        // beike&subject=02&grade=03 sends platForm=beike plus a subject and a grade.
        HTTP.newCall(new Request.Builder().url(upload.getString("host")).post(body.build()).build()).execute().close();
        get(UrlConfig.COMPLETE_RESOURCE_TO_DISK + "&contextId=" + params.getString("contextId") + "&platForm=" + platForm);
    }

    /** Clicks the button with the given text in a view tree. */
    public static void clickButton(View root, String text) {
        // Compares the button's text as a String, so only exact text matches.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
            return;
        }
        // The walk goes on to the siblings after a click, so every button in the tree that shows
        // the text is clicked, not only the first.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickButton(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Chooses an operation of the bottom menu that is showing. */
    static void chooseFromMenu(int position) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu's content must be a ViewGroup whose first child is the operations list; the
        // delete flows pass 0, the first operation.
        ListView items = (ListView) ((ViewGroup) menu.getContentView()).getChildAt(0);
        // The item is clicked with no row view and with the position as its id.
        items.performItemClick(null, position, position);
    }

    /** Position of the row that shows the given text in a list, or -1. */
    public static int indexOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter, as before the server has answered, gives -1 instead of failing. When the
        // list has headers, getAdapter returns the wrapper that includes them, so the position can
        // go straight to performItemClick.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (rowText(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** All the text a row of a list shows. */
    static String rowText(ListView list, int position) {
        StringBuilder shown = new StringBuilder();
        // The row's view is built afresh with no recycled view. collectText ends each text with a
        // new line, as the empty-page checks compare against the text plus "\n".
        Jobs.collectText(list.getAdapter().getView(position, null, list), shown);
        return shown.toString();
    }

    /** Opens the row of a list that shows the given text, once the server's answer has put it there. */
    static Activity openRow(Activity screen, ListView list, String text) throws Exception {
        Jobs.waitFor(text + " listed", () -> indexOf(list, text) >= 0);
        // The row is looked up again after the wait, and clicked with its position as its id.
        int position = indexOf(list, text);
        list.performItemClick(null, position, position);
        return Jobs.open(Jobs.nextStarted(screen));
    }

    /** Touches the row of a list that shows the given text with a finger, where the list shows it. */
    static void touchRow(ListView list, String text) {
        Jobs.waitFor(text + " listed", () -> indexOf(list, text) >= 0);
        // setSelection scrolls the row into the list's window. Its child index is its position
        // minus the first visible position: row 12 with row 9 first visible is child 3.
        list.setSelection(indexOf(list, text));
        Jobs.waitFor(text + " on screen", () -> list.getChildAt(indexOf(list, text) - list.getFirstVisiblePosition()) != null);
        // tapOn touches the row's view, so the list's own touch handling produces the click, not
        // performItemClick.
        com.iflytek.eclass.views.ClassCircleTest.tapOn(list.getChildAt(indexOf(list, text) - list.getFirstVisiblePosition()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the list clicks once the press has shown
    }

    /** A page opens with its search box hidden; the title bar's search picture shows it. */
    public static void searchOpensFromItsPicture(Activity page) {
        View box = page.findViewById(R.id.searchView);
        // isShown is false when the view or any ancestor is hidden, so a box inside a hidden bar
        // counts as hidden.
        assertFalse(box.isShown());
        page.findViewById(R.id.widget_header_plus).performClick();
        assertTrue(box.isShown());
    }

    /**
     * On a page of downloaded files, 编辑 shows 全选 in place of back; the file picked by its 选择 shows a tick, and 删除 takes it from
     * the list and the device.
     */
    public static void deleteDownloaded(Activity downloads, String name) {
        ListView files = downloads.findViewById(R.id.file_list);
        // The appended "\n" requires a text that ends with the name, since collectText ends each
        // text with a new line.
        Jobs.waitFor("my download listed by its name", () -> indexOf(files, name + "\n") >= 0);
        // the files start right under the title bar, whose left is back outside 编辑
        View back = downloads.findViewById(R.id.back);
        assertEquals(((View) downloads.findViewById(R.id.title).getParent()).getBottom(), files.getTop());
        assertTrue(back.isShown());
        // Downloads are saved in the folder CloudFileHelper gives. Its file count before and after
        // shows that the delete also removed the copy on the device.
        File saved = new File(CloudFileHelper.getFileSavePath());
        int kept = saved.list().length;
        // The complete view is the edit switch; while editing, check-all replaces back.
        downloads.findViewById(R.id.complete).performClick();
        TextView checkAll = downloads.findViewById(R.id.checkAll);
        assertTrue(checkAll.isShown() && downloads.getString(R.string.hw_check_all).equals(checkAll.getText().toString()) && !back.isShown());
        // The choose button comes from a row view the adapter builds for the file's position, and
        // its state is read through its left compound drawable.
        Button choose = files.getAdapter().getView(indexOf(files, name), null, files).findViewById(R.id.rb_choose);
        android.graphics.drawable.Drawable box = choose.getCompoundDrawables()[0];
        // Keeps the drawable shown now; picking the file changes the box's current drawable, and
        // the reference comparison below detects that.
        android.graphics.drawable.Drawable unticked = box.getCurrent();
        choose.performClick();
        assertTrue(box.getCurrent() != unticked);
        downloads.findViewById(R.id.tv_delete).performClick();
        // The row must be gone from the list, and the save folder must hold one file fewer.
        assertEquals(-1, indexOf(files, name));
        assertEquals(kept - 1, saved.list().length);
    }

    /**
     * The ids parts keeps; any other shown id is ignored, so views elsewhere in the layout do not
     * change the result.
     */
    private static final java.util.List<String> PARTS = java.util.Arrays.asList("webview_box", "webview", "image_box", "image_view",
            "video_box", "videoView", "normal_box", "file_icon", "file_name", "ll_progress_box", "progressbar", "btn_cancel_download");

    /** The parts of a file's details that show: its preview page, picture, player or icon and name, and the download's progress. */
    public static String parts(Activity details) {
        // shownIds gives the ids of shown views. The tests expect them in character order:
        // videoView comes before video_box because 'V' sorts before '_'.
        java.util.Set<String> shown = Jobs.shownIds(details.getWindow().getDecorView());
        shown.retainAll(PARTS);
        return shown.toString();
    }

    /** A file's details show 返回 and 更多, each with its picture, in the title bar beside the file's name (the view title). */
    public static void titleBarShown(Activity details, int title) {
        // Both pictures must be shown with a drawable and share one parent with the title view.
        for (int id : new int[] {R.id.back, R.id.more}) {
            ImageView icon = details.findViewById(id);
            assertTrue(icon.isShown() && icon.getDrawable() != null);
            assertEquals(details.findViewById(title).getParent(), icon.getParent());
        }
    }

    /** A file's details show the file's icon: its thumbnail, or without one the picture of its type. */
    public static void iconShown(Activity details) {
        assertTrue(((ImageView) details.findViewById(R.id.file_icon)).getDrawable() != null);
    }

    /** Some megabytes to download: the stand-in sends them slowly enough for the download to be seen and cancelled. */
    public static byte[] large() {
        // 2 << 20 is 2,097,152 bytes, 2 MiB. Random bytes mean a truncated or empty file cannot
        // compare equal.
        byte[] content = new byte[2 << 20];
        new java.util.Random().nextBytes(content);
        return content;
    }

    /**
     * Taps 下载 on a file's details where the screen shows it and, once part of the file has come, 取消 beside the progress, with
     * its picture: 下载 is offered again. Taps it again, waits until the file is downloaded and opens it: the viewer gets the whole file.
     */
    public static void download(Activity details, byte[] content) throws Exception {
        // tapOn touches the download row where it sits on screen instead of calling performClick.
        com.iflytek.eclass.views.ClassCircleTest.tapOn(details.findViewById(R.id.ll_download));
        android.widget.ProgressBar progress = details.findViewById(R.id.progressbar);
        // Waits for progress above zero, so the cancel below lands while the download is under
        // way.
        Jobs.waitFor("part of the file", () -> progress.getProgress() > 0);
        ImageView cancel = details.findViewById(R.id.btn_cancel_download);
        assertTrue(cancel.isShown() && cancel.getDrawable() != null);
        com.iflytek.eclass.views.ClassCircleTest.tapOn(cancel);
        TextView button = details.findViewById(R.id.tv_download);
        // After the cancel the button's label must return to the download text.
        assertEquals(details.getString(R.string.download_text), button.getText().toString());
        com.iflytek.eclass.views.ClassCircleTest.tapOn(details.findViewById(R.id.ll_download));
        // a 取消 tapped as the last bytes came in finds the file whole, and 下载 then opens it
        Jobs.waitFor("the download done", () -> shadowOf(details).peekNextStartedActivity() != null
                || details.getString(R.string.open_with_thirdapps).equals(button.getText().toString()));
        // If nothing has been opened yet, the finished download has turned the button into
        // open-with, and one more click opens the file.
        if (shadowOf(details).peekNextStartedActivity() == null) {
            details.findViewById(R.id.ll_download).performClick();
        }
        // The opened file must hold exactly the uploaded bytes, after the cancel and the restart.
        assertTrue(java.util.Arrays.equals(content, Jobs.openedFile(Jobs.nextStarted(details))));
    }

    @Test
    public void hallShowsTheDiskAndItsFileIsDeletedFromTheDetails() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("teacher1");
        String name = "plan" + System.nanoTime() + ".txt";
        putInDisk("10001", name);
        String picture = "photo" + System.nanoTime() + ".png";
        String video = "clip" + System.nanoTime() + ".mp4";
        putInDisk("10001", picture);
        putInDisk("10001", video);
        // The apps tab's check-all view opens the hall.
        apps.getView().findViewById(R.id.text_cheak_all).performClick();
        Intent intent = Jobs.nextStarted(apps.getActivity());
        HallActivity hall = (HallActivity) Jobs.open(intent);
        // The capacity label is checked with endsWith("1.0GB"); the placeholder 10.0GB ends in
        // 0.0GB, so it never matches.
        TextView volume = hall.findViewById(R.id.tv_volume);
        // the placeholder says 10.0GB until the server's figures come
        Jobs.waitFor("the disk's capacity", () -> volume.getText().toString().endsWith("1.0GB"));

        // btn_change switches the hall from its cards to its file list.
        hall.findViewById(R.id.btn_change).performClick();
        Jobs.waitFor("the files view", () -> hall.findViewById(R.id.ixlist_all_files) != null);
        ListView files = hall.findViewById(R.id.ixlist_all_files);
        Jobs.waitFor("the uploaded file listed", () -> indexOf(files, name) >= 0);
        int position = indexOf(files, name);
        files.performItemClick(null, position, position);
        // The .txt file's details are kept open for the delete at the end.
        Activity details = Jobs.open(Jobs.nextStarted(hall));
        assertTrue(details instanceof CloudDiskFileDetailActivity);
        // each kind of file shows only its own part
        assertEquals("[file_icon, file_name, normal_box]", parts(details));
        iconShown(details);
        // The picture and video are opened from the same list; the video shows only its icon and
        // name until its preview is tapped.
        assertEquals("[image_box, image_view]", parts(openRow(hall, files, picture)));
        Activity clip = openRow(hall, files, video);
        assertEquals("[file_icon, file_name, normal_box]", parts(clip));
        clip.findViewById(R.id.ll_preview).performClick();
        // The player's parts appear only once the preview has loaded, so the check is retried.
        Jobs.waitFor("the player", () -> "[videoView, video_box]".equals(parts(clip)));

        details.findViewById(R.id.more).performClick();
        // The first operation of the more menu is followed by a confirm dialog, after which the
        // details close.
        chooseFromMenu(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickButton(confirm.getWindow().getDecorView(), details.getString(R.string.confirm));
        Jobs.waitFor("the details closed", details::isFinishing);
        // The server's listing of the user's files comes from the delete request with its method
        // name swapped, and it must no longer hold the name.
        assertFalse(get(UrlConfig.CLOUD_BEIKE_DELETE_FILES.replace("pan.file.delete", "pan.children.directly")
                + "&userId=10001").contains(name));
    }

    @Test
    public void hallSwitchedToTheFilesShowsNoCardOverThem() throws Exception {
        Jobs.signIn("teacher1");
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        hall.findViewById(R.id.btn_change).performClick();
        Jobs.waitFor("the files view", () -> hall.findViewById(R.id.ixlist_all_files) != null);
        // The other-resources card must be hidden, itself or through an ancestor, once the file
        // list shows.
        assertFalse(hall.findViewById(R.id.item_other).isShown());
    }

    @Test
    public void diskFilesStillListedWhenTheDownloadedTabIsOpenedDuringALoad() throws Exception {
        Jobs.signIn("teacher1");
        String name = "notes" + System.nanoTime() + ".txt";
        putInDisk("10001", name);
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        hall.findViewById(R.id.btn_change).performClick();
        Jobs.waitFor("the files view", () -> hall.findViewById(R.id.ixlist_all_files) != null);
        cn.com.belterix.clover.widget.xlistview.IXListView files = hall.findViewById(R.id.ixlist_all_files);
        Jobs.waitFor("the disk's file listed", () -> indexOf(files, name) >= 0);
        String later = "notes" + System.nanoTime() + ".txt";
        putInDisk("10001", later);
        // startRefresh asks for the list again, and the downloaded tab is then opened before that
        // answer comes.
        files.startRefresh();
        // the downloaded tab, opened for the first time before the refreshed list arrives
        hall.findViewById(R.id.layout_download_file).performClick();
        ListView downloads = hall.findViewById(R.id.ixlist_download_files);
        // The wait ends on either an empty view or rows beyond the list's headers and footers, so
        // an empty downloads tab and a filled one both pass.
        Jobs.waitFor("the downloaded files", () -> hall.findViewById(R.id.empty_view).isShown()
                || downloads.getAdapter().getCount() > downloads.getHeaderViewsCount() + downloads.getFooterViewsCount());
        hall.findViewById(R.id.layout_all_file).performClick();
        // Back on all files, the refreshed answer must still reach the list and show the later
        // file.
        Jobs.waitFor("the new file listed", () -> indexOf(files, later) >= 0);
    }

    /** Presses the keyboard's action key in a field: the action the field offers, or a new line where it offers none. */
    static void pressKeyboardAction(TextView field) {
        android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo();
        // onCreateInputConnection fills the EditorInfo with the field's imeOptions, as a keyboard
        // would read them.
        android.view.inputmethod.InputConnection typing = field.onCreateInputConnection(keyboard);
        // A field that forbids the enter action gets a new line. Otherwise the action bits go to
        // performEditorAction: imeOptions of IME_ACTION_SEARCH sends the search action.
        if ((keyboard.imeOptions & android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            typing.commitText("\n", 1);
        } else {
            typing.performEditorAction(keyboard.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        }
    }

    @Test
    public void hallSearchListsTheFileWhoseNameHasTheWordAndSaysWhenNoneHas() throws Exception {
        Jobs.signIn("teacher1");
        long n = System.nanoTime();
        // Both names share n; the query, the first name's tail plus n, matches only the first
        // name.
        String name = "运动会秩序册" + n + ".txt", other = "家长会" + n + ".txt";
        putInDisk("10001", name);
        putInDisk("10001", other);
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        searchOpensFromItsPicture(hall);
        android.widget.EditText query = hall.findViewById(R.id.search_src_text);
        TextView search = hall.findViewById(R.id.search_button);
        // 搜索 and 清空 show once a word is typed
        assertFalse(search.isShown() || hall.findViewById(R.id.search_clear_button).isShown());
        query.requestFocus();
        query.setText("秩序册" + n);
        assertTrue(search.isShown() && "搜索".equals(search.getText().toString()));
        // The keyboard action opens the results screen from the hall.
        pressKeyboardAction(query);
        Activity results = Jobs.open(Jobs.nextStarted(hall));
        Jobs.waitFor("the search results", () -> results.findViewById(R.id.listView) != null);
        ListView list = results.findViewById(R.id.listView);
        Jobs.waitFor("my file found", () -> indexOf(list, name) >= 0);
        // the one page found stays, also after a tap on the list's foot: a short page is the last
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // A wall-clock second passes with a condition that only checks the time, so a request for
        // a next page would come back before the list is checked.
        long end = System.currentTimeMillis() + 1000;
        Jobs.waitFor("a next page, if one were asked for", () -> System.currentTimeMillis() > end);
        assertTrue(list.isShown() && indexOf(list, name) >= 0 && indexOf(list, other) < 0);

        TextView again = results.findViewById(R.id.search_src_text);
        again.setText("nothing" + n);
        pressKeyboardAction(again);
        View none = results.findViewById(R.id.view_no_data);
        Jobs.waitFor("the empty page", none::isShown);
        // With no results the list is hidden and the empty page shows instead.
        assertFalse(list.isShown());
    }

    /** Drags a finger up a list from its foot to its top, as a user scrolls on to its end. */
    static void dragUp(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        // The drag runs from 10 px above the foot to y 10 in ten equal moves: a 510 px list goes
        // from 500 up by 49 px each step to 10.
        float x = list.getWidth() / 2f, foot = list.getHeight() - 10;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, foot, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, foot - i * (foot - 10) / 10, 0));
        }
        // The up event comes 10 ms after the last move, at t + 110.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void searchResultsScrolledToTheirEndListTheNextPage() throws Exception {
        Jobs.signIn("teacher1");
        long n = System.nanoTime();
        // Twenty matching files make two pages of ten.
        for (int i = 0; i < 20; i++) {
            putInDisk("10001", "minutes" + n + "-" + i + ".txt");
        }
        Activity results = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), com.iflytek.clouddisk.activity.SearchActivity.class)
                .putExtra("searchName", "minutes" + n));
        Jobs.waitFor("the search results", () -> results.findViewById(R.id.listView) != null);
        ListView list = results.findViewById(R.id.listView);
        // getCount includes header and footer rows, so they are subtracted before the files are
        // counted.
        int around = list.getHeaderViewsCount() + list.getFooterViewsCount();
        Jobs.waitFor("the first ten", () -> list.getCount() - around == 10);
        dragUp(list);
        Jobs.waitFor("the next ten", () -> list.getCount() - around == 20);
        // the empty page after them keeps all twenty
        dragUp(list);
        dragUp(list);
        long end = System.currentTimeMillis() + 1000;
        // A wall-clock second lets a request for the page after the twentieth file come back
        // before the count is checked.
        Jobs.waitFor("the page after the last", () -> System.currentTimeMillis() > end);
        assertTrue(list.isShown() && list.getCount() - around == 20);
    }

    @Test
    public void cardsShowMyLatestFilesAndTheOtherResourcesCardListsIt() throws Exception {
        Jobs.signIn("teacher1");
        String plan = "plan" + System.nanoTime() + ".txt";
        // One file goes to each card's source: beike, weike and the plain disk.
        putInDisk("10001", plan, "beike");
        String lesson = "lesson" + System.nanoTime() + ".mp4";
        putInDisk("10001", lesson, "weike");
        String name = "minutes" + System.nanoTime() + ".txt";
        putInDisk("10001", name);
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        View other = hall.findViewById(R.id.item_other);
        // Card ids are kept as strings so that each card and its expected name fit one String[][];
        // the wait parses them back.
        String[][] cards = {{"" + R.id.item_other, name}, {"" + R.id.item_beike, plan}, {"" + R.id.item_weike, lesson}};
        for (String[] card : cards) {
            Jobs.waitFor("the card's latest file", () -> {
                StringBuilder shown = new StringBuilder();
                Jobs.collectText(hall.findViewById(Integer.parseInt(card[0])), shown);
                return shown.toString().contains(card[1]);
            });
        }
        StringBuilder weikeCard = new StringBuilder();
        Jobs.collectText(hall.findViewById(R.id.item_weike), weikeCard);
        // The weike card must show the total the weike list reports for the user.
        String schoolAndMine = new org.json.JSONObject(get(UrlConfig.CLOUD_WEIKE_GET_WEIKE_LIST + "&userId=10001")).getJSONObject("data").getString("total");
        assertTrue(weikeCard.toString().contains(schoolAndMine));
        other.performClick();
        Activity rest = Jobs.open(Jobs.nextStarted(hall));
        ListView files = rest.findViewById(R.id.file_list);
        touchRow(files, name); // a finger on the row opens the file's details
        // getNextStartedActivity returns null when the touch opened nothing, so that fails the
        // check as well.
        Intent opened = shadowOf(rest).getNextStartedActivity();
        assertTrue(opened != null && CloudDiskFileDetailActivity.class.getName().equals(opened.getComponent().getClassName()));
    }

    @Test
    public void lessonPrepTileListsMyLessonPlanAndDownloadsIt() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("teacher1");
        String name = "lesson" + System.nanoTime() + ".txt";
        byte[] content = large();
        putInDisk("10001", name, "beike", content);
        // The beike tile sits on the my-data grid and is found by its resource label.
        AppsTest.clickTile(apps, R.id.view_app_grid_mydata, apps.getString(R.string.app_name_cloud_beike_new));
        Activity beike = Jobs.open(Jobs.nextStarted(apps.getActivity()));
        assertTrue(beike instanceof CloudDiskBeikeActivity);
        ListView files = beike.findViewById(R.id.list);
        Activity details = openRow(beike, files, name);
        TextView title = details.findViewById(R.id.title_txt);
        // The title is filled in after the screen opens, so it is waited for.
        Jobs.waitFor("the file's details", () -> name.equals(title.getText().toString()));

        titleBarShown(details, R.id.title_txt);
        iconShown(details);
        download(details, content);
        // After the download, the file's row in the list shows the downloaded label.
        assertTrue(rowText(files, indexOf(files, name)).contains(beike.getString(R.string.download_already)));
    }

    @Test
    public void lessonPrepFileIsPreviewedAndDeleted() throws Exception {
        Jobs.signIn("teacher1");
        String name = "outline" + System.nanoTime() + ".txt";
        putInDisk("10001", name, "beike");
        Activity beike = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), CloudDiskBeikeActivity.class));
        ListView files = beike.findViewById(R.id.list);
        Jobs.waitFor(name + " listed", () -> indexOf(files, name) >= 0);
        int position = indexOf(files, name);
        files.performItemClick(null, position, position);
        Intent opened = Jobs.nextStarted(beike);
        Activity details = Jobs.open(opened);
        TextView title = details.findViewById(R.id.title_txt);
        Jobs.waitFor("the file's details", () -> name.equals(title.getText().toString()));

        details.findViewById(R.id.ll_preview).performClick();
        WebView page = details.findViewById(R.id.webview);
        // A non-null last URL on the WebView shows that a preview page was asked to load.
        Jobs.waitFor("the preview page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("[webview, webview_box]", parts(details));

        details.findViewById(R.id.more).performClick();
        chooseFromMenu(0);
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details.getString(R.string.confirm));
        Jobs.waitFor("the details closed", details::isFinishing);
        // Robolectric does not pass the details' result back by itself. The result code and intent
        // go to the list screen with the intent that opened the details, and the list then drops
        // the deleted row.
        shadowOf(beike).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(-1, indexOf(files, name));
        // The server's beike listing, searched by the name, must no longer hold the file.
        assertFalse(get(UrlConfig.CLOUD_BEIKE_GET_FILES + "&userId=10001&name=" + name).contains(name));
    }

    /** Picks the entry of the given name in the list a 备课 filter tab opens. */
    static void pickFilter(Activity beike, int tab, String name) {
        beike.findViewById(tab).performClick();
        Jobs.waitFor("the filter's entries", () -> {
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The filter popup's content view is itself the entries' ListView, unlike the bottom
            // menu's, which holds its list as a child.
            return shown != null && shown.isShowing() && indexOf((ListView) shown.getContentView(), name) >= 0;
        });
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The entry is clicked by its position with id 0.
        entries.performItemClick(null, indexOf(entries, name), 0);
    }

    @Test
    public void lessonPrepFiltersKeepOnlyTheChosenGradeAndSubject() throws Exception {
        Jobs.signIn("teacher1");
        long n = System.nanoTime();
        String algebra = "algebra" + n + ".txt", poem = "poem" + n + ".txt", fourth = "decimals" + n + ".txt";
        putInDisk("10001", algebra, "beike&subject=02&grade=03"); // uploaded for 数学 of 三年级
        putInDisk("10001", poem, "beike&subject=01&grade=03"); // 语文 of 三年级
        putInDisk("10001", fourth, "beike&subject=02&grade=04"); // 数学 of 四年级
        Activity beike = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), CloudDiskBeikeActivity.class));
        ListView files = beike.findViewById(R.id.list);
        // All three files are listed before any filter is chosen.
        Jobs.waitFor("the three files", () -> indexOf(files, algebra) >= 0 && indexOf(files, poem) >= 0 && indexOf(files, fourth) >= 0);
        pickFilter(beike, R.id.tv_filter_grade, "三年级");
        // Grade 03 keeps algebra and poem and drops the grade 04 file.
        Jobs.waitFor("三年级's files", () -> indexOf(files, algebra) >= 0 && indexOf(files, poem) >= 0 && indexOf(files, fourth) < 0);
        pickFilter(beike, R.id.tv_filter_subject, "数学");
        // Adding subject 02 leaves only algebra.
        Jobs.waitFor("三年级 数学's file", () -> indexOf(files, algebra) >= 0 && indexOf(files, poem) < 0);
        pickFilter(beike, R.id.tv_filter_subject, "英语");
        // A subject none of the files has empties the list, and the empty page shows.
        View none = beike.findViewById(R.id.null_background);
        Jobs.waitFor("the empty page", none::isShown);
        StringBuilder said = new StringBuilder();
        Jobs.collectText(none, said);
        // The empty page holds only the no-data text, followed by the line end collectText adds.
        assertEquals(beike.getString(R.string.no_data) + "\n", said.toString());
    }

    @Test
    public void microLessonTileListsMyLessonAndDownloadsIt() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("teacher1");
        String name = "fractions" + System.nanoTime() + ".mp4";
        byte[] content = large();
        putInDisk("10001", name, "weike", content);
        AppsTest.clickTile(apps, R.id.view_app_grid_mydata, apps.getString(R.string.app_name_cloud_weike_new));
        Activity weike = Jobs.open(Jobs.nextStarted(apps.getActivity()));
        assertTrue(weike instanceof CloudDiskWeikeActivity);
        ListView lessons = weike.findViewById(R.id.cloud_weike_list);
        Activity play = openRow(weike, lessons, name);
        TextView title = play.findViewById(R.id.weike_title);
        Jobs.waitFor("the lesson's details", () -> name.equals(title.getText().toString()));

        titleBarShown(play, R.id.weike_title);
        // The weike details show the player at once, with no preview tap.
        assertTrue(play.findViewById(R.id.videoView).isShown());
        download(play, content);
        assertTrue(rowText(lessons, indexOf(lessons, name)).contains(weike.getString(R.string.download_already)));
        // The back picture closes the details screen.
        com.iflytek.eclass.views.ClassCircleTest.tapOn(play.findViewById(R.id.back));
        assertTrue(play.isFinishing());
    }

    @Test
    public void microLessonPlaysAndIsDeleted() throws Exception {
        Jobs.signIn("teacher1");
        String name = "decimals" + System.nanoTime() + ".mp4";
        putInDisk("10001", name, "weike");
        Activity weike = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), CloudDiskWeikeActivity.class));
        ListView lessons = weike.findViewById(R.id.cloud_weike_list);
        Jobs.waitFor(name + " listed", () -> indexOf(lessons, name) >= 0);
        int position = indexOf(lessons, name);
        lessons.performItemClick(null, position, position);
        Intent opened = Jobs.nextStarted(weike);
        Activity play = Jobs.open(opened);
        TextView title = play.findViewById(R.id.weike_title);
        Jobs.waitFor("the lesson's details", () -> name.equals(title.getText().toString()));

        ViewGroup player = play.findViewById(R.id.videoView);
        // Children are taken by position: child 0 is the VideoView and child 3 the start button.
        VideoView video = (VideoView) player.getChildAt(0);
        View start = player.getChildAt(3);
        // the start button asks for the preview again while the player has none yet
        Jobs.waitFor("the lesson playing", () -> {
            if (shadowOf(video).getVideoPath() == null) {
                start.performClick();
            }
            return shadowOf(video).getVideoPath() != null;
        });
        // The player is given a remote stream, not a local file.
        assertTrue(shadowOf(video).getVideoPath().startsWith("http"));

        play.findViewById(R.id.more).performClick();
        chooseFromMenu(0);
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), play.getString(R.string.confirm));
        Jobs.waitFor("the lesson closed", play::isFinishing);
        // As with beike, the result is delivered by hand so the list drops the deleted lesson.
        shadowOf(weike).receiveResult(opened, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
        assertEquals(-1, indexOf(lessons, name));
        assertFalse(get(UrlConfig.CLOUD_WEIKE_GET_WEIKE_LIST + "&userId=10001&q=" + name).contains(name));
    }

    @Test
    public void fileDownloadedFromTheHallIsListedByNameWithItsDateAndDeleted() throws Exception {
        Jobs.signIn("teacher1");
        String name = "minutes" + System.nanoTime() + ".pdf";
        byte[] content = large();
        putInDisk("10001", name, "", content);
        HallActivity hall = (HallActivity) Jobs.open(new Intent(RuntimeEnvironment.getApplication(), HallActivity.class));
        hall.findViewById(R.id.btn_change).performClick();
        Jobs.waitFor("the files view", () -> hall.findViewById(R.id.ixlist_all_files) != null);
        ListView all = hall.findViewById(R.id.ixlist_all_files);
        // Today's date in yyyy-MM-dd, which the hall row and the downloads row must both show.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Activity details = openRow(hall, all, name);
        assertTrue(rowText(all, indexOf(all, name)).contains(today));
        titleBarShown(details, R.id.title_txt);
        iconShown(details);
        download(details, content);
        // After the download the details still show the icon and name, not a preview.
        assertEquals("[file_icon, file_name, normal_box]", parts(details));

        // btn_change toggles the hall back to its cards, where the downloads card appears.
        hall.findViewById(R.id.btn_change).performClick();
        Jobs.waitFor("the downloads card", () -> hall.findViewById(R.id.item_download) != null);
        hall.findViewById(R.id.item_download).performClick();
        Activity downloads = Jobs.open(Jobs.nextStarted(hall));
        ListView files = downloads.findViewById(R.id.file_list);
        Jobs.waitFor("my download listed by its name", () -> indexOf(files, name + "\n") >= 0);
        assertTrue(rowText(files, indexOf(files, name)).contains(today));
        deleteDownloaded(downloads, name);
    }

    @Test
    public void lessonPrepAndMicroLessonSearchesKeepOnlyMatchingNames() throws Exception {
        Jobs.signIn("teacher1");
        long n = System.nanoTime();
        // Each row holds a platForm, a name the search matches and a name it does not.
        String[][] files = {{"beike", "algebra" + n + ".txt", "geometry" + n + ".txt"}, {"weike", "algebra" + n + ".mp4", "geometry" + n + ".mp4"}};
        for (String[] kind : files) {
            putInDisk("10001", kind[1], kind[0]);
            putInDisk("10001", kind[2], kind[0]);
        }
        Activity beike = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), CloudDiskBeikeActivity.class));
        Activity weike = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), CloudDiskWeikeActivity.class));
        ListView[] lists = {beike.findViewById(R.id.list), weike.findViewById(R.id.cloud_weike_list)};
        Activity[] screens = {beike, weike};
        // The class-record screen is opened only to check that its search box also opens from the
        // picture.
        searchOpensFromItsPicture(Jobs.open(new Intent(RuntimeEnvironment.getApplication(), CloudDiskClassRecordActivity.class)));
        for (int i = 0; i < 2; i++) {
            ListView list = lists[i];
            String wanted = files[i][1];
            String other = files[i][2];
            Jobs.waitFor("both files listed", () -> indexOf(list, wanted) >= 0 && indexOf(list, other) >= 0);
            searchOpensFromItsPicture(screens[i]);
            ((TextView) screens[i].findViewById(R.id.search_src_text)).setText("algebra" + n);
            // The text set above filters the list without any keyboard action, unlike the hall's
            // search.
            Jobs.waitFor("only the matching file", () -> indexOf(list, wanted) >= 0 && indexOf(list, other) < 0);
            // a name no file has leaves the list empty, and the page says so
            ((TextView) screens[i].findViewById(R.id.search_src_text)).setText("nothing" + n);
            View none = screens[i].findViewById(R.id.null_background);
            Jobs.waitFor("the empty page", none::isShown);
            StringBuilder said = new StringBuilder();
            Jobs.collectText(none, said);
            // Both screens show the same no-data text, read here from the beike screen's
            // resources.
            assertEquals(beike.getString(R.string.no_data) + "\n", said.toString());
        }
    }
}
