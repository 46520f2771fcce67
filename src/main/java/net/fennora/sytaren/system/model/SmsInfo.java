/*
 * Holds one text message record as five nullable strings. Android's Parcel mechanism carries it
 * between components, and CREATOR rebuilds each instance through the private Parcel constructor.
 * It also orders messages by their date string, so a sorted list puts the newest first.
 */
package net.fennora.sytaren.system.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SmsInfo implements Parcelable, Comparable<SmsInfo> {

    public @Nullable String smsbody;
    public @Nullable String phoneNumber;
    public @Nullable String date;
    public @Nullable String name;
    public @Nullable String type;

    public SmsInfo() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing either order without
     * the other would put values into the wrong fields.
     */
    private SmsInfo(@NonNull Parcel source) {

        smsbody = source.readString();
        phoneNumber = source.readString();
        date = source.readString();
        name = source.readString();
        type = source.readString();

    }

    public @Nullable String getSmsbody() {
        return smsbody;
    }

    public void setSmsbody(String smsbody) {
        this.smsbody = smsbody;
    }

    public @Nullable String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public @Nullable String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public @Nullable String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public @Nullable String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public @NonNull String toString() {
        return "SmsInfo{" +
            "smsbody='" + smsbody + '\'' +
            ", phoneNumber='" + phoneNumber + '\'' +
            ", date='" + date + '\'' +
            ", name='" + name + '\'' +
            ", type='" + type + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(smsbody);
        dest.writeString(phoneNumber);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(type);
    }

    /**
     * Android looks up this static field by name to unparcel SmsInfo objects, and newArray backs
     * typed arrays of them.
     */
    public static final Creator<SmsInfo> CREATOR = new Creator<SmsInfo>() {
        @Override
        public @NonNull SmsInfo createFromParcel(@NonNull Parcel source) {
            return new SmsInfo(source);
        }

        @Override
        public @NonNull SmsInfo[] newArray(int size) {
            return new SmsInfo[size];
        }
    };

    /**
     * Newer dates sort first.
     *
     * @param o the object to be compared.
     */
    @Override
    public int compareTo(@NonNull SmsInfo o) {
        // Dates are compared as text, so newest-first holds only for fixed-width,
        // most-significant-first formats. Null dates sort after all non-null dates.
        if (this.date == null || o.date == null) {
            // With this null and o non-null the result is 1, so this sorts after o; two nulls
            // compare equal.
            return this.date == null ? (o.date == null ? 0 : 1) : -1;
        }
        if (this.date != null) {
            // The result is inverted relative to String order: for dates "b" and "a", "b" compares
            // greater, so -1 is returned and the "b" message comes first.
            if (this.date.compareTo(o.date) > 0) {
                return -1;
            }else if (this.date.compareTo(o.date) < 0) {
                return 1;
            }else {
                return 0;
            }
        }
        return 0;
    }
}
