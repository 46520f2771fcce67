/*
 * Network-setup status report holding a status code, the phone access point frequency and,
 * optionally, the car-side device's wireless settings in CarNetDeviceInfo. Both classes expose
 * getters only, so values are written directly into the public fields. toString covers status and
 * the nested info but omits phoneApFrequency.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class BuildNetStatusInfo {
    public int status;
    public int phoneApFrequency;
    public CarNetDeviceInfo carNetDeviceInfo;

    public int getStatus() {
        return status;
    }

    public CarNetDeviceInfo getCarNetDeviceInfo() {
        return carNetDeviceInfo;
    }

    public int getPhoneApFrequency() {
        return phoneApFrequency;
    }

    @Override
    public String toString() {
        return "BuildNetStatusInfo{" +
                "status=" + status +
                ", CarNetDeviceInfo=" + (carNetDeviceInfo != null ? carNetDeviceInfo.toString() : null) +
                '}';
    }

    /**
     * A non-static inner class, so an instance exists only through an enclosing
     * BuildNetStatusInfo. Its toString prints every field, mode included.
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
