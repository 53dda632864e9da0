/*
 * Drives the eclass home, HomepageView, and the screens reached from it or before it: routing of
 * notifications, the home tabs, the create menu and apps, the me tab's settings, quitting with
 * back, the flow for a teacher without a subject, storing the splash picture and the last intro
 * page. eclassLogin resets the process, discards the first-run hand-off and logs in through
 * LoginView with the settings action; home opens what that login started and requires it to be
 * HomepageView. The whole class runs on a 320 by 480 dp screen so layouts measure alike on every
 * run. settle advances the main looper one second of virtual time after taps that switch tabs or
 * run fragment transactions.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.eclass.cache.SplashInfoManager;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.mvc.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.fragment.PerfectInfoTest;

/** The eclass side's home (HomepageView) as its login and a notification reach it, and the login's first screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class EclassHomeTest {

    /** The eclass login screen after the first-run pages, as a returning user opens it, with the account typed in and sent. */
    private static Activity eclassLogin(String username) {
        Jobs.newProcess();
        // On a fresh process the first login screen hands off to the intro pages; dropping that
        // intent makes the next screen a returning launch.
        Jobs.nextStarted(Robolectric.buildActivity(LoginView.class).setup().get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginView.class);
        intent.setAction("com.eclass.views.loginview:settings");
        Activity login = Robolectric.buildActivity(LoginView.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_name)).setText(username);
        ((EditText) login.findViewById(R.id.edit_pass)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private static Activity home(String username) throws Exception {
        // Opens whatever the login started; the check below makes it fail early when a login is
        // refused or routed elsewhere.
        Activity home = Jobs.open(Jobs.nextStarted(eclassLogin(username)));
        assertEquals(HomepageView.class, home.getClass());
        return home;
    }

    /**
     * Gathers every text in the latest dialog's window; callers check a dialog exists first, since
     * getLatestDialog may be null.
     */
    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        Jobs.collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Whether the home shows a fragment of the given type. */
    private static boolean shows(Activity home, Class<?> fragment) {
        // Only fragments that are both of the type and visible count, so a tab's fragment that was
        // added and then hidden does not match.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) home)
                .getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    private static void settle() {
        // One second of virtual time lets posted and delayed work, such as fragment transactions
        // and animations, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void notificationOpensTheMessageCentreForTheSignedInUser() throws Exception {
        // A notification routes by its type extra for the user already signed in.
        Jobs.signIn("teacher1");
        Activity message = Robolectric.buildActivity(NotifyView.class,
                new Intent().putExtra("type", 1)).setup().get();
        // Type 1 opens the message centre.
        assertEquals(FeedMessageView.class.getName(), Jobs.nextStarted(message).getComponent().getClassName());

        Activity like = Robolectric.buildActivity(NotifyView.class,
                new Intent().putExtra("type", 12).putExtra("feedId", 42)).setup().get();
        // Type 12 with a feedId opens that feed's detail, and the id passes through unchanged.
        Intent detail = Jobs.nextStarted(like);
        assertEquals(FeedDetailView.class.getName(), detail.getComponent().getClassName());
        assertEquals(42, detail.getIntExtra("feedId", -1));
    }

    @Test
    public void homeTabsMenuAndAppsWork() throws Exception {
        Activity home = home("teacher1");
        home.findViewById(R.id.button1).performClick();
        settle();
        // button1 is the contacts tab.
        assertTrue(shows(home, com.iflytek.eclass.fragments.ContactFragment.class));

        home.findViewById(R.id.button2).performClick();
        settle();
        // button2 is the apps tab, whose learning-analysis entry shows for a teacher and opens
        // LearningAnalysisView.
        TextView analysis = home.findViewById(R.id.analysis_learning_entry);
        assertTrue(analysis.isShown());
        assertEquals("学情分析", analysis.getText().toString());
        analysis.performClick();
        assertEquals(LearningAnalysisView.class.getName(), Jobs.nextStarted(home).getComponent().getClassName());
        GridView apps = (GridView) home.findViewById(R.id.grid);
        // The school's apps load asynchronously; the grid is polled until its adapter has rows.
        Jobs.waitFor("the school's apps", () -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0);
        // Taps the first app through the grid with a freshly built row view.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        // Tapping the app brings up a dialog whose text holds 下载 (download); it is dismissed so
        // later dialog checks start clean.
        Jobs.waitFor("the offer to download the app", () -> ShadowDialog.getLatestDialog() != null
                && dialogText().contains("下载"));
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.send_add).performClick();
        // The add button uncovers the create mask before its entries are tapped.
        assertEquals(View.VISIBLE, home.findViewById(R.id.create_mask).getVisibility());
        settle();
        home.findViewById(R.id.send_share).performClick();
        settle();
        // The share entry of the mask starts HomepageSendShareActivity.
        assertEquals(HomepageSendShareActivity.class.getName(), Jobs.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void appsTabListsTheSchoolsAppsWhileTheMainScreensAppsAreHeld() throws Exception {
        // Sets the application's app list by hand, as the main screen holds it, and then checks
        // the school's apps still load into the tab's grid.
        Activity home = home("teacher1");
        // the main screen's class apps, as it holds them after loading its app page
        EClassApplication.getApplication().setApplist(new java.util.ArrayList<>(
                java.util.Arrays.asList(new cn.com.belterix.clover.entity.ClassApp())));
        home.findViewById(R.id.button2).performClick();
        settle();
        GridView apps = (GridView) home.findViewById(R.id.grid);
        Jobs.waitFor("the school's apps", () -> apps.getAdapter().getCount() > 0);
    }

    @Test
    public void meTabOpensEachSettingsScreen() throws Exception {
        Activity home = home("teacher1");
        home.findViewById(R.id.button3).performClick();
        settle();
        // button3 is the me tab; its header shows the seeded teacher's name.
        assertTrue(shows(home, com.iflytek.eclass.fragments.SettingsFragment.class));
        assertEquals("王老师", ((TextView) home.findViewById(R.id.name)).getText().toString());
        home.findViewById(R.id.setup).performClick();
        Activity settings = Jobs.open(Jobs.nextStarted(home));
        // Push defaults to on (true in the SettingInfo preferences); one tap turns it off and
        // shows the off label.
        settings.findViewById(R.id.push_button).performClick();
        assertFalse(settings.getSharedPreferences("SettingInfo", 0).getBoolean("isNewMessagePush", true));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.push_message_off).getVisibility());

        settings.findViewById(R.id.about).performClick();
        Activity about = Jobs.open(Jobs.nextStarted(settings));
        about.findViewById(R.id.check_new_version).performClick();
        // The about screen's version check offers the 1.1 release in a dialog.
        Jobs.waitFor("the release offered", () -> ShadowDialog.getLatestDialog() != null && dialogText().contains("1.1"));

        // The feedback and user-info rows of the me tab must each start a screen that opens.
        for (int row : new int[] {R.id.feedback, R.id.userinfo}) {
            home.findViewById(row).performClick();
            Jobs.open(Jobs.nextStarted(home));
        }
    }

    @Test
    public void doubleBackQuitsTheHome() throws Exception {
        Activity home = home("parent1");
        // The first back keeps the home open; the second, sent straight after, closes it and logs
        // the user out.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertFalse(EClassApplication.getApplication().isLogin());
    }

    @Test
    public void teacherWithoutASubjectBindsAMobileThenPicksTheSubject() throws Exception {
        // teacher2 joins 三年级二班 by its code, as the main screen's class join does
        PerfectInfoTest.post("u/10005/class/join", "classCode=C302");
        // A number with prefix 136 and eight digits from nanoTime, so runs do not collide with
        // each other or with the 137 numbers of EclassAccountTest.
        String mobile = "136" + String.format("%08d", System.nanoTime() % 100000000);
        try {
            // teacher2 has no mobile, so the login opens the bind-mobile pre screen, whose button
            // opens the bind screen.
            Activity pre = Jobs.open(Jobs.nextStarted(eclassLogin("teacher2")));
            pre.findViewById(R.id.binding_now_btn).performClick();
            Activity bind = Jobs.open(Jobs.nextStarted(pre));
            ((EditText) bind.findViewById(R.id.mobile_edit)).setText(mobile);
            bind.findViewById(R.id.get_verify_code).performClick();
            ((EditText) bind.findViewById(R.id.verify_edit)).setText(PerfectInfoTest.smsCode(mobile));
            bind.findViewById(R.id.next_step_button).performClick();
            // Once bound, a teacher without a subject is sent to pick one per class.
            Activity classes = Jobs.open(Jobs.nextStarted(bind));
            assertEquals(AddClassInfoActivity.class, classes.getClass());
            ListView list = (ListView) classes.findViewById(R.id.class_info_list);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("三年级二班", ((TextView) row.findViewById(R.id.clazz_name_text)).getText().toString());
            // Completing is disabled while the class still lacks a subject.
            assertFalse(classes.findViewById(R.id.complete_btn).isEnabled());

            row.findViewById(R.id.subject_name_text).performClick();
            Intent pick = Jobs.nextStarted(classes);
            Activity subjects = Jobs.open(pick);
            ListView subjectList = (ListView) subjects.findViewById(R.id.subject_list);
            Jobs.waitFor("the class's subjects", () -> subjectList.getAdapter() != null && subjectList.getAdapter().getCount() > 0);
            // Picks the first subject offered and saves it; the screen finishes once the server
            // accepts.
            subjectList.performItemClick(subjectList.getAdapter().getView(0, null, subjectList), 0, 0);
            subjects.findViewById(R.id.right_area).performClick();
            Jobs.waitFor("the subject saved", subjects::isFinishing);
            // The class screen is a separate controller, so the subject screen's result is handed
            // to it by hand with the intent that asked for it.
            shadowOf(classes).receiveResult(pick, shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
            // With the subject set, complete is enabled and leads to the home.
            assertTrue(classes.findViewById(R.id.complete_btn).isEnabled());
            classes.findViewById(R.id.complete_btn).performClick();
            assertEquals(HomepageView.class.getName(), Jobs.nextStarted(classes).getComponent().getClassName());
        } finally {
            // Always clears account 10005's mobile again, with the code the helper reports for an
            // empty number, so the next run starts without one.
            PerfectInfoTest.post("u/10005/mobile/bind", "mobile=&code=" + PerfectInfoTest.smsCode(""));
        }
    }

    @Test
    public void loginKeepsTheServersSplashPicture() throws Exception {
        // The splash download needs mounted external storage with free space; the StatFs shadow
        // reports 1000 blocks, all of them free and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Jobs.newProcess();
        // The first launch goes to the intro pages; the second, a plain launch, fetches the
        // server's splash information.
        Jobs.nextStarted(Robolectric.buildActivity(LoginView.class).setup().get());
        Robolectric.buildActivity(LoginView.class).setup();
        // A one-element array lets the polling lambda keep the download intent it finds.
        Intent[] download = new Intent[1];
        Jobs.waitFor("the splash picture fetched", () -> {
            // Drains the started services, keeping the one addressed to DownloadService.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && DownloadService.class.getName().equals(next.getComponent().getClassName())) {
                download[0] = next;
            }
            return download[0] != null;
        });
        // The splash information the server sent is still valid now.
        assertTrue(SplashInfoManager.getInfo().endTime > System.currentTimeMillis());
        // The service is not run by the system here, so it is created and started by hand with the
        // intent the app sent.
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
        // String.valueOf turns a null path into the file name "null", whose length is 0, so the
        // wait continues until the picture is written.
        Jobs.waitFor("the picture kept", () -> new File(String.valueOf(SplashInfoManager.getSplashImagePath())).length() > 0);
    }

    @Test
    public void lastFirstRunPageOpensTheLogin() throws Exception {
        Jobs.newProcess();
        // A fresh process's first login opens the intro pages.
        Activity pages = Jobs.open(Jobs.nextStarted(Robolectric.buildActivity(LoginView.class).setup().get()));
        ((android.support.v4.view.ViewPager) pages.findViewById(R.id.pager)).setCurrentItem(3, false);
        settle();
        TextView go = (TextView) pages.findViewById(R.id.tips_go);
        // The go text must be visible text before it is tapped to reach the login.
        assertTrue(go.getText().length() > 0);
        go.performClick();
        assertEquals(LoginView.class.getName(), Jobs.nextStarted(pages).getComponent().getClassName());
    }
}
