/*
 * Checks UIHelper's text and checkbox helpers on real screens: AddNewActivity for showing and
 * reading texts, and curveViewer for the stc checkbox.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sydavo.core.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

    @Test
    public void textsAndCheckBoxesOfAnActivityAreReadAndSet() {
        AddNewActivity screen = Robolectric.buildActivity(AddNewActivity.class).setup().get();
        UIHelper.displayText(screen, R.id.measurement_data, "Voc: 40 V");
        assertEquals("Voc: 40 V", TestUtil.text(screen, R.id.measurement_data));
        ((EditText) screen.findViewById(R.id.new_site)).setText("Roof");
        assertEquals("Roof", UIHelper.getText(screen, R.id.new_site));
        // A field the user never typed into gives an empty string, not null.
        assertEquals("", UIHelper.getText(screen, R.id.new_combiner));

        Intent curves = new Intent();
        // The viewer is started with all nine curve extras, each an empty list, so the test only
        // exercises the checkbox.
        for (String name : new String[]{"curveIData", "curveVData", "curvePData", "curveISTCData", "curveVSTCData",
                "curvePSTCData", "curveINomData", "curveVNomData", "curvePNomData"}) {
            curves.putExtra(name, new ArrayList<Double>());
        }
        curveViewer viewer = Robolectric.buildActivity(curveViewer.class, curves).setup().get();
        // The stc checkbox is checked when the viewer opens, so setting it to false really changes
        // it.
        assertTrue(UIHelper.getCBChecked(viewer, R.id.stc));
        UIHelper.setCBChecked(viewer, R.id.stc, false);
        assertFalse(UIHelper.getCBChecked(viewer, R.id.stc));
    }
}
