package com.calnolor.jttxl.ui.address;

import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import java.util.List;

/**
 * Runs the user search off the UI thread, stores the resulting stack, then reports the top entry
 * on the UI thread.
 */
class QuckeUserLocationUtil$2 extends Thread {
    List results;
    QuckeUserLocationUtil owner;

    @Override
    public void run() {
        owner.userManager.reset();
        owner.userManager.setWeixinService(owner.weixinService);
        owner.userManager.checkUser(owner.currentInfo);
        try {
            // Failure to insert at index 1 is ignored and the stack is kept as it was.
            owner.resultStack.add(1, owner.currentInfo);
        } catch (Exception e) {
        }
        results.clear();
        results.addAll(owner.userManager.getResults());
        owner.userStack.clear();
        owner.userStack.addAll(owner.resultStack);

        owner.commitStack();
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The last element is the top of the stack; an empty stack reports nothing.
                int idx = owner.resultStack.size() - 1;
                if (idx < 0) {
                    return;
                }

                WeixinInfo info = owner.resultStack.get(idx);
                String uid = info.getId();
                String enterpriseId = info.getCorpId();
                owner.onUserSelected(uid, enterpriseId);

            }
        });

    }

}
