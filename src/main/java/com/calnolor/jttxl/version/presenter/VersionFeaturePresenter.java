/*
 * Opens the feature dialog from its constructor when VersionModel says features are due. When the
 * dialog asks to close, it dismisses the dialog and marks the features shown for this version and
 * user.
 */
package com.calnolor.jttxl.version.presenter;

import android.app.Activity;

import com.calnolor.jttxl.version.model.VersionModel;
import com.calnolor.jttxl.version.view.IVersionFeatureView;
import com.calnolor.jttxl.version.view.VersionFeatureDialog;

public class VersionFeaturePresenter implements IVersionFeaturePresenter {

    private IVersionFeatureView featureView;

    public VersionFeaturePresenter(Activity activity) {
        // featureView is set only in this branch, when the dialog is actually shown.
        if (VersionModel.getInstance().shouldShowFeatures())
            featureView = new VersionFeatureDialog()
                    .showDialog(VersionModel.getInstance().getFeatureImages(),
                            activity,
                            this);
    }

    @Override
    public void dismissFeature() {
        featureView.dismiss();
        // Marking after dismissal makes shouldShowFeatures return false for this version and user
        // from now on.
        VersionModel.getInstance().markFeatureShown();
    }
}
