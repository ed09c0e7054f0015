/*
 * Pairs a request Bundle with its TokenListener; both are stored as given, possibly null, and
 * returned unchanged by the getters.
 */
package com.cmcc.hysso.request;

import android.os.Bundle;

import com.cmcc.hysso.sdk.auth.TokenListener;

public class CommandBundle {

    private Bundle bundle;
    private TokenListener listener;

    public CommandBundle(Bundle bundle, TokenListener listener) {
        this.bundle = bundle;
        this.listener = listener;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public TokenListener getListener() {
        return listener;
    }
}
