package com.calnolor.jttxl.ui.im.cloudmodel.model;

import com.calnolor.jttxl.ui.im.cloudmodel.net.RequestHttpClient;

/**
 * Empty listener implementation with no callbacks of its own.
 */
final class HttpRequestService$1 implements RequestHttpClient.ResponseListner {
}
