/*
 * Pairs a date string with a long consumption value. BleDataController collects lists of these and
 * checks the last entry's date before forwarding them.
 */
package net.fennora.sytaren.ble.bean;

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
