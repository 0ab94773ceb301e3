/*
 * Rescales a measured IV curve to reference conditions of irradiance 1000 and cell temperature 25.
 * calculateSTC walks the curve points. For each point it calls calculateISCStc and calculateVSCStc
 * to turn the result's Isc and Voc into reference values, then scales the point's current and
 * voltage by the same ratios. Parameters that parse to 0 fall back to built-in defaults.
 */
package com.sydavo.pvlink.graph;

import com.sydavo.core.StringFormatter;
import com.sydavo.pvlink.model.Results;

import java.util.ArrayList;
import java.util.List;

public class NominalSTCCalculation {
    /**
     * Divides Isc by a factor f = (alpha·(T−25)+1)·(G/1000), after normalizing alpha by the
     * resistance, or by Isc scaled to G=1000 when no resistance is given. Example: alpha 0
     * (default 0.004), T 45, G 800, Isc 8, resistance 0 gives a divisor of 8·1.25=10, so alpha
     * 0.0004 and f=1.008·0.8=0.8064, returning about 9.92.
     */
    public static Double calculateISCStc(Results r, String alpha, Double Isc, Double resistance, double currentIrr) {
        double Icc_alpha = StringFormatter.getStaticDoubleFromString(alpha);
        if (Icc_alpha == 0) {
            Icc_alpha = 0.004;
        } else {
            Icc_alpha = StringFormatter.getStaticDoubleFromString(alpha);
        }
        double Icc_current_temp = StringFormatter.getStaticDoubleFromString(r.TempCell.get());
        if (Icc_current_temp == 0) {
            Icc_current_temp = 25;
        }
        try {
            // When VersionNFC reads 0, or reading it throws NullPointerException, the result's
            // stored irradiance replaces the argument, so a per-point value is ignored.
            if (r.VersionNFC.get() == 0) {
                currentIrr = StringFormatter.getStaticDoubleFromString(r.Irr.get());
            }
        } catch (NullPointerException e) {
            currentIrr = StringFormatter.getStaticDoubleFromString(r.Irr.get());
        }
        if (currentIrr == 0) {
            currentIrr = 1000;
        }
        double Icc_resistance = 0;
        if (resistance > 0) {
            Icc_resistance = resistance;
            Icc_alpha = Icc_alpha / Icc_resistance;
        } else {
            // With no resistance and Isc 0, alpha becomes 0 instead of dividing by zero.
            if (Isc == 0) {
                Icc_alpha = 0;
            } else {
                Icc_resistance = Isc * (1000 / currentIrr);
                Icc_alpha = Icc_alpha / Icc_resistance;
            }
        }
        double Icc_f = ((Icc_alpha * (Icc_current_temp - 25)) + 1) * (currentIrr / 1000);
        Double Isc_stc;
        if (Icc_f != 0) {
            Isc_stc = Isc / Icc_f;
        } else {
            Isc_stc = 0.0;
        }
        return Isc_stc;
    }

