/*
 * Drives the eclass login screen and its settings screens under Robolectric against a local HTTP
 * backend: which screen a login leads to, refused logins, password change and reset, logout,
 * feedback, the substitute-homework switch, user info, binding a mobile, the help pages and the
 * upgrade check. The login tests start from Jobs.newProcess and discard the first hand-off, which
 * on a fresh process goes to the intro pages, so that the next login screen acts as a returning
 * launch. The settings tests sign in with Jobs.signIn and build the settings screens on top of the
 * main screen. Shared state lives in the EClassApplication singleton and on the backend. Tests
 * that change a seeded account's password or mobile set it back, so every other test can still
 * sign in with 123456.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.iflytek.JXTMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** The eclass side's own login screen and its settings (password, logout). */
@RunWith(RobolectricTestRunner.class)
public class EclassAccountTest {

    /** The login screen as EClassApplication.logout opens it. */
    private static Activity loginFromLogout() {
        // An explicit intent carrying the settings action, as logout sends it;
        // launchChecksForAnUpgradeAndOffersTheRelease builds LoginView without an intent and gets
        // the launch image and the upgrade check.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginView.class);
        intent.setAction("com.eclass.views.loginview:settings");
        // setup() runs create, start and resume, so the layout is inflated before any
        // findViewById.
        return Robolectric.buildActivity(LoginView.class, intent).setup().get();
    }

