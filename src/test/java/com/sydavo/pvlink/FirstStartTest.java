/*
 * Checks the first start on the settings screen. Registering saves the user name to the default
 * shared preferences, stores two example results with their curves and a module table, starts the
 * list and finishes the screen. Once a name is registered, a later start finishes at once and goes
 * straight to the list.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sydavo.pvlink.db.ModuleDatabase;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void registerStoresTheNameAndTheExamplesAndOpensTheList() {
        GeneralSettings activity = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText("Ann Tester");
        TestUtil.clickButton(activity, activity.getString(R.string.button_register));

        // Stored under SETTINGS_USERNAME in the default shared preferences, the same store TinyDB
        // uses.
        assertEquals("Ann Tester", PreferenceManager.getDefaultSharedPreferences(activity).getString("SETTINGS_USERNAME", null));
        ResultsDataSource datasource = new ResultsDataSource(activity);
        datasource.open();
        // Sorted by stringID, so the example 1234 comes first.
        List<Results> results = datasource.findAll("stringID ASC");
        datasource.close();
        assertEquals(2, results.size());
        assertEquals("1234", results.get(0).stringID.get());
        // Curve rows are matched to a result by its uuid in pvresultId: 49 points for the first
        // example and 39 for the second.
        assertEquals(49, ResultsDataSource.findFilteredCurve("pvresultId =\"" + results.get(0).uuid.get() + "\"", null, activity).size());
        assertEquals(39, ResultsDataSource.findFilteredCurve("pvresultId =\"" + results.get(1).uuid.get() + "\"", null, activity).size());
        assertEquals(21.6, ModuleDatabase.findModule("Description = 'Solar STP080'", null, activity).get(0).Voc.get(), 0);
        assertEquals(DataViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Registering finishes the settings screen after starting the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNfcTheFirstStartSaysViewingOnlyAndLaterStartsGoStraightToTheList() {
        GeneralSettings first = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        // NFC is not set present here, so the first start shows the viewing-only message and stays
        // open until register is pressed.
        assertEquals(first.getString(R.string.string_viewing_only), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(first.isFinishing());
        TestUtil.clickButton(first, first.getString(R.string.button_register));

        // A second start, after register, finishes at once and starts the list.
        GeneralSettings later = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(DataViewActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
