package com;

import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;

/**
 * Stand-in for the 139 mail entry hook that came with an outside package no registry serves: the
 * workbench keeps the "139邮箱" app it found in the app list here, and the message list opens it.
 */
public interface Get139Info {
    CollectionAppDTO getCollectionApp();
}
