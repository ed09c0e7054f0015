package com.calnolor.jttxl.androidrn.preload;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;

import java.util.HashMap;
import java.util.Map;

/**
 * 预加载 React Native 组件：提前建好组件的根视图并启动，打开 RN 界面时直接换上，省去加载时间
 */
public class ReactNativePreLoader {

    /**
     * Views here outlive any single activity. Each component name has at most one entry.
     */
    private static final Map<String, ReactRootView> CACHE = new HashMap<String, ReactRootView>();

    /**
     * 预加载组件（已预加载过的不再重复）
     *
     * @param activity      用来取 Application 的界面
     * @param componentName 组件名
     */
    public static void preLoad(Activity activity, String componentName) {
        // Null names are ignored, and a component already cached is not started twice.
        if (componentName == null || CACHE.get(componentName) != null) {
            return;
        }
        // Application context, because the view outlives the activity that triggers the preload.
        ReactRootView rootView = new ReactRootView(activity.getApplicationContext());
        // Requires the Application to implement ReactApplication, or the cast throws.
        rootView.startReactApplication(
                ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager(),
                componentName, null);
        CACHE.put(componentName, rootView);
    }

    /**
     * 取预加载的根视图，没有则为 null
     */
    public static ReactRootView getReactRootView(String componentName) {
        return componentName == null ? null : CACHE.get(componentName);
    }

    /**
     * 把预加载的根视图放进界面；用过之后从缓存移除，下次重新预加载
     */
    public static void replace(Activity activity, String componentName) {
        ReactRootView rootView = getReactRootView(componentName);
        if (rootView == null) {
            return;
        }
        // Detached first, because Android refuses to add a view that still has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        activity.setContentView(rootView);
        // Removed after use, so the next preLoad builds a fresh view.
        CACHE.remove(componentName);
    }

    /**
     * 释放预加载的根视图
     */
    public static void deatchView(String componentName) {
        // Removing before unmounting means a second call for the same name finds nothing.
        ReactRootView rootView = CACHE.remove(componentName);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            rootView.unmountReactApplication();
        }
    }
}
