package com.calnolor.jttxl.ui.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.db.MessageManager;

/**
 * Per-group settings stored in ACache; the mute key is currentNum+taskId, the sound key is
 * soundPrefix+taskId and the hide-unread key is "check"+taskId, each holding "true" or "false".
 */
public class GroupDetailSetting extends BaseActivity {

    private String currentNum; // 智能终端号（用户绑定的手机号码）
    private String taskId;
    MessageManager messageManager;
    // 免打扰
    private boolean shutMsgEnabled = false;
    // 隐藏未读消息个数
    private boolean unreadHidden = false;
    // 清除聊天记录
    private boolean chatCleared = false;
    private int unusedState = 0;
    private int separatorHeight = 0;
    private int requestCode = 1;
    private ACache cache;
    private RelativeLayout soundLayout;
    private ImageView soundImageView;
    boolean soundEnabled = true;

    private void initSoundSetting(){
        soundLayout = (RelativeLayout)findViewById(R.id.isNotSound);
        // The row is hidden, but its state is still loaded and is also written by
        // refreshShutMsgView.
        soundLayout.setVisibility(View.GONE); //不显示
        soundImageView = (ImageView)findViewById(R.id.isNotSoundImageView);
        
        String isSound = cache.getAsString(Constant.soundPrefix+taskId);
        // A missing or empty value counts as sound off.
        if(null != isSound && !"".equals(isSound)){
            if(isSound.equals("true")){
                soundImageView.setBackgroundResource( R.drawable.group_selected );
                soundEnabled = true;
            } else {
                soundImageView.setBackgroundResource( R.drawable.group_un_selected );
                soundEnabled = false;
            }
        } else{
            soundImageView.setBackgroundResource( R.drawable.group_un_selected );
            soundEnabled = false;
        }
        
        soundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(soundEnabled){
                    soundImageView.setBackgroundResource( R.drawable.group_un_selected );
                    cache.put( Constant.soundPrefix+taskId, "false");
                    soundEnabled = false;
                } else {
                    soundImageView.setBackgroundResource( R.drawable.group_selected );
                    cache.put( Constant.soundPrefix+taskId, "true");
                    soundEnabled = true;
                }
            }
            
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_detail_setting);
        taskId = getIntent().getStringExtra("taskId");
        currentNum = getIntent().getStringExtra("currentNum");
        cache = ACache.get(this);
        messageManager = MessageManager.getInstance(this);
        
        initSoundSetting();
        
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.notShowUnReadCountRelative);
        if (relativeLayout != null) {
            relativeLayout.getLayoutParams();
        }

        RelativeLayout separatorLayout = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
        if (separatorLayout != null) {
            separatorLayout.getLayoutParams();
            separatorHeight = 0;
        }
        // Only the exact string "true" turns mute on; the default is off.
        String shutString = cache.getAsString( currentNum + taskId);
        if (shutString != null && "true".equals( shutString)) {
            shutMsgEnabled = true;
        }
        // This also writes the current state back to the cache, so opening the screen saves mute
        // and sound as they are now.
        refreshShutMsgView();
        bindClickListeners();
    }
    
    private void bindClickListeners() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shutMsgEnabled = !shutMsgEnabled;
                    refreshShutMsgView();
                }
     
            });
        }

        relativeLayout = (RelativeLayout) findViewById(R.id.notShowUnReadCountRelative);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles based on the saved value, not on the field, so the stored state is
                    // the source of truth.
                    unreadHidden = !isUnreadHiddenSaved();
                    refreshUnreadView();
                }
            });
        }

        relativeLayout = (RelativeLayout) findViewById(R.id.setChatBg);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	Intent intent = new Intent(GroupDetailSetting.this,SetChatBgActivity.class);
                	intent.putExtra("taskId", taskId);
                    
                    startActivityForResult(intent, requestCode);
                	GroupDetailSetting.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);  
                }
            });
        }
        // 清除聊天记录
        relativeLayout = (RelativeLayout) findViewById(R.id.clearChatItemRelative);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing happens only after the user confirms; chatCleared is reported back
                    // when leaving with back.
                    AlertDialog.Builder builder = new MyAlertDialog.Builder(GroupDetailSetting.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("确定要清除聊天记录吗？").setCancelable(false)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 清除该组的聊天记录
                            messageManager.clearChatList(taskId, LoginUtil.getMemberId(ctx));
                            IMService.clearChatCount(taskId,GroupDetailSetting.this);
                            chatCleared = true;
                        }}).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
                    AlertDialog alert = builder.create();
                    // The dialog is shown only while the activity is not finishing, because
                    // showing it on a finishing activity can fail with a bad window token.
                    if (!GroupDetailSetting.this.isFinishing()) {
                        alert.show();
                    }

                }
            });
        }
    }

    private void refreshShutMsgView() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.isShutMsgAlertRelative);
        ImageView shutMsgAlertImageView = (ImageView) findViewById(R.id.isShutMsgAlertImageView);
        if ( shutMsgAlertImageView != null) {
            if (shutMsgEnabled) {
                shutMsgAlertImageView.setBackgroundResource(R.drawable.group_selected);
                cache.put(currentNum + taskId, "true");
                // Mute and sound are written together, so turning mute on also sets sound to
                // "true".
                cache.put( Constant.soundPrefix+taskId, "true");
            } else {
                shutMsgAlertImageView.setBackgroundResource(R.drawable.group_un_selected);
                cache.put(currentNum + taskId, "false");
                cache.put( Constant.soundPrefix+taskId, "false");
            }
        }

        // The separator is always collapsed to zero height and hidden, whatever the mute state.
        RelativeLayout separatorLayout = (RelativeLayout) findViewById(R.id.notShowUnReadCountSepRelative);
        if (separatorLayout != null) {
            LinearLayout.LayoutParams sLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight);
            sLayout.setMargins(2, 0, 2, 0);
            separatorLayout.setVisibility(View.GONE);
            sLayout.height = 0;
            separatorLayout.setLayoutParams(sLayout);
        }
    }

    public void refreshUnreadView() {
        ImageView shortMsgAlertImageView = (ImageView) findViewById(R.id.notShowUnReadCountImageView);
        if ( shortMsgAlertImageView != null) {
            if (unreadHidden) {
                shortMsgAlertImageView.setBackgroundResource(R.drawable.group_selected);
                cache.put("check" + taskId, "true");
            } else {
                shortMsgAlertImageView.setBackgroundResource(R.drawable.group_un_selected);
                cache.put("check" + taskId, "false");
            }
        }
    }
    @Override
	public void onActivityResult(int request, int result, Intent data) {
		// A result from the background screen is passed up as-is and this screen closes.
		if (request == requestCode && result == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
 
    private boolean isUnreadHiddenSaved() {
        String unReadCount = cache.getAsString("check" + taskId);
        // True only for the exact stored string "true".
        boolean unreadHidden = (unReadCount != null && !"".equals(unReadCount))
                && unReadCount.equals("true");
        return unreadHidden;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent resultIntent = new Intent();
            // The "isClearChat" extra is added only after a clear; otherwise the caller gets a
            // cancel with no extras.
            if(chatCleared)
                resultIntent.putExtra("isClearChat", chatCleared);
            setResult(RESULT_CANCELED, resultIntent);
            this.finish();
            this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }
}