    /**
     * Builds a new login screen on each call, types the account and password, and taps login;
     * callers read the result from the screen's next started intent or from the latest toast.
     */
    private static Activity submit(String account, String password) {
        Activity login = loginFromLogout();
        ((EditText) login.findViewById(R.id.edit_name)).setText(account);
        ((EditText) login.findViewById(R.id.edit_pass)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void firstLaunchShowsTheIntroPagesThenTheLoginLogsIn() throws Exception {
        // Reset first so this login screen meets a first launch and hands off to the intro pages.
        Jobs.newProcess();
        Activity first = loginFromLogout();
        // The first launch routes to StartPageActivity and closes the login screen behind it.
        assertEquals(StartPageActivity.class.getName(), Jobs.nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A second login screen is past the first run, so a correct password now reaches the home.
        Activity login = submit("teacher1", "123456");
        Intent home = Jobs.nextStarted(login);
        assertEquals(HomepageView.class.getName(), home.getComponent().getClassName());
        // 10001 is teacher1's user id on the backend, the same creator id HomeworkTest.assign
        // uses.
        assertEquals("10001", com.iflytek.eclass.mvc.EClassApplication.getApplication().getCurrentUser().getUserId());
    }

    @Test
    public void anAccountWithoutMobileIsAskedToBindOne() throws Exception {
        Jobs.newProcess();
        // Discards the intro-page hand-off of the fresh process so the next login screen is a
        // returning launch.
        Jobs.nextStarted(loginFromLogout());
        Activity login = submit("student1", "123456");
        // student1 has no mobile on the backend, so a correct login is routed to the bind-mobile
        // screen instead of the home.
        assertEquals(BindMobilePreActivity.class.getName(), Jobs.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Jobs.newProcess();
        Jobs.nextStarted(loginFromLogout());
        Activity login = submit("student1", "wrong1");
        String expected = login.getString(R.string.info_login_wrong_password);
        // The refusal arrives asynchronously as a toast; String.valueOf turns a missing toast text
        // into "null" so the check just fails and is polled again.
        Jobs.waitFor("the refusal", () -> String.valueOf(Jobs.latestToastText()).contains(expected));
        assertFalse(login.isFinishing());
    }

    /** Signs in and opens the eclass settings as the profile tab opens them. */
    private static Activity openSettings(String username) throws Exception {
        JXTMain main = Jobs.signIn(username);
        // The main screen from signIn is the parent context of the settings intent, as the profile
        // tab opens it.
        return Robolectric.buildActivity(SettingsView.class, new Intent(main, SettingsView.class)).setup().get();
    }

    @Test
    public void changePasswordChecksTheFieldsThenSaves() throws Exception {
        Activity settings = openSettings("student2");
        settings.findViewById(R.id.pass).performClick();
        // The pass row starts the password screen; Jobs.open builds the activity from that intent.
        Activity edit = Jobs.open(Jobs.nextStarted(settings));
        ((EditText) edit.findViewById(R.id.edit1)).setText("123456");
        ((EditText) edit.findViewById(R.id.edit2)).setText("1234567");
        ((EditText) edit.findViewById(R.id.edit3)).setText("1234568");
        // The new password and its confirmation differ (1234567 against 1234568), so save refuses
        // at once with the fail2 toast and sends nothing.
        edit.findViewById(R.id.save).performClick();
        assertTrue(Jobs.latestToastText().contains(edit.getString(R.string.settingeditpassview_editpassword__fail2)));

        // the same password again keeps the seeded account usable for the other tests
        ((EditText) edit.findViewById(R.id.edit2)).setText("123456");
        ((EditText) edit.findViewById(R.id.edit3)).setText("123456");
        // Old and new both 123456; success closes the screen, which the next line waits for.
        edit.findViewById(R.id.save).performClick();
        Jobs.waitFor("the password saved", edit::isFinishing);
        // the passwords go in the body, so no address the stand-in logs carries them
        String dir = System.getenv("CLOVER_STUB_DIR") == null ? "/tmp/clover-stubs" : System.getenv("CLOVER_STUB_DIR");
        java.util.List<String> sent = new java.util.ArrayList<>();
        // Each log line starts with the HTTP method and a space, so the first token of every
        // jx.user.info.update line is the method that call used.
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(dir, "backend.log"))) {
            if (line.contains("method=jx.user.info.update")) {
                sent.add(line.split(" ")[0]);
            }
        }
        // At least one update was logged and none of them by GET, whose query string would carry
        // the passwords.
        assertFalse(sent.isEmpty());
        assertFalse(sent.contains("GET"));
    }

    @Test
    public void logoutReturnsToTheLogin() throws Exception {
        Activity settings = openSettings("student2");
        // Logging out must both start LoginView and clear the application's logged-in flag.
        settings.findViewById(R.id.logout).performClick();
        Intent login = Jobs.nextStarted(settings);
        assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
        assertFalse(com.iflytek.eclass.mvc.EClassApplication.getApplication().isLogin());
    }
    @Test
    public void feedbackIsSent() throws Exception {
        // Feedback needs only a signed-in user; the nanoTime suffix keeps the text distinct on
        // each run.
        JXTMain main = Jobs.signIn("student2");
        Activity feedback = Robolectric.buildActivity(SettingsFeedbackView.class,
                new Intent(main, SettingsFeedbackView.class)).setup().get();
        ((EditText) feedback.findViewById(R.id.edit1)).setText("意见" + System.nanoTime());
        ((EditText) feedback.findViewById(R.id.edit2)).setText("13900000000");
        feedback.findViewById(R.id.send).performClick();
        // The screen finishes only once the send succeeds.
        Jobs.waitFor("the feedback sent", feedback::isFinishing);
    }
    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        Jobs.newProcess();
        Jobs.nextStarted(loginFromLogout());
        // A second login screen after the intro hand-off, whose left bottom button opens the
        // find-password screen.
        Activity login = loginFromLogout();
        login.findViewById(R.id.login_bottom_button_left).performClick();
        Activity find = Jobs.open(Jobs.nextStarted(login));
        String mobile = "13800000001";
        ((EditText) find.findViewById(R.id.edit_mobile)).setText(mobile);
        // Asking for a code first lists the accounts of that number in a dialog, which the next
        // step waits for.
        find.findViewById(R.id.btn_get_verify).performClick();
        Jobs.waitFor("the accounts of the number", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView accounts = (android.widget.ListView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(R.id.account_listview);
        // Picking the first account sends the code; the success toast is awaited before the code
        // is typed.
        org.robolectric.Shadows.shadowOf(accounts).performItemClick(0);
        Jobs.waitFor("the code sent", () -> String.valueOf(Jobs.latestToastText())
                .contains(find.getString(R.string.msg_verify_code_sent)));
        ((EditText) find.findViewById(R.id.edit_verify)).setText(
                cn.com.belterix.clover.view.fragment.PerfectInfoTest.smsCode(mobile));
        // The code typed is the one PerfectInfoTest.smsCode reports for the number.
        find.findViewById(R.id.btn_next_step).performClick();
        Intent toReset = Jobs.nextStarted(find);
        Activity reset = Jobs.open(toReset);
        ((EditText) reset.findViewById(R.id.edit_new_password)).setText("12345");
        ((EditText) reset.findViewById(R.id.edit_password_again)).setText("12345");
        // 12345 is digits only, so commit refuses at once with the number-and-letter toast.
        reset.findViewById(R.id.btn_commit).performClick();
        assertTrue(Jobs.latestToastText().contains(reset.getString(R.string.input_number_alpha_combination)));
        // the seeded password again, so that the other tests still sign in
        ((EditText) reset.findViewById(R.id.edit_new_password)).setText("123456");
        ((EditText) reset.findViewById(R.id.edit_password_again)).setText("123456");
        // The second commit sets 123456 again and returns to the login, passing the mobile along.
        reset.findViewById(R.id.btn_commit).performClick();
        Intent back = Jobs.nextStarted(reset);
        assertEquals(LoginView.class.getName(), back.getComponent().getClassName());
        assertEquals(mobile, back.getStringExtra("mobile"));
        // the user leaves the screen before the answer comes: the answer still lands without a crash
        org.robolectric.android.controller.ActivityController<ResetPasswordActivity> left =
                Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup();
        ((EditText) left.get().findViewById(R.id.edit_new_password)).setText("123456");
        ((EditText) left.get().findViewById(R.id.edit_password_again)).setText("123456");
        left.get().findViewById(R.id.btn_commit).performClick();
        boolean answered = false; // until the answer is queued for the main thread
        // Polls for up to 500 rounds of 20 ms, about ten seconds, walking the main looper's
        // MessageQueue through its private mMessages list and each message's next link.
        for (int wait = 0; wait < 500 && !answered; wait++) {
            Thread.sleep(20);
            for (android.os.Message m = org.robolectric.util.ReflectionHelpers.getField(android.os.Looper.getMainLooper().getQueue(), "mMessages");
                    m != null; m = org.robolectric.util.ReflectionHelpers.getField(m, "next")) {
                answered |= m.what == 0 && m.getTarget().getClass().getName().endsWith("ResponderHandler"); // async-http's success
            }
        }
        // Destroying the screen before idling the looper means the queued answer is handled after
        // onDestroy.
        left.pause().stop().destroy(); // and the screen's close is handled first
        // Running the queue delivers the answer; the commit_success toast shows it was handled
        // without a crash.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Jobs.latestToastText().contains(reset.getString(R.string.commit_success)));
    }
    /** The "receive homework for others" switch once the teacher's state has come back from the server. */
    private static com.iflytek.utilities.SlipButton homeworkSwitch(Activity settings) {
        // The on and off labels differ in visibility only once the teacher's state has loaded;
        // before that the switch cannot be trusted.
        Jobs.waitFor("the substitute state", () -> settings.findViewById(R.id.homework_message_on).getVisibility()
                != settings.findViewById(R.id.homework_message_off).getVisibility());
        return (com.iflytek.utilities.SlipButton) settings.findViewById(R.id.homework_button);
    }

    @Test
    public void teacherSwitchesSubstituteHomeworkAndTheServerKeepsIt() throws Exception {
        Activity settings = openSettings("teacher1");
        com.iflytek.utilities.SlipButton button = homeworkSwitch(settings);
        // The starting state is recorded so the test can toggle away from it and back, leaving the
        // server as it found it.
        boolean before = button.getCheck();
        button.performClick();
        Jobs.waitFor("the switch sent", () -> {
            // Each poll builds a new settings screen, so the state is read back from the server
            // rather than from the clicked switch.
            Activity again = Robolectric.buildActivity(SettingsView.class, new Intent(settings, SettingsView.class)).setup().get();
            return homeworkSwitch(again).getCheck() != before;
        });
        // Toggling again restores the original state for later runs.
        button.performClick();
        Jobs.waitFor("the switch restored", () -> {
            Activity again = Robolectric.buildActivity(SettingsView.class, new Intent(settings, SettingsView.class)).setup().get();
            return homeworkSwitch(again).getCheck() == before;
        });
    }
    @Test
    public void userInfoShowsTheNameSchoolAndClasses() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        Activity info = Robolectric.buildActivity(SettingsUserInfoView.class,
                new Intent(main, SettingsUserInfoView.class)).setup().get();
        // The seeded teacher's name and school as the backend stores them for teacher1.
        assertEquals("王老师", ((android.widget.TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("星河实验小学", ((android.widget.TextView) info.findViewById(R.id.school_text)).getText().toString());
        // teacher1 belongs to two classes on the backend, so the list shows two rows.
        assertEquals(2, ((android.widget.ListView) info.findViewById(R.id.listview)).getAdapter().getCount());
    }
    @Test
    public void studentBindsAMobileWithTheTextedCode() throws Exception {
        Activity settings = openSettings("student2");
        settings.findViewById(R.id.mobile).performClick();
        Activity edit = Jobs.open(Jobs.nextStarted(settings));
        // 137 followed by nanoTime modulo 10^8 padded to eight digits gives an 11-digit number
        // unlikely to have been bound before; a remainder of 23456789 gives 13723456789.
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
        try {
            ((EditText) edit.findViewById(R.id.mobile_edit)).setText(mobile);
            edit.findViewById(R.id.get_verify_code).performClick();
            ((EditText) edit.findViewById(R.id.verify_edit)).setText(
                    cn.com.belterix.clover.view.fragment.PerfectInfoTest.smsCode(mobile));
            edit.findViewById(R.id.next_step_button).performClick();
            // The bind screen finishes once the server accepts the number and code.
            Jobs.waitFor("the number bound", edit::isFinishing);
            // The signed-in user held by the application picks up the new mobile.
            assertEquals(mobile, com.iflytek.eclass.mvc.EClassApplication.getApplication().getCurrentUser().getMobile());
        } finally {
            // Runs even when the test fails: binds an empty mobile to account 10004 with the code
            // the helper reports for an empty number.
            cn.com.belterix.clover.view.fragment.PerfectInfoTest.post("u/10004/mobile/bind",
                    "mobile=&code=" + cn.com.belterix.clover.view.fragment.PerfectInfoTest.smsCode(""));
        }
    }
    /** The address the page's web view was given, once that address answers on the stand-in. */
    private static String pageOf(Activity host) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) host.findViewById(R.id.web_view);
        // Robolectric's WebView does not load pages; the shadow only records the last URL it was
        // given.
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The page must exist on the backend, so its address is fetched and must answer 200.
        assertEquals(200, c.getResponseCode());
        return url;
    }

    @Test
    public void loginOffersCommonQuestionsAndATryOut() throws Exception {
        Jobs.newProcess();
        Jobs.nextStarted(loginFromLogout());
        Activity login = loginFromLogout();
        login.findViewById(R.id.login_bottom_button_right).performClick();
        // The right bottom button opens the common questions page.
        assertTrue(pageOf(Jobs.open(Jobs.nextStarted(login))).endsWith("question.html"));
        login.findViewById(R.id.experience_enter_text).performClick();
        // The try-out link opens a page whose address holds experience.
        assertTrue(pageOf(Jobs.open(Jobs.nextStarted(login))).contains("experience"));
    }
    @Test
    public void launchChecksForAnUpgradeAndOffersTheRelease() throws Exception {
        Jobs.newProcess();
        Jobs.nextStarted(loginFromLogout());
        // Built without the settings action, this is the plain launch that shows the launch image
        // before checking for an update.
        Activity login = Robolectric.buildActivity(LoginView.class).setup().get();
        // the launch image stays a moment before the check
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Intent upgrade = Jobs.nextStarted(login);
        assertEquals(SoftwareUpdateActivity.class.getName(), upgrade.getComponent().getClassName());
        // the app's own version (1) is above the release's oldest supported one, so the update is offered, not forced
        assertFalse(upgrade.getBooleanExtra("is_must_upgrade", true));
        // The update model carries the release's version name as the backend serves it.
        assertEquals("1.1", ((com.iflytek.eclass.models.UpdateModel) upgrade.getSerializableExtra("update_model"))
                .getWebVersionName());
    }
}
