package net.fennora.sytaren.navi.driver.bean;

/**
 * A point picked on the follow map, shown in the bottom bar with its distance.
 */
public class FollowNewData {
    private String addressName;
    private String district;
    private float distance;

    public FollowNewData(String addressName, String district, float distance) {
        this.addressName = addressName;
        this.district = district;
        this.distance = distance;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getDistrict() {
        return district;
    }

    public float getDistance() {
        return distance;
    }
}
