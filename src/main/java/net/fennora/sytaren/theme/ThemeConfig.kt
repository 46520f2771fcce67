/*
 * Embeds two fixed JSON arrays as raw strings: theme package locations per theme group, and
 * wallpaper entries. Each is exposed as a lazily parsed JSONArray. Parsing happens on the first
 * read of each property, so a syntax error in a string appears as a JSONException at that read,
 * not when the file's class loads.
 */
package net.fennora.sytaren.theme

import org.json.JSONArray

/**
 * The default lazy is synchronized, so concurrent first reads parse only once. If parsing throws,
 * nothing is cached and the next read tries again.
 */
val THEME_CONFIG_JSON_ARRAY by lazy {
    JSONArray(THEME_CONFIG)
}
/**
 * Each entry ties a themeGroup number to an assets directory and to the file names of its dark and
 * light theme packages. The groups run from 200 to 700 in steps of 100, and each is listed once.
 */
private const val THEME_CONFIG =
    """
    [
      {
        "themeGroup": 200,
        "assetsDir": "theme",
        "darkAssetsFileName": "",
        "lightAssetsFileName": "theme_light.apk"
      },
      {
        "themeGroup": 300,
        "assetsDir": "theme_wl",
        "darkAssetsFileName": "theme_dark.apk",
        "lightAssetsFileName": "theme_light.apk"
      },
      {
        "themeGroup": 400,
        "assetsDir": "theme_apfu02",
        "darkAssetsFileName": "theme_dark.apk",
        "lightAssetsFileName": "theme_light.apk"
      },
      {
        "themeGroup": 500,
        "assetsDir": "theme_jd",
        "darkAssetsFileName": "theme_dark.apk",
        "lightAssetsFileName": "theme_light.apk"
      },
      {
        "themeGroup": 600,
        "assetsDir": "theme_caft01",
        "darkAssetsFileName": "theme_dark.apk",
        "lightAssetsFileName": "theme_light.apk"
      },
      {
        "themeGroup": 700,
        "assetsDir": "theme_jsbd45",
        "darkAssetsFileName": "theme_dark.apk",
        "lightAssetsFileName": "theme_light.apk"
      }
    ]
"""

/**
 * Every caller gets the same JSONArray instance, and JSONArray is mutable, so a change made by one
 * reader is seen by all later readers.
 */
val WALLPAPER_CONFIG_JSON_ARRAY by lazy {
    JSONArray(WALLPAPER_CONFIG)
}

/**
 * Entries are not stored in position order (7, 6, 4, 5, 3, 1, 2), so anything shown by position
 * must sort on it; positions 1 to 7 each appear once. The four type 1 entries name separate
 * horizontal and vertical images, while the three type 2 entries use the same name for both.
 */
private const val WALLPAPER_CONFIG =
    """
    [
        {
            "position":7,
            "key": "xclt",
            "name": "彩色线条",
            "type": 1,
            "thumbnail": "theme_ivi_personal_wallpaper_xsxt_thumbnail",
            "horizontal": "theme_ivi_home_img_horizontalbg_new",
            "vertical": "theme_ivi_home_img_verticalbg_new"
        },
        {
            "position":6,
            "key": "lsmf",
            "name": "炫彩流体",
            "type": 1,
            "thumbnail": "theme_ivi_personal_wallpaper_xclt_thumbnail",
            "horizontal": "theme_ivi_home_img_xclt_horizontalbg",
            "vertical": "theme_ivi_home_img_xclt_verticalbg"
        },
        {
            "position":4,
            "key": "jjhb",
            "name": "极简黑白",
            "type": 1,
            "thumbnail": "theme_ivi_personal_wallpaper_jjhb_thumbnail",
            "horizontal": "theme_ivi_home_img_jjhb_horizontalbg",
            "vertical": "theme_ivi_home_img_jjhb_verticalbg"
        },
        {
            "position":5,
            "key": "jxxq",
            "name": "简系星球",
            "type": 1,
            "thumbnail": "theme_ivi_personal_wallpaper_jxxq_thumbnail",
            "horizontal": "theme_ivi_home_img_jxxq_horizontalbg",
            "vertical": "theme_ivi_home_img_jxxq_verticalbg"
        },
        {
            "position":3,
            "key": "cdluying",
            "name": "草地",
            "type": 2,
            "thumbnail": "theme_ivi_home_img_cdluying_thumbnail",
            "horizontal": "theme_ivi_home_img_cdluying",
            "vertical": "theme_ivi_home_img_cdluying"
        },
        {
            "position":1,
            "key": "shuilian",
            "name": "睡莲",
            "type": 2,
            "thumbnail": "theme_ivi_personal_wallpaper_shuilian_thumbnail",
            "horizontal": "theme_ivi_home_img_shuilian",
            "vertical": "theme_ivi_home_img_shuilian"
        },
        {
            "position":2,
            "key": "yinxiang",
            "name": "印象",
            "type": 2,
            "thumbnail": "theme_ivi_personal_wallpaper_yinxiang_thumbnail",
            "horizontal": "theme_ivi_home_img_yinxiang",
            "vertical": "theme_ivi_home_img_yinxiang"
        }
    ]
"""
