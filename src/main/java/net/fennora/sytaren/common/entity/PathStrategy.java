package net.fennora.sytaren.common.entity;

/**
 * Route preferences of car navigation: avoid congestion, avoid tolls, avoid or prefer highways,
 * and whether several routes are planned.
 */
public class PathStrategy {
    private boolean avoidCongestion;
    private boolean avoidCost;
    private boolean avoidHighSpeed;
    private boolean priorityHighSpeed;
    private boolean multiPath = true;

    public boolean computeAvoidCongestion() {
        return avoidCongestion;
    }

    public void setAvoidCongestion(boolean avoidCongestion) {
        this.avoidCongestion = avoidCongestion;
    }

    public boolean isAvoidCost() {
        return avoidCost;
    }

    public void setAvoidCost(boolean avoidCost) {
        this.avoidCost = avoidCost;
    }

    public boolean isAvoidHighSpeed() {
        return avoidHighSpeed;
    }

    public void setAvoidHighSpeed(boolean avoidHighSpeed) {
        this.avoidHighSpeed = avoidHighSpeed;
    }

    public boolean isPriorityHighSpeed() {
        return priorityHighSpeed;
    }

    public void setPriorityHighSpeed(boolean priorityHighSpeed) {
        this.priorityHighSpeed = priorityHighSpeed;
    }

    public boolean isMultiPath() {
        return multiPath;
    }

    public void set(PathStrategy other) {
        avoidCongestion = other.avoidCongestion;
        avoidCost = other.avoidCost;
        avoidHighSpeed = other.avoidHighSpeed;
        priorityHighSpeed = other.priorityHighSpeed;
        multiPath = other.multiPath;
    }

    public boolean different(PathStrategy other) {
        return other == null || avoidCongestion != other.avoidCongestion || avoidCost != other.avoidCost
                || avoidHighSpeed != other.avoidHighSpeed || priorityHighSpeed != other.priorityHighSpeed
                || multiPath != other.multiPath;
    }
}
