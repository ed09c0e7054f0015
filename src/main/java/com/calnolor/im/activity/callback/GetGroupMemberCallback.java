package com.calnolor.im.activity.callback;

import java.util.List;

/**
 * Told when the members of a group have been read from the group server: the creator's user
 * name and every member's user name.
 */
public interface GetGroupMemberCallback {
	/**
	 * The creator comes apart from the members list; both hold user names.
	 */
	void onMembersLoaded(String creator, List<String> members);
}
