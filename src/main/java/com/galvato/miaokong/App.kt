/*
 * Sets up crash and performance monitoring at every launch, but starts reporting only once a
 * stored consent flag is true. onCreate calls initMonitor, which configures the crash monitor with
 * autoStart off and initializes the APM SDK and VLog. startMonitor, guarded by hasStart, then
 * starts both with a fixed feature set. Device and user ids live in companion fields that the
 * crash monitor reads through its dynamic params, and updateUserContext refreshes them and adds
 * merged tags. reportFlutterException forwards errors as custom errors only after a successful
 * start.
 */
package com.galvato.miaokong

import android.util.Log
import com.apm.insight.ExitType
import com.apm.insight.MonitorCrash
import com.apm.insight.log.VLog
import com.bytedance.apm.insight.ApmInsight
import com.bytedance.apm.insight.ApmInsightInitConfig
import net.fennora.sytaren.common.base.MainApplication

class App : MainApplication() {
    @JvmField
    var monitorCrash: MonitorCrash? = null
    @JvmField
    var hasInit = false
    @JvmField
    var hasStart = false

    override fun onCreate() {
        super.onCreate()

        initMonitor()
        // The flag comes from the preferences file Flutter writes, whose keys carry the "flutter."
        // prefix; a missing key reads as false, so monitoring stays unstarted until startMonitor
        // is called later.
        if (hasPrivacyConsent()) {
            startMonitor()
        }
    }

    fun initMonitor() {
        // The hasInit guard turns repeated calls, including the one inside startMonitor, into
        // no-ops.
        if (hasInit) return

        hasInit = true

        // 只初始化上下文，不启动监控
        // 直到用户确认隐私协议后才真正启动
        initCrash()      // 仅初始化崩溃监控配置
        initApmInsight() // 仅初始化APM SDK，不启动
    }

    fun hasPrivacyConsent(): Boolean {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .getBoolean(PRIVACY_KEY, false)
    }

    fun apmAid(): String = "YOUR_APMPLUS_AID"

    fun apmToken(): String = "YOUR_APMPLUS_TOKEN"

    fun apmChannel(): String = "china"
        .ifBlank { "china" }
        .ifBlank { "flutter" }

    fun initCrash() {
        val aid = apmAid()
        val token = apmToken()
        // With blank credentials monitorCrash stays null, so every later monitorCrash?. call
        // silently does nothing.
        if (aid.isBlank() || token.isBlank()) {
            Log.w(TAG, "APMPlus crash config is empty, skip init.")
            return
        }

        monitorCrash = MonitorCrash.init(
            this,
            MonitorCrash.Config.app(aid)
                .token(token)
                .channel(apmChannel())
                .dynamicParams(object : MonitorCrash.Config.IDynamicParams {
                    // These read the companion fields at call time, so ids set later by
                    // updateUserContext are picked up without rebuilding the config.
                    override fun getDid(): String? = currentDeviceId

                    override fun getUserId(): String? = currentUserId
                })
                .exitType(ExitType.EXCEPTION)
                .enableApmPlusLog(true)
                .autoStart(false)
                .build()
        )
        // Pushes any ids already known into the new config; null ids are sent as empty strings.
        applyUserContext()
    }

    fun initApmInsight() {
        // 仅初始化，不启动监控服务！
        ApmInsight.getInstance().init(this);
        // 初始化 VLog 以获取运行时日志
        VLog.init(this, 20);
    }

