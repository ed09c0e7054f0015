/*
 * Lets the user pick or photograph a document image, upload it and return the resulting path to
 * the caller. The constructor reads an earlier path from the "documents" extra and displays it.
 * previewDocument opens a chooser offering the gallery and the camera, and onActivityResult turns
 * the returned image into selectedFile. pickDocument then uploads that file through
 * SubmitDocumentsModel, whose result reaches submitListener, or finishes at once when only the
 * earlier path exists. Both routes end in finishSubmit.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.BaseBrowserActivity;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.model.ISubmitDocumentsModel;
import com.calnolor.jttxl.managecompany.model.impl.SubmitDocumentsModel;
import com.calnolor.jttxl.managecompany.presenter.ISubmitDocumentsPresenter;
import com.calnolor.jttxl.managecompany.view.ISubmitDocumentsView;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.network.utils.ToastUtils;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubmitDocumentsPresenter implements ISubmitDocumentsPresenter {

    private Activity activity;
    private ISubmitDocumentsView view;
    private ISubmitDocumentsModel model;
    private File selectedFile;
    /**
     * Target file of the latest camera intent; it is used when a result comes back without Intent
     * data.
     */
    private String capturePath;
    /**
     * Path already on record, supplied by the caller; it lets the screen finish without a new
     * upload.
     */
    private String documentsPath;

    public SubmitDocumentsPresenter(Activity activity, ISubmitDocumentsView view) {
        this.activity = activity;
        this.view = view;
        SubmitDocumentsModel model = new SubmitDocumentsModel();
        model.setSubmitListener(submitListener);
        this.model = model;
        documentsPath = activity.getIntent().getStringExtra("documents");
        if (StringUtils.isNotEmpty(documentsPath)) {
            view.showImagePath(URLConnect.resolveUrl(documentsPath));
        }
    }

    @Override
    public void pickDocument() {
        // The checks run in order. view.hasImages() must be true, and then an existing selected
        // file is uploaded. With no file, an empty documentsPath asks for a photo; otherwise the
        // screen finishes with the earlier path kept, returning RESULT_OK without an "info" extra.
        if (!view.hasImages()) {
            view.showToast3("请同意" + activity.getResources().getString(R.string.vwt_services_protocols));
        } else if (selectedFile != null && selectedFile.exists()) {
            view.showLoading(null);
            model.submitDocument(selectedFile);
        } else if (StringUtils.isEmpty(documentsPath)) {
            view.showToast3("请选择照片！");
        } else {
            finishSubmit(null);
        }
    }

    @Override
    public void previewDocument() {
        Intent chooserIntent = createPickerIntent();
        activity.startActivityForResult(chooserIntent, 17);
    }

    @Override
    public void uploadDocuments() {
        Intent intent = new Intent(activity, ServiceBrowserActivity.class);
        // The relative agreement page goes through URLConnect.buildUniqueUrl and is then handed to
        // ServiceBrowserActivity under "url".
        String url = "/h5/html/agreeMent/index.html";
        url = URLConnect.buildUniqueUrl(url);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result is handled here whatever its request code; 17 is the only code this
        // class starts an activity for a result with.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data == null ? null : data.getData();
            // With no Intent data, as when the camera writes to EXTRA_OUTPUT, the image is found
            // from capturePath and mapped to a content URI.
            if (data == null && StringUtils.isNotEmpty(capturePath)) {
                uri = BaseBrowserActivity.getImageContentUri(activity, new File(capturePath));
            }
            if (uri != null) {
                view.onImageSelected(uri);
            }
            // A null or unresolvable URI makes getPathFromUri return null. new File(null) then
            // throws, the error is only logged, and selectedFile is cleared.
            try {
                selectedFile = new File(getPathFromUri(uri));
            } catch (Exception e) {
                selectedFile = null;
                LogFileUtil.getInstance().handleException(e);
            }
        }
    }

    private Intent createPickerIntent() {
        // capturePath is cleared and then set again by createCameraIntent through
        // createChooserIntent, so it names the file for the chooser being built.
        capturePath = "";
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooserIntent = createChooserIntent();
        chooserIntent.putExtra(Intent.EXTRA_INTENT, photoPickerIntent);
        return chooserIntent;
    }

    private Intent createChooserIntent() {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        List<Intent> extraIntents = new ArrayList<>();
        extraIntents.add(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Intent[extraIntents.size()]));
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择");
        return chooserIntent;
    }

    private Intent createCameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Photos go into DCIM/Camera, which is created if missing, under the name <current
        // millis>.jpg.
        File cameraFile = new File(directory.getAbsolutePath() + File.separator + "Camera");
        if (!cameraFile.exists()) {
            cameraFile.mkdirs();
        }
        capturePath = cameraFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        return intent;
    }

    /**
     * A URI without a scheme, or with the file scheme, gives its path. A content URI gives the
     * DATA column of the first row. A null URI or any other scheme gives null.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    IBusinessListener submitListener = new IBusinessListener() {
        @Override
        public void onJsonResult(JSONObject result) {
            view.hideLoading();
            // A null result gives a null path, so finishSubmit adds no "info" extra.
            String path = result != null ? result.getString("officialPath") : null;
            finishSubmit(path);
        }

        @Override
        public void onHttpResponse(HttpResponse response) {
            view.hideLoading();
            ToastUtils.showResponseMessage(view, response, "提交失败");
        }
    };

    /**
     * Used both after a fresh upload and when the existing path is kept; "info" is added only for
     * a non-empty path.
     */
    private void finishSubmit(String path) {
        view.showToast3("提交成功");
        Intent data = new Intent();
        if (StringUtils.isNotEmpty(path)) {
            data.putExtra("info", path);
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
