/*
 * Screen for submitting company documents. It inflates the submit_documents layout, hides the top
 * bar's right-hand button and sends clicks on three views to a SubmitDocumentsPresenter. The
 * presenter drives the flow and calls back into the view to show a chosen image, either from a Uri
 * through Glide or from a path through Universal Image Loader, and to read the agreement checkbox
 * through hasImages. Loading and toast calls are posted to the UI thread, and activity results go
 * straight to the presenter.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.managecompany.presenter.ISubmitDocumentsPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.SubmitDocumentsPresenter;
import com.calnolor.jttxl.managecompany.view.ISubmitDocumentsView;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.BaseActivity;

/**
 * 提交证件资料
 */
public class SubmitDocumentsActivity extends BaseActivity implements View.OnClickListener, ISubmitDocumentsView {

    private CheckBox agreeCheckBox;
    private ImageView letterImageView;

    private ISubmitDocumentsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_documents);

        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        // INVISIBLE hides the button but keeps its space in the top bar layout.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.upload_documents);

        agreeCheckBox = (CheckBox) findViewById(R.id.agree_convention);
        letterImageView = (ImageView) findViewById(R.id.letter);

        findViewById(R.id.read_convention).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // Created after the checkbox and image view are bound, so presenter callbacks find them
        // set.
        presenter = new SubmitDocumentsPresenter(this, this);
    }

    @Override
    public void onImageSelected(Uri uri) {
        try {
            // When either value is null the call does nothing and the current image stays.
            if (uri != null && letterImageView != null) {
                // Glide is given the application context rather than this activity, so the load is
                // not tied to the activity lifecycle.
                Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(uri).into(letterImageView);
            }
        } catch (Exception ex) {
            // A load failure is written to the log file instead of being thrown to the caller.
            LogFileUtil.getInstance().handleException(ex);
        }
    }

    @Override
    public boolean hasImages() {
        // Returns the checked state of the agreement checkbox; it does not look at the image view.
        return agreeCheckBox.isChecked();
    }

    @Override
    public void showImagePath(String imagePath) {
        // Loads through Universal Image Loader, unlike the Uri path above, which uses Glide; both
        // draw into the same view.
        ImageLoader.getInstance().displayImage(imagePath, letterImageView);
    }

    @Override
    public void showLoading(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showToast3(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.read_convention:
                presenter.uploadDocuments();
                break;
            case R.id.photo:
                presenter.previewDocument();
                break;
            case R.id.save:
                presenter.pickDocument();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (presenter != null) {
                // Results are handled only by the presenter; if it is still null, the result is
                // skipped.
                presenter.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {

        }
    }

    public static void start(Activity context, String corpId, int requestCode) {
        Intent intent = new Intent(context, SubmitDocumentsActivity.class);
        // The corp id is stored under the "documents" extra key, so whoever reads the intent must
        // use that key to get it.
        intent.putExtra("documents", corpId);
        context.startActivityForResult(intent, requestCode);
    }
}
