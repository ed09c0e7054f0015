/*
 * Singleton that runs contact update checks one at a time on a single worker thread and turns the
 * task's callbacks into listener events and broadcasts. update submits an AddressCheckTask with
 * this object as its callback. Each outcome callback first runs handleUpdateBox, which reads the
 * per-user update box setting and either hands queued contact names to WeixinService or clears the
 * pending count. The ready flag is cleared on submit and set again by handleUpdateBox, so a second
 * check is not queued while one runs. Listener calls fall back to a do-nothing proxy when no
 * listener is set.
 */
package com.calnolor.jttxl.addressbook.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.model.UpdateBackgroundModel;
import com.calnolor.jttxl.addressbook.task.UpdateBackGroundService;
import com.calnolor.jttxl.addressbook.view.IUpdateTaskListener;
import com.calnolor.jttxl.ui.address.db.AddressCheckTask;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateTaskPresenter implements ITaskListener, IUpdateTaskPresenter {

    private UpdateTaskPresenter() {
    }

    public static UpdateTaskPresenter getInstance() {
        return UpdateTaskPresenterHolder.instance;
    }

    /**
     * 单例实现
     */
    private static class UpdateTaskPresenterHolder {
        private static UpdateTaskPresenter instance = new UpdateTaskPresenter();
    }

    /**
     * One worker thread, so queued checks run one after another, never together.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private IUpdateTaskListener listener;
    /**
     * Used whenever no listener is set; it reports state 1.
     */
    private IUpdateTaskListener defaultListener = new IUpdateTaskListener.Proxy();
    /**
     * Cleared when a check is submitted and set again when the update box is handled, so a second
     * check waits until the first one ends.
     */
    private boolean ready = true;

    private IUpdateTaskListener getListener() {
        return listener == null ? defaultListener : listener;
    }

    public void setListener(IUpdateTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // Success and completion both reset the pending count and broadcast that nothing new is
        // waiting, then notify the listener.
        handleUpdateBox();
        clearUpdateState();
        getListener().onFinish();
    }

    @Override
    public void onMessage(String msg) {
        getListener().onMessage(msg);
    }

    @Override
    public void onNetworkError() {
        // Failure outcomes keep the pending count and broadcast the update box state, so the
        // pending update can still be shown.
        handleUpdateBox();
        sendHasNewBroadcast();
        getListener().onError("网络异常,通讯录更新失败!");
    }

    @Override
    public void onTimeout() {
        handleUpdateBox();
        sendHasNewBroadcast();
        getListener().onError("通讯录更新任务超时!");
    }

    @Override
    public void onNoData() {
        handleUpdateBox();
        sendHasNewBroadcast();
        getListener().onError(null);
    }

    @Override
    public void onProgress(int progress) {
        getListener().onProgress(progress);
    }

    @Override
    public void onComplete() {
        handleUpdateBox();
        clearUpdateState();
        getListener().onComplete();
    }

    @Override
    public void setUpdateCount(int count) {
        // Counts above the silent limit are not stored and do not start the service; with limit
        // 500, a count of 600 leaves the old count in place.
        if (count <= UpdateBackgroundModel.getInstance().getSilentLimit()) {
            UpdateBackgroundModel.getInstance().setUpdateCount(count);
            if (UpdateBackgroundModel.getInstance().isBackground()) {
                UpdateBackGroundService.start(VWeChatApplication.getInstance());
            }
        }
    }

    @Override
    public int getState() {
        return getListener().getState();
    }

    /**
     * Re-sends the has-new broadcast based on the current update box setting.
     */
    public void refreshUpdateBox() {
        sendHasNewBroadcast();
    }

    @Override
    public void onNoUpdate() {
        handleUpdateBox();
        sendHasNewBroadcast();
        getListener().onError(null);
    }

    /**
     * 按更新盒子开关广播是否有新的更新
     */
    private void sendHasNewBroadcast() {
        String address_book_update_box =
                SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),
                        LoginUtil.getCurrentUserName() + "address_book_update_box");
        Intent intent = new Intent("com.calnolor.jttxl.V1");
        intent.putExtra("type", 20);
        // A missing or empty setting counts as "true". Any other value clears the state and
        // returns before sending, so only clearUpdateState's own false broadcast goes out.
        if (!TextUtils.isEmpty(address_book_update_box)) {
            if (!address_book_update_box.equals("true")) {
                clearUpdateState();
                intent.putExtra("isHasNew", false);
                return;
            } else {
                intent.putExtra("isHasNew", true);
            }
        } else {
            intent.putExtra("isHasNew", true);
        }
        VWeChatApplication.getInstance().sendBroadcast(intent);
    }

    private void clearUpdateState() {
        UpdateBackgroundModel.getInstance().setUpdateCount(0);
        Intent intent = new Intent("com.calnolor.jttxl.V1");
        intent.putExtra("type", 20);
        intent.putExtra("isHasNew", false);
        VWeChatApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void update(IUpdateTaskListener listener) {
        // The state is read before the listener is replaced so that a change of listener state can
        // be detected.
        int state = getListener().getState();
        setListener(listener);
        // While a check is running, another is queued only if the new listener's state is 2 and
        // the old one's was different, e.g. the background listener (3) replaced by one with state
        // 2.
        if (ready) {
            ready = false;
            executor.execute(new AddressCheckTask(this));
        } else if (getListener().getState() == 2 && state != getListener().getState()) {
            executor.execute(new AddressCheckTask(this));
        }
    }

    /**
     * 按更新盒子开关提交待处理联系人或清除更新状态
     */
    private void handleUpdateBox() {
        String address_book_update_box =
                SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),
                        LoginUtil.getCurrentUserName() + "address_book_update_box");
        // A missing or empty setting behaves like "true".
        if (!TextUtils.isEmpty(address_book_update_box)) {
            if (address_book_update_box.equals("true")) {
                submitPendingContacts();
            } else {
                clearUpdateState();
                ready = true;
            }
        } else {
            submitPendingContacts();
        }
    }

    private void submitPendingContacts() {
        // Any exception is printed and swallowed, so ready is still set back to true afterwards
        // and later checks are not blocked.
        try {
            List<String> list = new ArrayList<>();
            // Names are copied and the shared list is cleared before they are used; nothing
            // happens when the list is empty.
            if (VWeChatApplication.getInstance().stringList.size() > 0) {
                list.addAll(VWeChatApplication.getInstance().stringList);
                VWeChatApplication.getInstance().stringList.clear();
                WeixinService ser = new WeixinService();
                ser.setActivated(list);
                VWeChatApplication.getInstance().setForeground(false);
                VWeChatApplication.getInstance().sendBroadcast(new Intent("com.bramero.WeixinAddressActivity"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ready = true;
    }
}
