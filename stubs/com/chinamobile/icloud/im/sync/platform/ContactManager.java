package com.chinamobile.icloud.im.sync.platform;

/*
 * Stand-in for the China Mobile contact-backup SDK (its cloud service can't be had): the called
 * members only. The "cloud" copy is a snapshot file in the app's private storage, one per
 * device; uploading writes the phone's contacts to it, downloading adds the snapshot's missing
 * contacts back to the phone.
 */
public class ContactManager {

    private static final ContactManager instance = new ContactManager();
    private volatile boolean retry = true;

    public static ContactManager getInstance() {
        return instance;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
