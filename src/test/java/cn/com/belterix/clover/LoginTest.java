/*
 * Drives the login screen and the sign-in helper under Robolectric, then checks three things for
 * each seeded account: which tab fragments the main screen builds, which user the app and the
 * class-side application hold, and which error toast a bad login shows. submit builds a fresh
 * LoginView on each call and fills both fields before it clicks. tabsAfterLogin reduces the main
 * screen's fragment list to classes, so the tests compare tab order by type.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.com.belterix.clover.entity.ClassApp;

import com.iflytek.JXTH5AppsFragment;
import com.iflytek.JXTMain;
import com.iflytek.JXTMeView;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.AppsTest;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;

/** Logging in on the login screen against the backend stand-in (seeded accounts in stubs/server/school.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by submit and read afterwards by the error tests, which resolve the expected strings
     * from this same activity's resources. It is null until submit runs.
     */
    private LoginView loginView;

    private void submit(String username, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        loginView = Robolectric.buildActivity(LoginView.class).setup().get();
        ((EditText) loginView.findViewById(R.id.view_login_username)).setText(username);
        ((EditText) loginView.findViewById(R.id.view_login_password)).setText(password);
        // submit returns right after the click. Waiting for the outcome is left to each test.
        loginView.findViewById(R.id.view_login_submit).performClick();
    }

    /**
     * Keeps the order of main.fragments, so index 0 is the first tab. In both role tests the last
     * index is the me tab.
     */
    private List<Class<?>> tabsAfterLogin(String username) throws Exception {
        JXTMain main = Jobs.signIn(username);
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment f : main.fragments) {
            tabs.add(f.getClass());
        }
        return tabs;
    }

    /**
     * The first four teacher tabs are checked by position. Only the last tab is checked at the
     * end, so extra tabs between them would not fail the test.
     */
    @Test
    public void teacherLogsInToMainScreenWithTeacherTabs() throws Exception {
        List<Class<?>> tabs = tabsAfterLogin("teacher1");
        assertEquals(RecentMessageFragment.class, tabs.get(0));
        assertEquals(GroupFragment.class, tabs.get(1));
        assertEquals(JXTH5AppsFragment.class, tabs.get(2));
        assertEquals(ContactsFragment.class, tabs.get(3));
        assertEquals(JXTMeView.class, tabs.get(tabs.size() - 1));
        // the eclass side knows the user too, so the main screen keeps them in
        assertEquals("10001", EClassApplication.getApplication().getCurrentUser().getUserId());
        assertEquals("王老师", AppContext.getInstance().getHost().getName());
    }

    /**
     * A parent's first two tabs are swapped compared with a teacher's. The apps tab may sit
     * anywhere, and the contacts tab must be absent.
     */
    @Test
    public void parentLogsInToMainScreenWithParentTabs() throws Exception {
        List<Class<?>> tabs = tabsAfterLogin("parent1");
        assertEquals(GroupFragment.class, tabs.get(0));
        assertEquals(RecentMessageFragment.class, tabs.get(1));
        assertTrue(tabs.contains(JXTH5AppsFragment.class));
        assertTrue(!tabs.contains(ContactsFragment.class));
        assertEquals(JXTMeView.class, tabs.get(tabs.size() - 1));
    }

    @Test
    public void studentSeesTheirNameClassesAndAppsFromTheServer() throws Exception {
        JXTH5AppsFragment apps = AppsTest.openAppsTab("student1");
        assertEquals("李小明", AppContext.getInstance().getHost().getName());
        List<UserClazzModel> classes = EClassApplication.getApplication().getClassList();
        assertEquals(1, classes.size());
        assertEquals("三年级一班", classes.get(0).getClassName());
        // The grid's adapter items are ClassApp instances. Names are collected and searched rather
        // than compared by position, so the server's order does not matter.
        ListAdapter tiles = ((GridView) apps.getView().findViewById(R.id.view_application_apps_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tiles.getCount(); i++) {
            names.add(((ClassApp) tiles.getItem(i)).getName());
        }
        // the wrong-question book is one of the apps the store holds for students
        assertTrue(names.toString(), names.contains("错题本"));
    }

    @Test
    public void wrongPasswordGivesTheCodesMessage() {
        submit("teacher1", "wrong");
        String expected = loginView.getString(R.string.ex_login_failed_username_or_password_invalide);
        // The toast may appear after the click, so the condition is checked by waiting.
        // String.valueOf turns a missing toast into "null", which never contains the message, so
        // it does not throw.
        Jobs.waitFor("the login error", () -> String.valueOf(Jobs.latestToastText()).contains(expected));
        // After a failed login the submit button is enabled again, so the user can retry.
        assertTrue(loginView.findViewById(R.id.view_login_submit).isEnabled());
    }

    @Test
    public void emptyAccountGivesTheCodesMessage() {
        submit("", "123456");
        // Unlike the wrong-password case, this reads the toast straight after the click. The
        // empty-account message must therefore already be showing when submit returns.
        assertTrue(Jobs.latestToastText().contains(loginView.getString(R.string.ex_username_not_found)));
    }
}
