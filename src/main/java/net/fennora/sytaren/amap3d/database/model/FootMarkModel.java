package net.fennora.sytaren.amap3d.database.model;

/**
 * One row of young.db's foot_mark table: a finished navigation, with its planned and driven
 * figures.
 */
public class FootMarkModel {
    public int _id = -1;
    public float estDistance;
    public int estTollCost;
    public float estTime;
    public String routeType;
    public String routeStartLocation;
    public String routeEndLocation;
    public int rePlanCount;
    public int strategy = -1;
    public String uuid;
    public String userId;
    public String completeType;
    public String navigationCode;
    public String originName;
    public String destinationName;
    public float distance;
    public float maxSpeed;
    public long navigationStartTime;
    public long navigationEndTime;

    public float getDistance() {
        return distance;
    }
}
