/*
 * A base response extended with a list of order models; getOredeListModel and setOredeListModel
 * read and write the public orderList field.
 */
package net.fennora.sytaren.view.response;

import java.util.List;

import net.fennora.sytaren.common.httpapi.model.OrederListModel;
import net.fennora.sytaren.common.httpapi.response.BaseResponse;

public class OrderListResponse extends BaseResponse {

    public List<OrederListModel> orderList;

    public List<OrederListModel> getOredeListModel() {
        // Returns null unless the list was assigned or set.
        return orderList;
    }

    public void setOredeListModel(List<OrederListModel> orderList) {
        this.orderList = orderList;
    }

    @Override
    public String toString() {
        return "OrderListResponse{" +
                "oredeListModel=" + orderList +
                '}';
    }
}
