/*
 * Runs the class album screens in Robolectric against the HTTP service at 127.0.0.1. Each test
 * signs a user in through Jobs, opens each activity from the intent the previous screen started,
 * taps views, then checks both the screens and the service's album and file lists. The album
 * helper makes an album, optionally with one uploaded picture, straight through the service and
 * records its id in made, which removeAlbumsMade deletes after each test. The picker tests share
 * the publish controller and the static picks held in Bimp. pickerOnANewFolder fills
 * MediaStoreStandIn.PHOTOS, registers that provider as the media store, then walks from an album
 * to the upload screen, the folder grid and the photo grid; callers pick, return to the upload
 * screen through publish.newIntent and wait in loaded.
 */
package cn.com.belterix.clover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.iflytek.JXTMain;
import com.iflytek.eclass.views.ClassCenterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.ClassAlbum;
import cn.com.belterix.clover.album.model.ClassAlbumResp;
import com.elrazo.multiselectalbum.AlbumActivity;
import com.elrazo.multiselectalbum.ImageGridActivity;
import com.iflytek.eclass.common.UrlConfig;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;

/** The class album: browsing a class's albums, creating, renaming and deleting one, its pictures and the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {

    /**
     * Builds a new view for every adapter position rather than reading the grid's laid-out
     * children, so albums scrolled off the page are included. Jobs.collectText appends each view's
     * text to one builder, and an empty adapter yields an empty string.
     */
    private static String allText(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Jobs.collectText(adapter.getView(i, null, grid), out);
        }
        return out.toString();
    }

    /**
     * Returns the first ClassPicturesFragement of the class center whose view exists, or null
     * while none has one. The caller waits on a non-null result before reading its grid.
     */
    private static ClassPicturesFragement albums(ClassCenterView center) {
        for (Object f : center.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassPicturesFragement && ((ClassPicturesFragement) f).getView() != null) {
                return (ClassPicturesFragement) f;
            }
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void parentCreatesAnAlbumUploadsAPhotoToItAndDeletesIt() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        ClassCenterView center = (ClassCenterView) Jobs.open(new Intent(main, ClassCenterView.class));
        Jobs.waitFor("the album tab", () -> albums(center) != null);
        ClassPicturesFragement albums = albums(center);
        GridView grid = (GridView) albums.getView().findViewById(R.id.widget_class_pics_fragement_gridview);
        Jobs.waitFor("the album list", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        // the page shows the tiles side by side, 创建相册 first with its picture, a tile as high as the album beside it
        Jobs.waitFor("the tiles on the page", () -> grid.getChildCount() > 1 && grid.getChildAt(0).getHeight() > 0);
        // Children 0 and 1 are the first two tiles laid out, and equal tops put them in one row.
        android.view.View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertTrue(first.getTop() == second.getTop() && grid.getHeight() > second.getHeight());
        // The create tile's text must be exactly 创建相册 plus a trailing newline. Its height may fall
        // short of its neighbour's by under a fifth, in integer arithmetic: beside a 200-pixel
        // album tile, 200 * 4 / 5 = 160, so 160 passes and 159 fails.
        assertTrue(first.getHeight() + " beside " + second.getHeight(), "创建相册\n".equals(ChatTest.text(first)) && first.getHeight() >= second.getHeight() * 4 / 5);
        // Clicking the create tile starts ClassPictureCreate, whose intent Jobs.nextStarted takes
        // from the class center.
        first.performClick();
        ClassPictureCreate create = (ClassPictureCreate) Jobs.open(Jobs.nextStarted(center));
        // The remainder of nanoTime modulo 100000 adds up to five digits, so an album left by an
        // earlier run is unlikely to share the name the later waits search for.
        String name = "春游" + (System.nanoTime() % 100000);
        ((EditText) create.findViewById(R.id.widget_class_pics_create_name)).setText(name);
        ((EditText) create.findViewById(R.id.widget_class_pics_create_desc)).setText("三月的春游");
        // The header's operate button submits the form. The new album must then appear in the
        // class center's grid, and the create screen must be finishing.
        create.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("the new album in the list", () -> allText(grid).contains(name));
        assertTrue(create.isFinishing());

        // row starts at -1 because it is pre-incremented before use, so position 0 is read first.
        // The builder is emptied each pass so only the current tile's text is tested, and row ends
        // at the new album's adapter position.
        int row = -1;
        StringBuilder text = new StringBuilder();
        while (!text.toString().contains(name)) {
            text.setLength(0);
            Jobs.collectText(grid.getAdapter().getView(++row, null, grid), text);
        }
        // The new album's tile must carry today's date as yyyy-MM-dd followed by a newline,
        // formatted in the JVM's default time zone.
        assertTrue(text.toString(), text.toString().contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "\n"));
        // The grid's click listener is called directly with no view and the adapter position
        // doubling as the id. It starts PictureAlbumView, whose decor view must show the album's
        // name.
        grid.getOnItemClickListener().onItemClick(grid, null, row, row);
        PictureAlbumView album = (PictureAlbumView) Jobs.open(Jobs.nextStarted(center));
        assertTrue(ChatTest.text(album.getWindow().getDecorView()).contains(name));

        // upload a photo into it: the creator's menu, then the picker
        album.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        // Row 0 of the first list in the latest popup window is the upload entry of the creator's
        // menu; picking it starts PublishPicture from the album.
        ChatTest.views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)
                .get(0).performItemClick(null, 0, 0);
        // The upload screen is built from the album's started intent and kept as a controller,
        // because the picker's answer is later delivered to it with newIntent. setup takes it
        // through create, start and resume, and the picker it starts is opened on the next line.
        ActivityController<PublishPicture> publish = Robolectric.buildActivity(PublishPicture.class, Jobs.nextStarted(album)).setup();
        Activity picker = Jobs.open(Jobs.nextStarted(publish.get()));
        // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a real image file in the
        // app's cache directory.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the device's shared storage is mounted; the picker keeps its copies there
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The parent directory of AlbumFileUtils.SDPATH is created so the picks can be copied
        // under it.
        new File(AlbumFileUtils.SDPATH).getParentFile().mkdirs();
        // The path goes straight into the static Bimp.drr list instead of being tapped in the
        // picker. The picker is then closed through UIhelper.goBack, and the intent it starts is
        // handed to the upload screen as its new intent.
        Bimp.drr.add(photo.getPath());
        UIhelper.goBack(picker);
        publish.newIntent(Jobs.nextStarted(picker));
        // Bimp.bmp fills once the upload screen has read the picked path, so the send below has a
        // picture.
        Jobs.waitFor("the photo in the grid", () -> !Bimp.bmp.isEmpty());
        // The header button sends the upload, and the screen finishing marks its end. After that,
        // the album's picture grid must list at least one entry.
        publish.get().findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("the upload", () -> publish.get().isFinishing());
        GridView pictures = (GridView) album.findViewById(R.id.widget_class_pics_album_gridview);
        Jobs.waitFor("the photo in the album", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() > 0);

        // A long press on the album's tile in the class center opens a dialog. Its last button
        // deletes the album, which the wait checks by the name leaving the grid.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, row, row);
        List<Button> buttons = ChatTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        buttons.get(buttons.size() - 1).performClick();
        Jobs.waitFor("the album gone", () -> !allText(grid).contains(name));
    }

    /**
     * Reads the whole response body as UTF-8 and closes the stream. An error status or I/O failure
     * surfaces as an IOException and fails the caller.
     */
    private static String get(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * An album of class 301 that the given user made, with a picture if asked, as the album list hands it to
     * the album screen.
     */
    private AlbumModel album(String uid, String name, boolean withPicture) throws Exception {
        // jx.album.add creates the album in class 301 as uid. The name is URL-encoded because it
        // holds Chinese characters.
        String reply = get(UrlConfig.BaseConfig + "&method=jx.album.add&userId=" + uid + "&classId=301&name="
                + URLEncoder.encode(name, "UTF-8"));
        // The regex takes the digits after the last "id": in the reply, since the greedy leading
        // .* skips earlier ones and (?s) lets it span lines: {"data": {"id": 42}} gives 42. With
        // no match, replaceAll returns the reply unchanged and parseLong throws
        // NumberFormatException.
        long id = Long.parseLong(reply.replaceAll("(?s).*\"id\": *(\\d+).*", "$1"));
        // The id is recorded before the upload and the list lookup, so removeAlbumsMade still
        // deletes the album when a later step fails.
        made.add(id);
        if (withPicture) {
            // The picture is posted as multipart/form-data with boundary b0: one part named file,
            // filename a.jpg, type image/jpeg, with the single byte x as its body.
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1/services/lexin/album/" + uid + "/" + id
                    + "/upload").openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            post.getOutputStream().write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\nx\r\n--b0--\r\n").getBytes(StandardCharsets.UTF_8));
            // Reading the response completes the request and raises an IOException on an error
            // status.
            post.getInputStream().readAllBytes();
        }
        // The huge limit puts every album of the class on page 1. The data field is serialised
        // back to text so Gson can map it onto ClassAlbumResp.
        String list = new org.json.JSONObject(get(UrlConfig.BaseConfig + "&method=jx.album.list&userId=" + uid
                + "&classId=301&page=1&limit=100000")).get("data").toString();
        for (ClassAlbum album : new com.google.gson.Gson().fromJson(list, ClassAlbumResp.class).getData()) {
            // Only the album whose id matches the one just created is returned.
            if (album.toAlbumModel().getId() == id) {
                return album.toAlbumModel();
            }
        }
        // Reached when the created album is not in the list; the list's text goes into the
        // message.
        throw new AssertionError("no album " + name + " in " + list);
    }

    /**
     * Ids of albums this test created. JUnit 4 builds a new instance per test method, so the list
     * starts empty for each test.
     */
    private final List<Long> made = new java.util.ArrayList<>();

    /** The albums a test made go again, so that the class's first page stays free for the others' albums. */
    @org.junit.After
    public void removeAlbumsMade() throws Exception {
        // Each id is deleted with a GET to jx.album.delete, in the order the albums were made.
        for (long id : made) {
            get(UrlConfig.BaseConfig + "&method=jx.album.delete&albumId=" + id);
        }
    }

    /**
     * Raw JSON of the album's file list, which callers search as text or parse for a file's url.
     */
    private static String albumFiles(AlbumModel album) throws Exception {
        return get(UrlConfig.BaseConfig + "&method=jx.album.file.list&albumId=" + album.getId());
    }

    private static PictureAlbumView openAlbum(AlbumModel album) throws Exception {
        // The AlbumModel goes in the album extra, so the screen opens without going through the
        // class center.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureAlbumView.class).putExtra("album", album);
        return (PictureAlbumView) Jobs.open(intent);
    }

    /** Picks a row of the album's header menu (upload, edit, manage, cancel). */
    private static void menu(PictureAlbumView album, int row) {
        // The header button opens the menu as a popup, and row is passed as both position and id
        // to its first list's item click.
        album.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        ChatTest.views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)
                .get(0).performItemClick(null, row, row);
    }

    @Test
    public void creatorRenamesTheAlbumFromItsMenu() throws Exception {
        Jobs.signIn("parent1");
        // The album is created through the service as user 10002, without a picture.
        AlbumModel model = album("10002", "秋游" + System.nanoTime(), false);
        PictureAlbumView album = openAlbum(model);
        menu(album, 1);
        ClassPictureCreate edit = (ClassPictureCreate) Jobs.open(Jobs.nextStarted(album));
        EditText name = (EditText) edit.findViewById(R.id.widget_class_pics_create_name);
        // The edit screen must open prefilled with the album's current name.
        assertEquals(model.getName(), name.getText().toString());
        String renamed = "改名" + System.nanoTime();
        name.setText(renamed);
        String described = "郊游" + System.nanoTime();
        ((EditText) edit.findViewById(R.id.widget_class_pics_create_desc)).setText(described);
        edit.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        // Submitting must close the edit screen and update the album screen's header title. The
        // title is compared with contentEquals because getText returns a CharSequence.
        Jobs.waitFor("the rename", edit::isFinishing);
        TextView title = (TextView) album.findViewById(R.id.widget_header_title);
        Jobs.waitFor("the new name on the album", () -> renamed.contentEquals(title.getText()));
        // Read with a huge limit so every album of class 301 is on page 1, and without a userId.
        String list = get(UrlConfig.BaseConfig + "&method=jx.album.list&classId=301&page=1&limit=100000");
        assertTrue(list, list.contains(renamed) && list.contains(described)); // name and description both kept
    }

    @Test
    public void teacherCreatesAnAlbumForTheClassPickedInItsRow() throws Exception {
        Jobs.signIn("teacher1");
        // The create screen is built directly rather than from the class center. Tapping its class
        // row opens a dialog listing classes.
        ClassPictureCreate create = Robolectric.buildActivity(ClassPictureCreate.class).setup().get();
        android.view.View row = create.findViewById(R.id.widget_class_pics_create_class_ll);
        row.performClick();
        Jobs.waitFor("the classes", () -> ShadowDialog.getLatestDialog() != null);
        ListView classes = ChatTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // HomeworkTest.rowOf gives the position of the row showing 二班, which is clicked with that
        // position also as its id.
        int second = com.iflytek.eclass.views.HomeworkTest.rowOf(classes, "二班");
        classes.performItemClick(null, second, second);
        TextView picked = create.findViewById(R.id.widget_class_pics_create_class);
        assertTrue(picked.getParent() == row && "三年级二班".contentEquals(picked.getText())); // the picked class shows in the row
        String name = "班会" + System.nanoTime();
        ((EditText) create.findViewById(R.id.widget_class_pics_create_name)).setText(name);
        create.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("the album made", create::isFinishing);
        // Picking 二班 must file the album under class 302.
        String list = get(UrlConfig.BaseConfig + "&method=jx.album.list&classId=302&page=1&limit=100000");
        assertTrue(list, list.contains(name));
        // The regex keeps the id in the same JSON object as the name, since [^}]* cannot cross a
        // closing brace: {"id": 7, "name": "班会123"} yields 7. The id joins made so the album is
        // deleted after the test.
        made.add(Long.parseLong(list.replaceAll("(?s).*\"id\": *(\\d+)[^}]*\"" + name + "\".*", "$1")));
    }

    @Test
    public void creatorDeletesAPictureOfTheAlbum() throws Exception {
        Jobs.signIn("parent1");
        AlbumModel model = album("10002", "运动会" + System.nanoTime(), true);
        PictureAlbumView album = openAlbum(model);
        GridView pictures = (GridView) album.findViewById(R.id.widget_class_pics_album_gridview);
        // Exactly one picture is expected: the one the album helper uploaded.
        Jobs.waitFor("the picture", () -> pictures.getAdapter().getCount() == 1);

        android.view.View cancel = album.findViewById(R.id.widget_album_bottom_cancle), delete = album.findViewById(R.id.widget_album_bottom_delete);
        assertTrue(!cancel.isShown() && !delete.isShown()); // 取消 and 删除 only in edit mode
        // Menu row 2 switches the album into its edit mode.
        menu(album, 2);
        assertTrue(cancel.isShown() && delete.isShown());
        // The tile is read from the grid's children, so the wait lets the grid lay it out first.
        Jobs.waitFor("the picture on screen", () -> pictures.getChildCount() == 1);
        // Tapping the picture in edit mode selects it rather than opening it.
        pictures.getChildAt(0).findViewById(R.id.image).performClick();
        android.widget.ImageView tick = pictures.getChildAt(0).findViewById(R.id.isselected);
        assertTrue(tick.isShown() && tick.getDrawable() != null); // the picked picture shows its tick
        album.findViewById(R.id.widget_album_bottom_delete).performClick();
        Jobs.waitFor("the picture gone", () -> pictures.getAdapter().getCount() == 0);
        // After the delete, the service's file list must report "total": 0, matched as text with
        // the service's spacing.
        assertTrue(albumFiles(model).contains("\"total\": 0"));
    }

    @Test
    public void aPictureOpensFullScreenAndIsSavedOnTheDevice() throws Exception {
        Jobs.signIn("parent1");
        AlbumModel model = album("10002", "画展" + System.nanoTime(), true);
        // The url of the album's first file is read from data.data[0] of the file list. It keys
        // the image loader's disk cache and is fetched again at the end.
        String url = new org.json.JSONObject(albumFiles(model)).getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getString("url");
        PictureAlbumView album = openAlbum(model);
        GridView pictures = (GridView) album.findViewById(R.id.widget_class_pics_album_gridview);
        Jobs.waitFor("the picture", () -> pictures.getAdapter().getCount() == 1);
        // The click goes to a view the adapter builds fresh. The gallery then appears inside the
        // album activity, whose subtitle reads 1/1 for one picture.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.image).performClick();
        Jobs.waitFor("the picture full screen", () -> album.findViewById(R.id.gallery_pager) != null);
        assertEquals("1/1", ((TextView) album.findViewById(R.id.gallery_subtitle)).getText().toString());
        Jobs.waitFor("the picture fetched", () -> {
            // The wait holds until Universal Image Loader's disk cache has a file stored for url,
            // before the save button is pressed.
            File cached = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(url);
            return cached != null && cached.exists();
        });
        // The app's external Pictures directory is counted before the save, and pressing
        // gallery_save must add exactly one file there.
        File saved = album.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        int before = saved.list().length;
        album.findViewById(R.id.gallery_save).performClick();
        File[] files = saved.listFiles();
        assertEquals(before + 1, files.length);
        // Files are sorted by path, and the last one is compared byte for byte with a fresh
        // download of url, decoded and re-encoded as UTF-8 through get.
        java.util.Arrays.sort(files);
        assertTrue(java.util.Arrays.equals(get(url).getBytes(StandardCharsets.UTF_8),
                java.nio.file.Files.readAllBytes(files[files.length - 1].toPath())));
    }

    /** The device's media store, holding the photos the test puts in it. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Rows of path and folder name shared by every query. pickerOnANewFolder clears and
         * refills it before registering the provider.
         */
        static final List<String[]> PHOTOS = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every uri, selection and order gets the same rows: id i + 1, path, folder and 1L,
            // placed by position. The projection must therefore have exactly four columns, or
            // MatrixCursor.addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PHOTOS.size(); i++) {
                cursor.addRow(new Object[] {i + 1, PHOTOS.get(i)[0], PHOTOS.get(i)[1], 1L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no uri, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Controller of the upload screen, set by pickerOnANewFolder. It is used afterwards to hand
     * the screen the picker's intent and to read its views.
     */
    private ActivityController<PublishPicture> publish;

    /**
     * Puts the given number of photos into a new folder of the device's media store, opens the upload to
     * someone else's album (its header button goes straight there, and the upload opens the picker at once)
     * and, in the picker, that folder.
     */
    private ImageGridActivity pickerOnANewFolder(int count) throws Exception {
        Bimp.destory(); // the picks are static: a new process starts with none
        // A nanoTime folder name keeps this run's photos apart from other folders in the list.
        String folder = "Camera" + System.nanoTime();
        MediaStoreStandIn.PHOTOS.clear();
        // Each photo is a real 40 by 30 JPEG in the cache directory, listed under the new folder.
        for (int i = 0; i < count; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            MediaStoreStandIn.PHOTOS.add(new String[] {photo.getPath(), folder});
        }
        // Registering under MediaStore.AUTHORITY routes media store queries to MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(AlbumFileUtils.SDPATH).getParentFile().mkdirs();

        // The album is created as user 10001 and opened directly from its model.
        PictureAlbumView album = openAlbum(album("10001", "作品" + System.nanoTime(), false));
        album.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        publish = Robolectric.buildActivity(PublishPicture.class, Jobs.nextStarted(album)).setup();
        // The folder list opened here is the activity the upload screen started during setup.
        AlbumActivity folders = (AlbumActivity) Jobs.open(Jobs.nextStarted(publish.get()));
        GridView folderGrid = (GridView) folders.findViewById(R.id.gridview);
        // The loop walks rows until it finds this folder's label, its name followed by the photo
        // count in parentheses, e.g. Camera123(10) for ten photos.
        int row = 0;
        while (!ChatTest.text(folderGrid.getAdapter().getView(row, null, folderGrid)).contains(folder + "(" + count + ")")) {
            row++;
        }
        // Clicking the folder row starts ImageGridActivity for that folder, which is returned
        // open.
        folderGrid.performItemClick(null, row, row);
        return (ImageGridActivity) Jobs.open(Jobs.nextStarted(folders));
    }

    /** Picks the one photo of a new device folder and hands it back to the upload screen. */
    private void pickTheOnePhotoOfANewFolder() throws Exception {
        ImageGridActivity grid = pickerOnANewFolder(1);
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        grid.findViewById(R.id.bt).performClick();
        publish.newIntent(Jobs.nextStarted(grid));
    }

    @Test
    public void uploaderPicksAPhotoFromAFolderOfTheDevice() throws Exception {
        Jobs.signIn("parent1");
        pickTheOnePhotoOfANewFolder();
        Jobs.waitFor("the photo on the upload screen", () -> !Bimp.bmp.isEmpty());
        // Bimp.drr must hold exactly the one photo path that MediaStoreStandIn listed.
        assertEquals(java.util.Arrays.asList(MediaStoreStandIn.PHOTOS.get(0)[0]), Bimp.drr);
        loaded();
    }

    @Test
    public void backWithAPickedPhotoAsksAndCancelKeepsTheUpload() throws Exception {
        Jobs.signIn("parent1");
        pickTheOnePhotoOfANewFolder();
        loaded();
        // A back key is sent as a down event and then an up event through dispatchKeyEvent.
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            publish.get().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        // With a pick present, back must show a warning dialog and leave the screen open.
        assertTrue(warning.isShowing() && !publish.get().isFinishing());
        ChatTest.views(warning.getWindow().getDecorView(), Button.class).get(0).performClick(); // 取消
        // Cancelling must close the dialog and keep both the screen and its one pick.
        assertTrue(!warning.isShowing() && !publish.get().isFinishing() && Bimp.drr.size() == 1);
    }

    /** Waits for the upload screen to finish reading the picks, so that its loader ends within the test. */
    private static void loaded() {
        Jobs.waitFor("the picks read", () -> {
            android.widget.PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Done when Bimp.max equals the number of picks and the latest popup exists and is
            // hidden.
            return Bimp.max == Bimp.drr.size() && loading != null && !loading.isShowing();
        });
    }

    @Test
    public void thePickerTakesNoMoreThanNinePhotos() throws Exception {
        Jobs.signIn("parent1");
        // Ten photos: one more than the picker takes.
        ImageGridActivity grid = pickerOnANewFolder(10);
        GridView photos = (GridView) grid.findViewById(R.id.gridview);
        // Each of the ten positions is clicked once, with the position doubling as the id.
        for (int i = 0; i < 10; i++) {
            photos.performItemClick(null, i, i);
        }
        // the tenth is refused: the button still counts nine
        Button done = (Button) grid.findViewById(R.id.bt);
        // files_checked formatted with 9 must match the done button's text exactly.
        assertEquals(String.format(grid.getString(R.string.files_checked), 9), done.getText().toString());
        done.performClick();
        publish.newIntent(Jobs.nextStarted(grid));
        // Returning to the upload screen must carry nine picks.
        assertEquals(9, Bimp.drr.size());
        loaded();
    }
}
