/*
 * Holds one fixed voltage/current pair. The getters unbox, so a null component throws
 * NullPointerException when read.
 */
package com.sydavo.pvlink.graph;

public class IVObject {
	
	public final Double curveV;
	public final Double curveI;

	public IVObject(Double curveV, Double curveI) {
			this.curveV = curveV;
			this.curveI = curveI;
		}
	
	public double getI() {
		return curveI;
	}
	
	public double getV() {
		return curveV;
	}
	  
}
