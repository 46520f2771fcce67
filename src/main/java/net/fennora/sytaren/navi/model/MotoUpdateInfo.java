package net.fennora.sytaren.navi.model;

import java.util.Objects;

/**
 * A moto device binding still to be uploaded, stored as JSON in the preferences. Two entries are
 * the same task when all their fields match.
 */
public class MotoUpdateInfo {
    private String deviceID;
    private String terminalID;
    private String channel;
    private String userId;
    private String nickName;
    private String deviceName;

    public MotoUpdateInfo(String deviceID, String terminalID, String channel, String userId, String nickName, String deviceName) {
        this.deviceID = deviceID;
        this.terminalID = terminalID;
        this.channel = channel;
        this.userId = userId;
        this.nickName = nickName;
        this.deviceName = deviceName;
    }

    public String getDeviceID() { return deviceID; }
    public String getTerminalID() { return terminalID; }
    public String getChannel() { return channel; }
    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getDeviceName() { return deviceName; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MotoUpdateInfo)) return false;
        MotoUpdateInfo that = (MotoUpdateInfo) o;
        return Objects.equals(deviceID, that.deviceID) && Objects.equals(terminalID, that.terminalID)
                && Objects.equals(channel, that.channel) && Objects.equals(userId, that.userId)
                && Objects.equals(nickName, that.nickName) && Objects.equals(deviceName, that.deviceName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceID, terminalID, channel, userId, nickName, deviceName);
    }
}
