/*
 * Pairs voltage values with power values into points, one per index. The three factory methods
 * share the same body and differ only in the name of the power list. The voltage list's size sets
 * the number of points. A shorter power list throws IndexOutOfBoundsException, extra power values
 * are ignored, and a null element throws NullPointerException when unboxed into the constructor.
 */
package com.sydavo.pvlink.graph;

import java.util.ArrayList;

/**
 * One voltage/power point.
 */
public class CurvePowerData {

    private double curveV;
    private double curveP;

    public CurvePowerData(double curveV, double curveP) {
        this.curveV = curveV;
        this.curveP = curveP;
    }

    public double getcurveV() {
        return curveV;
    }

    public void setcurveV(double curveV) {
        this.curveV = curveV;
    }

    public double getcurveP() {
        return curveP;
    }

    public void setcurveP(double curveP) {
        this.curveP = curveP;
    }

    public static ArrayList<CurvePowerData> initCurvePowerData(ArrayList<Double> curveV, ArrayList<Double> curveP) {
        ArrayList<CurvePowerData> list = new ArrayList<CurvePowerData>();
        for (int i = 0; i < curveV.size(); i++) {
            list.add(new CurvePowerData(curveV.get(i), curveP.get(i)));
        }
        return list;
    }

    public static ArrayList<CurvePowerData> initCurvePowerNomData(ArrayList<Double> curveV, ArrayList<Double> curvePnom) {
        ArrayList<CurvePowerData> list = new ArrayList<CurvePowerData>();
        for (int i = 0; i < curveV.size(); i++) {
            list.add(new CurvePowerData(curveV.get(i), curvePnom.get(i)));
        }
        return list;
    }

    public static ArrayList<CurvePowerData> initCurvePowerSTCData(ArrayList<Double> curveV, ArrayList<Double> curvePstc) {
        ArrayList<CurvePowerData> list = new ArrayList<CurvePowerData>();
        for (int i = 0; i < curveV.size(); i++) {
            list.add(new CurvePowerData(curveV.get(i), curvePstc.get(i)));
        }
        return list;
    }
}
