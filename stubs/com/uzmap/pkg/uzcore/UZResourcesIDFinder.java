// Stand-in for the uzmap module engine, which no registry serves: finds the app's resources by name.
package com.uzmap.pkg.uzcore;

public class UZResourcesIDFinder {

    /** The app's id resource of that name, 0 when there is none. */
    public static int getResIdID(String name) {
        return UZCoreUtil.sAppContext.getResources().getIdentifier(name, "id", UZCoreUtil.sAppContext.getPackageName());
    }
}
