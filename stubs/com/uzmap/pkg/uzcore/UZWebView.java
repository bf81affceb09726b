// Stand-in for the uzmap module engine, which no registry serves: the page a module lives on. It
// renders no HTML; views put into it scroll with the page.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.AbsoluteLayout;

public class UZWebView extends AbsoluteLayout {

    public UZWebView(Context context) {
        super(context);
        UZCoreUtil.sAppContext = context.getApplicationContext();
    }
}
