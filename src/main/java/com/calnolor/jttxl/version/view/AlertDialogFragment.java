/*
 * Non-cancelable dialog with a "don't show again" checkbox and two buttons, storing per-user flags
 * in ACache. The left button writes the "AlertHasShow" flag and closes. The right button asks
 * FloatWindowManager for its permission without another dialog, then closes. Either button also
 * writes the "Alert" flag when the box is checked, and the back key closes the dialog. Only the
 * one-argument constructor sets the layout, cache and buttons that onClick relies on.
 */
package com.calnolor.jttxl.version.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.rennodor.component.alertwindow.view.FloatWindowManager;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;

public class AlertDialogFragment extends Dialog implements View.OnClickListener {

    private CheckBox noShowCheckBox;
    private RelativeLayout leftButton;
    private RelativeLayout rightButton;
    private Context context;
    private ACache cache;

    /**
     * @param context 上下文环境
     * @param themeId 主题
     */
    public AlertDialogFragment(Context context, int themeId) {
        super(context, themeId);
        // The default cancel on back is switched off; onKeyDown dismisses explicitly instead.
        setCancelable(false);
    }

    public AlertDialogFragment(Context context) {
        this(context, R.style.dialogNeed);
        setContentView(R.layout.alert_premession);
        this.context = context;
        cache = ACache.get(context);
        noShowCheckBox = (CheckBox) findViewById(R.id.no_show_checkbox);
        leftButton = (RelativeLayout) findViewById(R.id.left_button);
        rightButton = (RelativeLayout) findViewById(R.id.right_button);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Tapping the "notshow" view flips the checkbox, giving a second target besides the box
        // itself.
        findViewById(R.id.notshow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noShowCheckBox.isChecked()) {
                    noShowCheckBox.setChecked(false);
                } else {
                    noShowCheckBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                if (noShowCheckBox.isChecked()) {
                    // Keys append the current user name, so each account keeps its own flags.
                    cache.put("Alert" + LoginUtil.getCurrentUserName(), "ture");

                }
                cache.put("AlertHasShow" + LoginUtil.getCurrentUserName(), "ture");
                dismiss();
                break;
            case R.id.right_button:
                if (noShowCheckBox.isChecked()) {
                    cache.put("Alert" + LoginUtil.getCurrentUserName(), "ture");
                }
                // This runs before dismiss because dismiss clears context. Unlike the left button,
                // this path writes no AlertHasShow flag.
                FloatWindowManager.getInstance().applyPermissionNoDialog(context);
                dismiss();

                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back dismisses and is reported as handled. Other keys return false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the Context after closing keeps the dialog from holding on to it.
        context = null;
    }

}
