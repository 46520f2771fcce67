package net.fennora.sytaren.common.httpapi.response;

import net.fennora.sytaren.view.model.EcAcquireRightModel;

import java.util.List;

/**
 * The PSN device answers: the device's function list, and the rights it holds.
 */
public class AcquireRightResponse extends GetDeviceFunctionResponse {
    public List<EcAcquireRightModel> right_list;

    public List<EcAcquireRightModel> getRight_list() {
        return right_list;
    }
}
