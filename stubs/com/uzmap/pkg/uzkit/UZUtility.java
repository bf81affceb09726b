// Stand-in for the uzmap module engine, which no registry serves: helpers for modules.
package com.uzmap.pkg.uzkit;

import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    public static int dipToPix(int dip) {
        return Math.round(dip * UZCoreUtil.sAppContext.getResources().getDisplayMetrics().density);
    }

    /** Whether the widget asset at a path that makeRealPath gave opens. */
    public static boolean assetFileExists(String path) {
        try {
            openLocalFile(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Opens a real path that makeRealPath gave: a file when absolute, else a widget asset. */
    public static InputStream openLocalFile(String path) throws IOException {
        if (path.startsWith("/")) {
            return new FileInputStream(path);
        }
        return UZCoreUtil.sAppContext.getAssets().open(path);
    }
}
