package com.calnolor.jttxl.mail.utils;

import android.content.Context;

import com.calnolor.jttxl.mail.bean.AttachmentBean;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.bean.MailInfo;
import com.calnolor.jttxl.mail.model.EmailFolderModel;
import com.calnolor.jttxl.mail.model.EmailStoreModel;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailDraftboxHelper;
import com.calnolor.jttxl.mail.service.MailHelper;
import com.calnolor.jttxl.mail.service.MailOutBookHelper;
import com.calnolor.jttxl.mail.service.MailReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * 邮件的发送（SMTP）以及已发送、草稿的保存（IMAP APPEND）
 */
public class HttpUtil {

	/** 写邮件的来源：草稿 */
	private static final int MODE_DRAFT = 1;
	/** 写邮件的来源：已发送 */
	private static final int MODE_SENT = 3;

	/** 最近一次发送成功的邮件，供saveSentMessage存入已发送 */
	private MimeMessage sentMessage;

	/**
	 * 通过SMTP发送邮件
	 *
	 * @param mailInfo  收件人、主题、正文、附件
	 * @param sentEmail 发送的邮件（发送成功后记下Message-ID）
	 * @param mode      写邮件的来源（转发附件从这里取原邮件）：1草稿 3已发送，其余按收件箱
	 * @return 发送成功返回true
	 */
	public boolean sendMail(Context context, MailInfo mailInfo, EmailBean sentEmail, int mode) throws MessagingException {
		Session session = EmailStoreModel.getInstance().getSession();
		if (session == null) {
			return false;
		}
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
		message.setRecipients(Message.RecipientType.TO, toAddresses(mailInfo.getReceivers()));
		if (mailInfo.getReceiversCc() != null && mailInfo.getReceiversCc().length > 0) {
			message.setRecipients(Message.RecipientType.CC, toAddresses(mailInfo.getReceiversCc()));
		}
		message.setSubject(mailInfo.getSubject(), "UTF-8");
		message.setSentDate(new Date());
		message.setContent(buildContent(context, mailInfo, mailInfo.getContent(), mode));
		// saveChanges fills in the headers, including Message-ID, that are read after sending.
		message.saveChanges();

		Transport transport = EmailStoreModel.getInstance().getTransport2();
		if (transport == null) {
			return false;
		}
		// The transport is reused and connects only when it is not already connected.
		if (!transport.isConnected()) {
			transport.connect(MailConfigModel.getUserName(), MailConfigModel.getPassword());
		}
		transport.sendMessage(message, message.getAllRecipients());
		// Only the last successful message is kept, on this instance. saveSentMessage must be
		// called on the same HttpUtil.
		sentMessage = message;
		if (sentEmail != null) {
			sentEmail.setMessageID(message.getMessageID());
		}
		return true;
	}

	/**
	 * 把刚发送成功的邮件存入服务器的“已发送”
	 */
	public void saveSentMessage(Context context) throws MessagingException {
		if (sentMessage == null) {
			return;
		}
		Folder folder = EmailFolderModel.getInstance().getSentFolder();
		if (folder == null) {
			throw new MessagingException("邮箱服务器连接异常！");
		}
		if (!folder.exists()) {
			folder.create(Folder.HOLDS_MESSAGES);
		}
		// The sent copy is marked seen so it does not show as unread in the sent folder.
		sentMessage.setFlag(Flags.Flag.SEEN, true);
		folder.appendMessages(new Message[]{sentMessage});
		// Cleared so that a repeated call does not append the same message twice.
		sentMessage = null;
	}

	/**
	 * 把草稿存入服务器的草稿箱，成功后草稿的Message-ID为服务器上那封的ID
	 */
	public static void saveDraft(MailInfo mailInfo, EmailBean draft) throws MessagingException {
		Session session = EmailStoreModel.getInstance().getSession();
		if (session == null) {
			throw new MessagingException("邮箱服务器连接异常！");
		}
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
		if (!CommonUtils.isEmpty(draft.getTo())) {
			// Parsed leniently, and a comma-separated list of addresses is accepted.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(draft.getTo(), false));
		}
		if (!CommonUtils.isEmpty(draft.getCc())) {
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(draft.getCc(), false));
		}
		message.setSubject(draft.getSubject(), "UTF-8");
		Date now = new Date();
		message.setSentDate(now);
		// Mode 0 means any forwarded attachment is fetched through the inbox branch.
		message.setContent(buildContent(null, mailInfo, draft.getContent(), 0));
		message.setFlag(Flags.Flag.DRAFT, true);
		message.saveChanges();

