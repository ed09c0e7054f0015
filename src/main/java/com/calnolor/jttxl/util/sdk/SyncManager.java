/*
 * Coordinates contact backup between the phone and a cloud address book through the contact sync
 * SDK, reporting to an iSyncContactView and a caller-supplied Handler. init builds the shared
 * instance. Its constructor counts contacts at once when a cached session is under 28 days old;
 * otherwise it starts a token login, whose result, when it carries a session, is cached before
 * counting. startSync registers this object as the SDK listener, and the callbacks post their UI
 * work through the static uiHandler. After a successful sync, onSync shows the summary that
 * onHttpResponeText last parsed into resultValues.
 */
package com.calnolor.jttxl.util.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.icloud.im.permission.PermissionManage;
import com.chinamobile.icloud.im.sync.data.ContactAccessor;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.platform.AbAsyncTask;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.icloud.im.sync.platform.ContactSyncManager;
import com.rennodor.utils.NetworkUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.util.Weixin_Tools;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SyncManager implements ContactSyncManager.ContactSyncListener {


    /**
     * Shared by all instances; it is -1 until startSync sees an upload or download action, and
     * other actions keep the previous value. The status and summary text treat anything but 1 as
     * upload.
     */
    public static int syncDirection = -1;// 同步方向：0 上传，1 下载
    private static SyncManager instance = null;
    private final String tag = "SyncManager";
    private ContentValues resultValues;
    private static Handler uiHandler = new Handler();
    private Context context = null;
    private Handler handler;
    private iSyncContactView view;
    private Auth auth;


    private SyncManager(Context context, Handler handler, iSyncContactView view) {
        super();
        this.context = context;
        this.handler = handler;
        this.view = view;

        ContactSyncManager.init(context.getApplicationContext());
        ContactSyncManager.setDebugMode(false);
        ACache cache = ACache.get();
        String session = cache.getAsString("Contactsession");

        // With no stored time this stays 0, so the age check fails and a login follows even when a
        // session string exists.
        long time = 0l;
        if (cache.getAsObject("ContactTime") != null) {
            time = (long) cache.getAsObject("ContactTime");
        }

        // 28 days in milliseconds is 2,419,200,000, which is above the int maximum, so the 1000L
        // keeps the product in long. A session saved 27 days ago goes straight to counting; one
        // saved 29 days ago triggers a login.
        if (session != null && !(System.currentTimeMillis() - time > 1000L * 60 * 60 * 24 * 28)) {
            sendSyncCounts();
        } else {    //获取session
            loginByToken();
        }
    }


    public void sendSyncCounts() {//查询云端和本地通讯录
        // The SDK count calls return their numbers directly, so they run off the UI thread. The
        // constructor's handler receives what = 1, arg1 = local count and arg2 = remote count.
        new Thread() {
            public void run() {
                // Uses this object rather than the static instance, so it reads the instance that
                // started the count.
                int locCounts = SyncManager.this.getLocalCount();
                int remoteCounts = SyncManager.this.getRemoteCount();
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = locCounts;
                msg.arg2 = remoteCounts;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The constructor may already start a count or login; instance is assigned before device
     * registration is checked.
     */
    public static void init(Context context, Handler handler, iSyncContactView view) {
        // Each call replaces the shared instance; getInstance returns null until the first call.
        instance = new SyncManager(context, handler, view);
        if (!ContactSyncManager.getRegisterStatus(context)) {
            ContactSyncManager.registerDevice(context, instance.getChannelId(), instance.getApkVersion(), new PermissionManage.ICheckPermission() {
                @Override
                public void result(String[] strings) {

                }
            });
        }
    }

    public void startSync(Context context, ContactSyncManager.SyncAction action) {

        // Without a network nothing starts, and syncDirection keeps its old value.
        if (!NetworkUtils.isAvailable(context)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.showMessage("网络异常，请检查网络");

                }
            });
        } else {

            if (action == ContactSyncManager.SyncAction.CONTACT_UPLOAD) {
                syncDirection = 0;
            } else if (action == ContactSyncManager.SyncAction.CONTACT_DOWNLOAD) {
                syncDirection = 1;
            }


            // The listener is set before the task starts so that this task's callbacks reach this
            // instance.
            ContactSyncManager.getInstance().setContactSyncListener(SyncManager.this);
            ContactSyncManager.getInstance().startSyncTask(getAuth(), action);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SyncManager.syncDirection == 1) {
                        view.showStatus("正在下载...");
                    } else {
                        view.showStatus("正在上传...");
                    }
                }
            });
        }

    }

    public static SyncManager getInstance() {
        return instance;
    }


    public Auth getAuth() {
        ACache cache = ACache.get();
        String session = cache.getAsString("Contactsession");
        // A cached Auth is kept only while its result code is 1; otherwise it is rebuilt from the
        // stored session. With no session stored, the existing auth, possibly null, is returned
        // unchanged.
        if (auth == null || auth.getResult_code() != 1) {
            if (session != null) {
                auth = new Auth();
                auth.setSession(session);
                auth.setApkVersion(getApkVersion());
                auth.setChannelId(getChannelId());
                auth.setDeviceId(ContactSyncManager.getDeviceId(context));
            }

        }
        return auth;
    }


    public void loginByToken() {
        // This Auth has no session; the login obtains one, and its response is handled by
        // MyAsyncTaskImpl.onAsyncTaskResult rather than returned here.
        Auth auth = new Auth();
        auth.setApkVersion(getApkVersion());
        auth.setChannelId(getChannelId());
        auth.setDeviceId(ContactSyncManager.getDeviceId(context));
        ContactSyncManager.getInstance().loginByOtherToken(auth, getLoginToken(), "RCS", "131002", null, (MyAsyncTaskImpl) new MyAsyncTaskImpl().setAction("RCS"));
    }


    public String getLoginToken() {

        return LoginUtil.fetchSignToken();
    }


    public String getApkVersion() {
        return Weixin_Tools.getInstance().getVersionName(context);

    }


    public String getChannelId() {
        return "621000";
    }


    @Override
    public void onAuthSession(final Auth auth, boolean ifToken) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only result code 0 leads to a notice and a fresh token login; other codes do
                // nothing here.
                if (auth.getResult_code() == 0) {
                    view.showMessage("正在获取云端信息，请稍后");
                    loginByToken();
                }
            }
        });
    }


    @Override
    public void onPreExecuteAuthSession(Auth auth) {
        Log.e("SyncManager", "onPreExecuteAuthSession");
        uiHandler.post(new Runnable() {

            @Override
            public void run() {

            }
        });
    }


    @Override
    public void onProgress(Auth auth, final ContactSyncManager.ContactAction action, final int curr, final int total) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Maps each phase onto a band of 0–100: read 10–50, add 50–80, update 80–95,
                // delete 95–100. Adding item 5 of 10 gives 50 + 0.5 * 30 = 65. Because of the
                // float cast, a total of 0 gives infinity or NaN instead of throwing.
                float per = 0;
                Log.e("contact_Action", String.valueOf(action));
                if (action == ContactSyncManager.ContactAction.CONTACT_ACTION_ADD) {
                    per = 50 + (((float) curr) / total) * 30;
                } else if (action == ContactSyncManager.ContactAction.CONTACT_ACTION_UPDATE) {
                    per = 80 + (((float) curr) / total) * 15;
                } else if (action == ContactSyncManager.ContactAction.CONTACT_ACTION_DELETE) {
                    per = 95 + (((float) curr) / total) * 5;
                } else if (action == ContactSyncManager.ContactAction.CONTACT_ACTION_READ) {
                    per = 10 + (((float) curr) / total) * 40;
                }
            }
        });
    }

    public int getRemoteCount() {
        return ContactSyncManager.getInstance().getRemoteContactCounts(getAuth());
    }

    public int getLocalCount() {
        return ContactAccessor.getInstance().getLocalContactsCount(context);
    }


    @Override
    public void onExecuting(Auth auth, ContactSyncManager.SyncAction action) {


    }


    @Override
    public boolean isContactCanReadAndWrite() {
        return true;
    }


    @Override
    public void onSync(Auth auth, ContactSyncManager.SyncAction action, final boolean success) {
    	
        Log.e(tag, "onSync");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    view.showMessage("同步成功");

                    // Queued as a second runnable, so the change summary runs after the current
                    // runnable has shown the success message.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A download reports local changes (locadd, locreplace, locdelete);
                            // every other direction reports server changes.
                            if (SyncManager.syncDirection == 1) {
                                Object locadd = resultValues.get("locadd");
                                Object locreplace = resultValues.get("locreplace");
                                Object locdelete = resultValues.get("locdelete");
                                view.showMessage("本地通讯录：\n增加" + locadd + "条；修改" + locreplace + "条；删除" + locdelete + "条");
                            } else {
                                Object serverAddIds = resultValues.get("serverAddIds");
                                Object serverUpdateIds = resultValues.get("serverUpdateIds");
                                Object serverDeleteIds = resultValues.get("serverDeleteIds");
                                view.showMessage("云端通讯录：\n增加" + serverAddIds + "条；修改" + serverUpdateIds + "条；删除" + serverDeleteIds + "条");
                            }
                        }
                    });

                    sendSyncCounts();
                } else {
                    view.showMessage("\u036c同步失败");
                }
            }
        });

    }


    @Override
    public void onThrowException(Auth auth, final ContactSyncManager.SyncAction action, final Exception e) {

        Log.e("SyncManager", "onThrowException");

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // An IOException turns off the SDK's retry before the error text is shown.
                if (e instanceof IOException) {
                    ContactManager.getInstance().setRetry(false);
                }

                String message = e.getMessage();
                view.showMessage(message != null ? message : e.toString());
            }
        });
    }


    @Override
    public void onHttpResponeText(String sucMsg, String tag) {

        // The tag is ignored. Each response text replaces the previous summary, even when it holds
        // none of the known keys and parses to an empty set.
        this.resultValues = parseResult(sucMsg);
    }

    /**
     * Parses key:value lines. For example, "serverAddIds:3\nfoo:9\ndelete:2" yields serverAddIds=3
     * and locdelete=2 and skips the unknown key; null input returns null rather than an empty set.
     */
    public static ContentValues parseResult(String sucMsg) {
        // add:0
        // replace:1
        // delete:1
        ContentValues values = null;
        Pattern pattern = Pattern.compile(":");
        Pattern patternn = Pattern.compile("\n");
        if (sucMsg != null) {
            values = new ContentValues();
            String[] msg = patternn.split(sucMsg);
            for (String m : msg) {
                // Only the text before the first colon is the key and only the next piece is the
                // value, so in "a:b:c" the c is dropped. Lines without a colon are skipped, and a
                // repeated key overwrites the earlier value.
                String[] msgItem = pattern.split(m);
                if (msgItem.length > 1) {
                    // add is compared case-sensitively and the other keys case-insensitively; the
                    // local keys are stored with a loc prefix, the server keys under their own
                    // names.
                    if (msgItem[0].equals("add")) {
                        values.put("locadd", msgItem[1]);
                    } else if (msgItem[0].equalsIgnoreCase("replace")) {
                        values.put("locreplace", msgItem[1]);
                    } else if (msgItem[0].equalsIgnoreCase("delete")) {
                        values.put("locdelete", msgItem[1]);
                    } else if (msgItem[0].equalsIgnoreCase("serverAddIds")) {
                        values.put("serverAddIds", msgItem[1]);
                    } else if (msgItem[0].equalsIgnoreCase("serverUpdateIds")) {
                        values.put("serverUpdateIds", msgItem[1]);
                    } else if (msgItem[0].equalsIgnoreCase("serverDeleteIds")) {
                        values.put("serverDeleteIds", msgItem[1]);
                    } else {
                        continue;
                    }
                }
            }
        }
        return values;
    }

    @Override
    public void onSyncFailData(List list) {

    }

    @Override
    public void onRunning() {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                view.showMessage("上次任务尚未完成，请稍后再试");

            }
        });
    }


    public interface updataText {

    }

    /**
     * Non-static, so the result handler can call the enclosing instance's sendSyncCounts.
     */
    public class MyAsyncTaskImpl extends AbAsyncTask {

        @Override
        public void onPreAsyncTask(String action) {

            Log.e("rcs", "action:" + action);

        }

        @Override
        public void onAsyncTaskResult(String action, String result) {
            Log.e("rcs", "action:" + action + "  " + "Result:" + result);
            try {
                // Expects an object that holds a result object; without one nothing is cached and
                // no count starts, and malformed JSON is only logged by the catch below.
                JSONObject resu = new JSONObject(result);
                JSONObject results = resu.optJSONObject("result");
                if (results != null) {
                    String session = results.optString("session");
                    String uid = results.optString("user_id");
                    ACache cache = ACache.get();
                    cache.put("Contactsession", session);
                    // This is the time that the constructor's 28-day check measures against.
                    cache.put("ContactTime", System.currentTimeMillis());
                    sendSyncCounts();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
