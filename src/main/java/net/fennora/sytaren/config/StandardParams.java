/*
 * Supplies one fixed answer per KeyParams query: most overrides return a constant true or false,
 * some return an int or a string, and none stores state that changes later. Key and secret values
 * come from static final fields that are decoded once when the class initializes and then handed
 * out unchanged by their getters. Two int queries, supportConnect and supportFunction, echo their
 * argument back, while getH5Url and getHomeWidgetSort return null. Only the scheme getter consults
 * the running app: it reads a manifest meta-data entry through the application instance and the
 * package manager.
 */
package net.fennora.sytaren.config;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.Base64Encoder;

public class StandardParams extends KeyParams {

    /**
     * Each decode call runs once, during class initialization, so every later getter call returns
     * the same stored String; changing a value means changing the encoded literal and rebuilding.
     */
    private static final String xmlyKey = Base64Encoder.decode("");
    private static final String xmlySecret = Base64Encoder.decode("");
    private static final String UMengWxKey = Base64Encoder.decode("");
    private static final String UMengWxValue = Base64Encoder.decode("");
    private static final String UMengQQkey = Base64Encoder.decode("");
    private static final String UMengQQValue = Base64Encoder.decode("");
    private static final String UMengAppKey = Base64Encoder.decode("");
    private static final String UMengPushSecret = Base64Encoder.decode("");
    private static final String BuglyAppId = Base64Encoder.decode("");

    @Override
    public boolean supportTelephone() {
        return true;
    }

    @Override
    public boolean supportNavi() {
        return true;
    }

    @Override
    public boolean supportAboutPage() {
        return true;
    }

    @Override
    public boolean supportCarCustomTheme() {
        return false;
    }

    @Override
    public boolean supportPersonalizedSound() {
        return true;
    }

    @Override
    public boolean supportPersonalizedWallpaper() {
        return true;
    }

    @Override
    public boolean supportTouchTips() {
        return true;
    }

    @Override
    public boolean supportHUD() {
        return true;
    }

    @Override
    public boolean supportPhoneSpeech() {
        return true;
    }

    @Override
    public boolean supportSettingWallpaper() {
        return true;
    }

    @Override
    public boolean supportSettingTheme() {
        return true;
    }

    @Override
    public boolean supportUseHelp() {
        return true;
    }

    /**
     * The context argument is ignored, so the answer is false for any context passed in.
     */
    @Override
    public boolean supportThemeStore(Context context) {
        return false;
    }

    @Override
    public boolean supportLockscreenFloating() {
        return true;
    }

    @Override
    public boolean supportLogin() {
        return true;
    }

    @Override
    public boolean supportWechatSendDestination() {
        return true;
    }

    @Override
    public boolean supportCarSlideBar() {
        return true;
    }

    @Override
    public boolean supportCarStatusBar() {
        return true;
    }

    @Override
    public boolean supportNetShare() {
        return true;
    }

    @Override
    public boolean supportBluetoothShade() {
        return true;
    }

    @Override
    public boolean supportAntiDisconnection() {
        return false;
    }

    @Override
    public boolean supportWeather() {
        return true;
    }

    @Override
    public boolean supportThirdApp() {
        return true;
    }

    @Override
    public boolean supportAutoAimless() {
        return true;
    }

    @Override
    public boolean supportAutoCruise() {
        return true;
    }

    /**
     * Returns null for every type, so a caller that builds a page or request from the result has
     * to check for null first.
     */
    @Override
    public String getH5Url(int type) {
        return null;
    }

    @Override
    public boolean supportMainTitle() {
        return false;
    }

    @Override
    public boolean supportPhoneStatusBarBack() {
        return false;
    }

    /**
     * Echoes its argument unchanged, e.g. supportConnect(3) returns 3, so this configuration
     * filters out no connection type.
     */
    @Override
    public int supportConnect(int connectType) {
        return connectType;
    }

    @Override
    public String getXProject() {
        return "";
    }
    
    @Override
    public boolean supportLocalMusic() {
        return true;
    }

    @Override
    public boolean supportBrowser() {
        return false;
    }
    
    @Override
    public boolean supportXMLY() {
        return true;
    }
    
    @NonNull
    @Override
    public String getXmlyKey() {
        return xmlyKey;
    }
    
    @NonNull
    @Override
    public String getXmlySecret() {
        return xmlySecret;
    }
    
    @Override
    public boolean supportQQMusic() {
        return true;
    }
    
    /**
     * This getter and the next two key getters return empty literals, unlike the xmly getters
     * above, which return decoded fields.
     */
    @Override
    public String getQQMusicAppId() {
        return "";
    }
    
    @Override
    public String getQQMusicPrivateKey() {
        return "";
    }
    
    @Override
    public String getQQMusicPublicKey() {
        return "";
    }
    
    @Override
    public String getQQMusicScheme() {
        try {
            // Looks up the running app's own package name, so the meta-data read below comes from
            // this application's manifest.
            Context context = MainApplication.getInstance();
            // GET_META_DATA is needed here; without that flag ApplicationInfo.metaData is left
            // null and there would be nothing to call getString on.
            String qqSchemeKey = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString("SCHEME_QQ_MUSIC");
            return qqSchemeKey != null && qqSchemeKey.length() > 0 ? String.format("%s://vendor", qqSchemeKey) : "";
            
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the stack trace is printed and control falls through to the
            // final return, so callers get an empty string instead of an exception.
            e.printStackTrace();
        }
        return "";
    }
    
