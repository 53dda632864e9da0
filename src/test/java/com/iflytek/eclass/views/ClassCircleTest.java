/*
 * Robolectric tests of the class circle that work along two paths: feeds are seeded or read back
 * with plain HTTP calls to the REST endpoint in API, and the app's own screens are driven by
 * clicks and position-based taps to post, like, comment, grade, filter and delete. openCircle
 * signs in, brings up the circle tab and stores its fragment and feed list in the static fields
 * circleFragment and circleList, which feedInCircle, detailHeader and most tests read afterwards,
 * so it must run first. Robolectric only queues the services the app starts, so runStartedServices
 * builds and starts them after each send. withFlakyNetwork swaps the default ProxySelector so a
 * test can cut the network partway through a job.
 */
package com.iflytek.eclass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iflytek.JXTMain;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.belterix.clover.Jobs;
import cn.com.belterix.clover.R;

/** Class circle: publishing into the circle and reading, liking, commenting on its feeds. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleTest {

    /** All the text the rows of a list show. */
    static String rowsText(ListView list) {
        // Each row is built fresh through the adapter with no recycled view, so rows that are off
        // screen count too. A list with no adapter yet gives an empty string instead of failing,
        // which lets wait loops poll it while it loads.
        StringBuilder text = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Jobs.collectText appends the row's texts to the shared builder, so all rows end up
            // in one string that callers search with contains.
            Jobs.collectText(adapter.getView(i, null, list), text);
        }
        return text.toString();
    }

    /** The views a feed's attachment view shows one kind of attachment in: a picture, a video, a voice with a picture, a voice, a character. */
    static final int[] ATTACHMENT_VIEWS = {R.id.talk_single_picture, R.id.video_preview, R.id.record_with_pic, R.id.record_view, R.id.hanzi_text};

    /** The feed of the circle whose text is the given one, once the circle shows it. */
    public static ListView circleList;
    /**
     * Set together with circleList by openCircle and overwritten on every call, so after a second
     * sign-in both refer to the newest user's circle tab. Tests read it to reach the comment box,
     * the title bar, the ban entry and the upload banner.
     */
    static GroupFragment circleFragment;

    /**
     * Signs in again through openCircle, waits until some row's text contains the content, and
     * only then looks the feed up by exact content. The wait matches by contains and the lookup by
     * equals, so content must be the whole post text; each test adds System.nanoTime() to keep it
     * unique.
     */
    static FeedModel feedInCircle(String username, String content) throws Exception {
        openCircle(username);
        // A local copy keeps the wait bound to the list this call opened.
        ListView list = circleList;
        Jobs.waitFor("the post in the circle", () -> rowsText(list).contains(content));
        return feedIn(list, content);
    }

    /** The feed a list shows whose text is the given one. */
    static FeedModel feedIn(ListView list, String content) {
        // Compares the adapter's items rather than the rows' text, so only FeedModel items count
        // and other item types are passed over. When two feeds share a content, the first in
        // adapter order wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FeedModel && content.equals(((FeedModel) item).getContent())) {
                return (FeedModel) item;
            }
        }
        throw new AssertionError("no feed model for " + content);
    }

    /** Signs in and opens the circle tab. */
    public static void openCircle(String username) throws Exception {
        // main.fragments holds the tab fragments; the loop keeps the last GroupFragment it meets.
        // If there is none, circle stays null and the next line throws a NullPointerException.
        JXTMain main = Jobs.signIn(username);
        GroupFragment circle = null;
        for (Object f : main.fragments) {
            if (f instanceof GroupFragment) {
                circle = (GroupFragment) f;
            }
        }
        // A fragment that has never been shown has no view yet. Clicking the footer tab at the
        // fragment's index in main.fragments brings it up, which relies on tabs and fragments
        // sharing one order.
        if (circle.getView() == null) {
            android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.widget_footer_tabs);
            tabs.getChildAt(main.fragments.indexOf(circle)).performClick();
            GroupFragment shown = circle;
            Jobs.waitFor("the circle tab", () -> shown.getView() != null);
        }
        // Both statics are set only here, after the view exists, so callers can read circleList as
        // soon as this returns.
        circleList = (ListView) circle.getView().findViewById(R.id.trends_listview_all);
        circleFragment = circle;
    }

    /**
     * Each call appends the method name, then '&' and the query, so a query must not begin with
     * '&'. The format parameter asks for JSON, which the tests mostly read as plain text.
     */
    private static final String API = "http://rest.schoolcloud.example/api?format=json&method=";

    /** The stand-in's answer to a plain HTTP call. */
    public static String call(String method, String query, String form) throws Exception {
        // With a non-null form the body is written and setDoOutput makes HttpURLConnection send a
        // POST; otherwise it sends a GET. The form is sent as given, so callers URL-encode values
        // themselves, as teacherPost does with URLEncoder.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(API + method + "&" + query).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Statuses of 400 and above do not throw: the error stream is read instead, so callers
        // always get a body and test it with contains.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A text post of the seeded teacher to class 301, made straight at the stand-in; returns its id. */
    static String teacherPost(String content) throws Exception {
        // An empty labelIds posts the text without labels.
        return teacherPost(content, "");
    }

    static String teacherPost(String content, String labelIds) throws Exception {
        // Posts through jx.upload.beforeinfo with ownerId 10001, class 301 and an empty attachment
        // list (%5B%5D is the URL-encoded form of []).
        String reply = call("jx.upload.beforeinfo", "ownerId=10001&labelIds=" + labelIds, "classIds=301&attachInfo=%5B%5D&content="
                + java.net.URLEncoder.encode(content, "UTF-8"));
        // The id is taken from the reply text with a regex instead of a JSON parser. It expects
        // the id as the last field of an object, written with one space after the colon: a reply
        // ending in "id": 4711}} gives 4711. A reply of any other shape has no match, and
        // replaceAll returns it whole and unchanged.
        return reply.replaceAll("(?s).*\"id\": (\\d+)\\}.*", "$1");
    }

    /** A post of the seeded teacher to class 301 with one file of the given attachment type, announced and uploaded straight at the stand-in. */
    static void teacherPost(String content, String labelIds, int attachType, String fileName) throws Exception {
        // The file body is the UTF-8 bytes of the content itself, so a downloaded attachment can
        // later be compared with the post text, as the Word download test does.
        teacherPost(content, labelIds, attachType, fileName, content.getBytes("UTF-8"));
    }

    static void teacherPost(String content, String labelIds, int attachType, String fileName, byte[] data) throws Exception {
        // First step of two: beforeinfo announces one attachment of attachType with fileName and
        // replies with a contextId. The attachInfo JSON is built by concatenation, so fileName
        // must not contain a quote.
        String reply = call("jx.upload.beforeinfo", "ownerId=10001&labelIds=" + labelIds, "classIds=301&content="
                + java.net.URLEncoder.encode(content, "UTF-8") + "&attachInfo=" + java.net.URLEncoder.encode(
                "[{\"attachType\":" + attachType + ",\"fileName\":\"" + fileName + "\"}]", "UTF-8"));
        // Reads the contextId with a regex that expects "contextId": "..." with one space after
        // the colon; a reply without it leaves the whole reply in contextId.
        String contextId = reply.replaceAll("(?s).*\"contextId\": \"([^\"]+)\".*", "$1");
        // Second step: a hand-built multipart POST to the upload path carries the contextId from
        // the first step and then the file.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://rest.schoolcloud.example/upload").openConnection();
        c.setDoOutput(true);
        // The boundary b0 must match the --b0 separators written below; the closing --b0-- ends
        // the body.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--b0\r\nContent-Disposition: form-data; name=\"contextId\"\r\n\r\n" + contextId
                    + "\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The bytes go in unchanged between the part header and the closing boundary, so
            // binary data such as the PNG array arrives intact.
            out.write(data);
            out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
        }
        // Only a 200 answer passes. No id is returned, so callers find this post by its content.
        assertEquals(200, c.getResponseCode());
    }

    /** The row the list shows for a feed, as the list's adapter makes it. */
    public static android.view.View rowOf(ListView list, FeedModel feed) {
        // Builds a fresh row that is not attached to the list, not the one on screen. Its sizes
        // stay zero because it is never laid out, so layout checks use shownRow; tests click views
        // in it and rely on the adapter setting its listeners when it builds the row.
        return list.getAdapter().getView(positionOf(list, feed), null, list);
    }

    /**
     * Matches by identity (==), so the feed must be the very object the adapter holds, as feedIn
     * returns it. After the list reloads, an equal feed from the new data is not found, and the
     * feed has to be looked up again.
     */
    static int positionOf(ListView list, FeedModel feed) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == feed) {
                return i;
            }
        }
        throw new AssertionError("no row for " + feed.getContent());
    }

    /** The row a list shows at a position once it is scrolled there, laid out on the screen. */
    static android.view.View shownRow(android.widget.AbsListView list, int position) {
        // setSelection scrolls the position into view. The wait then needs the row between the
        // first and last visible positions and laid out with a nonzero width.
        list.setSelection(position);
        Jobs.waitFor("row " + position + " on the screen", () -> list.getFirstVisiblePosition() <= position
                && position <= list.getLastVisiblePosition() && list.getChildAt(position - list.getFirstVisiblePosition()).getWidth() > 0);
        // getChildAt takes an index among the children on screen, not an adapter position:
        // position 5 with first visible position 3 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens a feed's detail from its row in the circle, as a tap on the row does; returns the detail's header row as it shows. */
    static android.view.View detailHeader(FeedModel feed) throws Exception {
        // The tap only records an activity start; the recorded intent is then taken from the queue
        // and handed to Jobs.open, which returns the screen.
        rowOf(circleList, feed).findViewById(R.id.feed_layout).performClick();
        android.app.Activity detail = Jobs.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(FeedDetailView.class, detail.getClass());
        ListView details = detail.findViewById(R.id.details);
        // The detail list's header views come first, so the position equal to
        // getHeaderViewsCount() is the first row of the wrapped adapter, which the tests treat as
        // the feed's header.
        return shownRow(details, details.getHeaderViewsCount());
    }

    /**
     * Checks a voice player as a row shows it: one bar, wider than tall, with a play icon, its length and a seek bar
     * wider than the bar is tall; tapped, it plays.
     */
    static void assertPlayableBar(android.view.View player) {
        android.view.View seekBar = player.findViewById(R.id.audio_seekbar);
        assertTrue(player.getWidth() + "x" + player.getHeight() + ", seek bar " + seekBar.getWidth(),
                player.getWidth() > player.getHeight() && seekBar.getWidth() > player.getHeight());
        android.widget.ImageButton play = player.findViewById(R.id.play_btn);
        assertNotNull(play.getDrawable());
        int[] playAt = new int[2], seekAt = new int[2]; // one row: the seek bar's middle beside the play button
        play.getLocationInWindow(playAt);
        seekBar.getLocationInWindow(seekAt);
        // The play button's vertical span must hold the seek bar's middle, and the seek bar must
        // begin at or after the button's right edge. For a button at y 100 with height 48 and a
        // 20-high bar at y 114, the middle is 124, which is inside 100 to 148.
        int seekMiddle = seekAt[1] + seekBar.getHeight() / 2;
        assertTrue(playAt[1] <= seekMiddle && seekMiddle <= playAt[1] + play.getHeight() && seekAt[0] >= playAt[0] + play.getWidth());
        // The length must read 00:02 to 00:09 in minutes and seconds, which fits takes of 2 to 9
        // seconds.
        assertTrue(((android.widget.TextView) player.findViewById(R.id.audio_duration)).getText().toString().matches("00:0[2-9]"));
        // Every MediaPlayer source gets a 4000 ms length and no preparation delay, so playback can
        // start under Robolectric. It must be set before the click that starts playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        play.performClick();
        // Polls the app's shared audio player, reached through the player view's context, until it
        // reports that it is playing.
        Jobs.waitFor("the voice playing", () -> com.iflytek.eclass.media.AudioPlay.getInstance(player.getContext()).isPlaying());
    }

    /** Checks that a feed's 收藏, 点赞 and 评论 buttons sit side by side in one row, 评论 with its icon. */
    static void assertButtonsInOneRow(android.view.View feed) {
        android.view.View collect = feed.findViewById(R.id.talk_collection_layout);
        android.view.View like = feed.findViewById(R.id.talk_praise_layout);
        android.view.View comment = feed.findViewById(R.id.talk_comment_layout);
        // The same parent and the same top mean one row of one container; views in different
        // containers could share a top by chance, so both conditions are needed.
        assertTrue(collect.getParent() == like.getParent() && like.getParent() == comment.getParent()
                && collect.getTop() == like.getTop() && like.getTop() == comment.getTop());
        // The comment button must carry an icon drawable, not just its text.
        assertNotNull(((android.widget.ImageView) feed.findViewById(R.id.talk_comment_img)).getDrawable());
    }

    /** Runs the services the app started, as the system would. */
    static void runStartedServices() throws Exception {
        // Drains the queue of started services: each intent is removed, its component class is
        // loaded by name and started with create() and then startCommand(0, 1). Services started
        // while this runs are picked up too, because the loop reads until the queue is empty. A
        // component that is not a Service makes asSubclass throw ClassCastException.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
    }

    @Test
    public void teacherSharesPictureThatParentSeesInCircle() throws Exception {
        String content = "春游照片 " + System.nanoTime();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spring" + System.nanoTime() + ".jpg");
        // The picture file holds the content's text bytes, not image data; the test checks only
        // the rows' sizes and that the upload later serves some bytes.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        Jobs.signIn("teacher1");
        ArrayList<String> urls = new ArrayList<>();
        urls.add(file.getAbsolutePath());
        // The share screen is opened with one local path under the extra urls and from_type set to
        // from_camera.
        Intent fromCamera = new Intent().putStringArrayListExtra("urls", urls).putExtra("from_type", "from_camera");
        HomepageSendShareActivity share = Robolectric.buildActivity(HomepageSendShareActivity.class, fromCamera).setup().get();
        ((EmojiEditTextView) share.findViewById(R.id.post_description)).setText(content);
        share.findViewById(R.id.sure).performClick();
        // Finishing the screen hands the share over to services the app started; Robolectric only
        // queues those, so they are run by hand next.
        Jobs.waitFor("the share to be sent", share::isFinishing);
        runStartedServices();

        FeedModel feed = feedInCircle("parent1", content);
        assertEquals(1, feed.getAttachments().size());
        assertEquals(Arrays.asList("talk_single_picture"), Jobs.shownAmong(rowOf(circleList, feed), ATTACHMENT_VIEWS));
        float readable = 100 * circleList.getResources().getDisplayMetrics().density; // the picture can be made out, not a stamp
        // 100 dp converted to pixels through the display density: at density 2 the picture must be
        // at least 200 px high, first in the circle row and then in the detail header.
        assertTrue(shownRow(circleList, positionOf(circleList, feed)).findViewById(R.id.talk_single_picture).getHeight() >= readable);
        assertTrue(detailHeader(feed).findViewById(R.id.talk_single_picture).getHeight() >= readable);
        // Any failed fetch returns false so the wait tries again; the attachment counts as
        // uploaded once its download URL serves at least one byte.
        Jobs.waitFor("the picture uploaded", () -> {
            try (InputStream in = new URL(feed.getAttachments().get(0).getDownloadUrl()).openStream()) {
                return in.readAllBytes().length > 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void teacherSharesAVoiceWithItsLength() throws Exception {
        String content = "课文朗读 " + System.nanoTime();
        Jobs.signIn("teacher1");
        // The recorder singleton must exist before the share screen records anything; each voice
        // test creates it after signing in.
        com.iflytek.recinbox.bl.record.RecorderManager.createInstance(RuntimeEnvironment.getApplication());
        HomepageSendShareActivity share = Robolectric.buildActivity(HomepageSendShareActivity.class, new Intent()).setup().get();
        HomeworkTest.shootVideo(share); // a tap on the video's length keeps the video; its delete removes it
        String video = "video_preview_img video_length btn_delete_video_img";
        assertEquals(video, HomeworkTest.attachmentPartsShown(share));
        // A position-based tap, so whatever view lies on top at the length's middle takes it; the
        // parts shown must stay the same afterwards.
        tapOn(share.findViewById(R.id.video_length));
        assertEquals(video, HomeworkTest.attachmentPartsShown(share));
        share.findViewById(R.id.btn_delete_video_img).performClick();
        assertEquals("", HomeworkTest.attachmentPartsShown(share));
        // With the video removed, a voice take becomes the share's only attachment, which the
        // circle must then show as a plain record_view.
        HomeworkTest.recordTake(share, 4000);
        ((EmojiEditTextView) share.findViewById(R.id.post_description)).setText(content);
        share.findViewById(R.id.sure).performClick();
        Jobs.waitFor("the share to be sent", share::isFinishing);
        runStartedServices();
        FeedModel feed = feedInCircle("parent1", content);
        assertTrue(feed.getAttachments().get(0).getDuration() >= 2000); // at least the shortest take kept, in ms
        assertEquals(Arrays.asList("record_view"), Jobs.shownAmong(rowOf(circleList, feed), ATTACHMENT_VIEWS));
        android.view.View row = shownRow(circleList, positionOf(circleList, feed));
        // The same row and player checks run on the circle row and then on the detail screen.
        assertButtonsInOneRow(row);
        assertPlayableBar(row.findViewById(R.id.record_view));
        android.view.View header = detailHeader(feed);
        assertPlayableBar(header.findViewById(R.id.record_view));
        // In the detail, the buttons are looked up in the whole window rather than in the header
        // row alone.
        assertButtonsInOneRow(((android.app.Activity) header.getContext()).getWindow().getDecorView());
    }

    @Test
    public void teacherSharesAVoiceWithAPicture() throws Exception {
        String content = "看图说话 " + System.nanoTime();
        Jobs.signIn("teacher1");
        com.iflytek.recinbox.bl.record.RecorderManager.createInstance(RuntimeEnvironment.getApplication());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene" + System.nanoTime() + ".png");
        // Unlike the first picture test, this file holds real PNG bytes.
        Files.write(picture.toPath(), PNG);
        HomepageSendShareActivity share = Robolectric.buildActivity(HomepageSendShareActivity.class, new Intent()).setup().get();
        HomeworkTest.recordTake(share, 2500, picture.getPath()); // 录音, 添加 a picture, 确定
        ((EmojiEditTextView) share.findViewById(R.id.post_description)).setText(content);
        share.findViewById(R.id.sure).performClick();
        Jobs.waitFor("the share to be sent", share::isFinishing);
        runStartedServices();
        FeedModel feed = feedInCircle("parent1", content);
        assertEquals(Arrays.asList("record_with_pic"), Jobs.shownAmong(rowOf(circleList, feed), ATTACHMENT_VIEWS));
        android.view.View player = shownRow(circleList, positionOf(circleList, feed)).findViewById(R.id.record_with_pic);
        android.view.View background = player.findViewById(R.id.audio_pic); // the picture, readable, behind the player
        // The picture must be at least 100 dp high and exactly as wide as the player it sits
        // behind.
        assertTrue(background.getHeight() >= 100 * player.getResources().getDisplayMetrics().density && background.getWidth() == player.getWidth());
        assertPlayableBar(player);
    }

    /** Taps the screen at the middle of a view, as a finger would: the view on top there takes the touch. */
    public static void tapOn(android.view.View view) {
        Jobs.waitFor("the view laid out", () -> view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Native graphics and a 320 by 480 dp screen give the comment box and the tab bar real
     * positions, and the position-based taps in this test depend on those positions.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp") // the comment box over the tab bar, as a finger finds it
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void parentSendsAVoiceCommentAndDropsAnother() throws Exception {
        String content = "朗读比赛 " + System.nanoTime();
        teacherPost(content);
        FeedModel feed = feedInCircle("parent1", content);
        com.iflytek.recinbox.bl.record.RecorderManager.createInstance(RuntimeEnvironment.getApplication());
        // Clicking the row's comment button opens the comment box in the circle fragment, not in a
        // new screen.
        rowOf(circleList, feed).findViewById(R.id.talk_comment_layout).performClick();
        android.view.View box = circleFragment.getView().findViewById(R.id.comment_box);
        Jobs.waitFor("the comment box", () -> box.getVisibility() == android.view.View.VISIBLE);
        assertFalse(box.findViewById(R.id.show_selelct_pic_layout).isShown()); // no picture picked yet
        tapOn(box.findViewById(R.id.recorder_btn));
        for (int button : new int[] {R.id.cancel_record_btn, R.id.sure_record_btn}) { // 取消 drops a take, 发送 sends one
            // Advances the main looper's clock by 200 ms before each take and runs whatever was
            // posted for that time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            tapOn(box.findViewById(R.id.start_record));
            // Waits on the wall clock, not the looper clock, for more than 2500 ms, because the
            // recorder records on its own thread in real time.
            long start = System.currentTimeMillis();
            Jobs.waitFor("a take", () -> System.currentTimeMillis() - start > 2500);
            tapOn(box.findViewById(R.id.stop_record));
            // the box gets the take once the recorder's thread has ended (its finish is posted then), not when 停止 shows 取消/发送
            Jobs.waitFor("the take kept", () -> box.findViewById(R.id.send_or_not).isShown() && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getName().endsWith("RecorderManager$RecordThread")));
            // Runs the finish the recorder thread posted before 取消 or 发送 is tapped.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            tapOn(box.findViewById(button));
        }
        assertTrue(circleFragment.isVisible()); // the taps landed on the box, not on the tab bar
        // Polls jx.feed.get as user 10002; a call that throws counts as not yet stored.
        Jobs.waitFor("the voice comment stored", () -> {
            try {
                String stored = call("jx.feed.get", "userId=10002&feedId=" + feed.getId(), null);
                return stored.contains("\"commentCount\": 1") && stored.contains("\"attachType\": 1"); // the one sent, a voice
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void teacherPicksAClassFromTheCircleBar() throws Exception {
        openCircle("teacher1");
        android.view.View bar = circleFragment.getView().findViewById(R.id.group_title_teacher);
        android.widget.TextView word = bar.findViewById(R.id.group_tab_all);
        android.widget.ImageView arrow = bar.findViewById(R.id.img_tab_all);
        Jobs.waitFor("the bar laid out", () -> bar.getWidth() > 0);
        assertEquals("全部动态", word.getText().toString());
        assertTrue(arrow.isShown() && arrow.getDrawable() != null && arrow.getLeft() >= word.getRight()); // the arrow beside the word
        // The bar's background must be a ColorDrawable, or the cast fails, and its colour must not
        // be pure white.
        assertTrue(((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor() != android.graphics.Color.WHITE); // white arrow on the bar
        for (String choice : new String[] {null, "三年级一班"}) { // the shade closes the picker, a row picks a class
            tapOn(word);
            // The latest popup window in the app is taken as the class picker the tap just opened.
            android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView rows = picker.getContentView().findViewById(R.id.class_list);
            android.view.View shade = picker.getContentView().findViewById(R.id.class_select_outside);
            Jobs.waitFor("the picker laid out", () -> shade.getHeight() > 0);
            // The class rows must end above the shade and include the class to be picked.
            assertTrue(rows.getBottom() <= shade.getTop() && rowsText(rows).contains("三年级一班"));
            int alpha = ((android.graphics.drawable.ColorDrawable) shade.getBackground()).getAlpha();
            assertTrue(0 < alpha && alpha < 255); // the circle shows through
            if (choice == null) {
                tapOn(shade);
                assertFalse(picker.isShowing());
            } else {
                clickRow(rows, choice);
            }
        }
        // After the second pass, the bar shows the picked class in place of 全部动态.
        assertEquals("三年级一班", word.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    public void teacherPicksAClassThatCameAfterTheCircleOpened() throws Exception {
        openCircle("teacher1");
        // a later class list, as a refresh brings it once the teacher has joined 三年级三班
        List<UserClazzModel> classes = new ArrayList<>(EClassApplication.getApplication().getClassList());
        UserClazzModel joined = new UserClazzModel();
        joined.setClassId("303");
        joined.setClassName("三年级三班");
        classes.add(joined);
        // The picker is opened only after the class list has been replaced, so the class added
        // here must appear in it and be pickable.
        EClassApplication.getApplication().setClassList(classes);
        android.widget.TextView word = circleFragment.getView().findViewById(R.id.group_title_teacher).findViewById(R.id.group_tab_all);
        tapOn(word);
        android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow(picker.getContentView().findViewById(R.id.class_list), "三年级三班");
        assertEquals("三年级三班", word.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp")
    public void twoPicturesOfAPostShowSideBySide() throws Exception {
        String content = "两张照片 " + System.nanoTime();
        // Announces two picture attachments without uploading any file; the test checks only how
        // the row lays them out.
        call("jx.upload.beforeinfo", "ownerId=10001&labelIds=", "classIds=301&content=" + java.net.URLEncoder.encode(content, "UTF-8")
                + "&attachInfo=" + java.net.URLEncoder.encode("[{\"attachType\":0,\"fileName\":\"a.png\"},{\"attachType\":0,\"fileName\":\"b.png\"}]", "UTF-8"));
        FeedModel feed = feedInCircle("parent1", content);
        android.view.ViewGroup pictures = shownRow(circleList, positionOf(circleList, feed)).findViewById(R.id.talk_pitcure);
        Jobs.waitFor("the pictures laid out", () -> pictures.getChildCount() >= 2 && pictures.getChildAt(1).getWidth() > 0);
        android.view.View first = pictures.getChildAt(0), second = pictures.getChildAt(1);
        assertTrue(first.getTop() == second.getTop() && second.getLeft() >= first.getRight()); // side by side, not one a row
        // Each picture must be at least 80 dp wide on this 320 dp wide screen.
        assertTrue(first.findViewById(R.id.picture).getWidth() >= 80 * pictures.getResources().getDisplayMetrics().density);
    }

    @Test
    public void parentLikesAndCollectsFeedInCircle() throws Exception {
        String content = "运动会 " + System.nanoTime();
        teacherPost(content);
        FeedModel feed = feedInCircle("parent1", content);
        android.view.View row = rowOf(circleList, feed);
        // Both taps go to one row built once; the final check builds the row again, so it shows
        // the count from the adapter's current data.
        row.findViewById(R.id.talk_praise_layout).performClick();
        row.findViewById(R.id.talk_collection_layout).performClick();
        Jobs.waitFor("the like and the collect stored", () -> {
            try {
                String stored = call("jx.feed.get", "userId=10002&feedId=" + feed.getId(), null);
                // On a fresh post, one like and one collect by user 10002 give counts of exactly
                // 1.
                return stored.contains("\"likeCount\": 1") && stored.contains("\"collectCount\": 1");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("1", ((android.widget.TextView) rowOf(circleList, feed).findViewById(R.id.talk_praise_tv)).getText().toString());
    }

    @Test
    public void parentCommentShowsInFeedDetail() throws Exception {
        String content = "作业展示 " + System.nanoTime();
        String comment = "good job " + System.nanoTime(); // words and spaces, which the comment box URL-encodes as +
        teacherPost(content);
        FeedModel feed = feedInCircle("parent1", content);
        rowOf(circleList, feed).findViewById(R.id.talk_comment_layout).performClick();
        android.view.View box = circleFragment.getView().findViewById(R.id.comment_box);
        Jobs.waitFor("the comment box", () -> box.getVisibility() == android.view.View.VISIBLE);
        ((EmojiEditTextView) box.findViewById(R.id.etComment)).setText(comment);
        box.findViewById(R.id.send_comment_btn).performClick();
        Jobs.waitFor("the comment stored", () -> {
            try {
                return call("jx.feed.get", "userId=10002&feedId=" + feed.getId(), null).contains(comment);
            } catch (Exception e) {
                return false;
            }
        });

        rowOf(circleList, feed).findViewById(R.id.feed_layout).performClick();
        android.app.Activity detail = Jobs.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(FeedDetailView.class, detail.getClass());
        // shownText includes list rows built through the adapter, so the comment is found even
        // when its row is off screen.
        Jobs.waitFor("the comment in the detail", () -> shownText(detail).contains(comment));
        ListView details = detail.findViewById(R.id.details);
        // Index 0 of the wrapped adapter skips the HeaderViewListAdapter's header views, so this
        // is the feed's own first row.
        android.view.View header = ((android.widget.HeaderViewListAdapter) details.getAdapter()).getWrappedAdapter().getView(0, null, details);
        assertEquals(Arrays.asList(), Jobs.shownAmong(header, ATTACHMENT_VIEWS)); // a text post
        feedInCircle("parent1", content); // the circle loaded again: each row lists its comments
        Jobs.waitFor("the comment in the feed's row", () -> {
            StringBuilder comments = new StringBuilder();
            for (int i = 0; i < circleList.getAdapter().getCount(); i++) {
                // Rows without a comments list add nothing to the text.
                ListView rowComments = circleList.getAdapter().getView(i, null, circleList).findViewById(R.id.comments_list);
                comments.append(rowComments == null ? "" : rowsText(rowComments));
            }
            return comments.toString().contains(comment);
        });
    }

    @Test
    public void commentAnsweredAfterItsDetailClosedIsDropped() throws Exception {
        String content = "秋游 " + System.nanoTime();
        String comment = "late " + System.nanoTime();
        teacherPost(content);
        FeedModel feed = feedInCircle("parent1", content);
        rowOf(circleList, feed).findViewById(R.id.feed_layout).performClick();
        // The detail is built through an ActivityController instead of Jobs.open, so the test can
        // drive it through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<FeedDetailView> controller = Robolectric.buildActivity(
                FeedDetailView.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        FeedDetailView detail = controller.get();
        detail.findViewById(R.id.talk_comment_layout).performClick();
        android.view.View box = detail.findViewById(R.id.input_Editext);
        Jobs.waitFor("the comment box", () -> box.getVisibility() == android.view.View.VISIBLE);
        ((EmojiEditTextView) box.findViewById(R.id.etComment)).setText(comment);
        box.findViewById(R.id.send_comment_btn).performClick();
        controller.pause().stop().destroy(); // the user leaves before the server answers
        Jobs.waitFor("the comment stored", () -> {
            try {
                return call("jx.feed.get", "userId=10002&feedId=" + feed.getId(), null).contains(comment);
            } catch (Exception e) {
                return false;
            }
        });
        long stored = System.currentTimeMillis();
        // No assertion follows: the test passes if nothing fails during the extra second after the
        // comment is stored, while the server's answer reaches the destroyed screen.
        Jobs.waitFor("the answer delivered to the closed screen", () -> System.currentTimeMillis() - stored > 1000);
    }

    @Test
    public void teacherNoticeReachesParent() throws Exception {
        String content = "明天放假 " + System.nanoTime();
        Jobs.signIn("teacher1");
        com.iflytek.recinbox.bl.record.RecorderManager.createInstance(RuntimeEnvironment.getApplication());
        HomepageSendNoticeActivity notice = Robolectric.buildActivity(HomepageSendNoticeActivity.class, new Intent()).setup().get();
        assertEquals("", HomeworkTest.attachmentPartsShown(notice));
        assertEquals("返回\n发通知\n确定\n", HomeworkTest.topBar(notice, R.id.back, R.id.sure));
        java.io.File picture = java.io.File.createTempFile("voice", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // An 8 by 8 bitmap compressed to JPEG gives the take a real picture file.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        HomeworkTest.recordTake(notice, 2500, picture.getPath()); // a recording with a picture, shown until it is deleted
        assertEquals("record_with_pic btn_delete_record_img", HomeworkTest.attachmentPartsShown(notice));
        notice.findViewById(R.id.btn_delete_record_img).performClick();
        // After the delete, the notice carries only its text.
        assertEquals("", HomeworkTest.attachmentPartsShown(notice));
        ((EmojiEditTextView) notice.findViewById(R.id.post_description)).setText(content);
        notice.findViewById(R.id.sure).performClick();
        Jobs.waitFor("the notice to be sent", notice::isFinishing);
        // The notice is read back as user 10003 from jx.feed.list.temp with a limit of 50, so it
        // must be among the 50 entries listed.
        assertTrue(call("jx.feed.list.temp", "userId=10003&limit=50", null).contains(content));
    }

    @Test
    public void labelTapShowsOnlyFeedsOfThatLabel() throws Exception {
        String labelled = "秋游活动 " + System.nanoTime();
        String other = "普通动态 " + System.nanoTime();
        // The first post carries label 3 and the second none, so the filtered screen must show the
        // first and leave out the second.
        teacherPost(labelled, "3");
        teacherPost(other);
        FeedModel feed = feedInCircle("parent1", labelled);
        android.view.ViewGroup tags = (android.view.ViewGroup) rowOf(circleList, feed).findViewById(R.id.tag_list_view);
        // The first child of the row's tag list is the post's only label.
        tags.getChildAt(0).performClick();
        android.app.Activity filtered = Jobs.open(Jobs.nextStarted(circleFragment.getActivity()));
        assertEquals(TrendsFilteredByTagActivity.class, filtered.getClass());
        Jobs.waitFor("the labelled post", () -> shownText(filtered).contains(labelled));
        assertFalse(shownText(filtered).contains(other));
        filtered.onBackPressed(); // Back on the fresh screen closes it
        assertTrue(filtered.isFinishing());
    }

    @Test
    public void labelSwitchedAfterTheScreenIsRecreatedStillShowsTeachersOnly() throws Exception {
        String labelled = "老师活动 " + System.nanoTime();
        String parentPost = "家长视频 " + System.nanoTime();
        // The teacher's post carries labels 3 and 4, and the post of user 10003 carries 4 alone,
        // so switching to the second label must still leave that post out under the teachers-only
        // filter.
        teacherPost(labelled, "3,4");
        call("jx.upload.beforeinfo", "ownerId=10003&labelIds=4", "classIds=301&attachInfo=%5B%5D&content=" + java.net.URLEncoder.encode(parentPost, "UTF-8"));
        openCircle("parent1");
        circleFragment.getView().findViewById(R.id.tag_teacher_btn).performClick(); // the teachers' posts only
        ListView circle = circleList;
        Jobs.waitFor("the post in the circle", () -> rowsText(circle).contains(labelled));
        ((android.view.ViewGroup) rowOf(circle, feedIn(circle, labelled)).findViewById(R.id.tag_list_view)).getChildAt(0).performClick();
        org.robolectric.android.controller.ActivityController<TrendsFilteredByTagActivity> controller = Robolectric.buildActivity(
                TrendsFilteredByTagActivity.class, Jobs.nextStarted(circleFragment.getActivity())).setup();
        controller.recreate(); // as after a configuration change
        TrendsFilteredByTagActivity filtered = controller.get();
        ListView list = filtered.findViewById(R.id.trends_listview_all);
        Jobs.waitFor("the labelled post", () -> rowsText(list).contains(labelled));
        ((android.view.ViewGroup) rowOf(list, feedIn(list, labelled)).findViewById(R.id.tag_list_view)).getChildAt(1).performClick();
        Object first = filtered.getSupportFragmentManager().getFragments().get(0);
        Jobs.waitFor("the second label's posts", () -> filtered.getSupportFragmentManager().getFragments().get(0) != first
                && shownText(filtered).contains(labelled));
        assertFalse(shownText(filtered).contains(parentPost));
    }

    /** The text a screen shows, the rows of its lists included. */
    static String shownText(android.app.Activity screen) {
        StringBuilder shown = new StringBuilder();
        // Texts of the whole window come from Jobs.collectText; list rows are then added again
        // through their adapters, so rows off screen count as well, and text that is on screen may
        // appear twice, which contains checks allow.
        Jobs.collectText(screen.getWindow().getDecorView(), shown);
        for (ListView list : lists(screen.getWindow().getDecorView(), new ArrayList<>())) {
            shown.append(rowsText(list));
        }
        return shown.toString();
    }

    /**
     * Depth first; a ListView is added and not searched further, since its rows are read through
     * the adapter. It returns the list it was given, so callers can pass a new one inline.
     */
    static List<ListView> lists(android.view.View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                lists(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Signs in, taps an entry of the "me" tab and returns the screen it opens, once that shows the text. */
    static android.app.Activity openFromMe(String username, int entry, String expected) throws Exception {
        JXTMain main = Jobs.signIn(username);
        // entry is the id of a view inside the me tab; the activity that click starts from main is
        // opened, and the wait polls its text.
        meTab(main).findViewById(entry).performClick();
        android.app.Activity screen = Jobs.open(Jobs.nextStarted(main));
        Jobs.waitFor(expected, () -> shownText(screen).contains(expected));
        return screen;
    }

    /** Taps the last tab of the main screen, the "me" tab, and returns its view. */
    static android.view.View meTab(JXTMain main) {
        android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.widget_footer_tabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // The fragment is the last of main.fragments, matched to the last footer tab by position
        // only.
        android.support.v4.app.Fragment me = (android.support.v4.app.Fragment) main.fragments.get(main.fragments.size() - 1);
        Jobs.waitFor("the me tab", () -> me.getView() != null);
        return me.getView();
    }

    @Test
    public void parentFindsCollectedFeedInMyCollection() throws Exception {
        String content = "家长会安排 " + System.nanoTime();
        String feedId = teacherPost(content);
        // The collect is made straight through jx.feed.operate for user 10003, so only the
        // collection screen and its top bar are under test.
        call("jx.feed.operate", "userId=10003&operation=collect&isDelete=false&feedId=" + feedId, null);
        android.app.Activity collected = openFromMe("parent1", R.id.me_collect, content);
        assertEquals(FeedCollectedView.class, collected.getClass());
        assertEquals("返回\n我的收藏\n", HomeworkTest.topBar(collected, R.id.back));
    }

    @Test
    public void teacherFindsOwnPostInPersonalSpace() throws Exception {
        String content = "教学反思 " + System.nanoTime();
        teacherPost(content);
        assertEquals(FeedPublishedView.class, openFromMe("teacher1", R.id.me_person_space, content).getClass());
    }

    @Test
    public void emptyShareIsNotSent() throws Exception {
        Jobs.signIn("teacher1");
        HomepageSendShareActivity share = Robolectric.buildActivity(HomepageSendShareActivity.class, new Intent()).setup().get();
        share.findViewById(R.id.sure).performClick();
        // An empty share must show the feed_no_content toast and leave the share screen open.
        assertEquals(share.getString(R.string.feed_no_content), Jobs.latestToastText().trim());
        assertFalse(share.isFinishing());
    }

    @Test
    public void likingDeletedFeedSaysItIsGone() throws Exception {
        String content = "已删除的动态 " + System.nanoTime();
        String feedId = teacherPost(content);
        FeedModel feed = feedInCircle("parent1", content);
        // Deleted on the server after the circle loaded, so the row still shows the post and the
        // like is sent for a feed that no longer exists.
        call("jx.feed.delete", "userId=10001&feedId=" + feedId, null);
        rowOf(circleList, feed).findViewById(R.id.talk_praise_layout).performClick();
        String gone = circleFragment.getString(R.string.group_trend_ever_delete);
        Jobs.waitFor("the deleted notice", () -> String.valueOf(Jobs.latestToastText()).contains(gone));
    }

    @Test
    public void teacherSeesCommentAboutHimUnderRelatedToMe() throws Exception {
        String feedId = teacherPost("读书分享 " + System.nanoTime());
        String comment = "推荐的书很好 " + System.nanoTime();
        // The comment is posted as user 10003 through the comment method, so it must appear on the
        // teacher's related-to-me screen.
        call("jx.asynchronization.feed.comment", "userId=10003&feedId=" + feedId,
                "content=" + java.net.URLEncoder.encode(comment, "UTF-8"));
        assertEquals(RelativeActivity.class, openFromMe("teacher1", R.id.reletve_me, comment).getClass());
    }

    /** Taps the first row of a list that shows the given text. */
    static void clickRow(ListView list, String text) {
        // Rows are built fresh, and the first whose text contains, not equals, the given text is
        // tapped; performItemClick gets the row index as both position and id. If no row matches,
        // an AssertionError is thrown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            StringBuilder shown = new StringBuilder();
            Jobs.collectText(row, shown);
            if (shown.toString().contains(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void teacherCreatesLabelFromShareScreen() throws Exception {
        // A short name: 标 plus the thousands digits of the clock. nanoTime 123456789 gives
        // 123456789 / 1000 = 123456, and 123456 % 1000 = 456, so the name is 标456.
        String name = "标" + (System.nanoTime() / 1000 % 1000);
        Jobs.signIn("teacher1");
        HomepageSendShareActivity share = Robolectric.buildActivity(HomepageSendShareActivity.class, new Intent()).setup().get();
        share.findViewById(R.id.img_lable).performClick();
        // The label screen is started for a result; its intent is kept so the result can be paired
        // with it when it is handed back below.
        Intent toLabels = shadowOf(share).getNextStartedActivityForResult().intent;
        FeedEditLabel labels = (FeedEditLabel) Jobs.open(toLabels);
        ListView list = (ListView) labels.findViewById(R.id.list_view);
        Jobs.waitFor("the label list", () -> rowsText(list).contains("添加标签"));
        clickRow(list, "添加标签");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.define_content)).setText(name);
        dialog.findViewById(R.id.right).performClick();
        Jobs.waitFor("the new label in the list", () -> rowsText(list).contains(name));
        // The new label must reach the server's label list for user 10001, not only the screen.
        assertTrue(call("jx.label.list", "userId=10001", null).contains(name));

        // checked and brought back with the done button, the new label goes with the post
        clickRow(list, name);
        labels.findViewById(R.id.label_add).performClick();
        // Result code 200 and the label screen's result intent are handed to the share screen by
        // hand through receiveResult.
        shadowOf(share).receiveResult(toLabels, 200, shadowOf(labels).getResultIntent());
        String content = "带标签 " + System.nanoTime();
        ((EmojiEditTextView) share.findViewById(R.id.post_description)).setText(content);
        share.findViewById(R.id.sure).performClick();
        Jobs.waitFor("the share to be sent", share::isFinishing);
        runStartedServices();
        Jobs.waitFor("the post with the label", () -> {
            try {
                // The list reply nests the posts under data and then data again; the first post
                // with this content decides, and its labels array must contain the new name.
                org.json.JSONArray feeds = new org.json.JSONObject(call("jx.feed.list.temp", "userId=10001&limit=50", null))
                        .getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < feeds.length(); i++) {
                    if (content.equals(feeds.getJSONObject(i).getString("content"))) {
                        return feeds.getJSONObject(i).getJSONArray("labels").toString().contains(name);
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void teacherSharesDiskFileIntoCircle() throws Exception {
        String content = "复习资料 " + System.nanoTime();
        String url = "http://jxt.schoolcloud.example/files/review" + System.nanoTime() + ".doc";
        Jobs.signIn("teacher1");
        // Extras for sharing a cloud file: name, suffix, download and preview URLs and default
        // text; the parent's list must then contain both the text and the URL.
        Intent fromDisk = new Intent().putExtra("from_type", "cloud_weike").putExtra("filename", "review.doc")
                .putExtra("suffix", "doc").putExtra("downloadUrl", url).putExtra("previewUrl", url)
                .putExtra("defaultContent", content);
        StandardShareToTrendsActivity share = Robolectric.buildActivity(StandardShareToTrendsActivity.class, fromDisk).setup().get();
        ((EmojiEditTextView) share.findViewById(R.id.post_description)).setText(content);
        share.findViewById(R.id.sure).performClick();
        Jobs.waitFor("the share to be sent", share::isFinishing);
        String parentSees = call("jx.feed.list.temp", "userId=10003&limit=50", null);
        assertTrue(parentSees.contains(content) && parentSees.contains(url));
    }

    /** Taps the first view under root that shows exactly the given text. */
    static boolean clickText(android.view.View root, String text) {
        // Depth-first search with an exact text match. It returns performClick's result, so a
        // matching view whose click runs no listener gives false and the search goes on to later
        // views.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void teacherDeletesOwnPostFromDetail() throws Exception {
        String content = "发错的动态 " + System.nanoTime();
        String feedId = teacherPost(content);
        FeedModel feed = feedInCircle("teacher1", content);
        rowOf(circleList, feed).findViewById(R.id.feed_layout).performClick();
        android.app.Activity detail = Jobs.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        android.view.View handle = detail.findViewById(R.id.handle);
        Jobs.waitFor("the menu button", () -> handle.getVisibility() == android.view.View.VISIBLE);
        handle.performClick();
        // The menu dialog offers delete by its string; a second dialog then asks for confirmation
        // through its right button, which is clicked once it exists.
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                detail.getString(R.string.delete)));
        Jobs.waitFor("the confirmation", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.right) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        Jobs.waitFor("the post deleted", () -> {
            try {
                return call("jx.feed.get", "userId=10001&feedId=" + feedId, null).contains("310");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void microCoursePostShowsInMyMicroCourses() throws Exception {
        String content = "分数的认识 " + System.nanoTime();
        // Posted with label 4 and one attachment of type 2 named lesson.mp4; the micro course
        // screen must then list it.
        teacherPost(content, "4", 2, "lesson.mp4");
        Jobs.signIn("teacher1");
        android.app.Activity courses = Robolectric.buildActivity(MicroCourseActivity.class, new Intent()).setup().get();
        Jobs.waitFor("the micro course post", () -> shownText(courses).contains(content));
    }

    @Test
    public void teacherDeletesParentsCommentInDetail() throws Exception {
        String content = "周末作业 " + System.nanoTime();
        String feedId = teacherPost(content);
        String comment = "要删掉的评论 " + System.nanoTime();
        call("jx.asynchronization.feed.comment", "userId=10003&feedId=" + feedId,
                "content=" + java.net.URLEncoder.encode(comment, "UTF-8"));
        FeedModel feed = feedInCircle("teacher1", content);
        rowOf(circleList, feed).findViewById(R.id.feed_layout).performClick();
        android.app.Activity detail = Jobs.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView rows = (ListView) detail.findViewById(R.id.details);
        Jobs.waitFor("the comment in the detail", () -> rowsText(rows).contains(comment));
        // Finds the row whose text holds the comment and long-presses its comment_layout; rows
        // without one are skipped, and the loop stops at the first match.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            StringBuilder text = new StringBuilder();
            Jobs.collectText(row, text);
            if (text.toString().contains(comment) && row.findViewById(R.id.comment_layout) != null) {
                row.findViewById(R.id.comment_layout).performLongClick();
                break;
            }
        }
        // The long press opens a dialog whose delete entry is found by its text.
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                detail.getString(R.string.delete)));
        Jobs.waitFor("the comment deleted", () -> {
            try {
                return !call("jx.feed.get", "userId=10001&feedId=" + feedId, null).contains(comment);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void teacherGradesSubmissionInCircleAndStudentSeesGrade() throws Exception {
        String answer = "我的答案 " + System.nanoTime();
        int homework = HomeworkTest.assign("HW" + System.nanoTime() % 1000000000L, 1);
        // The submission goes as a form to a separate local endpoint, with commitModel a
        // URL-encoded JSON object holding the answer; a reply without statusCode 0 fails the test.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1/x/api").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("method=homeworkex.commit&studentId=10003&homeworkId=" + homework + "&commitModel="
                + java.net.URLEncoder.encode("{\"content\":\"" + answer + "\"}", "UTF-8")).getBytes("UTF-8"));
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"statusCode\": 0"));

        FeedModel submission = feedInCircle("teacher1", answer);
        rowOf(circleList, submission).findViewById(R.id.task_remark).performClick();
        // task_Y is the grade chosen in the dialog, and the student's row must later show that
        // same text.
        String excellent = circleFragment.getString(R.string.task_Y);
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), excellent));
        Jobs.waitFor("the grade stored", () -> HomeworkTest.get("method=homeworkex.appraise.get&homeworkId=" + homework
                + "&studentId=10003").contains("\"appraise\": 4"));

        FeedModel graded = feedInCircle("student1", answer);
        android.view.View row = rowOf(circleList, graded);
        assertEquals(excellent, ((android.widget.TextView) row.findViewById(R.id.task_level_tv)).getText().toString());
    }

    /** A 2x2 picture in PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

    @Test
    public void parentOpensPictureOfFeedAndSavesIt() throws Exception {
        String content = "班级合影 " + System.nanoTime();
        String name = "photo" + System.nanoTime() + ".png";
        teacherPost(content, "", 0, name, PNG);
        FeedModel feed = feedInCircle("parent1", content);
        android.view.View row = shownRow(circleList, positionOf(circleList, feed));
        row.findViewById(R.id.talk_single_picture_mask).performClick(); // the picture's size on screen goes to the viewer
        android.app.Activity pager = Jobs.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ImagePagerView.class, pager.getClass());
        android.widget.ImageView image = (android.widget.ImageView) pager.findViewById(R.id.image);
        Jobs.waitFor("the picture shown", () -> pager.findViewById(R.id.loading).getVisibility() == android.view.View.GONE
                && image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // Maps the drawable's bounds through the image matrix to get the size it is drawn at on
        // screen, which must be over twice the thumbnail's width in the row.
        android.graphics.RectF drawn = new android.graphics.RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(drawn);
        int thumbnail = row.findViewById(R.id.talk_single_picture).getWidth();
        assertTrue(drawn + " beside a thumbnail of " + thumbnail, drawn.width() > 2 * thumbnail);
        assertTrue(pager.findViewById(R.id.indicator).getHeight() > 0); // 1/1 under the picture

        long down = android.os.SystemClock.uptimeMillis();
        // A down event with no up, held for a second of looper time, goes past the long-press
        // timeout, and the dialog it opens offers 保存.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存"));
        Jobs.waitFor("the picture saved", () -> String.valueOf(Jobs.latestToastText()).contains("图片已保存"));
        String url = feed.getAttachments().get(0).getPreviewUrl();
        // The saved file is named after the last path part of the preview URL, inside
        // PIC_DOWNLOAD_PATH: a URL ending in /abc.png gives abc.png.
        assertTrue(new File(com.iflytek.eclass.AppConstants.PIC_DOWNLOAD_PATH, url.substring(url.lastIndexOf('/') + 1)).length() > 0);
    }

    /**
     * Takes the shared offline flag, so the job can cut and restore the network at chosen steps,
     * and may throw.
     */
    interface NetworkJob {
        void run(boolean[] offline) throws Exception;
    }

    /** Runs a job on a network that is down while offline[0] is set (the app's HTTP clients take the proxy selector when built). */
    static void withFlakyNetwork(NetworkJob job) throws Exception {
        boolean[] offline = {false};
        java.net.ProxySelector system = java.net.ProxySelector.getDefault();
        // While offline[0] is true, every URI is routed through an HTTP proxy on the loopback
        // address instead of connecting directly; otherwise NO_PROXY connects straight through.
        // Only clients that consult the default selector are affected.
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(offline[0] ? new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new java.net.InetSocketAddress("127.0.0.1", 9)) : java.net.Proxy.NO_PROXY);
            }

            // Failures are not recorded or acted on.
            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        // The earlier selector is put back in finally, so a failing job does not leave later tests
        // offline.
        try {
            job.run(offline);
        } finally {
            java.net.ProxySelector.setDefault(system);
        }
    }

    /** Signs in as teacher1 and shares a picture whose upload fails as the network drops; returns the share's text. */
    private static String failedPictureShare(boolean[] offline) throws Exception {
        String content = "失败重传 " + System.nanoTime();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "retry" + System.nanoTime() + ".png");
        Files.write(file.toPath(), PNG);
        Jobs.signIn("teacher1");
        ArrayList<String> urls = new ArrayList<>();
        urls.add(file.getAbsolutePath());
        Intent fromCamera = new Intent().putStringArrayListExtra("urls", urls).putExtra("from_type", "from_camera");
        HomepageSendShareActivity share = Robolectric.buildActivity(HomepageSendShareActivity.class, fromCamera).setup().get();
        ((EmojiEditTextView) share.findViewById(R.id.post_description)).setText(content);
        share.findViewById(R.id.sure).performClick();
        Jobs.waitFor("the share to be sent", share::isFinishing);
        // Going offline after the share screen finishes and before the started services run makes
        // the upload inside those services fail.
        offline[0] = true;
        runStartedServices();
        // Waits until the app's upload database reports a failed post for user 10001.
        Jobs.waitFor("the upload to fail", () -> com.iflytek.eclass.db.upload.EclassDbManager
                .getDbManager(RuntimeEnvironment.getApplication()).hasFailTweet("10001"));
        // Back online before returning, so the caller's circle loads and a retry can reach the
        // server.
        offline[0] = false;
        return content;
    }

    @Test
    public void teacherRetriesFailedPictureUploadFromTaskList() throws Exception {
        withFlakyNetwork(offline -> {
            FeedModel feed = feedInCircle("teacher1", failedPictureShare(offline));
            android.view.View banner = circleFragment.getView().findViewById(R.id.upload_info_layout);
            Jobs.waitFor("the failed upload banner", () -> banner.getVisibility() == android.view.View.VISIBLE);
            banner.performClick();
            android.app.Activity tasks = Jobs.open(Jobs.nextStarted(circleFragment.getActivity()));
            ListView list = (ListView) tasks.findViewById(R.id.listview);
            Jobs.waitFor("the failed task", () -> rowsText(list).contains(tasks.getString(R.string.upload_fail)));
            // The reupload icon on the first task row starts the retry; each poll also runs the
            // uploads that were started and then checks the feed for a numeric fileId.
            list.getAdapter().getView(0, null, list).findViewById(R.id.icon_reupload).performClick();
            Jobs.waitFor("the picture uploaded", () -> {
                HomeworkTest.runStartedUploads();
                try {
                    return call("jx.feed.get", "userId=10001&feedId=" + feed.getId(), null).matches("(?s).*\"fileId\": \"\\d+\".*");
                } catch (Exception e) {
                    return false;
                }
            });
        });
    }

    @Test
    public void dismissedFailedUploadsNoLongerShowTheBanner() throws Exception {
        withFlakyNetwork(offline -> {
            String content = failedPictureShare(offline);
            feedInCircle("teacher1", content);
            android.view.View banner = circleFragment.getView().findViewById(R.id.upload_info_layout);
            Jobs.waitFor("the failed upload banner", () -> banner.getVisibility() == android.view.View.VISIBLE);
            banner.findViewById(R.id.delete_upload_tasks).performClick();
            assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
            // The banner must hide at once after 确认 and stay hidden when the circle is loaded
            // again.
            assertEquals(android.view.View.GONE, banner.getVisibility());
            feedInCircle("teacher1", content);
            assertEquals(android.view.View.GONE, circleFragment.getView().findViewById(R.id.upload_info_layout).getVisibility());
        });
    }

    @Test
    public void parentDownloadsWordAttachmentThatHasNoPreview() throws Exception {
        String content = "学习计划 " + System.nanoTime();
        String name = "plan" + System.nanoTime() + ".doc";
        // Type 5 with a .doc name; the file body is the content's bytes, which the saved file must
        // match.
        teacherPost(content, "", 5, name);
        FeedModel feed = feedInCircle("parent1", content);
        rowOf(circleList, feed).findViewById(R.id.office_layout).performClick();
        android.app.Activity document = Jobs.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(FeedAttachmentPptWordDetailView.class, document.getClass());
        // Opening the document must not show the parse error toast.
        assertFalse(String.valueOf(Jobs.latestToastText()).contains("数据解析错误"));
        document.findViewById(R.id.preview_button).performClick();
        assertEquals("转码失败，请下载文件查看！", Jobs.latestToastText().trim());
        document.findViewById(R.id.download_button).performClick();
        Jobs.waitFor("the file saved", () -> String.valueOf(Jobs.latestToastText()).contains("文件已保存到"));
        // The saved name is the attachment id followed by the file name in FILE_DOWNLOAD_PATH: id
        // 77 and plan1.doc give 77plan1.doc.
        File saved = new File(com.iflytek.eclass.AppConstants.FILE_DOWNLOAD_PATH, feed.getAttachments().get(0).getAttachId() + name);
        assertEquals(content, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void wordAttachmentDownloadOnADroppedNetworkSaysItFailed() throws Exception {
        String content = "学习计划 " + System.nanoTime();
        String name = "plan" + System.nanoTime() + ".doc";
        teacherPost(content, "", 5, name);
        FeedModel feed = feedInCircle("parent1", content);
        rowOf(circleList, feed).findViewById(R.id.office_layout).performClick();
        android.app.Activity document = Jobs.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The document screen was opened while online; only the download runs with the network
        // cut.
        withFlakyNetwork(offline -> {
            offline[0] = true;
            document.findViewById(R.id.download_button).performClick();
            // Either toast ends the wait, so a saved file shows up as a failed assertion below
            // instead of a timeout.
            Jobs.waitFor("the download to end", () -> String.valueOf(Jobs.latestToastText()).matches("(?s).*(下载失败|文件已保存到).*"));
        });
        assertEquals("下载失败", Jobs.latestToastText().trim());
        // A failed download must leave no file at the name a successful one would use.
        assertFalse(new File(com.iflytek.eclass.AppConstants.FILE_DOWNLOAD_PATH, feed.getAttachments().get(0).getAttachId() + name).exists());
    }

    @Test
    public void teacherBansStudentFromCircleAndLiftsIt() throws Exception {
        openCircle("teacher1");
        circleFragment.getView().findViewById(R.id.banSpeech).performClick();
        android.app.Activity ban = Jobs.open(Jobs.nextStarted(circleFragment.getActivity()));
        assertEquals(BanSpeechActivity.class, ban.getClass());
        ListView list = (ListView) ban.findViewById(R.id.listview);
        try {
            // Each step waits for the button to read the step's label, taps it, and waits until
            // jx.blacklist.check for user 10003 contains true, then false.
            for (String[] step : new String[][] {{"禁言", "true"}, {"取消禁言", "false"}}) {
                Jobs.waitFor("the student's " + step[0] + " button", () -> step[0].equals(banButton(list).getText().toString()));
                banButton(list).performClick();
                Jobs.waitFor("the ban stored", () -> HomeworkTest.get("method=jx.blacklist.check&userId=10003").contains(step[1]));
            }
        } finally {
            // Resets the ban with status 0 through the batch update, so a failed step does not
            // leave the student banned for later tests.
            HomeworkTest.get("method=jx.blacklist.update.batch&userIds=10003&status=0");
        }
    }

    /** The ban button of the row of student1 (李小明) on the ban screen, or a blank one while the list loads. */
    static android.widget.TextView banButton(ListView list) {
        // The button is looked up in the parent row of the matching name. When no row matches, a
        // new empty TextView is returned, so waits on its text keep polling instead of throwing
        // NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            android.widget.TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.nameBanSpeech);
            if (name != null && "李小明".equals(name.getText().toString())) {
                android.view.View row = (android.view.View) name.getParent();
                return (android.widget.TextView) row.findViewById(R.id.right_tv_BanSpeech);
            }
        }
        return new android.widget.TextView(list.getContext());
    }
}
