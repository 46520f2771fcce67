package net.fennora.sytaren.common.httpapi.response;

/**
 * The user's credits, experience and level after a rewarded action.
 */
public class AfterEntity extends BaseResponse {
    private int credits;
    private int experience;
    private int level;

    public int getCredits() {
        return credits;
    }

    public int getExperience() {
        return experience;
    }

    public int getLevel() {
        return level;
    }
}
