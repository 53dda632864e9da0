/*
 * Drives the profile card under Robolectric the way a user would: a viewer signs in through Jobs,
 * CommonUtil launches the card, and the test waits for its asynchronous load before tapping views.
 * Outcomes are checked through started intents, the latest dialog or toast, and raw HTTP calls to
 * the user service, which also seed data before a test. Tests that create a friendship undo it in
 * a finally block with a remove call, so that later runs again see the two users as strangers.
 */
package cn.com.belterix.clover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.JXTMain;
import com.iflytek.utilities.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** A user's profile card (SignatureActivity), opened as a feed avatar opens it. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /**
     * A uid and an action path are appended to this, as in BASE + "10003/friend/status?all=true".
     */
    private static final String BASE = "http://127.0.0.1/services/lexin/u/";

    /**
     * Signs the viewer in, lets CommonUtil start the profile page from the main screen, then takes
     * the intent it started and opens it, so the returned activity is the card itself.
     */
    private static Activity openCard(String viewer, String uid, String name, String role) throws Exception {
        JXTMain main = Jobs.signIn(viewer);
        CommonUtil.goPersonalProfilePage(main, new Intent(), uid, name, role, false, 0);
        return Jobs.open(Jobs.nextStarted(main));
    }

    /**
     * A body is written only when one is given. HttpURLConnection throws on an error status, so a
     * failed call fails the test rather than returning text.
     */
    static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // The "\A" delimiter makes the whole stream a single token, and an empty response yields
        // "" because hasNext is false.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /**
     * Depth-first search that returns the first visible view of the type. A matching view that is
     * not visible is passed over, but its children are still searched. Only the view's own
     * visibility is checked, not its parents'.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Matches the exact label and, unlike find, ignores visibility.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Opens the card of student1 for teacher3, who teaches another class, waits for it to load and taps "add friend". */
    private static Dialog askFriendship(Activity card) {
        // The card counts as loaded once the class label is filled in. The operate text must then
        // read as add-friend, which means the viewer is not yet a friend of the shown user.
        Jobs.waitFor("the card", () -> "三年级一班".contentEquals(
                ((TextView) card.findViewById(R.id.settings_profiles_class_tv)).getText()));
        TextView operate = ((SignatureActivity) card).headerView.getOperateTextView();
        assertEquals(card.getString(R.string.addnewfriends), operate.getText().toString());
        operate.performClick();
        // This is whichever dialog was shown last, expected here to be the note dialog opened by
        // the tap.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void teacherAsksAStudentForFriendship() throws Exception {
        Activity card = openCard("teacher3", "10003", "李小明", "student");
        try {
            Dialog dialog = askFriendship(card);
            ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("你好");
            // The button with the sys_delete_now label acts as the dialog's confirm.
            button(dialog.getWindow().getDecorView(), card.getString(R.string.sys_delete_now)).performClick();
            Button send = (Button) card.findViewById(R.id.settings_profiles_send_bt);
            Jobs.waitFor("the request sent",
                    () -> card.getString(R.string.waitingconfirm).contentEquals(send.getText()) && send.isShown());
            // The status of uid 10003 must now list 10006, the uid whose request the finally block
            // withdraws.
            assertTrue(http("GET", BASE + "10003/friend/status?all=true", null).contains("\"10006\""));
        } finally {
            // Runs even when an assertion fails, so a sent request never outlives the test.
            http("POST", BASE + "10006/friend/remove", "friendUid=10003");
        }
    }

    @Test
    public void aNoteOverTwentyCharactersIsNotSent() throws Exception {
        Activity card = openCard("teacher3", "10003", "李小明", "student");
        Dialog dialog = askFriendship(card);
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("一二三四五六七八九十一二三四五六七八九十一");
        button(dialog.getWindow().getDecorView(), card.getString(R.string.sys_delete_now)).performClick();
        // The dialog stays open and the warning toast appears, so no request reaches the server
        // and no cleanup is needed.
        assertEquals(card.getString(R.string.confirmapplyWarning), Jobs.latestToastText().trim());
        assertTrue(dialog.isShowing());
        assertFalse(http("GET", BASE + "10003/friend/status?all=true", null).contains("\"10006\""));
    }

    @Test
    public void parentMessagesTheirChildFromTheCard() throws Exception {
        Activity card = openCard("parent1", "10003", "李小明", "student");
        Button send = (Button) card.findViewById(R.id.settings_profiles_send_bt);
        // Waits for a click listener as well as visibility, since clicking before the card wires
        // the button would start nothing.
        Jobs.waitFor("the card", () -> send.isShown() && send.hasOnClickListeners());
        send.performClick();
        Intent chat = Jobs.nextStarted(card);
        assertEquals(FleafChatView.class.getName(), chat.getComponent().getClassName());
        assertEquals("10003", chat.getStringExtra("key_contact_id"));
        assertEquals("李小明", chat.getStringExtra("key_contact_name"));
        // The card finishes itself once the chat opens.
        assertTrue(card.isFinishing());
    }

    @Test
    public void teacherOpensAStudentsPersonalSpaceFromTheCard() throws Exception {
        // nanoTime makes the text unique, so an older post cannot satisfy the wait.
        String content = "我的画 " + System.nanoTime();
        http("POST", "http://rest.schoolcloud.example/api?format=json&method=jx.upload.beforeinfo&ownerId=10003",
                "classIds=301&attachInfo=%5B%5D&content=" + java.net.URLEncoder.encode(content, "UTF-8"));
        Activity card = openCard("teacher1", "10003", "李小明", "student");
        Jobs.waitFor("the card", () -> "三年级一班".contentEquals(
                ((TextView) card.findViewById(R.id.settings_profiles_class_tv)).getText()));
        card.findViewById(R.id.view_settings_profiles_room_ll).performClick();
        // Reads from the application's shadow rather than the card's, so an activity started
        // through the application context is also caught.
        Intent space = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("10003", space.getStringExtra("user_id"));
        Activity feeds = Jobs.open(space);
        // Each adapter row is rendered with getView and its text is collected, so rows that are
        // not laid out on screen still count.
        Jobs.waitFor("the student's post", () -> {
            StringBuilder shown = new StringBuilder();
            for (android.widget.ListView list : ChatTest.views(feeds.getWindow().getDecorView(), android.widget.ListView.class)) {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Jobs.collectText(list.getAdapter().getView(i, null, list), shown);
                }
            }
            return shown.toString().contains(content);
        });
    }

    @Test
    public void teacherDeletesAFriendFromTheCard() throws Exception {
        // User 10001 applies to 10003, and the response's data field holds the apply id that 10003
        // then accepts, so the two are friends before the card opens.
        String applyId = new org.json.JSONObject(http("POST", BASE + "10001/friend/apply", "friendUid=10003&script=")).getString("data");
        http("POST", BASE + "10003/friend/apply/deal", "applyId=" + applyId + "&agree=true");
        try {
            Activity card = openCard("teacher1", "10003", "李小明", "student");
            TextView operate = ((SignatureActivity) card).headerView.getOperateTextView();
            // The opmore label replaces add-friend only on a friend's card.
            Jobs.waitFor("the friend's card", () -> card.getString(R.string.opmore).contentEquals(operate.getText()));
            operate.performClick();
            View delete = card.findViewById(R.id.ll_delete_friend);
            assertTrue(delete.isShown());
            // The expected text includes the trailing newline that ChatTest.text produces for this
            // row.
            assertEquals("删除好友\n", ChatTest.text(delete));
            delete.performClick();
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), card.getString(R.string.confirm)).performClick();
            // After the confirm, the card must fall back to the stranger's add-friend label, and
            // the server must agree.
            Jobs.waitFor("the card of a stranger again", () -> card.getString(R.string.addnewfriends).contentEquals(operate.getText()));
            assertFalse(http("GET", BASE + "10001/friend/status?all=true", null).contains("\"10003\""));
        } finally {
            http("POST", BASE + "10001/friend/remove", "friendUid=10003");
        }
    }

    @Test
    public void teacherCallsTheParentOfAStudentFromTheCard() throws Exception {
        Activity card = openCard("teacher1", "10002", "李妈妈", "parent");
        TextView phone = (TextView) card.findViewById(R.id.setttings_profiles_telephone_tv);
        // The call icon is tapped only after the number has loaded.
        Jobs.waitFor("the parent's number", () -> "13800000002".contentEquals(phone.getText()));
        card.findViewById(R.id.call_telephone_iv).performClick();
        Intent dial = Jobs.nextStarted(card);
        // The card opens the dialer with a tel: URI, not a direct call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }
}
