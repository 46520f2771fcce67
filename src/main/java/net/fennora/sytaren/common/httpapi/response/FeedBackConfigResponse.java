package net.fennora.sytaren.common.httpapi.response;

import java.util.List;

/**
 * The choices the feedback form offers.
 */
public class FeedBackConfigResponse extends BaseResponse {
    private Configs configs;

    public Configs getConfigs() {
        return configs;
    }

    public static class Configs implements java.io.Serializable {
        private List<String> CATEGORY;
        private List<String> MODULE;
        private List<String> FREQ;

        public List<String> getCATEGORY() {
            return CATEGORY;
        }

        public List<String> getMODULE() {
            return MODULE;
        }

        public List<String> getFREQ() {
            return FREQ;
        }
    }
}
