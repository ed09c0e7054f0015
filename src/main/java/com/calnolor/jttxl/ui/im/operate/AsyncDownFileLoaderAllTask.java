/*
 * Runnable whose run passes entity and type to loader.downloadFile; all three fields must be set
 * first.
 */
package com.calnolor.jttxl.ui.im.operate;

import com.calnolor.jttxl.ui.im.bean.ChatEntity;

class AsyncDownFileLoaderAllTask
    implements Runnable
{

    ChatEntity entity;
    int type;
    AsyncDownFileLoaderAll loader;

    @Override
    public void run()
    {
        loader.downloadFile(entity, type);
    }
}
