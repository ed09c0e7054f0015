/*
 * Serializable model for one chat message, holding the sender and peer identifiers, text, time,
 * status, file and thumbnail paths, an upload task and a URL preview. Two static helpers inspect
 * raw message text: extractUrl returns the first web link, and detectContentKind classifies the
 * text by its prefix. getShortJid and getShortPeerJid trim the stored identifiers according to
 * chatType.
 */
package com.calnolor.im.activity;

import android.text.TextUtils;

import com.calnolor.nim.model.UrlPreviewModel;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMsgEntity implements Serializable {

	private static final String TAG = ChatMsgEntity.class.getSimpleName();
	private String name;

	private String jid;
	private String peerJid;
	private String msg;
	private String time;

	private int chatType;
	private int direction;

	private int status;
	private int msgType;
	private String extra;
	private String filePath;
	private String fileName;
	private String thumbPath;
	private String localPath;
	private int progress;
	private int flag = 0;
	private int contentKind;
	private ChatMsgViewAdapter.UploadRunnable uploadTask;
	private UrlPreviewModel urlPreview;

	public ChatMsgEntity() {
		super();
	}

	/**
	 * 提取消息中的url
	 * @param content
	 * @return
	 */
	public static String extractUrl(String content) {
	    String url = null;
	    if (!TextUtils.isEmpty(content)) {
	        String regex = "http[s]?:\\/\\/([\\w-]+\\.)+[\\w-]+([\\w-./?%&=]*)?";
	        Pattern p = Pattern.compile(regex);
	        Matcher m = p.matcher(content);
	        if (m.find()) {
	            url = m.group();
	        }
	    }
	    return url;
	}
	
	/**
	 * 内容类型, with the codes of direction: 3 voice ("audio/..."), 1 picture ("pic/...",
	 * "img_..." or "_img..."), 0 text (also for null).
	 */
	public static int detectContentKind(String content) {
		if (content == null) {
			return 0;
		}
		if (content.startsWith("audio/")) {
			return 3;
		}
		// Prefixes are compared case-sensitively, so "Pic/a.png" is text (0).
		if (content.startsWith("pic/") || content.startsWith("img_") || content.startsWith("_img")) {
			return 1;
		}
		return 0;
	}

	public final void setContentKind(int contentKind) {
		this.contentKind = contentKind;
	}

	public final UrlPreviewModel getUrlPreview() {
		return urlPreview;
	}

	public final void setFlag(int flag) {
		this.flag = flag;
	}
	
	public final void setUploadTask(ChatMsgViewAdapter.UploadRunnable uploadTask) {
		this.uploadTask = uploadTask;
	}

	public final void setUrlPreview(UrlPreviewModel urlPreview) {
		this.urlPreview = urlPreview;
	}

	public final void setLocalPath(String local) {
		localPath = local;
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final void setProgress(int p) {
		progress = p;
	}

	public final void setThumbPath(String thumb) {
		thumbPath = thumb;
	}

	public final ChatMsgViewAdapter.UploadRunnable getUploadTask() {
		return uploadTask;
	}

	public final void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final String getThumbPath() {
		return thumbPath;
	}

	public final void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the flag
	 */
	public final int getFlag() {
		return flag;
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	public final void setJid(String jid) {
		this.jid = jid;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setPeerJid(String peerJid) {
		this.peerJid = peerJid;
	}

	public final String getTime() {
		// A null time is replaced with "" in the field itself, so this getter never returns null.
		if (time == null)
			time = "";
		return time;
	}

	public final void setContent(String content) {
		this.msg = content;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final String getJid() {
		return jid;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public final String getShortJid() {
		// chatType 0 and 1 keep the part before the first '@' (alice@host/res gives alice);
		// chatType 2 keeps the segment after the first '/' (room@conf/bob gives bob); other types
		// return jid unchanged. jid must be non-null.
		if (chatType == 0) {
			return jid.contains("@") ? jid.split("@")[0] : jid;
		} else if (chatType == 2) {
			return jid.contains("/") ? jid.split("/")[1] : jid;
		} else if (chatType == 1) {
			return jid.contains("@") ? jid.split("@")[0] : jid;
		}
		return jid;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getPeerJid() {
		return peerJid;
	}

	public final String getShortPeerJid() {
		// Trims like getShortJid for types 0, 1 and 2; types 3 and 5 also keep the part before
		// '@', and any other type returns peerJid unchanged.
		if (chatType == 0) {
			return peerJid.contains("@") ? peerJid.split("@")[0] : peerJid;
		} else if (chatType == 2) {
			return peerJid.contains("/") ? peerJid.split("/")[1] : peerJid;
		} else if (chatType == 1) {
			return peerJid.contains("@") ? peerJid.split("@")[0] : peerJid;
		} else if (chatType == 3) {
			return peerJid.split("@")[0];
		}  else if (chatType == 5) {
			return peerJid.contains("@") ? peerJid.split("@")[0] : peerJid;
		}
		return peerJid;
	}

	public final String getContent() {
		return msg;
	}

	public final String getExtra() {
		return extra;
	}

	public final int getMsgType() {
		return msgType;
	}

	public final int getChatType() {
		return chatType;
	}

	public final int getDirection() {
		return direction;
	}

	public final int getStatus() {
		return status;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final String getFileName() {
		// A null fileName reads as "", while filePath, thumbPath and localPath are returned as
		// stored, null included.
		return fileName == null ? "" : fileName;
	}
}
