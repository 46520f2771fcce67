package net.fennora.sytaren.navi

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CustomMapStyleOptions
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 从 assets 目录加载高德地图自定义样式（style.data 及 style_extra.data）
 */
class MapStyleLoader(private val context: Context, private val assetsDir: String) {

    /**
     * Returns the whole asset as bytes, or null when it is missing or unreadable; every exception
     * is swallowed here.
     */
    fun readAsset(context: Context, fileName: String): ByteArray? {
        return try {
            context.assets.open(fileName).use { inputStream ->
                ByteArrayOutputStream().use { outputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    outputStream.toByteArray()
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    fun load(aMap: AMap) {
        // assetsDir is joined with File.separator, so it should be given without a trailing
        // separator.
        val styleFile = assetsDir + File.separator + "style.data"
        val styleExtraFile = assetsDir + File.separator + "style_extra.data"

        // Load the style.data and style_extra.data files from the assets directory
        val style = readAsset(context, styleFile)
        val styleExtra = readAsset(context, styleExtraFile)

        // The style is applied only when both files exist and are non-empty. If either is missing
        // or empty, the map keeps its current style.
        if (style != null && style.isNotEmpty() && styleExtra != null && styleExtra.isNotEmpty()) {
            // Create a CustomMapStyleOptions object and set the style data and enable the custom map style
            val customMapStyleOptions = CustomMapStyleOptions()
            customMapStyleOptions.setEnable(true)
            customMapStyleOptions.setStyleData(style)
            customMapStyleOptions.setStyleExtraData(styleExtra)

            // Set the custom map style for the AMap object
            aMap.setCustomMapStyle(customMapStyleOptions)
        }
    }
}
