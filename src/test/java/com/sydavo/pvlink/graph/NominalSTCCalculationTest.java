package com.sydavo.pvlink.graph;

import static org.junit.Assert.assertEquals;

import com.sydavo.pvlink.model.Results;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NominalSTCCalculationTest {

    private static Results result(String tempCell, String irr, Integer versionNfc) {
        Results result = new Results();
        result.Voc.set("40");
        result.Isc.set("8");
        result.TempCell.set(tempCell);
        result.Irr.set(irr);
        result.VersionNFC.set(versionNfc);
        return result;
    }

    @Test
    public void iscAtStc() {
        // alpha 0 falls back to 0.004 per Isc at 1000 W/m²: 8 A at 800 W/m² and 45 °C give 9.92 A.
        assertEquals(8 / 0.8064, NominalSTCCalculation.calculateISCStc(result("45", "500", 1), "0", 8.0, 0.0, 800), 1e-9);
        // Version 0 takes the irradiance of the result, not the argument.
        assertEquals(8 / 0.5025, NominalSTCCalculation.calculateISCStc(result("45", "500", 0), "0", 8.0, 0.0, 800), 1e-9);
        // A module Isc divides alpha instead.
        assertEquals(8 / 0.88, NominalSTCCalculation.calculateISCStc(result("45", "500", 1), "0.02", 8.0, 4.0, 800), 1e-9);
        assertEquals(0, NominalSTCCalculation.calculateISCStc(result("45", "500", 1), "0", 0.0, 0.0, 800), 0);
        // No temperature, irradiance or version: 25 °C and 1000 W/m² leave Isc as it is.
        assertEquals(8, NominalSTCCalculation.calculateISCStc(result(null, null, null), "0.5", 8.0, 0.0, 0), 1e-9);
    }

    @Test
    public void vocAtStc() {
        // delta -0.15 V/K per module, 20 modules of 600 V at 45 °C: 600 / 0.9.
        assertEquals(600 / 0.9, NominalSTCCalculation.calculateVSCStc(result("45", "1000", 1), 600.0, "0", "-0.15", 0.0, 20, 1000), 1e-9);
        // No module count counts as one.
        assertEquals(30 / 0.9, NominalSTCCalculation.calculateVSCStc(result("45", "1000", 1), 30.0, "0", "0", 0.0, 0, 1000), 1e-9);
        // With a module Voc the factor uses the mean of measured and module string Voc.
        assertEquals(60 / 0.85, NominalSTCCalculation.calculateVSCStc(result("45", "1000", 1), 60.0, "0", "-0.15", 20.0, 3, 1000), 1e-9);
        // At 25 °C only the irradiance term is left.
        assertEquals(40 / (1 + 0.1 * Math.log(0.5)), NominalSTCCalculation.calculateVSCStc(result("25", "1000", 1), 40.0, "0.1", "0", 0.0, 1, 500), 1e-9);
    }

    @Test
    public void stcCurvePerPointIrradianceAndNegativeValues() {
        List<IVObject> curve = NominalSTCCalculation.calculateSTC(result("25", "800", 1),
                new ArrayList<>(Arrays.asList(10.0, -5.0, -5.0, 30.0)),
                new ArrayList<>(Arrays.asList(8.0, 4.0, -1.0, -2.0)),
                new ArrayList<>(Arrays.asList(800.0, 0.0, 500.0, 1000.0)),
                0.0, 0.0, "0", 0.0, "0", "0", 0.0, 1);
        // The second point keeps the irradiance of the first, the third is dropped, negative
        // coordinates become 0.
        assertEquals(3, curve.size());
        assertEquals(10 / (1 + 0.085 * Math.log(0.8)), curve.get(0).getV(), 1e-9);
        assertEquals(10, curve.get(0).getI(), 1e-9);
        assertEquals(0, curve.get(1).getV(), 0);
        assertEquals(5, curve.get(1).getI(), 1e-9);
        assertEquals(30, curve.get(2).getV(), 1e-9);
        assertEquals(0, curve.get(2).getI(), 0);
    }
}
