/*
 * Models one received email for display and for passing between Android components. setSentdata
 * and setContent derive the numeric send time and the HTML-stripped body from what they are given,
 * and getFormatDate re-derives the time on every call. Attachment names and sizes live in two
 * index-aligned lists, which getAttachmentJson and parseAttachmentJson convert to and from a JSON
 * array. writeToParcel and the Parcel constructor must keep the same field order. compareTo and
 * hashCode identify messages by send time, UID and Message-ID.
 */
package com.calnolor.jttxl.mail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennodor.utils.Nulls;
import com.calnolor.jttxl.mail.service.MailReceiver;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件基本信息
 */

public class EmailBean extends EmailBaseBean implements Parcelable {
	private static final long serialVersionUID = -2069967505578185154L;
	/**
	 * Full timestamp pattern, tried first; DF2 is the date-only fallback used by setSentdata,
	 * getFormatDate and getSendTime.
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat DF2 = new SimpleDateFormat("yyyy-MM-dd");
	/** 文件所在目录路径 **/
	private String path;
	/** 发件人地址 **/
	private String from;
	/** 收件人地址 **/
	private String to;
	/** 抄送地址 **/
	private String cc;
	/** 密送地址 **/
	private String bcc;
	/** 字符集 */
	private String charset;
	/** 主题 **/
	private String subject;
	/** 日期 **/
	private String sentdata;
	/**
	 * Send time in epoch milliseconds, derived from sentdata rather than set directly.
	 */
	private long time;
	/** 邮件的内容 **/
	private String content;
	/** 去除html后邮件的内容 */
	private String contentNoHtml;
	/** 附件 **/
	private ArrayList<String> attachments;
	/**
	 * Attachment sizes, aligned by index with attachments.
	 */
	private ArrayList<Long> sizeList;
	/** 邮件大小 **/
	private int size;
	/** 是否有回复 **/
	private boolean replysign;
	/** 是否是加html **/
	private boolean html;
	/** 是否是未读邮件 **/
	private boolean news;

