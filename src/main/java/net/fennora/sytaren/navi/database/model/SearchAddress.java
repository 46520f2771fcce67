package net.fennora.sytaren.navi.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.navi.model.NaviLatLng;

/**
 * A place found by search, or a row of young.db's history and favorite tables. type: 1 history,
 * 2 favorite (as the follow map sets it). point is where the place is; exitNaviPoint, when the
 * search gave one, is where navigation should end.
 */
public class SearchAddress implements Parcelable {
    public int _id = -1;
    public int id;
    public String uuid;
    public String user_id;
    public long time;
    public int type;
    public int sync_service;
    public String ad_code;
    public int edit_status;
    public String poiId;
    public String name;
    public String new_name;
    public String address;
    public String district;
    public String cityCode;
    public LatLng point;
    public NaviLatLng exitNaviPoint;
    public int distance;
    public int isStick;
    public long stickyTime;
    public boolean favorite;

    public SearchAddress() {
    }

    public SearchAddress(String name, String district, double latitude, double longitude) {
        this.name = name;
        this.district = district;
        this.point = new LatLng(latitude, longitude);
    }

    /** Whether this place is in the favorites table. */
    public boolean isFavorite() {
        return favorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name the user gave a favorite, else its own name. */
    public String getShowName() {
        return new_name != null && !new_name.isEmpty() ? new_name : name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LatLonPoint getPoint() {
        return point == null ? null : new LatLonPoint(point.latitude, point.longitude);
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }

    public LatLng getLatLng() {
        return point;
    }

    public NaviLatLng getNaviPoint() {
        return point == null ? null : new NaviLatLng(point.latitude, point.longitude);
    }

    public NaviLatLng getExitNaviPoint() {
        return exitNaviPoint != null ? exitNaviPoint : getNaviPoint();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(user_id);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(sync_service);
        dest.writeString(ad_code);
        dest.writeInt(edit_status);
        dest.writeString(poiId);
        dest.writeString(name);
        dest.writeString(new_name);
        dest.writeString(address);
        dest.writeString(district);
        dest.writeString(cityCode);
        dest.writeParcelable(point, flags);
        dest.writeParcelable(exitNaviPoint, flags);
        dest.writeInt(distance);
        dest.writeInt(isStick);
        dest.writeLong(stickyTime);
        dest.writeInt(favorite ? 1 : 0);
    }

    protected SearchAddress(Parcel in) {
        _id = in.readInt();
        id = in.readInt();
        uuid = in.readString();
        user_id = in.readString();
        time = in.readLong();
        type = in.readInt();
        sync_service = in.readInt();
        ad_code = in.readString();
        edit_status = in.readInt();
        poiId = in.readString();
        name = in.readString();
        new_name = in.readString();
        address = in.readString();
        district = in.readString();
        cityCode = in.readString();
        point = in.readParcelable(LatLng.class.getClassLoader());
        exitNaviPoint = in.readParcelable(NaviLatLng.class.getClassLoader());
        distance = in.readInt();
        isStick = in.readInt();
        stickyTime = in.readLong();
        favorite = in.readInt() == 1;
    }

    public static final Creator<SearchAddress> CREATOR = new Creator<SearchAddress>() {
        @Override
        public SearchAddress createFromParcel(Parcel in) {
            return new SearchAddress(in);
        }

        @Override
        public SearchAddress[] newArray(int size) {
            return new SearchAddress[size];
        }
    };

    @Override
    public String toString() {
        return "SearchAddress{" + name + ", " + district + ", " + point + ", type=" + type + "}";
    }
}
