/*
 * Callback the feature view uses to close the feature pages and record them as shown.
 */
package com.calnolor.jttxl.version.presenter;

public interface IVersionFeaturePresenter {

    void dismissFeature();
}
