package com.bramero.library_tbs;

/**
 * Host-app hook through which the library asks for a share to be sent.
 */
public interface NewsListener {


    /**
     * 调用分享接口
     * @param objType
     * @param title
     * @param content
     */
    void weiXinInvitation(int objType, String title, String content);
}
