package cn.zendarel.shanpao.pedometerlib.callback;

/**
 * 计步服务器请求的回调
 */
public interface ResposeCallBack {

    /**
     * 请求成功
     *
     * @param responseCode 返回码
     * @param responseBody 返回内容(JSON)
     */
    void onSuccess(int responseCode, String responseBody);

    /**
     * 请求失败
     *
     * @param errorCode    错误码
     * @param responseBody 错误描述
     */
    void onFailure(int errorCode, String responseBody);
}
