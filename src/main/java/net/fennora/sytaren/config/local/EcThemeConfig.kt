package net.fennora.sytaren.config.local

import com.google.gson.annotations.SerializedName

/**
 * 主题配置
 */
data class EcThemeConfig(
    /**
     * 主题资源存放目录
     */
    @SerializedName("assetsDir")
    val assetsDir: String? = null,
    /**
     * 暗色文件名称
     */
    @SerializedName("darkAssetsFileName")
    val darkAssetsFileName: String? = null,
    /**
     * 默认使用暗色模式
     */
    @SerializedName("defaultThemeDark")
    val defaultThemeDark: Boolean = true,
    /**
     * 亮色文件名称
     */
    @SerializedName("lightAssetsFileName")
    val lightAssetsFileName: String? = null,
    /**
     * 主题组
     */
    @SerializedName("themeGroup")
    val themeGroup:Int = 100,
)