    /**
     * Divides Voc by f = (beta·ln(G/1000)+1)·(factor·(T−25)+1), where factor is delta times the
     * module count over Voc, or over the mean of Voc and resistance·modules. Example: defaults
     * beta 0.085 and delta −0.15, T 45, G 1000, one module, Voc 40 and resistance 0 give factor
     * −0.00375 and f=0.925, so the result is about 43.24.
     */
    public static Double calculateVSCStc(Results r, Double Voc, String beta, String delta, Double resistance, int noOfModules, double currentIrr) {
        double Vcc_beta = StringFormatter.getStaticDoubleFromString(beta);
        if (Vcc_beta == 0) {
            Vcc_beta = 0.085;
        } else {
            Vcc_beta = StringFormatter.getStaticDoubleFromString(beta);
        }
        double Vcc_delta = StringFormatter.getStaticDoubleFromString(delta);
        if (Vcc_delta == 0) {
            Vcc_delta = -0.15;
        } else {
            Vcc_delta = StringFormatter.getStaticDoubleFromString(delta);
        }
        double Vcc_current_temp = StringFormatter.getStaticDoubleFromString(r.TempCell.get());
        if (Vcc_current_temp == 0) {
            Vcc_current_temp = 25;
        }
        try {
            if (r.VersionNFC.get() == 0) {
                currentIrr = StringFormatter.getStaticDoubleFromString(r.Irr.get());
            }
        } catch (NullPointerException e) {
            currentIrr = StringFormatter.getStaticDoubleFromString(r.Irr.get());
        }
        if (currentIrr == 0) {
            currentIrr = 1000;

        }

        if (noOfModules <= 0) {
            noOfModules = 1;
        }

        double Vcc_factor = 0;
        if (resistance > 0) {
            double Voc_avg = (Voc + (resistance * noOfModules)) / 2;
            Vcc_factor = (Vcc_delta * noOfModules) / Voc_avg;
        } else {
            // A zero or negative Voc without a resistance leaves the factor at 0, so temperature
            // has no effect.
            if (Voc > 0) {
                Vcc_factor = (Vcc_delta * noOfModules) / Voc;
            }
        }

        double Vcc_f = ((Vcc_beta * Math.log(currentIrr / 1000)) + 1) * ((Vcc_factor * (Vcc_current_temp - 25)) + 1);

        Double Voc_stc = 0.0;
        if (Vcc_f != 0) {
            Voc_stc = Voc / Vcc_f;
        } else {
            Voc_stc = 0.0;
        }
        return Voc_stc;
    }

    public static List<IVObject> calculateSTC(
            Results r,
            ArrayList<Double> curveVolt,
            ArrayList<Double> curveCurr,
            ArrayList<Double> curveIrr,
            Double Voc_non,
            Double Isc_non,
            String alpha,
            Double resistance1,
            String beta,
            String delta,
            Double resistance2,
            int noOfModules) {
        // Voc and Isc are parsed strictly, so an N/A value throws NumberFormatException here.
        double Voc_curve = Double.parseDouble(r.Voc.get());
        double Isc_curve = Double.parseDouble(r.Isc.get());
        double currentIrr = StringFormatter.getStaticDoubleFromString(r.Irr.get());
        double Voc_stc = 0;
        double Isc_stc = 0;

        IVObject currentiv;
        List<IVObject> ivList = new ArrayList<IVObject>();

        for (int x = 0; x < curveVolt.size(); x++) {
            try {
                // Only results with VersionNFC 1 take a nonzero per-point irradiance. For version
                // 0, the calls below replace it with the stored value anyway.
                if (r.VersionNFC.get() == 1) {
                    if (curveIrr.get(x) != 0) {
                        currentIrr = curveIrr.get(x);
                    }
                }
            } catch (NullPointerException e) {
                currentIrr = StringFormatter.getStaticDoubleFromString(r.Irr.get());
            }

            Isc_stc = calculateISCStc(r, alpha, Isc_curve, resistance1, currentIrr);
            Voc_stc = calculateVSCStc(r, Voc_curve, beta, delta, resistance2, noOfModules, currentIrr);

            double Icurrent = 0;
            double Vcurrent = 0;

            // Each current is scaled by Isc_stc/Isc, and each voltage by Voc_stc/Voc. A zero or
            // negative measured value sets that component to 0.
            if (Isc_curve > 0) {
                Icurrent = (Isc_stc / Isc_curve) * curveCurr.get(x);
            } else {
                Icurrent = 0;
            }

            if (Voc_curve > 0) {
                Vcurrent = (Voc_stc / Voc_curve) * curveVolt.get(x);
            } else {
                Vcurrent = 0;
            }

            // A negative component is replaced by 0, and a point with both components negative is
            // dropped, so the returned list can be shorter than the input.
            if ((Icurrent >= 0) && (Vcurrent >= 0)) {
                currentiv = new IVObject(Vcurrent, Icurrent);
                ivList.add(currentiv);
            } else if (Icurrent >= 0) {
                currentiv = new IVObject(Double.valueOf(0), Icurrent);
                ivList.add(currentiv);
            } else if (Vcurrent >= 0) {
                currentiv = new IVObject(Vcurrent, Double.valueOf(0));
                ivList.add(currentiv);
            }
        }
        return ivList;
    }
}
