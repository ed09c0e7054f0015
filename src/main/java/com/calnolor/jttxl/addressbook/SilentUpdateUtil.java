package com.calnolor.jttxl.addressbook;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.model.UpdateBackgroundModel;
import com.calnolor.jttxl.addressbook.task.UpdateBackGroundService;

/**
 * 通讯录静默更新：后台更新开关打开且待更新条数在静默阈值内时，启动后台更新服务。
 */
public class SilentUpdateUtil {

    private SilentUpdateUtil() {
    }

    public static SilentUpdateUtil getInstance() {
        return SilentUpdateUtilHolder.instance;
    }

    /**
     * 单例实现
     */
    private static class SilentUpdateUtilHolder {
        /**
         * Created when getInstance first loads the holder class. JVM class initialisation makes
         * this thread-safe.
         */
        private static SilentUpdateUtil instance = new SilentUpdateUtil();
    }

    public void startUpdate() {
        UpdateBackgroundModel model = UpdateBackgroundModel.getInstance();
        // Both conditions must hold. Otherwise nothing happens here and no update runs.
        if (model.isBackground() && model.isWithinSilentLimit()) {
            // Started with the application context, so the start does not depend on the calling
            // screen.
            UpdateBackGroundService.start(VWeChatApplication.getInstance());
        }
    }
}
