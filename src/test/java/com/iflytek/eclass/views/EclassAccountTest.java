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
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginView.class);
        intent.setAction("com.eclass.views.loginview:settings");
        return Robolectric.buildActivity(LoginView.class, intent).setup().get();
    }

    private static Activity submit(String account, String password) {
        Activity login = loginFromLogout();
        ((EditText) login.findViewById(R.id.edit_name)).setText(account);
        ((EditText) login.findViewById(R.id.edit_pass)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void firstLaunchShowsTheIntroPagesThenTheLoginLogsIn() throws Exception {
        Jobs.newProcess();
        Activity first = loginFromLogout();
        assertEquals(StartPageActivity.class.getName(), Jobs.nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        Activity login = submit("teacher1", "123456");
        Intent home = Jobs.nextStarted(login);
        assertEquals(HomepageView.class.getName(), home.getComponent().getClassName());
        assertEquals("10001", com.iflytek.eclass.mvc.EClassApplication.getApplication().getCurrentUser().getUserId());
    }

    @Test
    public void anAccountWithoutMobileIsAskedToBindOne() throws Exception {
        Jobs.newProcess();
        Jobs.nextStarted(loginFromLogout());
        Activity login = submit("student1", "123456");
        assertEquals(BindMobilePreActivity.class.getName(), Jobs.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Jobs.newProcess();
        Jobs.nextStarted(loginFromLogout());
        Activity login = submit("student1", "wrong1");
        String expected = login.getString(R.string.info_login_wrong_password);
        Jobs.waitFor("the refusal", () -> String.valueOf(Jobs.latestToastText()).contains(expected));
        assertFalse(login.isFinishing());
    }

    /** Signs in and opens the eclass settings as the profile tab opens them. */
    private static Activity openSettings(String username) throws Exception {
        JXTMain main = Jobs.signIn(username);
        return Robolectric.buildActivity(SettingsView.class, new Intent(main, SettingsView.class)).setup().get();
    }

    @Test
    public void changePasswordChecksTheFieldsThenSaves() throws Exception {
        Activity settings = openSettings("student2");
        settings.findViewById(R.id.pass).performClick();
        Activity edit = Jobs.open(Jobs.nextStarted(settings));
        ((EditText) edit.findViewById(R.id.edit1)).setText("123456");
        ((EditText) edit.findViewById(R.id.edit2)).setText("1234567");
        ((EditText) edit.findViewById(R.id.edit3)).setText("1234568");
        edit.findViewById(R.id.save).performClick();
        assertTrue(Jobs.latestToastText().contains(edit.getString(R.string.settingeditpassview_editpassword__fail2)));

        // the same password again keeps the seeded account usable for the other tests
        ((EditText) edit.findViewById(R.id.edit2)).setText("123456");
        ((EditText) edit.findViewById(R.id.edit3)).setText("123456");
        edit.findViewById(R.id.save).performClick();
        Jobs.waitFor("the password saved", edit::isFinishing);
    }

    @Test
    public void logoutReturnsToTheLogin() throws Exception {
        Activity settings = openSettings("student2");
        settings.findViewById(R.id.logout).performClick();
        Intent login = Jobs.nextStarted(settings);
        assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
        assertFalse(com.iflytek.eclass.mvc.EClassApplication.getApplication().isLogin());
    }
}
