/*
 * Column-name constants for a threads table; extending BaseColumns adds the inherited _ID and
 * _COUNT names alongside these.
 */
package com.calnolor.video.luatojava;

import android.provider.BaseColumns;

interface ThreadsColumns extends BaseColumns{
	String DATE = "date";
	String ERROR = "error";
	String HAS_ATTACHMENT = "has_attachment";
	String MESSAGE_COUNT = "message_count";
	String RECIPIENT_IDS = "recipient_ids";
	String SNIPPET = "snippet";
	String SNIPPET_CHARSET = "snippet_cs";
	String READ = "read";
	String TYPE = "type";
}
