package cn.com.belterix.clover.view;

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

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;

/** The class album: browsing a class's albums, creating and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {

    private static String allText(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Jobs.collectText(adapter.getView(i, null, grid), out);
        }
        return out.toString();
    }

    private static ClassPicturesFragement albums(ClassCenterView center) {
        for (Object f : center.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassPicturesFragement && ((ClassPicturesFragement) f).getView() != null) {
                return (ClassPicturesFragement) f;
            }
        }
        return null;
    }

    @Test
    public void parentCreatesAnAlbumUploadsAPhotoToItAndDeletesIt() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        ClassCenterView center = (ClassCenterView) Jobs.open(new Intent(main, ClassCenterView.class));
        Jobs.waitFor("the album tab", () -> albums(center) != null);
        ClassPicturesFragement albums = albums(center);
        GridView grid = (GridView) albums.getView().findViewById(R.id.widget_class_pics_fragement_gridview);
        Jobs.waitFor("the album list", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        // the "create album" tile is the one that handles its own click
        int tile = 0;
        while (!grid.getAdapter().getView(tile, null, grid).hasOnClickListeners()) {
            tile++;
        }
        grid.getAdapter().getView(tile, null, grid).performClick();
        ClassPictureCreate create = (ClassPictureCreate) Jobs.open(Jobs.nextStarted(center));
        String name = "春游" + (System.nanoTime() % 100000);
        ((EditText) create.findViewById(R.id.widget_class_pics_create_name)).setText(name);
        ((EditText) create.findViewById(R.id.widget_class_pics_create_desc)).setText("三月的春游");
        create.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("the new album in the list", () -> allText(grid).contains(name));
        assertTrue(create.isFinishing());

        int row = -1;
        StringBuilder text = new StringBuilder();
        while (!text.toString().contains(name)) {
            text.setLength(0);
            Jobs.collectText(grid.getAdapter().getView(++row, null, grid), text);
        }
        grid.getOnItemClickListener().onItemClick(grid, null, row, row);
        PictureAlbumView album = (PictureAlbumView) Jobs.open(Jobs.nextStarted(center));
        assertTrue(ChatTest.text(album.getWindow().getDecorView()).contains(name));

        // upload a photo into it: the creator's menu, then the picker
        album.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        ChatTest.views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)
                .get(0).performItemClick(null, 0, 0);
        ActivityController<PublishPicture> publish = Robolectric.buildActivity(PublishPicture.class, Jobs.nextStarted(album)).setup();
        Activity picker = Jobs.open(Jobs.nextStarted(publish.get()));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the device's shared storage is mounted; the picker keeps its copies there
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(AlbumFileUtils.SDPATH).getParentFile().mkdirs();
        Bimp.drr.add(photo.getPath());
        UIhelper.goBack(picker);
        publish.newIntent(Jobs.nextStarted(picker));
        Jobs.waitFor("the photo in the grid", () -> !Bimp.bmp.isEmpty());
        publish.get().findViewById(R.id.widget_header_tweet_text_operate).performClick();
        Jobs.waitFor("the upload", () -> publish.get().isFinishing());
        GridView pictures = (GridView) album.findViewById(R.id.widget_class_pics_album_gridview);
        Jobs.waitFor("the photo in the album", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() > 0);

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, row, row);
        List<Button> buttons = ChatTest.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        buttons.get(buttons.size() - 1).performClick();
        Jobs.waitFor("the album gone", () -> !allText(grid).contains(name));
    }
}