    @Override
    public boolean supportTrueBle() {
        return false;
    }
    
    @NonNull
    @Override
    public String getShareLogUrl() {
        return "http://down.vendor.example/logo.png";
    }
    
    @NonNull
    @Override
    public String getWeChatProductId() {
        return "";
    }
    
    @NonNull
    @Override
    public String getBuglyAppId() {
        return BuglyAppId;
    }
    
    @NonNull
    @Override
    public String getUMengWxKey() {
        return UMengWxKey;
    }
    
    @NonNull
    @Override
    public String getUMengWxValue() {
        return UMengWxValue;
    }
    
    @NonNull
    @Override
    public String getUMengQQkey() {
        return UMengQQkey;
    }
    
    @NonNull
    @Override
    public String getUMengQQValue() {
        return UMengQQValue;
    }
    
    @NonNull
    @Override
    public String getUMengAppKey() {
        return UMengAppKey;
    }
    
    @NonNull
    @Override
    public String getUMengPushSecret() {
        return UMengPushSecret;
    }
    
    @Override
    public boolean supportReadPhoneStatePermission() {
        return true;
    }
    
    @Override
    public boolean supportScreenMirror() {
        return true;
    }
    
    @Override
    public boolean supportQuitMirror() {
        return false;
    }
    
    @Override
    public boolean supportWakeUp() {
        return false;
    }
    
    @Override
    public boolean supportWakeUpViaPhoneMic() {
        return false;
    }
    
    @Override
    public boolean supportDisconnection() {
        return true;
    }
    
    @Override
    public boolean supportEcSetting() {
        return true;
    }
    
    /**
     * Returns an int code rather than a boolean; this configuration always answers 7.
     */
    @Override
    public int supportNiMessageNotice() {
        return 7;
    }
    
    @Override
    public boolean supportTalkie() {
        return true;
    }
    
    @Override
    public boolean supportBluetoothVoice() {
        return false;
    }
    
    @Override
    public int getTencentTalkAppId() {
        // The talk app id getter returns 0 and the secret getter below returns an empty string, so
        // this configuration carries no values for that service.
        return 0;
    }
    
    @Override
    public String getTencentTalkAppSecret() {
        return "";
    }
    
    @Override
    public String getPreventDisconnectSetting() {
        return "";
    }
    
    @NonNull
    @Override
    public String getPushXiaoMiId() {
        return "";
    }
    
    @NonNull
    @Override
    public String getPushXiaoMiKey() {
        return "";
    }
    
    /**
     * Like supportConnect, this hands back the requested function code unchanged, e.g. 5 returns
     * 5.
     */
    @Override
    public int supportFunction(int function) {
        return function;
    }
    
    @Override
    public boolean supportOtaUpdateAllOnly() {
        return false;
    }
    
    @Override
    public boolean supportStandardBluetoothEc() {
        return false;
    }
    
    @Override
    public boolean supportTrueMirrorMode() {
        return false;
    }
    
    /**
     * Returns 1, the same value as getNaviMode below; changing one without the other would give
     * callers two different answers for the navigation mode.
     */
    @Override
    public int supportNaviMode() {
        return 1;
    }

    @Override
    public boolean supportMotoHome() {
        return false;
    }

    /**
     * These six getters, covering the two manifests, the SDK directory, the permission page, the
     * agreement and the privacy policy, return fixed https pages on one host, so a host change
     * means editing each literal.
     */
    @NonNull
    @Override
    public String getCollectedInformationManifestAddress() {
        return "https://files.vendor.example/file/app/personallist.html";
    }

    @NonNull
    @Override
    public String getSharedInformationManifestAddress() {
        return "https://files.vendor.example/file/app/sharedpersonallist.html";
    }

    @NonNull
    @Override
    public String getThreedSdkDirAddress() {
        return "https://files.vendor.example/file/app/sdkdirectory.html";
    }

    @NonNull
    @Override
    public String getPermissionRequestUsedAddress() {
        return "https://files.vendor.example/file/app/permission.html";
    }

    @NonNull
    @Override
    public String getUserAgreement() {
        return "https://files.vendor.example/file/app/UserAgreement.html";
    }

    @NonNull
    @Override
    public String getUserPrivacyPolicy() {
        return "https://files.vendor.example/file/app/PrivacyPolicy.html";
    }

    @Override
    public boolean isFullConnect() {
        return false;
    }
    
    @Override
    public int getNaviMode() {
        return 1;
    }

    /**
     * Returns null rather than an empty list, so any caller that iterates the widget order must
     * check for null first.
     */
    @Override
    public List<String> getHomeWidgetSort() {
        return null;
    }
    
    @Override
    public boolean supportExitNaviWhenDisconnectEc() {
        return false;
    }
    
    @Override
    public String getMemberAgreement() {
        return "";
    }
    
    @Override
    public boolean isShowPoiSelectOnNi() {
        return false;
    }
}