		Folder folder = EmailFolderModel.getInstance().getDraftFolder();
		if (folder == null) {
			throw new MessagingException("邮箱服务器连接异常！");
		}
		if (!folder.exists()) {
			folder.create(Folder.HOLDS_MESSAGES);
		}
		folder.appendMessages(new Message[]{message});
		// The ID is set by saveChanges above and matches the copy appended to the server.
		draft.setMessageID(message.getMessageID());
		// Stored with seconds, unlike CommonUtils.formatDate.
		draft.setSentdata(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
	}

	private static InternetAddress[] toAddresses(String[] addresses) throws MessagingException {
		if (addresses == null) {
			return new InternetAddress[0];
		}
		InternetAddress[] result = new InternetAddress[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			result[i] = new InternetAddress(addresses[i].trim());
		}
		return result;
	}

	/**
	 * 正文（html）加附件；本地附件读文件，转发的附件从原邮件取
	 */
	private static MimeMultipart buildContent(Context context, MailInfo mailInfo, String html, int mode)
			throws MessagingException {
		// The HTML body is always the first part, and attachments follow it in list order.
		MimeMultipart multipart = new MimeMultipart("mixed");
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(html == null ? "" : html, "text/html;charset=UTF-8");
		multipart.addBodyPart(body);

		List<AttachmentBean> attachments = mailInfo.getAttachmentInfos();
		if (attachments != null) {
			for (AttachmentBean attachment : attachments) {
				if (attachment == null) {
					continue;
				}
				MimeBodyPart part = new MimeBodyPart();
				if (attachment.isForward()) {
					byte[] data = readForwardAttachment(context, mailInfo, attachment.getFilePath(), mode);
					// An unreadable forwarded attachment aborts the whole message instead of being
					// dropped.
					if (data == null) {
						throw new MessagingException("无法获取原邮件附件：" + attachment.getFileName());
					}
					// The original content type is not carried over, so forwarded data is sent as
					// octet-stream.
					part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, "application/octet-stream")));
				} else {
					File file = new File(attachment.getFilePath());
					part.setDataHandler(new DataHandler(new FileDataSource(file)));
				}
				try {
					// The name is B-encoded in UTF-8 so non-ASCII names survive in the header. The
					// raw name is used only if the encoding is unsupported.
					part.setFileName(MimeUtility.encodeText(attachment.getFileName(), "UTF-8", "B"));
				} catch (UnsupportedEncodingException e) {
					part.setFileName(attachment.getFileName());
				}
				part.setDisposition(MimeBodyPart.ATTACHMENT);
				multipart.addBodyPart(part);
			}
		}
		return multipart;
	}

	/**
	 * 从服务器上的原邮件读出附件内容
	 *
	 * @param key 原邮件中附件的名字（带序号前缀）
	 */
	private static byte[] readForwardAttachment(Context context, MailInfo mailInfo, String key, int mode) {
		InputStream in = null;
		try {
			if (mode == MODE_SENT) {
				in = MailOutBookHelper.getInstance(context).getAttachmentStream(mailInfo.getMessageId(), key);
			} else if (mode == MODE_DRAFT) {
				in = getDraftAttachmentStream(mailInfo.getMessageId(), key);
			} else {
				// 收件箱（来源不明时也按收件箱取）
				in = MailHelper.getInstance(context).getAttachmentStream(mailInfo.getUid(), mailInfo.getMessageId(), key);
			}
			// Any failure or missing stream gives null, which buildContent turns into a
			// MessagingException.
			return in == null ? null : readAll(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static InputStream getDraftAttachmentStream(String messageId, String key) throws Exception {
		Message message = MailDraftboxHelper.getInstance().findMessageById(messageId);
		if (message == null) {
			return null;
		}
		HashMap<String, InputStream> isMap = new HashMap<String, InputStream>();
		// The map is seeded with the key. Whatever getMailContent stores under it is returned, or
		// null if nothing is stored.
		isMap.put(key, null);
		MailReceiver receiver = new MailReceiver((MimeMessage) message);
		receiver.setIsMap(isMap);
		receiver.getMailContent();
		return isMap.get(key);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			// readAll closes the stream it is given.
			in.close();
		}
	}
}
