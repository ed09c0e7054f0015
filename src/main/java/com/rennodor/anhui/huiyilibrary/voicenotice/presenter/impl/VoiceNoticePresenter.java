/*
 * Drives the notice compose screen: it switches the view between text and voice input, records and
 * plays audio through AudioUtil, and sends the notice to the members the view holds. Text notices
 * in notify mode and uploaded recordings go through HttpRequestService callbacks. SMS sends and
 * the startup permission query call the InterfaceService query on a worker thread and hand the raw
 * response string to a Handler. The constructor resets the view to text mode, deletes old audio
 * and starts the permission query whose result sets CommonUtil.smsPermission. A voice send is
 * uploadFile followed by sendVoiceAction with the returned file id.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.to.response.SendNotifyResp;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.QuerySignReqBody;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.QuerySignResult;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.Receiver;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.SendSmsReqBody;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.SendSmsResp;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.noticeBean;
import com.rennodor.anhui.huiyilibrary.voicenotice.presenter.IvoiceNoticePresenter;
import com.rennodor.anhui.huiyilibrary.voicenotice.util.AudioUtil;
import com.rennodor.anhui.huiyilibrary.voicenotice.view.IvoiceNoticeView;
import com.rennodor.anhui.huiyilibrary.voicenotice.view.impl.VoiceNoticeRecordActivity;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VoiceNoticePresenter implements IvoiceNoticePresenter
{
	/**
	 * The activity is used for toasts, UI-thread posts, the package name check and starting other
	 * screens; the view supplies the text, recipients, time and notice type and receives every
	 * result.
	 */
	private Activity activity;
	private IvoiceNoticeView view;
	/**
	  * 查询短信签名接口号
	 */
	public static final String QUERY_SMS_SIGN = "14002";
	/**
	  * 发送短信接口号
	 */
	public static final String SEND_SMS = "14001";
	
	/**
	 * Handler(Callback) binds to the Looper of the thread that builds the presenter, so
	 * querySign's worker thread posts the raw response here and the permission is applied on that
	 * thread. A null or empty response sets CommonUtil.smsPermission to false, and so does
	 * unparsable JSON or a missing response_code. Returning false lets Handler.handleMessage run
	 * as well.
	 */
	private Handler querySignHandler =  new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String respStr = (String)msg.obj;
			if(respStr == null)
	        {
				CommonUtil.smsPermission = false;
				view.setPermission();
	        }
			else
			{
				if(respStr == null || respStr.length() == 0)
				{
					CommonUtil.smsPermission = false;
					view.setPermission();
				}
				else
				{
					Gson gson = new GsonBuilder().create();
					SendSmsResp checkResp;
					try
					{
						// Gson throws JsonSyntaxException, a subclass of JsonParseException, on
						// malformed text, so a bad body reaches the null check below instead of
						// escaping the handler.
						checkResp = gson.fromJson(respStr, SendSmsResp.class);
					}
					catch (JsonParseException e)
					{
						checkResp = null;
					}
					if(checkResp == null || checkResp.getResponse_code() == null)
	                {
						CommonUtil.smsPermission = false;
	                }
					else
					{
						if(checkResp.getResponse_code().equals("0000"))
						{
							// The same response string is parsed a second time as QuerySignResult,
							// so permissions is read from the top level of the JSON beside
							// response_code. For example, a body with response_code 0000 and
							// permissions 2 enables SMS; permissions 0, or a missing field that
							// Gson leaves at 0, disables it.
							QuerySignResult data = gson.fromJson(respStr, QuerySignResult.class);
							
							if(data.getPermissions() == 2L)
							{
								CommonUtil.smsPermission = true;
							}
							else
							{
								CommonUtil.smsPermission = false;
							}
							
							view.setPermission();
						}
						else
						{
							view.setPermission();
						}
					}
					
				}
			}
			return false;
		}
	});
	
	/**
	 * Receives on the presenter's looper thread the raw response that send posts. A null, empty or
	 * unparsable response, or one without response_code, shows the generic failure toast. Code
	 * 0000 shows success and clears the form through view.clearDate, and any other code shows the
	 * server's response_desc as the toast text.
	 */
	private Handler sendSmsHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			String respStr = (String)msg.obj;
			if(respStr == null || respStr.length() == 0)
	        {
				Toast.makeText(activity, "发送失败", Toast.LENGTH_LONG).show();
	        }
			else
			{
				Gson gson = new GsonBuilder().create();
				SendSmsResp checkResp;
				try
				{
					checkResp = gson.fromJson(respStr, SendSmsResp.class);
				}
				catch (JsonParseException e)
				{
					checkResp = null;
				}
				if(checkResp == null || checkResp.getResponse_code() == null)
                {
					Toast.makeText(activity, "发送失败", Toast.LENGTH_LONG).show();
                }
				else
				{
					if(checkResp.getResponse_code().equals("0000"))
					{
						Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG).show();
						view.clearDate();
					}
					else
					{
						Toast.makeText(activity, checkResp.getResponse_desc(), Toast.LENGTH_LONG).show();
					}
				}
				
			}
			return false;
		}
	});
	
	/**
	 * The constructor has side effects. It switches the view to text mode and deletes any audio
	 * files left from earlier recordings, then queries the SMS permission, so the view must be ready
	 * to use when the presenter is created.
	 */
	public VoiceNoticePresenter(Activity activity, IvoiceNoticeView view)
	{
		// Both fields are assigned before the calls below, which use activity and view at once.
		this.activity = activity;
		this.view = view;
		
		/**
         * 默认是文字模式
         */
        showTextType();
        
        /**
         * 初始化时删除之前的音频文件
         */
        deleteVoiceRecord();

        querySign();
	}
	
	/**
	 * query returns its response string synchronously, so it runs on a new thread and the result
	 * goes back through querySignHandler. The user and company ids are read from static CommonUtil
	 * state, so they must be set before the presenter is built.
	 */
	private void querySign()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				QuerySignReqBody reqBody = new QuerySignReqBody();
				reqBody.setUserId(CommonUtil.curMemberId);
				reqBody.setCorpId(CommonUtil.curCorpId);
				String respStr = InterfaceService.getListener().query(QUERY_SMS_SIGN, reqBody);
				
				// A fresh Message carries the response, which may be null, in obj; sendMessage
				// queues it on the handler's looper.
				Message message = new Message();
				message.obj = respStr;
				querySignHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
     * 展示界面的短信输入模式
     */
    public void showTextType()
    {
    	// runOnUiThread runs the call at once when already on the UI thread and otherwise posts
    	// it, so both mode switches can be called from any thread.
    	activity.runOnUiThread(new Runnable()
    	{
			
			@Override
			public void run()
			{
				view.showTextType();
			}
		});
    }

    /**
     * 展示界面的语音输入模式
     */
    public void showVoiceType()
    {
    	activity.runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
				view.showVoiceType();
			}
		});
    }
    
    /**
     * 发送执行动作
     */
    @Override
	public void sendAction()
    {
    	// The checks run in order: null or empty text shows the enter-text toast, then an empty
    	// recipient list shows the choose-recipient toast, and only after both does getNoticeType
    	// pick the path. True sends a notify request through HttpRequestService; false builds an
    	// SMS and sends it through InterfaceService.
    	if (view.getNoticeMessageTxt() != null && !view.getNoticeMessageTxt().isEmpty())
        {
        	if(view.getNoticeMember() == null || view.getNoticeMember().size() == 0)
        	{
        		view.showToast("请选择接收人");
        		return;
        	}
        	
        	if(view.getNoticeType())
        	{
        		// Each selected member becomes one request entity with its name, phone and member
        		// id, in the view's order.
        		List<com.rennodor.anhui.huiyilibrary.model.to.request.Object> sendUserInfoList = new ArrayList<com.rennodor.anhui.huiyilibrary.model.to.request.Object>(); 
        		for (noticeBean curBean : view.getNoticeMember())
                {
                    com.rennodor.anhui.huiyilibrary.model.to.request.Object entity = new com.rennodor.anhui.huiyilibrary.model.to.request.Object();
                    entity.setName(curBean.getName());
                    entity.setTel(curBean.getTel());
                    entity.setAppInfo(curBean.getMemberId());
                    sendUserInfoList.add(entity);
                }
    	
                // The text is prefixed with the current user's name and the other numeric and null
                // arguments are passed as they stand; the callbacks report through view.showToast,
                // and success also clears the form.
                HttpRequestService.requestSendNotify(activity, view.getNoticeTime(), null, "来自" + CommonUtil.curUserName + "的通知，"  + view.getNoticeMessageTxt().toString(),
                		sendUserInfoList, 0, 30, 1, 1, null, 30, new HttpRequestService.SendNotifyRespListener()
                                {
            						@Override
            						public void onSuccess(SendNotifyResp resp)
            						{
            							view.showToast("发送成功");
                                        view.clearDate();
            						}
            						
            						@Override
            						public void onFailure(int statusCode, String error_msg)
            						{
            							view.showToast("发送失败");
            						}
                                });
        	}
        	else
        	{
        		SendSmsReqBody reqBody = new SendSmsReqBody();
            	reqBody.setUserId(CommonUtil.curMemberId);
            	reqBody.setCorpId(CommonUtil.curCorpId);
            	
            	// The SMS body wraps the text with a bracketed prefix and the sender name; a
            	// different prefix replaces it when the package name equals com.rennodor.zhxy.
            	String smsContentTmp = "【和助理】来自" + CommonUtil.curUserName + "的通知，“" + view.getNoticeMessageTxt() + "”。";
            	if(activity.getPackageName().equals("com.rennodor.zhxy"))
                {
            		smsContentTmp = "【智慧校园】来自" + CommonUtil.curUserName + "的通知，“" + view.getNoticeMessageTxt() + "”。";
                }
            	reqBody.setSmsContent(smsContentTmp);
        		// A 36-character UUID loses its four hyphens here, leaving 32 hex characters.
        		reqBody.setSmsNo(UUID.randomUUID().toString().replace("-", ""));
        		
        		// Receivers carry only member id and phone, unlike the notify entities above,
        		// which also carry the name.
        		List<Receiver> receiveUserInfo = new ArrayList<Receiver>(); 
        		for (noticeBean curBean : view.getNoticeMember())
                {
        			Receiver temp = new Receiver();
        			temp.setUserId(curBean.getMemberId());
        			temp.setTelNum(curBean.getTel());
        			receiveUserInfo.add(temp);
                }
        		reqBody.setReceiveUserInfo(receiveUserInfo);
        		
        		// send returns at once and the outcome arrives later in sendSmsHandler, so no code
        		// after this call can rely on the result.
        		send(reqBody);
        	}
        }
        else
        {
            view.showToast("请输入文字");
        }
    }
    
    private void send(SendSmsReqBody reqBody)
    {
    	// The parameter is copied to a final local so the anonymous Runnable can capture it.
    	final SendSmsReqBody reqBodytmp = reqBody;
    	new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// query blocks on this worker thread; its string, possibly null, is posted to
				// sendSmsHandler, and the log writes a null response as the text null through the
				// string concatenation.
				String respStr = InterfaceService.getListener().query(SEND_SMS, reqBodytmp);
				Log.i("respStr--->", respStr + "");
				Message message = new Message();
				message.obj = respStr;
				sendSmsHandler.sendMessage(message);
			}
		}).start();
    }

    /**
     * 开始录制 
     */
    public void StartVoiceRecord()
    {
        // startRecord is called before recordData on the shared AudioUtil instance;
        // StopVoiceRecord follows the same pattern with stopRecord before convertWaveFile.
        AudioUtil.getInstance().startRecord();
        AudioUtil.getInstance().recordData();
    }

    /**
     * 停止录制 
     */
    public void StopVoiceRecord()
    {
        AudioUtil.getInstance().stopRecord();
        AudioUtil.getInstance().convertWaveFile();
    }

    /**
     * 删除录音 
     */
    public void deleteVoiceRecord()
    {
        // The constructor also calls this, and sendVoiceAction calls the same AudioUtil method
        // after a successful send.
        AudioUtil.getInstance().deleteAllFile();
    }

    /**
     * 执行播放录音 
     */
    public void playVoiceRecord()
    {
        // The listener maps playback state onto the view's GIF: gif(true) shows state 1,
        // gif(false) and end show state 2, and pause does nothing.
        AudioUtil.getInstance().playVoiceRecode(new AudioUtil.PlayerListener()
        {
            @Override
            public void pause(boolean playlistener)
            {

            }

            @Override
            public void gif(boolean playlistener)
            {
                if (playlistener)
                {
                    view.showGIF(1);
                }
                else
                {
                    view.showGIF(2);
                }
            }

            @Override
            public void end()
            {
                view.showGIF(2);
            }
        });
    }
    
    public void showPlayAndDelete(boolean isShow)
    {
        // With isShow true the delete image appears and the GIF is set to state 2, the same state
        // that ends playback; with false both are hidden. sendVoiceAction calls this with false
        // after a successful send.
        view.showDeleteImg(isShow);
        
        if (isShow)
        {
            view.showGIF(2);
        }
        else
        {
            view.dismissGIF();
        }
    }
    
    public void refreshPersonHeadImg()
    {
    	// Fills up to three head slots from the start of the list and clears unused slots with
    	// nulls. With five members the first three are shown; with one member the first slot is
    	// filled and the other two cleared. An empty list matches no branch, so the slots keep
    	// what they showed, and the list must not be null because size is called on it directly.
    	List<noticeBean> nBeans = view.getNoticeMember();
        
        int size = nBeans.size();
        if (size == 1)
        {
        	view.setFirstHead(nBeans.get(0).getMemberId(), nBeans.get(0).getName(), nBeans.get(0).getTel());
        	 
        	view.setSecondHead(null, null, null);
        	
        	view.setThirdHead(null, null, null);
        }
        else if (size == 2)
        {
        	view.setFirstHead(nBeans.get(0).getMemberId(), nBeans.get(0).getName(), nBeans.get(0).getTel());
       	 
        	view.setSecondHead(nBeans.get(1).getMemberId(), nBeans.get(1).getName(), nBeans.get(1).getTel());
        	
        	view.setThirdHead(null, null, null);
        }
        else if (size >= 3)
        {
        	view.setFirstHead(nBeans.get(0).getMemberId(), nBeans.get(0).getName(), nBeans.get(0).getTel());
       	 
        	view.setSecondHead(nBeans.get(1).getMemberId(), nBeans.get(1).getName(), nBeans.get(1).getTel());
        	
        	view.setThirdHead(nBeans.get(2).getMemberId(), nBeans.get(2).getName(), nBeans.get(2).getTel());
        	 
        }
    }
    
    public void uploadFile()
    {
        // The upload reads the wave file from a fixed path under external storage. A
        // FileNotFoundException from uploadFile is only printed, with no message to the user.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/voicenotice//voicenotice.wav";

        try
        {
            HttpRequestService.uploadFile("notice.wav", path, new HttpRequestService.SendNotifyRespListener()
            {
				@Override
				public void onSuccess(SendNotifyResp resp)
				{
					// Only result 1 goes on to sendVoiceAction with the returned file id and file
					// type 1; any other result shows nothing, and a failed request shows the
					// failure toast.
					if (resp.getResult() == 1)
                    {
						sendVoiceAction(resp.getFileId(), 1);
                    }
				}

				@Override
				public void onFailure(int statusCode, String error_msg)
				{
					view.showToast("发送失败");
				}

			});
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
    }
    
    
    /**
     * 展示选人界面 
     */
    public void skipToSelectMember()
    {
    	// Each non-null member is encoded as name#tel#memberId#avatar#email and the list is sent
    	// as the sendName extra. A member whose email is null ends in #null, because string
    	// concatenation writes null as text.
    	ArrayList<String> txtMemArray = new ArrayList<String>();
        
        List<noticeBean> nBeans = view.getNoticeMember();
        for (noticeBean noticeBean : nBeans)
        {
            if (noticeBean != null)
            {
            	txtMemArray.add(noticeBean.getName() + "#" + noticeBean.getTel() + "#" + noticeBean.getMemberId() + "#" + noticeBean.getAvatar()+"#"+noticeBean.getEmail());
            }
        }

        // The selector is started through an implicit intent action with request code 6, so its
        // result comes back to the activity's onActivityResult, not to this presenter.
        Intent intent = new Intent();
        intent.setAction("selector.addressmainselectoractivity");
        intent.putStringArrayListExtra("sendName", txtMemArray);
        intent.putExtra("type", 2);
        intent.putExtra("hideGroup", true);
        intent.putExtra("isAllDepart", true);
        intent.putExtra("isAlone", true);
    	intent.putExtra("initCount", 1);
    	activity.startActivityForResult(intent, 6);
        txtMemArray.clear();
    }
    
    /**
     * 展示通知发送记录界面 
     */
    public void showNoticeRecord()
    {
    	VoiceNoticeRecordActivity.start(activity);
    }
    
    private void sendVoiceAction(String fileId, int msgFileType)
    {
        // The recipient check runs when the upload callback fires, against the view's member list
        // as it is at that moment.
        if (view.getNoticeMember() == null || view.getNoticeMember().size() == 0)
        {
            view.showToast("请选择接收人");
            return;
        }
        
        String noticeTime = view.getNoticeTime();
        List<noticeBean> curNoticeMember = view.getNoticeMember();
        
        List<com.rennodor.anhui.huiyilibrary.model.to.request.Object> sendUserInfoList = new ArrayList<com.rennodor.anhui.huiyilibrary.model.to.request.Object>(); 
        for (noticeBean curBean : curNoticeMember)
        {
            com.rennodor.anhui.huiyilibrary.model.to.request.Object entity = new com.rennodor.anhui.huiyilibrary.model.to.request.Object();
            entity.setName(curBean.getName());
            entity.setTel(curBean.getTel());
            entity.setAppInfo(curBean.getMemberId());
            sendUserInfoList.add(entity);
        }

        // Voice notices pass the file id with null text, the given file type, and 60 where the
        // text path in sendAction passes 30; the other arguments match that call.
        HttpRequestService.requestSendNotify(activity, noticeTime, fileId, null, sendUserInfoList, 0, 30, 1, msgFileType, null, 60, new HttpRequestService.SendNotifyRespListener()
		{
			@Override
			public void onSuccess(SendNotifyResp resp)
			{
				// On success the delete image and GIF are hidden and the recording files deleted
				// before the toast and form reset, so the next voice notice starts from a new
				// recording.
				showPlayAndDelete(false);
                AudioUtil.getInstance().deleteAllFile();
                view.showToast("发送成功");
                view.clearDate();
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg)
			{
				view.showToast("发送失败");
			}
		});
    }
}
