/*
 * Provides fixed default data for a VM whitelist configuration by overriding three hooks of
 * VmWhiteListConfig: a tag string and two JSON arrays, one returned as the default whitelisted
 * apps and one as the default preinstalled apps. The class keeps no state, and each override just
 * returns a literal, so every call yields the same text. The JSON is written as Kotlin string
 * concatenation, so escaping works in two layers: Kotlin first turns each doubled backslash into a
 * single one, and the JSON reader then decodes the escapes that result. Both arrays currently hold
 * the same eight entries in the same order, so editing one leaves the other unchanged.
 */
package net.fennora.sytaren.mirror.vm

/**
 * Subclass with no constructor parameters or fields of its own; it only replaces the default data
 * the base class asks for, so a configuration with different defaults needs its own subclass
 * overriding the same three methods.
 */
class GWM05VmWhiteListConfig : VmWhiteListConfig() {

    /**
     * Returns the class name as a fixed literal rather than deriving it from the class, so
     * renaming the class does not change this tag.
     */
    override fun getTag(): String {
        return "GWM05VmWhiteListConfig"
    }

    /**
     * Default whitelist as a JSON array of eight objects, each with the same nine keys: app_name,
     * package_name (an Android package id), category and import_from (both local), official_web,
     * icon_path, app_download_path, software_category (map, music or video) and sort_index. The
     * sort_index values run 1 to 8 in array order, so a reader that sorts by it keeps the written
     * order; a new entry needs an unused index to avoid ties.
     */
    override fun getDefaultWhiteAppJson(): String {
        // The leading newline and the trailing spaces after the closing bracket are only
        // whitespace, which JSON allows around a value. In each app_name, the doubled backslash
        // before u and four hex digits becomes a JSON Unicode escape. Each doubled backslash
        // before a slash becomes \/, which JSON decodes to a plain slash, so the text \\/\\/ in a
        // URL ends up as //. app_download_path is an empty string in seven entries; only the third
        // entry, with software_category music, gives a download URL, so readers of this key meet
        // empty values.
        return  "\n" +
                "        [\n" +
                "            {\n" +
                "                \"app_name\":\"\\u9ad8\\u5fb7\\u5730\\u56fe\",\n" +
                "                \"package_name\":\"com.autonavi.minimap\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.amap.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826687.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"map\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":1\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u767e\\u5ea6\\u5730\\u56fe\",\n" +
                "                \"package_name\":\"com.baidu.BaiduMap\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/map.baidu.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826738.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"map\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":2\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u9177\\u6211\\u97f3\\u4e50\",\n" +
                "                \"package_name\":\"cn.kuwo.player\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"http:\\/\\/www.kuwo.cn\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826779.png\",\n" +
                "                \"app_download_path\":\"http:\\/\\/cdn.example\\/twinspace\\/apps\\/kwplayer10.3.4.4.apk\",\n" +
                "                \"software_category\":\"music\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":3\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u6296\\u97f3\",\n" +
                "                \"package_name\":\"com.ss.android.ugc.aweme\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.douyin.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826843.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":4\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u4f18\\u9177\\u89c6\\u9891\",\n" +
                "                \"package_name\":\"com.youku.phone\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/youku.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826908.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":5\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u5feb\\u624b\",\n" +
                "                \"package_name\":\"com.smile.gifmaker\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.kuaishou.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826873.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":6\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u817e\\u8baf\\u89c6\\u9891\",\n" +
                "                \"package_name\":\"com.tencent.qqlive\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/v.qq.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826812.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":7\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u559c\\u9a6c\\u62c9\\u96c5\",\n" +
                "                \"package_name\":\"com.ximalaya.ting.android\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.ximalaya.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826937.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"music\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":8\n" +
                "            }\n" +
                "        ]\n" +
                "    "
    }

    /**
     * Default preinstalled apps, in the same JSON shape as the whitelist defaults. The literal is
     * a separate copy, so keeping the two lists aligned means editing both methods.
     */
    override fun getDefaultPreInstallAppJson(): String {
        // Same eight entries, keys, sort_index order and escaping as the whitelist literal above.
        // A malformed edit here, such as a comma after the last object, makes the whole array
        // invalid JSON rather than dropping a single entry.
        return "\n" +
                "        [\n" +
                "            {\n" +
                "                \"app_name\":\"\\u9ad8\\u5fb7\\u5730\\u56fe\",\n" +
                "                \"package_name\":\"com.autonavi.minimap\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.amap.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826687.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"map\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":1\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u767e\\u5ea6\\u5730\\u56fe\",\n" +
                "                \"package_name\":\"com.baidu.BaiduMap\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/map.baidu.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826738.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"map\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":2\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u9177\\u6211\\u97f3\\u4e50\",\n" +
                "                \"package_name\":\"cn.kuwo.player\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"http:\\/\\/www.kuwo.cn\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826779.png\",\n" +
                "                \"app_download_path\":\"http:\\/\\/cdn.example\\/twinspace\\/apps\\/kwplayer10.3.4.4.apk\",\n" +
                "                \"software_category\":\"music\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":3\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u6296\\u97f3\",\n" +
                "                \"package_name\":\"com.ss.android.ugc.aweme\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.douyin.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826843.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":4\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u4f18\\u9177\\u89c6\\u9891\",\n" +
                "                \"package_name\":\"com.youku.phone\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/youku.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826908.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":5\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u5feb\\u624b\",\n" +
                "                \"package_name\":\"com.smile.gifmaker\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.kuaishou.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826873.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":6\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u817e\\u8baf\\u89c6\\u9891\",\n" +
                "                \"package_name\":\"com.tencent.qqlive\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/v.qq.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826812.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"video\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":7\n" +
                "            },\n" +
                "            {\n" +
                "                \"app_name\":\"\\u559c\\u9a6c\\u62c9\\u96c5\",\n" +
                "                \"package_name\":\"com.ximalaya.ting.android\",\n" +
                "                \"category\":\"local\",\n" +
                "                \"official_web\":\"https:\\/\\/www.ximalaya.com\\/\",\n" +
                "                \"icon_path\":\"https:\\/\\/cdn.example\\/twinspace\\/app_icon\\/1675826937.png\",\n" +
                "                \"app_download_path\":\"\",\n" +
                "                \"software_category\":\"music\",\n" +
                "                \"import_from\":\"local\",\n" +
                "                \"sort_index\":8\n" +
                "            }\n" +
                "        ]\n" +
                "    "
    }

    /**
     * Empty companion object; the class exposes no static members through it.
     */
    companion object
}
