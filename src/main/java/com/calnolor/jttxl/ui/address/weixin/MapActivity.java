/*
 * Shows an organization map from bundled HTML in two stacked web views, chosen by the current
 * enterprise's corp id. The two ids tested in onCreate share one asset folder. Other ids use their
 * own folder when they are listed in localMapIds, and otherwise a map URL cached per corp and
 * member. onCreate loads the second view with the shared map in both branches. MapsEventBus events
 * with type -100 reload and may swap the views, and -500 blanks the first view. Back is consumed
 * and turned into a broadcast instead of closing the screen.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.workplatform.model.MapsEventBus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NotProguard
public class MapActivity extends BaseWebViewActivity {

    /**
     * Corp ids that have their own asset folder; contains() scans this list linearly.
     */
    ArrayList<String> localMapIds = new ArrayList<String>() {{
        add("2c8193ee573ba03401573bcefa0d0000");
        add("8a1896523c29d5ec013c29da5f0f0000");
        add("018");
        add("f8510a2d4a13b73e014ace0e959d02e4");
        add("f8510a2d4c7e4ba6014cbb17303d0080");
        add("f8510a2d4d1e9f6e014f1fdf052f0849");
        add("f8510a2d46dd151201471035669b0509");
        add("f8510a2d47bdc4d00147c45458f80c9d");
        add("f8510a2d47f3361f0147fb46048b001f");
        add("f8510a2d477c45180147812a4dc00020");
        add("f8510a2d525e69a3015437be12394c0a");
        add("f8510a2d41027f4b0141075a889702cb");
        add("f8510a2d486818360148feea488503a1");
        add("f8510a2d57a8e2530157d5d9b2540237");
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must be set before super.onCreate, because setupWebView, which runs from there,
        // checks it.
        progressEnabled = true;
        super.onCreate(savedInstanceState);

        // The guard avoids EventBus's error when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        View view = findViewById(R.id.rl_top11);
        view.setVisibility(View.GONE);

        String corpId = LoginUtil.getEnterpriseCorpId();

        //这两个企业共用同一份本地地图；其他企业优先用本地地图，没有则用缓存的地址
        if(corpId.equals("8a1896523c29d5ec013c29da5f0f0000") || corpId.equals("2c8193ee573ba03401573bcefa0d0000")){
            webView.loadUrl(buildMapUrl("8a1896523c29d5ec013c29da5f0f0000"));
            secondWebView.loadUrl(buildMapUrl("8a1896523c29d5ec013c29da5f0f0000"));
            webView.setVisibility(View.VISIBLE);
            secondWebView.setVisibility(View.INVISIBLE);
        }else{
            webView.setVisibility(View.VISIBLE);
            secondWebView.setVisibility(View.INVISIBLE);
            secondWebView.loadUrl(buildMapUrl("8a1896523c29d5ec013c29da5f0f0000"));
            if(localMapIds.contains(corpId)){
                webView.loadUrl(buildMapUrl(corpId));
            }else{
                // Key example: a cached corp id X and member Y give the key 'XMapFragmentgeturlY'.
                webView.loadUrl(cache2.getAsString(LoginUtil.getCorpIdFromCache(cache2) + "MapFragmentgeturl" + LoginUtil.getCurrentMemberId()));
            }
        }
    }

    private String buildMapUrl(String section) {
        return "file:///android_asset/" + section + "/map.html";
    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(MapsEventBus event) {
        if (event.getType().equals("-100")) {
            String corpId = LoginUtil.getEnterpriseCorpId();

            if(corpId.equals("8a1896523c29d5ec013c29da5f0f0000") || corpId.equals("2c8193ee573ba03401573bcefa0d0000")){
                // For the shared-map ids, the first view reloads while hidden and the second view,
                // loaded in onCreate, is shown. Other ids repeat the onCreate setup. Types other
                // than -100 and -500 are ignored.
                webView.loadUrl(buildMapUrl("8a1896523c29d5ec013c29da5f0f0000"));
                webView.setVisibility(View.INVISIBLE);
                secondWebView.setVisibility(View.VISIBLE);
            }else{
                webView.setVisibility(View.VISIBLE);
                secondWebView.setVisibility(View.INVISIBLE);
                secondWebView.loadUrl(buildMapUrl("8a1896523c29d5ec013c29da5f0f0000"));
                if(localMapIds.contains(corpId)){
                    webView.loadUrl(buildMapUrl(corpId));
                }else{
                    webView.loadUrl(cache2.getAsString(LoginUtil.getCorpIdFromCache(cache2) + "MapFragmentgeturl" + LoginUtil.getCurrentMemberId()));
                }
            }
        } else if (event.getType().equals("-500")) {
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handled = true;
            // Back neither walks the history nor finishes the activity here; it only sets
            // needsReload and sends the broadcast with type -1. Other keys, and Back repeats, go
            // to BaseWebViewActivity.
            VWeChatApplication.getInstance().needsReload = true;
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", -1);
            sendBroadcast(intent);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
