/*
 * Each test gets a fresh activity with the window that PlayModuleExample.load builds, and starts
 * from an empty static player. It drives the module's jsmethod_ entry points through call and
 * checks the outcome by reply text, by views found by id, by the player's container and rect from
 * where, and by the VideoView's Robolectric shadow. Every reply lands in mReplies; call returns
 * the newest one and leaves the earlier ones, so event replies that arrive later can be read
 * there. Each helper that acts also drains the main looper, so posted UI work has run before
 * anything is asserted.
 */
package io.vov.vitamio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PlayModule on a page as the engine loads it; xhdpi, so that a rect in dp is twice as many px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PlayModuleTest {

    /**
     * Left without its closing brace so that tests can append keys such as fixed or pageType
     * before closing it. Its rect of 10,20 and 150 by 100 dp becomes 20,40 and 300x200 px at
     * xhdpi.
     */
    private static final String VIDEO = "{url: 'widget://res/video.mp4', title: 'T', rect: {x: 10, y: 20, w: 150, h: 100}";
    /**
     * The whole display in px, 320 by 470 dp at twice density; where() ends with this when the
     * player fills the screen.
     */
    private static final String SCREEN = " 640x940 at 0,0";

    private Activity mActivity;
    private PlayModule mModule;
    /**
     * The reply callback reads this field at the moment it replies, so a reply goes to whichever
     * list is current then.
     */
    private List<String> mReplies = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mModule = PlayModuleExample.load(mActivity);
        // The player is static: each test starts without one.
        mModule.onClean();
    }

    /** Calls jsmethod_method and returns its reply; later replies (events) are kept, labelled. */
    private String call(String method, String params) throws Exception {
        // The name parameter labels the reply when it is present, so an addEventListener for
        // download replies as download; otherwise the method name does.
        final String label = new JSONObject(params).optString("name", method);
        PlayModuleExample.call(mModule, method, new JSONObject(params), new UZModuleContext.Callback() {
            @Override
            public void onReply(JSONObject ret, JSONObject err) {
                mReplies.add(label + (err == null ? " " + ret : " " + ret + " " + err));
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing replied; removing the newest reply leaves mReplies holding only
        // replies not yet read.
        return mReplies.isEmpty() ? null : mReplies.remove(mReplies.size() - 1);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private VideoView video() {
        return (VideoView) view(R.id.video_view);
    }

    private void tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(String method, String msg) {
        // For example, error("play", "m") gives play {"status":false} {"msg":"m"}, the same ret
        // and err that call joins.
        return method + " {\"status\":false} {\"msg\":\"" + msg + "\"}";
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Another component posts a message to the handler that PlayModuleSingleton publishes. */
    private void send(int what) {
        PlayModuleSingleton.getInstance().getHandler().sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String where() {
        return PlayModuleExample.where(mActivity);
    }

    @Test
    public void initSetsFontLogoBufferingAndPlan() throws Exception {
        // Settings given to init before any player exists are applied when play builds one. The
        // title and buffering text share one non-default typeface, the buffering text is the one
        // given, and the logo asset is decoded and shown.
        assertEquals("init {\"status\":true}", call("init",
                "{buffering: '加载中', fullBtnPlan: 2, ttf: 'widget://res/font.ttf', logo: 'widget://res/logo.png'}"));
        call("play", VIDEO + "}");
        assertNotEquals(new TextView(mActivity).getTypeface(), ((TextView) view(R.id.title)).getTypeface());
        assertSame(((TextView) view(R.id.title)).getTypeface(), ((TextView) view(R.id.buffering_text)).getTypeface());
        assertEquals("加载中", text(R.id.buffering_text));
        ImageView logo = (ImageView) view(R.id.logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(32, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        // With fullBtnPlan 2, going full hides the full button.
        call("full", "{}");
        assertEquals(View.GONE, view(R.id.full).getVisibility());
    }

    @Test
    public void playShowsTheVideoAtTheRectAndReusesTheView() throws Exception {
        assertEquals("play {}", call("play", VIDEO + "}"));
        assertEquals("UZWebView 300x200 at 20,40", where());
        assertEquals("widget/res/video.mp4", shadowOf(video()).getVideoPath());
        assertTrue(video().isPlaying());
        assertEquals("T", text(R.id.title));
        assertEquals(View.VISIBLE, view(R.id.buffering).getVisibility());
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, view(R.id.buffering).getVisibility());
        // The extra buttons stay hidden outside full screen.
        assertEquals(View.GONE, view(R.id.download).getVisibility());
        View player = (View) video().getParent();
        new File(mActivity.getFilesDir(), "b.mp4").createNewFile();
        call("play", "{url: 'fs://b.mp4', title: 'U', rect: {x: 0, y: 0, w: 100, h: 50}, fixed: true}");
        assertSame(player, video().getParent());
        assertEquals("RelativeLayout 200x100 at 0,0", where());
        assertEquals(new File(mActivity.getFilesDir(), "b.mp4").getPath(), shadowOf(video()).getVideoPath());
        assertEquals("U", text(R.id.title));
    }

    @Test
    public void playSaysWhyItCannotPlay() throws Exception {
        // An empty url, and a missing file under either scheme, each get an error reply with a
        // message and leave no player.
        assertEquals(error("play", "播放地址不能为空"), call("play", "{url: ''}"));
        assertEquals(error("play", "播放文件不存在"), call("play", "{url: 'widget://res/none.mp4'}"));
        assertEquals(error("play", "播放文件不存在"), call("play", "{url: 'fs://none.mp4'}"));
        assertEquals("none", where());
    }

    @Test
    public void playUrlSwitchesTheVideoOrSaysWhyNot() throws Exception {
        // playUrl needs a player first and refuses the url already playing. An http url is not
        // checked for a file; it replaces the path, restarts playback and sets the new title.
        assertEquals(error("playUrl", "请先调用播放接口"), call("playUrl", "{url: 'widget://res/video.mp4'}"));
        call("play", VIDEO + "}");
        assertEquals(error("playUrl", "该视频正在播放"), call("playUrl", "{url: 'widget://res/video.mp4'}"));
        assertEquals(error("playUrl", "播放地址不能为空"), call("playUrl", "{}"));
        assertEquals(error("playUrl", "播放文件不存在"), call("playUrl", "{url: 'widget://res/none.mp4'}"));
        assertEquals(error("playUrl", "播放文件不存在"), call("playUrl", "{url: 'fs://none.mp4'}"));
        assertEquals("playUrl {\"status\":true}", call("playUrl", "{url: 'http://localhost/b.mp4', title: 'U'}"));
        assertEquals("http://localhost/b.mp4", shadowOf(video()).getVideoPath());
        assertTrue(video().isPlaying());
        assertEquals("U", text(R.id.title));
    }

    @Test
    public void pauseAndStartFollowThePlayer() throws Exception {
        call("play", VIDEO + "}");
        // Pause and start also set the play button's label, so the label tracks the player.
        assertEquals("pause {\"status\":true}", call("pause", "{}"));
        assertFalse(video().isPlaying());
        assertEquals("播放", text(R.id.play_pause));
        assertEquals("start {\"status\":true}", call("start", "{}"));
        assertTrue(video().isPlaying());
        assertEquals("暂停", text(R.id.play_pause));
    }

    @Test
    public void durationAndPositionComeFromTheDevice() throws Exception {
        call("play", VIDEO + "}");
        // The shadow's duration and seek position, in ms, are the values that the replies report.
        shadowOf(video()).setDuration(95000);
        video().seekTo(42000);
        assertEquals("getDuration {\"status\":true,\"duration\":95000}", call("getDuration", "{}"));
        assertEquals("getCurrentPosition {\"status\":true,\"currentPosition\":42000}", call("getCurrentPosition", "{}"));
    }

    @Test
    public void fullAndUnfullMoveThePlayerAndTurnTheScreen() throws Exception {
        call("init", "{fullBtnPlan: 1}");
        call("play", VIDEO + "}");
        // Before full, both isFullScreen and unfull answer false. full then moves the player into
        // the window, filling the screen, and asks for landscape.
        assertEquals("isFullScreen {\"status\":false}", call("isFullScreen", "{}"));
        assertEquals("unfull {\"status\":false}", call("unfull", "{}"));
        assertEquals("full {\"status\":true}", call("full", "{}"));
        assertEquals("RelativeLayout" + SCREEN, where());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        assertEquals("isFullScreen {\"status\":true}", call("isFullScreen", "{}"));
        // Full mode shows the extra buttons, since havingBtn defaults to true, and the full button
        // changes its label.
        assertEquals(View.VISIBLE, view(R.id.download).getVisibility());
        assertEquals("退出全屏", text(R.id.full));
        // A second full answers false. unfull returns the player to its page rect and asks for
        // portrait.
        assertEquals("full {\"status\":false}", call("full", "{}"));
        assertEquals("unfull {\"status\":true}", call("unfull", "{}"));
        assertEquals("UZWebView 300x200 at 20,40", where());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertEquals("isFullScreen {\"status\":false}", call("isFullScreen", "{}"));
        assertEquals(View.GONE, view(R.id.download).getVisibility());
        assertEquals("全屏", text(R.id.full));
    }

    @Test
    public void theViewsFullButtonTogglesAndTheEndLeavesFullScreen() throws Exception {
        call("init", "{fullBtnPlan: 1}");
        call("play", VIDEO + "}");
        // With fullBtnPlan 1 the full button stays visible in full mode and toggles both ways.
        // Completion while full returns the player to the page, and the next tap goes full again.
        tap(R.id.full);
        assertEquals("RelativeLayout" + SCREEN, where());
        tap(R.id.full);
        assertEquals("UZWebView 300x200 at 20,40", where());
        tap(R.id.full);
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        assertEquals("UZWebView 300x200 at 20,40", where());
        assertEquals("isFullScreen {\"status\":false}", call("isFullScreen", "{}"));
        tap(R.id.full);
        assertEquals("RelativeLayout" + SCREEN, where());
    }

    @Test
    public void stopRemovesThePlayer() throws Exception {
        call("play", VIDEO + "}");
        VideoView first = video();
        // stop takes the player out and stops it; the next play builds a new VideoView instead of
        // reusing the old one.
        assertEquals("stop {\"status\":true}", call("stop", "{}"));
        assertEquals("none", where());
        assertFalse(first.isPlaying());
        call("play", VIDEO + "}");
        assertTrue(first != video());
    }

    @Test
    public void eventsReachTheirListenersAndANameKeepsTheLast() throws Exception {
        List<String> first = mReplies;
        call("addEventListener", "{name: 'download'}");
        mReplies = new ArrayList<String>();
        for (String name : new String[] {"playEnd", "play", "pause", "download", "collection", "qingxidu", "xuanji", "other"}) {
            call("addEventListener", "{name: '" + name + "'}");
        }
        call("play", VIDEO + "}");
        call("full", "{}");
        tap(R.id.download);
        tap(R.id.collection);
        tap(R.id.qingxidu);
        tap(R.id.xuanji);
        tap(R.id.play_pause);
        tap(R.id.play_pause);
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        String ok = " {\"status\":true}";
        assertEquals(Arrays.asList("download" + ok, "collection" + ok, "qingxidu" + ok, "xuanji" + ok, "pause" + ok,
                "play" + ok, "playEnd" + ok), mReplies);
        assertTrue(first.isEmpty());
    }

    @Test
    public void closingThePageTearsThePlayerDown() throws Exception {
        call("addEventListener", "{name: 'playEnd'}");
        call("play", VIDEO + "}");
        VideoView video = video();
        // onClean, run as the page closes, removes and stops the player, and a completion arriving
        // afterwards sends no playEnd reply.
        mModule.onClean();
        assertEquals("none", where());
        assertFalse(video.isPlaying());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(mReplies.isEmpty());
    }

    @Test
    public void messagesThroughTheSingletonsHandler() throws Exception {
        // Message 17 has no effect while there is no player. With a player, 18 pauses, 19 starts,
        // 17 goes full and 16 leaves full.
        send(17);
        assertEquals("isFullScreen {\"status\":false}", call("isFullScreen", "{}"));
        call("play", VIDEO + "}");
        send(18);
        assertFalse(video().isPlaying());
        send(19);
        assertTrue(video().isPlaying());
        send(17);
        assertEquals("isFullScreen {\"status\":true}", call("isFullScreen", "{}"));
        send(16);
        assertEquals("isFullScreen {\"status\":false}", call("isFullScreen", "{}"));
    }

    @Test
    public void aMissingRectPartFallsBackToTheScreen() throws Exception {
        // Missing rect parts fall back: y to 0, w to the screen width and a null h to the screen
        // height, so x 10 dp gives 640x940 at 20,0. No rect at all fills the screen.
        call("play", "{url: 'widget://res/video.mp4', rect: {x: 10, h: null}}");
        assertEquals("UZWebView 640x940 at 20,0", where());
        call("play", "{url: 'widget://res/video.mp4'}");
        assertEquals("UZWebView" + SCREEN, where());
    }

    @Test
    public void aWindowPagesPlayerStaysInItsContainerFullAndBack() throws Exception {
        // With pageType Window the player keeps its container in full screen. fixedOn main with
        // fixed puts it in the tagged frame, fixed alone puts it in the window, and fixedOn alone
        // puts it in the page.
        String[][] cases = {{"fixedOn: 'main', fixed: true", "FrameLayout"}, {"fixed: true", "RelativeLayout"},
                {"fixedOn: 'main'", "UZWebView"}};
        for (String[] c : cases) {
            call("play", VIDEO + ", pageType: 'Window', " + c[0] + "}");
            assertEquals(c[1] + " 300x200 at 20,40", where());
            call("full", "{}");
            assertEquals(c[1] + SCREEN, where());
            // Full screen resizes the video view along with the player, to 640 px and back to 300.
            assertEquals(640, video().getLayoutParams().width);
            call("unfull", "{}");
            assertEquals(c[1] + " 300x200 at 20,40", where());
            assertEquals(300, video().getLayoutParams().width);
        }
    }

    @Test
    public void enableFullGoesStraightToFullScreenAndLeavingEndsIt() throws Exception {
        call("init", "{fullBtnPlan: 2}");
        call("play", VIDEO + "}");
        // This second play, made while a player exists, goes straight to full. With plan 2 the
        // full button is hidden, and unfull then removes the player and restores portrait instead
        // of returning it to the page.
        call("play", VIDEO + ", enableFull: true}");
        assertEquals("RelativeLayout" + SCREEN, where());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        assertEquals(View.GONE, view(R.id.full).getVisibility());
        assertEquals("unfull {\"status\":true}", call("unfull", "{}"));
        assertEquals("none", where());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        call("init", "{fullBtnPlan: 1}");
        call("play", VIDEO + ", pageType: 'Window', enableFull: true}");
        assertEquals("RelativeLayout" + SCREEN, where());
        // With plan 1 the full button stays visible, and tapping it leaves full screen the same
        // way, removing the player.
        tap(R.id.full);
        assertEquals("none", where());
    }

    @Test
    public void withoutAPlayerEachControlRepliesStatusFalse() throws Exception {
        // With no player, each control method replies status false and no error message.
        for (String method : new String[] {"pause", "start", "getDuration", "getCurrentPosition", "full", "unfull", "stop"}) {
            assertEquals(method + " {\"status\":false}", call(method, "{}"));
        }
    }
}
