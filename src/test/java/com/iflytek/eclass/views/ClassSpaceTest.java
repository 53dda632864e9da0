/*
 * Exercises the class space and the picture screens under Robolectric against the server the app
 * talks to, following each screen into the next through the intent it started. Tests cover the
 * photo wall and a comment on it, saving a cropped avatar, downloading and opening a class file,
 * uploading photos and a video to the class chosen in the header or a dialog, leaving the publish
 * screen with a photo chosen, and the album picker's routes to the wrong-question crop, the avatar
 * crop and the growth record. Helpers post class files with a hand-built multipart request, read a
 * class's file list from the server, and tap popup rows. Gallery serves the picker's pictures from
 * a content provider whose PICTURES list is shared state that with refills.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.iflytek.JXTMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** Pictures and class space: the photo wall and its details. */
@RunWith(RobolectricTestRunner.class)
public class ClassSpaceTest {

    @Test
    public void classSpacePhotoWallShowsThePostedPicture() throws Exception {
        // The nanosecond suffix makes the post text unique, so the match in the wall's detail
        // cannot come from another post.
        String content = "美术课作品 " + System.nanoTime();
        // The post is made before the class space opens, so it is already there when the wall
        // loads.
        ClassCircleTest.teacherPost(content, "", 0, "wall.jpg");
        JXTMain main = Jobs.signIn("teacher1");
        ClassCircleTest.meTab(main).findViewById(R.id.me_class_space).performClick();
        Activity space = Jobs.open(Jobs.nextStarted(main));
        assertEquals(ClassCenterView.class, space.getClass());
        String wallName = space.getString(R.string.the_wonderful_wall);
        // The album grid is looked up again on each poll, since it is absent until its page is
        // built; the second cell must carry the wall's title.
        Jobs.waitFor("the photo wall album", () -> {
            GridView loaded = (GridView) space.findViewById(R.id.widget_class_pics_fragement_gridview);
            return loaded != null && loaded.getAdapter() != null && loaded.getAdapter().getCount() > 1
                    && rowText(loaded, 1).contains(wallName);
        });
        GridView albums = (GridView) space.findViewById(R.id.widget_class_pics_fragement_gridview);
        // The click gets a freshly built cell for position 1, with id 1.
        albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);

