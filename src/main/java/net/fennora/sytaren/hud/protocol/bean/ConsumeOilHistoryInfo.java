/*
 * Pairs a date string with a consumption amount to form one history entry. Both fields are public
 * and also reachable through setters, and neither the date format nor the amount's range is
 * checked.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class ConsumeOilHistoryInfo {
    public String date;
    public long oilConsume;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getOilConsume() {
        return oilConsume;
    }

    public void setOilConsume(long oilConsume) {
        this.oilConsume = oilConsume;
    }

    @Override
    public String toString() {
        return "ConsumeOilHistoryInfo{" +
                "date='" + date + '\'' +
                ", oilConsume=" + oilConsume +
                '}';
    }
}
