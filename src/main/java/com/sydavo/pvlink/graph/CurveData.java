/*
 * Pairs voltage values with current values into points, one point per index. The three factories
 * are identical apart from their parameter names. Each builds its list by walking the voltage list
 * and taking the second list's value at the same index. A shorter second list throws
 * IndexOutOfBoundsException, extra entries in it are ignored, and null elements throw
 * NullPointerException on unboxing.
 */
package com.sydavo.pvlink.graph;

import java.util.ArrayList;

public class CurveData {
	
	private double curveV;
	private double curveI;
	
	public CurveData(double curveV, double curveI){
		this.curveV = curveV;
		this.curveI = curveI;
	}
	
	public double getcurveV(){
		return curveV;
	}
	
	public void setcurveV(double curveV){
		this.curveV = curveV;
	}
	
	public double getcurveI(){
		return curveI;
	}
	
	public void setcurveI(double curveI){
		this.curveI = curveI;
	}
	
	public static ArrayList<CurveData> initCurveData(ArrayList<Double> curveV, ArrayList<Double> curveI){
		ArrayList<CurveData> list = new ArrayList<CurveData>();
		for(int i = 0; i < curveV.size(); i++){
			list.add(new CurveData(curveV.get(i), curveI.get(i)));
		}
		return list;
	}

    public static ArrayList<CurveData> initCurveNomData(ArrayList<Double> curveV, ArrayList<Double> curveInom){
        ArrayList<CurveData> list = new ArrayList<CurveData>();
        for(int i = 0; i < curveV.size(); i++){
            list.add(new CurveData(curveV.get(i), curveInom.get(i)));
        }
        return list;
    }

    public static ArrayList<CurveData> initCurveSTCData(ArrayList<Double> curveV, ArrayList<Double> curveIstc){
        ArrayList<CurveData> list = new ArrayList<CurveData>();
        for(int i = 0; i < curveV.size(); i++){
            list.add(new CurveData(curveV.get(i), curveIstc.get(i)));
        }
        return list;
    }
}
