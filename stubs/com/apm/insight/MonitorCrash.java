// Stand-in for APMPlus crash monitoring (a monitoring service that can't be had here). It sends nothing: it
// keeps its configuration, whether it started, the tags it was given and the errors reported to it, so that a
// run can print them.
package com.apm.insight;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MonitorCrash {

    /** The one instance that init made, as the service keeps it. */
    public static MonitorCrash last;

    private final Config config;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private boolean started;

    private MonitorCrash(Config config) {
        this.config = config;
    }

    public static MonitorCrash init(Context context, Config config) {
        last = new MonitorCrash(config);
        if (config.autoStart) {
            last.start();
        }
        return last;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public Config config() {
        return config;
    }

    public void addTags(String key, String value) {
        tags.put(key, value);
    }

    public Map<String, String> getTags() {
        return Collections.unmodifiableMap(tags);
    }

    /** Kept only once started, as the service drops what comes before. */
    public void reportCustomErr(String type, String title, Throwable error, Map<String, String> reportTags) {
        if (started) {
            reports.add(type + "|" + title + "|" + error.getMessage() + "|" + reportTags);
        }
    }

    public List<String> getReports() {
        return Collections.unmodifiableList(reports);
    }

    public static class Config {
        public interface IDynamicParams {
            String getDid();

            String getUserId();
        }

        private final String aid;
        private String token;
        private String channel;
        private IDynamicParams dynamicParams;
        private ExitType exitType;
        private boolean apmPlusLog;
        private boolean autoStart = true;
        private String deviceId;
        private String uid;

        private Config(String aid) {
            this.aid = aid;
        }

        public static Config app(String aid) {
            return new Config(aid);
        }

        public Config token(String token) {
            this.token = token;
            return this;
        }

        public Config channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Config dynamicParams(IDynamicParams params) {
            this.dynamicParams = params;
            return this;
        }

        public Config exitType(ExitType type) {
            this.exitType = type;
            return this;
        }

        public Config enableApmPlusLog(boolean enable) {
            this.apmPlusLog = enable;
            return this;
        }

        public Config autoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public Config build() {
            return this;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setUID(String uid) {
            this.uid = uid;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getUID() {
            return uid;
        }

        public IDynamicParams getDynamicParams() {
            return dynamicParams;
        }

        @Override
        public String toString() {
            return "aid=" + aid + " channel=" + channel + " exitType=" + exitType + " apmPlusLog=" + apmPlusLog
                    + " autoStart=" + autoStart + " deviceId=" + deviceId + " uid=" + uid;
        }
    }
}
