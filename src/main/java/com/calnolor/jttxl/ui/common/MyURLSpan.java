/*
 * Clickable text span that opens its stored URL in ServiceBrowserActivity when tapped.
 */
package com.calnolor.jttxl.ui.common;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bramero.library_tbs.view.ServiceBrowserActivity;

public class MyURLSpan extends ClickableSpan {

    private String url;
    private Context context;

    public MyURLSpan(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // Started from the context given to the constructor, with the extra hideRight set to true
        // on every click.
        Intent intent = new Intent(context, ServiceBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hideRight", true);
        context.startActivity(intent);
    }
}
