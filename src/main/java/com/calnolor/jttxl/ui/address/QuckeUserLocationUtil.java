/*
 * Finds where a chosen user sits in the organization tree and keeps the resulting path as a stack.
 * The stack is cached both in the static in-memory stackCache and on disk through ACache, under a
 * key built from the current enterprise's department name and short number. The constructor builds
 * that key, then loads the saved stack on a background thread. A UserSearchThread runs the
 * FindUserManager search and copies resultStack into userStack. It then commits the stack to both
 * caches and, on the UI thread, passes the top entry's id and corp id to the subclass's
 * onUserSelected.
 */
package com.calnolor.jttxl.ui.address;

import android.app.Activity;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

public abstract class QuckeUserLocationUtil {
    /**
     * Shared by every instance and thread; Hashtable's methods are synchronized.
     */
    public static Hashtable<String, MyStack<WeixinInfo>> stackCache = new Hashtable<String, MyStack<WeixinInfo>>();
    /**
     * Static, so each new instance's constructor overwrites the key that all instances use.
     */
    public static String cacheKey;
    public static boolean cacheEnabled = true;
    FindUserManager userManager;
    static ACache cache = ACache.getDefault();
    Stack<WeixinInfo> resultStack;
    public MyStack<WeixinInfo> userStack = new MyStack<WeixinInfo>();
    public Activity activity;

    /**
     * Read when the class loads and refreshed each time the cache key is built.
     */
    public static String shortPhoneNumber = LoginUtil.findCurrentEnterpriseInfo().getShortPhoneNumber();
    WeixinInfo currentInfo;
    WeixinService weixinService = new WeixinService();

    /**
     * The key must be built before loadCachedStack, because its thread reads cacheKey.
     */
    public QuckeUserLocationUtil() {
        buildCacheKey();
        loadCachedStack();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private void loadCachedStack() {
        // stackCache is filled only after this thread has read the disk cache, so code that runs
        // right after construction may not find the entry yet; any failure, including a bad cast,
        // removes the entry.
        Thread t = new Thread() {
            @Override
            public void run() {

                try {

                    MyStack<WeixinInfo> stack = (MyStack<WeixinInfo>) cache
                            .getAsObject(cacheKey);
                    if (stack != null) {
                        stackCache.put(cacheKey, stack);
                    }

                } catch (Exception e) {
                    try {
                        stackCache.remove(cacheKey);
                    } catch (Exception e2) {
                    }
                }
            }
        };
        t.start();
    }

    boolean loading = false;

    /**
     * Writes userStack to the disk cache and reads it straight back, stores that copy in
     * stackCache and rebuilds userStack from it, so the map and userStack end up as separate
     * stacks with the same items.
     */
    public void syncStack() {

        cache.put(cacheKey, userStack);
        MyStack<WeixinInfo> stack = (MyStack<WeixinInfo>) cache.getAsObject(cacheKey);
        try {
            stackCache.put(cacheKey, stack);
            userStack = new MyStack<WeixinInfo>();
            userStack.addAll(stack);
        } catch (Exception e) {
            stackCache.remove(cacheKey);
            stackCache.put(cacheKey, stack);
            userStack.addAll(stack);
        }
        loading = false;
    }

    /**
     * Only a non-empty userStack is put into the map here; syncStack then runs in every case,
     * writing userStack to disk and replacing the map entry with the read-back copy.
     */
    public void commitStack() {
        MyStack<WeixinInfo> stack = null;
        try {
            if (userStack.size() > 0) {
                stack = stackCache.get(cacheKey);
                stackCache.remove(cacheKey);
                stackCache.put(cacheKey, userStack);
            }

        } catch (Exception e) {
            if (userStack.size() > 0) {
                stackCache.put(cacheKey, userStack);
            }

        }
        syncStack();
    }

    /**
     * 由部门名称和短号生成快捷联系人缓存的key
     */
    void buildCacheKey() {
        // The key is a fixed prefix followed by the department name and the short number, so two
        // users share a cached stack only when both match; shortPhoneNumber is refreshed first.
        shortPhoneNumber = LoginUtil.findCurrentEnterpriseInfo().getShortPhoneNumber();
        cacheKey = "1wodekeyE" + "123456"
                + LoginUtil.findCurrentEnterpriseInfo().getDepartmentName()
                + shortPhoneNumber;
        cacheKey.trim();
    }


    /**
     * 处理点击
     * @param uid 选择的id
     * @param enterpriseId enterpriseId
     */
    public abstract void onUserSelected(String uid,String enterpriseId);

    /**
     * Before start, owner and results must be set, and the owner's userManager, resultStack,
     * currentInfo and activity must be non-null.
     */
    static class UserSearchThread extends Thread {
        List results;
        QuckeUserLocationUtil owner;

        @Override
        public void run() {
            // Clears the static found flag left by any earlier search before starting a new one.
            owner.userManager.reset();
            owner.userManager.setWeixinService(owner.weixinService);
            owner.userManager.checkUser(owner.currentInfo);
            try {
                // Inserting at index 1 needs at least one element already. With an empty
                // resultStack, add(1, …) throws IndexOutOfBoundsException, the catch swallows it,
                // and currentInfo is not added.
                owner.resultStack.add(1, owner.currentInfo);
            } catch (Exception e) {
            }
            results.clear();
            results.addAll(owner.userManager.getResults());
            owner.userStack.clear();
            owner.userStack.addAll(owner.resultStack);

            // The commit runs before the UI callback is posted, so both caches hold the new path
            // when onUserSelected fires.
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

}
