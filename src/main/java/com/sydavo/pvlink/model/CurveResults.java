/*
 * Holds a curve id, a result id and three doubles (CV, CI, CG), and implements Parcelable so
 * Android can pass the object between components. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order.
 */
package com.sydavo.pvlink.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CurveResults implements Parcelable {
    public final com.sydavo.core.HelperGetSet<Long> curveId = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> pvresultId = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> CV = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> CI = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> CG = new com.sydavo.core.HelperGetSet<>();


    public CurveResults() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Log.i("PVAPP","writeToParcel");
        out.writeString(this.pvresultId.get());
        out.writeDouble(this.CV.get());
        out.writeDouble(this.CI.get());
        out.writeDouble(this.CG.get());
    }

    /**
     * Android finds the unmarshalling factory through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<CurveResults> CREATOR
            = new Parcelable.Creator<CurveResults>() {
        // De-Parcel object
        @Override
        public CurveResults createFromParcel(Parcel in) {
            Log.i("PVAPP","createFromParcel");
            return new CurveResults(in);
        }

        @Override
        public CurveResults[] newArray(int size) {
            Log.i("PVAPP","newArray");
            return new CurveResults[size];
        }
    };

    /**
     * Reads in exactly the write order: the string, then CV, CI and CG. Reordering either side
     * would put values into the wrong fields.
     */
    private CurveResults(Parcel in) {
        Log.i("PVAPP","Parcel constructor");
        this.pvresultId.set(in.readString());
        this.CV.set(in.readDouble());
        this.CI.set(in.readDouble());
        this.CG.set(in.readDouble());
    }
}
