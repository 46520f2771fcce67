package net.fennora.sytaren.thirdapp.entity;

/**
 * One row of the phone's app list: its type (AppListNewPositionHelper's TYPE_ values) and what it
 * shows (an AppInfo for app rows).
 */
public class AppListNewEntity<T> {
    private int type;
    private final T t;

    public AppListNewEntity(int type, T t) {
        this.type = type;
        this.t = t;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getT() {
        return t;
    }
}
