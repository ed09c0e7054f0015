/*
 * Shares a web page or an image to the Weixin app through its SDK, reached only by reflection.
 * Both methods read the app id from the manifest meta-data key WEIXIN_APPID, prefer the opensdk
 * class names and fall back to the older sdk ones, and register the app. They show a toast if
 * Weixin is not installed and otherwise build a media message with a send request. Reflection
 * errors are caught and printed, so the caller never sees a failure.
 */
package com.selririx.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.selririx.sdk.util.BitmapUtil;
import com.selririx.sdk.util.MetaDataUtil;
import com.selririx.sdk.util.RESUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 对接 weixin
 * 
 */
public class Weixin {

	/**
	 * @param scene
	 *            0: WXSceneSession, otherwise WXSceneTimeline
	 */
	public static void shareWebpage(final Activity activity, final int scene, final String title,
			final String url, final String description, final String thumbUrl) {
		// The thumbnail load and the meta-data read run on a new thread, and the SDK calls and the
		// Toast then run on the UI thread.
		new Thread() {

			@Override
			public void run() {

				// A null thumbnail is allowed: the message is then sent without one.
				final Bitmap thumb = BitmapUtil.loadBitmap(thumbUrl);
				final String appId = MetaDataUtil.getMetaDataString(activity, "WEIXIN_APPID");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							String classWXAPIFactory = "com.tencent.mm.sdk.openapi.WXAPIFactory";
							String classIWXAPI = "com.tencent.mm.sdk.openapi.IWXAPI";
							String classWXWebpageObject = "com.tencent.mm.sdk.modelmsg.WXWebpageObject";
							String classWXMediaMessage = "com.tencent.mm.sdk.modelmsg.WXMediaMessage";
							String classSendMessageToWXReq = "com.tencent.mm.sdk.modelmsg.SendMessageToWX$Req";
							String classBaseReq = "com.tencent.mm.sdk.modelbase.BaseReq";
							// 优先使用 opensdk 包名，找不到时使用旧版 sdk 包名
							try {
								// If this probe class is found, all six names switch to the
								// opensdk package together. Otherwise the older sdk names stay, so
								// the two packages are never mixed.
								Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
								classWXAPIFactory = "com.tencent.mm.opensdk.openapi.WXAPIFactory";
								classIWXAPI = "com.tencent.mm.opensdk.openapi.IWXAPI";
								classWXWebpageObject = "com.tencent.mm.opensdk.modelmsg.WXWebpageObject";
								classWXMediaMessage = "com.tencent.mm.opensdk.modelmsg.WXMediaMessage";
								classSendMessageToWXReq = "com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req";
								classBaseReq = "com.tencent.mm.opensdk.modelbase.BaseReq";
							} catch (ClassNotFoundException e) {
							}

							Class WXAPIFactory = Class.forName(classWXAPIFactory);
							Method createWXAPI = WXAPIFactory.getMethod("createWXAPI", Context.class, String.class);
							// createWXAPI is static, hence the null target.
							Object api = createWXAPI.invoke(null, activity, appId);
							Class IWXAPI = Class.forName(classIWXAPI);
							Method registerApp = IWXAPI.getDeclaredMethod("registerApp", String.class);
							registerApp.invoke(api, appId);

							// getDeclaredMethod finds this method because it is looked up on the
							// IWXAPI interface that declares it.
							Method isWXAppInstalled = IWXAPI.getDeclaredMethod("isWXAppInstalled");
							if (!(Boolean) isWXAppInstalled.invoke(api)) {
								// The message text comes from a string resource found by name
								// through RESUtil.
								int res_id = RESUtil.getStringId(activity, "duowan_share_wx_uninstalled");
								Toast.makeText(activity, activity.getString(res_id), Toast.LENGTH_SHORT).show();
							} else {
								Class WXWebpageObject = Class.forName(classWXWebpageObject);
								Object webpageObject = WXWebpageObject.newInstance();
								Field webpageUrl = WXWebpageObject.getField("webpageUrl");
								webpageUrl.set(webpageObject, url);

								Class WXMediaMessage = Class.forName(classWXMediaMessage);
								Object msg = WXMediaMessage.newInstance();
								Field mediaObject = WXMediaMessage.getField("mediaObject");
								mediaObject.set(msg, webpageObject);
								Field msgTitle = WXMediaMessage.getField("title");
								msgTitle.set(msg, title);
								Field msgDescription = WXMediaMessage.getField("description");
								msgDescription.set(msg, description);

								if (thumb != null) {
									Method setThumbImage = WXMediaMessage.getMethod("setThumbImage", Bitmap.class);
									setThumbImage.invoke(msg, thumb);
								}

								Class SendMessageToWXReq = Class.forName(classSendMessageToWXReq);
								Object req = SendMessageToWXReq.newInstance();
								Field transaction = SendMessageToWXReq.getField("transaction");
								// The current time in milliseconds, as a string, serves as the
								// request's transaction id.
								transaction.set(req, String.valueOf(System.currentTimeMillis()));
								Field message = SendMessageToWXReq.getField("message");
								message.set(req, msg);
								Field scene_field = SendMessageToWXReq.getField("scene");
								Field WXSceneSession = SendMessageToWXReq.getField("WXSceneSession");
								Field WXSceneTimeline = SendMessageToWXReq.getField("WXSceneTimeline");
								// The scene constants are static fields, so the object passed to
								// getInt is ignored. A scene of 0 selects WXSceneSession, and any
								// other value, such as 1 or -1, selects WXSceneTimeline.
								scene_field.set(req, scene == 0 ? WXSceneSession.getInt(SendMessageToWXReq) : WXSceneTimeline.getInt(SendMessageToWXReq));
								// sendReq is declared with the BaseReq parameter type, so it has
								// to be looked up with that class, not the Req subclass.
								Method sendReq = IWXAPI.getDeclaredMethod("sendReq", Class.forName(classBaseReq));
								sendReq.invoke(api, req);
							}

						} catch (Exception e) {
							// Any failure from the lookups, invocations or field sets ends up
							// here, and only a line printed to stdout records it.
							System.out.println(">>>>>>>" + e.toString());
						}
					}
				});
			}
		}.start();
	}


	/**
	 * 
	 * @param scene
	 *            0: WXSceneSession, otherwise WXSceneTimeline
	 * @param data
	 *            base64 string.
	 */
	public static void shareImage(Activity activity, int scene, String data) {
		// Only the PNG, JPG and JPEG data-URI prefixes are stripped. For example,
		// "data:image/png;base64,iVBO..." becomes "iVBO...", while any other prefix stays in the
		// string passed to the decoder.
		String strLO = data.replace("data:image/png;base64,", "").replace("data:image/jpg;base64,", "").replace("data:image/jpeg;base64,", "");
		// Unlike shareWebpage, this method does all its work on the calling thread, including the
		// base64 decode, the SDK calls and the Toast.
		String appId = MetaDataUtil.getMetaDataString(activity, "WEIXIN_APPID");

		// The bytes are decoded before the installed check, so they are produced even when the
		// toast path is taken.
		byte[] decodedBytes = BitmapUtil.decodeBase64(strLO);

		try {
			String classWXAPIFactory = "com.tencent.mm.sdk.openapi.WXAPIFactory";
			String classIWXAPI = "com.tencent.mm.sdk.openapi.IWXAPI";
			String classWXImageObject = "com.tencent.mm.sdk.modelmsg.WXImageObject";
			String classWXMediaMessage = "com.tencent.mm.sdk.modelmsg.WXMediaMessage";
			String classSendMessageToWXReq = "com.tencent.mm.sdk.modelmsg.SendMessageToWX$Req";
			String classBaseReq = "com.tencent.mm.sdk.modelbase.BaseReq";
			// 优先使用 opensdk 包名，找不到时使用旧版 sdk 包名
			try {
				// This uses the same probe as shareWebpage, with WXImageObject in place of the web
				// page object.
				Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
				classWXAPIFactory = "com.tencent.mm.opensdk.openapi.WXAPIFactory";
				classIWXAPI = "com.tencent.mm.opensdk.openapi.IWXAPI";
				classWXImageObject = "com.tencent.mm.opensdk.modelmsg.WXImageObject";
				classWXMediaMessage = "com.tencent.mm.opensdk.modelmsg.WXMediaMessage";
				classSendMessageToWXReq = "com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req";
				classBaseReq = "com.tencent.mm.opensdk.modelbase.BaseReq";
			} catch (ClassNotFoundException e) {
			}

			Class WXAPIFactory = Class.forName(classWXAPIFactory);
			Method createWXAPI = WXAPIFactory.getMethod("createWXAPI", Context.class, String.class);
			Object api = createWXAPI.invoke(null, activity, appId);
			Class IWXAPI = Class.forName(classIWXAPI);
			Method registerApp = IWXAPI.getDeclaredMethod("registerApp", String.class);
			registerApp.invoke(api, appId);

			Method isWXAppInstalled = IWXAPI.getDeclaredMethod("isWXAppInstalled");
			if (!(Boolean) isWXAppInstalled.invoke(api)) {
				int res_id = RESUtil.getStringId(activity, "duowan_share_wx_uninstalled");
				Toast.makeText(activity, activity.getString(res_id), Toast.LENGTH_SHORT).show();
			} else {
				Class WXImageObject = Class.forName(classWXImageObject);
				Object imgObj = WXImageObject.newInstance();
				Field imageData = WXImageObject.getField("imageData");
				// The raw decoded bytes go straight into the image object; no Bitmap is created
				// from them.
				imageData.set(imgObj, decodedBytes);

				Class WXMediaMessage = Class.forName(classWXMediaMessage);
				Object msg = WXMediaMessage.newInstance();
				Field mediaObject = WXMediaMessage.getField("mediaObject");
				// No title or description is set, unlike the web page message.
				mediaObject.set(msg, imgObj);

				Class SendMessageToWXReq = Class.forName(classSendMessageToWXReq);
				Object req = SendMessageToWXReq.newInstance();
				Field transaction = SendMessageToWXReq.getField("transaction");
				transaction.set(req, String.valueOf(System.currentTimeMillis()));
				Field message = SendMessageToWXReq.getField("message");
				message.set(req, msg);
				Field scene_field = SendMessageToWXReq.getField("scene");
				Field WXSceneSession = SendMessageToWXReq.getField("WXSceneSession");
				Field WXSceneTimeline = SendMessageToWXReq.getField("WXSceneTimeline");
				// The scene is mapped the same way as in shareWebpage: 0 selects the session
				// scene, and any other value selects the timeline.
				scene_field.set(req, scene == 0 ? WXSceneSession.getInt(SendMessageToWXReq) : WXSceneTimeline.getInt(SendMessageToWXReq));
				Method sendReq = IWXAPI.getDeclaredMethod("sendReq", Class.forName(classBaseReq));
				sendReq.invoke(api, req);
			}
		} catch (Exception e) {
			// Failures are printed without a trailing newline.
			System.out.print("++++" + e.toString());
		}
	}

}
