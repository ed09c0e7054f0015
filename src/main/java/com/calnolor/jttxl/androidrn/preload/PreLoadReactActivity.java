/*
 * Routes the activity's lifecycle, new-intent, result, key and permission callbacks to one
 * PreLoadReactDelegate, built from the component name the subclass supplies. After creation the
 * activity hands itself to ReactNativePreLoader.
 */
package com.calnolor.jttxl.androidrn.preload;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import javax.annotation.Nullable;

/**
 * Base Activity for React Native screens that use a preloaded delegate.
 */
public class PreLoadReactActivity extends ReactActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

  private PreLoadReactDelegate mPreLoadReactDelegate;

  @Nullable
  @Override
  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // ReactActivity takes its delegate from this method. Every forwarding method below
    // dereferences the field set here, so they all depend on it having run first.
    mPreLoadReactDelegate = new PreLoadReactDelegate(this, getMainComponentName());
    return mPreLoadReactDelegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs after the base onCreate and passes this activity together with the component name
    // from the subclass override.
    ReactNativePreLoader.replace(this, getMainComponentName());
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPreLoadReactDelegate.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mPreLoadReactDelegate.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mPreLoadReactDelegate.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // The base handling runs only when the delegate reports that it did not consume the intent.
    if (!mPreLoadReactDelegate.onNewIntent(intent)) {
      super.onNewIntent(intent);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The base onActivityResult is not called; results go only to the delegate.
    mPreLoadReactDelegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Because of the short-circuit, the base onKeyUp runs only when the delegate returns false.
    return mPreLoadReactDelegate.onRNKeyUp(keyCode) || super.onKeyUp(keyCode, event);
  }

  @Override
  public void requestPermissions(
      String[] permissions, int requestCode, PermissionListener listener) {
    mPreLoadReactDelegate.requestPermissions(permissions, requestCode, listener);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    mPreLoadReactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
