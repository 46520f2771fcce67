package net.fennora.sytaren.common.httpapi.response;

import java.util.List;

/**
 * The goods that can be bought with WeChat pay.
 */
public class WxGoodsResult extends BaseResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean extends BaseResponse {
        private String id;
        private String function_name;
        private String description;
        private String validity_date;
        private String price;

        public String getId() {
            return id;
        }

        public String getFunction_name() {
            return function_name;
        }

        public String getDescription() {
            return description;
        }

        public String getValidity_date() {
            return validity_date;
        }

        public String getPrice() {
            return price;
        }
    }
}
