/*
 * Robolectric tests of the results list screen, DataViewActivity, as TestUtil.register() returns
 * it. They cover the help dialog, the rows with their thumbnail charts, the filter and order menu,
 * the prompts when location and NFC are off, Back, my results, and deleting. Tests drive the
 * screen through option menu clicks, context menu entries and dialog buttons, then read the rows
 * back with TestUtil.rows. Some add results through ResultsDataSource first, to place a borderline
 * or extra row.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.Results;
import com.telerik.widget.chart.engine.dataPoints.ScatterDataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsListTest {

    @Test
    public void eachResultIsARowWithItsStcAndNominalThumbnail() {
        // With NFC present, the help dialog shows the button for a new measurement.
        TestUtil.nfcPresent(true);
        DataViewActivity list = TestUtil.register();
        assertEquals(list.getString(R.string.string_helper), shadowOf(TestUtil.dialog()).getTitle());
        assertEquals(View.VISIBLE, shadowOf(TestUtil.dialog()).getView().findViewById(R.id.newbutton_Layout).getVisibility());

        ListView listView = list.findViewById(android.R.id.list);
        shadowOf(listView).populateItems();
        // The list holds two results, with string IDs 1234 and 2345.
        assertEquals(Arrays.asList("1234", "2345"), TestUtil.rows(list));
        View row = listView.getChildAt(0);
        assertEquals("Beispiel_gut", TestUtil.text(list, R.id.site_data));
        assertEquals("123", TestUtil.text(list, R.id.inverter_data));
        assertEquals("Beispiel_gut", TestUtil.text(list, R.id.client_data));
        // The timestamp has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(TestUtil.text(list, R.id.time_date_text).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        RadCartesianChartView thumbnail = row.findViewById(R.id.panZoomChartThumbnail);
        // The thumbnail has two series: the 49 measured points and the nominal curve.
        assertEquals(2, thumbnail.getSeries().size());
        assertEquals(49, thumbnail.getSeries().get(0).getDataPoints().size());
        // The nominal curve of three modules of Voc 21.6 V ends at 64.8 V with (almost) no current.
        List<ScatterDataPoint> nominal = thumbnail.getSeries().get(1).getDataPoints();
        assertEquals(130, nominal.size());
        // Point i lies at x = (i + 1) × 64.8 / 130, so the first is at about 0.498 V and the last,
        // i = 129, at 64.8 V. The current falls from about Isc, 4.89 A, to 0.
        assertEquals(64.8 / 130, nominal.get(0).getXValue(), 1e-9);
        assertEquals(4.89, nominal.get(0).getYValue(), 0.01);
        assertEquals(64.8, nominal.get(129).getXValue(), 1e-9);
        assertEquals(0, nominal.get(129).getYValue(), 0.01);
    }

    @Test
    public void withoutNfcTheHelpAndTheMenuOfferNoNewMeasurement() {
        DataViewActivity list = TestUtil.register();
        // Without NFC, neither the help dialog nor the options menu offers a new measurement.
        assertEquals(View.GONE, shadowOf(TestUtil.dialog()).getView().findViewById(R.id.newbutton_Layout).getVisibility());
        assertFalse(TestUtil.optionsMenu(list).findItem(R.id.menu_new).isVisible());
    }

    @Test
    public void locationOffAndNfcOffArePromptedAfterTheHelp() {
        TestUtil.nfcPresent(false);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both location providers are off, so location as a whole counts as off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DataViewActivity list = TestUtil.register();
        // The first started activity is taken off the queue, so the last check sees only the NFC
        // settings intent.
        shadowOf(list).getNextStartedActivity();

        // Closing the help brings up the location prompt, and the SETTINGS_WARNING preference is
        // stored as true.
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.nfc_gps_locator_off), shadowOf(TestUtil.dialog()).getTitle());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("SETTINGS_WARNING", false));
        // Declining the location prompt moves on to the NFC prompt; accepting that one opens the
        // NFC settings.
        TestUtil.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(list.getString(R.string.nfc_nfc_is_off), shadowOf(TestUtil.dialog()).getTitle());
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        DataViewActivity list = TestUtil.register();
        // onKeyDown returns false here while it opens the exit_app dialog. The negative answer
        // keeps the activity running.
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(list.getString(R.string.exit_app), shadowOf(TestUtil.dialog()).getTitle());
        TestUtil.answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(list.isFinishing());
    }

    @Test
    public void theMenuFiltersByPassOrFailAndOrdersByStringIdOrSite() {
        DataViewActivity list = TestUtil.register();
        // This result has a fill factor of exactly 60, site Zeta and string ID 0001, which sorts
        // first by ID.
        Results borderline = new Results();
        borderline.uuid.set("borderline");
        borderline.stringID.set("0001");
        borderline.site.set("Zeta");
        borderline.Voc.set("40");
        borderline.Isc.set("8");
        borderline.FillFactor.set("60");
        ResultsDataSource datasource = new ResultsDataSource(list);
        datasource.open();
        datasource.create(borderline);

        shadowOf(list).clickMenuItem(R.id.menufilter_all);
        assertEquals(Arrays.asList("0001", "1234", "2345"), TestUtil.rows(list));
        shadowOf(list).clickMenuItem(R.id.menufilter_pass);
        // The pass filter keeps the fill factor of 60 at the bound along with 1234, and drops
        // 2345.
        assertEquals(Arrays.asList("0001", "1234"), TestUtil.rows(list));
        shadowOf(list).clickMenuItem(R.id.menuorder_sitename);
        // Ordering by site puts Beispiel_gut before Zeta, so 1234 comes first.
        assertEquals(Arrays.asList("1234", "0001"), TestUtil.rows(list));
        shadowOf(list).clickMenuItem(R.id.menufilter_fail);
        assertEquals(Arrays.asList("2345"), TestUtil.rows(list));
        shadowOf(list).clickMenuItem(R.id.menufilter_bookmarks);
        // Nothing has been bookmarked yet, so my results is empty.
        assertEquals(Arrays.asList(), TestUtil.rows(list));
        shadowOf(list).clickMenuItem(R.id.menufilter_all);
        shadowOf(list).clickMenuItem(R.id.menuorder_assetid);
        assertEquals(Arrays.asList("0001", "1234", "2345"), TestUtil.rows(list));
    }

    @Test
    public void myResultsTakeAndLoseAResultFromTheListAndTheDetail() {
        DataViewActivity list = TestUtil.register();
        // Row 1, 2345, is added to my results through its context menu.
        TestUtil.contextMenu(list, 1, list.getString(R.string.menu_add));
        shadowOf(list).clickMenuItem(R.id.menufilter_bookmarks);
        assertEquals(Arrays.asList("2345"), TestUtil.rows(list));
        // In the bookmarks view, the context menu removes row 0 from my results, which empties the
        // list.
        TestUtil.contextMenu(list, 0, list.getString(R.string.menu_delete));
        assertEquals(Arrays.asList(), TestUtil.rows(list));

        shadowOf(list).clickMenuItem(R.id.menufilter_all);
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        ResultDetailActivity detail = TestUtil.next(list, ResultDetailActivity.class);
        // Result 1234 is not in my results, so its detail hides the delete entry.
        assertFalse(TestUtil.optionsMenu(detail).findItem(R.id.menu_delete).isVisible());
        shadowOf(detail).clickMenuItem(R.id.menu_add);
        // A fresh list is opened so that it reflects the bookmark added from the detail.
        DataViewActivity again = TestUtil.register();
        shadowOf(again).clickMenuItem(R.id.menufilter_bookmarks);
        assertEquals(Arrays.asList("1234"), TestUtil.rows(again));

        shadowOf((ListView) again.findViewById(android.R.id.list)).performItemClick(0);
        ResultDetailActivity mine = TestUtil.next(again, ResultDetailActivity.class);
        assertTrue(TestUtil.optionsMenu(mine).findItem(R.id.menu_delete).isVisible());
        // Deleting from the detail finishes it and starts a list whose bookmarks view is now
        // empty.
        shadowOf(mine).clickMenuItem(R.id.menu_delete);
        assertTrue(mine.isFinishing());
        assertEquals(Arrays.asList(), TestUtil.rows(TestUtil.next(mine, DataViewActivity.class)));
    }

    @Test
    public void deletingAResultAndClearingTheDatabaseRemoveTheirCurves() {
        DataViewActivity list = TestUtil.register();
        // The uuid of row 1 is taken before deleting, so its curve points can be checked
        // afterwards.
        String bad = ((Results) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1)).uuid.get();
        TestUtil.contextMenu(list, 1, list.getString(R.string.delete));
        // Declining the confirmation keeps both rows.
        TestUtil.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, TestUtil.rows(list).size());
        TestUtil.contextMenu(list, 1, list.getString(R.string.delete));
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("1234"), TestUtil.rows(list));
        // Deleting the result also deleted its curve points.
        assertEquals(0, TestUtil.curvePoints(list, bad));

        shadowOf(list).clickMenuItem(R.id.menudbase_clear);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), TestUtil.rows(list));
        // The null filter counts curve points of every result; clearing the database leaves none.
        assertEquals(0, ResultsDataSource.findFilteredCurve(null, null, list).size());
    }
}
