package net.fennora.sytaren.hud.protocol.bean;

/**
 * The phone's position sent to the HUD.
 */
public class GpsInfo {
    public String locationName;
    public double longitude;
    public double latitude;
    public double altitude;

    public GpsInfo(String locationName, double longitude, double latitude, double altitude) {
        this.locationName = locationName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
