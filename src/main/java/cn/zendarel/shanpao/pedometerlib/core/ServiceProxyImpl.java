package cn.zendarel.shanpao.pedometerlib.core;

import android.app.Service;
import android.content.Intent;

import cn.zendarel.shanpao.pedometerlib.StepManager;
import cn.zendarel.shanpao.pedometerlib.utils.PLog;

import dalvik.system.DexClassLoader;

/**
 * 从插件apk中加载计步服务(ServicePlugin)，加载成功后交给宿主服务
 */
public class ServiceProxyImpl {

    /**
     * 插件中计步服务的类名
     */
    public static final String PLUGIN_SERVICE_CLASS = "cn.zendarel.shanpao.pedometer.plugin.StepServicePlugin";

    private final ServiceAttachable mAttachable;

    public ServiceProxyImpl(ServiceAttachable attachable) {
        this.mAttachable = attachable;
    }

    /**
     * 用StepManager缓存的ClassLoader(以宿主包名为key)加载插件服务；
     * 加载失败只打日志，宿主服务仍未attach任何插件
     */
    public void init(Intent intent) {
        // The attachable must also be a Service. This cast sits outside the try, so a
        // ClassCastException from it is not caught.
        Service host = (Service) mAttachable;
        try {
            // A null intent gives a null apkPath, which is passed on unchanged to
            // getDexClassLoader.
            String apkPath = intent != null ? intent.getStringExtra("plugin_path") : null;
            DexClassLoader loader = StepManager.getInstance().getDexClassLoader(host.getPackageName(), apkPath);
            Class<?> clazz = loader.loadClass(PLUGIN_SERVICE_CLASS);
            ServicePlugin plugin = (ServicePlugin) clazz.newInstance();
            // onCreate runs before attach, so the host never holds a plugin that has not been
            // given its service.
            plugin.onCreate(host);
            mAttachable.attach(plugin);
            PLog.p("plugin attached=" + plugin);
        } catch (Throwable e) {
            PLog.p("load plugin failed:" + e);
        }
    }
}
