/*
 * A callback that receives an activity's result code, request code and data intent.
 */
package com.calnolor.jttxl.createcompany.model;

import android.content.Intent;

public interface IActivityResult {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
