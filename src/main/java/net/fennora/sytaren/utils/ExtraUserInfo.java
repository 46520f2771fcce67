/*
 * Holds a contact list as a JSON string, a string list of groups, and a licence plate split into a
 * province abbreviation and a number. It moves between components either as a Parcelable, through
 * writeToParcel and the Parcel constructor used by CREATOR, or as a Serializable.
 */
package net.fennora.sytaren.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p/>
 * 联系人信息类
 */
public class ExtraUserInfo implements Parcelable, Serializable {

    public String contactJsonString;//联系人列表json序列化string
    public ArrayList<String> groupList;



    public String carLicenceSimple;//车牌省份简称
    public String carLicenceNumber;//车牌号码


    public ExtraUserInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: contact JSON, group list,
     * plate abbreviation, plate number. Changing the order on one side without the other shifts
     * every later field.
     */
    public ExtraUserInfo(@NonNull Parcel in) {
        contactJsonString = in.readString();
        // A null list written by writeStringList comes back as null here, so an unset groupList
        // survives the round trip as null.
        groupList = in.createStringArrayList();
        carLicenceSimple = in.readString();
        carLicenceNumber = in.readString();
    }

    public String getCarLicenceNumber() {
        return carLicenceNumber;
    }
    public String getCarLicenceSimple() {
        return carLicenceSimple;
    }
    public String getContactJsonString() {
        return contactJsonString;
    }
    public ArrayList<String> getGroupList() {
        return groupList;
    }

    public void setCarLicenceNumber(String carLicenceNumber) {
        this.carLicenceNumber = carLicenceNumber;
    }
    public void setCarLicenceSimple(String carLicenceSimple) {
        this.carLicenceSimple = carLicenceSimple;
    }
    public void setContactJsonString(String contactJsonString) {
        this.contactJsonString = contactJsonString;
    }
    public void setGroupList(ArrayList<String> groupList) {
        this.groupList = groupList;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(contactJsonString);
        dest.writeStringList(groupList);
        dest.writeString(carLicenceSimple);
        dest.writeString(carLicenceNumber);
    }
    /**
     * The Parcelable framework looks this static field up by name to rebuild instances through the
     * Parcel constructor.
     */
    public static final Creator<ExtraUserInfo> CREATOR = new Creator<ExtraUserInfo>() {
        @Override
        public ExtraUserInfo createFromParcel(@NonNull Parcel in) {
            return new ExtraUserInfo(in);
        }
        @Override
        public ExtraUserInfo[] newArray(int size) {
            return new ExtraUserInfo[size];
        }
    };

}
