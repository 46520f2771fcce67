package net.fennora.sytaren.common.httpapi.request;

/**
 * Sends the user's feedback (action "submit").
 */
public class FeedBackRequest extends BaseRequest {
    private String action_name;
    private String time;
    private Data data;

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements java.io.Serializable {
        private String category;
        private String module;
        private String freq;
        private String content;
        private String contract;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setFreq(String freq) {
            this.freq = freq;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContract(String contract) {
            this.contract = contract;
        }
    }
}
