/*
 * Describes one nearby-search category: an icon resource id, a name and a search radius in meters.
 * Equality and hash code depend only on name, so two beans with the same name but different icons
 * or radii count as one entry in sets and as one key in maps.
 */
package net.fennora.sytaren.navi.driver.bean;

import androidx.annotation.Nullable;

public class NearbyBean {
    public int iconResId;
    public String name;
    public int radiusInMeters;

    public NearbyBean(int iconResId, String name, int radiusInMeters, int rank) {
        this.iconResId = iconResId;
        this.name = name;
        this.radiusInMeters = radiusInMeters;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public int getRadiusInMeters() {
        return radiusInMeters;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        NearbyBean other = (NearbyBean) obj;

        // Null-safe comparison: two beans whose names are both null are equal, which matches
        // hashCode returning 0 for a null name.
        return name != null ? name.equals(other.name) : other.name == null;
    }
}
