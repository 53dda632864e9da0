/*
 * Exercises chat, class-circle counts, groups, pictures, videos and friendships end to end. The
 * app signs in under Robolectric with its started services run by hand. A second Smack
 * XMPPConnection logs in as another seeded user, sends messages into the app and collects what the
 * app sends out. The peer and peerInbox fields are shared between helpers and tests, and tearDown
 * closes both the peer and the app's connection after every test. Message bodies are JSON with a
 * random cb extension namespace used as the message's uuid for receipts; group messages carry a
 * suffix naming the class.
 */
package cn.com.belterix.clover.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrazo.multiselectalbum.ImageGridActivity;

import com.iflytek.JXTMain;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.views.ClassCircleTest;
import com.iflytek.eclass.views.HomeworkTest;
import com.iflytek.eclass.views.RelativeActivity;
import com.iflytek.clouddisk.UrlConst;
import com.iflytek.utilities.SlipButton;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.extension.SimplePacketExtension;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;

/** Chat over prosody: messages come in to the recent list and the chat screen, replies go out. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The second XMPP client, logged in as another user by connectPeer. Each connectPeer call
     * replaces it without disconnecting the old one, which is why the seven-chat test disconnects
     * it first itself.
     */
    private XMPPConnection peer;
    /**
     * Created on peer before its login, so it also holds the messages stored while the peer was
     * offline. Collectors created later by a test see only traffic from that point on.
     */
    private PacketCollector peerInbox;

    @After
    public void tearDown() {
        // Tests that never connect a peer leave this field null.
        if (peer != null) {
            peer.disconnect();
        }
        // Also closes the app's own chat connection, so the next test's sign-in does not start
        // inside the previous user's session.
        XmppConnectTool.getInstance(null).closeConnection();
    }

    /** Runs the services the main screen started (the daemon starts the chat service), as the system would. */
    private static void runStartedServices() throws Exception {
        Intent intent;
        // Robolectric records started services without running them. Each recorded intent is
        // popped and its class is created and started, until the queue is empty, so services
        // started by a service in this loop get run too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Calls startCommand with no flags and start id 1, after create.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private static String text(ListAdapter adapter, int position, ListView parent) {
        StringBuilder out = new StringBuilder();
        // Inflates a new row view with no convertView instead of reading the row on screen, so
        // rows scrolled out of view can be read too.
        Jobs.collectText(adapter.getView(position, null, parent), out);
        return out.toString();
    }

    /** Whether the 消息 row that shows the given text shows a count of unread messages. */
    private static boolean unreadShown(ListView list, String shown) {
        // rowOf finds the index of the row that shows the text. That row is inflated anew and the
        // visibility of its unread badge is read.
        return list.getAdapter().getView(HomeworkTest.rowOf(list, shown), null, list).findViewById(R.id.item_recent_unread).getVisibility() == View.VISIBLE;
    }

    private static String allText(ListView list) {
        StringBuilder out = new StringBuilder();
        // Joins the text of every row. Tests look for substrings of this, so they do not depend on
        // which row holds a message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(list.getAdapter(), i, list));
        }
        return out.toString();
    }

    private static String extension(Message message, String name) {
        // Returns the namespace of the first extension with the given element name, or null if
        // there is none. The namespace carries the value: a uuid for cb, or the chat kind for ff,
        // such as c2c.
        for (org.jivesoftware.smack.packet.PacketExtension e : message.getExtensions()) {
            if (name.equals(e.getElementName())) {
                return e.getNamespace();
            }
        }
        return null;
    }

    private Message send(String to, String body) {
        // Addresses the app's user at the peer's service name as a one-to-one chat. The random
        // namespace of the cb extension serves as the message's uuid.
        Message message = new Message(to + "@" + peer.getServiceName(), Message.Type.chat);
        message.setBody(body);
        SimplePacketExtension cb = new SimplePacketExtension("cb");
        cb.setNamespace(java.util.UUID.randomUUID().toString());
        message.addExtension(cb);
        peer.sendPacket(message);
        return message;
    }

    /** Signs in and runs the chat service the main screen starts, once any earlier user's chat is closed. */
    static JXTMain signInOnline(String username) throws Exception {
        // Closed first so the app's single shared connection is not still logged in as the
        // previous user when the new user's chat service starts.
        XmppConnectTool.getInstance(null).closeConnection();
        JXTMain main = Jobs.signIn(username);
        // The main screen only asks for its services to start. Running them here is what actually
        // logs the app into chat.
        runStartedServices();
        // Waits on the shared login status so that no test sends a message before the app's user
        // is online.
        Jobs.waitFor("the chat login", () -> LoginObservable.getInstance().getCurStatus() == LoginObservable.LoginStatus.SUCCESS);
        return main;
    }

    /** Signs in online and connects another seeded user to prosody. */
    private JXTMain signInOnlineWithPeer(String username, String peerId) throws Exception {
        JXTMain main = signInOnline(username);
        connectPeer(main, peerId);
        return main;
    }

    private void connectPeer(android.content.Context context, String peerId) throws Exception {
        // The peer uses the same XMPP domain that the app stored under service_name in its
        // account_settings preferences when it signed in.
        String domain = context.getSharedPreferences("account_settings", 0).getString("service_name", "");
        ConnectionConfiguration config = new ConnectionConfiguration(UrlConfig.DEFAULT_XMPP_HOST, UrlConfig.DEFAULT_XMPP_PORT, domain);
        // Security mode disabled: the peer's connection does not negotiate TLS with the server.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(config);
        peer.connect();
        // collecting before the login, which brings the messages kept while the peer was offline
        peerInbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        peer.login(peerId, "123456", "test");
    }

    @Test
    public void messageFromParentShowsInRecentListAndReplyReachesParent() throws Exception {
        JXTMain main = signInOnlineWithPeer("teacher1", "10002");
        // A second collector, created after the peer's login. The reply is searched only among
        // messages that arrive from now on, not among stored offline ones.
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));

        // nanoTime makes the text unique to this run, so messages left on the server by earlier
        // runs cannot satisfy the waits.
        String hello = "hello " + System.nanoTime();
        // The JSON body has t 1 for a text message (pictures use 2 and videos 4 further down), msg
        // for the text and name for the sender name shown in the app.
        send("10001", "{\"t\":1,\"msg\":\"" + hello + "\",\"name\":\"李妈妈\"}");

        RecentMessageFragment recent = (RecentMessageFragment) main.fragments.get(0);
        ListView list = (ListView) recent.getView().findViewById(R.id.recent_msg_list);
        Jobs.waitFor("the message in the recent list", () -> allText(list).contains(hello));
        // Scans rows until one holds the text. The wait above ensures such a row exists before the
        // loop starts.
        int row = 0;
        while (!text(list.getAdapter(), row, list).contains(hello)) {
            row++;
        }
        assertTrue(text(list.getAdapter(), row, list).contains("李妈妈"));
        // performItemClick with a null view passes the row as both the position and the id.
        list.performItemClick(null, row, row);
        FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(main));
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        Jobs.waitFor("the conversation", () -> allText(messages).contains(hello));

        String reply = "reply " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(reply);
        chat.findViewById(R.id.chat_send).performClick();
        // received waits up to 30 seconds for a message whose body contains the reply.
        Message got = received(inbox, reply);
        assertTrue("the parent gets the reply", got != null);
        // The ff extension's namespace names the chat kind, and c2c is the kind expected for a
        // one-to-one chat.
        assertEquals("c2c", extension(got, "ff"));
        // the receiver's receipt (a body-less message with the uuid) turns the row from sending to sent
        Jobs.waitFor("the sending mark", () -> allText(messages).contains(chat.getString(R.string.chat_sending)));
        // Sent back to got.getFrom(), the full address the reply came from, so the receipt reaches
        // the app's session. It carries the same cb namespace as the reply it confirms.
        Message receipt = new Message(got.getFrom(), Message.Type.chat);
        SimplePacketExtension cb = new SimplePacketExtension("cb");
        cb.setNamespace(extension(got, "cb"));
        receipt.addExtension(cb);
        peer.sendPacket(receipt);
        Jobs.waitFor("the message marked sent", () -> !allText(messages).contains(chat.getString(R.string.chat_sending)));
        // a one-to-one chat has no album, so its picture picker offers no saving
        assertEquals(View.GONE, pick(chat, R.id.chat_picture, "p.jpg").findViewById(R.id.save_option).getVisibility());
    }

    /**
     * A narrow 320dp screen, where a two-digit badge has the least room inside its tab.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the count measured as drawn
    public void messagesTabCountsChatsThatCameInOnAnotherTabUntilTheyAreRead() throws Exception {
        JXTMain main = signInOnlineWithPeer("teacher4", "10003");
        // Switches to the apps tab first, so the incoming chats are counted on the messages tab
        // instead of being seen at once.
        main.findViewById(R.id.widget_footer_applications).performClick();
        Jobs.waitFor("the app tiles", () -> main.findViewById(R.id.view_application_apps_list) != null
                && ((GridView) main.findViewById(R.id.view_application_apps_list)).getCount() > 0);
        View tab = main.findViewById(R.id.widget_footer_conversation);
        // The badge of the messages tab is found by its tag, xmpp_badge_0.
        TextView count = (TextView) tab.findViewWithTag("xmpp_badge_0");
        String hello = "hello " + System.nanoTime();
        for (int i = 0; i < 10; i++) {
            send("10007", "{\"t\":1,\"msg\":\"" + hello + " " + i + "\",\"name\":\"李小明\"}");
        }
        // isLayoutRequested being false means the badge has been laid out since its text became
        // 10. Only then do getLeft and getRight below reflect the two-digit width.
        Jobs.waitFor("the 消息 tab's count", () -> count.isShown() && "10".contentEquals(count.getText()) && !count.isLayoutRequested());
        // Both edges are in the tab's own coordinates, so the range 0 to the tab's width is the
        // tab's box.
        assertTrue("the count whole inside the tab: " + count.getRight(), count.getLeft() >= 0 && count.getRight() <= tab.getWidth());
        main.findViewById(R.id.widget_footer_conversation).performClick();
        ListView list = (ListView) main.fragments.get(0).getView().findViewById(R.id.recent_msg_list);
        Jobs.waitFor("the message in the recent list", () -> allText(list).contains(hello));
        int row = HomeworkTest.rowOf(list, hello);
        list.performItemClick(null, row, row);
        Jobs.open(Jobs.nextStarted(main));
        // Opening the chat marks all ten messages as read, so the badge hides.
        Jobs.waitFor("the count gone once read", () -> !count.isShown());
    }

    @Test
    public void commentAndLikeOnTheTeachersPostAreCountedInTheMeTabsRelatedRowUntilItIsOpened() throws Exception {
        JXTMain main = signInOnline("teacher4");
        // circleLine opens the class tab once so that its line view exists. The returned reference
        // is still used after the tabs are switched.
        TextView line = circleLine(main);
        main.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.relatede_me_new_msg_count) != null);
        // Posts as user 10007 for user 10002, then pulls the new feed's id out of the JSON reply.
        // (?s) lets .* cross newlines, and the greedy leading .* picks the last "id": number
        // followed by a closing brace: for {"data": {"id": 42}} the result is 42.
        String feedId = ClassCircleTest.call("jx.upload.beforeinfo", "ownerId=10007&labelIds=", "userIds=10002&attachInfo=%5B%5D&content=spring")
                .replaceAll("(?s).*\"id\": (\\d+)\\}.*", "$1");
        TextView count = (TextView) main.findViewById(R.id.relatede_me_new_msg_count);
        // A comment by user 10002 on the teacher's post counts as 1.
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10002&feedId=" + feedId, "content=ok");
        Jobs.waitFor("the count of the comment", () -> count.isShown() && "1".contentEquals(count.getText()));
        ClassCircleTest.call("jx.feed.operate", "userId=10002&operation=like&isDelete=false&feedId=" + feedId, null);
        Jobs.waitFor("the count of the comment and the like", () -> "2".contentEquals(count.getText()));
        // Both the me tab's count and the circle's line show the sum of comments and likes.
        assertEquals("与我相关 2", line.getText().toString());

        // another account signed in on the same phone sees none of them
        JXTMain other = signInOnline("teacher3");
        TextView otherLine = circleLine(other);
        other.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> other.findViewById(R.id.relatede_me_new_msg_count) != null);
        assertTrue(!other.findViewById(R.id.relatede_me_new_msg_count).isShown() && otherLine.getVisibility() == View.GONE);
        // the process ends with its counts; three more come while teacher4 is signed out, and the next sign-in counts all 5
        cn.com.belterix.lechat.core.model.XmppMsgController.jxCommentCounter.set(0);
        cn.com.belterix.lechat.core.model.XmppMsgController.jxPraiseCounter.set(0);
        for (int i = 0; i < 3; i++) {
            ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10002&feedId=" + feedId, "content=more" + i);
        }
        JXTMain restarted = signInOnline("teacher4");
        TextView restartedLine = circleLine(restarted);
        restarted.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> restarted.findViewById(R.id.relatede_me_new_msg_count) != null);
        TextView restartedCount = (TextView) restarted.findViewById(R.id.relatede_me_new_msg_count);
        // 2 from before plus 3 while signed out gives 5, on both the me tab and the circle line.
        Jobs.waitFor("all 5 counted on both", () -> "5".contentEquals(restartedCount.getText()) && "与我相关 5".contentEquals(restartedLine.getText()));
        restarted.findViewById(R.id.reletve_me).performClick();
        // The row starts RelativeActivity. The test only checks the intent without opening it, and
        // the counts must still clear.
        assertEquals(RelativeActivity.class.getName(), Jobs.nextStarted(restarted).getComponent().getClassName());
        Jobs.waitFor("both counts gone once 与我相关 was opened", () -> !restartedCount.isShown() && restartedLine.getVisibility() == View.GONE);

        // signed in again, what was seen counts no more: one more comment reads 1
        JXTMain again = signInOnline("teacher4");
        TextView lineAgain = circleLine(again);
        again.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> again.findViewById(R.id.relatede_me_new_msg_count) != null);
        TextView countAgain = (TextView) again.findViewById(R.id.relatede_me_new_msg_count);
        // Counts already seen do not come back after a new sign-in: nothing is shown until a new
        // comment arrives.
        assertTrue(!countAgain.isShown() && lineAgain.getVisibility() == View.GONE);
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10002&feedId=" + feedId, "content=again");
        Jobs.waitFor("the count of the new comment", () -> countAgain.isShown() && "1".contentEquals(countAgain.getText()));
        // Opening the class tab shows the circle line at 1. Tapping it must clear both counts as
        // well.
        again.findViewById(R.id.widget_footer_classroom).performClick();
        Jobs.waitFor("the circle's line", () -> lineAgain.isShown() && "与我相关 1".contentEquals(lineAgain.getText()));
        lineAgain.performClick();
        assertEquals(RelativeActivity.class.getName(), Jobs.nextStarted(again).getComponent().getClassName());
        Jobs.waitFor("both counts gone once opened from the circle", () -> !lineAgain.isShown() && countAgain.getVisibility() == View.GONE);
    }

    @Test
    public void teachersPostsAreCountedOnTheClassTabUntilItIsOpenedAndNotForTheNextAccount() throws Exception {
        JXTMain main = signInOnline("teacher1");
        main.findViewById(R.id.widget_footer_applications).performClick();
        // A suffix unique to this run, URL-encoded together with each post's text below.
        String stamp = " " + System.nanoTime();
        for (String post : new String[] {"春游通知", "运动会通知"}) {
            // Posts by user 10006 to class 302, which the test expects teacher1's class tab to
            // count.
            ClassCircleTest.call("jx.upload.beforeinfo", "ownerId=10006&labelIds=", "classIds=302&attachInfo=%5B%5D&content="
                    + java.net.URLEncoder.encode(post + stamp, "UTF-8"));
        }
        TextView count = (TextView) main.findViewById(R.id.tweet_new_msg_count);
        Jobs.waitFor("the count of teacher3's posts", () -> count.isShown() && "2".contentEquals(count.getText()));
        // the count is the 班级 tab's own, wherever the tab stands
        assertEquals(main.findViewById(R.id.widget_footer_classroom), count.getParent());
        main.findViewById(R.id.widget_footer_classroom).performClick();
        // The list view exists only once the tab is shown, hence the null check before reading it.
        // Opening the tab must both list the posts and clear the count.
        Jobs.waitFor("both posts listed and the count gone", () -> !count.isShown() && main.findViewById(R.id.trends_listview_all) != null
                && allText((ListView) main.findViewById(R.id.trends_listview_all)).contains("春游通知" + stamp)
                && allText((ListView) main.findViewById(R.id.trends_listview_all)).contains("运动会通知" + stamp));

        // teacher1 signs out with a count; teacher3, signing in on that login screen, has none
        main.findViewById(R.id.widget_footer_applications).performClick();
        // A third post, made while another tab is shown, brings the count back to 1.
        ClassCircleTest.call("jx.upload.beforeinfo", "ownerId=10006&labelIds=", "classIds=302&attachInfo=%5B%5D&content=more");
        Jobs.waitFor("the count of the next post", () -> count.isShown() && "1".contentEquals(count.getText()));
        main.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.me_settiing) != null);
        main.findViewById(R.id.me_settiing).performClick();
        android.app.Activity settings = Jobs.open(Jobs.nextStarted(main));
        // Going offline from settings returns to a login screen. Signing in there as a different
        // teacher must start with no count.
        settings.findViewById(R.id.view_settings_offline).performClick();
        android.app.Activity login = Jobs.open(Jobs.nextStarted(settings));
        ((EditText) login.findViewById(R.id.view_login_username)).setText("teacher3");
        ((EditText) login.findViewById(R.id.view_login_password)).setText("123456");
        login.findViewById(R.id.view_login_submit).performClick();
        JXTMain next = (JXTMain) Jobs.open(Jobs.nextStarted(login));
        // teacher1's pending count of 1 must not carry over to teacher3.
        assertTrue(!next.findViewById(R.id.tweet_new_msg_count).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    public void twoQuickTapsOnTheShownTabMoveToTheNextUnreadChatOrListTheNewPostsAndOneTapDoesNeither() throws Exception {
        JXTMain main = signInOnline("teacher1");
        // 消息, teacher1's first tab: a chat from each of seven users, more rows than the screen holds, all unread
        for (String from : new String[] {"10", "10002", "10003", "10004", "10005", "10006", "10007"}) {
            if (peer != null) {
                peer.disconnect();
            }
            connectPeer(main, from);
            send("10001", "{\"t\":1,\"msg\":\"hi " + from + ".\",\"name\":\"" + from + "\"}");
        }
        View chatTab = main.findViewById(R.id.widget_footer_conversation);
        ListView chats = (ListView) main.fragments.get(0).getView().findViewById(R.id.recent_msg_list);
        Jobs.waitFor("the seven chats", () -> allText(chats).contains("hi 10.") && allText(chats).contains("hi 10007."));
        // pause moves both clocks, so the taps below are spaced the way a user's would be.
        pause(1000);
        chatTab.performClick();
        pause(1000);
        // A single tap after a one-second gap must not scroll the list.
        assertEquals("one tap leaves the list where it is", 0, chats.getFirstVisiblePosition());
        chatTab.performClick();
        pause(200);
        chatTab.performClick();
        pause(200);
        // Two taps 200 ms apart count as a double tap and bring the next unread row to the top.
        assertEquals("two quick taps move it to the next unread chat", 1, chats.getFirstVisiblePosition());
        // Each round double-taps after a one-second gap. row is the index the list should start at
        // next, counting up from 2; top starts at 1 only to enter the loop. While the list can
        // scroll, top must equal row or the list must have reached its end. If it was at the end
        // before the taps, top must go back to 0, which ends the loop.
        for (int row = 2, top = 1; top != 0; row++) { // on to the end of the list, then back to the unread chat at the top
            boolean atEnd = !chats.canScrollList(1);
            pause(1000);
            chatTab.performClick();
            pause(200);
            chatTab.performClick();
            pause(200);
            top = chats.getFirstVisiblePosition();
            assertTrue("two quick taps move down to the next unread chat, at the end of the list back to the top: " + top,
                    atEnd ? top == 0 : top == row || !chats.canScrollList(1));
        }

        // 班级: opened, it lists teacher3's first post; her second is counted on the tab
        String stamp = " " + System.nanoTime();
        View classTab = main.findViewById(R.id.widget_footer_classroom);
        TextView count = (TextView) main.findViewById(R.id.tweet_new_msg_count);
        for (String post : new String[] {"春游通知", "运动会通知"}) {
            ClassCircleTest.call("jx.upload.beforeinfo", "ownerId=10006&labelIds=", "classIds=302&attachInfo=%5B%5D&content="
                    + java.net.URLEncoder.encode(post + stamp, "UTF-8"));
            // Each post is awaited at a count of 1. For the first, nothing else is unseen; for the
            // second, opening the tab after the first one cleared the count.
            Jobs.waitFor("the count of " + post, () -> count.isShown() && "1".contentEquals(count.getText()));
            // Only the first round opens the tab. The second post arrives while the tab is already
            // shown and still raises its count.
            if (!classTab.isSelected()) {
                classTab.performClick();
                Jobs.waitFor("the first post listed and its count gone", () -> !count.isShown() && main.findViewById(R.id.trends_listview_all) != null
                        && allText((ListView) main.findViewById(R.id.trends_listview_all)).contains("春游通知" + stamp));
            }
        }
        ListView circle = (ListView) main.findViewById(R.id.trends_listview_all);
        pause(1000);
        classTab.performClick();
        pause(1000);
        // A single tap neither lists the new post nor clears the count.
        assertTrue("one tap leaves the count and the list", count.isShown() && !allText(circle).contains("运动会通知" + stamp));
        classTab.performClick();
        pause(200);
        classTab.performClick();
        // A double tap loads the new post into the list and clears the count.
        Jobs.waitFor("two quick taps list the post and clear the count", () -> !count.isShown() && allText(circle).contains("运动会通知" + stamp));
    }

    /** A user's pause between taps: the time passes on the phone's clock and the wall clock alike. */
    private static void pause(long millis) throws InterruptedException {
        // sleep moves the wall clock, and idleFor moves the main looper's clock and runs any tasks
        // that fall due within that time.
        Thread.sleep(millis);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void commentAndLikeOnAPostAParentMadeAsHerChildAreCountedForHerAndTheChild() throws Exception {
        JXTMain main = signInOnlineWithPeer("parent1", "10003"); // the child, online on another phone
        TextView line = circleLine(main);
        main.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.relatede_me_new_msg_count) != null);
        TextView count = (TextView) main.findViewById(R.id.relatede_me_new_msg_count);
        // a parent posts in the circle as her child, so the post is the child's
        String feedId = ClassCircleTest.call("jx.upload.beforeinfo", "ownerId=10003&labelIds=", "classIds=301&attachInfo=%5B%5D&content=picnic")
                .replaceAll("(?s).*\"id\": (\\d+)\\}.*", "$1");
        // User 10001 comments on the child's post and then likes it.
        ClassCircleTest.call("jx.asynchronization.feed.comment", "userId=10001&feedId=" + feedId, "content=ok");
        ClassCircleTest.call("jx.feed.operate", "userId=10001&operation=like&isDelete=false&feedId=" + feedId, null);
        // Both are counted for the parent, even though the post's owner is the child.
        Jobs.waitFor("her counts of both", () -> "2".contentEquals(count.getText()) && "与我相关 2".contentEquals(line.getText()));
        main.findViewById(R.id.reletve_me).performClick();
        assertEquals(RelativeActivity.class.getName(), Jobs.nextStarted(main).getComponent().getClassName());
        Jobs.waitFor("both counts gone once 与我相关 was opened", () -> !count.isShown() && line.getVisibility() == View.GONE);
        // the child, the post's owner, is told of both as before
        String notice = "\"feedId\": " + feedId + ",";
        // Each call to received consumes the next matching message. The first notice must be the
        // comment's and the second the like's, so the comment's notice has to arrive first.
        assertTrue(received(peerInbox, notice).getBody().contains("jx_comment") && received(peerInbox, notice).getBody().contains("jx_praise"));
    }

    /** The 班级 tab's line that counts the comments and likes on the user's posts, once the tab was opened. */
    private static TextView circleLine(JXTMain main) {
        // The tab click is what creates the line view, hence the wait before findViewById.
        main.findViewById(R.id.widget_footer_classroom).performClick();
        Jobs.waitFor("the circle tab", () -> main.findViewById(R.id.new_num) != null);
        return (TextView) main.findViewById(R.id.new_num);
    }

    /** The message with the given text the peer gets within 30 seconds, or null. */
    private static Message received(PacketCollector inbox, String text) {
        // Reads until 30 seconds have passed. Messages without the text are taken and dropped, so
        // a later call will not see them.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Jobs.waitFor("a message", () -> true);
            // nextResult(200) waits at most 200 ms and returns null if nothing has arrived.
            Message m = (Message) inbox.nextResult(200);
            if (m != null && m.getBody() != null && m.getBody().contains(text)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void textsSentFromCardsAreListedUnderTheReceiversAndForThemUnderTheSender() throws Exception {
        // Each entry holds the user id, the name the app shows, and the login name used to sign in
        // later.
        String[][] students = {{"10003", "李小明", "student1"}, {"10004", "张小红", "student2"}};
        String stamp = " " + System.nanoTime();
        JXTMain teacher = signInOnline("teacher1");
        for (String[] student : students) {
            com.iflytek.utilities.CommonUtil.goPersonalProfilePage(teacher, new Intent(), student[0], student[1], "student", false, 0);
            android.app.Activity card = Jobs.open(Jobs.nextStarted(teacher));
            Button send = (Button) card.findViewById(R.id.settings_profiles_send_bt);
            // hasOnClickListeners makes sure the button is wired up, not only visible.
            Jobs.waitFor("the card", () -> send.isShown() && send.hasOnClickListeners());
            send.performClick();
            FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(card));
            ((EditText) chat.findViewById(R.id.chat_input)).setText(student[1] + stamp);
            chat.findViewById(R.id.chat_send).performClick();
            Jobs.waitFor("the text sent", () -> allText((ListView) chat.findViewById(R.id.chat_list)).contains(student[1] + stamp));
        }
        // A second sign-in as the same teacher checks that the rows are still there on a freshly
        // built main screen.
        JXTMain main = signInOnline("teacher1");
        ListView list = (ListView) main.fragments.get(0).getView().findViewById(R.id.recent_msg_list);
        for (String[] student : students) {
            // the row and the chat it opens are named after the receiver, not the teacher who sent the text
            Jobs.waitFor("the chat in the recent list", () -> allText(list).contains(student[1] + "\n" + student[1] + stamp));
            int row = 0;
            while (!text(list.getAdapter(), row, list).contains(student[1] + stamp)) {
                row++;
            }
            list.performItemClick(null, row, row);
            FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(main));
            assertEquals(student[1], ((TextView) chat.findViewById(R.id.header_title)).getText().toString());
        }
        for (String[] student : students) {
            // Each student signs in online in turn and must see the text under the sender's name.
            JXTMain receiver = signInOnline(student[2]);
            // the messages tab, second for a student
            ((ViewGroup) receiver.findViewById(R.id.widget_footer_tabs)).getChildAt(1).performClick();
            RecentMessageFragment recent = (RecentMessageFragment) receiver.fragments.get(1);
            Jobs.waitFor("the messages tab", () -> recent.getView() != null);
            ListView rows = (ListView) recent.getView().findViewById(R.id.recent_msg_list);
            Jobs.waitFor("the text under the teacher's name", () -> allText(rows).contains("王老师\n" + student[1] + stamp));
        }
    }

    @Test
    public void feedbackFromSettingsReachesTheSystemAdministrator() throws Exception {
        // Peer 10 is the account the test expects the feedback to reach.
        JXTMain main = signInOnlineWithPeer("teacher1", "10");
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        main.findViewById(R.id.widget_footer_me).performClick();
        Jobs.waitFor("the me tab", () -> main.findViewById(R.id.me_settiing) != null);
        main.findViewById(R.id.me_settiing).performClick();
        android.app.Activity settings = Jobs.open(Jobs.nextStarted(main));
        settings.findViewById(R.id.view_settings_feedback).performClick();
        FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(settings));
        String feedback = "建议 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(feedback);
        chat.findViewById(R.id.chat_send).performClick();
        assertTrue("the administrator gets the feedback", received(inbox, feedback) != null);
    }

    /** 李妈妈 sends hello; it is long-pressed in her chat and forwarded to 三年级一班. Returns the group chat's start. */
    private Intent forwardToClassGroup(JXTMain main, String hello) throws Exception {
        // The message arrives from the peer before the chat is opened.
        send("10001", "{\"t\":1,\"msg\":\"" + hello + "\",\"name\":\"李妈妈\"}");
        cn.com.belterix.clover.utils.UIUtils.toChatView(main, "10002", "李妈妈");
        FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(main));
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        Jobs.waitFor("the message", () -> allText(messages).contains(hello));
        int row = 0;
        while (!text(messages.getAdapter(), row, messages).contains(hello)) {
            row++;
        }
        // Calls the long-click listener directly with the row index, which opens the group list
        // for forwarding.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, row, row);
        StudentsGroupActivity groups = (StudentsGroupActivity) Jobs.open(Jobs.nextStarted(chat));
        ListView list = (ListView) groups.findViewById(R.id.listView);
        Jobs.waitFor("the groups", () -> allText(list).contains("三年级一班"));
        int group = 0;
        while (!text(list.getAdapter(), group, list).contains("三年级一班")) {
            group++;
        }
        list.performItemClick(null, group, group);
        // The confirm dialog's buttons are gathered in tree order, and the last one is pressed to
        // confirm.
        List<Button> buttons = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        buttons.get(buttons.size() - 1).performClick();
        // Returns the started intent without opening it, so a caller can open it or build it under
        // a controller.
        return Jobs.nextStarted(groups);
    }

    @Test
    public void longPressedMessageIsForwardedToAClassGroup() throws Exception {
        JXTMain main = signInOnlineWithPeer("teacher1", "10002");
        String hello = "forward " + System.nanoTime();
        FleafChatView groupChat = (FleafChatView) Jobs.open(forwardToClassGroup(main, hello));
        assertEquals("三年级一班", ((android.widget.TextView) groupChat.findViewById(R.id.header_title)).getText().toString());
        ListView groupMessages = (ListView) groupChat.findViewById(R.id.chat_list);
        Jobs.waitFor("the forwarded message", () -> allText(groupMessages).contains(hello));
    }

    @Test
    public void forwardedMessageIsNotSentAgainWhenTheChatIsRecreated() throws Exception {
        JXTMain main = signInOnlineWithPeer("teacher1", "10002");
        String hello = "once " + System.nanoTime();
        // Built through a controller so the test can later recreate the activity with the same
        // intent.
        ActivityController<FleafChatView> groupChat = Robolectric.buildActivity(FleafChatView.class, forwardToClassGroup(main, hello)).setup();
        ListView before = (ListView) groupChat.get().findViewById(R.id.chat_list);
        Jobs.waitFor("the forwarded message", () -> allText(before).contains(hello));
        // split with limit -1 keeps trailing empty parts, so the number of parts is the number of
        // occurrences plus one: "x h y h" split on h gives 3 parts for 2 occurrences.
        int shown = allText(before).split(hello, -1).length;
        groupChat.recreate(); // the phone turned
        ListView after = (ListView) groupChat.get().findViewById(R.id.chat_list);
        Jobs.waitFor("the chat again", () -> allText(after).contains(hello));
        // The same count after recreate means the forward carried in the intent was not sent a
        // second time.
        assertEquals(shown, allText(after).split(hello, -1).length);
    }

    @Test
    public void classGroupMessageShowsInTheGroupChatOpenedFromTheGroupList() throws Exception {
        JXTMain main = signInOnlineWithPeer("teacher1", "10003");
        String hello = "group " + System.nanoTime();
        // The JSON, which includes fid for the sending member, is followed by a suffix that marks
        // the message as belonging to class 301's group and names the group.
        send("10001", "{\"t\":1,\"msg\":\"" + hello + "\",\"name\":\"李小明\",\"fid\":\"10003\"}[$#301:1[#$#]三年级一班#$]true");

        StudentsGroupActivity groups = (StudentsGroupActivity) Jobs.open(new Intent(main, StudentsGroupActivity.class));
        ListView list = (ListView) groups.findViewById(R.id.listView);
        Jobs.waitFor("the groups", () -> allText(list).contains("三年级一班"));
        int row = 0;
        while (!text(list.getAdapter(), row, list).contains("三年级一班")) {
            row++;
        }
        list.performItemClick(null, row, row);
        FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(groups));
        assertEquals("三年级一班", ((android.widget.TextView) chat.findViewById(R.id.header_title)).getText().toString());
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        Jobs.waitFor("the group message", () -> allText(messages).contains(hello));
        assertTrue(allText(messages).contains("李小明"));
    }

    /** Opens the chat of the named group from the group list. */
    static FleafChatView openGroupChat(android.app.Activity from, String name) throws Exception {
        return (FleafChatView) Jobs.open(groupChatIntent(from, name));
    }

    /** What the group list starts when the named group is tapped. */
    static Intent groupChatIntent(android.app.Activity from, String name) throws Exception {
        // Opens the group list fresh and returns what a tap on the named row starts, without
        // opening it.
        StudentsGroupActivity groups = (StudentsGroupActivity) Jobs.open(new Intent(from, StudentsGroupActivity.class));
        ListView list = (ListView) groups.findViewById(R.id.listView);
        Jobs.waitFor("the groups", () -> allText(list).contains(name));
        int row = 0;
        while (!text(list.getAdapter(), row, list).contains(name)) {
            row++;
        }
        list.performItemClick(null, row, row);
        return Jobs.nextStarted(groups);
    }

    /** Puts pictures of the given names into a new folder of the device's media store and picks them with the chat's button. */
    static ImageGridActivity pick(FleafChatView chat, int button, String... names) throws Exception {
        // A new folder name on each call, so the folder row found below belongs to this call.
        String folder = "Chat" + System.nanoTime();
        // Empties PHOTOS first, so the folder holds only these names, in order.
        ClassAlbumTest.MediaStoreStandIn.PHOTOS.clear();
        for (String name : names) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                // A 40 by 30 JPEG filled with red, the colour assertRedBubble looks for.
                android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
                picture.eraseColor(android.graphics.Color.RED);
                picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each entry pairs the file path with its folder name, for the provider registered
            // next.
            ClassAlbumTest.MediaStoreStandIn.PHOTOS.add(new String[] {file.getPath(), folder});
        }
        // Registered under MediaStore.AUTHORITY, so the picker's media queries read PHOTOS.
        Robolectric.setupContentProvider(ClassAlbumTest.MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
        chat.findViewById(button).performClick();
        com.elrazo.multiselectalbum.AlbumActivity folders = (com.elrazo.multiselectalbum.AlbumActivity) Jobs.open(Jobs.nextStarted(chat));
        GridView folderGrid = (GridView) folders.findViewById(R.id.gridview);
        int row = 0;
        // Folder cells are inflated fresh and read as text until the one with this folder's name
        // is found.
        while (!text(folderGrid.getAdapter().getView(row, null, folderGrid)).contains(folder)) {
            row++;
        }
        folderGrid.performItemClick(null, row, row);
        ImageGridActivity grid = (ImageGridActivity) Jobs.open(Jobs.nextStarted(folders));
        // Ticks each picture by position. The positions follow the order of names as they were
        // added.
        for (int i = 0; i < names.length; i++) {
            ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, i, i);
        }
        return grid;
    }

    /** The rows of a conversation that show a picture. */
    static List<Integer> pictureRows(ListView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row counts as a picture row when its picture view is visible. Each row is inflated
            // without a convertView.
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.item_chat_picture).getVisibility() == View.VISIBLE) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** All pictures in the albums of the class, as the given user lists them. */
    private static int albumPictures(String uid, String classId) {
        try {
            // Sums the count field of every album on the first page of up to 100. Any error fails
            // the test through AssertionError.
            org.json.JSONArray albums = new org.json.JSONObject(SignatureTest.http("GET",
                    "http://127.0.0.1/services/lexin/album/" + uid + "/class/" + classId + "/list?page=1&limit=100", null)).getJSONArray("list");
            int sum = 0;
            for (int i = 0; i < albums.length(); i++) {
                sum += albums.getJSONObject(i).getInt("count");
            }
            return sum;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void picturesPickedInAGroupChatReachTheOtherMembersOpenFullScreenAndAreSavedInTheClassAlbum() throws Exception {
        // Creates an album with a unique name for class 302, so the class has an album to save
        // into. The total before is read only afterwards.
        SignatureTest.http("GET", UrlConfig.BaseConfig + "&method=jx.album.add&userId=10006&classId=302&name=" + System.nanoTime(), null);
        int before = albumPictures("10006", "302");
        JXTMain main = signInOnlineWithPeer("teacher3", "10001");
        ActivityController<FleafChatView> chat = Robolectric.buildActivity(FleafChatView.class, groupChatIntent(main, "三年级二班")).setup();
        pickTwoAndSaveToTheClassAlbum(chat);
        ListView messages = (ListView) chat.get().findViewById(R.id.chat_list);
        // Done when two picture rows are shown and no row still shows the sending mark.
        Jobs.waitFor("both sent", () -> pictureRows(messages).size() == 2 && !allText(messages).contains(chat.get().getString(R.string.chat_sending)));
        // Picture messages carry t 2, and the body ends with the suffix of class 302's group.
        assertTrue(received(peerInbox, "\"t\":2").getBody().endsWith("[$#302:1[#$#]三年级二班#$]true"));
        // This second call reads the second picture's message.
        assertTrue(received(peerInbox, "\"t\":2") != null);
        // The two saved pictures must raise the class's album total by exactly 2.
        Jobs.waitFor("the pictures in the album", () -> albumPictures("10006", "302") == before + 2);

        FleafChatView studentChat = openGroupChat(signInOnline("student2"), "三年级二班");
        ListView got = (ListView) studentChat.findViewById(R.id.chat_list);
        Jobs.waitFor("the pictures", () -> pictureRows(got).size() == 2);
        // Taps the second picture. It opens full screen inside the chat's own window, so it is
        // looked up through the decor view.
        int row = pictureRows(got).get(1);
        got.performItemClick(null, row, row);
        Jobs.waitFor("the picture full screen", () -> {
            View full = studentChat.getWindow().getDecorView().findViewById(R.id.picture_view);
            return full != null && ((android.widget.ImageView) full).getDrawable() != null;
        });
    }

    @Test
    public void classGroupChatOpenedFromTheMessagesTabSavesPicturesInTheClassAlbum() throws Exception {
        SignatureTest.http("GET", UrlConfig.BaseConfig + "&method=jx.album.add&userId=10001&classId=301&name=" + System.nanoTime(), null);
        int before = albumPictures("10001", "301");
        JXTMain main = signInOnlineWithPeer("teacher1", "10003");
        String hello = "相册 " + System.nanoTime();
        // A group message arriving first puts the group's row into the recent list, and tapping
        // that row opens the group chat.
        send("10001", "{\"t\":1,\"msg\":\"" + hello + "\",\"name\":\"李小明\",\"fid\":\"10003\"}[$#301:1[#$#]三年级一班#$]true");
        ListView list = (ListView) main.fragments.get(0).getView().findViewById(R.id.recent_msg_list);
        Jobs.waitFor("the group in the recent list", () -> allText(list).contains(hello));
        int row = 0;
        while (!text(list.getAdapter(), row, list).contains(hello)) {
            row++;
        }
        list.performItemClick(null, row, row);
        // Built under a controller so pickTwoAndSaveToTheClassAlbum can deliver the picker's
        // result through newIntent.
        ActivityController<FleafChatView> chat = Robolectric.buildActivity(FleafChatView.class, Jobs.nextStarted(main)).setup();
        pickTwoAndSaveToTheClassAlbum(chat);
        Jobs.waitFor("the pictures in the album", () -> albumPictures("10001", "301") == before + 2);
    }

    /** Picks two pictures in a group chat's picker with the save option ticked once the class album is offered, and sends them. */
    private static void pickTwoAndSaveToTheClassAlbum(ActivityController<FleafChatView> chat) throws Exception {
        ImageGridActivity grid = pick(chat.get(), R.id.chat_picture, "a.jpg", "b.jpg");
        TextView album = (TextView) grid.findViewById(R.id.select_group_album);
        // Waits until the label no longer shows the default select_class_album text, which means
        // an album has been filled in.
        Jobs.waitFor("the class album offered", () -> !grid.getString(R.string.select_class_album).contentEquals(album.getText()));
        grid.findViewById(R.id.save_option).performClick();
        grid.findViewById(R.id.bt).performClick();
        // The picker's send button starts the chat again. Passing that intent through newIntent
        // hands the picked pictures to the existing chat instead of a new one.
        chat.newIntent(Jobs.nextStarted(grid));
    }

    /** The newest picture bubble of a chat, once drawn, is red in its middle. */
    private static void assertRedBubble(FleafChatView chat) {
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        Jobs.waitFor("the picture", () -> !pictureRows(messages).isEmpty());
        List<Integer> rows = pictureRows(messages);
        android.widget.ImageView picture = (android.widget.ImageView) messages.getAdapter()
                .getView(rows.get(rows.size() - 1), null, messages).findViewById(R.id.item_chat_picture);
        Jobs.waitFor("the picture drawn", () -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap bubble = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap();
        // Samples the centre pixel. JPEG compression shifts colours, so the check allows slack:
        // red above 200, green and blue below 60.
        int middle = bubble.getPixel(bubble.getWidth() / 2, bubble.getHeight() / 2);
        // The pixel's hex value goes into the failure message.
        assertTrue(Integer.toHexString(middle), android.graphics.Color.red(middle) > 200
                && android.graphics.Color.green(middle) < 60 && android.graphics.Color.blue(middle) < 60);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void redPictureSentInChatIsRedInBothBubbles() throws Exception {
        JXTMain main = signInOnline("teacher1");
        cn.com.belterix.clover.utils.UIUtils.toChatView(main, "10002", "李妈妈");
        ActivityController<FleafChatView> chat = Robolectric.buildActivity(FleafChatView.class, Jobs.nextStarted(main)).setup();
        ImageGridActivity grid = pick(chat.get(), R.id.chat_picture, "red.jpg");
        grid.findViewById(R.id.bt).performClick();
        chat.newIntent(Jobs.nextStarted(grid));
        assertRedBubble(chat.get());

        // The parent signs in and opens the chat with the teacher. The received bubble must be red
        // as well.
        JXTMain parent = signInOnline("parent1");
        cn.com.belterix.clover.utils.UIUtils.toChatView(parent, "10001", "王老师");
        assertRedBubble((FleafChatView) Jobs.open(Jobs.nextStarted(parent)));
    }

    @Test
    public void videoPickedInAGroupChatReachesTheOtherMembersPlaysAndIsSavedInTheClassFiles() throws Exception {
        JXTMain main = signInOnlineWithPeer("teacher3", "10001");
        ActivityController<FleafChatView> chat = Robolectric.buildActivity(FleafChatView.class, groupChatIntent(main, "三年级二班")).setup();
        String name = "clip" + System.nanoTime();
        // The video button with a .mp4 name makes the picker work in video mode.
        ImageGridActivity grid = pick(chat.get(), R.id.chat_video, name + ".mp4");
        android.widget.CheckBox save = (android.widget.CheckBox) grid.findViewById(R.id.save_option);
        // In a video pick, the save option offers saving to the class files.
        assertEquals(grid.getString(R.string.save_class_file), save.getText().toString());
        save.performClick();
        grid.findViewById(R.id.bt).performClick();
        chat.newIntent(Jobs.nextStarted(grid));
        // Video messages carry t 4.
        Message sent = received(peerInbox, "\"t\":4");
        // In the JSON before the [$# suffix, msg holds the id of the uploaded file.
        String fileId = new org.json.JSONObject(sent.getBody().substring(0, sent.getBody().indexOf("[$#"))).getString("msg");
        Jobs.waitFor("the video in the class files", () -> {
            try {
                return SignatureTest.http("GET", "http://127.0.0.1/services/lexin/classfile/10006/list?classId=302", null).contains(name);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        FleafChatView studentChat = openGroupChat(signInOnline("student2"), "三年级二班");
        ListView got = (ListView) studentChat.findViewById(R.id.chat_list);
        String video = studentChat.getString(R.string.chat_video_message);
        Jobs.waitFor("the video", () -> allText(got).contains(video));
        int row = 0;
        while (!text(got.getAdapter(), row, got).contains(video)) {
            row++;
        }
        got.performItemClick(null, row, row);
        Intent play = Jobs.nextStarted(studentChat);
        assertEquals(com.iflytek.eclass.media.VideoPlayerView.class.getName(), play.getComponent().getClassName());
        // The player is given a path that ends in /file/ followed by that id.
        assertTrue(play.getStringExtra("videopath").endsWith("/file/" + fileId));
    }

    @Test
    public void groupAndForwardedMessagesReachTheOtherMembers() throws Exception {
        // teacher1, a member of 三年级二班 too, is online; student2 is not
        JXTMain main = signInOnlineWithPeer("teacher3", "10001");
        String hello = "转发 " + System.nanoTime();
        // The peer sends to user 10006, the account signed in here.
        send("10006", "{\"t\":1,\"msg\":\"" + hello + "\",\"name\":\"王老师\"}");
        cn.com.belterix.clover.utils.UIUtils.toChatView(main, "10001", "王老师");
        FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(main));
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        Jobs.waitFor("the message", () -> allText(messages).contains(hello));
        // Long-presses the last row, which holds the newest message.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, messages.getCount() - 1, 0);
        StudentsGroupActivity groups = (StudentsGroupActivity) Jobs.open(Jobs.nextStarted(chat));
        ListView list = (ListView) groups.findViewById(R.id.listView);
        Jobs.waitFor("the groups", () -> allText(list).contains("三年级二班"));
        int group = 0;
        while (!text(list.getAdapter(), group, list).contains("三年级二班")) {
            group++;
        }
        list.performItemClick(null, group, group);
        List<Button> buttons = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        buttons.get(buttons.size() - 1).performClick();
        FleafChatView groupChat = (FleafChatView) Jobs.open(Jobs.nextStarted(groups));
        ListView groupMessages = (ListView) groupChat.findViewById(R.id.chat_list);
        String text = "小红，明天记得带美术工具 " + System.nanoTime();
        ((EditText) groupChat.findViewById(R.id.chat_input)).setText(text);
        groupChat.findViewById(R.id.chat_send).performClick();
        // the chat server's receipts turn both from sending to sent, and the online member gets both
        Jobs.waitFor("both sent", () -> allText(groupMessages).contains(text) && allText(groupMessages).contains(hello)
                && !allText(groupMessages).contains(groupChat.getString(R.string.chat_sending)));
        // The peer, a member of class 302's group, receives the text with that group's suffix.
        assertTrue(received(peerInbox, text).getBody().endsWith("[$#302:1[#$#]三年级二班#$]true"));

        // student2 comes online and finds both in the class group
        FleafChatView studentChat = openGroupChat(signInOnline("student2"), "三年级二班");
        ListView got = (ListView) studentChat.findViewById(R.id.chat_list);
        Jobs.waitFor("the group's messages", () -> allText(got).contains(text) && allText(got).contains(hello));
        assertTrue(allText(got).contains("孙老师"));
    }

    /**
     * Depth-first with the parent before its children, so the matches come in tree order and the
     * last element is the last match in the tree.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    @Test
    public void teacherCreatesGroupOfPickedContactsAndItsChatOpens() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        StudentsGroupActivity groups = (StudentsGroupActivity) Jobs.open(new Intent(main, StudentsGroupActivity.class));
        groups.findViewById(R.id.widget_header_plus).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The plus button opens a popup menu. Its first item starts creating a group.
        menu.performItemClick(null, 0, 0);

        // contacts() returns the fragment only once its view exists.
        Jobs.waitFor("the contacts screen", () -> contacts(groups) != null);
        ContactsFragment contacts = contacts(groups);
        ExpandableListView list = (ExpandableListView) contacts.getView().findViewById(R.id.contacts_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // More than one group header means the contacts have loaded.
        Jobs.waitFor("the contacts", () -> adapter.getGroupCount() > 1);
        int group = 0;
        // Group headers and child rows are inflated fresh. The scan stops at the class and then at
        // the student inside it.
        while (!text(adapter.getGroupView(group, false, null, list)).contains("三年级一班")) {
            group++;
        }
        list.expandGroup(group);
        int child = 0;
        while (!text(adapter.getChildView(group, child, false, null, list)).contains("李小明")) {
            child++;
        }
        // performItemClick needs the child's flat position in the expanded list, which is worked
        // out from its packed position.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        contacts.getView().findViewById(R.id.contacts_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taking the value modulo 100000 keeps the suffix to at most five digits.
        String name = "兴趣小组" + (System.nanoTime() % 100000);
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        List<Button> buttons = views(dialog.getWindow().getDecorView(), Button.class);
        buttons.get(buttons.size() - 1).performClick();

        FleafChatView chat = (FleafChatView) Jobs.open(Jobs.nextStarted(groups));
        assertEquals(name, ((android.widget.TextView) chat.findViewById(R.id.header_title)).getText().toString());
        // the student now finds the group among theirs
        assertTrue(NoticeTest.get("setting/10003/preload?keys=forum").contains(name));
    }

    /** The "+" menu of the group list, as the host sees it once the group setting is known. */
    private static ListView groupMenu(StudentsGroupActivity groups) {
        groups.findViewById(R.id.widget_header_plus).performClick();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void teachersSwitchDecidesWhetherParentsMayCreateGroups() throws Exception {
        JXTMain main = Jobs.signIn("teacher1");
        StudentsGroupActivity groups = (StudentsGroupActivity) Jobs.open(new Intent(main, StudentsGroupActivity.class));
        // Item 2 of the teacher's menu opens the setting that controls whether parents may create
        // groups.
        groupMenu(groups).performItemClick(null, 2, 2);
        TeacherSetParentCreateGroupStauActivity setting = (TeacherSetParentCreateGroupStauActivity) Jobs.open(Jobs.nextStarted(groups));
        boolean allowedBefore;
        try (java.io.InputStream in = new java.net.URL(UrlConst.getTeacherSetParentCreatGroupStatus + "?userId=10001").openStream()) {
            // Spaces are removed before matching, so "open": 0 matches too. open 0 is read as
            // parents being allowed.
            allowedBefore = new String(in.readAllBytes(), "UTF-8").replace(" ", "").contains("\"open\":0");
        }
        SlipButton slip = (SlipButton) setting.findViewById(R.id.slipButton);
        // The switch shows the server's setting once it has loaded.
        Jobs.waitFor("the current setting", () -> slip.getCheck() == allowedBefore);
        boolean allowed = !allowedBefore;
        slip.performClick();
        Jobs.waitFor("the change saved", () -> String.valueOf(Jobs.latestToastText()).contains("设置成功"));

        JXTMain parent = Jobs.signIn("parent1");
        StudentsGroupActivity parentGroups = (StudentsGroupActivity) Jobs.open(new Intent(parent, StudentsGroupActivity.class));
        // The default passed is the opposite of the expected value, so the wait cannot succeed
        // before the setting is actually stored.
        Jobs.waitFor("the parent's group setting", () -> AppContext.getSharedPreferenceUtils().getBoolean("IS_PARENT_CAN_CREATEGROUP_OR_NOT", !allowed) == allowed);
        // "create group" and "scan" when allowed, "scan" alone when not
        assertEquals(allowed ? 2 : 1, groupMenu(parentGroups).getAdapter().getCount());
    }

    private static ContactsFragment contacts(StudentsGroupActivity groups) {
        // Returns the first ContactsFragment that has a view, or null if there is none.
        for (Object f : groups.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment && ((ContactsFragment) f).getView() != null) {
                return (ContactsFragment) f;
            }
        }
        return null;
    }

    @Test
    public void scanningAGroupsCodeJoinsTheGroup() throws Exception {
        String name = "扫码群" + (System.nanoTime() % 100000);
        // Creates a group owned by user 10002, with no members, through the HTTP API.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1/services/lexin/u/10002/group/create").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("members=&name=" + java.net.URLEncoder.encode(name, "UTF-8")).getBytes("UTF-8"));
        // Pulls the id string out of the JSON reply. Spaces after the colon are allowed.
        String id = new String(post.getInputStream().readAllBytes(), "UTF-8").replaceAll(".*\"id\": *\"([^\"]+)\".*", "$1");

        JXTMain main = Jobs.signIn("teacher1");
        StudentsGroupActivity groups = (StudentsGroupActivity) Jobs.open(new Intent(main, StudentsGroupActivity.class));
        // Item 1 of the menu starts the scanner.
        groupMenu(groups).performItemClick(null, 1, 1);
        Intent scan = Jobs.nextStarted(groups);
        // the scanner reads the group's code
        Intent scanned = new Intent().putExtra("result", "{\"groupCode\":\"" + id + "\",\"id\":\"" + id + "\",\"name\":\"" + name + "\"}");
        // receiveResult hands the scanner's result to the group list as if the scan intent had
        // returned it.
        shadowOf(groups).receiveResult(scan, android.app.Activity.RESULT_OK, scanned);
        QRGroupActivity join = (QRGroupActivity) Jobs.open(Jobs.nextStarted(groups));
        join.findViewById(R.id.qr_group_join).performClick();
        // The join screen must finish once the join is done.
        Jobs.waitFor("the join", join::isFinishing);
        assertTrue(NoticeTest.get("setting/10001/preload?keys=forum").contains(name));
    }

    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        Jobs.collectText(view, out);
        return out.toString();
    }

    @Test
    public void acceptedAndEndedFriendshipsAreToldUnderTheFriendsName() throws Exception {
        JXTMain main = signInOnline("teacher2");
        String lexin = "http://127.0.0.1/services/lexin/u/";
        for (String friend : new String[] {"10003", "10004"}) {
            // User 10005 applies to each friend, and each friend accepts using the apply id from
            // the reply's data.
            String apply = new org.json.JSONObject(SignatureTest.http("POST", lexin + "10005/friend/apply", "friendUid=" + friend + "&script=hi")).getString("data");
            SignatureTest.http("POST", lexin + friend + "/friend/apply/deal", "applyId=" + apply + "&agree=true");
        }
        ListView list = (ListView) main.fragments.get(0).getView().findViewById(R.id.recent_msg_list);
        // each friend's answer has its own row under the friend's name
        Jobs.waitFor("the acceptances", () -> allText(list).contains("李小明同意了你的好友请求") && allText(list).contains("张小红同意了你的好友请求"));
        assertTrue(allText(list).contains("李小明\n李小明同意了你的好友请求"));
        assertTrue(allText(list).contains("张小红\n张小红同意了你的好友请求"));
        // tapping one friend's answer marks only that row read
        int read = HomeworkTest.rowOf(list, "李小明同意");
        list.performItemClick(null, read, read);
        Jobs.waitFor("李小明's row read", () -> !unreadShown(list, "李小明同意"));
        assertTrue(unreadShown(list, "张小红同意"));
        // This removal is not awaited. Only the removal by 10003 below is checked in the list.
        SignatureTest.http("POST", lexin + "10004/friend/remove", "friendUid=10005");

        SignatureTest.http("POST", lexin + "10003/friend/remove", "friendUid=10005");
        Jobs.waitFor("the letter", () -> allText(list).contains("李小明将你从好友列表中删除了"));
        int row = HomeworkTest.rowOf(list, "删除");
        list.performItemClick(null, row, row);
        // Tapping the removal row opens the letters list, where each row shows the name above the
        // text.
        Jobs.waitFor("the letters", () -> main.findViewById(R.id.letter_list) != null
                && allText((ListView) main.findViewById(R.id.letter_list)).contains("李小明\n李小明将你从好友列表中删除了"));
    }

    @Test
    public void backLeavesAnEmptyNewFriendsList() throws Exception {
        JXTMain main = Jobs.signIn("teacher2");
        FriendsApplyView requests = (FriendsApplyView) Jobs.open(new Intent(main, FriendsApplyView.class));
        requests.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // A down event then an up event, as a real back press sends. The empty list screen must
        // finish.
        requests.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(requests.isFinishing());
    }

    @Test
    public void friendRequestFromTheCardShowsUnderTheReceiversNewFriendsAndIsAccepted() throws Exception {
        String note = "孙老师想认识你" + (System.nanoTime() % 10000);
        // The finally block removes the friendship, so a rerun can send the request again.
        try {
            JXTMain teacher = signInOnline("teacher3");
            com.iflytek.utilities.CommonUtil.goPersonalProfilePage(teacher, new Intent(), "10004", "张小红", "student", false, 0);
            SignatureActivity card = (SignatureActivity) Jobs.open(Jobs.nextStarted(teacher));
            // Waits until the card's header action shows the add-friend text, meaning the two are
            // not friends yet.
            Jobs.waitFor("the card", () -> card.getString(R.string.addnewfriends).contentEquals(card.headerView.getOperateTextView().getText()));
            card.headerView.getOperateTextView().performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            views(dialog, EditText.class).get(0).setText(note);
            for (Button b : views(dialog, Button.class)) {
                // Presses the dialog button whose text is the sys_delete_now string.
                if (card.getString(R.string.sys_delete_now).contentEquals(b.getText())) {
                    b.performClick();
                }
            }
            // The header action goes invisible once the request has been sent.
            Jobs.waitFor("the request sent", () -> card.headerView.getOperateTextView().getVisibility() == View.INVISIBLE);

            JXTMain main = signInOnline("student2");
            // the messages tab, second for a student
            ((ViewGroup) main.findViewById(R.id.widget_footer_tabs)).getChildAt(1).performClick();
            RecentMessageFragment recent = (RecentMessageFragment) main.fragments.get(1);
            Jobs.waitFor("the messages tab", () -> recent.getView() != null);
            ListView list = (ListView) recent.getView().findViewById(R.id.recent_msg_list);
            String newFriends = main.getString(R.string.recent_msg_new_friend);
            Jobs.waitFor("the request in the recent list", () -> allText(list).contains(note));
            int row = 0;
            // Finds the new-friends row by its label. The note also shows in the list, which is
            // what the wait above checks.
            while (!text(list.getAdapter(), row, list).contains(newFriends)) {
                row++;
            }
            list.performItemClick(null, row, row);
            FriendsApplyView requests = (FriendsApplyView) Jobs.open(Jobs.nextStarted(main));
            ListView rows = (ListView) requests.findViewById(R.id.listView);
            Jobs.waitFor("the request", () -> allText(rows).contains(note));
            int at = 0;
            while (!text(rows.getAdapter(), at, rows).contains(note)) {
                at++;
            }
            // Inflates row at anew and clicks its agree button.
            rows.getAdapter().getView(at, null, rows).findViewById(R.id.view_contact_new_friend_agreen_btn).performClick();
            Jobs.waitFor("the request accepted", () -> allText(rows).contains(requests.getString(R.string.agreened)));
            // the teacher, next online, is told of it
            connectPeer(main, "10006");
            // Spaces are stripped so the uid match does not depend on the JSON's spacing.
            assertTrue(received(peerInbox, "apply_success").getBody().replace(" ", "").contains("\"uid\":\"10004\""));
        } finally {
            SignatureTest.http("POST", "http://127.0.0.1/services/lexin/u/10006/friend/remove", "friendUid=10004");
        }
    }
}
