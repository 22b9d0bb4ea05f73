package com.ixvitia.common.manager

import java.io.Serializable

/**
 * Every field is a nullable string; fields never filled stay null in the parameter map that
 * PingManager reports.
 */
data class PingLogBean(
    //基站类型，1 直播间，2 java调用
    var basestation: String? = null,
    //ping 间隔，单位秒
    var pingInterval: String? = null,
    //ping 次数
    var pingTime: String? = null,
    //发送率
    var send: String? = null,
    //接收率
    var receive: String? = null,
    //丢包率
    var loss: String? = null,
    //最小时间
    var minTime: String? = null,
    //最大时间
    var maxTime: String? = null,
    //平均时间
    var avgTime: String? = null,
    //ping 服务地址
    var pingServ: String? = null,
    //ping 详细信息
    var pingInfo: String? = null
) : Serializable
