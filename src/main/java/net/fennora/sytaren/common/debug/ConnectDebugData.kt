/*
 * Holds the timing and status of one connection test as mutable fields that callers fill in. The
 * test has three stages: a port-10930 record and two socket records, for PXC and RV. The class
 * derives no times itself and only reads what was stored. isCompleted and isAllSuccess classify
 * that state. getSummary turns it into a multi-line Chinese text report, using getStatusText for
 * each stage and isAllSuccess to decide whether to print the overall total.
 */
package net.fennora.sytaren.common.debug

/**
 * 连接调试数据模型
 * 用于连接测试的计时信息
 */
data class ConnectDebugData(
    // 基本信息
    var sessionId: String = "",                    // 会话ID
    var appStartTime: Long = 0L,                   // App启动时间（毫秒时间戳）
    var connectStartTime: Long = 0L,               // 连接开始时间

    // 10930端口连接信息
    var port10930: Port10930ConnectInfo? = null,

    // PXC Socket 连接信息
    var pxcSocket: SocketConnectInfo? = null,

    // RV Socket 连接信息
    var rvSocket: SocketConnectInfo? = null,

    // 最终连接状态
    var finalStatus: ConnectStatus = ConnectStatus.IDLE,

    // 完整连接完成时间（所有SOCKET都成功的时间）
    var completeTime: Long = 0L,
    var totalCostMs: Long = 0L,

    // 设备信息
    var deviceInfo: DeviceInfo = DeviceInfo(),

    // 额外信息
    var extraInfo: MutableMap<String, String> = mutableMapOf()
) {
    
    /**
     * 检查是否已完成测试
     */
    fun isCompleted(): Boolean {
        // Only the three terminal states count as completed, so IDLE and CONNECTING return false.
        return finalStatus == ConnectStatus.SUCCESS || 
               finalStatus == ConnectStatus.FAILED ||
               finalStatus == ConnectStatus.TIMEOUT
    }
    
    /**
     * 检查是否全部连接成功（10930 + PXC + RV都成功）
     */
    fun isAllSuccess(): Boolean {
        // A null stage record makes its safe call yield null, which never equals SUCCESS, so any
        // missing stage gives false. finalStatus must also be SUCCESS even when all three stages
        // succeeded.
        return port10930?.status == ConnectStatus.SUCCESS &&
               pxcSocket?.status == ConnectStatus.SUCCESS &&
               rvSocket?.status == ConnectStatus.SUCCESS &&
               finalStatus == ConnectStatus.SUCCESS
    }
    
    /**
     * 获取简要结果描述
     */
    fun getSummary(): String {
        // Each stage section is written only when its record is non-null. A TIMEOUT, IDLE or
        // CONNECTING record prints just its status line, because only SUCCESS adds timing and only
        // FAILED adds a reason.
        val sb = StringBuilder()
        sb.appendLine("会话ID: $sessionId")
        sb.appendLine("连接状态: ${getFinalStatusText()}")
        sb.appendLine()
        
        port10930?.let {
            sb.appendLine("【10930连接】")
            sb.appendLine("  来源: ${it.source}")
            sb.appendLine("  状态: ${getStatusText(it.status)}")
            if (it.status == ConnectStatus.SUCCESS) {
                // Dividing by 1000.0 keeps the fraction, so a costMs of 2350 prints "2350ms
                // (2.35s)", where integer division would print 2.
                sb.appendLine("  耗时: ${it.costMs}ms (${it.costMs / 1000.0}s)")
            } else if (it.status == ConnectStatus.FAILED) {
                sb.appendLine("  失败原因: ${it.failureReason}")
            }
            sb.appendLine()
        }
        
        pxcSocket?.let {
            sb.appendLine("【PXC Socket】")
            sb.appendLine("  状态: ${getStatusText(it.status)}")
            if (it.status == ConnectStatus.SUCCESS) {
                // Both costs are printed exactly as stored; nothing here derives them from
                // successTime.
                sb.appendLine("  耗时: ${it.costFromPort10930Ms}ms (从10930)")
                sb.appendLine("  总耗时: ${it.totalCostMs}ms (从开始)")
            } else if (it.status == ConnectStatus.FAILED) {
                sb.appendLine("  失败原因: ${it.failureReason}")
            }
            sb.appendLine()
        }
        
        rvSocket?.let {
            sb.appendLine("【RV Socket】")
            sb.appendLine("  状态: ${getStatusText(it.status)}")
            if (it.status == ConnectStatus.SUCCESS) {
                sb.appendLine("  耗时: ${it.costFromPort10930Ms}ms (从10930)")
                sb.appendLine("  总耗时: ${it.totalCostMs}ms (从开始)")
            } else if (it.status == ConnectStatus.FAILED) {
                sb.appendLine("  失败原因: ${it.failureReason}")
            }
            sb.appendLine()
        }
        
        // The total line depends on isAllSuccess, so a finalStatus of SUCCESS with a failed or
        // missing stage leaves it out.
        if (isAllSuccess()) {
            sb.appendLine("完整连接总耗时: ${totalCostMs}ms (${totalCostMs / 1000.0}s)")
        }
        
        return sb.toString()
    }
    
    /**
     * Uses the same mapping as getStatusText, applied to finalStatus. Both when expressions are
     * exhaustive over the enum, so a new constant must be added to both.
     */
    fun getFinalStatusText(): String {
        return when (finalStatus) {
            ConnectStatus.IDLE -> "未开始"
            ConnectStatus.CONNECTING -> "连接中"
            ConnectStatus.SUCCESS -> "成功"
            ConnectStatus.FAILED -> "失败"
            ConnectStatus.TIMEOUT -> "超时"
        }
    }
    
    fun getStatusText(status: ConnectStatus): String {
        return when (status) {
            ConnectStatus.IDLE -> "未开始"
            ConnectStatus.CONNECTING -> "连接中"
            ConnectStatus.SUCCESS -> "成功"
            ConnectStatus.FAILED -> "失败"
            ConnectStatus.TIMEOUT -> "超时"
        }
    }
    
    /**
     * 10930端口连接信息
     */
    data class Port10930ConnectInfo(
        var source: String = "",                   // 连接来源
        var successTime: Long = 0L,                // 成功时间
        var costMs: Long = 0L,                     // 耗时
        var status: ConnectStatus = ConnectStatus.IDLE,
        var failureReason: String = ""
    )
    
    /**
     * Socket连接信息
     */
    data class SocketConnectInfo(
        var socketName: String = "",               // Socket名称
        var successTime: Long = 0L,                // 成功时间
        var costFromPort10930Ms: Long = 0L,        // 从10930成功到该Socket成功的耗时
        var totalCostMs: Long = 0L,                // 从开始到该Socket成功的总耗时
        var status: ConnectStatus = ConnectStatus.IDLE,
        var failureReason: String = ""
    )
    
    /**
     * 连接状态
     */
    enum class ConnectStatus {
        /**
         * IDLE is the default status in the outer class and in both stage records, so a freshly
         * built record reads as not started.
         */
        IDLE,           // 未开始
        CONNECTING,     // 连接中
        SUCCESS,        // 成功
        FAILED,         // 失败
        TIMEOUT         // 超时
    }
    
    /**
     * 设备信息
     */
    data class DeviceInfo(
        var phoneModel: String = "",       // 手机型号
        var androidVersion: String = "",   // Android版本
        var appVersion: String = "",       // App版本
        var recordTime: String = ""        // 记录时间
    )
}
