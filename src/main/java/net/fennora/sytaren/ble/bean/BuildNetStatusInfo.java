/*
 * Holds a status code and an optional nested device record with network fields (ssid, pwd, auth,
 * mac, name, mode), read through getters only. toString prints the nested record, or the word null
 * when it is absent.
 */
package net.fennora.sytaren.ble.bean;

public class BuildNetStatusInfo {

    public int status;
    public CarNetDeviceInfo carNetDeviceInfo;

    public int getStatus() {
        return status;
    }

    public CarNetDeviceInfo getCarNetDeviceInfo() {
        return carNetDeviceInfo;
    }

    @Override
    public String toString() {
        // The ternary yields null when there is no nested record, and string concatenation turns
        // that into the text null.
        return "BuildNetStatusInfo{" +
                "status=" + status +
                ", CarNetDeviceInfo=" + (carNetDeviceInfo != null ? carNetDeviceInfo.toString() : null) +
                '}';
    }

    /**
     * Non-static inner class, so each instance needs an enclosing BuildNetStatusInfo; outside code
     * must create it as outer.new CarNetDeviceInfo().
     */
    public class CarNetDeviceInfo {

        public String ssid;
        public String pwd;
        public String auth;
        public String mac;
        public String name;
        public int mode;

        public String getSsid() {
            return ssid;
        }

        public String getPwd() {
            return pwd;
        }

        public String getAuth() {
            return auth;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }

        public int getMode() {
            return mode;
        }

        @Override
        public String toString() {
            return "{" +
                    "ssid='" + ssid + '\'' +
                    ", pwd='" + pwd + '\'' +
                    ", auth='" + auth + '\'' +
                    ", mac='" + mac + '\'' +
                    ", name='" + name + '\'' +
                    ", mode=" + mode +
                    '}';
        }
    }


}
