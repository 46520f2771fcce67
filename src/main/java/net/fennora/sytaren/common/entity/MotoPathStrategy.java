package net.fennora.sytaren.common.entity;

/**
 * Route preferences of motorbike navigation.
 */
public class MotoPathStrategy {
    private final boolean smartRecommend;
    private final boolean avoidHighSpeed;
    private final boolean avoidCost;
    private final boolean priorityHighSpeed;

    public MotoPathStrategy(boolean smartRecommend, boolean avoidHighSpeed, boolean avoidCost, boolean priorityHighSpeed) {
        this.smartRecommend = smartRecommend;
        this.avoidHighSpeed = avoidHighSpeed;
        this.avoidCost = avoidCost;
        this.priorityHighSpeed = priorityHighSpeed;
    }

    public boolean isSmartRecommend() {
        return smartRecommend;
    }

    public boolean isAvoidHighSpeed() {
        return avoidHighSpeed;
    }

    public boolean isAvoidCost() {
        return avoidCost;
    }

    public boolean isPriorityHighSpeed() {
        return priorityHighSpeed;
    }
}
