/*
 * Wraps one JavaMail MimeMessage and turns it into display strings: decoded subject, sender and
 * recipients, formatted dates, read and receipt flags, and a body text with its attachments. The
 * constructor picks a fallback charset from the Content-Type or from encoded words in the headers.
 * decodeHeaderText and the body decoding use that charset, and when it is null they convert names
 * and text to GBK. getMailContent walks the part tree through processPart, which appends the body
 * to mailContent, saves inline images, and registers attachments in attachments and sizeList,
 * handing a stream to isMap when one is requested. appendPendingParts then adds the text parts
 * held in partMap if no body was taken, so setIsMap must be called before getMailContent for any
 * stream to be captured.
 */
package com.calnolor.jttxl.mail.service;

import android.os.Environment;

import com.rt.BASE64Decoder;
import com.calnolor.jttxl.mail.app.MyApplication;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.utils.QuotedPrintable;
import com.calnolor.jttxl.mail.utils.TranCharsetUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * 负责邮件的读取与解析
 *
 */
@SuppressWarnings("deprecation")
public class MailReceiver implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Resolved once, when the class loads, from external storage. getFileDir and processPart
     * append a per-user subdirectory to it.
     */
    private static final String  storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/V_WeChat/Email/"; 
	
	/**
	 * Inline images are written under this path plus the user name, and the body's cid references
	 * are rewritten to point at those files.
	 */
	public static final String ICON_PATH = storageDir+"/Icon/"; //内嵌图片保存目录
	
	/**
	 * Joins a prefix to a decoded file name: the attachment index, as in "0_report.pdf", or the
	 * encoded message id for inline images.
	 */
	public static final String FILE_NAME_PERFIX = "_"; //文件名分隔符
    private MimeMessage mimeMessage = null; //MIME邮件对象
    /**
     * Accumulates body text across the whole processPart recursion; getMailContent returns it and
     * then empties it.
     */
    private StringBuffer mailContent = new StringBuffer(); //存储邮件正文内容
    /**
     * 保存邮件的附件
     */
    private ArrayList<String> attachments = new ArrayList<String>();
    /**
     * Kept in step with attachments, so entry i is the part size of attachment i.
     */
    private ArrayList<Long> sizeList = new ArrayList<Long>();  

    /**
     * Holds text/plain and text/html parts seen before any body part was taken, each with its raw
     * content type; appendPendingParts uses them as the fallback body.
     */
    private HashMap<Part, String> partMap = new HashMap<Part, String>();
    /**
     * Keys are the index-prefixed attachment names the caller wants; saveAttachment puts the
     * matching part's input stream in as the value.
     */
    private HashMap<String, InputStream> isMap;
    /**
     * Set once a body part has been appended. After that, new text parts are no longer collected
     * into partMap and appendPendingParts does nothing; it stays set across later getMailContent
     * calls.
     */
    private boolean isAdd ;
    
    /**
     * Used instead of the Message-ID to prefix inline image files when the message has no
     * Message-ID.
     */
    private String uid;

    public MailReceiver(){

    }

    public MailReceiver(MimeMessage msg){
        this.mimeMessage = msg;

        try {
			// Any failure here is swallowed and leaves charset null, which triggers the header
			// scan below.
			this.charset = parseCharset(msg.getContentType());
		} catch (Exception e1) {
		}
        // Keeps the charset found in the Content-Type, before the header scan can replace it.
        contentCharSet = charset;
        if(charset==null){
        	try {
				// Looks for an RFC 2047 encoded word in the Subject, From, To, Cc and Delivered-To
				// lines; group 1 of the pattern is taken as the charset name.
				Enumeration e = msg.getMatchingHeaderLines(headerNames);
				while (e.hasMoreElements()) {
				    String headerLine = (String) e.nextElement();
                    Matcher matcher = encodedWordPattern.matcher(headerLine);
                    if(matcher.find()){
                    	this.charset = matcher.group(1);
                    	if(this.charset==null){
                    		return;
                    	}
                    	// The greedy group can cover several encoded words, e.g. "=?UTF-8?B?abc?=
                    	// =?UTF-8?B?def?=" gives "UTF-8?B?abc?= =?UTF-8", so the checks test
                    	// containment after lowercasing. If no listed name is contained, the loop
                    	// goes on, leaving the last lowercased group in charset.
                    	this.charset = this.charset.toLowerCase();
	                    if (this.charset.contains("gb2312")) {
                          this.charset="gb2312";
                          break;
                       }else if (this.charset.contains("gbk")) {
                       	this.charset="gbk";
                       	break;
                       }else if (this.charset.contains("utf-8")) {
                       	this.charset="utf-8";
                       	break;
                       }else if (this.charset.contains("utf-16")) {
                       	this.charset="utf-16";
                       	break;
                       }else if (this.charset.contains("gb18030")) {
                       	this.charset="gb18030";
                       	break;
                       }else if (this.charset.contains("iso-8859-1")) {
                       	this.charset="iso-8859-1";
                       	break;
                       }else if (this.charset.contains("US-ASCII")) {
                       	this.charset="US-ASCII";
                       	break;
                       } 
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }
        

    }
    
    
    
    public MimeMessage getMimeMessage() {
		return mimeMessage;
	}


    
    public void setIsMap(HashMap<String, InputStream> map) {
		this.isMap = map;
	}

	/**
     * 获得此邮件的大小，文件夹已关闭时重新打开后再取
     * @return 邮件大小，失败时返回-1
     */
	public int getSize(){
    	try {
    		
			return mimeMessage.getSize();
		} catch (FolderClosedException e) {
			try {
			    mimeMessage.getFolder().open(Folder.READ_ONLY);
				return mimeMessage.getSize();
			} catch (MessagingException e1) {
				e1.printStackTrace();
			}
		} catch (MessagingException e) {
		} 
    	return -1;
    	
    }
    
    /**
     * 获得此邮件的大小
     * @return 邮件大小，失败时返回-1
     */
    public static int getSize(Message msg){
    	try {
			return msg.getSize();
		} catch (MessagingException e) {
			e.printStackTrace();
		} 
    	return -1;
    	
    }

    /**
     * 获得邮件主题
     * @return 解码后的主题，失败时返回空串
     */
    public String getSubject() {
    	try {
    		String subject = mimeMessage.getSubject();//解析邮件的标题
    		subject = decodeHeaderText(subject);
    		return subject;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
    	return "";
    }

    /**
     * 获得邮件发送者
     * @return 发件人<邮件地址>
     * @throws UnsupportedEncodingException
     */
    public String getFrom() throws UnsupportedEncodingException, MessagingException{
    	// Only the first From address is used.
    	InternetAddress[] address = (InternetAddress[])mimeMessage.getFrom();
    	String mailAddr = address[0].getAddress();
    	String name = address[0].getPersonal();
		if(mailAddr==null)
			mailAddr="";
		if(name==null){
			name="";}else{
				if(charset==null)
				 name = TranCharsetUtil.convertToGbk(name);
			}
	    mailAddr = decodeHeaderText(mailAddr).replace(" ", "");
		// The round trip through ISO-8859-1 gives back the same string only when every character
		// is in that range. Such a name is then re-read as UTF-8, e.g. "Ã©" (bytes C3 A9) becomes
		// "é"; plain ASCII stays unchanged.
		String isoCode=new String(name.getBytes("iso8859-1"), "iso8859-1");
		if(name.equals(isoCode))
			name =new String(name.getBytes("iso8859-1"), "utf-8");
		return name+"<"+mailAddr+">";
    }

    /**
     * 根据收件人类型，获取邮件收件人、抄送和密送地址
     * <p>TO  收件人</p>
     * <p>CC  抄送</p>
     * <p>BCC 密送</p>
     * @param type 收件人类型
     * @return 收件人1<邮件地址1>,收件人2<邮件地址2>,...
     * @throws Exception 收件人类型无法识别或解码失败时
     */
    public String getMailAddress(String type) throws Exception{
    	String mailaddr = "";
    	// The type is matched case-insensitively, so "cc" and "CC" both select the Cc list.
    	String addrType = type.toUpperCase(Locale.CHINA);
    	InternetAddress[] address=null;
    	if(addrType.equals("TO")){
    		address = (InternetAddress[])mimeMessage.getRecipients(Message.RecipientType.TO);
    	}else if(addrType.equals("CC")){
    		address = (InternetAddress[])mimeMessage.getRecipients(Message.RecipientType.CC);
    	}else if(addrType.equals("BCC")){
    		address = (InternetAddress[])mimeMessage.getRecipients(Message.RecipientType.BCC);
    	}else{
    		throw new Exception("Error emailaddr type!");
    	}

    	// Each recipient becomes personal<address> followed by a comma, and the last comma is cut
    	// off at the return. Two recipients give "A<a>,B<b>", and no recipients give an empty
    	// string.
    	if(address!=null){
    		for(int i=0; i<address.length; i++){
    			String email = address[i].getAddress();
    			String email_isoCode = "";
    			if(email ==null){
    				email_isoCode="";
    			}else{
    				email_isoCode = MimeUtility.decodeText(email);
    			}
    			String personal = address[i].getPersonal();
    			if(personal==null)
    				personal="";
    			else{
    			  // Names follow the same charset rule as getFrom: GBK conversion when no charset
    			  // was found, RFC 2047 decoding otherwise.
    			  if(charset==null)
    			    personal = TranCharsetUtil.convertToGbk(personal);
    			  else
    			    personal = MimeUtility.decodeText(personal);
    			}
    			mailaddr += personal+"<"+email_isoCode+">"+",";
    		}
    	}
    	return mailaddr.length()>0?mailaddr.substring(0, mailaddr.length()-1):mailaddr;
    }

    /**
     * 获得邮件接收时间
     * @return yyyy-MM-dd HH:mm:ss
     */
    public String getSentData() throws MessagingException{
    	// Uses the received date; a message without one yields "未知". A new formatter is built on
    	// each call.
    	Date _sendData = mimeMessage.getReceivedDate();
    	if (_sendData == null) 
    		return "未知";
    	SimpleDateFormat smd=   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
    	String _date = smd.format(_sendData);
		return _date;
    }

    /**
     * 获得邮件接收时间
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getSentData(Message msg) throws MessagingException{
    	Date _sendData;
    	_sendData = msg.getReceivedDate();
    	if (_sendData == null) 
    		return "未知";
    	SimpleDateFormat smd=   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
    	String _date = smd.format(_sendData);
		return _date;
    }

    /**
     * 获得邮件发送时间 (取自邮件)
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getSentDataLocal(Message msg) throws MessagingException{
    	Date _sendData;
    	// Reads the Date header written by the sender rather than the received date.
    	_sendData = msg.getSentDate();
    	if (_sendData == null) 
    		return "未知";
    	SimpleDateFormat smd=   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
    	String _date = smd.format(_sendData);
		return _date;
    }

    /**
     * 获得邮件正文内容  
     * @return 解析邮件正文的结果
     * @throws Exception 
     */
    public String getMailContent() throws Exception{
    	// A message whose top-level type is text/plain is processed with isGetHtml true, which
    	// takes plain-text parts. Any other message is processed with false, which takes text/html
    	// parts.
    	if(this.mimeMessage.getContentType().startsWith("text/plain"))
    	   this.processPart(this.mimeMessage, true);
    	else
    	   this.processPart(this.mimeMessage, false);
    	// Adds the collected text parts only when no body part matched the chosen type.
    	appendPendingParts();
    	partMap.clear();
    	String text = mailContent.toString();
    	// The html flag is also raised when the text contains a literal "<html>" tag, even if it
    	// came from a plain part.
    	if(text.indexOf("<html>")!=-1){
    		html=true;
    	}
    	mailContent.setLength(0);
    	return text;
    }
    
    /**
     * 
     * 设置 邮件正文
     *
     * @param mailContent 邮件正文
     */
    public void setMailContent(StringBuffer mailContent) {
		this.mailContent = mailContent;
	}

	/**
     * 获得邮件的 Message-ID
     * @return Message-ID，无邮件对象时返回null
     */
    public String getMessageID() throws MessagingException{
    	if(mimeMessage==null)
    		return null;
    	else
    	    return mimeMessage.getMessageID();
    }
    

    /**
     * 判断邮件是否需要已读回执
     * @return 需要回执时返回true
     */
    public boolean getReplySign() throws MessagingException{
    	return mimeMessage.getHeader("Disposition-Notification-To") != null;

    }

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
    
    /**
     * 判断此邮件是否未被阅读
     * @return 没有已读标记时返回true
     * @throws MessagingException 
     */
    public boolean isNew() throws MessagingException{
    	boolean isNew = true;
    	Flags flags = ((Message)mimeMessage).getFlags();
    	Flags.Flag[] flag = flags.getSystemFlags();
    	for(int i=0; i<flag.length; i++){
    		if(flag[i]==Flags.Flag.SEEN) {
    			isNew= false;
    			break;
    		}
    	}
		return isNew;
    }

	public String getCharset() {
		return charset;
	}

	/**
     * 返回附件列表
     * @return 附件名列表
     */
    public ArrayList<String> getAttachments() {
        return attachments;
    }
    
    
    public boolean isHtml(){
    	return this.html;
    }
    
    

	public ArrayList<Long> getSizeList() {
		return sizeList;
	}
    
    
	private boolean html;
	
	
    /**
     * 解析邮件的一个部分，存储正文内容、内嵌图片和附件
     * @param part 邮件或其中的一个组合体
     * @param isGetHtml 为true时取纯文本正文，为false时取html正文
     * @return 找到了isMap中要求的附件流时返回true
     * @throws Exception 
     */
    private boolean processPart(Part part, boolean isGetHtml) throws Exception{
    	// Becomes true only when a child part reports that a requested attachment stream was
    	// stored.
    	boolean flag = false;
    	String contentType = part.getContentType();
    	// Any "name" in the content type, e.g. text/plain; name="a.txt", marks the part as a file.
    	// Such a part is not used as body and falls through to saveAttachment.
    	int nameIndex = contentType.indexOf("name");
    	boolean conName = false;
    	if(nameIndex!=-1){
    		conName=true;
    	}
    	// In multipart/alternative with a plain part before an html part and isGetHtml false, the
    	// plain part is held here until the html part is taken.
    	if(!isAdd&&(part.isMimeType("text/plain")||part.isMimeType("text/html"))){
    		partMap.put(part, contentType);
    	}
    	
    	// The taken part is removed from partMap so appendPendingParts cannot add it a second
    	// time.
    	if(part.isMimeType("text/plain") && !conName&&isGetHtml){
    		isAdd=true;
    		partMap.remove(part);
    		// Only a stream result is decoded, with the part's charset or the message fallback;
    		// any other content object is appended through its string form.
    		Object streamObj = part.getContent();
    		if(streamObj instanceof InputStream){
    			//获取正文charset
    			String charset = this.parseCharset(contentType);
    			if(CommonUtils.isEmpty(charset)){
    				charset = this.charset;
    			}
    			streamObj = this.readStream((InputStream)streamObj, charset);
    		}
    		this.mailContent.append(streamObj);
    	}else if(part.isMimeType("text/html") && !conName && !isGetHtml){
    		this.html = true;
    		isAdd=true;
    		partMap.remove(part);
    		// Reads the raw stream rather than getContent, so the decoding always goes through
    		// readStream with the part or message charset.
    		Object streamObj = part.getInputStream();
    		if(streamObj instanceof InputStream){
    			//获取正文charset
    			String charset = this.parseCharset(contentType);
    			if(CommonUtils.isEmpty(charset)){
    				charset = this.charset;
    			}
    			streamObj = this.readStream((InputStream)streamObj, charset);
    		}
    		this.mailContent.append(streamObj);
    	}else if(part.isMimeType("multipart/*")){
			Multipart multipart;
			try{
				// If getContent fails, the multipart is rebuilt from the part's raw input stream.
				multipart = (Multipart)part.getContent();
				}
			catch(Exception e){
				multipart = new MimeMultipart(new ByteArrayDataSource(part.getInputStream(), "multipart/*"));
		    }
			if(multipart==null){
				throw new Exception("格式错误");
			}
			int counts = multipart.getCount();
			// Children are visited in order. The first child that stores a requested attachment
			// stream ends the walk, and the parts after it are not processed.
			for (int i=0; i<counts; i++) {
			    boolean isOk = processPart(multipart.getBodyPart(i),isGetHtml);
			    if(isOk){
			    	flag = true;
			    	return flag;
			    }
			}
		}else if(part.isMimeType("image/*")){
			// Saved as <encoded message id>_<decoded file name> in the user's icon folder. The
			// rewrite below can only work if the html body was appended before this image part.
			File file = new File(ICON_PATH+MailConfigModel.getUserName()+"/");
			String messageid = getMessageID()!=null?getMessageID():getUid();
			messageid = CommonUtils.encode(messageid);
			String name = messageid+FILE_NAME_PERFIX+
					decodeHeaderText(part.getFileName());
			saveStreamToFile(file, name, part.getInputStream());
			//处理图片显示：把正文中的cid引用替换为本地文件路径
			String contentId = part.getFileName();
			StringBuffer prefix = new StringBuffer();
			
			prefix.append("src=\"cid:");
			prefix.append(contentId);
			int prefixIndex = mailContent.indexOf(prefix.toString());
			
			if(prefixIndex<0){
				prefix.delete(0, prefix.length());
				prefix.append("src=\"cid:");
				prefixIndex = mailContent.indexOf(prefix.toString());
			}
			if(prefixIndex>=0){
			  int prefixEndIndex = mailContent.indexOf("\"",(prefixIndex+prefix.length()));
			  if(prefixEndIndex>prefixIndex){
				 prefix.delete(0, prefix.length());
				 File file2 = new File(file, name);
				 prefix.append("src=\"file://");
				 prefix.append(file2.getAbsolutePath()).append("\"");
				 mailContent.replace(prefixIndex, prefixEndIndex+1, prefix.toString());
			  }
			}
		}else if(part.isMimeType("message/rfc822")){
			// An attached message is only registered as an attachment; its own parts are not
			// walked.
			return saveAttachment(part);
		}else if(part.isMimeType("application/ms-tnef")){
			// Outlook TNEF data is unpacked into the user's file directory. The unpacker shares
			// this object's name list, size list and stream map, and its result is returned.
			ParseOutlook parseOutlook = new ParseOutlook();
			parseOutlook.setNames(attachments);
			parseOutlook.setSizes(sizeList);
			parseOutlook.setStreams(isMap);
			return parseOutlook.extractAttachments(part.getInputStream(), getFileDir());
		}
		// Text parts, images and multiparts with no early return all reach this point, so an image
		// with an attachment disposition is also listed as an attachment.
		boolean isOK = this.saveAttachment(part);
		if(isOK)
			return true;
		else
			return false;
    }
    
    public static String getFileDir(){
    	// Creates the per-user directory under storageDir on demand and returns its absolute path.
    	File file = new File(storageDir+MailConfigModel.getUserName()+"/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
    
    
    
	/**
     * 登记附件，isMap要求该附件时放入其输入流
     * @param part 邮件中多个组合体中的其中一个组合体
     * @return 已把附件流放入isMap时返回true
     * @throws MessagingException 
     */
    private boolean saveAttachment(Part part) throws MessagingException, IOException{
 	   // Only a disposition of exactly "attachment" counts; inline parts and parts without a file
 	   // name are not registered.
 	   if(part.getDisposition()==null || 
	      !part.getDisposition().equals(Part.ATTACHMENT))
 		   return false;
 	   String fileName = part.getFileName();
 	   if (fileName != null) {
 		   // The index is the list size before adding, so the third attachment "report.pdf"
 		   // becomes "2_report.pdf". isMap keys must use this same form.
 		   fileName = attachments.size()+FILE_NAME_PERFIX+decodeHeaderText(fileName);
 		   attachments.add(fileName);
 		   sizeList.add(Long.valueOf(part.getSize()));
 		   // Only names already present as keys get a stream, and storing one makes processPart
 		   // stop walking further parts.
 		   if(isMap!=null&&isMap.containsKey(fileName)){
 			   isMap.put(fileName, part.getInputStream());
 			   return true;
 		   }
 	   } 
 	   return false;
    }
    
    /**
     * 追加剩余部分
     * @throws FolderClosedException
     * @throws MessageRemovedException
     * @throws IOException
     */
    private void appendPendingParts() throws IOException, FolderClosedException,MessageRemovedException, MessagingException{
    	// partMap is a HashMap, so several fallback parts are appended in hash order rather than
    	// message order. A plain part and an html part would both be appended.
    	if(!isAdd){
			for(Map.Entry<Part, String> entry : partMap.entrySet()){
				Part part = entry.getKey();
				String contentType = entry.getValue();
				if(part.isMimeType("text/plain")){
					Object streamObj = part.getContent();
		    		if(streamObj instanceof InputStream){
		    			//获取正文charset
		    			String charset = this.parseCharset(contentType);
		    			if(CommonUtils.isEmpty(charset)){
		    				charset = this.charset;
		    			}
		    			streamObj = this.readStream((InputStream)streamObj, charset);
		    		}
		    		this.mailContent.append(streamObj);
				}else if(part.isMimeType("text/html")){
					html=true;
					Object streamObj = part.getInputStream();
		    		if(streamObj instanceof InputStream){
		    			//获取正文charset
		    			String charset = this.parseCharset(contentType);
		    			if(CommonUtils.isEmpty(charset)){
		    				charset = this.charset;
		    			}
		    			streamObj = this.readStream((InputStream)streamObj, charset);
		    		}
		    		this.mailContent.append(streamObj);
				}
				
			}
		}
    }
    
    private String charset;
    private String contentCharSet;
    /**
     * Group 1 is the charset, group 2 the B or Q encoding and group 3 the encoded text. The match
     * is case-insensitive and greedy across line breaks.
     */
    private static Pattern encodedWordPattern = Pattern
    .compile("=\\?(.+)\\?(B|Q)\\?(.+)\\?=",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String[] headerNames = { "Subject", "From", "To","Cc", "Delivered-To" };
    
    
    
    /**
     * 解码文本信息
     * <p> 根据所传入的编码前缀，解析出文本中的编码片段（中文、英文、数字等）.</p>
     * @param text 含有编码字符串的文本
     * @param encodeType 编码前缀
     * @param charSet 解码后使用的字符集
     * @return 解码后的文本
     */
    
    
    private String decodeEncodedSegments(String text, String encodeType,String charSet){
		  // Null or empty text is returned unchanged. For the utf-8 prefix, the uppercase form is
		  // first rewritten to lowercase.
		  if(text==null||text.length()==0)
			  return text;
		  int start = 0;
		  if(encodeType.equals("=?utf-8?B?")){
			  text = text.replace("=?UTF-8?B?", "=?utf-8?B?");
			  start = text.indexOf("=?utf-8?B?");
			  if(start<0)
				  return text;
		  }else if(!text.contains(encodeType)){
		  		  return text;
		  }
		StringBuilder decodeText = new StringBuilder();
		// In this branch charSet is not used. Each complete =?utf-8?B?…?= word is decoded by
		// MimeUtility, text between words is copied as it is, and a word without a closing ?= is
		// copied raw.
		if(encodeType.equals("=?utf-8?B?")){
			while(text.length()>0){
				int endStart = text.indexOf("=?utf-8?B?");
				try {
					if(endStart>=0){
				    if(endStart>0){
				    	decodeText.append(text.substring(0, endStart));
				    }
				    int end = text.indexOf("?=", endStart);
				    if(end>endStart){
				    	String temp2 = text.substring(endStart, end+"?=".length());
				    	try{
				    		decodeText.append(MimeUtility.decodeText(temp2));
				    	}catch(UnsupportedEncodingException eo){
				    		eo.printStackTrace();
				    		decodeText.append(text.substring(endStart,end));
				    	}
				    	text = text.substring(end+"?=".length());
				    	continue;
				    }
				    decodeText.append(text.substring(endStart));
				  }else{
					decodeText.append(text);
				 }
				}catch(Exception e){
					LogFileUtil.getInstance().handleException(e);
					continue;
				}
				break;
			}
			return decodeText.toString();
			
		}
		
		
		
		  	// For the other prefixes, the text after the last ?= is appended first. Every ?= is
		  	// then removed, and the text is cut at each prefix so that each piece can be
		  	// Base64-decoded with charSet.
		  	int endIndex = text.lastIndexOf("?=");
		  	if(endIndex>start){
		  		String temp2 = text.substring(endIndex+"?=".length());
		  		decodeText.append(temp2);
		  		text = text.substring(0, endIndex);
		  	}
			BASE64Decoder base64Decoder = new BASE64Decoder();
			text = text.replace("?=", "");
			
		while(start<text.length()){
			int endStart = text.indexOf(encodeType, start);
			if(endStart>=0){
				// Text before the first prefix is copied raw. When the prefix is at index 0, the
				// empty piece before it decodes to nothing.
				if(start==0){
					if(endStart==0){
						try {
							byte[] src = base64Decoder.decodeBuffer(text.substring(start, endStart));
							decodeText.append(new String(src,charSet));
							}catch (Exception e) {
				    			e.printStackTrace();
				    			decodeText.append(text.substring(start, endStart));
				    		}
					}else{
						decodeText.append(text.substring(start, endStart));
					}
				}else{
					
					try {
						byte[] src = base64Decoder.decodeBuffer(text.substring(start, endStart));
						decodeText.append(new String(src,charSet));
						}catch (Exception e) {
			    			e.printStackTrace();
			    			decodeText.append(text.substring(start, endStart));
			    		}
					
					
				}
				// Skips past the prefix, e.g. 8 characters for "=?GBK?B?", so the next piece
				// starts at the encoded data.
				start = endStart+encodeType.length();
			}else{
				try {
					byte[] src = base64Decoder.decodeBuffer(text.substring(start, text.length()));
				    decodeText.append(new String(src,charSet));
				    } catch (Exception e) {
					e.printStackTrace();
					decodeText.append(text.substring(start, endStart));
				    } 
				  
				 
					
				break;
			}
		}
		
		return decodeText.toString();
    }
    
    
    private String decodeHeaderText(String text){
    	try {
			// When the message encoding is empty, the text's Latin-1 bytes are re-read in the
			// platform charset. The original text is kept if that re-read introduced '?' marks the
			// original did not have.
			if("".equals(mimeMessage.getEncoding())){
				try {
					String temp = new String(text.getBytes("iso-8859-1"));
					if((!text.contains("?"))&&temp.contains("?"))
						return text;
					else
						return temp;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}
    	try {
       	 	// decodeEncodedSegments matches prefixes by exact case. The uppercase GBK form is
       	 	// therefore decoded first, and the other labels are lowercased before their own calls.
       	 	text = decodeEncodedSegments(text, "=?GBK?B?","GBK");
			text = text.replace("GB18030?B", "gb18030?B");
			text = text.replace("GB2312?B", "gb2312?B");
			text = text.replace("UTF-8?B", "utf-8?B");
			text = text.replace("UTF-8?Q", "utf-8?Q");
			text = decodeEncodedSegments(text, "=?utf-8?B?","");
			if(text.contains("=?utf-8?Q?")){
				// Quoted-printable decoding is applied to the whole string, after which the utf-8
				// Q markers and every ?= are stripped.
				text = QuotedPrintable.decode(text.getBytes(), "utf-8");
				text = text.replace("=?utf-8?Q?", "");
				text = text.replace("?=", "");
			}
			// Both GB18030 and GB2312 words are decoded as gb2312. MimeUtility then handles any
			// encoded words left over.
			text = decodeEncodedSegments(text, "=?gb18030?B?","gb2312");
		    text = decodeEncodedSegments(text, "=?gb2312?B?","gb2312");
			text = MimeUtility.decodeText(text);
			// Without a known charset, the result is converted to GBK, as the name fields are.
			if(charset==null){
				text = TranCharsetUtil.convertToGbk(text);
			}
       } catch (Exception e) {
    	e.printStackTrace();
       }
    return text;
}
		 

    

	
	/**
	 * 保存文件二进制流到指定文件，先写入temp_前缀的临时文件，完成后再改名
	 * @param file 保存目录
	 * @param name 文件名
	 * @param stream 文件内容
	 */
	private void saveStreamToFile(File file, String name,InputStream stream){
		if (!file.exists()) {
            file.mkdirs();
        }
       File file2 = new File(file, name);
        // A name taken from the mail could contain path parts such as "../", so both the final
        // path and the temp path must resolve inside the directory.
        if (!isInsideDir(file, file2) || !isInsideDir(file, new File(file, "temp_" + name))) {
            return;
        }
        // An existing final file is kept, so the same image seen again is not rewritten.
        if (file2.exists()) {
            return;
        }else{
        	String suffix = "temp_";
        	// Bytes go to a temp_ file that is renamed only after a full copy, so a partial file
        	// never carries the final name.
        	file2 = new File(file, suffix+name);
        }
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {  
            bos = new BufferedOutputStream(new FileOutputStream(file2));  
            bis = new BufferedInputStream(stream);
            int c;  
            byte[] buff = new byte[1024*4];  
            while ((c = bis.read(buff)) != -1) {
            	bos.write(buff, 0, c);  
                // When the application is exiting, the copy stops at once. The temp_ file is left
                // behind, and the finally block still closes both streams.
                if(MyApplication.getInstance().isExiting()){
                	return ;
                }
            }  
            bos.flush();
            file2.renameTo(new File(file, name));
        } catch (Exception e) {  
        	e.printStackTrace();
        }finally{
        	if(bos!=null){
        		try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if(bis!=null){
        		 try {
					// Closing the buffered wrapper also closes the caller's stream.
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
	}

	
	
	private static boolean isInsideDir(File dir, File target) {
		try {
			String base = dir.getCanonicalPath();
			String path = target.getCanonicalPath();
			// Appending a separator to the base path keeps /a/bc from counting as inside /a/b.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 解析邮件内容的编码方式
	 * @param typeStr Content-Type 头
	 * @return 字符集，没有charset时返回null
	 */
    private String parseCharset(String typeStr){
    	// The lookup is case-sensitive before lowercasing, so a header that has only "CHARSET="
    	// gives null.
    	if(!typeStr.contains("charset"))
    	   return null;
    	typeStr = typeStr.toLowerCase();
    	// Known names are matched anywhere in the header, so gb2312 and gb18030 both map to
    	// GB2312.
    	if(typeStr.contains("gbk"))
    		return "GBK";
    	if(typeStr.contains("gb2312")||typeStr.contains("gb18030"))
    		return "GB2312";
    	if(typeStr.contains("utf-8"))
			return "UTF-8";
    	int start = typeStr.indexOf("charset");
    	// Skips "charset=", then drops quotes and cuts at ';', e.g. charset="big5"; format=flowed
    	// gives big5.
    	typeStr = typeStr.substring(start+8);
    	typeStr = typeStr.replace("\"", "");
    	if(typeStr.contains(";"))
    	  typeStr = typeStr.substring(0,typeStr.indexOf(";"));
    	return typeStr;
    }
    

    
    private String readStream(InputStream is,String charset) throws IOException{
    	StringBuffer content = new StringBuffer();
    	String lineTxt = null;
    	BufferedReader bin = null;
    	// GB2312 is the default when neither the part nor the message supplied a charset.
    	if(charset==null)
			bin =new  BufferedReader( new InputStreamReader(is,"GB2312"));
		else
		    bin =new  BufferedReader( new InputStreamReader(is,charset));
    	// readLine drops line breaks, so each line is followed by "\n" again.
    	while((lineTxt = bin.readLine())!=null){ 
    		content.append(lineTxt).append("\n");
    	}
    	return content.toString();
    }
   
}
