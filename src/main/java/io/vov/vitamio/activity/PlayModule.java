/*
 * Exposes a video player to page script: each jsmethod_ entry point takes a UZModuleContext,
 * drives one shared VitamioView and answers with a JSON status through success or error.
 * jsmethod_init stores styling, jsmethod_play builds or reuses the view and places it inline at
 * the requested rect or straight into full screen, and the other entry points pause, resume,
 * query, swap the source, toggle full screen or tear the view down. Player, layout and listener
 * state live in static fields, so every PlayModule instance works on the same view and the same
 * saved rect. Events from the view and its buttons go back to script through contexts stored by
 * jsmethod_addEventListener, and a Handler lets other code pause, resume or flip the full-screen
 * flag.
 */
package io.vov.vitamio.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import io.vov.vitamio.VitamioView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module whose state is almost all static; the only per-instance field is the Handler, so creating
 * a second module does not create a second player.
 */
@SuppressLint("NewApi")
public class PlayModule extends UZModule {

    static final int ACTIVITY_REQUEST_CODE_A = 100;
    public static final String TAG = "PlayModule";

    /**
     * The single player view; null until jsmethod_play and again after jsmethod_stop, onClean, or
     * leaving a full screen that jsmethod_play entered directly. Most entry points check it first
     * and answer status false when it is null.
     */
    private static VitamioView mVideoView = null;
    /**
     * Whether the view currently has the full-screen layout. jsmethod_full and jsmethod_unfull use
     * it to refuse a repeated request, and the view's own toggle callback uses it to pick the
     * direction.
     */
    private static boolean _isFullScreen = false;
    private static String videoPath;
    private static boolean isHavingBtn = true;
    /**
     * True when jsmethod_play opened the view directly in full screen. Leaving full screen in that
     * mode discards the view instead of restoring an inline rect.
     */
    private static boolean enableFull = false;
    private static String ttf;
    private static String buffering;
    private static String logoimage;
    /**
     * Inline rect in dp, set by jsmethod_play and kept so myUnFullScreen can put the view back
     * where it was; the defaults apply only before the first play call.
     */
    private static int mX = 0;
    private static int mY = 0;
    private static int mW = 320;
    private static int mH = 250;
    /**
     * Chosen per play call; "Window" makes full-screen changes resize the attached view in place,
     * while any other value removes and re-inserts it.
     */
    private static String mPageType = "Frame";
    private static int fullBtnPlan = 1;
    /**
     * Playback position handed over by the view's full-screen toggle and restored with setmPos
     * when the view is re-inserted, then set back to 0 so it is used once.
     */
    private static long mPosition = 0;
    private static String videoTitle;
    private static String mFixedOn;
    private static boolean mFixed;
    /**
     * Selector for the LayoutParams class myUnFullScreen rebuilds; jsmethod_play derives it from
     * fixedOn and fixed.
     */
    private static int mCancelLayout;

    /**
     * One stored context per event name; each is replaced by the next registration under the same
     * name and fired with success when the matching event happens.
     */
    private static UZModuleContext moduleDownloadContext;
    private static UZModuleContext moduleCollectionContext;
    private static UZModuleContext moduleEndPlayContext;
    private static UZModuleContext modulePausePlayContext;
    private static UZModuleContext modulePlayPlayContext;
    private static UZModuleContext moduleQingxiduContext;
    private static UZModuleContext moduleXuanjiContext;
    /**
     * Instance handler that is passed to PlayModuleSingleton in the constructor.
     */
    private MyHandler handler = null;

