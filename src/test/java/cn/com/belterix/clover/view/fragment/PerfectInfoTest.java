/*
 * Robolectric tests drive the account page the way a user does and check both the screen and the
 * HTTP server on the local host. openAccount signs in, taps through the me tab and returns the
 * page once current reports it as the shown fragment, and most tests start from there. Tests that
 * change server data (name, mobile, email, password) put the seeded value back in a finally block
 * through restoreName or post, which write straight to the server, so later tests find the seeded
 * accounts as before. smsCode recomputes the verification code the tests expect the server to
 * accept, so a test can enter either the right code or a wrong one.
 */
package cn.com.belterix.clover.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.JXTMain;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** My account (PerfectInfoFragment), opened from the header of the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class PerfectInfoTest {

    /** Signs in, opens the "me" tab and taps the user header, as a user reaches the account page. */
    static PerfectInfoFragment openAccount(String username) throws Exception {
        // Each click below is followed by a wait, so the next lookup runs only once the tab or
        // page it needs is showing.
        JXTMain main = Jobs.signIn(username);
        main.findViewById(R.id.widget_footer_me).performClick();
        // The header must be both inflated and shown; checking for null first keeps the lambda
        // from throwing while the tab is still being built.
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.view_settings_user) != null
                && main.findViewById(R.id.view_settings_user).isShown());
        main.findViewById(R.id.view_settings_user).performClick();
        Jobs.waitFor("the account page", () -> current(main) instanceof PerfectInfoFragment);
        // The cast relies on the wait above having just seen the page as the current fragment.
        return (PerfectInfoFragment) current(main);
    }

    /**
     * Looks up the fragment in the main container and falls back to the one in the activity's
     * content view; returns null if neither holds one, which the instanceof checks in the waits
     * treat as not yet.
     */
    static Fragment current(JXTMain main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f != null ? f : main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Sets a user's name on the stand-in directly, so a test leaves the seeded name as it found it. */
    static void restoreName(String uid, String name) throws Exception {
        // Posts the form straight to the server's perfect endpoint for the given uid, without
        // going through the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/services/lexin/user/" + uid
                + "/personal/perfect").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Only the name is URL-encoded; uid goes in as given, so it has to be plain URL-safe
            // text such as digits.
            out.write(("uid=" + uid + "&name=" + URLEncoder.encode(name, "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response code sends the request and waits for the answer; the status itself
        // is not checked.
        c.getResponseCode();
    }

    @Test
    public void teacherSeesAccountAndRenamesThemself() throws Exception {
        PerfectInfoFragment page = openAccount("teacher1");
        android.view.View v = page.getView();
        JXTMain main = (JXTMain) page.getActivity();
        // The school name arrives from the server after the page opens, so it is waited for; the
        // phone number is then expected to be in place.
        Jobs.waitFor("the school from the server",
                () -> "星河实验小学".contentEquals(((TextView) v.findViewById(R.id.schoolTv)).getText()));
        assertEquals("13800000001", ((TextView) v.findViewById(R.id.tel)).getText().toString());
        // Appends nanoTime mod 100000, up to five unpadded digits, so each run saves a name unlike
        // the seeded one; a nanoTime ending in 00042 gives the prefix followed by 42.
        String name = "王" + System.nanoTime() % 100000;
        try {
            ((EditText) v.findViewById(R.id.name)).setText(name);
            // header_operate saves the page; success is seen both in the app-wide host record and
            // in the page no longer being the current fragment.
            v.findViewById(R.id.header_operate).performClick();
            Jobs.waitFor("the new name", () -> name.equals(AppContext.getInstance().getHost().getName()));
            Jobs.waitFor("back on the me tab", () -> !(current(main) instanceof PerfectInfoFragment));
        } finally {
            // Runs even when a wait fails, so user 10001 gets its seeded name back for later
            // tests.
            restoreName("10001", "王老师");
        }
    }
    @Test
    public void teacherEditsTheSignature() throws Exception {
        PerfectInfoFragment page = openAccount("teacher1");
        JXTMain main = (JXTMain) page.getActivity();
        // The signature row starts a separate editor activity, which is opened from the intent the
        // main activity started.
        page.getView().findViewById(R.id.view_settings_signature_ll).performClick();
        android.app.Activity editor = Jobs.open(Jobs.nextStarted(main));
        // nanoTime makes the signature unique per run, so the assertions cannot pass on a value
        // left by an earlier run.
        String sign = "签名" + System.nanoTime();
        ((EditText) editor.findViewById(R.id.publish_sign_input)).setText(sign);
        editor.findViewById(R.id.publish_sign_submit).performClick();
        // The editor finishing is taken as the save having succeeded; the host's status must then
        // hold the new signature.
        Jobs.waitFor("the signature saved", editor::isFinishing);
        assertEquals(sign, AppContext.getInstance().getHost().getStatus());
        // onResume is called by hand so the page rereads the signature, as it would when the
        // editor closes.
        page.onResume();
        assertEquals(sign, ((TextView) page.getView().findViewById(R.id.setttings_profiles_sign_tv)).getText().toString());
    }

    @Test
    public void savingRefusesAnEmptyNameAndAClearedStudentCode() throws Exception {
        PerfectInfoFragment page = openAccount("teacher1");
        ((EditText) page.getView().findViewById(R.id.name)).setText("");
        page.getView().findViewById(R.id.header_operate).performClick();
        // An empty name must be refused with the empty-name toast; trim ignores whitespace around
        // the toast text.
        assertEquals(page.getString(R.string.warn_name_empty_input), Jobs.latestToastText().trim());

        // A second sign-in, as a student: the student page has a code field filled from the
        // server, so it is waited for before being cleared.
        PerfectInfoFragment student = openAccount("student1");
        EditText code = (EditText) student.getView().findViewById(R.id.code);
        Jobs.waitFor("the student code", () -> "2026030101".contentEquals(code.getText()));
        code.setText("");
        student.getView().findViewById(R.id.header_operate).performClick();
        assertEquals(student.getString(R.string.warn_clear_code), Jobs.latestToastText().trim());
        // Identity, not type, is checked: the refused save must leave this very page as the
        // current fragment.
        assertTrue(current((JXTMain) student.getActivity()) == student);
    }

    @Test
    public void parentSeesTheBoundChild() throws Exception {
        PerfectInfoFragment page = openAccount("parent1");
        TextView child = (TextView) page.getView().findViewById(R.id.childTv);
        // A parent's page shows the bound child's name and class once the server has answered.
        Jobs.waitFor("the child from the server", () -> "李小明".contentEquals(child.getText()));
        assertEquals("三年级一班", ((TextView) page.getView().findViewById(R.id.classTv)).getText().toString());
    }
    /** The code the stand-in "texts" to a number, as the user reads it on the phone. */
    public static String smsCode(String mobile) throws Exception {
        // Hashes the text sms: plus the number with MD5, reads the 16 digest bytes as a
        // non-negative integer and keeps its remainder modulo 1000000; %06d pads it to six digits,
        // so a remainder of 4207 gives 004207.
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(("sms:" + mobile).getBytes("UTF-8"));
        return String.format("%06d", new java.math.BigInteger(1, md5).mod(java.math.BigInteger.valueOf(1000000)));
    }

    /**
     * Posts a raw form body to a path under the service root; the body is not encoded here, so
     * callers pass it already URL-encoded. Reading the response code sends the request; the status
     * is not checked.
     */
    public static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/services/lexin/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        c.getResponseCode();
    }

    @Test
    public void teacherBindsANewMobileWithTheTextedCode() throws Exception {
        PerfectInfoFragment page = openAccount("teacher1");
        JXTMain main = (JXTMain) page.getActivity();
        page.getView().findViewById(R.id.tel_ll).performClick();
        android.content.Intent started = Jobs.nextStarted(main);
        android.app.Activity sms = Jobs.open(started);
        // Builds an 11-digit number from 139 and the last eight digits of nanoTime, zero-padded: a
        // nanoTime ending in 00012345 gives 13900012345.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000);
        try {
            ((EditText) sms.findViewById(R.id.sms_mobile)).setText(mobile);
            sms.findViewById(R.id.sms_send_code).performClick();
            // String.valueOf turns a missing toast into the text null, so the check returns false
            // instead of throwing.
            Jobs.waitFor("the code sent", () -> String.valueOf(Jobs.latestToastText()).contains(sms.getString(R.string.sms_code_sent)));
            ((EditText) sms.findViewById(R.id.sms_code)).setText("000000".equals(smsCode(mobile)) ? "111111" : "000000");
            sms.findViewById(R.id.sms_submit).performClick();
            // The submit button being enabled again is taken as the refusal having arrived; the
            // SMS screen must still be open.
            Jobs.waitFor("the wrong code refused", () -> sms.findViewById(R.id.sms_submit).isEnabled());
            assertTrue(!sms.isFinishing());
            ((EditText) sms.findViewById(R.id.sms_code)).setText(smsCode(mobile));
            sms.findViewById(R.id.sms_submit).performClick();
            Jobs.waitFor("the number bound", sms::isFinishing);
            // Delivers RESULT_OK for the intent the row started to the main activity, so the page
            // gets the result it would get when the SMS screen closes.
            org.robolectric.Shadows.shadowOf(main).receiveResult(started, android.app.Activity.RESULT_OK, null);
            assertEquals(mobile, ((TextView) page.getView().findViewById(R.id.tel)).getText().toString());
        } finally {
            // Rebinding the seeded number takes two steps in this order: ask for a code, then bind
            // with the code smsCode computes for that number.
            post("u/10001/mobile/code", "mobile=13800000001");
            post("u/10001/mobile/bind", "mobile=13800000001&code=" + smsCode("13800000001"));
        }
    }

    @Test
    public void teacherChangesTheEmailAndIsAskedToConfirmIt() throws Exception {
        PerfectInfoFragment page = openAccount("teacher1");
        JXTMain main = (JXTMain) page.getActivity();
        page.getView().findViewById(R.id.email_ll).performClick();
        android.content.Intent started = Jobs.nextStarted(main);
        android.app.Activity mail = Jobs.open(started);
        // nanoTime gives a different address on each run.
        String email = "w" + System.nanoTime() + "@school.example";
        try {
            ((EditText) mail.findViewById(R.id.modify_mail_input)).setText(email);
            mail.findViewById(R.id.modify_mail_submit).performClick();
            Jobs.waitFor("the email sent", mail::isFinishing);
            org.robolectric.Shadows.shadowOf(main).receiveResult(started, android.app.Activity.RESULT_OK, null);
            // The page shows the format_confim_email text filled with the new address, not the
            // bare address.
            assertEquals(page.getString(R.string.format_confim_email, email),
                    ((TextView) page.getView().findViewById(R.id.email)).getText().toString());
        } finally {
            // The body is already URL-encoded, with %40 for the at sign, because post sends it as
            // given.
            post("u/10001/email", "email=wang%40school.example");
        }
    }

    /**
     * Depth-first, pre-order search: returns root if it is of the type, else the first match among
     * its children in order, else null; a root that is not a ViewGroup has no children to search.
     */
    private static <T extends android.view.View> T first(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void studentPicksACroppedPhotoAsTheAvatar() throws Exception {
        PerfectInfoFragment page = openAccount("student2");
        JXTMain main = (JXTMain) page.getActivity();
        // Writes a 300 by 200 blue PNG to the cache directory for the picker result to point at;
        // nanoTime keeps the file name unique.
        java.io.File picture = new java.io.File(main.getCacheDir(), "pick" + System.nanoTime() + ".png");
        android.graphics.Bitmap source = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        source.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            source.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        page.getView().findViewById(R.id.avatar_image).performClick();
        // The avatar tap opens a dialog whose choices sit in a ListView, found by walking the
        // dialog window's view tree.
        android.widget.ListView choices = first(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        // Item 0 has to be the choice that starts a pick, as the ACTION_PICK check below requires.
        choices.performItemClick(null, 0, 0);
        android.content.Intent pick = Jobs.nextStarted(main);
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the file's URI; the app then starts a crop screen, which is opened
        // and confirmed, and its result is delivered back the same way.
        org.robolectric.Shadows.shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        android.content.Intent crop = Jobs.nextStarted(main);
        android.app.Activity cropper = Jobs.open(crop);
        cropper.findViewById(R.id.cropper_ok).performClick();
        assertTrue(cropper.isFinishing());
        org.robolectric.Shadows.shadowOf(main).receiveResult(crop, android.app.Activity.RESULT_OK, null);
        // The saved avatar is expected at the contact photo path joined with the id of the host's
        // photo, so the host record must already name the new photo.
        java.io.File saved = new java.io.File(cn.com.belterix.clover.manager.utils.Constants.buildContactPhotoPath()
                + AppContext.getInstance().getHost().getPhoto().getId());
        // Polls until the local file exists and its bytes equal what the server serves as user
        // 10004's avatar; any exception, such as a failed read, counts as not yet.
        Jobs.waitFor("the avatar served", () -> {
            try (java.io.InputStream in = new URL("http://127.0.0.1/services/lexin/u/10004/avatar").openStream()) {
                return saved.exists() && java.util.Arrays.equals(java.nio.file.Files.readAllBytes(saved.toPath()), in.readAllBytes());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void teacherAsksToJoinASchoolFoundByName() throws Exception {
        PerfectInfoFragment page = openAccount("teacher4");
        JXTMain main = (JXTMain) page.getActivity();
        page.getView().findViewById(R.id.schoollinear).performClick();
        android.app.Activity join = Jobs.open(Jobs.nextStarted(main));
        ((EditText) join.findViewById(R.id.join_school_name)).setText("星河");
        join.findViewById(R.id.join_school_search).performClick();
        android.widget.ListView schools = (android.widget.ListView) join.findViewById(R.id.join_school_list);
        Jobs.waitFor("the schools found", () -> schools.getAdapter().getCount() == 1);
        assertEquals("星河实验小学", String.valueOf(schools.getAdapter().getItem(0)));
        schools.performItemClick(null, 0, 0);
        Jobs.waitFor("the request sent", join::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(join).getResultCode());
    }

    @Test
    public void teacherWithoutANameCompletesTheProfileAtLogin() throws Exception {
        // Resets user 10005's name to its login name before the run, because the finally block
        // leaves it with the name this test saves.
        restoreName("10005", "teacher2");
        try {
            Jobs.newProcess();
            cn.com.belterix.clover.view.LoginView login = org.robolectric.Robolectric.buildActivity(
                    cn.com.belterix.clover.view.LoginView.class).setup().get();
            ((EditText) login.findViewById(R.id.view_login_username)).setText("teacher2");
            ((EditText) login.findViewById(R.id.view_login_password)).setText("123456");
            // Signing in with this account must land on the profile page inside the login
            // activity's own container.
            login.findViewById(R.id.view_login_submit).performClick();
            Jobs.waitFor("the profile to complete", () -> login.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container) instanceof PerfectInfoFragment);
            android.view.View page = login.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            Jobs.waitFor("the school", () -> "星河实验小学".contentEquals(((TextView) page.findViewById(R.id.schoolTv)).getText()));
            ((EditText) page.findViewById(R.id.name)).setText("赵老师");
            // Saving from the login flow must start the main activity and finish the login one,
            // and the new name must then appear in the server's profile info.
            page.findViewById(R.id.header_operate).performClick();
            assertEquals(JXTMain.class.getName(), Jobs.nextStarted(login).getComponent().getClassName());
            assertTrue(login.isFinishing());
            try (java.io.InputStream in = new URL("http://127.0.0.1/services/lexin/user/10005/personal/info").openStream()) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("赵老师"));
            }
        } finally {
            restoreName("10005", "赵老师");
        }
    }

    @Test
    public void studentRegistersAFamilyMemberFromTheAccountPage() throws Exception {
        PerfectInfoFragment page = openAccount("student1");
        JXTMain main = (JXTMain) page.getActivity();
        TextView parent = (TextView) page.getView().findViewById(R.id.parentTv);
        // The parent row is waited for until it shows any text from the server.
        Jobs.waitFor("the parent from the server", () -> parent.getText().length() > 0);
        page.getView().findViewById(R.id.parentlinear).performClick();
        Jobs.waitFor("the family members", () -> current(main) instanceof ParentListFragment);
        current(main).getView().findViewById(R.id.parent_list_add).performClick();
        Jobs.waitFor("the form", () -> current(main) instanceof RegistFragment && current(main).getView() != null);
        android.view.View form = current(main).getView();
        // A new 11-digit mobile each run, from 137 and the last eight digits of nanoTime,
        // zero-padded.
        String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) form.findViewById(R.id.regist_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.regist_name)).setText("李爸爸");
        ((EditText) form.findViewById(R.id.regist_password)).setText("123456");
        form.findViewById(R.id.regist_submit).performClick();
        // After submit the form must go back to the family list; both the fragment and its view
        // must exist before the list is read.
        Jobs.waitFor("back at the family members", () -> current(main) instanceof ParentListFragment && current(main).getView() != null);
        android.widget.ListView list = (android.widget.ListView) current(main).getView().findViewById(R.id.parent_list);
        // The new member is expected in the last row, shown as the name, a space, empty
        // parentheses, two spaces and the mobile.
        Jobs.waitFor("the new member listed", () -> list.getCount() > 0
                && String.valueOf(list.getItemAtPosition(list.getCount() - 1)).equals("李爸爸 ()  " + mobile));
        // The server's parent list for user 10003 must hold the number as well.
        try (java.io.InputStream in = new URL("http://127.0.0.1/services/lexin/u/10003/parents").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains(mobile));
        }
    }

    @Test
    public void teacherChangesThePasswordFromTheAccountPage() throws Exception {
        PerfectInfoFragment page = openAccount("teacher3");
        JXTMain main = (JXTMain) page.getActivity();
        android.view.View row = page.getView().findViewById(R.id.my_pw);
        // The password row must be visible for this account.
        assertTrue(row.isShown());
        row.performClick();
        android.app.Activity change = Jobs.open(Jobs.nextStarted(main));
        ((EditText) change.findViewById(R.id.passcode_old)).setText("123456");
        ((EditText) change.findViewById(R.id.passcode_new)).setText("654321");
        ((EditText) change.findViewById(R.id.passcode_confirm)).setText("654321");
        try {
            change.findViewById(R.id.passcode_submit).performClick();
            Jobs.waitFor("the password changed", change::isFinishing);
            // Logs in straight against the server with the new password; a JSON code of 0 is taken
            // as success.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/services/lexin/login").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("username=teacher3&password=654321".getBytes("UTF-8"));
            assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("code"));
        } finally {
            // Sets the password back to the seeded one so the account signs in as before in later
            // tests.
            post("u/10006/password", "oldPassword=654321&newPassword=123456");
        }
    }
}
