/*
 * Starts the launcher activity with a MAIN intent, as the system does, and checks that with no
 * stored account it forwards to LoginView. It then opens that screen and, once the first frame has
 * a width, writes a PNG of the drawn window and an indented text tree of its views under
 * target/start. GraphicsMode NATIVE makes drawing into the bitmap produce real pixels.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import cn.com.belterix.clover.view.LoginView;

/**
 * The README's start command: opens the launcher as the system does, follows it to the screen it opens,
 * and leaves target/start/screen.png and target/start/views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensLoginWithoutStoredAccount() throws Exception {
        Activity start = Robolectric.buildActivity(AppStart.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The launcher's started intent is compared by component class name, which is all this
        // test needs from it.
        Intent next = Jobs.nextStarted(start);
        assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
        Activity screen = Jobs.open(next);
        // A zero width means layout has not run yet. Bitmap.createBitmap rejects a zero width or
        // height, so the capture must wait for it.
        Jobs.waitFor("the first frame", () -> screen.getWindow().getDecorView().getWidth() > 0);

        File dir = new File("target/start");
        // The result of mkdirs is ignored: it returns false when the folder already exists, and
        // the writes below still work.
        dir.mkdirs();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
            dump(root, "", out);
        }
    }

    /**
     * Writes one line per view, depth-first and parent first, with each child indented two spaces
     * more than its parent. A line holds the class name, the resource id name if any, the text for
     * TextViews, and a gone or invisible mark.
     */
    private static void dump(View view, String indent, PrintWriter out) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that are not in the resources, for example
                // generated ones. In that case the raw number is written instead.
                line.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" id=").append(view.getId());
            }
        }
        if (view instanceof android.widget.TextView) {
            line.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            // GONE and INVISIBLE are the only states besides VISIBLE, so anything that is not GONE
            // here is INVISIBLE.
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
