/*
 * Wraps a parsed dispatcher response together with a key and answers feature questions from it.
 * Plain response fields are passed straight through. Most feature checks look up a named parameter
 * with getParameterWithKey and fall back to a fixed default when the parameter or its value is
 * missing. List-valued parameters, such as connectType and the navigation-mode keys, are turned
 * into bit masks built from the companion constants. Every getter reads the response afresh, so
 * results always reflect the response given at construction.
 */
package net.fennora.sytaren.config.http

class SdkDispatcher(private val key: String, private val response: SdkDispatcherResponse) {

    val userKey:String
    get() {
        return key
    }

    var isKeyExpired: Boolean = false
    get() {
        // Any nonzero isExpired counts as expired. The result is written into the backing field
        // but recomputed on every read, so a value assigned through the setter is replaced at the
        // next get.
        val isExpired = response.isExpired != 0
        field = isExpired
        return isExpired
    }
    var isCheckFlavor: Boolean = true
        get() {
            // Same pattern as isKeyExpired: a nonzero checkFlavor means check, and an assigned
            // value does not survive the next read.
            val check = response.checkFlavor != 0
            field = check
            return check
        }

    val channelDpi : List<ChannelDpi>?
        get() {
            return response.channelDpi
        }

    fun isChannelValid(channel: String): Boolean {
        // Exact match only, with no wildcard; a missing channels list makes every channel invalid.
        return response.channels?.contains(channel) ?: false
    }

    fun isSupportAmapChannel(channel: String): Boolean {
        // A "*" entry in amapChannels accepts every channel, while a null list rejects all of
        // them.
        return response.amapChannels?.contains("*") == true || response.amapChannels?.contains(channel) == true
    }

    fun isSupportBaiduMapChannel(channel: String): Boolean {
        // Same wildcard rule as the Amap check, applied to baiduMapChannels.
        return response.baiduMapChannels?.contains("*") == true || response.baiduMapChannels?.contains(channel) == true
    }

    fun isFlavorValid(flavor: String): Boolean {
        return response.flavors?.contains(flavor) ?: false
    }

    fun isStandardFlavorsValid(flavor: String): Boolean {
        return response.standardFlavors?.contains(flavor) ?: false
    }

    val talkieProject:String?
    get() {
        return response.talkieProject
    }

    val antiDisconnection:String?
        get() {
            return response.antiDisconnection
        }

    val tencentAppId:Int?
        get() {
            return response.tencentAppId
        }

    val tencentAppKey:String?
        get() {
            return response.tencentAppKey
        }

    /**
     * Use checkFlavor field
     */
    @Deprecated("Use checkFlavor field")
    fun supportVerifyFlavor():Boolean {
        // If the first key is absent or has no value, the older key is tried; true is the default
        // when neither gives a value.
        return response.getParameterWithKey("supportVerifyFlavor")?.value
                ?: response.getParameterWithKey("isSupportVerifyFlavor")?.value
                ?: true
    }

    fun supportPhoneSpeech():Boolean {
        return response.getParameterWithKey("supportPhoneSpeech")?.value
            ?: true
    }

    fun supportGroup():Boolean {
        return response.getParameterWithKey("supportGroup")?.value
            ?: false
    }

    fun supportTrtc():Boolean {
        // Reads the children of the supportGroup parameter rather than a key of its own, and is
        // true only when it lists at least two entries.
        val list = response.getParameterWithKey("supportGroup")?.children
        return !list.isNullOrEmpty() && list.size > 1
    }

    fun supportSpeechFunction():Boolean {
        return response.getParameterWithKey("supportSpeechFunction")?.value
            ?: true
    }

    fun supportHUD():Boolean {
        return response.getParameterWithKey("supportHUD")?.value
                ?: false
    }

    val supportFlavors:List<String>?
        get() {
            return response.flavors
        }

    val singleConnectType:Int
        get() {
            // Gives -1 unless connectType lists exactly one entry. That entry is parsed as an
            // integer, which throws NumberFormatException if it is not numeric. For example, ["2"]
            // gives 2 and ["1","2"] gives -1.
            val list = response.getParameterWithKey("connectType")?.children
            if (list.isNullOrEmpty() || list.size != 1) {
                return -1
            }
            return Integer.parseInt(list.first())
        }

    // No connect types listed counts as full connect, like all five
    val isFullConnect:Boolean
        get() {
            // A missing connectType parameter gives false, unlike a present parameter with no
            // children, which counts as zero.
            val parameter = response.getParameterWithKey("connectType") ?: return false
            val count = parameter.children?.size ?: 0
            return count == 5 || count == 0
        }

    fun supportGoogleNavi():Boolean {
        return response.getParameterWithKey("isSupportGoogleMap")?.value
                ?: false
    }

    fun supportConnect():Int? {
        // connectType codes 1, 2 and 4 become the AOA, WIFI and WIFIDIRECT bits, and all other
        // codes are ignored here. For ["1","4"] the result is 0x02 or 0x08 = 0x0A. The result is
        // null when the list is missing or empty, and toInt throws on a non-numeric entry.
        val list = response.getParameterWithKey("connectType")?.children
        if (list.isNullOrEmpty()) {
            return null
        }
        var connect = 0
        list.forEach {
            val type = it.toInt()
            when (type) {
                1 -> {
                    connect = connect or SUPPORT_CONNECT_AOA
                }
                2 -> {
                    connect = connect or SUPPORT_CONNECT_WIFI
                }
                4 -> {
                    connect = connect or SUPPORT_CONNECT_WIFIDIRECT
                }
            }
        }
        // When no code matched, SUPPORT_CONNECT_NULL is returned instead of 0, which keeps a list
        // with no transport codes distinct from a missing list, which gives null.
        if (connect == 0) {
            connect = SUPPORT_CONNECT_NULL
        }
        return connect
    }

