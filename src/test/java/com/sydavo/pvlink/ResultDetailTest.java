/*
 * Robolectric tests of the result detail screen, reached from the result list that
 * TestUtil.register() returns. Each test taps a list row to start ResultDetailActivity. It then
 * reads the fields, measurement table, chart and map, or changes inputs and checks the recomputed
 * cells and their tolerance colours. Private helpers wrap the steps the tests repeat: opening a
 * row, typing into a field, choosing a pass tolerance, reading a cell's background colour and
 * writing a named PDF report through the menu and its dialog. Some tests first store module,
 * result or curve rows through ModuleDatabase and ResultsDataSource, then read them back to check
 * what Back or the report wrote.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sydavo.pvlink.db.ModuleDatabase;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.ModuleParameters;
import com.sydavo.pvlink.model.Results;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.scatter.ScatterLineSeries;
import com.telerik.widget.primitives.legend.RadLegendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultDetailTest {

    /**
     * Cell ids of the STC and nominal columns for Voc, Isc, Vmpp, Impp and Pmpp, ten in all. The
     * tolerance colouring is checked over these cells and not over the measured column.
     */
    private static final int[] STC_AND_NOM = {R.id.table_voc_stc, R.id.table_voc_nom, R.id.table_isc_stc, R.id.table_isc_nom,
            R.id.table_vmpp_stc, R.id.table_vmpp_nom, R.id.table_impp_stc, R.id.table_impp_nom, R.id.table_pmpp_stc, R.id.table_pmpp_nom};

    /** Opens the detail of a row of the list, as a tap on it does. */
    private static ResultDetailActivity open(DataViewActivity list, int row) {
        // The click goes through the ListView shadow, so the list's own item listener starts the
        // detail. TestUtil.next then hands back the activity that this click started.
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(row);
        return TestUtil.next(list, ResultDetailActivity.class);
    }

    private static int colour(ResultDetailActivity detail, int id) {
        // The background is cast to ColorDrawable, so this works only on cells whose background is
        // a plain colour. The int it returns is compared against colour resources.
        return ((ColorDrawable) detail.findViewById(id).getBackground()).getColor();
    }

    private static void type(ResultDetailActivity detail, int id, String text) {
        ((EditText) detail.findViewById(id)).setText(text);
        // Call sites assert on recomputed cells straight after typing, so the idle step belongs
        // inside the helper rather than at each caller.
        TestUtil.idle();
    }

    private static void tolerance(ResultDetailActivity detail, String item) {
        Spinner spinner = detail.findViewById(R.id.pass_spinner);
        // The position is the index of item among the R.array.pass_criteria strings, so item has
        // to be spelled exactly as in that array, for example "5%" or "--".
        spinner.setSelection(Arrays.asList(detail.getResources().getStringArray(R.array.pass_criteria)).indexOf(item));
        TestUtil.idle();
    }

    @Test
    public void theDetailShowsTheFieldsTheMapAndTheValuesAtStcAndNominal() {
        // Both location permissions are granted before the detail opens, because this test goes on
        // to check the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Row 0 is the result with string ID 1234 at site Beispiel_gut, and every assertion below
        // reads that result.
        ResultDetailActivity detail = open(TestUtil.register(), 0);

        assertEquals("1234", TestUtil.text(detail, R.id.asset_id_data));
        assertEquals("Beispiel_gut", TestUtil.text(detail, R.id.site_data));
        assertEquals("123", TestUtil.text(detail, R.id.inverter_data));
        assertEquals("998", TestUtil.text(detail, R.id.tester_number_data));
        assertNotNull(((ImageView) detail.findViewById(R.id.assetPhoto)).getDrawable());
        // The map comes to the app after its screen has been set up, as Google's does.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.gpsMap)).getMapAsync(ready -> map[0] = ready);
        TestUtil.idle();
        // The marker carries the string ID as its title, and the camera sits on the stored
        // coordinates at zoom 18. The zero deltas demand exact values.
        assertEquals("1234", map[0].getMarkers().get(0).getTitle());
        assertEquals(55.0340488, map[0].getCameraPosition().target.latitude, 0);
        assertEquals(-1.4641625, map[0].getCameraPosition().target.longitude, 0);
        assertEquals(18.0f, map[0].getCameraPosition().zoom, 0);

        // Measured; at STC (788.7 W/m², 32.95 °C, module Solar STP080, three modules); nominal.
        assertEquals("60.7 V", TestUtil.text(detail, R.id.table_voc_meas));
        // Nominal voltages are module data times the module count: 64.8 V is three modules of 21.6
        // V each. Nominal Isc, 4.89 A, stays the single-module value.
        assertEquals("64.65 V", TestUtil.text(detail, R.id.table_voc_stc));
        assertEquals("64.8 V", TestUtil.text(detail, R.id.table_voc_nom));
        assertEquals("4.81 A", TestUtil.text(detail, R.id.table_isc_stc));
        assertEquals("4.89 A", TestUtil.text(detail, R.id.table_isc_nom));
        assertEquals("52.65 V", TestUtil.text(detail, R.id.table_vmpp_stc));
        assertEquals("53.7 V", TestUtil.text(detail, R.id.table_vmpp_nom));
        assertEquals("4.3 A", TestUtil.text(detail, R.id.table_impp_stc));
        assertEquals("169.1 W", TestUtil.text(detail, R.id.table_pmpp_meas));
        assertEquals("226.67 W", TestUtil.text(detail, R.id.table_pmpp_stc));
        assertEquals("234.13 W", TestUtil.text(detail, R.id.table_pmpp_nom));
        // Both values are shown without a unit. The irradiance change is 0 here, while the curve
        // with varying irradiance in the Back test gives 0.61.
        assertEquals("71.88", TestUtil.text(detail, R.id.fillFactor_meas));
        assertEquals("0", TestUtil.text(detail, R.id.irrChange_meas));

        RadCartesianChartView chart = detail.findViewById(R.id.panZoomChartResult);
        // There are six series but only three legend titles, so not every series appears in the
        // legend.
        assertEquals(6, chart.getSeries().size());
        assertEquals(Arrays.asList("Measured", "STC", "Nominal"), ((RadLegendView) detail.findViewById(R.id.panZoomChartResultLegendView)).getLegendTitles());
        for (ScatterLineSeries series : chart.getSeries()) {
            // Only the STC series that appears in the legend is checked for the stcColour stroke.
            if ("STC".equals(series.getLegendTitle()) && series.getIsVisibleInLegend()) {
                assertEquals(detail.getResources().getColor(R.color.stcColour), series.getStrokeColor());
            }
        }
    }

    @Test
    public void editingRecomputesAndTheToleranceColoursTheCells() {
        ResultDetailActivity detail = open(TestUtil.register(), 0);
        // With a 5% tolerance, every unedited STC and nominal cell of this result is green.
        tolerance(detail, "5%");
        for (int cell : STC_AND_NOM) {
            assertEquals(detail.getResources().getColor(R.color.green), colour(detail, cell));
        }

        // Going from three modules to two makes nominal Voc 2 × 21.6 = 43.2 V, while STC Voc only
        // moves from 64.65 to 64.06 V. That gap is far beyond 5%, so the cell turns red. The Isc
        // cells are untouched by the count and stay green.
        type(detail, R.id.table_no_of_modules_data, "2");
        assertEquals("43.2 V", TestUtil.text(detail, R.id.table_voc_nom));
        assertEquals("64.06 V", TestUtil.text(detail, R.id.table_voc_stc));
        assertEquals(detail.getResources().getColor(R.color.red), colour(detail, R.id.table_voc_stc));
        assertEquals(detail.getResources().getColor(R.color.green), colour(detail, R.id.table_isc_stc));

        // An irradiance of 1000 W/m² changes the STC Voc to 62.77 V.
        type(detail, R.id.table_irr_meas, "1000");
        assertEquals("62.77 V", TestUtil.text(detail, R.id.table_voc_stc));
        // A module Voc of 40 V with the two modules set above gives 80 V nominal.
        type(detail, R.id.table_voc_data, "40");
        assertEquals("80 V", TestUtil.text(detail, R.id.table_voc_nom));

        // The "--" choice switches the colouring off, and cells go back to white.
        tolerance(detail, "--");
        assertEquals(detail.getResources().getColor(R.color.white), colour(detail, R.id.table_voc_stc));
    }

    @Test
    public void aSuggestedModuleFillsItsValues() {
        // The module is stored in the module database before the detail opens, so it is already
        // there to be suggested.
        ModuleParameters sun = new ModuleParameters();
        sun.description.set("Sun 250");
        sun.Voc.set(37.5);
        sun.Isc.set(8.9);
        sun.Vmp.set(30.2);
        sun.Imp.set(8.3);
        sun.alpha.set(0.05);
        sun.beta.set(-0.12);
        sun.delta.set(0.06);
        ModuleDatabase modules = new ModuleDatabase(RuntimeEnvironment.getApplication());
        modules.open();
        modules.create(sun);
        modules.close();
        ResultDetailActivity detail = open(TestUtil.register(), 0);

        // Picking a suggestion puts its name in the field and calls the field's item listener.
        AutoCompleteTextView name = detail.findViewById(R.id.table_module_data);
        name.setText("Sun 250");
        // The listener gets null views and position 0. This passes only if the listener works
        // without the parent or view it is handed.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestUtil.idle();
        assertEquals("37.5", TestUtil.text(detail, R.id.table_voc_data));
        assertEquals("8.3", TestUtil.text(detail, R.id.table_impp_data));
        assertEquals("-0.12", TestUtil.text(detail, R.id.table_beta_data));
        // This result has three modules, so nominal Voc is 3 × 37.5 = 112.5 V.
        assertEquals("112.5 V", TestUtil.text(detail, R.id.table_voc_nom));
    }

    @Test
    public void backWithAChangedModuleSavesItAsACopyAndRewritesTheResultWithItsCurve() {
        DataViewActivity list = TestUtil.register();
        // A measurement whose irradiance differs from point to point, as the tester's tag gives.
        Results nfc = new Results();
        nfc.uuid.set("nfc");
        nfc.stringID.set("0815");
        nfc.Voc.set("40.0");
        nfc.Isc.set("8.5");
        nfc.Vmpp.set("32.0");
        nfc.Impp.set("7.75");
        nfc.Irr.set("812.0");
        nfc.TempCell.set("41.3");
        nfc.TempAmbient.set("22.5");
        nfc.FillFactor.set("72.5");
        nfc.ModuleNames.set("Solar STP080");
        // Two modules in series, with the curve points below keyed to this result's uuid.
        nfc.NoOfModules.set(2);
        nfc.VersionNFC.set(1);
        ResultsDataSource datasource = new ResultsDataSource(list);
        datasource.open();
        datasource.create(nfc);
        // Each point is voltage, current and irradiance, stored as CV, CI and CG. The irradiance
        // varies by 5 W/m² across the three points.
        double[][] points = {{0.5, 8.5, 815}, {32, 7.75, 810}, {40, 0, 812}};
        for (double[] point : points) {
            CurveResults curve = new CurveResults();
            curve.pvresultId.set("nfc");
            curve.CV.set(point[0]);
            curve.CI.set(point[1]);
            curve.CG.set(point[2]);
            datasource.createCurve(curve);
        }
        // Selecting the "all" filter reloads the list, so the new result with string ID 0815
        // stands as row 0.
        shadowOf(list).clickMenuItem(R.id.menufilter_all);
        ResultDetailActivity detail = open(list, 0);
        // The spread of 815, 810 and 812 W/m² is 5 W/m²; 5 / 815 × 100 rounds to 0.61.
        assertEquals("0.61", TestUtil.text(detail, R.id.irrChange_meas));

        // Unchanged: Back goes straight to the list.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With nothing edited, Back finishes the detail without asking.
        assertTrue(detail.isFinishing());

        // A fresh list again opens the 0815 result as row 0; the checks at the end read it back by
        // its uuid.
        detail = open(TestUtil.register(), 0);
        type(detail, R.id.table_voc_data, "22.5");
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A changed module value makes Back ask first, in the string_module_changed dialog.
        assertEquals(detail.getString(R.string.string_module_changed), shadowOf(TestUtil.dialog()).getTitle());
        TestUtil.answer(AlertDialog.BUTTON_NEGATIVE);
        // The negative answer saves nothing: the module table still holds a single entry.
        assertEquals(1, ModuleDatabase.findModule(null, null, detail).size());

        detail = open(TestUtil.register(), 0);
        type(detail, R.id.table_voc_data, "22.5");
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        // The positive answer saves the change and returns to the list.
        assertEquals(DataViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The copy takes the module name with "(Copy)" appended. It carries the edited Voc of 22.5
        // and keeps the original Isc of 4.89.
        List<ModuleParameters> copies = ModuleDatabase.findModule("Description = 'Solar STP080(Copy)'", null, detail);
        assertEquals(1, copies.size());
        assertEquals(22.5, copies.get(0).Voc.get(), 0);
        assertEquals(4.89, copies.get(0).Isc.get(), 0);
        datasource.open();
        Results saved = datasource.findFiltered("uuid = 'nfc'", null).get(0);
        assertEquals("Solar STP080(Copy)", saved.ModuleNames.get());
        // The curve rows, read in curveId order, must still be three with their original voltages
        // and irradiances, so rewriting the result neither loses nor reorders the points.
        List<CurveResults> curve = ResultsDataSource.findFilteredCurve("pvresultId = 'nfc'", "curveId ASC", detail);
        assertEquals(3, curve.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i][0], curve.get(i).CV.get(), 0);
            assertEquals(points[i][2], curve.get(i).CG.get(), 0);
        }
    }

    @Test
    public void thePdfReportIsWrittenIntoTheExternalFilesFolderAndShared() throws Exception {
        DataViewActivity list = TestUtil.register();
        ResultDetailActivity detail = open(list, 0);
        // The name "Site A#1" becomes the file Site_A_1.pdf in the external files folder. A result
        // without a photo fits on one page.
        assertEquals(1, pdfReport(detail, "Site A#1").getNumberOfPages());
        PdfReader pdf = new PdfReader(new File(detail.getExternalFilesDir(null), "Site_A_1.pdf").getPath());
        assertEquals(1, pdf.getNumberOfPages());
        String text = PdfTextExtractor.getTextFromPage(pdf, 1);
        // The result parcelable under ".model.Results" supplies the datetime that the report
        // prints after "Issued on:".
        Results result = (Results) detail.getIntent().getExtras().getParcelable(".model.Results");
        for (String part : new String[]{"PV String Test Report", "String ID:", "1234", "Beispiel_gut", "Solar STP080",
                "Test results", "Issued on: " + result.datetime.get(), "Tested by: Ann Tester", "Created with the PV string tester app"}) {
            assertTrue(part, text.contains(part));
        }
        // Sharing starts a chooser for a result; the chooser wraps an ACTION_SEND intent whose
        // stream is a content URI rather than a file path.
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // A result with a photo gets a second page for it.
        FileOutputStream out = new FileOutputStream(new File(detail.getFilesDir(), "photo.jpg"));
        // A 40 × 30 JPEG is written into the internal files folder under the name that
        // photoFilename will refer to.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ResultsDataSource datasource = new ResultsDataSource(list);
        datasource.open();
        result.photoFilename.set("photo.jpg");
        // The stored result is updated so that a freshly opened detail loads it with the photo.
        datasource.update(result);
        datasource.close();
        // The name "photo" has no character to replace, so the report file is photo.pdf.
        assertEquals(2, pdfReport(open(TestUtil.register(), 0), "photo").getNumberOfPages());
    }

    @Test
    public void aReportThatCannotBeWrittenIsNotSharedAndTheUserIsTold() {
        ResultDetailActivity detail = open(TestUtil.register(), 0);
        shadowOf(detail).clickMenuItem(R.id.menu_pdfcreate);
        ((EditText) shadowOf(TestUtil.dialog()).getView()).setText("a".repeat(300));
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        // The user is told through the pdf_not_written toast.
        assertEquals(detail.getString(R.string.pdf_not_written), ShadowToast.getTextOfLatestToast());
        // Every activity started for a result is drained here, and none of them may be a chooser,
        // so nothing was shared.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(detail).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        }
    }

    /** Writes the PDF report through the detail menu and its name dialog. */
    private static PdfReader pdfReport(ResultDetailActivity detail, String name) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.menu_pdfcreate);
        ((EditText) shadowOf(TestUtil.dialog()).getView()).setText(name);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        // Each character other than letters, digits, dot and hyphen becomes an underscore. This
        // must match the file name the activity writes, or PdfReader opens a file that does not
        // exist.
        return new PdfReader(new File(detail.getExternalFilesDir(null), name.replaceAll("[^a-zA-Z0-9.-]", "_") + ".pdf").getPath());
    }
}
