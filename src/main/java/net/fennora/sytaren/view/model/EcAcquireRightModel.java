package net.fennora.sytaren.view.model;

/**
 * One entry of the server's PSN function list, by its function code (see EcChargeFunctionEnum).
 */
public class EcAcquireRightModel {

    public String function_code;

    public String getFunction_code() {
        return function_code;
    }

    @Override
    public String toString() {
        return "EcAcquireRightModel{function_code=" + function_code + "}";
    }
}
