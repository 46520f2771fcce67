package net.fennora.sytaren.bluetooth.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One tyre of the TPMS box: its wheel position, sensor id and last readings. */
public class ITyre implements Parcelable {
    public static final int LEFT_FRONT = 0;
    public static final int RIGHT_FRONT = 1;
    public static final int LEFT_BEHIND = 2;
    public static final int RIGHT_BEHIND = 3;

    public int position;
    public String sensorId;
    /** kPa */
    public int pressure;
    /** degrees Celsius */
    public int temperature;

    public ITyre(int position) {
        this.position = position;
    }

    protected ITyre(Parcel in) {
        position = in.readInt();
        sensorId = in.readString();
        pressure = in.readInt();
        temperature = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(sensorId);
        dest.writeInt(pressure);
        dest.writeInt(temperature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ITyre> CREATOR = new Creator<ITyre>() {
        @Override
        public ITyre createFromParcel(Parcel in) {
            return new ITyre(in);
        }

        @Override
        public ITyre[] newArray(int size) {
            return new ITyre[size];
        }
    };
}
