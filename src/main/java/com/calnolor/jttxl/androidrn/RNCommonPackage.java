package com.calnolor.jttxl.androidrn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 把原生模块 RNCommonModel（JS 里叫 RYRctExportObject）注册给 React Native
 */
public class RNCommonPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is made for each React context that asks.
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new RNCommonModel(reactContext));
        return modules;
    }
}