        Activity walls = Jobs.open(Jobs.nextStarted(space));
        GridView grid = (GridView) walls.findViewById(R.id.pic_grid_list);
        Jobs.waitFor("the photo walls", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity detail = Jobs.open(Jobs.nextStarted(walls));
        assertEquals(PicDetailView.class, detail.getClass());
        ListView rows = (ListView) detail.findViewById(R.id.details);
        Jobs.waitFor("the post in the wall's detail", () -> ClassCircleTest.rowsText(rows).contains(content));

        // a comment on the wall is kept by the server
        String wallId = String.valueOf(com.iflytek.eclass.mvc.EClassApplication.getApplication().curFeedModel.getId());
        String comment = "nice drawing " + System.nanoTime(); // URL-encoded by the screen, its spaces as +
        // Index 0 of getCompoundDrawables is the left drawable, so the comment count must carry a
        // picture on its left.
        org.junit.Assert.assertNotNull(((android.widget.TextView) detail.findViewById(R.id.comment)).getCompoundDrawables()[0]);
        detail.findViewById(R.id.etComment).performClick();
        // Tapping the comment field opens an input dialog, and the text goes into the dialog's own
        // field with the same id.
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.etComment)).setText(comment);
        input.findViewById(R.id.send_comment_btn).performClick();
        // latestToastText may be null before any toast, and String.valueOf turns that into "null"
        // instead of throwing.
        Jobs.waitFor("the comment sent", () -> String.valueOf(Jobs.latestToastText()).contains(detail.getString(R.string.info_send_success)));
        // Asks the server's jx.feed.get method for the wall as user 10001 and expects the comment
        // text in its answer.
        org.junit.Assert.assertTrue(ClassCircleTest.call("jx.feed.get", "userId=10001&feedId=" + wallId, null).contains(comment));
        // the wall's comment count, marked by its picture, opens its comments, which list it
        detail.findViewById(R.id.comment).performClick();
        ListView comments = Jobs.open(Jobs.nextStarted(detail)).findViewById(R.id.details);
        Jobs.waitFor("the comment listed", () -> ClassCircleTest.rowsText(comments).contains(comment));
    }

    /**
     * Builds a fresh cell for the grid position and collects its text, here to find the wall
     * album's title in cell 1.
     */
    private static String rowText(GridView grid, int position) {
        StringBuilder text = new StringBuilder();
        Jobs.collectText(grid.getAdapter().getView(position, null, grid), text);
        return text.toString();
    }

    @Test
    public void croppedAvatarIsUploadedAsTheUsersAvatar() throws Exception {
        Jobs.signIn("teacher1");
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A 200 by 200 red PNG in the cache directory serves as the picture to crop.
        android.graphics.Bitmap source = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        source.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            source.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.Intent fromAlbum = new android.content.Intent().putExtra("from", 3).putExtra("url", picture.getAbsolutePath());
        AvatarView crop = org.robolectric.Robolectric.buildActivity(AvatarView.class, fromAlbum).setup().get();
        crop.findViewById(R.id.save).performClick();
        // The test reads temp.jpg right after the save tap, so the cropped file must exist by
        // then; the upload must then serve exactly these bytes.
        byte[] cropped = java.nio.file.Files.readAllBytes(new java.io.File(com.iflytek.eclass.AppConstants.CACHE_TEMP_FILE_PATH + "temp.jpg").toPath());
        Jobs.waitFor("the avatar served", () -> {
            // Each poll fetches the user's avatar and compares it byte for byte; any fetch error
            // counts as not yet served.
            try (java.io.InputStream in = new java.net.URL("http://jxt.schoolcloud.example/services/lexin/u/10001/avatar").openStream()) {
                return java.util.Arrays.equals(cropped, in.readAllBytes());
            } catch (Exception e) {
                return false;
            }
        });
        // The crop screen is expected to finish only once the upload is done.
        Jobs.waitFor("the crop screen closed after the upload", crop::isFinishing);
    }

    /** A file of teacher1 put into class 301's files straight at the stand-in, as the upload screens send it. */
    static void classFile(String fileName, String content) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://jxt.schoolcloud.example/services/lexin/u/10001/file/upload").openConnection();
        c.setDoOutput(true);
        // The body is built by hand with boundary b0: a classId part of 301, then the file part
        // with the given name and raw content, closed by --b0--.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--b0\r\nContent-Disposition: form-data; name=\"classId\"\r\n\r\n301\r\n--b0\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--b0--\r\n").getBytes("UTF-8"));
        }
        // Reading the response code completes the exchange; any status but 200 fails the calling
        // test.
        assertEquals(200, c.getResponseCode());
    }

    /** teacher1's class space, opened from the "me" tab. */
    private static Activity classSpace() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        ClassCircleTest.meTab(main).findViewById(R.id.me_class_space).performClick();
        return Jobs.open(Jobs.nextStarted(main));
    }

    @Test
    public void teacherDownloadsAClassFileFromTheFilesPage() throws Exception {
        // The nanosecond suffix keeps the file name unique among the class's files.
        String name = "lesson" + System.nanoTime();
        classFile(name + ".txt", "plan " + name);
        Activity space = classSpace();
        String filesTitle = space.getString(R.string.classfile_share);
        Jobs.waitFor("the files page", () -> ClassCircleTest.clickText(space.getWindow().getDecorView(), filesTitle));
        // A one-element array lets the lambda keep the list it finds across polls.
        ListView[] files = new ListView[1];
        Jobs.waitFor("the file in the list", () -> {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) space).getSupportFragmentManager().getFragments()) {
                if (f instanceof com.iflytek.eclass.fragments.ClassFileFragment && f.getView() != null) {
                    files[0] = f.getView().findViewById(R.id.listView);
                }
            }
            // The full name must be followed by a newline, so a longer name that starts the same
            // way does not match.
            return files[0] != null && ClassCircleTest.rowsText(files[0]).contains(name + ".txt\n");
        });
        android.view.View row = null;
        // Builds rows from position 0 until one's name starts with the file name; the wait above
        // proves such a row exists, so the loop ends.
        for (int i = 0; row == null; i++) {
            android.view.View r = files[0].getAdapter().getView(i, null, files[0]);
            android.widget.TextView shown = r.findViewById(R.id.item_class_file_name);
            if (shown != null && shown.getText().toString().startsWith(name)) {
                row = r;
            }
        }
        // with nothing loading, the transfer row says no loading line and shows no progress
        android.view.View page = (android.view.View) files[0].getParent();
        android.widget.TextView loadList = page.findViewById(R.id.name);
        org.junit.Assert.assertTrue(loadList.getParent() == page.findViewById(R.id.layout_loadlist) && !loadList.getText().toString().contains("加载")
                && !page.findViewById(R.id.progressbar).isShown() && !page.findViewById(R.id.refresh_page).isShown());
        row.findViewById(R.id.item_class_file_button).performClick();
        // the finished download's row reads 打开, and a tap opens the saved file
        android.widget.Button[] button = new android.widget.Button[1];
        // The wait reads the list's attached children rather than freshly built rows, so it sees
        // the button the screen itself updates.
        Jobs.waitFor("打开 in the file's row", () -> {
            for (int i = 0; i < files[0].getChildCount(); i++) {
                android.widget.TextView shown = files[0].getChildAt(i).findViewById(R.id.item_class_file_name);
                if (shown != null && shown.getText().toString().startsWith(name)) {
                    button[0] = files[0].getChildAt(i).findViewById(R.id.item_class_file_button);
                }
            }
            return button[0] != null && space.getString(R.string.classfile_open).equals(button[0].getText().toString());
        });
        // a file:// URI handed to another app is fatal to an app that targets Android 7.0 or later, as on a device
        android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            button[0].performClick();
        } finally {
            android.os.StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        // openedFile reads what lies behind the intent the open tap started, and it must be
        // exactly the content uploaded.
        assertEquals("plan " + name, new String(Jobs.openedFile(org.robolectric.Shadows.shadowOf(space).getNextStartedActivity()), "UTF-8"));
    }

    /** Taps a row of the list in the popup window that shows last. */
    private static void clickPopupRow(int position) {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = ClassCircleTest.lists(popup.getContentView(), new java.util.ArrayList<>()).get(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The names of the files class 301 or 302 holds, as the stand-in lists them. */
    private static String classFiles(String classId) throws Exception {
        // The listing asks for at most 50 files of the given class as user 10001.
        try (java.io.InputStream in = new java.net.URL("http://jxt.schoolcloud.example/services/lexin/classfile/10001/list?limit=50&classId="
                + classId).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void teacherUploadsAPhotoToTheChosenClass() throws Exception {
        Activity space = classSpace();
        // The header's class name stays empty until the classes load, so a length above zero marks
        // them ready.
        Jobs.waitFor("the classes", () -> ((android.widget.TextView) space.findViewById(R.id.class_name)).length() > 0);
        // Moving the header to the next class first means 301 must not receive the photos.
        space.findViewById(R.id.btnRightSlide).performClick();
        // The plus button opens a popup whose first row leads to the photo publish screen.
        space.findViewById(R.id.plus).performClick();
        clickPopupRow(0);
        Activity publish = Jobs.open(Jobs.nextStarted(space));
        assertEquals(JXTPublishPicture.class, publish.getClass());
        android.widget.TextView chosen = publish.findViewById(R.id.class_file_classname);
        // With no class chosen yet, the class field shows the select-class prompt while the words
        // and emotion areas stay hidden.
        assertEquals(publish.getString(R.string.classfile_select_class), chosen.getText().toString());
        assertEquals(true, chosen.isShown());
        assertEquals(false, publish.findViewById(R.id.view_note_publish_words).isShown() || publish.findViewById(R.id.view_note_publish_emotion).isShown());

        publish.findViewById(R.id.class_name).performClick();
        // The class list is a dialog; once it shows, the "三年级二班" row is picked and OK confirms it.
        Jobs.waitFor("the class list", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog classes = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ClassCircleTest.clickRow(ClassCircleTest.lists(classes.getWindow().getDecorView(), new java.util.ArrayList<>()).get(0), "三年级二班");
        ClassCircleTest.clickText(classes.getWindow().getDecorView(), publish.getString(android.R.string.ok));
        assertEquals("三年级二班", chosen.getText().toString());

        // the camera writes each photo where it was asked to and comes back
        android.widget.GridView photos = publish.findViewById(R.id.noScrollgridview);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The add cell is always last, so its position is count minus 1: 0 with no photos, 1
            // after the first photo.
            int add = photos.getAdapter().getCount() - 1;
            photos.performItemClick(photos.getAdapter().getView(add, null, photos), add, add);
            clickPopupRow(0);
            // The camera intent carries an EXTRA_OUTPUT uri; an 8 by 8 JPEG is written at its path
            // and RESULT_OK comes back with no data, as a camera app does.
            org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(publish).getNextStartedActivityForResult();
            java.io.File photo = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            org.robolectric.Shadows.shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
            // The file name without .jpg is what the class listing must contain later.
            names.add(photo.getName().replace(".jpg", ""));
            // Each photo adds one cell ahead of the add cell, so n photos give n + 1 cells.
            Jobs.waitFor("the photo in the grid", () -> photos.getAdapter().getCount() == names.size() + 1);
        }

        // The header's action button publishes the chosen photos to the chosen class.
        publish.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("both photos in class 302's files", () -> {
            try {
                // A failed listing counts as not yet uploaded; both names must appear in the
                // listing of 302.
                return classFiles("302").contains(names.get(0)) && classFiles("302").contains(names.get(1));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(false, classFiles("301").contains(names.get(0)));
    }

    @Test
    public void backWithAPhotoChosenAsksBeforeLeaving() throws Exception {
        Activity space = classSpace();
        Jobs.waitFor("the classes", () -> ((android.widget.TextView) space.findViewById(R.id.class_name)).length() > 0);
        space.findViewById(R.id.plus).performClick();
        clickPopupRow(0);
        Activity publish = Jobs.open(Jobs.nextStarted(space));
        android.widget.GridView photos = publish.findViewById(R.id.noScrollgridview);
        // The add cell is last, so with no photos the grid has add + 1 cells and one photo makes
        // add + 2.
        int add = photos.getAdapter().getCount() - 1;
        photos.performItemClick(photos.getAdapter().getView(add, null, photos), add, add);
        clickPopupRow(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(publish).getNextStartedActivityForResult();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath())) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.Shadows.shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Jobs.waitFor("the photo in the grid", () -> photos.getAdapter().getCount() == add + 2);
        // A back press is sent as a down then an up key event, the pair a real key delivers.
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            publish.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The warning must show while the screen stays open; only OK in it finishes the screen.
        assertEquals(true, warning.isShowing() && !publish.isFinishing());
        assertEquals(true, ClassCircleTest.clickText(warning.getWindow().getDecorView(), publish.getString(android.R.string.ok)));
        assertEquals(true, publish.isFinishing());
    }

    @Test
    public void classSpaceHeaderSwitchesToTheNextClassAndAVideoGoesToIt() throws Exception {
        Activity space = classSpace();
        android.widget.TextView className = space.findViewById(R.id.class_name);
        Jobs.waitFor("the first class in the header", () -> "三年级一班".equals(className.getText().toString()));
        // The plus button must be laid out with a height above zero next to the shown class name.
        assertEquals(true, className.isShown() && space.findViewById(R.id.plus).getHeight() > 0);
        // One tap on the right arrow moves the header from "三年级一班" to "三年级二班", and the records
        // page then lists only the second class's recording.
        space.findViewById(R.id.btnRightSlide).performClick();
        assertEquals("三年级二班", className.getText().toString());
        ClassCircleTest.clickText(space.getWindow().getDecorView(), space.getString(R.string.class_record));
        // get() throws when no records fragment is attached, failing the test right here.
        android.widget.AdapterView<?> records = ((android.support.v4.app.FragmentActivity) space).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.iflytek.eclass.fragments.ClassrRecordFragment).findFirst().get().getView().findViewById(R.id.mListView);
        Jobs.waitFor("the class's own recording", () -> HomeworkTest.rowsText(records).contains("三年级二班语文 古诗")
                && !HomeworkTest.rowsText(records).contains("三年级一班数学 分数"));

        space.findViewById(R.id.plus).performClick();
        // The popup's second row leads to the video upload screen, which asks at once for a video
        // through a started activity for result.
        clickPopupRow(1);
        Activity upload = Jobs.open(Jobs.nextStarted(space));
        assertEquals(cn.com.belterix.clover.view.ClassFileVideo.class, upload.getClass());
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(upload).getNextStartedActivityForResult();
        java.io.File video = new java.io.File(upload.getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        // The file needs only to exist with some bytes; its name without .mp4 is what the listing
        // is searched for.
        java.nio.file.Files.write(video.toPath(), "moov".getBytes());
        org.robolectric.Shadows.shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(video)));
        Jobs.waitFor("the video in class 302's files", () -> {
            try {
                return classFiles("302").contains(video.getName().replace(".mp4", ""));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(false, classFiles("301").contains(video.getName().replace(".mp4", "")));
    }

    /** The phone's gallery as the system's media provider serves it to the pickers: the pictures put into it. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Shared by with and query: with clears and refills it, and query serves its files in
         * order, so a test sees only the pictures it added last.
         */
        static final java.util.List<java.io.File> PICTURES = new java.util.ArrayList<>();

        /** Fills the gallery with new pictures of the given names and returns them. */
        public static java.util.List<java.io.File> with(String... names) throws Exception {
            // Registering under MediaStore's authority sends the app's media queries to this
            // provider.
            org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
            PICTURES.clear();
            for (String name : names) {
                // The nanosecond suffix keeps files of the same name apart across calls.
                java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".jpg");
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                    android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                }
                PICTURES.add(f);
            }
            // A copy is returned, so changing it leaves what query serves untouched.
            return new java.util.ArrayList<>(PICTURES);
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection, the four columns _id, _data, bucket_display_name and
            // date_modified are served.
            String[] columns = projection != null ? projection : new String[] {"_id", "_data", "bucket_display_name", "date_modified"};
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            for (int i = 0; i < PICTURES.size(); i++) {
                java.io.File f = PICTURES.get(i);
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // Each column gets its value: _id is the list index as a long, _data the file
                    // path, bucket_display_name "Camera", date_modified the last change in whole
                    // seconds (5432 ms gives 5), and any other column null.
                    row[c] = columns[c].equals("_id") ? (Object) (long) i : columns[c].equals("_data") ? f.getPath()
                            : columns[c].equals("bucket_display_name") ? "Camera" : columns[c].equals("date_modified") ? (Object) (f.lastModified() / 1000) : null;
                }
                rows.addRow(row);
            }
            return rows;
        }

        /**
         * Writes change nothing: insert returns null and delete and update report zero rows, while
         * every uri's type is image/jpeg.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the picker as the given screen does, taps the select mark of each gallery picture in turn and taps 完成; returns where it leads. */
    static android.content.Intent pickFromGallery(int from, int count) throws Exception {
        // MAXNUM 4 lets up to four pictures be picked, and FROM tells the picker which screen
        // opened it and so where 完成 leads.
        android.content.Intent intent = new android.content.Intent().putExtra(AlbumView.MAXNUM, 4).putExtra(AlbumView.FROM, from);
        org.robolectric.android.controller.ActivityController<AlbumView> opened = org.robolectric.Robolectric.buildActivity(AlbumView.class, intent).setup();
        AlbumView picker = opened.get();
        android.widget.GridView grid = picker.findViewById(R.id.gridview);
        // Cell 0 is the camera cell, so the gallery's pictures fill cells 1 through count and the
        // grid holds count + 1 cells.
        Jobs.waitFor("the gallery's pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count + 1);
        for (int i = 1; i <= count; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.select).performClick();
            // A freshly built cell must show its mask after its mark is tapped, so the selection
            // is kept by the adapter.
            assertEquals(android.view.View.VISIBLE, grid.getAdapter().getView(i, null, grid).findViewById(R.id.mask).getVisibility());
        }
        picker.findViewById(R.id.finish).performClick();
        android.content.Intent next = Jobs.nextStarted(picker);
        opened.pause().stop().destroy(); // as the system ends a finished screen
        return next;
    }

    @Test
    public void twoGalleryPicturesArePickedForAWrongQuestion() throws Exception {
        Jobs.signIn("student1");
        java.util.List<java.io.File> pictures = Gallery.with("page", "answer");
        android.content.Intent crop = pickFromGallery(AlbumView.FROM_WRONG_QUESTION_CONTENT, 2);
        assertEquals(com.iflytek.utilities.camera.CropImagesActivity.class.getName(), crop.getComponent().getClassName());
        // Both pictures go to the crop screen in gallery order, listed under tempFilePath.
        assertEquals(java.util.Arrays.asList(pictures.get(0).getPath(), pictures.get(1).getPath()), crop.getStringArrayListExtra("tempFilePath"));
    }

    @Test
    public void theLaterOfTwoGalleryPicturesBecomesTheAvatarToCrop() throws Exception {
        Jobs.signIn("teacher1");
        java.util.List<java.io.File> pictures = Gallery.with("me", "me2");
        android.content.Intent crop = pickFromGallery(AlbumView.FROM_AVATARCUT, 2);
        assertEquals(AvatarView.class.getName(), crop.getComponent().getClassName());
        // Of the two pictures picked, only the second is handed on as url.
        assertEquals(pictures.get(1).getPath(), crop.getStringExtra("url"));
    }

    /** Taps the camera cell of the picker, and as the camera app writes a photo where it was asked to and comes back; returns the photo. */
    static java.io.File takePhotoIn(org.robolectric.android.controller.ActivityController<AlbumView> opened) throws Exception {
        AlbumView picker = opened.get();
        android.widget.GridView grid = picker.findViewById(R.id.gridview);
        Jobs.waitFor("the camera cell", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Cell 0's image is the camera cell, whose tap starts the camera for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(picker).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        // The output folder may not exist yet, so it is made before the photo is written.
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.Shadows.shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The picker must finish as soon as the camera's result arrives.
        assertEquals(true, picker.isFinishing());
        opened.pause().stop().destroy(); // as the system ends a finished screen
        return photo;
    }

    @Test
    public void photoTakenInThePickerGoesToTheGrowthRecord() throws Exception {
        Jobs.signIn("parent1");
        // as the growth record's add cell opens the picker
        android.content.Intent fromGrowth = new android.content.Intent().putExtra(AlbumView.MAXNUM, 9).putExtra(AlbumView.FROM, AlbumView.FROM_ADD_GROWTH);
        org.robolectric.android.controller.ActivityController<AlbumView> picker = org.robolectric.Robolectric.buildActivity(AlbumView.class, fromGrowth).setup();
        java.io.File photo = takePhotoIn(picker);
        android.content.Intent back = Jobs.nextStarted(picker.get());
        assertEquals(AddGrowthView.class.getName(), back.getComponent().getClassName());
        // The growth screen gets the photo's path as the single entry of urls, and from_type reads
        // from_camera.
        assertEquals(java.util.Arrays.asList(photo.getPath()), back.getStringArrayListExtra("urls"));
        assertEquals("from_camera", back.getStringExtra("from_type"));
    }

    @Test
    public void photographedQuestionIsCroppedForTheWrongQuestionBook() throws Exception {
        Jobs.signIn("student1");
        // as the wrong question's picture grid opens the picker for the question's content
        android.content.Intent forQuestion = new android.content.Intent().putExtra(AlbumView.MAXNUM, 4)
                .putExtra(AlbumView.FROM, AlbumView.FROM_WRONG_QUESTION_CONTENT);
        org.robolectric.android.controller.ActivityController<AlbumView> picker = org.robolectric.Robolectric.buildActivity(AlbumView.class, forQuestion).setup();
        takePhotoIn(picker);
        Activity crop = Jobs.open(Jobs.nextStarted(picker.get()));
        assertEquals(com.iflytek.utilities.camera.CropImagesActivity.class, crop.getClass());
        com.iflytek.utilities.camera.CropContainer pages = crop.findViewById(R.id.images);
        // The crop view's highlight list fills once its frame is set up, and the finish tap waits
        // for that.
        Jobs.waitFor("the crop frame", () -> !((com.iflytek.utilities.camera.CropImageView2) pages.getCurrentView()).mHighlightViews.isEmpty());
        java.io.File out = new java.io.File(com.iflytek.utilities.camera.CameraConfig.OUTPUT_PIC_PATH);
        // Names already in the output folder are kept so the wait below accepts only a new file;
        // list() gives null when the folder is missing.
        java.util.Set<String> before = new java.util.HashSet<>(java.util.Arrays.asList(out.list() == null ? new String[0] : out.list()));
        crop.findViewById(R.id.finish).performClick();
        assertEquals(com.iflytek.wrongquestion.WrongQuestionAddView.class.getName(), Jobs.nextStarted(crop).getComponent().getClassName());
        Jobs.waitFor("the cropped picture", () -> {
            for (String name : out.list() == null ? new String[0] : out.list()) {
                // A new file counts only if its name ends in Lh.jpg and it decodes as a bitmap, so
                // an unreadable file is not taken.
                if (!before.contains(name) && name.endsWith("Lh.jpg") && android.graphics.BitmapFactory.decodeFile(out + "/" + name) != null) {
                    return true;
                }
            }
            return false;
        });
    }
}
