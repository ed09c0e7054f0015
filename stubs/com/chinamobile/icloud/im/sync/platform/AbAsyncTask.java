package com.chinamobile.icloud.im.sync.platform;

/*
 * Stand-in for the China Mobile contact-backup SDK (its cloud service can't be had): the called
 * members only. The "cloud" copy is a snapshot file in the app's private storage, one per
 * device; uploading writes the phone's contacts to it, downloading adds the snapshot's missing
 * contacts back to the phone.
 */
public abstract class AbAsyncTask {

    private String action;

    public AbAsyncTask setAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return action;
    }

    public abstract void onPreAsyncTask(String action);

    public abstract void onAsyncTaskResult(String action, String result);
}
