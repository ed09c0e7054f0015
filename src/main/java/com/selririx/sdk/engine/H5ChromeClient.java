/*
 * Replaces the page's JavaScript alert, confirm and prompt with native dialogs whose title and
 * button texts come from string resources. Each dialog is non-cancelable and swallows key events,
 * so back cannot dismiss it. Confirm and prompt are settled only by a button; alert confirms at
 * once.
 */
package com.selririx.sdk.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selririx.sdk.util.RESUtil;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class H5ChromeClient extends WebChromeClient {

    private H5WebView webView;
    private Context context;

    public H5ChromeClient(Context context, H5WebView webView) {

        this.context = context;
        this.webView = webView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                         final JsResult result) {
        // view.getContext() builds the dialog; the constructor context is used only to look up
        // strings.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(RESUtil.getString(context,"duowan_dialog_title_prompt"))
                .setMessage(message)
                .setPositiveButton(RESUtil.getString(context,"duowan_dialog_btn_ok"), null);
        // Returning true consumes every key, including back, so only the button closes the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        // Confirmed right after show, so the script resumes without waiting for OK; the OK button
        // only closes the dialog.
        result.confirm();
        // True tells the web view this client handled the dialog.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(RESUtil.getString(context,"duowan_dialog_title_prompt"))
                .setMessage(message)
                .setPositiveButton(RESUtil.getString(context,"duowan_dialog_btn_ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK makes the script's confirm() return true; Cancel makes it
                                // return false.
                                result.confirm();
                            }
                        }).setNeutralButton(RESUtil.getString(context,"duowan_dialog_btn_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        // Backup cancel path; with cancel disabled and keys consumed, back does not reach it.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        // Together with the key listener, leaves the two buttons as the only way to settle the
        // result.
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(RESUtil.getString(context,"duowan_dialog_title_prompt")).setMessage(message);

        // Single-line field prefilled with the page's default text; OK returns its current
        // content.
        final EditText input = new EditText(view.getContext());
        input.setSingleLine();
        input.setText(defaultValue);
        builder.setView(input)
                .setPositiveButton(RESUtil.getString(context,"duowan_dialog_btn_ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed text becomes the return value of prompt() in the page;
                                // Cancel makes it null.
                                result.confirm(input.getText().toString());
                            }
                        }).setNeutralButton(RESUtil.getString(context,"duowan_dialog_btn_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }
}
