package com.calnolor.jttxl.androidrn.preload;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.PermissionListener;

/**
 * 用预加载根视图的 RN 界面代理：生命周期、返回键、权限回调转给 React Native，退出时释放预加载的视图
 */
public class PreLoadReactDelegate extends ReactActivityDelegate {

    private final String mainComponentName;

    public PreLoadReactDelegate(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
        // The name is kept to release the matching preloaded view on destroy.
        this.mainComponentName = mainComponentName;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After replace() has used the view it is no longer cached, so this call does nothing for
        // that component.
        ReactNativePreLoader.deatchView(mainComponentName);
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 菜单键等交给 RN 处理，返回是否已处理
     */
    public boolean onRNKeyUp(int keyCode) {
        // A bare ACTION_UP event built from the key code alone. Its other event fields keep their
        // defaults.
        return super.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        super.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
