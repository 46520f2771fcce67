// Stand-in for APMPlus's start configuration (a monitoring service that can't be had here): the options set
// through the builder, kept by name.
package com.bytedance.apm.insight;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApmInsightInitConfig {
    private final Map<String, Object> options;

    private ApmInsightInitConfig(Map<String, Object> options) {
        this.options = Collections.unmodifiableMap(new LinkedHashMap<>(options));
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return options.toString();
    }

    public static final class Builder {
        private final Map<String, Object> options = new LinkedHashMap<>();

        private Builder set(String name, Object value) {
            options.put(name, value);
            return this;
        }

        public Builder aid(String aid) { return set("aid", aid); }
        public Builder token(String token) { return set("token", token); }
        public Builder channel(String channel) { return set("channel", channel); }
        public Builder blockDetect(boolean on) { return set("blockDetect", on); }
        public Builder seriousBlockDetect(boolean on) { return set("seriousBlockDetect", on); }
        public Builder fpsMonitor(boolean on) { return set("fpsMonitor", on); }
        public Builder memoryMonitor(boolean on) { return set("memoryMonitor", on); }
        public Builder cpuMonitor(boolean on) { return set("cpuMonitor", on); }
        public Builder batteryMonitor(boolean on) { return set("batteryMonitor", on); }
        public Builder diskMonitor(boolean on) { return set("diskMonitor", on); }
        public Builder trafficMonitor(boolean on) { return set("trafficMonitor", on); }
        public Builder operateMonitor(boolean on) { return set("operateMonitor", on); }
        public Builder pageMonitor(boolean on) { return set("pageMonitor", on); }
        public Builder netMonitor(boolean on) { return set("netMonitor", on); }
        public Builder enableLogRecovery(boolean on) { return set("enableLogRecovery", on); }
        public Builder enableAPMPlusLocalLog(boolean on) { return set("enableAPMPlusLocalLog", on); }
        public Builder enableHybridMonitor(boolean on) { return set("enableHybridMonitor", on); }
        public Builder debugMode(boolean on) { return set("debugMode", on); }
        public Builder startMonitor(boolean on) { return set("startMonitor", on); }

        public ApmInsightInitConfig build() {
            return new ApmInsightInitConfig(options);
        }
    }
}
