package net.fennora.sytaren.bluetooth.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A BLE accessory as BleService reports it: found by a scan, then connected. Passed through the
 * HUD/WRC callbacks, so it is Parcelable. Two devices are equal when their addresses are.
 */
public class IDevice implements Parcelable {

    /** Accessory kind, told from the advertised name (see {@link #typeOf(String)}). */
    public enum Type {
        HUD, WRC, WRC1S, MINI, TPMS
    }

    @NonNull
    public Type type = Type.HUD;
    @Nullable
    public String name;
    @NonNull
    public String address = "";
    @Nullable
    public BluetoothDevice device;
    /** Payload of the advertisement's manufacturer-specific field (type 0xFF), company id first. */
    @Nullable
    public byte[] manufacturerData;
    public int rssi;
    /** Set once the device's information has been read after connecting. */
    @Nullable
    public String uuid;
    @Nullable
    public String versionCode;

    public IDevice(@NonNull BluetoothDevice device, @Nullable String name, @Nullable byte[] manufacturerData, int rssi) {
        this.device = device;
        this.address = device.getAddress();
        this.name = name;
        this.type = typeOf(name);
        this.manufacturerData = manufacturerData;
        this.rssi = rssi;
    }

    protected IDevice(@NonNull IDevice other) {
        type = other.type;
        name = other.name;
        address = other.address;
        device = other.device;
        manufacturerData = other.manufacturerData;
        rssi = other.rssi;
        uuid = other.uuid;
        versionCode = other.versionCode;
    }

    protected IDevice(Parcel in) {
        type = Type.values()[in.readInt()];
        name = in.readString();
        address = in.readString();
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        manufacturerData = in.createByteArray();
        rssi = in.readInt();
        uuid = in.readString();
        versionCode = in.readString();
    }

    /** WRC remotes advertise as "WRC..." ("WRC1S...", "WRC-MINI..."), tyre sensors as "TPMS...". */
    @NonNull
    public static Type typeOf(@Nullable String name) {
        if (name == null) {
            return Type.HUD;
        }
        String upper = name.toUpperCase();
        if (upper.startsWith("WRC")) {
            if (upper.contains("MINI")) {
                return Type.MINI;
            }
            return upper.startsWith("WRC1S") ? Type.WRC1S : Type.WRC;
        }
        return upper.startsWith("TPMS") ? Type.TPMS : Type.HUD;
    }

    @NonNull
    public String getShowMac() {
        return address;
    }

    @NonNull
    public String getShowVersionCode() {
        return TextUtils.isEmpty(versionCode) ? "" : versionCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(device, flags);
        dest.writeByteArray(manufacturerData);
        dest.writeInt(rssi);
        dest.writeString(uuid);
        dest.writeString(versionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IDevice> CREATOR = new Creator<IDevice>() {
        @Override
        public IDevice createFromParcel(Parcel in) {
            return new IDevice(in);
        }

        @Override
        public IDevice[] newArray(int size) {
            return new IDevice[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof IDevice && address.equalsIgnoreCase(((IDevice) o).address);
    }

    @Override
    public int hashCode() {
        return address.toUpperCase().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "IDevice{type=" + type + ", name='" + name + "', address='" + address + "', rssi=" + rssi
                + ", uuid='" + uuid + "', version='" + versionCode + "'}";
    }
}
