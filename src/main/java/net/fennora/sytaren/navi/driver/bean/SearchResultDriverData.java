/*
 * Keeps a search keyword and its list of result addresses so they can pass through a Parcel;
 * DriverData holds one instance. writeToParcel writes the keyword and then the typed list. The
 * Parcel constructor reads them back in the same order, rebuilding each SearchAddress through its
 * CREATOR.
 */
package net.fennora.sytaren.navi.driver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.navi.database.model.SearchAddress;

public class SearchResultDriverData implements Parcelable {
    @Nullable
    public String keyWord;
    @Nullable
    public List<SearchAddress> poiItems;

    public SearchResultDriverData() {
    }

    @Nullable
    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(@Nullable String keyWord) {
        this.keyWord = keyWord;
    }

    @Nullable
    public List<SearchAddress> getPoiItems() {
        return poiItems;
    }

    public void setPoiItems(@Nullable List<SearchAddress> poiItems) {
        this.poiItems = poiItems;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.keyWord);
        // writeTypedList records a null list as such, so a null poiItems comes back as null rather
        // than as an empty list.
        dest.writeTypedList(this.poiItems);
    }

    public SearchResultDriverData(@NonNull Parcel in) {
        this.keyWord = in.readString();
        // createTypedArrayList builds a new ArrayList, so the receiving side owns a separate list
        // from the sender's.
        this.poiItems = in.createTypedArrayList(SearchAddress.CREATOR);
    }

    public static final Creator<SearchResultDriverData> CREATOR = new Creator<SearchResultDriverData>() {
        @NonNull
        @Override
        public SearchResultDriverData createFromParcel(@NonNull Parcel source) {
            return new SearchResultDriverData(source);
        }

        @NonNull
        @Override
        public SearchResultDriverData[] newArray(int size) {
            return new SearchResultDriverData[size];
        }
    };
}
