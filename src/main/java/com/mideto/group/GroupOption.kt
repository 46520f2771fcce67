package com.mideto.group

import android.app.Application

/**
 * SDK配置参数
 *
 * @param baseUrl   车队服务地址
 * @param aesKey    请求体加密密钥
 * @param project   应用项目名
 * @param coordType 本机使用的坐标系（见 LonlatConver）
 */
class GroupOption(
    val application: Application,
    val baseUrl: String,
    val aesKey: String,
    val project: String,
    val coordType: Int = 0
)
