package com.sydavo.pvlink;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Helpers for driving the app's screens as a user would.
 */
final class TestUtil {

    /** Clicks the button of the activity that shows the given text. */
    static void clickButton(Activity activity, String text) {
        Button button = findButton(activity.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
