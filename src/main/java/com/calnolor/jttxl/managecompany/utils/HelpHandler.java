/*
 * Shows a full-screen help layout once per user and key, then hands over to the parent handler,
 * which may show its own layout in the same dialog. A seen flag lives in SharedPreferences named
 * after this class. When the flag is set or layoutId is 0, the handler passes on at once. Tapping
 * the close view stores the flag and passes on, and the handler with no parent cancels the shared
 * dialog.
 */
package com.calnolor.jttxl.managecompany.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.announcement.util.RSAUtil;

public class HelpHandler extends AbstractHelpHandler implements View.OnClickListener {

    private String prefKey;
    private SharedPreferences preferences;
    private int layoutId;
    private Dialog dialog;

    Activity activity;

    public HelpHandler(String key, int layoutId, Activity activity) {
        this.activity = activity;
        this.layoutId = layoutId;
        String userName = LoginUtil.getCurrentUserName();
        try {
            userName =RSAUtil.decryptPublicKey(LoginUtil.getCurrentUserName(), VWeChatApplication.getAppContext().getResources().getString(R.string.publickey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The key ends with the current user name, decrypted with R.string.publickey when that
        // succeeds and left as LoginUtil returned it otherwise, so each user sees the help
        // separately.
        prefKey = key + userName;
    }

    @Override
    public void handle() {
        if (preferences == null) {
            preferences = activity.getSharedPreferences(HelpHandler.class.getName(), Context.MODE_PRIVATE);
        }
        if (preferences.getBoolean(prefKey, false) || layoutId == 0) {
            passToParent();
        } else {
            if (dialog == null) {
                // A dialog is built only when this link has none. Parents receive it through
                // setDialog, so later layouts replace the content of the same dialog.
                dialog = new AlertDialog.Builder(activity).setCancelable(false).show();
            }
            dialog.setContentView(layoutId);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            // A failure to find or wire R.id.close is logged, not thrown.
            try {
                View viewById = dialog.findViewById(R.id.close);
                viewById.setOnClickListener(this);
            } catch (Exception ex) {
                LogFileUtil.getInstance().handleException(ex);
            }
        }
    }

    /**
     * Gives the parent, cast to HelpHandler, this dialog and these preferences. super.handle()
     * then forwards to the parent or, with no parent, calls handleSelf.
     */
    private void passToParent() {
        if (getParent() != null) {
            HelpHandler parent = (HelpHandler) getParent();
            parent.setDialog(dialog);
            parent.setPreferences(preferences);
        }
        super.handle();
    }

    @Override
    void handleSelf() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        preferences.edit().putBoolean(prefKey, true).apply();
        passToParent();
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
