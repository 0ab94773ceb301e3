package com.telerik.android.common;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for Telerik UI for Android (not served by any registry): keeps what the app sets
 * so that a run can read it back, and draws nothing.
 */
public class Util {

    public static <T> T getLayoutPart(Activity activity, int id, Class<T> type) {
        return type.cast(activity.findViewById(id));
    }

    public static <T> T getLayoutPart(View view, int id, Class<T> type) {
        return type.cast(view.findViewById(id));
    }
}
