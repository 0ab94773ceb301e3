/*
 * Builds the launcher activity and writes its visible text views and any dialog to standard
 * output. It asserts nothing, so it fails only if the start itself throws.
 */
package com.sydavo.pvlink;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android's launcher does, on a phone with NFC and mounted storage, and prints
 * the texts its first screen shows. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        TestUtil.nfcPresent(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent comes from the manifest, but GeneralSettings is built whatever it names; the
        // print below shows the class the launcher names.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sydavo.pvlink");
        GeneralSettings screen = Robolectric.buildActivity(GeneralSettings.class, launcher).setup().get();

        System.out.println("Started " + launcher.getComponent().getClassName() + ", it shows:");
        for (View view : TestUtil.views(screen.getWindow().getDecorView())) {
            // isShown skips views that are hidden themselves or sit under a hidden parent.
            if (view instanceof TextView && view.isShown()) {
                CharSequence text = ((TextView) view).getText();
                System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text : "(empty)"));
            }
        }
        // Null unless some dialog was shown during the run.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            System.out.println("  Dialog: " + dialog.getTitle() + ": " + dialog.getMessage());
        }
    }
}
