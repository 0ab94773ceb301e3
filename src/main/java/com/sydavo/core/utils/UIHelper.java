/*
 * Static helpers that find a view by resource ID in an activity and read or set its text or
 * checked state.
 */
package com.sydavo.core.utils;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class UIHelper {


    public static void displayText(Activity activity, int resID, String displayText) {
        // The ID must name a TextView in the activity's current layout; otherwise the lookup gives
        // null and setText throws.
        TextView textBox = activity.findViewById(resID);
        textBox.setText(displayText);
    }

    public static String getText(Activity activity, int resID) {
        String displayText;

        EditText textBox = activity.findViewById(resID);
        displayText = textBox.getText().toString();
        return displayText;
    }

    public static boolean getCBChecked(Activity activity, int resID) {
        // A view with this ID that is not a CheckBox makes this cast throw.
        CheckBox chkBox = (CheckBox) activity.findViewById(resID);

        return chkBox.isChecked();

    }
    public static void setCBChecked(Activity activity, int resID, boolean checked) {
        CheckBox chkBox = (CheckBox) activity.findViewById(resID);

        chkBox.setChecked(checked);

    }

}
