package net.fennora.sytaren.system.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the gallery with its pictures, or, when defaultPath is set, one built-in avatar.
 */
public class PhotoUpImageBucket implements Parcelable {
    private String bucketName;
    private String defaultPath;
    private List<PhotoUpImageItem> imageList = new ArrayList<>();

    public PhotoUpImageBucket() {
    }

    protected PhotoUpImageBucket(Parcel in) {
        bucketName = in.readString();
        defaultPath = in.readString();
        imageList = in.createTypedArrayList(PhotoUpImageItem.CREATOR);
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public List<PhotoUpImageItem> getImageList() {
        return imageList;
    }

    public int getCount() {
        return imageList.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketName);
        dest.writeString(defaultPath);
        dest.writeTypedList(imageList);
    }

    public static final Creator<PhotoUpImageBucket> CREATOR = new Creator<PhotoUpImageBucket>() {
        @Override
        public PhotoUpImageBucket createFromParcel(Parcel in) {
            return new PhotoUpImageBucket(in);
        }

        @Override
        public PhotoUpImageBucket[] newArray(int size) {
            return new PhotoUpImageBucket[size];
        }
    };
}
