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
        String content = "美术课作品 " + System.nanoTime();
        ClassCircleTest.teacherPost(content, "", 0, "wall.jpg");
        JXTMain main = Jobs.signIn("teacher1");
        ClassCircleTest.meTab(main).findViewById(R.id.me_class_space).performClick();
        Activity space = Jobs.open(Jobs.nextStarted(main));
        assertEquals(ClassCenterView.class, space.getClass());
        String wallName = space.getString(R.string.the_wonderful_wall);
        Jobs.waitFor("the photo wall album", () -> {
            GridView loaded = (GridView) space.findViewById(R.id.widget_class_pics_fragement_gridview);
            return loaded != null && loaded.getAdapter() != null && loaded.getAdapter().getCount() > 1
                    && rowText(loaded, 1).contains(wallName);
        });
        GridView albums = (GridView) space.findViewById(R.id.widget_class_pics_fragement_gridview);
        albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);

        Activity walls = Jobs.open(Jobs.nextStarted(space));
        GridView grid = (GridView) walls.findViewById(R.id.pic_grid_list);
        Jobs.waitFor("the photo walls", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity detail = Jobs.open(Jobs.nextStarted(walls));
        assertEquals(PicDetailView.class, detail.getClass());
        ListView rows = (ListView) detail.findViewById(R.id.details);
        Jobs.waitFor("the post in the wall's detail", () -> ClassCircleTest.rowsText(rows).contains(content));
    }

    private static String rowText(GridView grid, int position) {
        StringBuilder text = new StringBuilder();
        Jobs.collectText(grid.getAdapter().getView(position, null, grid), text);
        return text.toString();
    }

    @Test
    public void croppedAvatarIsUploadedAsTheUsersAvatar() throws Exception {
        Jobs.signIn("teacher1");
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        android.graphics.Bitmap source = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        source.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            source.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.Intent fromAlbum = new android.content.Intent().putExtra("from", 3).putExtra("url", picture.getAbsolutePath());
        AvatarView crop = org.robolectric.Robolectric.buildActivity(AvatarView.class, fromAlbum).setup().get();
        crop.findViewById(R.id.save).performClick();
        byte[] cropped = java.nio.file.Files.readAllBytes(new java.io.File(com.iflytek.eclass.AppConstants.CACHE_TEMP_FILE_PATH + "temp.jpg").toPath());
        Jobs.waitFor("the avatar served", () -> {
            try (java.io.InputStream in = new java.net.URL("http://jxt.schoolcloud.example/services/lexin/u/10001/avatar").openStream()) {
                return java.util.Arrays.equals(cropped, in.readAllBytes());
            } catch (Exception e) {
                return false;
            }
        });
    }
}
