/*
 * Event value holding a type, which starts at 1 unless the constructor sets it, a count and a
 * group id; count has no getter.
 */
package com.calnolor.jttxl.ui.common;

import com.calnolor.jttxl.NotProguard;

/**
 * Description:群组头像事件
 */
@NotProguard
public class GroupAvatarEventBus {
    int type = 1;
    int count;
    String groupId;

    public GroupAvatarEventBus(int type, int count, String groupId) {
        super();
        this.type = type;
        this.count = count;
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }
}
