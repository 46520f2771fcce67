// Stand-in for the vendor's EPSDK (MCU instrument SDK, not served): its value types.
package com.fennora.epsdk;

public class EPTypes {
    public enum EPLogLevel {
        EP_LOG_LEVEL_DEBUG, EP_LOG_LEVEL_INFO, EP_LOG_LEVEL_ERROR
    }

    public enum EPBtnCode {
        EP_BTN_UNKNOWN
    }

    public enum EPBtnEventType {
        EP_BTN_EVENT_UNKNOWN
    }

    public static class EPSDKConfig {
    }

    public static class EPClientInfo {
    }

    public static class EPFTPClientInfo {
    }

    /** One file transfer: the file and how many of its bytes went. */
    public static class EPFTPTransportInfo {
        public final String path;
        public final long transported;
        public final long total;

        public EPFTPTransportInfo(String path, long transported, long total) {
            this.path = path;
            this.transported = transported;
            this.total = total;
        }

        @Override
        public String toString() {
            return path + " " + transported + "/" + total;
        }
    }
}
