/*
 * Declares two package-private listener classes that implement RequestHttpClient.ResponseListner
 * with no body. This compiles only because the interface leaves nothing abstract for them to
 * implement.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.model;

import com.calnolor.jttxl.ui.im.cloudmodel.net.RequestHttpClient;

/**
 * Holds only two empty response listeners.
 */
public class HttpRequestService {

    static final class EmptyResponseListener implements RequestHttpClient.ResponseListner {
    }

    static final class SecondEmptyResponseListener implements RequestHttpClient.ResponseListner {
    }
}
