package net.fennora.sytaren.config;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * What a build offers: StandardParams answers for the standard app. The few switches that no build
 * overrides read the SDK config (KeyConfig.sdkConfig()), which the remote dispatcher also gates.
 */
public abstract class KeyParams {

    public abstract boolean supportTelephone();

    public abstract boolean supportNavi();

    public abstract boolean supportAboutPage();

    public abstract boolean supportCarCustomTheme();

    public abstract boolean supportPersonalizedSound();

    public abstract boolean supportPersonalizedWallpaper();

    public abstract boolean supportTouchTips();

    public abstract boolean supportHUD();

    public abstract boolean supportPhoneSpeech();

    public abstract boolean supportSettingWallpaper();

    public abstract boolean supportSettingTheme();

    public abstract boolean supportUseHelp();

    public abstract boolean supportThemeStore(Context context);

    public abstract boolean supportLockscreenFloating();

    public abstract boolean supportLogin();

    public abstract boolean supportWechatSendDestination();

    public abstract boolean supportCarSlideBar();

    public abstract boolean supportCarStatusBar();

    public abstract boolean supportNetShare();

    public abstract boolean supportBluetoothShade();

    public abstract boolean supportAntiDisconnection();

    public abstract boolean supportWeather();

    public abstract boolean supportThirdApp();

    public abstract boolean supportAutoAimless();

    public abstract boolean supportAutoCruise();

    public abstract String getH5Url(int type);

    public abstract boolean supportMainTitle();

    public abstract boolean supportPhoneStatusBarBack();

    public abstract int supportConnect(int connectType);

    public abstract String getXProject();

    public abstract boolean supportLocalMusic();

    public abstract boolean supportBrowser();

    public abstract boolean supportXMLY();

    public abstract String getXmlyKey();

    public abstract String getXmlySecret();

    public abstract boolean supportQQMusic();

    public abstract String getQQMusicAppId();

    public abstract String getQQMusicPrivateKey();

    public abstract String getQQMusicPublicKey();

    public abstract String getQQMusicScheme();

    public abstract boolean supportTrueBle();

    public abstract String getShareLogUrl();

    public abstract String getWeChatProductId();

    public abstract String getBuglyAppId();

    public abstract String getUMengWxKey();

    public abstract String getUMengWxValue();

    public abstract String getUMengQQkey();

    public abstract String getUMengQQValue();

    public abstract String getUMengAppKey();

    public abstract String getUMengPushSecret();

    public abstract boolean supportReadPhoneStatePermission();

    public abstract boolean supportScreenMirror();

    public abstract boolean supportQuitMirror();

    public abstract boolean supportWakeUp();

    public abstract boolean supportWakeUpViaPhoneMic();

    public abstract boolean supportDisconnection();

    public abstract boolean supportEcSetting();

    public abstract int supportNiMessageNotice();

    public abstract boolean supportTalkie();

    public abstract boolean supportBluetoothVoice();

    public abstract int getTencentTalkAppId();

    public abstract String getTencentTalkAppSecret();

    public abstract String getPreventDisconnectSetting();

    public abstract String getPushXiaoMiId();

    public abstract String getPushXiaoMiKey();

    public abstract int supportFunction(int function);

    public abstract boolean supportOtaUpdateAllOnly();

    public abstract boolean supportStandardBluetoothEc();

    public abstract boolean supportTrueMirrorMode();

    public abstract int supportNaviMode();

    public abstract boolean supportMotoHome();

    public abstract String getCollectedInformationManifestAddress();

    public abstract String getSharedInformationManifestAddress();

    public abstract String getThreedSdkDirAddress();

    public abstract String getPermissionRequestUsedAddress();

    public abstract String getUserAgreement();

    public abstract String getUserPrivacyPolicy();

    public abstract boolean isFullConnect();

    public abstract int getNaviMode();

    public abstract List<String> getHomeWidgetSort();

    public abstract boolean supportExitNaviWhenDisconnectEc();

    public abstract String getMemberAgreement();

    public abstract boolean isShowPoiSelectOnNi();

    public int getSpeechEngine() {
        return KeyConfig.sdkConfig().getSpeechEngine();
    }

    public boolean isProviderAmapKey() {
        return KeyConfig.sdkConfig().isProviderAmapKey();
    }

    public boolean supportBroadcastTTSByNav() {
        return KeyConfig.sdkConfig().supportBroadcastTTSByNav();
    }

    public boolean supportMessageByLocal() {
        return false;
    }

    public boolean supportRadio() {
        return supportXMLY();
    }

    /**
     * Whether the car's flavor is checked against the dispatcher's list: its checkFlavor, and
     * checked while no answer has come.
     */
    public boolean verifyFlavorByDispatcher() {
        return KeyConfig.sdkConfig().verifyFlavorByDispatcher();
    }

    /**
     * The dispatcher's gates: an answer must have come, the key must not be expired, and the
     * car's flavor and channel must be listed.
     */
    public boolean verifyFlavor(Integer flavor, String channel) {
        return KeyConfig.sdkConfig().verifyFlavor(flavor, channel);
    }
}
