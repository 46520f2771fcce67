package net.fennora.sytaren.thirdapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A phone app shown on the car: its package, its label, its place in the added list and how the
 * car shows it (is_landscape_srceen: 1 portrait, 2 landscape). The entry named "blank" marks the
 * end of the added apps.
 */
public class AppInfo implements Parcelable {
    private String package_name;
    private String name;
    private int position;
    private int is_landscape_srceen = 1;

    public AppInfo(String package_name, String name) {
        this.package_name = package_name;
        this.name = name;
    }

    protected AppInfo(Parcel in) {
        package_name = in.readString();
        name = in.readString();
        position = in.readInt();
        is_landscape_srceen = in.readInt();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public String getPackage_name() {
        return package_name;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIs_landscape_srceen() {
        return is_landscape_srceen;
    }

    public void setIs_landscape_srceen(int is_landscape_srceen) {
        this.is_landscape_srceen = is_landscape_srceen;
    }

    /**
     * Apps are the same app when their packages are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        return Objects.equals(package_name, ((AppInfo) o).package_name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(package_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(package_name);
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeInt(is_landscape_srceen);
    }

    @NonNull
    @Override
    public String toString() {
        return "AppInfo{" + package_name + ", " + name + ", position=" + position + ", landscape=" + is_landscape_srceen + "}";
    }
}
