// Stand-in for the uzmap module engine, which no registry serves: its core helpers.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZCoreUtil {

    /** The application context, handed on by the first UZWebView created. */
    public static Context sAppContext;

    public static int pixToDip(int pix) {
        return Math.round(pix / sAppContext.getResources().getDisplayMetrics().density);
    }
}
