package net.fennora.sytaren.common.httpapi.response;

import java.util.List;

/**
 * The foot-mark list: trips, totals, cities passed and the trips the server asks to upload again.
 */
public class FootMarkResponse extends BaseResponse {
    private int total_num;
    private int rest_total_num;
    private int over_cities;
    private float mileage;
    private String navi_all_points;
    private List<NaviHistory> navi_history;
    private List<String> reupload;
    private UserRewardInfoEntity user_reward_info;

    public int getTotal_num() {
        return total_num;
    }

    public int getRest_total_num() {
        return rest_total_num;
    }

    public int getOver_cities() {
        return over_cities;
    }

    public float getMileage() {
        return mileage;
    }

    public String getNavi_all_points() {
        return navi_all_points;
    }

    public List<NaviHistory> getNavi_history() {
        return navi_history;
    }

    public List<String> getReupload() {
        return reupload;
    }

    public UserRewardInfoEntity getUser_reward_info() {
        return user_reward_info;
    }

    /** One recorded trip. */
    public static class NaviHistory implements java.io.Serializable {
        private String navi_code;
        private String start_name;
        private String end_name;
        private long start_time;
        private long end_time;
        private float mileage;
        private String points;

        public String getNavi_code() {
            return navi_code;
        }

        public String getStart_name() {
            return start_name;
        }

        public String getEnd_name() {
            return end_name;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public float getMileage() {
            return mileage;
        }

        public String getPoints() {
            return points;
        }
    }
}
