/*
 * Lets the presenter close the feature view without depending on its class.
 */
package com.calnolor.jttxl.version.view;

public interface IVersionFeatureView {

    void dismiss();
}
