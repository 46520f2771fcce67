package net.sytaren.baidumap.model;

/**
 * A place the map keeps (a searched or routed-to destination): its name and, when known, where it is.
 */
public class StoragePoiInfo {
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String uid;

    public StoragePoiInfo(String name, String address, double latitude, double longitude, String uid) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUid() {
        return uid;
    }

    /** A position of 0,0 or outside the earth's ranges is no position. */
    public boolean isLatLngValid() {
        return !(latitude == 0 && longitude == 0)
                && latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }
}
