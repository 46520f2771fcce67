package net.fennora.sytaren.view.model;

/**
 * Each constant carries its string code in value, for example MIDETO_MAP gives "mideto_amap".
 */
public enum  EcChargeFunctionEnum {
    MAPBOX_MAP("mapbox_map"),
    MAPBOX_TRACK("mapbox_track"),
    MAPBOX_GROUP("mapbox_group"),

    MIDETO_SPOTIFY("mideto_spotify"),
    MIDETO_MAP("mideto_amap");

    public String value;
    EcChargeFunctionEnum(String funtion_code) {
        value = funtion_code;
    }
}
