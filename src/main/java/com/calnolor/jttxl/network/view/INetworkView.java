package com.calnolor.jttxl.network.view;

/**
 * 发起网络请求的界面：请求期间显示加载框，结束后关闭，并用提示告诉用户结果。
 */
public interface INetworkView {

    /**
     * 显示加载框
     *
     * @param message 加载提示
     */
    void showLoading(String message);

    /**
     * 关闭加载框
     */
    void hideLoading();

    /**
     * 提示信息（出错或结果）
     *
     * @param message 提示内容
     */
    void showToast3(String message);
}
