/*
 * Supplies the same two kinds of default JSON as AHJH01VmWhiteListConfig under a different TAG:
 * pre-installed and white-listed arrays that are identical to each other, with three entries each.
 * Every entry has category "local" and an empty app_download_path, and the icon_path values use
 * another host than that variant.
 */
package net.fennora.sytaren.mirror.vm

/**
 * Built-in default pre-installed and white-listed apps, as JSON.
 */
class CommonVmWhiteListConfig : VmWhiteListConfig() {

    /**
     * Returned by getTag so this config can be told apart from AHJH01VmWhiteListConfig.
     */
    companion object {
        const val TAG = "CommonVmWhiteListConfig"
    }

    override fun getTag(): String {
        return TAG
    }

    /**
     * This is a raw string, so escape sequences are left for the JSON parser to decode. With every
     * app_download_path empty, none of these defaults carries a download source.
     */
    override fun getDefaultPreInstallAppJson(): String {
        return """
        [
            {
                "app_name": "\u767e\u5ea6\u5730\u56fe",
                "package_name": "com.baidu.BaiduMap",
                "category": "local",
                "official_web": "https:\/\/map.baidu.com\/",
                "icon_path": "http:\/\/assets-live.example\/twinspace\/app_icon\/\u9427\u60e7\u5bb3\u9366\u677f\u6d58_1673590369.png",
                "app_download_path": "",
                "software_category": "map"
            },
            {
                "app_name": "\u817e\u8baf\u89c6\u9891",
                "package_name": "com.tencent.qqlive",
                "category": "local",
                "official_web": "https:\/\/v.qq.com\/",
                "icon_path": "http:\/\/assets-live.example\/twinspace\/app_icon\/\u9475\u6350\ue186\u7459\u55db\ue576_1673590323.png",
                "app_download_path": "",
                "software_category": "video"
            },
            {
                "app_name": "\u6296\u97f3",
                "package_name": "com.ss.android.ugc.aweme",
                "category": "local",
                "official_web": "https:\/\/www.douyin.com\/",
                "icon_path": "http:\/\/assets-live.example\/twinspace\/app_icon\/\u93b6\u682d\u7176_1673590311.png",
                "app_download_path": "",
                "software_category": "video"
            }
        ]
    """
    }

    /**
     * Same three entries as the pre-install list but a separate literal, so the two must be edited
     * together to stay equal.
     */
    override fun getDefaultWhiteAppJson(): String {
        return """
        [
            {
                "app_name": "\u767e\u5ea6\u5730\u56fe",
                "package_name": "com.baidu.BaiduMap",
                "category": "local",
                "official_web": "https:\/\/map.baidu.com\/",
                "icon_path": "http:\/\/assets-live.example\/twinspace\/app_icon\/\u9427\u60e7\u5bb3\u9366\u677f\u6d58_1673590369.png",
                "app_download_path": "",
                "software_category": "map"
            },
            {
                "app_name": "\u817e\u8baf\u89c6\u9891",
                "package_name": "com.tencent.qqlive",
                "category": "local",
                "official_web": "https:\/\/v.qq.com\/",
                "icon_path": "http:\/\/assets-live.example\/twinspace\/app_icon\/\u9475\u6350\ue186\u7459\u55db\ue576_1673590323.png",
                "app_download_path": "",
                "software_category": "video"
            },
            {
                "app_name": "\u6296\u97f3",
                "package_name": "com.ss.android.ugc.aweme",
                "category": "local",
                "official_web": "https:\/\/www.douyin.com\/",
                "icon_path": "http:\/\/assets-live.example\/twinspace\/app_icon\/\u93b6\u682d\u7176_1673590311.png",
                "app_download_path": "",
                "software_category": "video"
            }
        ]
    """
    }
}
