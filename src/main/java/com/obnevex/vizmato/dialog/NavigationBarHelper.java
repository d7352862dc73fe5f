/*
 * Reads two framework resources by name, where getIdentifier gives 0 for a missing name. A missing
 * or false config_showNavigationBar gives 0; otherwise the result is the navigation_bar_height
 * dimension in pixels, or 0 when that is missing.
 */
package com.obnevex.vizmato.dialog;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Height of the system navigation bar, 0 when the device has none.
 */
public final class NavigationBarHelper {

    private NavigationBarHelper() {
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId == 0 || !resources.getBoolean(showId)) return 0;
        int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightId == 0 ? 0 : resources.getDimensionPixelSize(heightId);
    }
}
