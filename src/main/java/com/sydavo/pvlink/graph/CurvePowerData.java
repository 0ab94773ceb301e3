package com.sydavo.pvlink.graph;

import java.util.ArrayList;

/**
 * One voltage/power point. curveVP holds the voltage that the curveV getter and setter access.
 */
public class CurvePowerData {

    private double curveVP;
    private double curveP;

    public CurvePowerData(double curveV, double curveP) {
        this.curveVP = curveV;
        this.curveP = curveP;
    }

    public double getcurveV() {
        return curveVP;
    }

    public void setcurveV(double curveV) {
        this.curveVP = curveV;
    }

    public double getcurveP() {
        return curveP;
    }

    public void setcurveP(double curveP) {
        this.curveP = curveP;
    }

    /**
     * Pairs the lists by index. The second list must be at least as long as curveV, and its
     * surplus values are ignored.
     */
    public static ArrayList<CurvePowerData> initCurvePowerData(ArrayList<Double> curveV, ArrayList<Double> curveP) {
        ArrayList<CurvePowerData> list = new ArrayList<CurvePowerData>();
        for (int i = 0; i < curveV.size(); i++) {
            list.add(new CurvePowerData(curveV.get(i), curveP.get(i)));
        }
        return list;
    }

    /**
     * Whatever its parameter name says, the second list is stored as the power coordinate.
     */
    public static ArrayList<CurvePowerData> initCurvePowerNomData(ArrayList<Double> curveV, ArrayList<Double> curveInom) {
        ArrayList<CurvePowerData> list = new ArrayList<CurvePowerData>();
        for (int i = 0; i < curveV.size(); i++) {
            list.add(new CurvePowerData(curveV.get(i), curveInom.get(i)));
        }
        return list;
    }

    public static ArrayList<CurvePowerData> initCurvePowerSTCData(ArrayList<Double> curveV, ArrayList<Double> curveIstc) {
        ArrayList<CurvePowerData> list = new ArrayList<CurvePowerData>();
        for (int i = 0; i < curveV.size(); i++) {
            list.add(new CurvePowerData(curveV.get(i), curveIstc.get(i)));
        }
        return list;
    }
}
