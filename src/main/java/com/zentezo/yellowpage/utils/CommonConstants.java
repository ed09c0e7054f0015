/*
 * Holds public static settings for the SDK: its name plus three service addresses. Each address is
 * picked between a test host and a production host from isTestEnv during class initialization, so
 * changing isTestEnv at runtime leaves the addresses already chosen unchanged.
 */
package com.zentezo.yellowpage.utils;

public class CommonConstants
{

    /**
     * 是否使用测试环境
     */
    public static boolean isTestEnv = false;

    /**
     * SDK的名称
     */
    public static String sdkName = "mcontact_hy_htxl_sdk_android";

    /**
     * JSON-RPC 服务请求接口URL
     */
    public static String jsonRpcUrl = isTestEnv ?"https://api-test.yellowpage.example/pim/jsonrpc_api.php" : "https://api.yellowpage.example/pim/jsonrpc_api.php";

    /**
     * 黄页首页,缺省的查询页面
     */
    public static String yellowPageUrl = isTestEnv ?"http://wap-test.yellowpage.example/wap/plugs/yellow.php?type=changyong&pageId=" : "http://wap.yellowpage.example/wap/plugs/yellow.php?type=changyong&pageId=";

    /**
     * 从SDK入口进入后的活动网站首页
     */
    public static String activityUrl = isTestEnv ?"http://wap-test.yellowpage.example/wap/activity.php?" : "http://wap.yellowpage.example/wap/activity.php?";
}
