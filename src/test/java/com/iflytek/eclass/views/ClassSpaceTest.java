package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.iflytek.JXTMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** Pictures and class space: the photo wall and its details. */
@RunWith(RobolectricTestRunner.class)
public class ClassSpaceTest {

    /** A post of the seeded teacher to class 301 with one picture, announced and uploaded straight at the stand-in. */
    static void teacherPicturePost(String content) throws Exception {
        String reply = ClassCircleTest.call("jx.upload.beforeinfo", "ownerId=10001", "classIds=301&content="
                + URLEncoder.encode(content, "UTF-8") + "&attachInfo="
                + URLEncoder.encode("[{\"attachType\":0,\"fileName\":\"wall.jpg\"}]", "UTF-8"));
        String contextId = reply.replaceAll("(?s).*\"contextId\": \"([^\"]+)\".*", "$1");
        HttpURLConnection c = (HttpURLConnection) new URL("http://rest.schoolcloud.example/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--b0\r\nContent-Disposition: form-data; name=\"contextId\"\r\n\r\n" + contextId
                    + "\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"wall.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\npicture\r\n--b0--\r\n").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void classSpacePhotoWallShowsThePostedPicture() throws Exception {
        String content = "美术课作品 " + System.nanoTime();
        teacherPicturePost(content);
        JXTMain main = Jobs.signIn("teacher1");
        ClassCircleTest.meTab(main).findViewById(R.id.me_class_space).performClick();
        Activity space = Jobs.open(Jobs.nextStarted(main));
        assertEquals(ClassCenterView.class, space.getClass());
        String wallName = space.getString(R.string.the_wonderful_wall);
        GridView albums = (GridView) space.findViewById(R.id.widget_class_pics_fragement_gridview);
        Jobs.waitFor("the photo wall album", () -> albums.getAdapter() != null && albums.getAdapter().getCount() > 1
                && rowText(albums, 1).contains(wallName));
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
}
