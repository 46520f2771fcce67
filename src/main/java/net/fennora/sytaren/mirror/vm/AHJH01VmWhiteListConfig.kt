/*
 * Supplies two built-in JSON arrays, one of pre-installed apps and one of white-listed apps, under
 * its own TAG. Both methods return the same text: five entries, each with the same seven keys and
 * category "local". The text is only returned and never parsed or checked here, so a malformed
 * edit surfaces wherever callers parse it.
 */
package net.fennora.sytaren.mirror.vm

/**
 * Built-in default pre-installed and white-listed apps, as JSON.
 */
class AHJH01VmWhiteListConfig : VmWhiteListConfig() {

    /**
     * getTag returns this constant, letting code that holds a VmWhiteListConfig tell this variant
     * from others such as CommonVmWhiteListConfig.
     */
    companion object {
        const val TAG = "AHJH01VmWhiteListConfig"
    }

    override fun getTag(): String {
        return TAG
    }

    override fun getDefaultPreInstallAppJson(): String {
        return """
        [
            {
                "app_name": "\u817e\u8baf\u89c6\u9891",
                "package_name": "com.tencent.qqlive",
                "category": "local",
                "official_web": "https:\/\/v.qq.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/\u817e\u8baf\u89c6\u9891_1671092517.jpeg",
                "app_download_path": "https:\/\/v.qq.com\/",
                "software_category": "video"
            },
            {
                "app_name": "\u5fae\u4fe1",
                "package_name": "com.tencent.mm",
                "category": "local",
                "official_web": "https:\/\/weixin.qq.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/\u5fae\u4fe1_1671095910.jpeg",
                "app_download_path": "http:\/\/s.shouji.qihucdn.com\/221125\/c28c192c81338fc1680ddeeb8f57e76f\/com.autonavi.minimap_120110.apk?en=curpage%3D%26exp%3D1670323488%26from%3Dopenbox_CarApp_List%26m2%3D%26ts%3D1669718688%26tok%3D8793737937fbcb9f1aed988cba553329%26v%3D%26f%3Dz.apk",
                "software_category": "tools"
            },
            {
                "app_name": "\u559c\u9a6c\u62c9\u96c5",
                "package_name": "com.ximalaya.ting.android",
                "category": "local",
                "official_web": "https:\/\/www.ximalaya.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/\u559c\u9a6c\u62c9\u96c5_1671095792.jpeg",
                "app_download_path": "https:\/\/www.ximalaya.com\/",
                "software_category": "news"
            },
            {
                "app_name": "QQ\u97f3\u4e50",
                "package_name": "com.tencent.qqmusic",
                "category": "local",
                "official_web": "https:\/\/y.qq.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/qq\u97f3\u4e50_1671091868.jpeg",
                "app_download_path": "",
                "software_category": "music"
            },
            {
                "app_name": "\u9ad8\u5fb7\u5730\u56fe",
                "package_name": "com.autonavi.minimap",
                "category": "local",
                "official_web": "https:\/\/www.amap.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/amap_1671009994.png",
                "app_download_path": "https:\/\/www.amap.com\/",
                "software_category": "map"
            }
        ]
    """
    }

    /**
     * Repeats the five entries of getDefaultPreInstallAppJson as a separate literal. Editing one
     * list leaves the other unchanged, so an app meant for both lists has to be changed in both.
     */
    override fun getDefaultWhiteAppJson(): String {
        // Because the same package_name values appear in both arrays, every app in the pre-install
        // default is also white-listed, and removing it from only one list breaks that match.
        return """
        [
            {
                "app_name": "\u817e\u8baf\u89c6\u9891",
                "package_name": "com.tencent.qqlive",
                "category": "local",
                "official_web": "https:\/\/v.qq.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/\u817e\u8baf\u89c6\u9891_1671092517.jpeg",
                "app_download_path": "https:\/\/v.qq.com\/",
                "software_category": "video"
            },
            {
                "app_name": "\u5fae\u4fe1",
                "package_name": "com.tencent.mm",
                "category": "local",
                "official_web": "https:\/\/weixin.qq.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/\u5fae\u4fe1_1671095910.jpeg",
                "app_download_path": "http:\/\/s.shouji.qihucdn.com\/221125\/c28c192c81338fc1680ddeeb8f57e76f\/com.autonavi.minimap_120110.apk?en=curpage%3D%26exp%3D1670323488%26from%3Dopenbox_CarApp_List%26m2%3D%26ts%3D1669718688%26tok%3D8793737937fbcb9f1aed988cba553329%26v%3D%26f%3Dz.apk",
                "software_category": "tools"
            },
            {
                "app_name": "\u559c\u9a6c\u62c9\u96c5",
                "package_name": "com.ximalaya.ting.android",
                "category": "local",
                "official_web": "https:\/\/www.ximalaya.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/\u559c\u9a6c\u62c9\u96c5_1671095792.jpeg",
                "app_download_path": "https:\/\/www.ximalaya.com\/",
                "software_category": "news"
            },
            {
                "app_name": "QQ\u97f3\u4e50",
                "package_name": "com.tencent.qqmusic",
                "category": "local",
                "official_web": "https:\/\/y.qq.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/qq\u97f3\u4e50_1671091868.jpeg",
                "app_download_path": "",
                "software_category": "music"
            },
            {
                "app_name": "\u9ad8\u5fb7\u5730\u56fe",
                "package_name": "com.autonavi.minimap",
                "category": "local",
                "official_web": "https:\/\/www.amap.com\/",
                "icon_path": "http:\/\/assets-test.example\/twinspace\/app_icon\/amap_1671009994.png",
                "app_download_path": "https:\/\/www.amap.com\/",
                "software_category": "map"
            }
        ]
    """
    }
}
