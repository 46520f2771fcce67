/*
 * Defines a fixed set of constants, each paired with a lower-case or mixed-case string identifier.
 * getValue returns that string.
 */
package net.fennora.sytaren.common.home;

import org.jetbrains.annotations.NotNull;

public enum IHomeType {
	NONE("none"),
	NAVI("navi"),
	RADIO_MUSIC("radio_music"),
	MUSIC("music"),
	QQ_MUSIC("qq_music"),
	WECHAT("wechat"),
	SCHEDULEMANAGER("schedulemanager"),
	XMLY_MUSIC("xmly_music"),
	PHONE("phone"),
	IM( "im" ),
	CAR_INFO("car_info"),
	ROUTE_PATH("route_path"),
	APP("app"),
	LOGO("logo"),
	/**
	 * Unlike most values here, this one is camel case ("personalCenter"). Code matching on the
	 * string must use it exactly as written.
	 */
	PERSONAL_CENTRAL("personalCenter"),
	CAR_CONTROL("car_control"),
	DRIVE_ASSIST("drive_assist"),
	/**
	 * This value contains a space rather than an underscore.
	 */
	DRIVING_RECORD("driving record"),
	TO_CUSTOM("toc"),
	CAR_DESKTOP("car_desktop"),
	CAR_VIVO("car_VIVO"),
	LHU_RADIO("lhu_radio"),
	LHU_CAR_SETTING("lhu_car_setting"),
	DEFAULT("default"),
	GAME("game"),
	WEATHER("weather"),
	VM("vm"),
	IMAGE("image"),
	SWITCH_MIRROR("switch_mirror");

	private final @NotNull String value;

	private IHomeType(String value) {
		this.value = value;
	}

	/**
	 * Returns the string passed to the constructor, unchanged.
	 */
	public final @NotNull String getValue() {
		return value;
	}

}
