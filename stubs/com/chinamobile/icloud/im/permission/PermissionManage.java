package com.chinamobile.icloud.im.permission;

/*
 * Stand-in for the China Mobile contact-backup SDK (its cloud service can't be had): the called
 * members only. The "cloud" copy is a snapshot file in the app's private storage, one per
 * device; uploading writes the phone's contacts to it, downloading adds the snapshot's missing
 * contacts back to the phone.
 */
public class PermissionManage {

    /**
     * Result of a permission check: the permissions still missing.
     */
    public interface ICheckPermission {
        void result(String[] missing);
    }
}
