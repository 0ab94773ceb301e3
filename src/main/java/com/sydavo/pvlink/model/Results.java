/*
 * Holds one result record: an id, text fields, two doubles, a group of values stored as strings,
 * and three ints. It implements Parcelable so the record can cross Android component boundaries.
 * writeToParcel and the private Parcel constructor define one field order, and both must keep it.
 */
package com.sydavo.pvlink.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Every field is a final HelperGetSet holder, so callers change values through set and get rather
 * than by replacing fields.
 */
public class Results implements Parcelable {
    public final com.sydavo.core.HelperGetSet<Long> resultId = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> uuid = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> datetime = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> stringID = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> combiner = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> inverter = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> site = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> photoFilename = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> testerNumber = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> locType = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> locLAT = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> locLNG = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> Isc = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> Voc = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> Irr = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> TempCell = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> TempAmbient = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> Vmpp = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> Impp = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> FillFactor = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Integer> testResult = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> ModuleNames = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Integer> NoOfModules = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Integer> VersionNFC = new com.sydavo.core.HelperGetSet<>();

    public Results() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Log.i("PVAPP", "writeToParcel");
        out.writeString(this.uuid.get());
        out.writeString(this.datetime.get());
        out.writeString(this.stringID.get());
        out.writeString(this.combiner.get());
        out.writeString(this.inverter.get());
        out.writeString(this.site.get());
        out.writeString(this.photoFilename.get());
        out.writeString(this.testerNumber.get());
        out.writeString(this.locType.get());
        out.writeDouble(this.locLAT.get());
        out.writeDouble(this.locLNG.get());
        // The values from Isc through FillFactor travel as strings, not numbers, so they come back
        // as the same text, including any formatting or a null.
        out.writeString(this.Isc.get());
        out.writeString(this.Voc.get());
        out.writeString(this.Irr.get());
        out.writeString(this.TempCell.get());
        out.writeString(this.TempAmbient.get());
        out.writeString(this.Vmpp.get());
        out.writeString(this.Impp.get());
        out.writeString(this.FillFactor.get());
        // The ints are interleaved with ModuleNames, so the reader must keep the order int,
        // string, int, int.
        out.writeInt(this.testResult.get());
        out.writeString(this.ModuleNames.get());
        out.writeInt(this.NoOfModules.get());
        out.writeInt(this.VersionNFC.get());
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Results objects. newArray only
     * allocates an array whose slots are all null.
     */
    public static final Parcelable.Creator<Results> CREATOR
            = new Parcelable.Creator<Results>() {
        // De-Parcel object
        @Override
        public Results createFromParcel(Parcel in) {
            Log.i("PVAPP", "createFromParcel");
            return new Results(in);
        }

        @Override
        public Results[] newArray(int size) {
            Log.i("PVAPP", "newArray");
            return new Results[size];
        }
    };

    /**
     * Mirrors writeToParcel line for line. Adding or moving a field on one side only would shift
     * every later value into the wrong field. Where a string read meets a double or an int, the
     * bytes would be misread.
     */
    private Results(Parcel in) {
        Log.i("PVAPP", "Parcel constructor");
        this.uuid.set(in.readString());
        this.datetime.set(in.readString());
        this.stringID.set(in.readString());
        this.combiner.set(in.readString());
        this.inverter.set(in.readString());
        this.site.set(in.readString());
        this.photoFilename.set(in.readString());
        this.testerNumber.set(in.readString());
        this.locType.set(in.readString());
        this.locLAT.set(in.readDouble());
        this.locLNG.set(in.readDouble());
        this.Isc.set(in.readString());
        this.Voc.set(in.readString());
        this.Irr.set(in.readString());
        this.TempCell.set(in.readString());
        this.TempAmbient.set(in.readString());
        this.Vmpp.set(in.readString());
        this.Impp.set(in.readString());
        this.FillFactor.set(in.readString());
        this.testResult.set(in.readInt());
        this.ModuleNames.set(in.readString());
        this.NoOfModules.set(in.readInt());
        this.VersionNFC.set(in.readInt());
    }
}