    public PlayModule(UZWebView webView) {
        super(webView);

        // Each new module instance hands its own handler to the singleton, so the handler given
        // most recently is the one the singleton holds.
        handler = new MyHandler();
        PlayModuleSingleton.getInstance().setHandler(handler);

        // Window changes must run on the UI thread, so the pixel format is set through
        // runOnUiThread rather than directly in the constructor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.getWindow().setFormat(PixelFormat.TRANSLUCENT);
            }
        });
    }

    /**
     * Hides the status bar only below KITKAT; on KITKAT and later this does nothing.
     */
    private void hideTop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Counterpart of hideTop, restoring the status bar with SYSTEM_UI_FLAG_VISIBLE, again only
     * below KITKAT.
     */
    private void showTop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
    }

    /**
     * Cleanup hook of the module: stops and detaches the view and resets the playback fields, so
     * the next jsmethod_play builds a new view.
     */
    @Override
    protected void onClean() {
        super.onClean();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            removeViewFromCurWindow(mVideoView);
        }
        mVideoView = null;
        moduleEndPlayContext = null;
        videoPath = null;
        mPosition = 0;
        enableFull = false;
        _isFullScreen = false;
    }

    /*
     * 添加事件回调
     */
    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        // Stores the context under its "name" parameter; a later call with the same name replaces
        // the earlier one, and names other than the seven handled here are ignored. For example,
        // name "pause" makes the listener's pause callback report to this context.
        String name = moduleContext.optString("name");
        if (name.equals("playEnd")) {
            if (moduleEndPlayContext != null) {
                moduleEndPlayContext = null;
            }
            moduleEndPlayContext = moduleContext;
        } else if (name.equals("qingxidu")) {
            if (moduleQingxiduContext != null) {
                moduleQingxiduContext = null;
            }
            moduleQingxiduContext = moduleContext;
        } else if (name.equals("xuanji")) {
            if (moduleXuanjiContext != null) {
                moduleXuanjiContext = null;
            }
            moduleXuanjiContext = moduleContext;
        } else if (name.equals("download")) {
            if (moduleDownloadContext != null) {
                moduleDownloadContext = null;
            }
            moduleDownloadContext = moduleContext;
        } else if (name.equals("collection")) {
            if (moduleCollectionContext != null) {
                moduleCollectionContext = null;
            }
            moduleCollectionContext = moduleContext;
        } else if (name.equals("pause")) {
            if (modulePausePlayContext != null) {
                modulePausePlayContext = null;
            }
            modulePausePlayContext = moduleContext;
        } else if (name.equals("play")) {
            if (modulePlayPlayContext != null) {
                modulePlayPlayContext = null;
            }
            modulePlayPlayContext = moduleContext;
        }
    }

    /*
     * 设置：缓冲样式，全屏按钮方案，字体，logo
     */
    @UzJavascriptMethod
    public void jsmethod_init(UZModuleContext moduleContext) {
        // Stores styling for views created or refreshed by later jsmethod_play calls; a view
        // already playing keeps its old settings until the next play call. fullBtnPlan falls back
        // to 1 when absent.
        JSONObject ret = new JSONObject();
        buffering = moduleContext.optString("buffering");
        fullBtnPlan = moduleContext.optInt("fullBtnPlan", 1);
        String _ttf = moduleContext.optString("ttf");
        if (!TextUtils.isEmpty(_ttf) && _ttf.startsWith("widget://")) {
            ttf = _ttf.replace("://", "/");
        }
        String logo = moduleContext.optString("logo");
        if (!TextUtils.isEmpty(logo)) {
            if (!logo.startsWith("http://")) {
                logoimage = makeRealPath(logo);
            } else {
                logoimage = logo;
            }
        }

        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /*
     * 播放，停止 旧
     */
    @UzJavascriptMethod
    public void jsmethod_play(UZModuleContext moduleContext) {
        // Validates the url, records layout options, then creates or refreshes the view and shows
        // it inline or full screen. An empty url reports an error and leaves the view untouched.
        JSONObject ret = new JSONObject();
        videoPath = moduleContext.optString("url");
        videoTitle = moduleContext.optString("title");
        if (TextUtils.isEmpty(videoPath)) {
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "播放地址不能为空");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, false);
        } else {
            if (videoPath.startsWith("widget://")) {
                videoPath = makeRealPath(videoPath);
                if (!UZUtility.assetFileExists(videoPath)) {
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("msg", "播放文件不存在");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, false);
                    return;
                }
            } else if (videoPath.startsWith("fs://")) {
                videoPath = makeRealPath(videoPath);
                if (!fileIsExists(videoPath)) {
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("msg", "播放文件不存在");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, false);
                    return;
                }
            }
            // Both flags are read on every call, so options left out of a later call fall back to
            // their defaults rather than to the earlier values.
            enableFull = moduleContext.optBoolean("enableFull", false);
            isHavingBtn = moduleContext.optBoolean("defaultBtn", true);
            JSONObject rectObj = moduleContext.optJSONObject("rect");
            DisplayMetrics metric = new DisplayMetrics();
            this.mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int windowWidth = metric.widthPixels; // 屏幕宽度（像素）
            // Each missing rect field is filled separately: x and y become 0, w and h come from
            // the screen size through pixToDip. For example, rect {x: 10, y: 20} gives mX 10 and
            // mY 20 with w and h taken from the screen.
            if (rectObj != null) {
                if (!rectObj.isNull("x")) {
                    mX = rectObj.optInt("x");
                } else {
                    mX = 0;
                }
                if (!rectObj.isNull("y")) {
                    mY = rectObj.optInt("y");
                } else {
                    mY = 0;
                }
                if (!rectObj.isNull("w")) {
                    mW = rectObj.optInt("w");
                } else {
                    mW = UZCoreUtil.pixToDip(windowWidth);
                }
                if (!rectObj.isNull("h")) {
                    mH = rectObj.optInt("h");
                } else {
                    mH = UZCoreUtil.pixToDip(metric.heightPixels);
                }
            } else {
                mX = 0;
                mY = 0;
                mW = UZCoreUtil.pixToDip(windowWidth);
                mH = UZCoreUtil.pixToDip(metric.heightPixels);
            }
            // fixedOn and fixed are kept for re-inserting the view later, both here and in
            // myUnFullScreen.
            mFixedOn = moduleContext.optString("fixedOn");
            mFixed = moduleContext.optBoolean("fixed", false);

            mPageType = moduleContext.optString("pageType", "Frame");
            // mCancelLayout records which LayoutParams class myUnFullScreen rebuilds in a "Window"
            // page. 0 means fixedOn was given and fixed is true, which gives FrameLayout params. 1
            // means no fixedOn and fixed is true, which gives RelativeLayout params. 2 means fixed
            // is false, which gives AbsoluteLayout params whatever fixedOn holds. For example,
            // fixedOn "main" with fixed true gives 0.
            if (TextUtils.isEmpty(mFixedOn)) {
                if (mFixed) {
                    mCancelLayout = 1;
                } else {
                    mCancelLayout = 2;
                }
            } else {
                if (mFixed) {
                    mCancelLayout = 0;
                } else {
                    mCancelLayout = 2;
                }
            }

            // The first call builds the view with all settings. Later calls reuse it: playback is
            // stopped and the view taken out of its container before the new path is set, then
            // buffering and playback restart.
            if (mVideoView == null) {
                mVideoView = new VitamioView(mContext);
                mVideoView.setmOnClickEvent(mOnClickEvent);
                mVideoView.setmOnIsFullListener(mOnViewIsFullListener);
                mVideoView.setmTtf(ttf);
                mVideoView.setLogopath(logoimage);
                mVideoView.setmBuffering(buffering);
                mVideoView.setHavingBtn(isHavingBtn);
                mVideoView.onCreate(videoPath, videoTitle);
            } else {
                mVideoView.stopPlayback();
                removeViewFromCurWindow(mVideoView);
                mVideoView.setVideoPath(videoPath);
                mVideoView.setVideoTitle(videoTitle);
                mVideoView.setmTtf(ttf);
                mVideoView.setLogopath(logoimage);
                mVideoView.setmBuffering(buffering);
                mVideoView.setHavingBtn(isHavingBtn);
                mVideoView.mStartBuffer();
                mVideoView.start();
            }
            // The enableFull flag is set before myFullScreen runs, so myFullScreen skips removing
            // the view, which is in no container yet at this point.
            if (enableFull) {
                mVideoView.fullBtnPlanGoFull(fullBtnPlan);
                _isFullScreen = true;
                myFullScreen();
            } else {
                mVideoView.fullBtnPlanGoUnFull();
                _isFullScreen = false;
                // Rect values go in as dp, since insertViewToCurWindow converts them to pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH);
                params.leftMargin = mX;
                params.topMargin = mY;
                insertViewToCurWindow(mVideoView, params, mFixedOn, mFixed);
            }
            moduleContext.success(ret, true);
        }
    }

    /*
     * 播放url
     */
    @UzJavascriptMethod
    public void jsmethod_playUrl(UZModuleContext moduleContext) {
        // Swaps the source of the existing view without touching its layout or full-screen state;
        // only path, title and the button flag are updated, and ttf, logo and buffering stay as
        // they were.
        JSONObject ret = new JSONObject();
        if (mVideoView == null) {
            JSONObject err = new JSONObject();
            try {
                ret.put("status", false);
                err.put("msg", "请先调用播放接口");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(ret, err, false);
        } else {
            String videoPath1 = moduleContext.optString("url");
            videoTitle = moduleContext.optString("title");
            isHavingBtn = moduleContext.optBoolean("defaultBtn", true);
            if (TextUtils.isEmpty(videoPath1)) {
                if (!fileIsExists(videoPath1)) {
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("msg", "播放地址不能为空");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, false);
                    return;
                }
            } else if (videoPath1.startsWith("widget://")) {
                videoPath1 = makeRealPath(videoPath1);
                if (!UZUtility.assetFileExists(videoPath1)) {
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("msg", "播放文件不存在");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, false);
                    return;
                }
            } else if (videoPath1.startsWith("fs://")) {
                videoPath1 = makeRealPath(videoPath1);
                if (!fileIsExists(videoPath1)) {
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("msg", "播放文件不存在");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(ret, err, false);
                    return;
                }
            }
            if (videoPath1.equals(videoPath)) {
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    err.put("msg", "该视频正在播放");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(ret, err, false);
            } else {
                // The view is stopped before the new path is set, then buffering and playback are
                // restarted, as in the reuse branch of jsmethod_play.
                videoPath = videoPath1;
                mVideoView.stopPlayback();
                mVideoView.setVideoPath(videoPath);
                mVideoView.setVideoTitle(videoTitle);
                mVideoView.setHavingBtn(isHavingBtn);
                mVideoView.mStartBuffer();
                mVideoView.start();
                try {
                    ret.put("status", true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                moduleContext.success(ret, true);
            }

        }
    }

    /*
     * 暂停
     */
    @UzJavascriptMethod
    public void jsmethod_pause(UZModuleContext moduleContext) {
        // Always answers through success; status false means no view exists, not that pausing
        // failed.
        JSONObject ret = new JSONObject();
        try {
            if (mVideoView == null) {
                ret.put("status", false);
            } else {
                mVideoView.pause();
                ret.put("status", true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /*
     * 播放
     */
    @UzJavascriptMethod
    public void jsmethod_start(UZModuleContext moduleContext) {
        // Resumes the existing view; like jsmethod_pause it answers through success with status
        // false when there is no view.
        JSONObject ret = new JSONObject();
        try {
            if (mVideoView == null) {
                ret.put("status", false);
            } else {
                mVideoView.start();
                ret.put("status", true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /*
     * 返回当前播放的视频总时长
     */
    @UzJavascriptMethod
    public void jsmethod_getDuration(UZModuleContext moduleContext) {
        // Duration is read from the view; without a view only status false is returned.
        JSONObject ret = new JSONObject();
        try {
            if (mVideoView == null) {
                ret.put("status", false);
            } else {
                ret.put("status", true);
                ret.put("duration", mVideoView.getDuration());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /*
     * 返回当前播放的进度时长
     */
    @UzJavascriptMethod
    public void jsmethod_getCurrentPosition(UZModuleContext moduleContext) {
        // Any exception from the view while reading the position is turned into status false
        // instead of being printed.
        JSONObject ret = new JSONObject();
        try {
            if (mVideoView == null) {
                ret.put("status", false);
            } else {
                ret.put("status", true);
                ret.put("currentPosition", mVideoView.getCurrentPosition());
            }
        } catch (Exception e) {
            try {
                ret.put("status", false);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        moduleContext.success(ret, true);
    }

    /*
     * 竖屏切换横屏
     */
    @UzJavascriptMethod
    public void jsmethod_full(UZModuleContext moduleContext) {
        // Enters full screen only from the inline state; a second call while already full screen
        // answers status false and changes nothing.
        JSONObject ret = new JSONObject();
        try {
            if (mVideoView == null) {
                ret.put("status", false);
            } else {
                if (!_isFullScreen) {
                    myFullScreen();
                    _isFullScreen = true;
                    ret.put("status", true);
                } else {
                    ret.put("status", false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /*
     * 结束播放
     */
    @UzJavascriptMethod
    public void jsmethod_stop(UZModuleContext moduleContext) {
        // Stops and drops the view and resets the playback fields; stored listener contexts are
        // kept, so they still fire for a view built by a later play call.
        JSONObject ret = new JSONObject();
        try {
            if (mVideoView == null) {
                ret.put("status", false);
            } else {
                mVideoView.stopPlayback();
                removeViewFromCurWindow(mVideoView);
                mVideoView = null;
                videoPath = null;
                mPosition = 0;
                enableFull = false;
                _isFullScreen = false;
                ret.put("status", true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    @UzJavascriptMethod
    public void jsmethod_isFullScreen(UZModuleContext moduleContext) {
        // Reports only the stored flag, without checking the view.
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", _isFullScreen);
        } catch (Exception e) {
        }
        moduleContext.success(ret, true);
    }

    /*
     * 横屏切换竖屏
     */
    @UzJavascriptMethod
    public void jsmethod_unfull(UZModuleContext moduleContext) {
        // Leaves full screen only when it is active, otherwise answers status false.
        JSONObject ret = new JSONObject();
        try {
            if (mVideoView == null) {
                ret.put("status", false);
            } else {
                if (_isFullScreen) {
                    // A view opened directly in full screen has no inline placement to return to
                    // here, so it is stopped, detached and discarded, and the screen is forced
                    // back to portrait; otherwise myUnFullScreen restores the saved rect.
                    if (enableFull) {
                        mVideoView.stopPlayback();
                        removeViewFromCurWindow(mVideoView);
                        mVideoView = null;
                        videoPath = null;
                        mPosition = 0;
                        enableFull = false;
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        myUnFullScreen();
                    }
                    _isFullScreen = false;
                    ret.put("status", true);
                } else {
                    ret.put("status", false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * Callbacks from the view: fullScreen toggles the layout, endPlay leaves an inline-origin full
     * screen and notifies script, and play and pause are forwarded to their listeners.
     */
    VitamioView.OnViewIsFullListener mOnViewIsFullListener = new VitamioView.OnViewIsFullListener() {
        @Override
        public void fullScreen(long position) {
            // The position is saved before either branch, so the view re-inserted by myFullScreen
            // or myUnFullScreen resumes there. In the enableFull branch it is cleared again, since
            // that view is discarded.
            mPosition = position;
            if (_isFullScreen) {
                // Same two exits as jsmethod_unfull: discard the view when it was opened full
                // screen, otherwise restore the inline rect.
                if (enableFull) {
                    mVideoView.stopPlayback();
                    removeViewFromCurWindow(mVideoView);
                    mVideoView = null;
                    videoPath = null;
                    mPosition = 0;
                    enableFull = false;
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    myUnFullScreen();
                }
                _isFullScreen = false;
            } else {
                myFullScreen();
                _isFullScreen = true;
            }
        }

        @Override
        public void endPlay() {
            // At the end of playback a full screen entered from inline returns to the inline rect;
            // a full screen opened directly by jsmethod_play stays as it is.
            if (_isFullScreen) {
                if (!enableFull) {
                    myUnFullScreen();
                    _isFullScreen = false;
                }
            }
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Script hears of the end only if a "playEnd" listener was registered.
            if (moduleEndPlayContext != null) {
                moduleEndPlayContext.success(ret, false);
            }
        }

        @Override
        public void play() {
            // Forwards the view's play event to the "play" listener when one is registered.
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (modulePlayPlayContext != null) {
                modulePlayPlayContext.success(ret, false);
            }

        }

        @Override
        public void pause() {
            // Forwards the view's pause event to the "pause" listener when one is registered.
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (modulePausePlayContext != null) {
                modulePausePlayContext.success(ret, false);
            }

        }
    };

    /**
     * Click handler for the extra buttons inside the view: the clicked view's id is matched
     * against ids looked up by resource name on each click, and the match fires the context
     * registered under the same name. Clicks on any other view do nothing.
     */
    View.OnClickListener mOnClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int download = UZResourcesIDFinder.getResIdID("download");
            int collection = UZResourcesIDFinder.getResIdID("collection");
            int qingxidu = UZResourcesIDFinder.getResIdID("qingxidu");
            int xuanji = UZResourcesIDFinder.getResIdID("xuanji");

            if (v.getId() == download) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (moduleDownloadContext != null) {
                    moduleDownloadContext.success(ret, false);
                }

            } else if (v.getId() == collection) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (moduleCollectionContext != null) {
                    moduleCollectionContext.success(ret, false);
                }

            } else if (v.getId() == qingxidu) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (moduleQingxiduContext != null) {
                    moduleQingxiduContext.success(ret, false);
                }

            } else if (v.getId() == xuanji) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (moduleXuanjiContext != null) {
                    moduleXuanjiContext.success(ret, false);
                }
            }
        }
    };

    /**
     * Switches to landscape and gives the view the whole screen, then applies the full-screen
     * button plan on the UI thread. It does not set _isFullScreen; each caller does that itself.
     */
    public void myFullScreen() {
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A "Window" page's view is resized where it sits; with enableFull it sits nowhere yet and
        // is inserted below as in a "Frame" page.
        if ("Window".equals(mPageType) && mVideoView.getParent() != null) {
            int w = GetDeviceInfo.getScreenWidth(mContext);
            int h = GetDeviceInfo.getScreenHeight(mContext);
            // The FrameLayout check must come first because FrameLayout.LayoutParams is itself a
            // MarginLayoutParams; other margin params become RelativeLayout params, and anything
            // else becomes AbsoluteLayout params at 0, 0. Width and height here are in pixels, as
            // LayoutParams take them.
            if (mVideoView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h);
                p.setMargins(0, 0, 0, 0);
                mVideoView.setLayoutParams(p);
            } else if (mVideoView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
                p.setMargins(0, 0, 0, 0);
                mVideoView.setLayoutParams(p);
            } else {
                AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(w, h, 0, 0);
                mVideoView.getLayoutParams().width = w;
                mVideoView.getLayoutParams().height = h;
                mVideoView.setLayoutParams(p);
            }
            // The inner video surface is resized as well; its params are cast to
            // FrameLayout.LayoutParams, so it must sit in a FrameLayout inside the player view.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getmVideoView().getLayoutParams();
            lp.width = w;
            lp.height = h;

            mVideoView.getmVideoView().setLayoutParams(lp);
            // The button plan is applied after the resize, on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoView.fullBtnPlanGoFull(fullBtnPlan);
                }
            });
        } else {
            // With enableFull, jsmethod_play calls this while the view is in no container, so
            // there is nothing to remove. In the normal case the inline view is detached first and
            // re-added below with full-screen params.
            if (!enableFull) {
                if (mVideoView != null) {
                    removeViewFromCurWindow(mVideoView);
                }
            }
            // The full-screen view is inserted without fixedOn or fixed, unlike the inline
            // insertion.
            int w = GetDeviceInfo.getScreenWidth(mContext);
            int h = GetDeviceInfo.getScreenHeight(mContext);
            // 当前控件位置及尺寸
            // In dp like the rect, since insertViewToCurWindow converts to px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UZCoreUtil.pixToDip(w), UZCoreUtil.pixToDip(h));
            params.leftMargin = 0;
            params.topMargin = 0;
            insertViewToCurWindow(mVideoView, params);

            // The position saved by the toggle callback is applied to the re-inserted view and
            // then cleared so it is not reused.
            mVideoView.setmPos(mPosition);
            mPosition = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoView.fullBtnPlanGoFull(fullBtnPlan);
                }
            });
        }
    }

    /**
     * Reverses myFullScreen: portrait orientation, then the saved rect. In a "Window" page the
     * rect is applied to the view where it sits; otherwise the view is removed and inserted again
     * with the saved rect, fixedOn and fixed. It does not set _isFullScreen either.
     */
    public void myUnFullScreen() {
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if ("Window".equals(mPageType)) {
            // These params are set on the view directly, so rect values are converted to pixels
            // with dipToPix here, unlike the insertViewToCurWindow path, which takes dp. A value
            // other than 0, 1 or 2 leaves the outer params unchanged.
            switch (mCancelLayout) {
                case 0:
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(UZUtility.dipToPix(mW), UZUtility.dipToPix(mH));
                    p.setMargins(UZUtility.dipToPix(mX), UZUtility.dipToPix(mY), 0, 0);
                    mVideoView.setLayoutParams(p);
                    break;
                case 1:
                    RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(UZUtility.dipToPix(mW), UZUtility.dipToPix(mH));
                    p1.setMargins(UZUtility.dipToPix(mX), UZUtility.dipToPix(mY), 0, 0);
                    mVideoView.setLayoutParams(p1);
                    break;
                case 2:
                    AbsoluteLayout.LayoutParams p2 = new AbsoluteLayout.LayoutParams(UZUtility.dipToPix(mW),
                            UZUtility.dipToPix(mH), UZUtility.dipToPix(mX), UZUtility.dipToPix(mY));
                    mVideoView.getLayoutParams().width = UZUtility.dipToPix(mW);
                    mVideoView.getLayoutParams().height = UZUtility.dipToPix(mH);
                    mVideoView.setLayoutParams(p2);
                    break;

                default:
                    break;
            }

            // The inner surface is shrunk back to the rect size with the same FrameLayout cast as
            // in myFullScreen.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getmVideoView().getLayoutParams();
            lp.width = UZUtility.dipToPix(mW);
            lp.height = UZUtility.dipToPix(mH);
            mVideoView.getmVideoView().setLayoutParams(lp);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoView.fullBtnPlanGoUnFull();
                }
            });
        } else {
            // This path re-inserts with the dp rect and restores the position saved by the toggle,
            // as myFullScreen does, and calls fullBtnPlanGoUnFull directly rather than through
            // runOnUiThread.
            if (mVideoView != null) {
                removeViewFromCurWindow(mVideoView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH);
            params.leftMargin = mX;
            params.topMargin = mY;
            insertViewToCurWindow(mVideoView, params, mFixedOn, mFixed);
            mVideoView.setmPos(mPosition);
            mPosition = 0;
            mVideoView.fullBtnPlanGoUnFull();
        }
    }

    /**
     * Answers false when the file is missing and also when building or checking the File throws,
     * for example on a null path.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Handles messages by their what code, and only while a view exists: 16 shows the status bar
     * and clears the full-screen flag, 17 hides it and sets the flag, 18 pauses and 19 resumes
     * playback. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 16 and 17 change only the system bar and the flag; the view's layout is not
            // resized here.
            if (mVideoView != null) {
                if (msg.what == 16) {
                    showTop();
                    _isFullScreen = false;
                } else if (msg.what == 17) {
                    hideTop();
                    _isFullScreen = true;
                } else if (msg.what == 18) {
                    if (mVideoView != null) {
                        mVideoView.pause();
                    }
                } else if (msg.what == 19) {
                    if (mVideoView != null) {
                        mVideoView.start();
                    }
                }
            }
        }
    }

}
