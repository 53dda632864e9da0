/*
 * Robolectric tests that drive the settings screen reached from the main screen's "me" tab, and
 * the screens its rows open: sign-out, cache clearing, message reminders, the about and update
 * screens, account management and students' video privileges. Each test signs in through
 * Jobs.signIn and reaches settings with openSettings. It then taps rows with openRow, which opens
 * whatever activity the tap started, so the next screen can be driven in turn. Confirmation
 * dialogs are answered by clickDialogButton, which searches the latest dialog's view tree with
 * findButton. Tests that change what the local server keeps (reminders, privileges) put the old
 * values back in a finally block, so a failed assertion does not leave the next test with a
 * changed account.
 */
package com.iflytek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.AboutfleafView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.utils.NativeUtils;

/** The settings screen the "me" tab opens (JXTSettingsView) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class JXTSettingsTest {

    /**
     * The signed-in main screen, set whenever a test signs in; the account switch test reads from
     * it the intent the main screen starts, and the sign-out test watches it finish.
     */
    private JXTMain main;

    /** Signs in, opens the "me" tab and taps "settings". */
    private JXTSettingsView openSettings(String username) throws Exception {
        // Keeps the main screen in the field before the overload opens settings from it.
        main = Jobs.signIn(username);
        return openSettings(main);
    }

    private static JXTSettingsView openSettings(JXTMain main) throws Exception {
        main.findViewById(R.id.widget_footer_me).performClick();
        // The settings row exists only once the me tab's content has been built after the footer
        // click, so its lookup is retried until it is no longer null.
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.me_settiing) != null);
        main.findViewById(R.id.me_settiing).performClick();
        // The cast throws ClassCastException if the settings row ever starts a different screen.
        return (JXTSettingsView) Jobs.open(Jobs.nextStarted(main));
    }

    /**
     * Returns the opened activity so screens can be chained, as settings, then accounts, then the
     * add screen.
     */
    private static Activity openRow(Activity settings, int row) throws Exception {
        settings.findViewById(row).performClick();
        return Jobs.open(Jobs.nextStarted(settings));
    }

    /** Clicks the button of the latest dialog that shows the given text. */
    private static void clickDialogButton(CharSequence text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if the latest dialog has already been dismissed, rather than clicking a
        // button of a closed dialog.
        assertTrue(dialog.isShowing());
        // If no button in the dialog's tree carries the text, findButton gives null and the click
        // below throws NullPointerException.
        Button b = findButton(dialog.getWindow().getDecorView(), text.toString());
        b.performClick();
    }

    /**
     * Depth-first search of a view tree that returns the first Button, in pre-order, whose text
     * equals the given string, or null when none in the subtree does; contentEquals compares
     * against the CharSequence, so styled button text still matches.
     */
    private static Button findButton(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void logOutForgetsTheAccountAndOpensLoginWithIt() throws Exception {
        main = Jobs.signIn("teacher1");
        // The classroom tab is selected before the me tab, so sign-out is tried after a tab
        // switch.
        main.findViewById(R.id.widget_footer_classroom).performClick();
        JXTSettingsView settings = openSettings(main);
        settings.findViewById(R.id.view_settings_offline).performClick();
        // Sign-out must start the login screen with the account's username filled in, and must
        // finish the settings screen at the same time.
        Intent login = Jobs.nextStarted(settings);
        assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
        assertEquals("teacher1", login.getStringExtra("key_username"));
        assertTrue(settings.isFinishing());
        // The stored user id is cleared after the tap has returned, so the check is retried until
        // the preference reads null.
        Jobs.waitFor("the account forgotten",
                () -> AppContext.getSharedPreferenceUtils().getString("key_user_id") == null);
        // the main screen finishes on the sign-out broadcast, and the system then destroys it
        Jobs.waitFor("the main screen finished", main::isFinishing);
        // Robolectric keeps a finished activity alive, so pause, stop and destroy are called by
        // hand, in that order, to run the main screen's teardown before it is checked as
        // destroyed.
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        assertTrue(main.isDestroyed());
    }

    @Test
    public void clearCacheKeepsOnlyCrashLogs() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        // The crash folder sits beside the cache folders under the app's folder on external
        // storage, and must survive a clear.
        File root = new File(Environment.getExternalStorageDirectory(), "Clover");
        // The nanoTime suffix gives each run a folder no earlier run left behind, so its
        // disappearance can only come from this clear.
        File images = new File(root, "images" + System.nanoTime());
        File crash = new File(root, "crash");
        images.mkdirs();
        crash.mkdirs();
        new File(images, "a.jpg").createNewFile();
        settings.findViewById(R.id.ll_clear_cache).performClick();
        // The OK label is read from the platform string, so it matches the dialog's own button
        // text.
        clickDialogButton(settings.getString(android.R.string.ok));
        // The size label already reads "0 B" when the confirm returns, while the files themselves
        // go later; hence the retried check that follows.
        assertEquals("0 B", ((TextView) settings.findViewById(R.id.view_settings_cache_size)).getText().toString());
        Jobs.waitFor("the cache deleted", () -> !images.exists());
        assertTrue(crash.exists());
    }

    @Test
    public void clearCacheCancelledKeepsTheCachedImages() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        // The file is put in the Universal Image Loader disk cache directory; its parent is
        // created first, since the cache may not have written anything yet.
        File image = new File(com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().getDirectory(), "avatar");
        image.getParentFile().mkdirs();
        image.createNewFile();
        settings.findViewById(R.id.ll_clear_cache).performClick();
        clickDialogButton(settings.getString(android.R.string.cancel));
        assertTrue(image.exists());
    }

    /** Signs in and waits for the start-up configuration (LoadConfigsTask) to be applied: it saves the forum list after the reminder settings. */
    private Activity remindersAfterSigningIn(String username, String uid) throws Exception {
        // Clears this user's stored forum list first. Otherwise a list saved by an earlier sign-in
        // would satisfy the wait at once, and the reminder row could be opened before this
        // sign-in's configuration had been applied.
        AppContext.getSharedPreferenceUtils().put("key_group_infos_" + uid, null);
        JXTSettingsView settings = openSettings(username);
        Jobs.waitFor("the start-up configuration", () -> AppContext.getSharedPreferenceUtils().getString("key_group_infos_" + uid) != null);
        return openRow(settings, R.id.view_settings_new_msg_remind);
    }

    @Test
    public void remindersTurnedOffStayOffAfterSigningInAgain() throws Exception {
        // Both switches start checked; each click below turns one off, and the app sends the
        // change to the server.
        Activity messages = remindersAfterSigningIn("teacher3", "10006");
        CheckBox vibration = (CheckBox) messages.findViewById(R.id.settings_msg_vibration);
        CheckBox homework = (CheckBox) messages.findViewById(R.id.settings_msg_homework);
        assertTrue(vibration.isChecked() && homework.isChecked());
        try {
            vibration.performClick();
            homework.performClick();
            // Polls the server's stored notice configuration until vibration and homework are off
            // while sound is still on; a connection or JSON error is rethrown as an AssertionError
            // that carries the cause.
            Jobs.waitFor("the server to keep them", () -> {
                try (java.io.InputStream in = new URL("http://127.0.0.1/services/lexin/setting/10006/preload?keys=notice_config").openStream()) {
                    org.json.JSONObject config = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("noticeConfig");
                    return !config.getBoolean("vibrationRemind") && !config.getBoolean("homeWorkNotice") && config.getBoolean("soundRemind");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // Signing in again rebuilds the reminder screen from the server's configuration, so
            // the unchecked boxes show the choice was kept and not just displayed.
            Activity again = remindersAfterSigningIn("teacher3", "10006");
            assertFalse(((CheckBox) again.findViewById(R.id.settings_msg_vibration)).isChecked());
            assertFalse(((CheckBox) again.findViewById(R.id.settings_msg_homework)).isChecked());
            assertTrue(((CheckBox) again.findViewById(R.id.settings_msg_sound)).isChecked());
        } finally {
            // Runs whether or not the checks passed, and posts both flags back to true so that
            // later sign-ins as this user find reminders on.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1/services/lexin/setting/10006/notice").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("vibrationRemind=true&homeWorkNotice=true".getBytes("UTF-8"));
            // With setDoOutput set the connection sends a POST, and getResponseCode completes the
            // request and waits for the server's answer.
            c.getResponseCode();
        }
    }

    @Test
    public void aboutChecksForUpdateAndOffersTheRelease() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        AboutfleafView about = (AboutfleafView) openRow(settings, R.id.view_settings_about_fleaf);
        assertTrue(((TextView) about.findViewById(R.id.view_aboutfleaf_version)).getText().toString().contains("V1.0"));
        about.findViewById(R.id.view_aboutfleaf_version_update).performClick();
        AlertDialog offer = offer(about);
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("作业提醒更及时"));
    }

    @Test
    public void upgradeDownloadsTheOfferedReleaseAndOpensTheInstaller() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        AboutfleafView about = (AboutfleafView) openRow(settings, R.id.view_settings_about_fleaf);
        about.findViewById(R.id.view_aboutfleaf_version_update).performClick();
        AlertDialog offer = offer(about);
        // The offer's title is the new-version label with the offered version appended, here 1.1.
        assertEquals(about.getString(R.string.login_update_str_newversion) + "1.1", shadowOf(offer).getTitle().toString());
        // latestToastText may be null; String.valueOf turns that into "null", so contains still
        // works and the check passes when no toast was shown.
        assertFalse(String.valueOf(Jobs.latestToastText()).contains(about.getString(R.string.settingsaboutview_get_locaolinfo_fail)));
        // The positive button accepts the offer; the next activity the about screen starts must be
        // the package installer.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = Jobs.nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the package the stand-in's release names, as the installer is given it
        org.json.JSONObject release = new org.json.JSONObject(new String(read(new URL(com.iflytek.eclass.common.UrlConfig.CHECK_URL)), "UTF-8"));
        assertArrayEquals(read(new URL(release.getString("url"))),
                java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** The update offer, once it shows: in one full run another dialog, with no title, was the latest first. */
    private static AlertDialog offer(Activity about) {
        String title = about.getString(R.string.login_update_str_newversion);
        // startsWith rather than equals because the offered version follows the label, as the
        // label plus 1.1 checked in the upgrade test.
        Jobs.waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith(title));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the whole response into memory; try-with-resources closes the stream even when reading
     * fails.
     */
    private static byte[] read(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aboutOpensWhatIsNewInThisVersion() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        AboutfleafView about = (AboutfleafView) openRow(settings, R.id.view_settings_about_fleaf);
        Activity notes = openRow(about, R.id.view_aboutfleaf);
        StringBuilder text = new StringBuilder();
        // All the window's text is gathered, so the intro string is found wherever it sits in the
        // layout.
        Jobs.collectText(notes.getWindow().getDecorView(), text);
        assertTrue(text.toString().contains(notes.getString(R.string.introduce_update)));
    }
    /**
     * Returns the first row whose item text contains the username in parentheses, or -1. The
     * parentheses stop student2 from matching a row that shows (student21).
     */
    private static int rowOf(ListView list, String username) {
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains("(" + username + ")")) {
                return i;
            }
        }
        return -1;
    }

    /** Adds an account through the add screen and comes back to the accounts list. */
    private static void addAccount(Activity accounts, String username) throws Exception {
        Activity add = openRow(accounts, R.id.settings_accounts_add);
        ((EditText) add.findViewById(R.id.view_add_account_username)).setText(username);
        ((EditText) add.findViewById(R.id.view_add_account_password)).setText("123456");
        add.findViewById(R.id.tv_add_account).performClick();
        // The add screen finishes only when the account is taken, so a refused account keeps this
        // wait going.
        Jobs.waitFor("the account added", add::isFinishing);
        // Robolectric does not resume the screen below when the top one finishes, so onResume is
        // called on the accounts screen by hand before its list count is read again.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(accounts);
    }

    @Test
    public void removeAndAddAnotherAccountThenSwitchToIt() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        Activity accounts = openRow(settings, R.id.view_settings_account_manager);
        ListView list = (ListView) accounts.findViewById(R.id.settings_accounts_list);
        // the clover database outlives a test in this JVM, as it outlives a process on a device
        if (rowOf(list, "student2") < 0) {
            addAccount(accounts, "student2");
        }
        // The count includes student2, so removing it must leave one row fewer and adding it back
        // must restore this count.
        int kept = list.getCount();
        // The long press is simulated by calling the list's listener directly, with no row view
        // and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list, "student2"), 0);
        clickDialogButton(accounts.getString(android.R.string.ok));
        assertEquals(kept - 1, list.getCount());
        assertEquals(-1, rowOf(list, "student2"));

        addAccount(accounts, "student2");
        assertEquals(kept, list.getCount());
        // the saved accounts, the signed-in one and the added one, keep no password as typed
        for (cn.com.belterix.clover.entity.Account a : cn.com.belterix.clover.view.SettingsAccountsView.loadAccounts(accounts)) {
            assertFalse(a.getUsername(), "123456".equals(a.getPassword()));
        }
        // The switch request is started by the main screen, not the accounts screen, and carries
        // the ACCOUNT_TRANS action.
        shadowOf(list).performItemClick(rowOf(list, "student2"));
        Intent restart = Jobs.nextStarted(main);
        assertEquals("cn.com.belterix.ACCOUNT_TRANS", restart.getAction());
        Activity start = Jobs.open(restart);
        // The restart screen starts one more screen; once that has opened, the app's host user is
        // the account switched to.
        Jobs.open(Jobs.nextStarted(start));
        assertEquals("张小红", AppContext.getInstance().getHost().getName());
    }

    @Test
    public void addingTheSameAccountAgainIsRefused() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        Activity accounts = openRow(settings, R.id.view_settings_account_manager);
        Activity add = openRow(accounts, R.id.settings_accounts_add);
        ((EditText) add.findViewById(R.id.view_add_account_username)).setText("teacher1");
        ((EditText) add.findViewById(R.id.view_add_account_password)).setText("123456");
        add.findViewById(R.id.tv_add_account).performClick();
        String duplicate = add.getString(R.string.ex_username_add_duplicate);
        Jobs.waitFor("the refusal", () -> String.valueOf(Jobs.latestToastText()).contains(duplicate));
        // After the refusal the add screen must stay open.
        assertFalse(add.isFinishing());
    }
    private static View videoSwitch(Activity privileges) {
        ListView list = (ListView) privileges.findViewById(R.id.lv_video_privilege);
        // The switches list is filled from the server, and this account is expected to have two
        // rows.
        Jobs.waitFor("the classes' switches", () -> list.getAdapter().getCount() == 2);
        // The adapter builds a new view for position 0 with no recycled view, and the switch is
        // taken from that view rather than from a row laid out on screen.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.slipButton);
    }

    @Test
    public void teacherLetsStudentsAddVideosInAClass() throws Exception {
        JXTSettingsView settings = openSettings("teacher1");
        Activity privileges = openRow(settings, R.id.set_student_privilege);
        com.iflytek.utilities.SlipButton video = (com.iflytek.utilities.SlipButton) videoSwitch(privileges);
        // The starting state is kept so that the finally block can put the class's setting back.
        boolean before = video.getCheck();
        try {
            video.performClick();
            Jobs.waitFor("the switch saved", () -> String.valueOf(Jobs.latestToastText()).contains("设置成功"));
            // Opening the row again gives a new screen, whose switch shows what the server now
            // holds.
            Activity again = openRow(settings, R.id.set_student_privilege);
            assertEquals(!before, ((com.iflytek.utilities.SlipButton) videoSwitch(again)).getCheck());
        } finally {
            // Clicks back only when the switch differs, as after a click that took effect; a click
            // on an unchanged switch would flip the setting away from its start.
            if (video.getCheck() != before) {
                video.performClick();
                Jobs.waitFor("the switch restored", () -> video.getCheck() == before);
            }
        }
    }
}
