/*
 * Robolectric tests sign in and drive the apps tab, the app store and its details screen, the
 * in-app web view, the timetable and QR scan results, checking screens, started intents and the
 * server's answers. openAppsTab and clickTile reach an app the way a user does;
 * openDetailsFromStore and operateFromAddApps reach an app's details and toggle it, and
 * statusInStore reads an app's state back from a newly opened store. Started screens are picked up
 * with Jobs.nextStarted and opened with Jobs.open, and the results they would return are delivered
 * by hand through Robolectric's shadows.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.view.AppDetailsActivity;
import cn.com.belterix.clover.view.AppStoreActivity;
import cn.com.belterix.clover.view.FleafWebView;

/** The apps tab of the main screen, the app store, the in-app web view, the timetable and scanning. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /** Signs in and opens the apps tab as the user does, returning the tab once its tiles are there. */
    public static JXTH5AppsFragment openAppsTab(String username) throws Exception {
        // Switches to the apps tab, then finds the tab among the main activity's fragments; if
        // several match, the last one in the list is kept.
        JXTMain main = Jobs.signIn(username);
        main.findViewById(R.id.widget_footer_applications).performClick();
        JXTH5AppsFragment apps = null;
        for (android.support.v4.app.Fragment f : main.fragments) {
            if (f instanceof JXTH5AppsFragment) {
                apps = (JXTH5AppsFragment) f;
            }
        }
        // Copied to an effectively final variable so the lambda below can read it.
        JXTH5AppsFragment shown = apps;
        Jobs.waitFor("the apps tab", () -> shown.getView() != null);
        GridView grid = apps.getView().findViewById(R.id.view_application_apps_list);
        // Returns only once the grid's adapter holds at least one tile.
        Jobs.waitFor("the app tiles", () -> grid.getAdapter().getCount() > 0);
        return apps;
    }

    /** Clicks the tile of the named app in a grid of the apps tab. */
    public static void clickTile(JXTH5AppsFragment apps, int gridId, String name) {
        GridView grid = apps.getView().findViewById(gridId);
        ListAdapter adapter = grid.getAdapter();
        // Linear search by name over the adapter; every item is cast to ClassApp, and the first
        // match is clicked with its index as both position and id.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((ClassApp) adapter.getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no tile has that name, rather than clicking nothing.
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void appsTabShowsTheServersBannersAndOpensAnH5AppSignedIn() throws Exception {
        JXTH5AppsFragment apps = openAppsTab("teacher1");
        // The slide show's first child is its ViewPager; two pages are expected from the server
        // for this account.
        ViewPager pages = (ViewPager) apps.slideShowView.getChildAt(0);
        Jobs.waitFor("the school's banners", () -> pages.getAdapter().getCount() == 2);
        // 个人云盘 and 我的应用, each with its own grid inside its section
        android.view.View tab = apps.getView();
        assertEquals("个人云盘", ((TextView) tab.findViewById(R.id.jxt_app_tv_my_data)).getText().toString());
        assertEquals("我的应用", ((TextView) tab.findViewById(R.id.jxt_app_tv_base_data)).getText().toString());
        // Each grid must sit directly inside its own section layout.
        assertEquals(tab.findViewById(R.id.layout_app_my_data), tab.findViewById(R.id.view_app_grid_mydata).getParent());
        assertEquals(tab.findViewById(R.id.layout_app_my_application), tab.findViewById(R.id.view_application_apps_list).getParent());
        assertTrue(Jobs.shownIds(tab).containsAll(java.util.Arrays.asList("view_app_grid_mydata", "view_application_apps_list")));
        org.junit.Assert.assertFalse(Jobs.shownIds(tab).contains("progressbar")); // no wheel turns at rest

        clickTile(apps, R.id.view_application_apps_list, "校园资讯");
        Intent intent = Jobs.nextStarted(apps.getActivity());
        assertEquals(FleafWebView.class.getName(), intent.getComponent().getClassName());
        Activity web = Jobs.open(intent);
        WebView view = web.findViewById(R.id.webview);
        // Waits until the loaded URL carries a ticket=ST- parameter, then checks it for the page
        // path, device=android and a tgt=TGT- parameter.
        Jobs.waitFor("the page with its service ticket",
                () -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("ticket=ST-"));
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("/page/news") && url.contains("device=android") && url.contains("tgt=TGT-"));
    }

    @Test
    public void scannedLinkOpensInTheWebViewWithThePlatformToken() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        cn.com.belterix.clover.album.tools.UIhelper.StartActionForScanQR(main);
        Intent scan = Jobs.nextStarted(main);
        // Feeds back a scan result as the scanner would, with the link in the result extra.
        Intent result = new Intent().putExtra("result", "http://jxt.schoolcloud.example/page/news");
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
        Activity web = Jobs.open(Jobs.nextStarted(main));
        WebView view = web.findViewById(R.id.webview);
        // The link must be loaded with a query appended, and the platform token sent as the token
        // header.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://jxt.schoolcloud.example/page/news?"));
        String token = cn.com.belterix.clover.AppContext.getInstance().getSettingManager().getPlatFormToken();
        assertTrue(token != null && !token.isEmpty());
        assertEquals(token, shadowOf(view).getLastAdditionalHttpHeaders().get("token"));

        // a link to another host gets neither the login ticket nor the platform token
        cn.com.belterix.clover.album.tools.UIhelper.StartActionForScanQR(main);
        // putExtra replaces the earlier link, so the same intent now carries the other host's
        // link.
        result.putExtra("result", "http://elsewhere.example/page/news");
        shadowOf(main).receiveResult(Jobs.nextStarted(main), Activity.RESULT_OK, result);
        WebView other = Jobs.open(Jobs.nextStarted(main)).findViewById(R.id.webview);
        assertTrue(shadowOf(other).getLastLoadedUrl().startsWith("http://elsewhere.example/page/news?"));
        org.junit.Assert.assertFalse(shadowOf(other).getLastLoadedUrl().contains("tgt="));
        // String.valueOf turns a null header map into the text null, which holds no token.
        org.junit.Assert.assertFalse(String.valueOf(shadowOf(other).getLastAdditionalHttpHeaders()).contains(token));
    }

    @Test
    public void sharedWebPageOpensInTheBrowser() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        // Opens the web view directly through UIhelper instead of through a tile.
        cn.com.belterix.clover.album.tools.UIhelper.goToWebView(main, "http://jxt.schoolcloud.example/page/news", "资讯", true);
        Activity web = Jobs.open(Jobs.nextStarted(main));
        web.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        android.widget.PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The header button opens a share popup; its browser button must start ACTION_VIEW for the
        // loaded URL with its query, and close the popup.
        share.getContentView().findViewById(R.id.btn_browser).performClick();
        Intent browser = Jobs.nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://jxt.schoolcloud.example/page/news?"));
        assertTrue(!share.isShowing());
    }

    @Test
    public void webFormGetsTheFileThePickerReturns() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        cn.com.belterix.clover.album.tools.UIhelper.goToWebView(main, "http://jxt.schoolcloud.example/page/news", "资讯", true);
        Activity web = Jobs.open(Jobs.nextStarted(main));
        WebView view = web.findViewById(R.id.webview);
        // A one-slot array holds the URIs the callback receives, since the lambda cannot assign a
        // local variable.
        android.net.Uri[][] given = new android.net.Uri[1][];
        // the page's file field asks the web view's chrome client for a file
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> given[0] = value, null);
        Intent chooser = Jobs.nextStarted(web);
        // The request is wrapped in a chooser intent; the real request is its EXTRA_INTENT, which
        // must be ACTION_GET_CONTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        android.net.Uri file = android.net.Uri.parse("content://media/external/file/7");
        // Returns one URI to the web activity; the chrome client's callback must get an array of
        // exactly that URI.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertTrue(given[0] != null && given[0].length == 1 && file.equals(given[0][0]));
    }

    /** Opens the store and, from it, the details of the named app. */
    private static Activity openDetailsFromStore(String appName) throws Exception {
        // Opens a new store screen and hands it to the overload that takes the store.
        return openDetailsFromStore((AppStoreActivity) Jobs.open(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), AppStoreActivity.class)), appName);
    }

    /** Opens, from the given store, the details of the named app; they show their title bar while they load. */
    private static Activity openDetailsFromStore(AppStoreActivity store, String appName) throws Exception {
        android.widget.ListView list = store.findViewById(R.id.app_store_list);
        // The list's adapter counts header rows, so this waits until it holds more than the
        // headers plus one.
        Jobs.waitFor("the store's apps", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        int position = -1;
        // Scans every row and keeps the last ClassApp with the name; rows that are not ClassApp,
        // such as headers, fail the instanceof check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ClassApp && appName.equals(((ClassApp) item).getName())) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        Intent intent = Jobs.nextStarted(store);
        assertEquals(AppDetailsActivity.class.getName(), intent.getComponent().getClassName());
        Activity details = Jobs.open(intent);
        // The details must already show their back and title texts, as HomeworkTest.topBar joins
        // them, before their content loads.
        assertEquals("返回\n应用详情\n", com.iflytek.eclass.views.HomeworkTest.topBar(details, R.id.header_back, R.id.header_title));
        return details;
    }

    /** The names of the apps the tab's grid shows. */
    private static String tiles(JXTH5AppsFragment apps) {
        // Joins the names with a space after each, so callers test membership with contains.
        ListAdapter adapter = ((GridView) apps.getView().findViewById(R.id.view_application_apps_list)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((ClassApp) adapter.getItem(i)).getName()).append(' ');
        }
        return names.toString();
    }

    /** Taps 添加应用 on the apps tab, 移除 or 添加 on the app's details in the store it opens, and comes back to the tab. */
    private static void operateFromAddApps(JXTH5AppsFragment apps, String appName, int done) throws Exception {
        // The add-app button opens the store, and from it the details of the named app.
        apps.getView().findViewById(R.id.app_tv_add_app).performClick();
        Activity details = openDetailsFromStore((AppStoreActivity) Jobs.open(Jobs.nextStarted(apps.getActivity())), appName);
        TextView button = details.findViewById(R.id.btn_operate);
        // vs_container becoming visible marks the details as loaded; the button is pressed only
        // then.
        Jobs.waitFor("the details", () -> details.findViewById(R.id.vs_container).getVisibility() == android.view.View.VISIBLE);
        button.performClick();
        // done is the label the button must show after the store answers: app_op_add after a
        // removal, app_op_remove after an add.
        Jobs.waitFor("the store's answer", () -> details.getString(done).equals(button.getText().toString()));
        apps.onResume(); // the main screen comes back when the store closes
    }

    @Test
    public void teacherAddsAnAppFromAddAppsAndSeesItInTheGrid() throws Exception {
        JXTH5AppsFragment apps = openAppsTab("teacher1");
        assertTrue(apps.getView().findViewById(R.id.app_tv_add_app).isShown());
        // The app starts in the grid, so pressing the button removes it and the label turns to
        // app_op_add; the second call adds it back.
        operateFromAddApps(apps, "课程表", R.string.app_op_add);
        Jobs.waitFor("the app gone from the grid", () -> !tiles(apps).contains("课程表"));
        operateFromAddApps(apps, "课程表", R.string.app_op_remove);
        Jobs.waitFor("the app in the grid", () -> tiles(apps).contains("课程表"));
    }

    @Test
    public void appStoreRemovesAndAddsBackAnApp() throws Exception {
        Jobs.signIn("student2");
        Activity details = openDetailsFromStore("课程表");
        TextView name = details.findViewById(R.id.tv_name);
        TextView button = details.findViewById(R.id.btn_operate);
        assertEquals("课程表", name.getText().toString());
        // For this account the app starts added, so the button offers removal.
        assertEquals(details.getString(R.string.app_op_remove), button.getText().toString());

        button.performClick();
        Jobs.waitFor("the app removed", () -> details.getString(R.string.app_op_add).equals(button.getText().toString()));
        // statusInStore reads the state from a newly opened store: 0 after removal, 1 after adding
        // back.
        assertEquals("0", statusInStore("课程表"));
        button.performClick();
        Jobs.waitFor("the app added", () -> details.getString(R.string.app_op_remove).equals(button.getText().toString()));
        assertEquals("1", statusInStore("课程表"));
    }

    @Test
    public void timetableAppShowsTheFirstClassAndSwitchesClassByTab() throws Exception {
        JXTH5AppsFragment apps = openAppsTab("teacher1");
        clickTile(apps, R.id.view_application_apps_list, "课程表");
        Activity timetable = Jobs.open(Jobs.nextStarted(apps.getActivity()));
        android.view.ViewGroup tabs = timetable.findViewById(R.id.ll_class_container);
        WebView page = timetable.findViewById(R.id.webview);
        // Two class tabs are expected; the page first loads user 10001's timetable for class 301
        // with some date, and tapping the second tab reloads it for class 302.
        Jobs.waitFor("the class tabs", () -> tabs.getChildCount() == 2);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches(
                ".*/services/lexin/u/10001/timetable/web\\?date=[^&]+&classId=301"));
        tabs.getChildAt(1).performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("classId=302"));
    }

    @Test
    public void timetableLeftBeforeItsClassesArriveClosesCleanly() throws Exception {
        JXTH5AppsFragment apps = openAppsTab("teacher1");
        clickTile(apps, R.id.view_application_apps_list, "课程表");
        // the class list answers only after the screen is gone: its request waits behind this one
        java.util.concurrent.CountDownLatch slowNetwork = new java.util.concurrent.CountDownLatch(1);
        // Queues a task that blocks AsyncTask's serial executor until the latch opens, so tasks
        // queued after it cannot run yet.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Builds the timetable screen from the intent the tile started and takes it through setup;
        // it is then left and destroyed while its request is held.
        org.robolectric.android.controller.ActivityController<? extends Activity> timetable = org.robolectric.Robolectric
                .buildActivity(cn.com.belterix.clover.view.NewTimeTableView.class, Jobs.nextStarted(apps.getActivity())).setup();
        timetable.get().findViewById(R.id.header_back).performClick();
        timetable.pause().stop().destroy();
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        // The serial executor runs tasks in order, so this marker runs only after everything
        // queued before it; once it has run, the held request has finished.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
        slowNetwork.countDown();
        Jobs.waitFor("the class list answered", answered::get);
        // Runs whatever those tasks posted to the main thread after the screen was destroyed; the
        // test passes if this throws nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedClassCodeOpensTheClassToJoin() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        cn.com.belterix.clover.album.tools.UIhelper.StartActionForScanQR(main);
        Intent scan = Jobs.nextStarted(main);
        // The param value of a scanned join link must reach the started screen as its classCode
        // extra.
        Intent result = new Intent().putExtra("result", "http://jxt.schoolcloud.example/join?param=C301");
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
        Intent intent = Jobs.nextStarted(main);
        assertEquals("C301", intent.getStringExtra("classCode"));
        Activity join = Jobs.open(intent);
        join.findViewById(R.id.qr_class_join).performClick();
        String joined = join.getString(R.string.join_class_success);
        // The join button must lead to the join-success toast once the server answers.
        Jobs.waitFor("the class joined", () -> String.valueOf(Jobs.latestToastText()).contains(joined));
    }

    @Test
    public void anAppNotAllowedForTheRoleCannotBeAdded() throws Exception {
        Jobs.signIn("student2");
        // This account may not add this app: the details show app_op_not_auth, and pressing the
        // button changes nothing.
        Activity details = openDetailsFromStore("花名册");
        TextView button = details.findViewById(R.id.btn_operate);
        Jobs.waitFor("the details", () -> details.findViewById(R.id.vs_container).getVisibility() == android.view.View.VISIBLE);
        assertEquals(details.getString(R.string.app_op_not_auth), button.getText().toString());
        button.performClick();
        // an add or remove would show the loading dialog while it asks the store
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(details.getString(R.string.app_op_not_auth), button.getText().toString());
        // The store reports -1 as this app's state for the account.
        assertEquals("-1", statusInStore("花名册"));
    }

    /** The store's state of an app for the user, as a newly opened store screen shows it. */
    private static String statusInStore(String appName) throws Exception {
        // Each call opens a new store screen, so the state is read from a fresh load rather than
        // from a screen opened earlier.
        AppStoreActivity store = (AppStoreActivity) Jobs.open(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), AppStoreActivity.class));
        android.widget.ListView list = store.findViewById(R.id.app_store_list);
        // One-slot holder the lambda fills; the scan repeats on each poll until the named app
        // appears, keeping the last match.
        String[] status = new String[1];
        Jobs.waitFor("the store's apps", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ClassApp && appName.equals(((ClassApp) item).getName())) {
                    status[0] = ((ClassApp) item).getAppStatus();
                }
            }
            return status[0] != null;
        });
        return status[0];
    }
}
