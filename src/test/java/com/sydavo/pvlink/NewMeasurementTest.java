/*
 * Drives the New screen end to end. A mock NfcV tag is delivered as a TECH_DISCOVERED intent, and
 * AddNewActivity reads it through the tester's stub, which answers from the image file named in a
 * system property. Save stores the result and its curve, which the list then shows. The second
 * test holds tags that hold no measurement and checks that Save stays off and nothing is stored.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.Results;
import com.sydavo.stubs.TesterTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewMeasurementTest {

    /** Delivers the tester's tag, whose memory is the given image, to the New screen as Android does. */
    private static void holdTag(ActivityController<AddNewActivity> screen, String image) throws Exception {
        // The stub takes its memory from this property, so it is set before the intent that makes
        // the screen read the tag.
        System.setProperty(TesterTag.IMAGE_PROPERTY, image);
        Bundle nfcVExtras = new Bundle();
        // NfcV.get reads the tag's response flags and DSFID from these extras.
        nfcVExtras.putByte("respflags", (byte) 0);
        nfcVExtras.putByte("dsfid", (byte) 0);
        // createMockTag is reached by reflection; its single technology entry is paired with the
        // NfcV extras above.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, new int[]{5}, new Bundle[]{nfcVExtras}, 1L);
        // newIntent runs onNewIntent, so readTag runs as it would for a foreground-dispatched tag.
        screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    private static ActivityController<AddNewActivity> openNew(DataViewActivity list) {
        shadowOf(list).clickMenuItem(R.id.menu_new);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The list starts New with StartedUsingPhone set.
        assertTrue(intent.getBooleanExtra("StartedUsingPhone", false));
        // setup runs the screen up to resume; its start intent carries no tag, so readTag returns
        // before reading.
        return Robolectric.buildActivity(AddNewActivity.class, intent).setup();
    }

    @Test
    public void aMeasurementReadFromTheTagIsSavedAndListedWithItsCurve() throws Exception {
        TestUtil.nfcPresent(true);
        DataViewActivity list = TestUtil.register();
        ActivityController<AddNewActivity> screen = openNew(list);
        holdTag(screen, new File("src/test/resources/tags/measurement.txt").getAbsolutePath());
        AddNewActivity activity = screen.get();
        // The Voc line joins the parsed value and the field_v unit string.
        assertTrue(TestUtil.text(activity, R.id.measurement_data).contains("Voc: 40.12 V"));
        ((EditText) activity.findViewById(R.id.new_string_id)).setText("0815");
        ((EditText) activity.findViewById(R.id.new_site)).setText("Roof");
        ((EditText) activity.findViewById(R.id.new_no_of_modules)).setText("2");
        // Save gives the result a new uuid, time and location before storing; the uuid ties each
        // curve row to it.
        TestUtil.clickButton(activity, activity.getString(R.string.button_save));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Hands the New screen's RESULT_OK back to the list, which then shows three rows with the
        // new one first.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ListView listView = list.findViewById(android.R.id.list);
        assertEquals(3, listView.getAdapter().getCount());
        Results saved = (Results) listView.getAdapter().getItem(0);
        assertEquals("0815", saved.stringID.get());
        assertEquals("Roof", saved.site.get());
        // A field left blank is stored as empty text, not null.
        assertEquals("", saved.ModuleNames.get());
        // The count goes through getStaticDoubleFromString and then intValue: 2 gives 2.
        assertEquals(2, (int) saved.NoOfModules.get());
        // Measured values are stored as text and compared after parsing.
        assertEquals(40.12, Double.parseDouble(saved.Voc.get()), 1e-9);
        assertEquals(8.5, Double.parseDouble(saved.Isc.get()), 1e-9);
        assertEquals(812, Double.parseDouble(saved.Irr.get()), 1e-9);
        assertEquals(41.3, Double.parseDouble(saved.TempCell.get()), 1e-9);
        assertEquals(22.5, Double.parseDouble(saved.TempAmbient.get()), 1e-9);
        assertEquals("32.0", saved.Vmpp.get());
        assertEquals("7.75", saved.Impp.get());
        assertEquals("72.5", saved.FillFactor.get());
        assertEquals(1, (int) saved.VersionNFC.get());
        // Curve rows are found by pvresultId equal to the saved uuid, in curveId order, so index 2
        // is the third point read.
        List<CurveResults> curve = ResultsDataSource.findFilteredCurve("pvresultId =\"" + saved.uuid.get() + "\"", "curveId ASC", list);
        assertEquals(3, curve.size());
        assertEquals(40.0, curve.get(2).CV.get(), 0);
        assertEquals(-0.25, curve.get(2).CI.get(), 0);
        assertEquals(815, curve.get(2).CG.get(), 0);
    }

    @Test
    public void aTagThatHoldsNoMeasurementIsRefusedAndNothingIsStored() throws Exception {
        TestUtil.nfcPresent(true);
        DataViewActivity list = TestUtil.register();
        ActivityController<AddNewActivity> screen = openNew(list);
        File empty = File.createTempFile("tag", ".txt");
        // Sixty-four blocks of FF: every block reads, but none holds a measurement.
        Files.write(empty.toPath(), Collections.nCopies(64, "FF FF FF FF"));
        holdTag(screen, empty.getPath());

        assertEquals(screen.get().getString(R.string.nfc_not_measurement), ShadowToast.getTextOfLatestToast());
        // Save stays disabled while no measurement is held.
        assertFalse(screen.get().findViewById(R.id.new_save).isEnabled());
        // Cleared so the next check sees only the second tag's toast.
        ShadowToast.reset();
        // Four zero blocks are fewer than a measurement header holds; readTag refuses them like
        // any other non-measurement.
        Files.write(empty.toPath(), Collections.nCopies(4, "00 00 00 00"));
        holdTag(screen, empty.getPath());
        assertEquals(screen.get().getString(R.string.nfc_not_measurement), ShadowToast.getTextOfLatestToast());
        // The screen is run down to destroy before counting, so closing it stores nothing either.
        screen.pause().stop().destroy();
        ResultsDataSource datasource = new ResultsDataSource(list);
        datasource.open();
        // Still only the two rows that were there before.
        assertEquals(2, datasource.findAll(null).size());
        datasource.close();
    }
}
