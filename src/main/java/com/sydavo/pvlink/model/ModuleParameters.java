/*
 * Holds one module record: an id, a description, eight doubles and two boolean flags. It
 * implements Parcelable so the record can be passed between Android components. writeToParcel and
 * the private Parcel constructor form a single wire format, and both must keep the same field
 * order.
 */
package com.sydavo.pvlink.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Every field is a final HelperGetSet holder, so callers change values through set and get rather
 * than by replacing fields.
 */
public class ModuleParameters implements Parcelable {
    public final com.sydavo.core.HelperGetSet<Long> moduleId = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<String> description = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> Isc = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> Voc = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> Imp = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> Vmp = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> alpha = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> beta = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> delta = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Double> Rs = new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Boolean> UserModule= new com.sydavo.core.HelperGetSet<>();
    public final com.sydavo.core.HelperGetSet<Boolean> Favourite= new com.sydavo.core.HelperGetSet<>();


    public ModuleParameters() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Log.i("PVAPP", "writeToParcel");
        out.writeLong(this.moduleId.get());
        out.writeString(this.description.get());
        out.writeDouble(this.Isc.get());
        out.writeDouble(this.Voc.get());
        out.writeDouble(this.Imp.get());
        out.writeDouble(this.Vmp.get());
        out.writeDouble(this.alpha.get());
        out.writeDouble(this.beta.get());
        out.writeDouble(this.delta.get());
        out.writeDouble(this.Rs.get());
        // A flag is stored as byte 1 for true and 0 for false.
        out.writeByte((byte)(this.UserModule.get() ? 1:0));
        out.writeByte((byte)(this.Favourite.get() ? 1:0));
    }

    public static final Parcelable.Creator<ModuleParameters> CREATOR
            = new Parcelable.Creator<ModuleParameters>() {
        // De-Parcel object
        @Override
        public ModuleParameters createFromParcel(Parcel in) {
            Log.i("PVAPP","createFromParcel");
            return new ModuleParameters(in);
        }

        @Override
        public ModuleParameters[] newArray(int size) {
            Log.i("PVAPP","newArray");
            return new ModuleParameters[size];
        }
    };

    /**
     * Reads back in the write order. A flag comes back true for any non-zero byte, so 1 gives true
     * and 0 gives false.
     */
    private ModuleParameters(Parcel in) {
        Log.i("PVAPP","Parcel constructor");
        this.moduleId.set(in.readLong());
        this.description.set(in.readString());
        this.Isc.set(in.readDouble());
        this.Voc.set(in.readDouble());
        this.Imp.set(in.readDouble());
        this.Vmp.set(in.readDouble());
        this.alpha.set(in.readDouble());
        this.beta.set(in.readDouble());
        this.delta.set(in.readDouble());
        this.Rs.set(in.readDouble());
        this.UserModule.set(in.readByte()!=0);
        this.Favourite.set(in.readByte()!=0);
    }
}
