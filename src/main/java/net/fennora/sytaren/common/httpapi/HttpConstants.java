/*
 * Builds help, support and purchase page URLs from the environment base URLs in Config. It picks
 * path segments and query values from product-flavor checks, SDK settings, connection
 * capabilities, device build fields and the current locale. It also holds string constants for
 * header, request and field names. Every URL is produced by plain string concatenation, and its
 * query values are appended as-is.
 */
package net.fennora.sytaren.common.httpapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PhoneBrandUtil;

public final class HttpConstants {
	
	private static final String TAG = "HttpConstants";

	/**
	 * Holds the name of the HTTP header that carries the token.
	 */
	public static final String TOKEN = "X-TOKEN";

	public static final String SERVICE_ONLINE = "http://www.vendor.example/jump/qiyuhelpForClient";
    /**
     * When the SDK config holds exactly this path, getAntiDisconnectUrlSDK expands it into a full
     * URL.
     */
    public static final String ANTI_DISCONNECT_SUBFIX_SDK = "/help/motor_abnormal_mix_main";

    /**
     * Ignores the context and delegates to the no-argument version.
     */
    @Deprecated
    public static String getAntiDisconnectUrl(Context context) {
        return getAntiDisconnectUrl();
    }

	/**
	 * Builds the anti-disconnect help URL. Flavor checks run in order and the first one that
	 * matches picks AppName. If none match, a package-specific tag is used, falling back to
	 * "neutral". The language is always zh.
	 */
	public static String getAntiDisconnectUrl() {
		String urlPage = Config.get().getEnvironment().getUrlPage();
		if (Config.get().isSandbox()) {
			urlPage = urlPage.replaceAll("http://", "https://");
		}

        String appName;
        if (Config.isMoto()) {
            appName = "motofun";
        } else if (Config.isEasyRide()) {
            appName = "carbitride_cn";
        } else if (Config.isStand()) {
            appName = "stand";
        } else if (Config.isSdk()) {
            appName = "ylsdk";
        } else {
            String tagFromPackageName = getTagFromPackageName();
            if (!TextUtils.isEmpty(tagFromPackageName)) {
                appName = tagFromPackageName;
            } else {
                appName = "neutral";
            }
        }
		// File.separator is "/" on Android, so for example this yields
		// base/help/motor_abnormal_main?AppName=stand&Language=zh&model=<brand>&version=<code>.
		return urlPage
                + File.separator + "help"
                + File.separator + "motor_abnormal_main"
                + "?" + "AppName=" + appName
                + "&" + "Language=zh"
                + "&" + "model=" + PhoneBrandUtil.getPhoneBrand()
                + "&" + "version=" + AppUtil.getAppVersionCode();
	}

