package com.chinamobile.icloud.im.sync.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.chinamobile.icloud.im.permission.PermissionManage;
import com.chinamobile.icloud.im.sync.data.ContactAccessor;
import com.chinamobile.icloud.im.sync.model.Auth;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for the China Mobile contact-backup SDK (its cloud service can't be had): the called
 * members only. The "cloud" copy is a snapshot file in the app's private storage, one per
 * device; uploading writes the phone's contacts to it, downloading adds the snapshot's missing
 * contacts back to the phone.
 */
public class ContactSyncManager {

    public enum SyncAction {
        CONTACT_UPLOAD, CONTACT_DOWNLOAD
    }

    public enum ContactAction {
        CONTACT_ACTION_READ, CONTACT_ACTION_ADD, CONTACT_ACTION_UPDATE, CONTACT_ACTION_DELETE
    }

    /**
     * Progress and results of a sync task (called on the task's thread).
     */
    public interface ContactSyncListener {
        void onAuthSession(Auth auth, boolean ifToken);

        void onPreExecuteAuthSession(Auth auth);

        void onProgress(Auth auth, ContactAction action, int curr, int total);

        void onExecuting(Auth auth, SyncAction action);

        boolean isContactCanReadAndWrite();

        void onSync(Auth auth, SyncAction action, boolean success);

        void onThrowException(Auth auth, SyncAction action, Exception e);

        void onHttpResponeText(String text, String tag);

        void onSyncFailData(List list);

        void onRunning();
    }

    private static final String PREFS = "icloud_sync";
    private static final ContactSyncManager instance = new ContactSyncManager();
    private static Context appContext;
    private static boolean debug;

    private ContactSyncListener listener;

    public static ContactSyncManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getRegisterStatus(Context context) {
        return prefs(context).getBoolean("registered", false);
    }

    public static void registerDevice(Context context, String channelId, String apkVersion,
            PermissionManage.ICheckPermission callback) {
        prefs(context).edit().putBoolean("registered", true).putString("channelId", channelId).commit();
        if (callback != null) {
            callback.result(new String[0]);
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public void setContactSyncListener(ContactSyncListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a session for the token: the task gets {"result":{"session":..,"user_id":..}}.
     */
    public void loginByOtherToken(final Auth auth, final String token, String type, String appKey,
            String extra, final AbAsyncTask task) {
        new Thread() {
            public void run() {
                String action = task == null ? null : task.getAction();
                if (task != null) {
                    task.onPreAsyncTask(action);
                }
                String result;
                try {
                    JSONObject inner = new JSONObject();
                    if (token != null && token.length() > 0) {
                        inner.put("session", UUID.randomUUID().toString().replace("-", ""));
                        inner.put("user_id", auth == null ? "" : auth.getDeviceId());
                    }
                    result = new JSONObject().put("result", inner).toString();
                } catch (Exception e) {
                    result = "{}";
                }
                if (task != null) {
                    task.onAsyncTaskResult(action, result);
                }
            }
        }.start();
    }

    /**
     * Contacts in the cloud copy.
     */
    public int getRemoteContactCounts(Auth auth) {
        return readSnapshot().size();
    }

    public void startSyncTask(final Auth auth, final SyncAction action) {
        new Thread() {
            public void run() {
                ContactSyncListener l = listener;
                try {
                    if (l != null) {
                        l.onExecuting(auth, action);
                        l.onRunning();
                    }
                    Map<String, String> local = ContactAccessor.getInstance().readLocalContacts(appContext);
                    if (l != null) {
                        l.onProgress(auth, ContactAction.CONTACT_ACTION_READ, local.size(), local.size());
                    }
                    Map<String, String> cloud = readSnapshot();
                    String text;
                    if (action == SyncAction.CONTACT_UPLOAD) {
                        int add = 0;
                        int update = 0;
                        for (Map.Entry<String, String> e : local.entrySet()) {
                            String old = cloud.get(e.getKey());
                            if (old == null) {
                                add++;
                            } else if (!old.equals(e.getValue())) {
                                update++;
                            }
                        }
                        int delete = 0;
                        for (String name : cloud.keySet()) {
                            if (!local.containsKey(name)) {
                                delete++;
                            }
                        }
                        writeSnapshot(local);
                        text = "serverAddIds:" + add + "\nserverUpdateIds:" + update + "\nserverDeleteIds:" + delete;
                    } else {
                        int add = 0;
                        int total = cloud.size();
                        int done = 0;
                        for (Map.Entry<String, String> e : cloud.entrySet()) {
                            done++;
                            if (!local.containsKey(e.getKey())
                                    && ContactAccessor.getInstance().addLocalContact(appContext, e.getKey(), e.getValue())) {
                                add++;
                            }
                            if (l != null) {
                                l.onProgress(auth, ContactAction.CONTACT_ACTION_ADD, done, total);
                            }
                        }
                        text = "add:" + add + "\nreplace:0\ndelete:0";
                    }
                    if (l != null) {
                        l.onHttpResponeText(text, action.name());
                        l.onSync(auth, action, true);
                    }
                } catch (Exception e) {
                    if (l != null) {
                        l.onThrowException(auth, action, e);
                        l.onSync(auth, action, false);
                    }
                }
            }
        }.start();
    }

    private File snapshotFile() {
        return new File(appContext.getFilesDir(), "icloud_contacts_" + getDeviceId(appContext) + ".json");
    }

    private synchronized Map<String, String> readSnapshot() {
        Map<String, String> contacts = new LinkedHashMap<String, String>();
        if (appContext == null) {
            return contacts;
        }
        File file = snapshotFile();
        if (!file.exists()) {
            return contacts;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contacts.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // unreadable snapshot: empty cloud copy
        }
        return contacts;
    }

    private synchronized void writeSnapshot(Map<String, String> contacts) throws IOException {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> e : contacts.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            FileOutputStream out = new FileOutputStream(snapshotFile());
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
