package net.fennora.sytaren.ble_net.bean;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The car's network addresses, sent by the car over BLE as JSON after the network is built:
 * cnt entries in data, each one address the phone can reach the car at.
 */
public class NotifyCarNetInfo {

    public int cnt;
    public List<Data> data;

    public int getCnt() {
        return cnt;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        public String ip;

        public String getIp() {
            return ip;
        }

        @NonNull
        @Override
        public String toString() {
            return "Data{ip='" + ip + "'}";
        }
    }
}
