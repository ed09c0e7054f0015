package com.calnolor.jttxl.ui.im.cloudmodel.net;

/**
 * 和彩云接口的请求客户端。只剩应答监听接口被引用（HttpRequestService.EmptyResponseListener/SecondEmptyResponseListener，均无回调）。
 */
public class RequestHttpClient {

    /**
     * 应答监听
     */
    public interface ResponseListner {
    }
}
