package net.fennora.sytaren.common.httpapi.response;

import android.content.Context;

import net.fennora.sytaren.common.httpapi.model.BackgroundImage;
import net.fennora.sytaren.common.httpapi.model.HomeWidget;
import net.fennora.sytaren.common.httpapi.model.PortAppInfo;
import net.fennora.sytaren.config.KeyConfig;

import java.util.List;

/**
 * The head unit channel's customisation: named switches ("1" is on), the DPI, home cards,
 * portrait apps and wallpapers. A switch that the answer does not name keeps the app's default.
 */
public class CustomMadeResponse extends BaseResponse {
    private int dpi;
    private List<SwitchItem> switches;
    private List<HomeWidget> components;
    private List<PortAppInfo> portrait_applications;
    private List<BackgroundImage> background_pic;

    public static class SwitchItem implements java.io.Serializable {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public int getDpi() {
        return dpi;
    }

    public List<HomeWidget> getComponents() {
        return components;
    }

    public List<PortAppInfo> getPortrait_applications() {
        return portrait_applications;
    }

    public List<BackgroundImage> getBackground_pic() {
        return background_pic;
    }

    public String getSwitchValue(String name, String defValue) {
        if (switches != null) {
            for (SwitchItem item : switches) {
                if (item != null && name.equals(item.getName()) && item.getValue() != null) {
                    return item.getValue();
                }
            }
        }
        return defValue;
    }

    private boolean isOpen(String name, boolean defValue) {
        return "1".equals(getSwitchValue(name, defValue ? "1" : "0"));
    }

    public boolean isAutoStartOpen() {
        return isOpen("autoStart", false);
    }

    public boolean isBlueToothSwitchOpen() {
        return isOpen("blueTooth", true);
    }

    public boolean isForceLandscapeSwitchOpen() {
        return isOpen("forceLandscape", false);
    }

    public boolean isJoviCardOpen() {
        return isOpen("joviCard", false);
    }

    public boolean isQuitMirrorOpen() {
        return isOpen("quitMirror", KeyConfig.get().supportQuitMirror());
    }

    public boolean isSpeechFeatureOpen() {
        return isOpen("speechFeature", true);
    }

    public boolean isThirdPartyLandscape() {
        return isOpen("thirdPartyLandscape", false);
    }

    public boolean isTwinSpaceOpen() {
        return isOpen("twinSpace", true);
    }

    public boolean isWeChatSwitchOpen() {
        return isOpen("weChat", KeyConfig.get().supportWechatSendDestination());
    }

    public boolean isWeChatVoiceOpen() {
        return isOpen("weChatVoice", false);
    }

    public boolean isWifiControllerSwitchOpen() {
        return isOpen("wifiController", true);
    }

    public boolean isPolymerize2(Context context) {
        return isOpen("polymerize2", false);
    }

    public boolean showSideBar(Context context) {
        return isOpen("sideBar", KeyConfig.get().supportCarSlideBar());
    }

    public boolean supportBaiduNavi() {
        return isOpen("baiduNavi", false);
    }

    public boolean supportFishingGame() {
        return isOpen("fishingGame", false);
    }

    public boolean supportNavi() {
        return isOpen("navi", KeyConfig.get().supportNavi());
    }

    public boolean supportQQMusic() {
        return isOpen("qqMusic", KeyConfig.get().supportQQMusic());
    }

    public boolean supportWeather() {
        return isOpen("weather", KeyConfig.get().supportWeather());
    }

    public boolean supportBrowse() {
        return isOpen("browse", KeyConfig.get().supportBrowser());
    }
}
