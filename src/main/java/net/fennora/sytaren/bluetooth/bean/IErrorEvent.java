package net.fennora.sytaren.bluetooth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/** An error BleService reports to the HUD or WRC callback. */
public class IErrorEvent implements Parcelable {
    public static final int CODE_CONNECT_FAILED = 1;
    public static final int CODE_GATT_ERROR = 2;

    public int code;
    public String message;

    public IErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    protected IErrorEvent(Parcel in) {
        code = in.readInt();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IErrorEvent> CREATOR = new Creator<IErrorEvent>() {
        @Override
        public IErrorEvent createFromParcel(Parcel in) {
            return new IErrorEvent(in);
        }

        @Override
        public IErrorEvent[] newArray(int size) {
            return new IErrorEvent[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "IErrorEvent{code=" + code + ", message='" + message + "'}";
    }
}
