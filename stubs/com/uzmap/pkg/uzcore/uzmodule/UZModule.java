// Stand-in for the uzmap module engine, which no registry serves: the base of a module that lives
// on one page (a UZWebView) inside the window, the RelativeLayout that holds the page.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

public class UZModule {

    protected Activity mContext;
    private UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = (Activity) webView.getContext();
    }

    public void runOnUiThread(Runnable action) {
        mContext.runOnUiThread(action);
    }

    /** Called by the engine when the page closes. */
    protected void onClean() {
    }

    /**
     * widget://a/b gives the asset path widget/a/b; fs://a/b gives a/b under the engine's file
     * folder (the system property uzmap.fs, by default the app's files folder); anything else
     * comes back unchanged.
     */
    public String makeRealPath(String path) {
        if (path.startsWith("widget://")) {
            return "widget/" + path.substring("widget://".length());
        }
        if (path.startsWith("fs://")) {
            String root = System.getProperty("uzmap.fs", mContext.getFilesDir().getPath());
            return new File(root, path.substring("fs://".length())).getPath();
        }
        return path;
    }

    /**
     * Puts the view into the window at the rect, given in dp. As with ViewGroup.addView, a view
     * that is still in a container throws: the caller takes it out first.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(px(params.width), px(params.height));
        p.setMargins(px(params.leftMargin), px(params.topMargin), 0, 0);
        ((ViewGroup) mWebView.getParent()).addView(view, p);
    }

    /**
     * Not fixed: into the page, scrolling with it. Fixed on a frame that the window holds (a
     * FrameLayout tagged with that name): into that frame. Otherwise into the window.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        if (!fixed) {
            mWebView.addView(view, new AbsoluteLayout.LayoutParams(px(params.width), px(params.height),
                    px(params.leftMargin), px(params.topMargin)));
            return;
        }
        View frame = TextUtils.isEmpty(fixedOn) ? null : ((View) mWebView.getParent()).findViewWithTag(fixedOn);
        if (frame instanceof FrameLayout) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(px(params.width), px(params.height));
            p.setMargins(px(params.leftMargin), px(params.topMargin), 0, 0);
            ((ViewGroup) frame).addView(view, p);
        } else {
            insertViewToCurWindow(view, params);
        }
    }

    public void removeViewFromCurWindow(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static int px(int dip) {
        return UZUtility.dipToPix(dip);
    }
}