    fun startMonitor() {
        // Calling initMonitor first lets startMonitor be the single entry point after consent,
        // while the hasInit guard prevents a second configuration.
        initMonitor()
        if (hasStart) return

        val aid = apmAid()
        val token = apmToken()
        if (aid.isBlank() || token.isBlank()) {
            Log.w(TAG, "APMPlus config is empty, skip start.")
            return
        }

        // hasStart is set only after the credential check, so a call that returned early can be
        // retried; reportFlutterException depends on this flag.
        hasStart = true

        // 同意隐私协议后，真正启动监控服务
        monitorCrash?.start()

        val config = ApmInsightInitConfig.builder()
            .aid(aid)
            .token(token)
            .blockDetect(true)
            .seriousBlockDetect(true)
            .fpsMonitor(true)
            .memoryMonitor(true)
            .cpuMonitor(false)
            .batteryMonitor(false)
            .diskMonitor(false)
            .trafficMonitor(false)
            .operateMonitor(false)
            .pageMonitor(true)
            .netMonitor(true)
            .enableLogRecovery(false)
            .enableAPMPlusLocalLog(false)
            .enableHybridMonitor(false)
            .debugMode(false)
            .channel(apmChannel())
            .startMonitor(true)
            .build()
        ApmInsight.getInstance().start(config)
    }

    fun updateUserContext(
        deviceId: String?,
        userId: String?,
        filters: Map<String, String> = emptyMap(),
        context: Map<String, String> = emptyMap()
    ) {
        Log.e(TAG,"deviceId == "+deviceId);
        currentDeviceId = normalizeValue(deviceId)
        currentUserId = normalizeValue(userId)
        applyUserContext()

        // Tags are added only to the crash monitor; when monitorCrash is null they are dropped.
        buildReportTags(filters, context).forEach { (key, value) ->
            monitorCrash?.addTags(key, value)
        }
    }

    fun reportFlutterException(
        type: String,
        title: String,
        message: String,
        detail: String?,
        filters: Map<String, String> = emptyMap(),
        context: Map<String, String> = emptyMap()
    ) {
        if (!hasStart) {
            Log.w(TAG, "APMPlus has not started, ignore flutter report: $type")
            return
        }

        Log.w(TAG, "A ignore flutter report")

        // Example: message "boom" with detail "at x" becomes "boom\nat x"; a null or blank detail
        // leaves just "boom".
        val reportMessage = buildString {
            append(message)
            if (!detail.isNullOrBlank()) {
                append('\n')
                append(detail)
            }
        }

        monitorCrash?.reportCustomErr(
            type,
            title,
            Throwable(reportMessage),
            buildReportTags(filters, context)
        )
    }

    fun applyUserContext() {
        monitorCrash?.config()?.setDeviceId(currentDeviceId.orEmpty())
        monitorCrash?.config()?.setUID(currentUserId.orEmpty())
    }

    fun buildReportTags(
        filters: Map<String, String>,
        context: Map<String, String>
    ): Map<String, String> {
        // Insertion order is kept, filters first, then context. Example: filters {env=prod} and
        // context {page=home, ""=x} give {env=prod, ctx_page=home}, dropping the blank key. The
        // prefix stops a context key from overwriting a filter key with the same name.
        val mergedTags = LinkedHashMap<String, String>()

        filters.forEach { (key, value) ->
            if (key.isNotBlank() && value.isNotBlank()) {
                mergedTags[key] = value
            }
        }

        context.forEach { (key, value) ->
            if (key.isNotBlank() && value.isNotBlank()) {
                mergedTags["ctx_$key"] = value
            }
        }

        return mergedTags
    }

    /**
     * Trims the input and maps null or whitespace-only values to null, so "  42 " becomes "42" and
     * "   " becomes null.
     */
    fun normalizeValue(value: String?): String? = value?.trim().orEmpty().ifEmpty { null }

    companion object {
        const val TAG = "AppShouqu"
        const val PREFS_NAME = "FlutterSharedPreferences"
        const val PRIVACY_KEY = "flutter.isNotFirstInstall"

        /**
         * Volatile makes a write from one thread visible to the dynamic-param callbacks running on
         * another.
         */
        @JvmField
        @Volatile
        var currentDeviceId: String? = null

        @JvmField
        @Volatile
        var currentUserId: String? = null
    }
}
