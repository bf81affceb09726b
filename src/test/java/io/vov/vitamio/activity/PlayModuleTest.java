package io.vov.vitamio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    private static final String VIDEO = "{url: 'widget://res/video.mp4', title: 'T', rect: {x: 10, y: 20, w: 150, h: 100}";
    private static final String SCREEN = " 640x940 at 0,0";

    private Activity mActivity;
    private PlayModule mModule;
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
        final String label = method + new JSONObject(params).optString("name");
        PlayModuleExample.call(mModule, method, new JSONObject(params), new UZModuleContext.Callback() {
            @Override
            public void onReply(JSONObject ret, JSONObject err) {
                mReplies.add(label + (err == null ? " " + ret : " " + ret + " " + err));
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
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

    private String where() {
        return PlayModuleExample.where(mActivity);
    }

    @Test
    public void initSetsFontLogoBufferingAndPlan() throws Exception {
        assertEquals("init {\"status\":true}", call("init",
                "{buffering: '加载中', fullBtnPlan: 2, ttf: 'widget://res/font.ttf', logo: 'widget://res/logo.png'}"));
        call("play", VIDEO + "}");
        assertNotNull(((TextView) view(R.id.title)).getTypeface());
        assertEquals("加载中", ((TextView) view(R.id.buffering_text)).getText().toString());
        ImageView logo = (ImageView) view(R.id.logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(32, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        call("full", "{}");
        assertEquals(View.GONE, view(R.id.full).getVisibility());
        call("init", "{}");
    }

    @Test
    public void playShowsTheVideoAtTheRectAndReusesTheView() throws Exception {
        assertEquals("play {}", call("play", VIDEO + "}"));
        assertEquals("UZWebView 300x200 at 20,40", where());
        assertEquals("widget/res/video.mp4", shadowOf(video()).getVideoPath());
        assertTrue(video().isPlaying());
        assertEquals("T", ((TextView) view(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.buffering).getVisibility());
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, view(R.id.buffering).getVisibility());
        assertEquals(View.GONE, view(R.id.download).getVisibility());
        View player = (View) video().getParent();
        assertEquals("play {\"status\":false} {\"msg\":\"播放文件不存在\"}",
                call("play", "{url: 'fs://b.mp4', title: 'U', rect: {x: 0, y: 0, w: 100, h: 50}, fixed: true}"));
        new File(mActivity.getFilesDir(), "b.mp4").createNewFile();
        call("play", "{url: 'fs://b.mp4', title: 'U', rect: {x: 0, y: 0, w: 100, h: 50}, fixed: true}");
        assertSame(player, video().getParent());
        assertEquals("RelativeLayout 200x100 at 0,0", where());
        assertEquals(new File(mActivity.getFilesDir(), "b.mp4").getPath(), shadowOf(video()).getVideoPath());
        assertEquals("U", ((TextView) view(R.id.title)).getText().toString());
    }
}
