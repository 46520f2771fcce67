package net.fennora.sytaren.common.field;

/**
 * Statistics events: the event id sent (value) and the name its single parameter goes under.
 */
public enum NewMotion {
    BROWSE_OPEN_APP("browse_open_app", "value"),
    ECP_C2P_KEY_CONTROL("ecp_c2p_key_control", "value"),
    ECP_C2P_SAE_LICENSE("ecp_c2p_sae_license", "value"),
    GLOBAL_CAR_MACHINE_CONNECT_VERSION("global_car_machine_connect_version", "value"),
    GLOBAL_CLICK("global_click", "value"),
    GLOBAL_CONNECTED_USE_FUNCTION("global_connected_use_function", "value"),
    GLOBAL_NAVIGATION("global_navigation", "value"),
    GLOBAL_SPEECH("global_speech", "value"),
    GLOBAL_STATUS("global_status", "value"),
    GLOBAL_WRC_CLICK("global_wrc_click", "value"),
    HARDWARE_AUTH_STATE("hardware_auth_state", "value"),
    HOME_CARD_CLICK("home_card_click", "value"),
    NAVI_NAVIGATING_FINISHTYPE("navi_navigating_finishtype", "value"),
    NAVI_SEARCH_WECHATBIND("navi_search_wechatbind", "value"),
    START_NAVIGATION("start_navigation", "value");

    public final String value;
    public final String parameterName;

    NewMotion(String value, String parameterName) {
        this.value = value;
        this.parameterName = parameterName;
    }
}
