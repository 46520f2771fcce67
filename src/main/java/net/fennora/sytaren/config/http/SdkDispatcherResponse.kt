/*
 * Holds the dispatcher reply as Gson maps it from JSON, with field names fixed by SerializedName.
 * It also offers a lookup of the generic key-value parameters that SdkDispatcher reads its feature
 * switches from.
 */
package net.fennora.sytaren.config.http

import com.google.gson.annotations.SerializedName

data class SdkDispatcherResponse(
        @SerializedName("isExpired") val isExpired:Int,//是否过期
        @SerializedName("parameters") val parameters:List<Parameter>,//按key查询的参数
        @SerializedName("flavors") val flavors:List<String>?,//flavors
        @SerializedName("checkFlavor") val checkFlavor:Int,//是否检测flavors
        @SerializedName("standardFlavors") val standardFlavors:List<String>?,//标准通用版本:flavors
        @SerializedName("channels") val channels:List<String>?,//channels
        @SerializedName("talkieProject") val talkieProject:String?,//talkie的项目id
        @SerializedName("amapChannels") val amapChannels:List<String>?,//高德的channels
        @SerializedName("baiduMapChannels") val baiduMapChannels:List<String>?,//百度的channels
        @SerializedName("antiDisconnection") val antiDisconnection:String?,
        @SerializedName("tencentAppId") val tencentAppId:Int?,  //腾讯appId
        @SerializedName("tencentAppKey") val tencentAppKey:String?,  //腾讯appKey
        @SerializedName("channelDpi") val channelDpi:List<ChannelDpi>?,  //各渠道使用的DPI
                                       ) {

    /**
     * Scans the list in order, so with duplicate keys the first entry wins. It returns null when
     * no key matches, which SdkDispatcher turns into each feature's default.
     */
    fun getParameterWithKey(key:String):Parameter? {
        for (parameter in parameters) {
            if (parameter.key == key) {
                return parameter
            }
        }
        return null
    }
}