    fun supportFunction():Int? {
        // Same list as supportConnect, but only codes 3 and 5 count, giving the BLE 0x2000 and QR
        // 0x80 bits. ["1","2"] matches neither and yields SUPPORT_CONNECT_NULL.
        val list = response.getParameterWithKey("connectType")?.children
        if (list.isNullOrEmpty()) {
            return null
        }
        var connect = 0
        list.forEach {
            val type = it.toInt()
            when (type) {
                3 -> {
                    connect = connect or SUPPORT_FUNCTION_BLE_CONNECT
                }
                5 -> {
                    connect = connect or SUPPORT_FUNCTION_WIFI_QR_CONNECT
                }
            }
        }
        if (connect == 0) {
            connect = SUPPORT_CONNECT_NULL
        }
        return connect
    }

    fun getNavMode():Int {
        var mode = NAVI_MODE_TYPE_NONE
        // Codes map to bits as follows: -1 car, 101 moto, 102 bicycle, 104 electric bike. Other
        // codes are ignored, and a missing key leaves NAVI_MODE_TYPE_NONE. ["-1","102"] gives 0x01
        // or 0x04 = 0x05.
        response.getParameterWithKey("supportNaviMode")?.children?.forEach {
            when (it.toInt()) {
                -1 -> {
                    mode = mode or NAVI_MODE_TYPE_CAR
                }
                101 -> {
                    mode = mode or NAVI_MODE_TYPE_MOTO
                }
                102 -> {
                    mode = mode or NAVI_MODE_TYPE_BICYCLE
                }
                104 -> {
                    mode = mode or NAVI_MODE_TYPE_ELE_BIKE
                }
            }
        }
        return mode
    }

    fun getBaiduNavMode():Int {
        var mode = NAVI_MODE_TYPE_NONE
        // Same code-to-bit mapping as getNavMode, read from the Baidu-specific key.
        response.getParameterWithKey("supportBaiduNaviMode")?.children?.forEach {
            when (it.toInt()) {
                -1 -> {
                    mode = mode or NAVI_MODE_TYPE_CAR
                }
                101 -> {
                    mode = mode or NAVI_MODE_TYPE_MOTO
                }
                102 -> {
                    mode = mode or NAVI_MODE_TYPE_BICYCLE
                }
                104 -> {
                    mode = mode or NAVI_MODE_TYPE_ELE_BIKE
                }
            }
        }
        return mode
    }

    fun isSupportYoutube():Boolean {
        return response.getParameterWithKey("isSupportYoutube")?.value
            ?: false
    }

    fun isSupportVoice():Boolean {
        return response.getParameterWithKey("isSupportVoice")?.value
            ?: false
    }

    fun isSupportSpotify():Boolean {
        return response.getParameterWithKey("isSupportSpotify")?.value
            ?: false
    }

    fun isSupportMapBox():Boolean {
        return response.getParameterWithKey("isSupportMapbox")?.value
                ?: false
    }

    fun isSupportTrackGroup():Boolean {
        return response.getParameterWithKey("isSupportTrackGroup")?.value
                ?: false
    }

    fun isSupportCheckMapPSN():Boolean {
        // Checks the same two keys as isSupportCheckMapboxPSN, but in reverse order and with
        // false, not true, as the default.
        return response.getParameterWithKey("supportAmapPSN")?.value
                ?: response.getParameterWithKey("isCheckMapboxPSN")?.value
                ?: false
    }

    fun isSupportCheckMapboxPSN():Boolean {
        // The key order decides the result when both keys are present with different values, and
        // the default here is true.
        return response.getParameterWithKey("isCheckMapboxPSN")?.value
            ?: response.getParameterWithKey("supportAmapPSN")?.value
            ?: true
    }

    fun isSupportCheckGoogleMapPSN():Boolean {
        return response.getParameterWithKey("isCheckGoogleMapsPSN")?.value
                ?: false
    }

    companion object {
        const val NAVI_MODE_TYPE_NONE = 0
        /**
         * Navigation mode flags are distinct bits, so several can be OR-ed into one mask.
         */
        const val NAVI_MODE_TYPE_CAR = 0x01
        const val NAVI_MODE_TYPE_MOTO = 0x02
        const val NAVI_MODE_TYPE_BICYCLE = 0x04
        const val NAVI_MODE_TYPE_ELE_BIKE = 0x08

        const val ECP_SPEECH_ENGINE_IFY = 2
        const val ECP_SPEECH_ENGINE_IFY_ADVANCED = 2001
        const val ECP_SPEECH_ENGINE_IFY_PRO = 2002

        const val NAVI_MAP_TYPE_AMAP = 1
        const val NAVI_MAP_TYPE_BAIDU = 2

        /**
         * Connect flags are single bits combined by OR in supportConnect; SUPPORT_CONNECT_NULL
         * sits above them, so it never overlaps a combination.
         */
        const val SUPPORT_CONNECT_ADB = 0x01
        const val SUPPORT_CONNECT_AOA = 0x02
        const val SUPPORT_CONNECT_WIFI = 0x04
        const val SUPPORT_CONNECT_WIFIDIRECT = 0x08
        const val SUPPORT_CONNECT_NULL = 0x1000


        /**
         * These function bits do not overlap the connect bits or SUPPORT_CONNECT_NULL.
         */
        const val SUPPORT_FUNCTION_WIFI_QR_CONNECT = 0x80
        const val SUPPORT_FUNCTION_BLE_CONNECT = 0x2000
    }
}
