/*
 * Holds one call log entry, meaning its image URI, name, time, number, type and a count, as
 * nullable strings and an int. It is Parcelable so it can cross process or Bundle boundaries, and
 * it is also Serializable.
 */
package net.fennora.sytaren.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class CallLogUnit implements Parcelable, Serializable {
    @Nullable
    public String bitMapUri;
    @Nullable
    public String name;
    @Nullable
    public String time;
    @Nullable
    public String number;
    @Nullable
    public String type;
    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    public int count;

    public CallLogUnit() {}

    /**
     * Fields must be read in the same order writeToParcel writes them, because the parcel stores
     * values by position only; a null string written earlier is read back as null.
     */
    public CallLogUnit(@NonNull Parcel in) {
        bitMapUri = in.readString();
        name = in.readString();
        time = in.readString();
        number = in.readString();
        type = in.readString();
        count = in.readInt();
    }

    @Nullable
    public String getBitMapUri() {
        return bitMapUri;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getTime() {
        return time;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public void setBitMapUri(String bitMapUri) {
        this.bitMapUri = bitMapUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Write order is bitMapUri, name, time, number, type, count, and it must match the Parcel
        // constructor.
        dest.writeString(bitMapUri);
        dest.writeString(name);
        dest.writeString(time);
        dest.writeString(number);
        dest.writeString(type);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android rebuilds instances and arrays through this static field when reading them from a
     * Parcel.
     */
    public static final Creator<CallLogUnit> CREATOR = new Creator<CallLogUnit>() {
        @NonNull
        @Override
        public CallLogUnit createFromParcel(@NonNull Parcel in) {
            return new CallLogUnit(in);
        }

        @NonNull
        @Override
        public CallLogUnit[] newArray(int size) {
            return new CallLogUnit[size];
        }
    };
}
