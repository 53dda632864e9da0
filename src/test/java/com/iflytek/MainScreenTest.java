/*
 * Robolectric tests of parts of the main screen: the circle tab's "+" menu, the me tab's header,
 * and companion study apps that are downloaded, offered an update or started. tapPathMenu finds
 * the circle fragment, shows its tab, opens the "+" popup and taps the grid item whose label
 * matches. installerFrom takes the intents an activity started until one carries the Android
 * package MIME type, and read fetches the server's package so the opened file can be compared byte
 * for byte. The ban test changes the server's blacklist and lifts the ban again in its finally
 * block.
 */
package com.iflytek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.views.HomepageSendShareActivity;
import com.iflytek.eclass.views.ScoreManagerInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** The main screen's own parts: the "+" menu of the circle, the "me" tab's header and the companion apps. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Signs in, opens the circle tab, taps its "+" and taps the menu item with the given label. */
    private static JXTMain tapPathMenu(String username, int label) throws Exception {
        JXTMain main = Jobs.signIn(username);
        tapPathMenu(main, label);
        return main;
    }

    public static void tapPathMenu(JXTMain main, int label) {
        GroupFragment circle = null;
        // Keeps the last GroupFragment among the main screen's fragments. With none, circle stays
        // null, indexOf gives -1, getChildAt(-1) returns null and the click throws
        // NullPointerException.
        for (Object f : main.fragments) {
            if (f instanceof GroupFragment) {
                circle = (GroupFragment) f;
            }
        }
        ((ViewGroup) main.findViewById(R.id.widget_footer_tabs)).getChildAt(main.fragments.indexOf(circle)).performClick();
        // A final copy of circle for the lambda, since circle itself is assigned in the loop.
        GroupFragment shown = circle;
        Jobs.waitFor("the circle tab", () -> shown.getView() != null);
        circle.getView().findViewById(R.id.message).performClick();
        // Robolectric records the latest popup window the application showed, which is the menu
        // the click just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = menu.getContentView().findViewById(R.id.path_menus);
        ListAdapter items = grid.getAdapter();
        String text = main.getString(label);
        for (int i = 0; i < items.getCount(); i++) {
            // Builds each item's view afresh from the adapter, and clicks its icon, not the item
            // view.
            View item = items.getView(i, null, grid);
            if (text.contentEquals(((TextView) item.findViewById(R.id.item_path_menu_text)).getText())) {
                item.findViewById(R.id.item_path_menu_icon).performClick();
                return;
            }
        }
        // Reached only when no item carries the label; the label is named in the failure.
        throw new AssertionError("no menu item " + text);
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The installer an activity was asked to open, once it is, after the waits the app gives the download. */
    private static Intent installerFrom(Activity from) {
        // A one-element array lets the lambda store the intent it finds, since captured locals
        // must be effectively final.
        Intent[] installer = new Intent[1];
        Jobs.waitFor("the installer", () -> {
            // Each poll advances the main looper by 100 ms, so tasks the app posted with a delay
            // come due between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Takes started intents one at a time until an installer is found or none are left,
            // and drops any other. With a page view intent started before the installer, the first
            // sets null and the second is kept.
            for (Intent next; installer[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                installer[0] = "application/vnd.android.package-archive".equals(next.getType()) ? next : null;
            }
            return installer[0] != null;
        });
        return installer[0];
    }

    @Test
    public void pathMenuShareOpensTheShareComposer() throws Exception {
        JXTMain main = tapPathMenu("teacher1", R.string.menu_add_eassy);
        assertEquals(HomepageSendShareActivity.class.getName(), Jobs.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aStudentBannedFromTheCircleIsToldSoInsteadOfSharing() throws Exception {
        // The address ends in status=, so appending 1 or 0 sets the blacklist status of user
        // 10004.
        String ban = "http://rest.schoolcloud.example/api?format=json&method=jx.blacklist.update.batch&userIds=10004&status=";
        try {
            read(ban + "1");
            JXTMain main = tapPathMenu("student2", R.string.menu_add_stu_eassy);
            Jobs.waitFor("the ban notice", () -> String.valueOf(Jobs.latestToastText()).contains(
                    com.iflytek.utilities.CommonUtil.getBanSpeechNotice()));
            // While the ban holds, the menu tap must start no screen.
            assertNull(shadowOf(main).getNextStartedActivity());

            read(ban + "0");
            // The same main screen is reused after the ban is lifted; the menu must now open the
            // share composer.
            tapPathMenu(main, R.string.menu_add_stu_eassy);
            assertEquals(HomepageSendShareActivity.class.getName(), Jobs.nextStarted(main).getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so the user is not left banned for later tests.
            read(ban + "0");
        }
    }

    @Test
    public void meTabShowsTheUsersNameAndSchool() throws Exception {
        JXTMain main = Jobs.signIn("parent1");
        main.findViewById(R.id.widget_footer_me).performClick();
        // The school's name is filled in after the tab appears, so the wait is for non-empty text
        // and not just for the view.
        Jobs.waitFor("the school's name", () -> main.findViewById(R.id.schoolName) != null
                && ((TextView) main.findViewById(R.id.schoolName)).length() > 0);
        assertEquals("李妈妈", ((TextView) main.findViewById(R.id.view_settings_username)).getText().toString());
        assertEquals("星河实验小学", ((TextView) main.findViewById(R.id.schoolName)).getText().toString());
        // the photo, name, school and role sit in the header on its background, which opens the profile
        android.view.View header = main.findViewById(R.id.view_settings_user);
        // Each part is looked up inside the header view, so a part placed elsewhere in the layout
        // fails the check.
        for (int id : new int[] {R.id.view_settings_photo, R.id.view_settings_username, R.id.schoolName, R.id.iv_role}) {
            assertNotNull(header.findViewById(id));
        }
    }

    @Test
    public void studyAppNotInstalledIsDownloadedAndHandedToTheInstaller() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("teacher1");
        // an app that is not installed can't be started: the system says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppsTest.clickTile(apps, R.id.view_application_apps_list, apps.getString(R.string.app_score));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        Jobs.collectText(offer, shown);
        assertTrue(shown.toString(), shown.toString().contains(apps.getString(R.string.app_not_install_tip)));
        // Accepting the dialog starts the download that ends in the installer.
        buttonOf(offer, apps.getString(android.R.string.ok)).performClick();
        Intent install = installerFrom(apps.getActivity());
        // The file the installer opens must hold exactly the package the server serves for this
        // app.
        assertArrayEquals(read("http://apps-download.example/files/ScoreManager.apk"), Jobs.openedFile(install));
        // the tile's bar, which counts the download up, is gone once it has ended
        assertFalse(((android.widget.ProgressBar) apps.getView().findViewById(R.id.progressbar)).isIndeterminate());
        assertFalse(Jobs.shownIds(apps.getView()).contains("progressbar"));
    }

    @Test
    public void anInstalledStudyAppIsOfferedAnUpdateWhenOlderAndStartedWhenCurrent() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("teacher1");
        // A PackageInfo registered in Robolectric's package manager makes the app look installed
        // at 1.0.0.
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.iflytek.scoremanager";
        installed.versionName = "1.0.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AppsTest.clickTile(apps, R.id.view_application_apps_list, apps.getString(R.string.app_score));
        StringBuilder shown = new StringBuilder();
        Jobs.collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains(apps.getString(R.string.app_upgrade_alert)));
        // An old version gets the upgrade alert, and nothing is started.
        assertNull(shadowOf(apps.getActivity()).getNextStartedActivity());

        // the version the store offers: the app is started with the user and classes it asks for
        installed.versionName = "1.3.2";
        // Installing the same package name again replaces the recorded version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AppsTest.clickTile(apps, R.id.view_application_apps_list, apps.getString(R.string.app_score));
        Intent started = Jobs.nextStarted(apps.getActivity());
        assertEquals("com.iflytek.scoremanager.views.LoadingView", started.getComponent().getClassName());
        // The started app receives the signed-in user's id and a list of class ids that must
        // include 301.
        assertEquals("10001", started.getStringExtra("uid"));
        assertTrue(started.getStringArrayListExtra("classIds").contains("301"));
    }

    @Test
    public void scoreManagerFromThePathMenuIsDownloadedAndInstalled() throws Exception {
        JXTMain main = tapPathMenu("teacher1", R.string.menu_add_scoremanager);
        Activity info = Jobs.open(Jobs.nextStarted(main));
        assertEquals(ScoreManagerInfoView.class, info.getClass());
        downloadsAndInstallsFromTheUpdateButton(info);
    }

    /** On a device whose storage has room for the package, the update button downloads it and hands it to the installer. */
    private static void downloadsAndInstallsFromTheUpdateButton(Activity info) throws Exception {
        // Marks external storage mounted, and registers 1000 total, free and available blocks for
        // its directory, so the storage figures the app reads show room for the package.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        info.findViewById(R.id.update).performClick();
        Intent install = installerFrom(info);
        assertArrayEquals(read("http://apps-download.example/files/ScoreManager.apk"),
                java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void scoreManagerUpdateThatFailedForWantOfRoomIsDownloadedAgainFromTheButton() throws Exception {
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.iflytek.scoremanager";
        installed.versionName = "0.9"; // the school offers 1.0
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        JXTMain main = Jobs.signIn("teacher1");
        // The application's app list must be loaded before the menu is tapped, so the info screen
        // opens with it in place.
        Jobs.waitFor("the app list", () -> com.iflytek.eclass.mvc.EClassApplication.getApplication().getApplist() != null);
        tapPathMenu(main, R.string.menu_add_scoremanager);
        Activity info = Jobs.open(Jobs.nextStarted(main));
        // the update offered at once fails: the storage has no room for the package
        buttonOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新").performClick();
        Jobs.waitFor("the failed download", () -> String.valueOf(Jobs.latestToastText()).contains("下载应用失败"));
        // The update button stays enabled after the failure, so the retry below can start from it.
        assertTrue(info.findViewById(R.id.update).isEnabled());
        downloadsAndInstallsFromTheUpdateButton(info);
    }

    /**
     * Depth-first search for the first Button whose text equals the given string, or null; the
     * instanceof test in the loop's condition makes leaf views skip the loop.
     */
    private static Button buttonOf(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = buttonOf(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
