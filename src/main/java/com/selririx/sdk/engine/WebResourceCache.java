/*
 * Lookup hook for intercepted web requests; every lookup returns null, so resources load normally.
 */
package com.selririx.sdk.engine;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebResourceCache {
    public WebResourceCache(){

    }

    public WebResourceResponse lookupResponse(String url){
        return null;
    }
}
