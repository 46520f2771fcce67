/*
 * Describes one map point of interest and carries it between Android components as a Parcelable: a
 * poi id, a row id, its coordinates, name, city code, district and a current position. set copies
 * the location fields from a RoomDestination. writeToParcel and the Parcel constructor must handle
 * fields in the same order, rowId, name, district, point, currentPoint, cityCode, poiId, because a
 * Parcel is read back by position. CREATOR is the hook the Android framework uses to rebuild
 * instances.
 */
package net.fennora.sytaren.navi.driver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;

public class MapPoiData implements Parcelable {
    /**
     * poi id
     */
    @Nullable
    public String poiId;
    /**
     * 主键ID
     */
    public int rowId = -1;
    /**
     * 地址
     */
    @Nullable
    public LatLng point;
    /**
     * 名称
     */
    @Nullable
    public String name;
    /**
     * 当前点
     */
    @Nullable
    public LatLng currentPoint;
    /**
     * 城市编码
     */
    @Nullable
    public String cityCode;
    /**
     * 区域名称
     */
    @Nullable
    public String district;

    @Nullable
    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(@Nullable String cityCode) {
        this.cityCode = cityCode;
    }

    @Nullable
    public LatLng getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(@Nullable LatLng currentPoint) {
        this.currentPoint = currentPoint;
    }

    @Nullable
    public String getDistrict() {
        return district;
    }

    public void setDistrict(@Nullable String district) {
        this.district = district;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(@Nullable String poiId) {
        this.poiId = poiId;
    }

    @Nullable
    public LatLng getPoint() {
        return point;
    }

    public void setPoint(@Nullable LatLng point) {
        this.point = point;
    }


    /**
     * set_id and get_id write and read rowId, whose default of -1 means no row id has been
     * assigned.
     */
    public void set_id(int rowId) {
        this.rowId = rowId;
    }

    public int get_id() {
        return rowId;
    }

    /**
     * Copies only point, currentPoint, name and district from d. poiId, rowId and cityCode keep
     * whatever values they had before.
     */
    public void set(@NonNull RoomDestination d) {
        point = d.getPoint();
        currentPoint = d.getCurrentPoint();
        name = d.getName();
        district = d.getDistrict();
    }

    public MapPoiData() {
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }


    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.rowId);
        dest.writeString(this.name);
        dest.writeString(this.district);
        // LatLng is itself Parcelable, and a null point is written as null and read back as null.
        dest.writeParcelable(this.point, flags);
        dest.writeParcelable(this.currentPoint, flags);
        dest.writeString(this.cityCode);
        dest.writeString(this.poiId);
    }

    public MapPoiData(@NonNull Parcel in) {
        this.rowId = in.readInt();
        this.name = in.readString();
        this.district = in.readString();
        // LatLng's class loader is passed so the framework can find the LatLng class when reading
        // it back.
        this.point = in.readParcelable(LatLng.class.getClassLoader());
        this.currentPoint = in.readParcelable(LatLng.class.getClassLoader());
        this.cityCode = in.readString();
        this.poiId = in.readString();
    }

    /**
     * The Parcelable contract requires this static field. createFromParcel delegates to the Parcel
     * constructor, and newArray allocates typed arrays.
     */
    public static final Creator<MapPoiData> CREATOR = new Creator<MapPoiData>() {
        @NonNull
        @Override
        public MapPoiData createFromParcel(@NonNull Parcel source) {
            return new MapPoiData(source);
        }

        @NonNull
        @Override
        public MapPoiData[] newArray(int size) {
            return new MapPoiData[size];
        }
    };
}
