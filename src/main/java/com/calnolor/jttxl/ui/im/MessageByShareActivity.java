/*
 * Receives content shared from other apps and turns it into pending share data in the
 * VWeChatApplication singleton. onCreate first clears any previous current chat and name/value
 * pairs, then either parks the intent and sends the user to GuideActivity when not logged in, or
 * handles it at once. handleIntent picks a path from the MIME type. Images are copied through
 * sendImageFromUri into name/value pairs. Text and "file" shares become a ChatEntity set as the
 * current chat. With no type, the extras are read as a SendMessageToVWT request carrying an image
 * or a web page.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.bramero.vwechat.sdk.message.VWTMediaMessage;
import com.bramero.vwechat.sdk.message.VWTWebpageObject;
import com.bramero.vwechat.sdk.openapi.SendMessageToVWT;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 第三方应用分享
 */
public class MessageByShareActivity extends AddressMainSelectorActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
	    // Reset before anything else so stale share data from an earlier share is never mixed with
	    // this one.
	    VWeChatApplication.getInstance().setCurrentChat(null);
	    VWeChatApplication.getInstance().clearNamesAndValues();

		Intent intent = getIntent();
		if (!LoginUtil.isUserLoggedIn(getApplicationContext()))
		{
			// The intent is kept on the application so it can be replayed after login; this
			// activity ends here.
			VWeChatApplication.getInstance().setPendingIntent(intent);
			Intent loginIntent = new Intent(this, GuideActivity.class);
			startActivity(loginIntent);
			finish();
			return;
		}
		handleIntent(intent);
		// Cleared only after a successful handle, so a replayed pending intent is not processed
		// twice.
		VWeChatApplication.getInstance().setPendingIntent(null);
	}
	
	private void handleIntent(Intent intent)
	{
		Bundle bundle = intent.getExtras();

		String action = intent.getAction();
		String type = intent.getType();

		if(type != null) {
			if(type.startsWith("image")) {
				if(Intent.ACTION_SEND.equals(action) && type != null) {
					if(bundle.containsKey(Intent.EXTRA_STREAM)) {
						Uri imageUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
						sendImageFromUri(imageUri);
					} else if(bundle.containsKey(Intent.EXTRA_TEXT)) {
					}
				} else if(Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
					if(bundle.containsKey(Intent.EXTRA_STREAM)) {
						ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						// At most ten images are taken; for example 15 shared URIs send only the
						// first 10.
						int size = (imageUris.size() > 10) ? 10 : imageUris.size();
						for(int i = 0; i < size; i++) {
							Uri imageUri = imageUris.get(i);
							sendImageFromUri(imageUri);
						}
					} else if(bundle.containsKey(Intent.EXTRA_TEXT)) {
					}
				}

			} else if(type.startsWith("text")) {
				if(Intent.ACTION_SEND.equals(action) && type != null) {
					ChatEntity chat = new ChatEntity();
					String thumbPath = "";
					String url = intent.getStringExtra("url");
					String content = bundle.getString(Intent.EXTRA_TEXT);
					String file = intent.getStringExtra("file");
					String body = intent.getStringExtra("content");
					String subject = intent.getStringExtra("title");
					if(StringUtils.isEmpty(subject)){
						subject = "";
					}
					int shareType =  intent.getIntExtra("shareType",0);
					
					// Without a "url" extra this is a plain text share (reserve3 "1"); a non-empty
					// "content" extra replaces the EXTRA_TEXT body.
					if(StringUtils.isEmpty(url)){
						if(!StringUtils.isEmpty(body)){
							content = body;
						}
						//分享类型
						chat.setReserve3("1");
					}else {
						if(StringUtils.isEmpty(subject) && !StringUtils.isEmpty(content)){
							int index = content.toLowerCase().indexOf("http");
							if(index>=0){
								subject = content.replace(content.substring(index), "");
							}
						}
						if(StringUtils.isEmpty(body)){
							body = "请点击查看详情";
						}
						if(StringUtils.isEmpty(url)){
							url = "";
						}
						// A file inside this app's own data directory is never used as a
						// thumbnail.
						if(StringUtils.isEmpty(file) || isInAppDataDir(file)){
							thumbPath = "";
						}else {
							thumbPath = file;
						}
						// Thumbnail rules: shareType 0 with a file gets a processed copy via
						// savePic_2; shareType 1 with a file keeps the given path; any other case,
						// including no file, uses the bundled sharelink.png asset.
						if(!thumbPath.equals("")&&shareType==0) {
							thumbPath = ThumbnailUtils.savePic_2(thumbPath);
						} else if(shareType!=1||thumbPath.equals("")){
							//生成系统默认图
							try {
								thumbPath = ThumbnailUtils.saveBitmap(BitmapFactory.decodeStream(getAssets().open("sharelink.png"))
										, "sharelink.png",0); 
							} catch (IOException e) {
								e.printStackTrace();
								// If the default asset cannot be read, the share goes out with no
								// thumbnail.
								thumbPath = "";
							}
						}
						//分享类型
						chat.setReserve3("8");
						content = body;
					}
					// For shares the entity's audioInfo field carries the thumbnail path and
					// showImage carries the link URL.
					chat.setAudioInfo(thumbPath);
					chat.setContent(content);
					chat.setShowImage(url);
					chat.setShareTitle(subject);
					chat.setShareAppName("UC");
					chat.setShareType(shareType);
					VWeChatApplication.getInstance().setCurrentChat(chat);
				}

			} else if(type.startsWith("file")){
				if(Intent.ACTION_SEND.equals(action) && type != null) {
					ChatEntity chat = new ChatEntity();
					String url = intent.getStringExtra("url");
					String subject = intent.getStringExtra("title");
					String body = intent.getStringExtra("content");
					if(StringUtils.isEmpty(subject)){
						subject = "";
					}
					int shareType =  intent.getIntExtra("shareType",0);
					//分享类型
					chat.setReserve3("6");
					chat.setAudioInfo("");
					chat.setContent(body);
					chat.setShowImage(url);
					chat.setShareTitle(subject);
					chat.setShareType(shareType);
					VWeChatApplication.getInstance().setCurrentChat(chat);
				}
			}
		} else if (bundle != null){
			// 如果是App分享消息
			SendMessageToVWT.Req req = new SendMessageToVWT.Req(bundle);
			final VWTMediaMessage mediaMessage = req.mediaMessage;
			if(mediaMessage!=null){
				if(mediaMessage.mediaObject instanceof VWTImageObject){
					// Image extraction runs on a background thread, so its name/value pair may be
					// added after onCreate has returned.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String tempPath = ThumbnailUtils.getShareImg((VWTImageObject)mediaMessage.mediaObject);
							// Only when the shared image was saved is its thumbnail stored, keyed
							// by the saved image path.
							if(tempPath!=null){
								String thumbImagePath = ThumbnailUtils.saveBitmapFromStream(mediaMessage.thumbData);
								VWeChatApplication.getInstance().addNameValue(tempPath, thumbImagePath);
							}
						}
					}).start();
				} else if(mediaMessage.mediaObject instanceof VWTWebpageObject){
					ChatEntity chat = new ChatEntity();
					String thumbImagePath = ThumbnailUtils.saveBitmapFromStream(mediaMessage.thumbData);
					//分享类型
					chat.setReserve3("8");
					chat.setAudioInfo(thumbImagePath);
					chat.setContent(mediaMessage.description);
					chat.setShowImage(((VWTWebpageObject)mediaMessage.mediaObject).webpageUrl);
					chat.setShareTitle(mediaMessage.title);
					chat.setShareAppName("UC");
					VWeChatApplication.getInstance().setCurrentChat(chat);
				}
			}
		} else {
			finish();
		}
	}
	
	/**
	 * Resolves a shared URI to a file path, trying the content-resolver lookup first and the plain
	 * file path second, then stores a processed copy keyed by the original absolute path. Files
	 * inside the app's data directory are skipped. Any exception is printed and swallowed, so one
	 * bad image does not stop the loop over several.
	 */
	void sendImageFromUri(Uri imageUri) {
		try {
			String filePathFromContentUri = UriUtils.getPathFromContentUri(this, imageUri);
			if(StringUtils.isEmpty(filePathFromContentUri)) {
				filePathFromContentUri = UriUtils.getFilePathFromUri(imageUri);
			}
			String imageName = Calendar.getInstance().getTimeInMillis() + ".jpg";

			File file = new File(filePathFromContentUri);
			String path = file.getAbsolutePath();
			if(isInAppDataDir(path)) {
				return;
			}

			path = ThumbnailUtils.savePic_2(path);
			VWeChatApplication.getInstance().addNameValue(file.getAbsolutePath(), path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing; the trailing separator keeps a
	 * sibling such as "/data/data/pkg2" from matching "/data/data/pkg". If resolving fails the
	 * path counts as inside, so callers skip it.
	 */
	private boolean isInAppDataDir(String path) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return true;
		}
	}
	
}
