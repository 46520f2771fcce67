package net.fennora.sytaren.common.httpapi.response;

/**
 * The server's pro (paid connection) settings for the car's channel.
 */
public class CustomMade2CSetting extends BaseResponse {
    private CustomerSettingsBean customer_settings;

    public CustomerSettingsBean getCustomer_settings() {
        return customer_settings;
    }

    public static class CustomerSettingsBean extends BaseResponse {
        private int is_paid;
        private int is_trial;
        private String switch_value;
        private String ext_title;

        public int getIs_paid() {
            return is_paid;
        }

        public int getIs_trial() {
            return is_trial;
        }

        public String getSwitch_value() {
            return switch_value;
        }

        public String getExt_title() {
            return ext_title;
        }
    }
}
