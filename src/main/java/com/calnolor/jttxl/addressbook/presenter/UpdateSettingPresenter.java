/*
 * Connects the update settings screen to the stored background flag. It shows the saved flag when
 * it is created. It saves each toggle and starts the background service when a pending count is in
 * range. On exit it sends a broadcast and closes the screen with a result.
 */
package com.calnolor.jttxl.addressbook.presenter;

import android.app.Activity;
import android.content.Intent;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.model.UpdateBackgroundModel;
import com.calnolor.jttxl.addressbook.task.UpdateBackGroundService;
import com.calnolor.jttxl.addressbook.view.IUpdateSettingView;

public class UpdateSettingPresenter implements IUpdateSettingPresenter {

    private Activity activity;

    public UpdateSettingPresenter(Activity activity, IUpdateSettingView view) {
        this.activity = activity;
        // This fires the activity's check listener if the state changes, but the activity's
        // presenter field is still null then, so the value is not saved back.
        view.setChecked(UpdateBackgroundModel.getInstance().isBackground());
    }

    @Override
    public void setBackground(boolean isBackground) {
        UpdateBackgroundModel.getInstance().setBackground(isBackground);
        // The service is started only when switching the flag on while a pending count from 1 to
        // the limit exists; switching off is handled by the service's own checks.
        if (UpdateBackgroundModel.getInstance().isWithinSilentLimit() && isBackground) {
            UpdateBackGroundService.start(VWeChatApplication.getInstance());
        }
    }

    @Override
    public void exit() {
        Intent intent1 = new Intent("com.calnolor.jttxl.V1");
        intent1.putExtra("type", 259);
        activity.sendBroadcast(intent1);
        activity.setResult(2);
        activity.finish();
    }
}
