/*
 * A base response extended with a list of device function models, read and written through
 * snake_case accessors that share the public functionList field.
 */
package net.fennora.sytaren.view.response;

import java.util.List;

import net.fennora.sytaren.common.httpapi.response.BaseResponse;
import net.fennora.sytaren.view.model.EcGetDeviceFunctionModel;

public class EcGetDeviceFunctionResponse extends BaseResponse {

    public List<EcGetDeviceFunctionModel> functionList;

    public List<EcGetDeviceFunctionModel> getFunction_list() {
        // Returns null unless the list was assigned or set.
        return functionList;
    }

    public void setFunction_list(List<EcGetDeviceFunctionModel> functionList) {
        this.functionList = functionList;
    }

    @Override
    public String toString() {
        return "GetDeviceFunctionResponse{" +
                "function_list=" + functionList +
                '}';
    }
}
