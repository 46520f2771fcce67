/*
 * Holds a flat set of configuration values read from JSON through Gson: mostly on/off feature
 * flags, plus some integer modes, text entries and nested configuration objects. Each property
 * reads the JSON key with the same spelling, set by its @SerializedName annotation, so a property
 * can be renamed in Kotlin without changing the key it reads. Every property is nullable, so a key
 * missing from the JSON leaves its property null. Readers must pick their own fallback rather than
 * treat null as false or zero.
 */
package net.fennora.sytaren.config.local

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode, toString and copy cover every constructor property, so
 * two parsed configurations compare equal only when all flags, strings and nested values match.
 * Most properties are val, but supportDisplayDisclaimer, defaultDisclaimers and
 * defaultInstructionsForUse are var and can be overwritten after parsing. Because hashCode
 * includes those three, an instance changed this way should not be kept as a key in a hashed
 * collection. The thirdKey, ui and vm values and the themes, wallpapers and permissions lists are
 * read into their own types, and an absent list stays null rather than empty.
 */
data class EcConfigData(
    @SerializedName("showPoiSelectOnNi")
    val showPoiSelectOnNi: Boolean?,
    @SerializedName("supportAboutPage")
    val supportAboutPage: Boolean?,
    @SerializedName("supportAutoAimless")
    val supportAutoAimless: Boolean?,
    @SerializedName("supportBluetoothShade")
    val supportBluetoothShade: Boolean?,
    @SerializedName("supportBluetoothVoice")
    val supportBluetoothVoice: Boolean?,
    @SerializedName("supportMySetting")
    val supportMySetting: Boolean?,
    @SerializedName("supportBrowser")
    val supportBrowser: Boolean?,
    @SerializedName("supportCarCustomTheme")
    val supportCarCustomTheme: Boolean?,
    @SerializedName("supportCarSlideBar")
    val supportCarSlideBar: Boolean?,
    @SerializedName("supportPhoneSlideBar")
    val supportPhoneSlideBar: Boolean?,
    @SerializedName("supportCarStatusBar")
    val supportCarStatusBar: Boolean?,
    @SerializedName("supportLockscreenFloating")
    val supportLockscreenFloating: Boolean?,
    @SerializedName("supportDisplayVehicleSpeed")
    val supportDisplayVehicleSpeed: Boolean?,
    @SerializedName("supportConnect")
    val supportConnect: Int?,
    @SerializedName("supportContactUs")
    val supportContactUs: Boolean?,
    @SerializedName("supportDebuggingCheck")
    val supportDebuggingCheck: Boolean?,
    @SerializedName("supportDisconnection")
    val supportDisconnection: Boolean?,
    @SerializedName("supportEcSetting")
    val supportEcSetting: Boolean?,
    @SerializedName("supportExitNaviWhenDisconnectEc")
    val supportExitNaviWhenDisconnectEc: Boolean?,
    @SerializedName("supportFunction")
    val supportFunction: Int?,
    @SerializedName("supportTrueBle")
    val supportTrueBle: Boolean?,
    @SerializedName("supportHUD")
    val supportHUD: Boolean?,
    @SerializedName("supportLocalMusic")
    val supportLocalMusic: Boolean?,
    @SerializedName("supportLogin")
    val supportLogin: Boolean?,
    @SerializedName("supportMainTitle")
    val supportMainTitle: Boolean?,
    @SerializedName("supportMotoHome")
    val supportMotoHome: Boolean?,
    @SerializedName("supportMapHome")
    val supportMapHome: Boolean?,
    @SerializedName("supportOtaCard")
    val supportOtaCard: Boolean?,
    @SerializedName("supportGroupCard")
    val supportGroupCard: Boolean?,
    @SerializedName("supportNavi")
    val supportNavi: Boolean?,
    @SerializedName("supportNaviMode")
    val supportNaviMode: Int?,
    @SerializedName("supportBaiduNaviMode")
    val supportBaiduNaviMode: Int?,
    @SerializedName("setHomeTitle")
    val setHomeTitle: String?,
    @SerializedName("supportGroup")
    val supportGroup: Boolean?,
    @SerializedName("supportNetShare")
    val supportNetShare: Boolean?,
    @SerializedName("supportNiMessageNotice")
    val supportNiMessageNotice: Int?,
    @SerializedName("supportOpenDebugLayer")
    val supportOpenDebugLayer: Boolean?,
    @SerializedName("supportOtaUpdateAllOnly")
    val supportOtaUpdateAllOnly: Boolean?,
    @SerializedName("supportDisplayDisclaimer")
    var supportDisplayDisclaimer: Boolean?,
    @SerializedName("supportPhoneSpeech")
    val supportPhoneSpeech: Boolean?,
    @SerializedName("supportPhoneStatusBarBack")
    val supportPhoneStatusBarBack: Boolean?,
    @SerializedName("supportQQMusic")
    val supportQQMusic: Boolean?,
    @SerializedName("supportQuitMirror")
    val supportQuitMirror: Boolean?,
    @SerializedName("supportReadPhoneStatePermission")
    val supportReadPhoneStatePermission: Boolean?,
    @SerializedName("supportScreenMirror")
    val supportScreenMirror: Boolean?,
    @SerializedName("supportSDKDispatcher")
    val supportSDKDispatcher: Boolean?,
    @SerializedName("supportSettingTheme")
    val supportSettingTheme: Boolean?,
    @SerializedName("supportSettingWallpaper")
    val supportSettingWallpaper: Boolean?,
    @SerializedName("supportSpeechEngine")
    val supportSpeechEngine: Int?,
    @SerializedName("supportStandardBluetoothEc")
    val supportStandardBluetoothEc: Boolean?,
    @SerializedName("supportTalkie")
    val supportTalkie: Boolean?,
    @SerializedName("supportTelephone")
    val supportTelephone: Boolean?,
    @SerializedName("supportThirdApp")
    val supportThirdApp: Boolean?,
    @SerializedName("supportThirdKeyConfig")
    val supportThirdKeyConfig: Boolean?,
    @SerializedName("supportTouchTips")
    val supportTouchTips: Boolean?,
    @SerializedName("supportTrueMirrorMode")
    val supportTrueMirrorMode: Boolean?,
    @SerializedName("supportUpdateApp")
    val supportUpdateApp: Boolean?,
    @SerializedName("supportMoreApplication")
    val supportMoreApplication: Boolean?,
    @SerializedName("supportPersonalizedSound")
    val supportPersonalizedSound: Boolean?,
    @SerializedName("supportPersonalizedWallpaper")
    val supportPersonalizedWallpaper: Boolean?,
    @SerializedName("supportUseHelp")
    val supportUseHelp: Boolean?,
    @SerializedName("supportVerifyFlavor")
    val supportVerifyFlavor: Boolean?,
    @SerializedName("supportWakeUp")
    val supportWakeUp: Boolean?,
    @SerializedName("supportWakeUpViaPhoneMic")
    val supportWakeUpViaPhoneMic: Boolean?,
    @SerializedName("supportWeather")
    val supportWeather: Boolean?,
    @SerializedName("supportWechatSendDestination")
    val supportWechatSendDestination: Boolean?,
    @SerializedName("supportXMLY")
    val supportXMLY: Boolean?,
    @SerializedName("projectType")
    val projectType: Int?,
    @SerializedName("supportShowTrafficLight")
    val supportShowTrafficLight: Boolean?,
    @SerializedName("showConnectTypeBySettingOnly")
    val showConnectTypeBySettingOnly: Boolean?,
    @SerializedName("wakeUpWord")
    val wakeUpWord: String?,
    @SerializedName("antiDisconnection")
    val antiDisconnection: String?,
    @SerializedName("supportBroadcastTTSByNav")
    val supportBroadcastTTSByNav: Boolean?,
    @SerializedName("supportAntiDisconnectionOnMap")
    val supportAntiDisconnectionOnMap: Boolean?,
    @SerializedName("homePageType")
    val homePageType: Int?,
    @SerializedName("providerAmapKey")
    val providerAmapKey: Boolean?,
    @SerializedName("providerBaiduKey")
    val providerBaiduKey: Boolean?,
    @SerializedName("displayMapType")
    val displayMapType: Int?,
    @SerializedName("mapNaviLayoutStyle")
    val mapNaviLayoutStyle: Int?,
    @SerializedName("setLocationPermission")
    val setLocationPermission: Int?,
    @SerializedName("defaultDisclaimers")
    var defaultDisclaimers: String?,
    @SerializedName("defaultInstructionsForUse")
    var defaultInstructionsForUse: String?,
    @SerializedName("supportWhiteAppToMarket")
    val supportWhiteAppToMarket: Boolean?,
    @SerializedName("supportRouteTypeEnable")
    val supportRouteTypeEnable: Boolean?,
    @SerializedName("supportYoutube")
    val supportYoutube: Boolean?,
    @SerializedName("supportSpotify")
    val supportSpotify: Boolean?,
    @SerializedName("supportGoogleMap")
    val supportGoogleMap: Boolean?,
    @SerializedName("supportGoogleNavi")
    val supportGoogleNavi: Boolean?,
    @SerializedName("supportMapbox")
    val supportMapbox: Boolean?,
    @SerializedName("supportSpeech")
    val supportSpeech: Boolean?,
    @SerializedName("thirdKey")
    val thirdKey: EcThirdKeyConfig?,
    @SerializedName("ui")
    val ui: EcUiConfig?,
    @SerializedName("vm")
    val vm: EcVmConfig?,
    @SerializedName("themes")
    val themes: List<EcThemeConfig>?,
    @SerializedName("wallpapers")
    val wallpapers: List<EcWallpaperConfig>?,
    @SerializedName("permissions")
    val permissions: List<EcPermissionConfig>?
)
