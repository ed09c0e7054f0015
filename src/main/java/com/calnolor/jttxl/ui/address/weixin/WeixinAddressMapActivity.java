/*
 * Reuses the parent address activity but takes navigation from MapsEventBus events instead of
 * broadcasts, which is why registerBroadcast is left empty. Event types other than three reserved
 * codes are treated as ids to navigate to, and "-200" acts as back. handleBack reworks back
 * handling around navStack depth.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.content.Intent;
import android.os.Bundle;

import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.workplatform.model.MapsEventBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NotProguard
public class WeixinAddressMapActivity extends WeixinAddressActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void registerBroadcast() {

    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(MapsEventBus event) {
        String type = event.getType();
        // "-100" and "-500" fall through both branches and do nothing.
        if (!type.equals("-100") && !type.equals("-200") && !type.equals("-500")) {
            navigateToId(event.getType());
        } else if (type.equals("-200")) {
            handleBack();
        }
    }

    @Override
    public void handleBack() {
        // At depth 2 or less, the listener is told the root was reached before the rest of the
        // back logic runs.
        if (navStack.size() <= 2) {
            if(redDouListener!=null){
                redDouListener.onRootReached();
            }
        }
        if (resetOnBack) {
            resetOnBack = false;
            initData();
        } else if (searchEdit.getText() == null || "".equals(searchEdit.getText().toString().trim())) {
            // At depth 2, a broadcast is sent and message 3 is posted after 200 ms. Deeper stacks
            // pop one level, and shallower ones set the application flags and broadcast type -1.
            if (navStack.size() == 2) {
                Intent intent = new Intent("com.bramero.voipapp9");
                intent.putExtra("type", 3333);
                sendBroadcast(intent);
                handler.sendEmptyMessageDelayed(3, 200);
            } else if (navStack.size() > 2) {
                VWeChatApplication.getInstance().needsReload = false;
                notifyCorpChanged(navStack.pop().getCorpId());
                refreshCurrent();
            } else {
                VWeChatApplication.getInstance().needsReload = true;
                VWeChatApplication.getInstance().initDone = true;
                Intent intent = new Intent("com.bramero.voipapp9");
                intent.putExtra("type", -1);
                sendBroadcast(intent);
            }
        }
        else {
            searchEdit.setText("");
            try {
                notifyCorpChanged(navStack.pop().getCorpId());
                refreshCurrent();
            } catch (Exception e) {
            }
        }
    }
}
