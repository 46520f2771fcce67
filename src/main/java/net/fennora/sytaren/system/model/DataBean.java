/*
 * Holds one snapshot of offline map state: the current city, the national overview, and city and
 * province lists for downloading, downloaded and available maps. It implements Parcelable so it
 * can be passed between Android components. Callers fill it through the public fields or the
 * setters. CREATOR rebuilds it through the Parcel constructor, which must read the fields in
 * exactly the order writeToParcel writes them. Any field may be null, and a null list comes back
 * as null rather than as an empty list.
 */
package net.fennora.sytaren.system.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.ArrayList;

public class DataBean implements Parcelable {
    @Nullable
    public OfflineMapCity mCurrentCity;         // current city map
    @Nullable
    public OfflineMapCity mNationalOverview;        // national overview map

    @Nullable
    public ArrayList<OfflineMapCity> mDownloadingCityList;      // The map is being downloaded by city
    @Nullable
    public ArrayList<OfflineMapProvince> mDownloadingProvinceList;    // The map is being downloaded by the province
    @Nullable
    public ArrayList<OfflineMapCity> mDownloadOfflineMapCityList;   // downloaded map
    @Nullable
    public ArrayList<OfflineMapProvince> mDownloadOfflineMapProvinceList;  // downloaded map (province/municipality/autonomous region)

    @Nullable
    public ArrayList<OfflineMapCity> mOfflineMapCityList;     // city list
    @Nullable
    public ArrayList<OfflineMapProvince> mOfflineMapProvinceList;  // province list

    /**
     * Leaves every field null, so callers must null-check each getter until the fields are filled.
     */
    public DataBean() {

    }

    @Nullable
    public OfflineMapCity getmCurrentCity() {
        return mCurrentCity;
    }

    /**
     * Stores the given reference as is, so later changes the caller makes to the object show up in
     * this bean.
     */
    public void setmCurrentCity(OfflineMapCity mCurrentCity) {
        this.mCurrentCity = mCurrentCity;
    }

    @Nullable
    public OfflineMapCity getmNationalOverview() {
        return mNationalOverview;
    }

    public void setmNationalOverview(OfflineMapCity mNationalOverview) {
        this.mNationalOverview = mNationalOverview;
    }

    @Nullable
    public ArrayList<OfflineMapCity> getmDownloadingCityList() {
        return mDownloadingCityList;
    }

    public void setmDownloadingCityList(ArrayList<OfflineMapCity> mDownloadingCityList) {
        this.mDownloadingCityList = mDownloadingCityList;
    }

    @Nullable
    public ArrayList<OfflineMapProvince> getmDownloadingProvinceList() {
        return mDownloadingProvinceList;
    }

    public void setmDownloadingProvinceList(ArrayList<OfflineMapProvince> mDownloadingProvinceList) {
        this.mDownloadingProvinceList = mDownloadingProvinceList;
    }

    @Nullable
    public ArrayList<OfflineMapCity> getmDownloadOfflineMapCityList() {
        return mDownloadOfflineMapCityList;
    }

    public void setmDownloadOfflineMapCityList(ArrayList<OfflineMapCity> mDownloadOfflineMapCityList) {
        this.mDownloadOfflineMapCityList = mDownloadOfflineMapCityList;
    }

    @Nullable
    public ArrayList<OfflineMapProvince> getmDownloadOfflineMapProvinceList() {
        return mDownloadOfflineMapProvinceList;
    }

    public void setmDownloadOfflineMapProvinceList(ArrayList<OfflineMapProvince> mDownloadOfflineMapProvinceList) {
        this.mDownloadOfflineMapProvinceList = mDownloadOfflineMapProvinceList;
    }

    @Nullable
    public ArrayList<OfflineMapCity> getmOfflineMapCityList() {
        return mOfflineMapCityList;
    }

    public void setmOfflineMapCityList(ArrayList<OfflineMapCity> mOfflineMapCityList) {
        this.mOfflineMapCityList = mOfflineMapCityList;
    }

    @Nullable
    public ArrayList<OfflineMapProvince> getmOfflineMapProvinceList() {
        return mOfflineMapProvinceList;
    }

    public void setmOfflineMapProvinceList(ArrayList<OfflineMapProvince> mOfflineMapProvinceList) {
        this.mOfflineMapProvinceList = mOfflineMapProvinceList;
    }

    @NonNull
    @Override
    public String toString() {
        return "DataModel{" +
                "mCurrentCity=" + mCurrentCity +
                ", mNationalOverview=" + mNationalOverview +
                ", mDownloadingCityList=" + mDownloadingCityList +
                ", mDownloadingProvinceList=" + mDownloadingProvinceList +
                ", mDownloadOfflineMapCityList=" + mDownloadOfflineMapCityList +
                ", mDownloadOfflineMapProvinceList=" + mDownloadOfflineMapProvinceList +
                ", mOfflineMapCityList=" + mOfflineMapCityList +
                ", mOfflineMapProvinceList=" + mOfflineMapProvinceList +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object that needs a
        // content flag.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The two single map objects go first, and each is written with flags 0 rather than the
        // incoming flags.
        dest.writeParcelable(this.mCurrentCity, 0);
        dest.writeParcelable(this.mNationalOverview, 0);
        // writeTypedList writes a null list as a length marker of -1, which createTypedArrayList
        // turns back into null. The six lists must stay in this order, matching the Parcel
        // constructor.
        dest.writeTypedList(this.mDownloadingCityList);
        dest.writeTypedList(this.mDownloadingProvinceList);
        dest.writeTypedList(this.mDownloadOfflineMapCityList);
        dest.writeTypedList(this.mDownloadOfflineMapProvinceList);
        dest.writeTypedList(this.mOfflineMapCityList);
        dest.writeTypedList(this.mOfflineMapProvinceList);
    }

    /**
     * Reads in the same order that writeToParcel wrote: two single objects, then six lists.
     * Reordering, adding or removing a field on only one side shifts every later read and corrupts
     * the rebuilt bean.
     */
    public DataBean(@NonNull Parcel in) {
        // Uses the class loader of OfflineMapCity so the unparceller can resolve the map SDK class
        // when it rebuilds the object.
        this.mCurrentCity = in.readParcelable(OfflineMapCity.class.getClassLoader());
        this.mNationalOverview = in.readParcelable(OfflineMapCity.class.getClassLoader());
        // Each list is rebuilt with the CREATOR of its element type. Using the city CREATOR for a
        // province list would misread the bytes that follow.
        this.mDownloadingCityList = in.createTypedArrayList(OfflineMapCity.CREATOR);
        this.mDownloadingProvinceList = in.createTypedArrayList(OfflineMapProvince.CREATOR);
        this.mDownloadOfflineMapCityList = in.createTypedArrayList(OfflineMapCity.CREATOR);
        this.mDownloadOfflineMapProvinceList = in.createTypedArrayList(OfflineMapProvince.CREATOR);
        this.mOfflineMapCityList = in.createTypedArrayList(OfflineMapCity.CREATOR);
        this.mOfflineMapProvinceList = in.createTypedArrayList(OfflineMapProvince.CREATOR);
    }

    public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
        @NonNull
        @Override
        public DataBean createFromParcel(@NonNull Parcel source) {
            return new DataBean(source);
        }

        @NonNull
        @Override
        public DataBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects.
            return new DataBean[size];
        }
    };
}
