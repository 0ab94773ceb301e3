package com.sydavo.pvlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.Results;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Drives the app's screens as a user would.
 */
final class TestUtil {

    /** A phone with NFC hardware, switched on or off. */
    static void nfcPresent(boolean enabled) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    /**
     * First start: registers a tester on the launcher screen and opens the list it starts.
     */
    static DataViewActivity register() {
        newProcess();
        GeneralSettings settings = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        ((EditText) settings.findViewById(R.id.usernameEditText)).setText("Ann Tester");
        clickButton(settings, settings.getString(R.string.button_register));
        return Robolectric.buildActivity(DataViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * Robolectric keeps the app's static fields from test to test: the list's filter and order,
     * and FileProvider's roots, which lie in each test's own folders. A new process starts from
     * all results by string ID and reads the roots again.
     */
    static void newProcess() {
        try {
            for (String[] field : new String[][]{{"resultView", "ALL_RESULTS"}, {"orderView", "ORDER_STRINGID"}}) {
                Field view = DataViewActivity.class.getDeclaredField(field[0]);
                Field initial = DataViewActivity.class.getDeclaredField(field[1]);
                view.setAccessible(true);
                initial.setAccessible(true);
                view.set(null, initial.get(null));
            }
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Long-presses a row of the list and picks an item of its context menu. */
    static void contextMenu(DataViewActivity list, int row, String item) {
        ListView listView = list.findViewById(android.R.id.list);
        shadowOf(listView).populateItems();
        listView.showContextMenuForChild(listView.getChildAt(row));
        idle();
        ShadowAlertDialog menu = shadowOf(dialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(menu.getAdapter().getItem(i).toString())) {
                menu.clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + item);
    }

    /** The string IDs of the rows the list shows. */
    static ArrayList<String> rows(DataViewActivity list) {
        ListAdapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((Results) adapter.getItem(i)).stringID.get());
        }
        return rows;
    }

    /** Number of curve points stored for a result. */
    static int curvePoints(Context context, String uuid) {
        return ResultsDataSource.findFilteredCurve("pvresultId =\"" + uuid + "\"", null, context).size();
    }

    /** The options menu as the activity creates it. */
    static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last, such as AlertDialog.BUTTON_POSITIVE. */
    static void answer(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the button of the activity that shows the given text. */
    static void clickButton(Activity activity, String text) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static ArrayList<View> views(View view) {
        ArrayList<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }
}