    @Nullable
    public static String getAntiDisconnectUrlSDK(Context context) {
        // Returns null when no SDK value is configured. Any other value that differs from
        // ANTI_DISCONNECT_SUBFIX_SDK is returned unchanged.
        String url = KeyConfig.sdkConfig().getAntiDisconnection();
        if (TextUtils.isEmpty(url))
            return null;
        if (TextUtils.equals(ANTI_DISCONNECT_SUBFIX_SDK, url)) {
            L.d(TAG, "getAntiDisconnectUrlSDK use mideto url");
            // If the label lookup throws, applicationName stays null and the query then carries
            // the text "null".
            CharSequence applicationName = null;
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                applicationName = pm.getApplicationLabel(info);
            } catch (Exception e) {
                L.e(TAG, e);
            }
            url = getAntiDisconnectUrlSDKPrefix()
                    + url
                    + "?" + "AppName=" + applicationName
                    + "&" + "model=" + PhoneBrandUtil.getPhoneBrand();
        }
        return url;
    }

    // SDK 防断连地址前缀
    private static String getAntiDisconnectUrlSDKPrefix() {
        // Chooses between two hosts depending on whether the configuration is online.
        return Config.get().isOnline() ? "https://mobile.vendor.example" : "https://smobile.vendor.example";
    }

	/**
	 * The Ford check comes before LHU, so a build matching both gets the Ford page.
	 */
	public static String getEasyConnectHelpPageUrl() {
		String urlPage = Config.get().getEnvironment().getUrlPage();
		if (Config.isFord()) {
			return urlPage + "/help/ford";
		} else if (Config.isLHU()){
		    return urlPage + "/help/lite";
        } else {
			return urlPage + "/help/connect_help_6";
		}
	}

	// {helpPage}/{suffix}/a_{osVersion}/zh/{carModel}
	public static String getEasyUseHelpUrl(int carModel) {
        // The moto flavor returns early, with no path segments and no brand/model query.
        if (Config.isMoto()) {
            return new StringBuilder(String.format("%s/help/motor/android"
                    , Config.get().getEnvironment().getUrlPage())).toString();
        }
		StringBuilder url = new StringBuilder(getEasyConnectHelpPageUrl());
		// Ford builds get no path segments and only the brand/model query.
		if (!Config.isFord()) {
			url.append(File.separator);
			// USB and Wi-Fi support are read from one capability value, while wlan comes from a
			// separate check. Each supported method adds a word followed by "_".
			int supportConnect = PXCForCar.getSupportConnect();
			boolean usb = PXCForCar.supportUsbConnect(supportConnect);
			if (usb) {
				url.append("usb");
				url.append("_");
			}
			boolean wifi = PXCForCar.supportWifiConnect(supportConnect);
			if (wifi) {
				url.append("wifi");
				url.append("_");
			}
			boolean wlan = PXCForCar.supportWifiDirectFunc();
			if (wlan) {
				url.append("wlan");
			}
			// Drops a trailing underscore. Example: usb and wifi without wlan gives "usb_wifi_",
			// which becomes "usb_wifi". If nothing is supported, the URL ends in "/", no character
			// is removed, and an empty segment results.
			if (url.lastIndexOf("_") == url.length() - 1) {
				url = url.deleteCharAt(url.length() - 1);
			}
			url.append(File.separator);
			// Adds the Android API level, for example "a_29".
			url.append("a").append("_").append(Build.VERSION.SDK_INT);
			url.append(File.separator);
			url.append("zh");
			url.append(File.separator);
			url.append(carModel);
			// Non-neutral builds get an extra "/1" segment. A full result looks like
			// base/help/connect_help_6/usb_wifi/a_29/zh/5/1?brand=X&model=Y.
			if (!Config.isNeutral()) {
				url.append(File.separator).append(1);
			}
		}
		// A "?" is added only if the URL does not already contain one.
		if (url.lastIndexOf("?")== -1) {
			url.append("?");
		}
		url.append("brand").append("=").append(Build.BRAND).append("&")
		.append("model").append("=").append(Build.MODEL);
		return url.toString();
	}

	public static String getWrcConnectHelpPageUrl() {
		return Config.get().getEnvironment().getUrlPage() + "/help/helpfilelist";
	}
    public static String getWrcConnectHelpPageUrlNew() {
        return Config.get().getEnvironment().getUrlPage() + "/help/helpfilelistnew";
    }

	/**
	 * These getters join the page base URL to a fixed path; the buy page also carries a fixed
	 * channel query.
	 */
	public static String getTPMSConnectHelpPageUrl() {
		return Config.get().getEnvironment().getUrlPage() + "/help/tirepressure";
	}
	
	public static String getWrcBuyPageUrl() {
		return Config.get().getEnvironment().getUrlPage() + "/jump/mall/wrc?channel=900";
	}
	
	public static String getWifiConnectHelpPageUrl() {
		String urlPage = Config.get().getEnvironment().getUrlPage();
		if (Config.isFord()) {
            return urlPage + "/help/ford/wifi";
		} else {
            return urlPage + "/help/wifi_connect";
		}
	}

	
	/**
	 * SDK builds append type=2 when the configured projection is VIRTUAL_MAP, and type=1
	 * otherwise.
	 */
	public static String getWifiDirectConnectHelpPageUrl() {
		String urlPage = Config.get().getEnvironment().getUrlPage();
        String url;
		if (Config.isFord()) {
            url = urlPage + "/help/ford/nosence";
		} else {
            url = urlPage + "/help/no_sense_connect";
		}
		if (Config.isSdk()) {
            int type = KeyConfig.sdkConfig().getProjectType();
            boolean map = type == ProjectionType.VIRTUAL_MAP.value();
            url = url + "?type=" + (map ? 2 : 1);
        }
        return url;
	}
	
	/**
	 * Comes straight from the environment, without any path appended.
	 */
	public static String getXmlyRedirectUrl() {
		return Config.get().getEnvironment().getUrlXmlyRedirect();
	}

	/**
	 * Callers use the string value, not the constant name. For example, LOGIN_BY_PHONE sends
	 * "PHONE" and USER_ID sends "user_id".
	 */
	public static final String SEND_SMS_PASSWORD           =  "send-sms-password";
	public static final String SEND_SMS_PASSWORD_GY        =  "send-captcha";
	public static final String LOGIN                       =  "login";
	public static final String BINDING_3RD                 =  "binding-3rd";
	public static final String RELEASE_3RD                 =  "release-3rd";
	public static final String COVER_BINDING               =  "cover-binding";
	public static final String EDIT_USER_INFO              =  "edit-user-info";
	public static final String USER_ID                     =  "user_id";
	public static final String TOTAL_REPORT                =  "total_report";
	public static final String UPGRADE_LEVEL               =  "upgrade_level";
	public static final String UPGRADE_EXP                 =  "upgrade_exp";
	public static final String UPGRADE_CREDIT              =  "upgrade_credit";
	public static final String NICK_NAME                   =  "nick_name";
	public static final String AVATAR                      =  "avatar";
	public static final String GENDER                      =  "gender";
	public static final String MY_CAR                      =  "my_car";
	public static final String BEFORE_LEVEL                =  "before_level";
	public static final String AFTER_LEVEL                 =  "after_level";
	public static final String BEFORE_CREDITS              =  "before_credits";
	public static final String AFTER_CREDITS               =  "after_credits";
	public static final String BEFORE_EXPERIENCE           =  "before_experience";
	public static final String AFTER_EXPERIENCE            =  "after_experience";
	public static final String AVATAR_WECHAT               =  "wechat_avatar";
	public static final String OPEN_ID_WECHAT              =  "wechat_open_id";
	public static final String LOGIN_BY_PHONE              =  "PHONE";
	public static final String LOGIN_BY_QQ                 =  "QQ";
	public static final String LOGIN_BY_WECHAT             =  "WECHAT";


	public static final String SYSTEM_PERSONAL_DETAILS_REFRESH = "system_personal_details_refresh";

	public static final String AVATAR_QQ                   =  "qq_avatar";
	public static final String OPEN_ID_QQ                  =  "qq_open_id";
	public static final String INTEGRAL                    =  "integral";
	public static final String PAY_FUN                     =  "pay-function";
	public static final String OVERSEA_CUSTOM_MADE         =  "oversea-custom-made-app";
	public static final String OVERSEA_BLACK               =  "oversea-black-app";

	//360接口
	public static final String BIRTH_YEAR                 =  "birth_year";
	public static final String LOGIN_BY_360               =  "QIHU";
	public static final String KEY_ACCESS_TOKEN           =  "access_token_360";
	public static final String KEY_EXPIRE                 =  "expire_360";
	public static final String SIGN                       =  "sign";
	public static final String AVATAR_360                 =  "avatar_360";
	public static final String OPEN_ID_360                =  "open_id_360";
	/**
	 * Unlike the neighbouring constants, these two values are relative paths containing a "/".
	 */
	public static final String MESSAGE_CENTER_NOT_READ  = "cms/hasNewCms";
	public static final String MESSAGE_CENTER_DETAIL_INFO    = "cms/list";
	public static final String LEVEL      = "level";

	/**
	 * url地址
	 * @return String
	 */
	public static String getQQFeedbackUrl() {
		return SERVICE_ONLINE;
	}
	
	public static String getWjxUrl() {
		// These helpers build on the help base URL (getUrlHelp) rather than the page base used by
		// most of this class.
		return String.format("%s/thirdpartyweb/jump/wjx", Config.get().getEnvironment().getUrlHelp());
	}

	public static String getHelpUrl() {
		return String.format("%s/help/ec_help25_list_oversea", Config.get().getEnvironment().getUrlHelp());
	}


	public static String getEcHelpUrl1() {
		return String.format("%s/help/ec_help?scrollto=1", Config.get().getEnvironment().getUrlPage());
	}

	/**
	 * Uses the same path as getAntiDisconnectUrl, but on the help base and without a query.
	 */
	public static String getPreventErrorHelpUrl() {
		return String.format("%s/help/motor_abnormal_main", Config.get().getEnvironment().getUrlHelp());
	}

	public static String getEcHelpUrl2() {
		return String.format("%s/help/ec_help?scrollto=2", Config.get().getEnvironment().getUrlPage());
	}
	
	/**
	 * Compares package names case-insensitively. Any other package gets an empty string, which
	 * makes getAntiDisconnectUrl fall back to "neutral".
	 */
	private static String getTagFromPackageName() {
		Context applicationContext = MainApplication.getInstance().getApplicationContext();
		String packageName = applicationContext.getPackageName();
		if ("com.bitech.automotive.teslarear".equalsIgnoreCase(packageName)) {
			return "btk01";
		} else {
			return "";
		}
	}
	
	/**
	 * Produces "AppName=" followed by the trimmed application label.
	 */
	private static String getAPPname(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("AppName").append("=")
				.append(getApplicationName(context).trim());
		return sb.toString();
	}
	
	private static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// A labelRes of 0 means the label has no resource, so the non-localized label text is used
		// instead.
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}
	
	/**
	 * 获取防误触地址链接
	 * @return String
	 */
	public String getPreventErrorHelpPage(Context context) {
		// Example result: helpBase/help/motor_abnormal_main?AppName=Foo&Language=en.
		StringBuilder builder = new StringBuilder(HttpConstants.getPreventErrorHelpUrl()+"?");
		builder.append(getAPPname(context));
		builder.append("&").append("Language").append("=")
				.append(getLanguageSuffix(context));
		return builder.toString();
	}
	
	/**
	 * Maps the configuration locale to a help-page language code. Substring checks run in order
	 * and the first match wins. An empty or unmatched language gives "en".
	 */
	private static String getLanguageSuffix(Context context) {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String languageSuffix;
		if(TextUtils.isEmpty(language)) {
			languageSuffix = "en";
		}else {
			if(language.contains("zh")) {
				// Locale strings such as zh_CN, zh_Hans or zh_Hant give "zh" and zh_TW gives
				// "zh-tw". Any other Chinese locale, such as zh_HK, gives "en".
				if(context.getResources().getConfiguration().locale.toString().toLowerCase().contains("zh_cn")
						||context.getResources().getConfiguration().locale.toString().toLowerCase().contains("zh_hans")
						||context.getResources().getConfiguration().locale.toString().toLowerCase().contains("zh_hant")){
					languageSuffix = "zh";
				}else if(context.getResources().getConfiguration().locale.toString().toLowerCase().contains("zh_tw")){
					languageSuffix = "zh-tw";
				}else{
					languageSuffix = "en";
				}
			}else if(language.contains("ar")) {
				languageSuffix = "ar";
			}else if(language.contains("de")) {
				languageSuffix = "de";
			}else if(language.contains("en")) {
				languageSuffix = "en";
			}else if(language.contains("es")) {
				languageSuffix = "es";
			}else if(language.contains("fa")) {
				languageSuffix = "fa";
			}else if(language.contains("fr")) {
				languageSuffix = "fr";
			}else if(language.contains("he") || language.contains("iw")) {
				languageSuffix = "he";
			}else if(language.contains("it")) {
				languageSuffix = "it";
			}else if(language.contains("pt")) {
				languageSuffix = "pt";
			}else if(language.contains("ru")) {
				languageSuffix = "ru";
			}else if(language.contains("ko")) {
				languageSuffix ="ko";
			}else if(language.contains("tr")) {
				languageSuffix = "tr";
			}else if(language.contains("th")) {
				languageSuffix = "th";
			}else if(language.contains("vi")) {
				languageSuffix = "vi";
			}else if(language.contains("in")) {
				languageSuffix = "id";
			}else{
				languageSuffix = "en";
			}
		}
		return languageSuffix;
	}

}
