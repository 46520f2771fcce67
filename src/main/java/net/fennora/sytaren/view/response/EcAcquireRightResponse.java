/*
 * A base response extended with a list of right models; the snake_case getter and setter both work
 * on the public rightList field.
 */
package net.fennora.sytaren.view.response;

import java.util.List;

import net.fennora.sytaren.common.httpapi.response.BaseResponse;
import net.fennora.sytaren.view.model.EcAcquireRightModel;

public class EcAcquireRightResponse extends BaseResponse {

    public List<EcAcquireRightModel> rightList;

    /**
     * Returns null unless the list was assigned or set.
     */
    public List<EcAcquireRightModel> getRight_list() {
        return rightList;
    }

    public void setRight_list(List<EcAcquireRightModel> rightList) {
        this.rightList = rightList;
    }

    @Override
    public String toString() {
        return "EcAcquireRightResponse{" +
                "function_list=" + rightList +
                '}';
    }
}