	public EmailBean() {
		attachments = new ArrayList<String>();
		sizeList = new ArrayList<Long>();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
	 * one side only misreads every field after it. The lists allocated first are replaced by the
	 * ones read from the parcel.
	 */
	protected EmailBean(Parcel in) {
		attachments = new ArrayList<String>();
		sizeList = new ArrayList<Long>();
		setUid(in.readString());
		setMessageID(in.readString());
		this.from = in.readString();
		this.to = in.readString();
		this.cc = in.readString();
		this.bcc = in.readString();
		this.subject = in.readString();
		this.sentdata = in.readString();
		this.time = in.readLong();
		this.content = in.readString();
		this.contentNoHtml = in.readString();
		this.replysign = in.readByte() != 0;
		this.html = in.readByte() != 0;
		this.news = in.readByte() != 0;
		this.size = in.readInt();
		this.attachments = in.createStringArrayList();
		this.sizeList = new ArrayList<Long>();
		in.readList(this.sizeList, Long.class.getClassLoader());
		this.charset = in.readString();
		this.path = in.readString();
	}

	/**
	 * Copies both IDs and every scalar field from eb, while the attachment and size lists start
	 * empty; a null eb yields an empty bean.
	 */
	public EmailBean(EmailBean eb) {
		attachments = new ArrayList<String>();
		sizeList = new ArrayList<Long>();
		if (eb != null) {
			this.setUid(eb.getUid());
			this.setMessageID(eb.getMessageID());
			this.from = eb.from;
			this.to = eb.to;
			this.cc = eb.cc;
			this.bcc = eb.bcc;
			this.subject = eb.subject;
			this.sentdata = eb.sentdata;
			this.time = eb.time;
			this.content = eb.content;
			this.contentNoHtml = eb.contentNoHtml;
			this.replysign = eb.replysign;
			this.html = eb.html;
			this.news = eb.news;
			this.size = eb.size;
			this.charset = eb.charset;
			this.path = eb.path;
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ArrayList<Long> getSizeList() {
		return sizeList;
	}

	public void setSizeList(ArrayList<Long> sizeList) {
		this.sizeList = sizeList;
	}

	public int getSize() {
		return size;
	}

	public String getFormatSize() {
		return CommonUtils.formatSize(size);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Returns a display name: "Bob <b@x>" gives "Bob " with its trailing space, "<b@x>" gives
	 * "b@x", text without '<' is returned whole, and an empty or null sender gives "".
	 */
	public String getFromName() {
		if (Nulls.empty(from))
			return "";
		int span = from.indexOf("<");
		if (span > 0)
			return from.substring(0, span);
		else if (span == 0) {
			return from.substring(1,from.lastIndexOf(">"));
		}else{
			return from;
		}
		
	}
	/**
	 * Returns the text between the first '<' and the first '>' only when '<' is not the first
	 * character; otherwise it returns the whole sender string.
	 */
	public String getFromEmail() {
		int s1 = from.indexOf("<");
		int s2 = from.indexOf(">");
		if (s1 > 0 && s2 > 0)
			return from.substring(s1 + 1, s2);
		else
			return from;
	}
	
	
	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	/**
	 * Turns a comma-separated address list into one entry per line. Quotes are removed, and
	 * brackets are removed only when an entry starts with '<'. Blank entries are skipped, and the
	 * final ";\r\n" is cut. For example, "\"A\" <a@x>,<b@y>" gives "A <a@x>;\r\nb@y".
	 */
	public String getFormat(String str) {
		StringBuilder result = new StringBuilder();

		if (CommonUtils.isEmpty(str))
			return "";
		String[] array = str.split(",");
		for (String string : array) {
			if (CommonUtils.isEmpty(string) || CommonUtils.isEmpty(string.trim()))
				continue;
			string = string.replace("\"", "").replace("'", "");
			if(string.indexOf("<") == 0 ){
				string = string.replace("<", "").replace(">", "");
			}
			result.append(string + ";\r\n");
		}
		// 去掉最后一个分隔符
		if (result.length() >= 3)
			result.delete(result.length() - 3, result.length());
		return result.toString();
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSentdata() {
		return sentdata;
	}

	/**
	 * Recomputes time from sentdata on each call, as setSentdata does, then formats it. Text with
	 * a '-' after its first character is parsed as a date; anything else is parsed as epoch
	 * milliseconds, and a non-numeric value returns "未知". If the formatted text starts with the
	 * current year, that year and the character after it are dropped.
	 */
	public String getFormatDate() {
		if (sentdata != null && sentdata.indexOf("-") > 0) {
			try {
				time = DF.parse(sentdata).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				try {
					time = DF2.parse(sentdata).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				time = Long.parseLong(sentdata);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return "未知";
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		String res = CommonUtils.formatDate(time);
		String year = String.valueOf((calendar.get(Calendar.YEAR)));
		if (res.startsWith(year)) {
			res = res.substring(year.length() + 1).trim();
		}
		return res.trim();
	}

	/**
	 * sentdata must not be null. A dash-free value that is not numeric sets time to 0, while a
	 * dashed value matching neither pattern leaves time unchanged.
	 */
	public void setSentdata(String sentdata) {
		this.sentdata = sentdata;
		if (sentdata.indexOf("-") > 0) {
			try {
				time = DF.parse(sentdata).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				try {
					time = DF2.parse(sentdata).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				time = Long.parseLong(sentdata);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				time = 0;
			}
		}

	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Keeps contentNoHtml in step with content, so the body is set through here wherever both must
	 * match.
	 */
	public void setContent(String content) {
		this.content = content;
		this.contentNoHtml = CommonUtils.removeHtml(content);
	}

	public String getContentNoHtml() {
		return contentNoHtml;
	}

	public boolean isReplysign() {
		return replysign;
	}

	public void setReplysign(boolean replysign) {
		this.replysign = replysign;
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public ArrayList<String> getAttachments() {
		return attachments;
	}

	public boolean hasAttachments() {
		return !(attachments == null || attachments.isEmpty());
	}

	/**
	 * Builds the local file for the attachment at index. It sits in MailReceiver's file directory
	 * and is named from the recipient string plus UID, passed through CommonUtils.toFileName,
	 * followed by '_' and the attachment name; index must be within attachments.
	 */
	public String getAttachmentFilePath(int index) {
		File in = new File(MailReceiver.getFileDir(), CommonUtils.toFileName(to + getUid()) + "_" + attachments.get(index));
		return in.getAbsolutePath();
	}

	/**
	 * Builds [{"name":...,"size":...}], pairing each name with the size at the same index, so
	 * sizeList must be at least as long as attachments. Blank names become two spaces, and no
	 * attachments gives "".
	 */
	public String getAttachmentJson() {
		if (attachments == null || attachments.isEmpty())
			return "";
		JSONArray array = new JSONArray();
		int len = attachments.size();
		for (int i = 0; i < len; i++) {
			String name = attachments.get(i);
			if(CommonUtils.isEmpty(name))
				name = "  ";
			JSONObject json = new JSONObject();
			try {
				json.put("name", name);
				json.put("size", sizeList.get(i));
				array.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}

	/**
	 * Appends to the existing lists without clearing them, and a missing size becomes 0. Malformed
	 * JSON is logged and stops parsing, keeping the entries already added.
	 */
	public void parseAttachmentJson(String jsonStr) {
		if (CommonUtils.isEmpty(jsonStr))
			return;
		try {
			JSONArray array = new JSONArray(jsonStr);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = array.optJSONObject(i);
				attachments.add(json.optString("name"));
				sizeList.add(json.optLong("size", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAttachments(ArrayList<String> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Orders by parsed send time when both times parse, otherwise by UID string. Any exception,
	 * such as a non-EmailBean argument or a null UID, is logged and yields 0.
	 */
	@Override
	public int compareTo(Object another) {
		int result = 0;
		try {
			Date a = getSendTime();
			Date b = ((EmailBean) another).getSendTime();
			if (a != null && b != null)
				result = a.compareTo(b);
			else
				result = getUid().compareTo(((EmailBean) another).getUid());
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
		return result;
	}

	

	@Override
	public int hashCode() {
		// Folds the Message-ID and then the UID into a seed of 37, skipping null parts, so both
		// null gives 37.
		int f;
		f = getHashCode(getMessageID(), 37);
		f = getHashCode(getUid(), f);
		return f;
	}

	/**
	 * Tries the full pattern, then date-only, then epoch milliseconds, and returns null when all
	 * three fail.
	 */
	private Date getSendTime() {
		Date a = null;
		try {
			a = DF.parse(sentdata);
		} catch (ParseException e) {
			try {
				a = DF2.parse(sentdata);
			} catch (ParseException e1) {
				e1.printStackTrace();
				try {
					a = new Date(Long.parseLong(sentdata));
				} catch (NumberFormatException e2) {
					e2.printStackTrace();
				}
			}
		}
		return a;
	}

	private int getHashCode(String a, int code) {
		return a != null ? (code * 37 + a.hashCode()) : code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the contract that the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getUid());
		dest.writeString(getMessageID());
		dest.writeString(this.from);
		dest.writeString(this.to);
		dest.writeString(this.cc);
		dest.writeString(this.bcc);
		dest.writeString(this.subject);
		dest.writeString(this.sentdata);
		dest.writeLong(this.time);
		dest.writeString(this.content);
		dest.writeString(this.contentNoHtml);
		dest.writeByte(this.replysign ? (byte) 1 : (byte) 0);
		dest.writeByte(this.html ? (byte) 1 : (byte) 0);
		dest.writeByte(this.news ? (byte) 1 : (byte) 0);
		dest.writeInt(this.size);
		dest.writeStringList(this.attachments);
		dest.writeList(this.sizeList);
		dest.writeString(this.charset);
		dest.writeString(this.path);
	}

	public static final Parcelable.Creator<EmailBean> CREATOR = new Parcelable.Creator<EmailBean>() {
		@Override
		public EmailBean createFromParcel(Parcel source) {
			return new EmailBean(source);
		}

		@Override
		public EmailBean[] newArray(int size) {
			return new EmailBean[size];
		}
	};
}
