/*
 * Shows contact-card overlay windows during phone calls. PhoneStateReceiver reacts to boot,
 * outgoing-call and phone-state broadcasts, and to the explicit broadcast the service sends from
 * onCreate; it sets the shared WindowManager and creates one PhoneListener registered for
 * call-state changes. On ringing, outgoing calls and missed calls, the listener looks up members
 * matching the number through WeixinService and adds up to three cards (primary, secondary,
 * tertiary). Each card can be dragged, and its position is saved in ACache per user name. Static
 * flags and SharedPreferences keys such as isweijielaidian and isnoweijielaidian carry call state
 * between the receiver and the listener, so the order of callbacks decides which layout each card
 * uses.
 */
package com.calnolor.jttxl.phonestate;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sticky service that cannot be bound. onCreate only triggers PhoneStateReceiver so that the
 * call-state listener gets created. All other work sits in the static nested classes and static
 * fields below, so it is tied to the process and the registered listener rather than to a service
 * instance.
 */
public class PhoneAboutService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only ever started.
        return null;
    }

    /**
     * 去掉号码前面的国家码或拨号前缀，可能有“+86”、“086”、“86”、“17951”
     */
    private static String stripCountryCode(String number) {
        // Checks the prefixes in this order and removes only the first match: "86", then "+86" or
        // "086", then "17951". Null or empty input gives an empty string, never null. Example:
        // "+8613800001111" fails the "86" test because of the plus sign, matches "+86" and becomes
        // "13800001111". "1795113800001111" loses its first five characters. A number that itself
        // begins with 86 also loses two characters.
        String numberTemp = "";
        if(TextUtils.isEmpty(number)){
            numberTemp = "";
        }else{
            if (number.startsWith("86")) {
                numberTemp = number.substring(2);
            } else if (number.startsWith("+86") || number.startsWith("086")) {
                numberTemp = number.substring(3);
            }else if (number.startsWith("17951")){
                numberTemp = number.substring(5);
            }else{
                numberTemp = number;
            }
        }
        return numberTemp;
    }

    /**
     * Call state from the previous onCallStateChanged, starting at 0 (idle). It is compared with
     * 1, the value of TelephonyManager.CALL_STATE_RINGING, to detect a ring that went straight to
     * idle without being answered.
     */
    private static int lastCallState = 0;//上一次电话状态
    /**
     * Listener shared by the receiver and the service. It is created at the end of onReceive only
     * while this field is null, so later broadcasts reuse the same instance.
     */
    public static PhoneListener phoneListener;
    /**
     * Assigned on every path through PhoneStateReceiver.onReceive. Every add, update and remove of
     * a card goes through it, so a broadcast must have arrived before any card can be shown.
     */
    private static WindowManager windowManager=null;
    /**
     * Set to true by the receiver on outgoing-call and phone-state broadcasts. While it is true,
     * CALL_STATE_OFFHOOK leaves the cards on screen. Every remove*View call sets it back to false,
     * and so does a missed call at idle.
     */
    public static boolean outgoingCall=false;
    /**
     * When false, the receiver ignores every broadcast, including boot, and the listener ignores
     * every call-state change. A listener that was already registered stays registered.
     */
    public static boolean enabled=true;//来电名片功能开关
    /**
     * Set once the receiver has shown a card for the current call, so that later broadcasts for
     * the same call do not repeat the lookup. Cleared at CALL_STATE_IDLE.
     */
    public static boolean callHandled=false;//本次通话是否已处理过号码

    /**
     * Handles the system broadcasts and the explicit broadcast from onCreate. Its job is to keep
     * the static WindowManager and the single PhoneListener in place; it shows cards through that
     * listener when one already exists.
     */
    public static class PhoneStateReceiver extends BroadcastReceiver {
        /**
         * 接收到Action时回调
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if(enabled){
                // After boot, starting the service leads back here through the broadcast sent in
                // onCreate, and that broadcast creates the listener.
                if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
                    context.startService(new Intent(context,PhoneAboutService.class));
                }else if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())){//拨出
                    // Clearing isweijielaidian makes the show methods use the skin templates and
                    // the saved drag positions instead of the missed-call layout.
                    SPUtils.put(context,"isweijielaidian", false);
                    outgoingCall=true;
                    String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    // When the intent carries no EXTRA_PHONE_NUMBER, the number is taken from this
                    // ordered broadcast's result data.
                    if(StringUtils.isEmpty(outgoingNumber)){
                        outgoingNumber = getResultData();
                    }
                    outgoingNumber = stripCountryCode(outgoingNumber);
                    // Taken from the receiver's context each time, so the static field always
                    // holds a WindowManager before a card is added.
                    windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
                    // isMore false makes showContactForNumber keep only the single best match.
                    // Nothing is shown while the listener does not exist yet. The listener is
                    // created further down, so the first broadcast after the process starts only
                    // sets things up.
                    if( phoneListener!=null && !callHandled){
                        phoneListener.showContactForNumber(outgoingNumber,phoneListener.getEnterpriseId(),phoneListener.getCliqueId(),false);
                        callHandled=true;
                    }
                }else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())){//状态改变
                    // Same resets as on the outgoing path. Setting outgoingCall to true keeps
                    // OFFHOOK from removing the cards this branch shows.
                    SPUtils.put(context,"isweijielaidian", false);
                    outgoingCall=true;
                    windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

                    //未标记oppooR9时，使用保存的号码显示名片
                    boolean oppoR9 = SPUtils.getBoolean2(context,"oppooR9");
                    // Cards are shown from the number saved under oppooR9TelNum only while the
                    // stored oppooR9 flag reads false. onCallStateChanged writes true at every
                    // idle state, which turns this path off until something writes false again.
                    String oppoR9TelNum = SPUtils.getString3(context,"oppooR9TelNum");
                    if( phoneListener!=null && !oppoR9 && !callHandled){
                        // The saved number goes through the same prefix stripping as an outgoing
                        // number. isMore true then lets up to three matches appear.
                        String phoneNume = stripCountryCode(oppoR9TelNum);
                        phoneListener.showContactForNumber(phoneNume,phoneListener.getEnterpriseId(),phoneListener.getCliqueId(),true);
                        callHandled=true;
                    }

                }else{
                    // Any other action lands here, including the explicit broadcast from onCreate,
                    // which carries no action. This path only stores the WindowManager before the
                    // listener is created below.
                    windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
                }

                //若不存在PhoneListener则创建，有则不用重复创建
                if(phoneListener==null){
                    // Registering with LISTEN_CALL_STATE makes the telephony service call
                    // onCallStateChanged on the new listener. Because the listener is kept in the
                    // static field, it is registered only once per process.
                    TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    phoneListener = new PhoneListener(context);
                    telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);//注册PhoneStateListener 并设置监听类型
                }
            }
        }
    }


    /**
     * onDestroy unregisters this receiver only when the field is non-null.
     */
    private PhoneStateReceiver stateReceiver;
    @Override
    public void onCreate() {//发送广播，由接收器创建电话状态监听
        // The intent names PhoneStateReceiver by class and has no action. It therefore reaches the
        // fallback branch of onReceive, which sets the WindowManager and creates the PhoneListener
        // if it is missing.
        sendBroadcast(new Intent(this,PhoneStateReceiver.class));
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate again, which sends the broadcast again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        // Writes null through SPUtils for the four call-state keys that the receiver and the
        // listener read and write during a call.
        SPUtils.put(this,"isnoweijielaidian",null);
        SPUtils.put(this,"isweijielaidian", null);
        SPUtils.put(this,"oppooR9", null);
        SPUtils.put(this,"oppooR9TelNum", null);
        super.onDestroy();
    }

    /**
     * Receives call-state callbacks and owns up to three overlay cards, one per matching member.
     * The three slots repeat the same fields and methods. They differ in the ACache keys used for
     * saved positions (wmParams0, wmParams1, wmParams2) and in the default offsets from the screen
     * edge (20, 80, 140).
     */
    public static class PhoneListener extends PhoneStateListener {
        Context context;
        /**
         * The card views are static, so all PhoneListener instances share the cards on screen. A
         * null view means that slot has no card added.
         */
        private static View primaryView;
        /**
         * Rebuilt on every show. Normal cards are anchored at the top centre at their saved
         * position; the missed-call card is anchored at the bottom centre with a fixed offset.
         */
        private WindowManager.LayoutParams primaryWindowParams;
        /**
         * Raw screen coordinates of the latest touch on the card, with 25 subtracted from y before
         * use.
         */
        private float primaryRawX;
        private float primaryRawY;
        /**
         * Touch point inside the card, recorded on ACTION_DOWN. Subtracting it from the raw
         * position keeps the card from jumping so that its corner sits under the finger while it
         * is dragged.
         */
        private float primaryDownX;
        private float primaryDownY;
        /**
         * Root layout of the skin template. Clicking it closes the card.
         */
        private LinearLayout primaryRootLayout;
        private TextView primaryNameText;
        private TextView primaryOrgText;
        private TextView primaryDutyText;
        private ImageView primaryAvatarImage;
        private ImageView primaryIcon1Image;

        /**
         * Views of the missed-call layout alert_dialog_lulin. The fields above them belong to the
         * skin templates.
         */
        private TextView primaryContactsText;
        private TextView primaryRecentText;
        private ImageView primaryCallButton; // 拨打按钮
        private ImageView primarySmsButton; // 短信按钮
        private ImageView primaryCloseButton; // 关闭按钮
        private TextView primaryCompanyText;
        private ImageView primaryIconImage;

        private static View secondaryView;
        private WindowManager.LayoutParams secondaryWindowParams;
        private float secondaryRawX;
        private float secondaryRawY;
        private float secondaryDownX;
        private float secondaryDownY;
        private LinearLayout secondaryRootLayout;
        private TextView secondaryNameText;
        private TextView secondaryOrgText;
        private TextView secondaryDutyText;
        private ImageView secondaryAvatarImage;
        private ImageView secondaryIcon1Image;

        private TextView secondaryContactsText;
        private TextView secondaryRecentText;
        private ImageView secondaryCallButton; // 拨打按钮
        private ImageView secondarySmsButton; // 短信按钮
        private ImageView secondaryCloseButton; // 关闭按钮
        private TextView secondaryCompanyText;
        private ImageView secondaryIconImage;

        private static View tertiaryView;
        private WindowManager.LayoutParams tertiaryWindowParams;
        private float tertiaryRawX;
        private float tertiaryRawY;
        private float tertiaryDownX;
        private float tertiaryDownY;
        private LinearLayout tertiaryRootLayout;
        private TextView tertiaryNameText;
        private TextView tertiaryOrgText;
        private TextView tertiaryDutyText;
        private ImageView tertiaryAvatarImage;
        private ImageView tertiaryIcon1Image;

        private TextView tertiaryContactsText;
        private TextView tertiaryRecentText;
        private ImageView tertiaryCallButton; // 拨打按钮
        private ImageView tertiarySmsButton; // 短信按钮
        private ImageView tertiaryCloseButton; // 关闭按钮
        private TextView tertiaryCompanyText;
        private ImageView tertiaryIconImage;
        /**
         * Result of LoginUtil.resolveRoleAuth for the member in each slot. It is set just before
         * that slot's show call. At 3 the company, organisation and duty texts are hidden; any
         * other value leaves them visible.
         */
        private int primaryAuthLevel = 0;
        private int secondaryAuthLevel = 0;
        private int tertiaryAuthLevel = 0;

        WeixinService weixinService;
        ACache cache;
        /**
         * Created on the thread that builds the listener, which is the receiver's thread. It posts
         * repositionTask.
         */
        private Handler handler;
        /**
         * How many times repositionTask has re-added each card. The task stops re-adding a slot
         * once its count reaches 2.
         */
        int primaryRetries = 0;
        int secondaryRetries = 0;
        int tertiaryRetries = 0;

        /**
         * Keeps the context used for preferences, inflation and starting activities. Also builds
         * the handler, member service and cache that every lookup below uses.
         */
        public PhoneListener(Context context) {
            this.context = context;
            this.handler = new Handler();
            this.weixinService = new WeixinService();
            this.cache = ACache.get(this.context);
        }

        /**
         * Replaces the primary card with one for weixinInfo. The order of steps matters. The
         * number is saved first because the call and SMS buttons read it back. The old card is
         * removed before primaryView is reassigned. The params are built before inflation. addView
         * runs last, once both the view and the params exist. The isweijielaidian flag selects
         * both the params (init or restore) and the layout (missed-call or skin).
         */
        public void showPrimaryWindow(WeixinInfo weixinInfo, String tel) {
            // The icon type stored in ACache under key prefix + "iconi" + current member id
            // decides below whether the enterprise logo is loaded.
            String iconType = ACache.getInstance().getAsString(LoginUtil.getKeyPrefix(ACache.getInstance()) + "iconi" +
                    LoginUtil.getCurrentMemberId());
            SPUtils.put(this.context,"isdianhuahaoma",tel);
            // Removing the existing card before inflating prevents a second primary card from
            // stacking on top of the first one.
            if (primaryView != null) {
                windowManager.removeViewImmediate(primaryView);
                primaryView = null;
            }
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean isLuLin = SPUtils.getBoolean2(context,"isweijielaidian");
            // When isweijielaidian is false, the card uses the position the user last dragged it
            // to. When it is true, the card gets the fixed bottom placement.
            if (!isLuLin) {
                restorePrimaryParams();
            } else {
                initPrimaryParams();
            }

            // The variable now holds inflatePrimary's return value, which is the same flag read
            // again. The branch below therefore always matches the layout that was just inflated.
            isLuLin = this.inflatePrimary(inflater);
            if (isLuLin) {
                // Missed-call layout: the name and department path, plus call, SMS and close
                // buttons.
                primaryContactsText = primaryView.findViewById(R.id.contacts);
                primaryRecentText = primaryView.findViewById(R.id.alert_dialog_Recent);
                primaryCallButton = primaryView.findViewById(R.id.phone_call_pro);
                primarySmsButton = primaryView.findViewById(R.id.iv_cent);
                primaryCloseButton = primaryView.findViewById(R.id.phone_close_pro);

                primaryContactsText.setText(weixinInfo.getMemberName());
                primaryRecentText.setText(weixinInfo.getPartFullName());

                primaryIconImage = primaryView.findViewById(R.id.concat_iconim);
                String corpId = LoginUtil.getKeyPrefix(ACache.getInstance());
                // The logo URL is the server base URL from URLConnect plus the path stored in
                // SPUtils under key prefix + "icon" + member id. It is loaded only when the icon
                // type equals "自定义企业logo", through Glide with a circle transform and
                // morenlog_tanping as the error image. Any other type sets morenlog_tanping as the
                // background instead.
                String url = URLConnect.getSysUrl(VWeChatApplication.getInstance()) + SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),corpId +
                        "icon" + LoginUtil.getCurrentMemberId());
                if("自定义企业logo".equals(iconType)) {
                    if (StringUtils.isNotEmpty(url)) {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(primaryIconImage);
                    } else {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(primaryIconImage);
                    }
                }else{
                    primaryIconImage.setBackgroundResource(R.drawable.morenlog_tanping);
                }

                // Reads back the number saved at the top of the method. If it is empty, the method
                // returns here, before the buttons get listeners and before the card is added to
                // the window manager.
                String s = SPUtils.getString3(context,"isdianhuahaoma");
                if(TextUtils.isEmpty(s)){
                    return;
                }
                primaryCallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // make a call
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the receiver's context, which is not an activity.
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        /**
                         * 关闭未接来电，不然此app通话记录会显示未接来电
                         */
                        SPUtils.put(context,"isnoweijielaidian",false);

                        // The card is removed right after the call activity starts.
                        // removePrimaryView also resets outgoingCall.
                        context.startActivity(callIntent);
                        removePrimaryView();
                    }
                });
                primarySmsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // send a message
                        Uri smsUri = Uri.parse("smsto:" + s);
                        // The smsto URI opens an SMS composer addressed to the saved number. The
                        // card is closed afterwards, in the same way as for a call.
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(smsIntent);
                        removePrimaryView();
                    }
                });
                // The close button only removes this card. The other two slots keep theirs.
                primaryCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close this window
                        removePrimaryView();
                    }
                });
            } else {
                // Skin-template branch: name, organisation, duty, avatar, company name and logo
                // views.
                primaryNameText = primaryView.findViewById(R.id.concat_name);
                primaryOrgText = primaryView.findViewById(R.id.concat_org);
                primaryDutyText = primaryView.findViewById(R.id.concat_duty);
                primaryAvatarImage = primaryView.findViewById(R.id.concat_img);
                primaryRootLayout = primaryView.findViewById(R.id.ll_lin3);
                primaryCompanyText = primaryView.findViewById(R.id.concat_qiye);
                primaryIcon1Image = primaryView.findViewById(R.id.concat_icon1);

                // The company text is set only when a current enterprise exists; otherwise the
                // template's own text remains.
                EnterpriseInfo enterpris = LoginUtil.findCurrentEnterpriseInfo();
                if (enterpris != null) {
                    this.primaryCompanyText.setText(enterpris.getCompanyName());
                    String companyName = Build.MODEL;
                }
                String corpId = LoginUtil.getKeyPrefix(ACache.getInstance());
                String url = URLConnect.getSysUrl(VWeChatApplication.getInstance()) + SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),corpId +
                        "icon" + LoginUtil.getCurrentMemberId());
                if("自定义企业logo".equals(iconType)) {
                    if (StringUtils.isNotEmpty(url)) {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(primaryIcon1Image);
                    } else {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(primaryIcon1Image);
                    }
                }else{
                    primaryIcon1Image.setBackgroundResource(R.drawable.morenlog_tanping);
                }

                // A failed avatar load is logged together with the avatar value and does not stop
                // the card from being shown.
                try {
                    HeadIconLoader.getInstance().loadHeadIcon(tel, weixinInfo.getMemberName(), weixinInfo.getAvatar(), primaryAvatarImage);
                } catch (Exception e) {
                    LogFileUtil.getInstance().logPhone(weixinInfo.getAvatar() + e.toString());
                }
                primaryNameText.setText(weixinInfo.getMemberName());
                primaryOrgText.setText(weixinInfo.getPartFullName());
                // INVISIBLE rather than GONE keeps the duty row's space, so the rest of the
                // template does not shift.
                if (StringUtils.isEmpty(weixinInfo.getDuty())) {
                    this.primaryDutyText.setVisibility(View.INVISIBLE);
                } else {
                    this.primaryDutyText.setVisibility(View.VISIBLE);
                    this.primaryDutyText.setText(weixinInfo.getDuty());
                }

                // At authority level 3 only the name and avatar stay visible. This overrides the
                // duty visibility set just above.
                if (primaryAuthLevel == 3) {
                    this.primaryCompanyText.setVisibility(View.INVISIBLE);
                    this.primaryDutyText.setVisibility(View.INVISIBLE);
                    this.primaryOrgText.setVisibility(View.INVISIBLE);
                }
                // Drag and tap-to-close listeners are attached only to skin templates. The
                // missed-call layout relies on its buttons instead.
                this.bindPrimaryListeners();
            }

            if (primaryView != null && primaryWindowParams != null) {
                windowManager.addView(primaryView, primaryWindowParams);
                // Schedules repositionTask to remove and re-add the card after 3 seconds. Each
                // show posts its own run of the same runnable, and every run checks all three
                // slots.
                this.handler.postDelayed(this.repositionTask, 3000L);//3秒后重新添加悬浮窗，最多重试两次
            }
        }

        /**
         * Drag handling. ACTION_DOWN records the touch point inside the card. ACTION_MOVE moves
         * the window origin to the raw position minus that point. Example: raw (300, 525) with
         * down point (40, 60) gives x = 260 and y = 525 − 25 − 60 = 440. ACTION_UP saves x and y
         * under user name + "wmParams0.x" and ".y", which restorePrimaryParams reads. Returning
         * true consumes every event on the card view.
         */
        private void bindPrimaryListeners() {//拖动悬浮窗并保存位置，点击关闭
            this.primaryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    primaryRawX = event.getRawX();
                    primaryRawY = event.getRawY()- 25;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            primaryDownX = event.getX();
                            primaryDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float curDownX = event.getX();
                            // A horizontal movement of less than 10 pixels counts as a tap and
                            // changes nothing. A larger one refreshes the layout and clears the
                            // down point. The position is saved in both cases.
                            if(Math.abs(primaryDownX-curDownX)<10 ){

                            }else{
                                updatePrimaryLayout();
                                primaryDownX = 0;
                                primaryDownY = 0;
                            }
                            // Positions are stored as decimal strings so restorePrimaryParams can
                            // read them with Integer.parseInt.
                            ACache cache = ACache.getInstance();
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams0.x",""+primaryWindowParams.x);
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams0.y",""+primaryWindowParams.y);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            primaryWindowParams.x = (int) (primaryRawX - primaryDownX);
                            primaryWindowParams.y = (int) (primaryRawY - primaryDownY);
                            updatePrimaryLayout();
                            break;

                    }
                    return true;
                }
            });
            // Tapping the template's root layout closes the card.
            primaryRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removePrimaryView();
                }
            });
            this.primaryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    primaryRawX = event.getRawX();
                    primaryRawY = event.getRawY()- 25;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            primaryDownX = event.getX();
                            primaryDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float curDownX = event.getX();
                            if(Math.abs(primaryDownX-curDownX)<10 ){

                            }else{
                                updatePrimaryLayout();
                                primaryDownX = 0;
                                primaryDownY = 0;
                            }
                            ACache cache = ACache.getInstance();
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams0.x",""+primaryWindowParams.x);
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams0.y",""+primaryWindowParams.y);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            primaryWindowParams.x = (int) (primaryRawX - primaryDownX);
                            primaryWindowParams.y = (int) (primaryRawY - primaryDownY);
                            updatePrimaryLayout();
                            break;

                    }
                    return true;
                }
            });
        }
        /**
         * Same flow as showPrimaryWindow, for the second match, using wmParams1 and a default
         * offset of 80. There are two differences. Removing an old card is wrapped in a try, so a
         * failure from the window manager does not stop the new card. An empty saved number only
         * skips the button listeners, so the missed-call card is still added.
         */
        public void showSecondaryWindow(WeixinInfo weixinInfo, String tel) {
            String iconType = ACache.getInstance().getAsString(LoginUtil.getKeyPrefix(ACache.getInstance()) + "iconi" +
                    LoginUtil.getCurrentMemberId());
            SPUtils.put(this.context,"isdianhuahaoma",tel);
            if (secondaryView != null) {
                try{
                    windowManager.removeViewImmediate(secondaryView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                secondaryView = null;
            }
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The same isweijielaidian flag as for the primary slot. All cards of one lookup
            // therefore share one placement style.
            boolean isLuLin = SPUtils.getBoolean2(context,"isweijielaidian");
            if (!isLuLin) {
                restoreSecondaryParams();
            } else {
                initSecondaryParams();
            }

            isLuLin = this.inflateSecondary(inflater);
            if (isLuLin) {
                secondaryContactsText = secondaryView.findViewById(R.id.contacts);
                secondaryRecentText = secondaryView.findViewById(R.id.alert_dialog_Recent);
                secondaryCallButton = secondaryView.findViewById(R.id.phone_call_pro);
                secondarySmsButton = secondaryView.findViewById(R.id.iv_cent);
                secondaryCloseButton = secondaryView.findViewById(R.id.phone_close_pro);

                secondaryContactsText.setText(weixinInfo.getMemberName());
                secondaryRecentText.setText(weixinInfo.getPartFullName());

                secondaryIconImage = secondaryView.findViewById(R.id.concat_iconim);
                String corpId = LoginUtil.getKeyPrefix(ACache.getInstance());
                String url = URLConnect.getSysUrl(VWeChatApplication.getInstance()) + SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),corpId +
                        "icon" + LoginUtil.getCurrentMemberId());
                if("自定义企业logo".equals(iconType)) {
                    if (StringUtils.isNotEmpty(url)) {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(secondaryIconImage);
                    } else {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(secondaryIconImage);
                    }
                }else{
                    secondaryIconImage.setBackgroundResource(R.drawable.morenlog_tanping);
                }


                // The buttons get listeners only when a number is saved. Without one they do
                // nothing when tapped, but the card is still added below.
                String s = SPUtils.getString3(context,"isdianhuahaoma");
                if(!TextUtils.isEmpty(s)){
                    secondaryCallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // make a call
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            /**
                             * 关闭未接来电，不然此app通话记录会显示未接来电
                             */
                            SPUtils.put(context,"isnoweijielaidian",false);

                            context.startActivity(callIntent);
                            removeSecondaryView();
                        }
                    });
                    secondarySmsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // send a message
                            Uri smsUri = Uri.parse("smsto:" + s);
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(smsIntent);
                            removeSecondaryView();
                        }
                    });
                    secondaryCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // close this window
                            removeSecondaryView();
                        }
                    });
                }
            } else {
                // Skin-template views for the second slot, filled in the same way as the primary
                // card.
                secondaryNameText = secondaryView.findViewById(R.id.concat_name);
                secondaryOrgText = secondaryView.findViewById(R.id.concat_org);
                secondaryDutyText = secondaryView.findViewById(R.id.concat_duty);
                secondaryAvatarImage = secondaryView.findViewById(R.id.concat_img);
                secondaryRootLayout = secondaryView.findViewById(R.id.ll_lin3);
                secondaryCompanyText = secondaryView.findViewById(R.id.concat_qiye);
                secondaryIcon1Image = secondaryView.findViewById(R.id.concat_icon1);

                EnterpriseInfo enterpris = LoginUtil.findCurrentEnterpriseInfo();
                if (enterpris != null) {
                    this.secondaryCompanyText.setText(enterpris.getCompanyName());
                    String companyName = Build.MODEL;
                }
                String corpId = LoginUtil.getKeyPrefix(ACache.getInstance());
                String url = URLConnect.getSysUrl(VWeChatApplication.getInstance()) + SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),corpId +
                        "icon" + LoginUtil.getCurrentMemberId());
                if("自定义企业logo".equals(iconType)) {
                    if (StringUtils.isNotEmpty(url)) {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(secondaryIcon1Image);
                    } else {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(secondaryIcon1Image);
                    }
                }else{
                    secondaryIcon1Image.setBackgroundResource(R.drawable.morenlog_tanping);
                }

                try {
                    HeadIconLoader.getInstance().loadHeadIcon(tel, weixinInfo.getMemberName(), weixinInfo.getAvatar(), secondaryAvatarImage);
                } catch (Exception e) {
                    LogFileUtil.getInstance().logPhone(weixinInfo.getAvatar() + e.toString());
                }
                secondaryNameText.setText(weixinInfo.getMemberName());
                secondaryOrgText.setText(weixinInfo.getPartFullName());
                if (StringUtils.isEmpty(weixinInfo.getDuty())) {
                    this.secondaryDutyText.setVisibility(View.INVISIBLE);
                } else {
                    this.secondaryDutyText.setVisibility(View.VISIBLE);
                    this.secondaryDutyText.setText(weixinInfo.getDuty());
                }

                // Uses secondaryAuthLevel, which showContactForNumber sets from the second
                // member's roles just before this call.
                if (secondaryAuthLevel == 3) {
                    this.secondaryCompanyText.setVisibility(View.INVISIBLE);
                    this.secondaryDutyText.setVisibility(View.INVISIBLE);
                    this.secondaryOrgText.setVisibility(View.INVISIBLE);
                }
                this.bindSecondaryListeners();
            }

            // In this method the card is added in either branch.
            if (secondaryView != null && secondaryWindowParams != null) {
                windowManager.addView(secondaryView, secondaryWindowParams);

                // Another post of repositionTask; each post runs the full three-slot check.
                this.handler.postDelayed(this.repositionTask, 3000L);
            }


        }

        /**
         * Same drag, tap and save logic as bindPrimaryListeners. Positions are saved under user
         * name + "wmParams1.x" and ".y", which restoreSecondaryParams reads.
         */
        private void bindSecondaryListeners() {//拖动悬浮窗并保存位置，点击关闭
            this.secondaryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    secondaryRawX = event.getRawX();
                    // The 25-pixel shift on y matches the one used by the other two cards.
                    secondaryRawY = event.getRawY()- 25;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            secondaryDownX = event.getX();
                            secondaryDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float curDownX = event.getX();
                            if(Math.abs(secondaryDownX-curDownX)<10 ){

                            }else{
                                updateSecondaryLayout();
                                secondaryDownX = 0;
                                secondaryDownY = 0;
                            }
                            ACache cache = ACache.getInstance();
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams1.x",""+secondaryWindowParams.x);
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams1.y",""+secondaryWindowParams.y);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            secondaryWindowParams.x = (int) (secondaryRawX - secondaryDownX);
                            secondaryWindowParams.y = (int) (secondaryRawY - secondaryDownY);
                            updateSecondaryLayout();
                            break;

                    }
                    return true;
                }
            });
            // Tapping the root layout closes only the second card.
            this.secondaryRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSecondaryView();
                }
            });
            this.secondaryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    secondaryRawX = event.getRawX();
                    secondaryRawY = event.getRawY()- 25;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            secondaryDownX = event.getX();
                            secondaryDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float curDownX = event.getX();
                            if(Math.abs(secondaryDownX-curDownX)<10 ){

                            }else{
                                updateSecondaryLayout();
                                secondaryDownX = 0;
                                secondaryDownY = 0;
                            }
                            ACache cache = ACache.getInstance();
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams1.x",""+secondaryWindowParams.x);
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams1.y",""+secondaryWindowParams.y);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            secondaryWindowParams.x = (int) (secondaryRawX - secondaryDownX);
                            secondaryWindowParams.y = (int) (secondaryRawY - secondaryDownY);
                            updateSecondaryLayout();
                            break;

                    }
                    return true;
                }
            });
        }

        /**
         * Third slot, matching showSecondaryWindow step for step, with wmParams2 and a default
         * offset of 140. It is called only when the lookup returned at least three members.
         */
        public void showTertiaryWindow(WeixinInfo weixinInfo, String tel) {
            String iconType = ACache.getInstance().getAsString(LoginUtil.getKeyPrefix(ACache.getInstance()) + "iconi" +
                    LoginUtil.getCurrentMemberId());
            SPUtils.put(this.context,"isdianhuahaoma",tel);
            if (tertiaryView != null) {
                try{
                    windowManager.removeViewImmediate(tertiaryView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                tertiaryView = null;
            }
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            boolean isLuLin = SPUtils.getBoolean2(context,"isweijielaidian");
            if (!isLuLin) {
                restoreTertiaryParams();
            } else {
                initTertiaryParams();
            }

            // The inflated layout follows the same isweijielaidian flag read a few lines above.
            isLuLin = this.inflateTertiary(inflater);
            if (isLuLin) {
                tertiaryContactsText = tertiaryView.findViewById(R.id.contacts);
                tertiaryRecentText = tertiaryView.findViewById(R.id.alert_dialog_Recent);
                tertiaryCallButton = tertiaryView.findViewById(R.id.phone_call_pro);
                tertiarySmsButton = tertiaryView.findViewById(R.id.iv_cent);
                tertiaryCloseButton = tertiaryView.findViewById(R.id.phone_close_pro);

                tertiaryContactsText.setText(weixinInfo.getMemberName());
                tertiaryRecentText.setText(weixinInfo.getPartFullName());

                tertiaryIconImage = tertiaryView.findViewById(R.id.concat_iconim);
                String corpId = LoginUtil.getKeyPrefix(ACache.getInstance());
                String url = URLConnect.getSysUrl(VWeChatApplication.getInstance()) + SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),corpId +
                        "icon" + LoginUtil.getCurrentMemberId());
                if("自定义企业logo".equals(iconType)) {
                    if (StringUtils.isNotEmpty(url)) {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(tertiaryIconImage);
                    } else {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(tertiaryIconImage);
                    }
                }else{
                    tertiaryIconImage.setBackgroundResource(R.drawable.morenlog_tanping);
                }

                String s = SPUtils.getString3(context,"isdianhuahaoma");
                // As in the second slot, an empty number leaves the buttons without listeners but
                // still adds the card.
                if(!TextUtils.isEmpty(s)){
                    tertiaryCallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // make a call
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            /**
                             * 关闭未接来电，不然此app通话记录会显示未接来电
                             */
                            SPUtils.put(context,"isnoweijielaidian",false);

                            context.startActivity(callIntent);
                            removeTertiaryView();
                        }
                    });
                    tertiarySmsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // send a message
                            Uri smsUri = Uri.parse("smsto:" + s);
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(smsIntent);
                            removeTertiaryView();
                        }
                    });
                    tertiaryCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // close this window
                            removeTertiaryView();
                        }
                    });
                }
            } else {
                // Skin-template views for the third slot.
                tertiaryNameText = tertiaryView.findViewById(R.id.concat_name);
                tertiaryOrgText = tertiaryView.findViewById(R.id.concat_org);
                tertiaryDutyText = tertiaryView.findViewById(R.id.concat_duty);
                tertiaryAvatarImage = tertiaryView.findViewById(R.id.concat_img);
                tertiaryRootLayout = tertiaryView.findViewById(R.id.ll_lin3);
                tertiaryCompanyText = tertiaryView.findViewById(R.id.concat_qiye);
                tertiaryIcon1Image = tertiaryView.findViewById(R.id.concat_icon1);

                EnterpriseInfo enterpris = LoginUtil.findCurrentEnterpriseInfo();
                if (enterpris != null) {
                    this.tertiaryCompanyText.setText(enterpris.getCompanyName());
                    String companyName = Build.MODEL;
                }
                String corpId = LoginUtil.getKeyPrefix(ACache.getInstance());
                String url = URLConnect.getSysUrl(VWeChatApplication.getInstance()) + SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(),corpId +
                        "icon" + LoginUtil.getCurrentMemberId());
                if("自定义企业logo".equals(iconType)) {
                    if (StringUtils.isNotEmpty(url)) {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(tertiaryIcon1Image);
                    } else {
                        Glide.with(VWeChatApplication.getInstance().getApplicationContext()).load(URLConnect.resolveUrl(url)).error(R.drawable.morenlog_tanping)
                                .transform(new GlideCircleTransform(VWeChatApplication.getInstance().getApplicationContext())).into(tertiaryIcon1Image);
                    }
                }else{
                    tertiaryIcon1Image.setBackgroundResource(R.drawable.morenlog_tanping);
                }

                try {
                    HeadIconLoader.getInstance().loadHeadIcon(tel, weixinInfo.getMemberName(), weixinInfo.getAvatar(), tertiaryAvatarImage);
                } catch (Exception e) {
                    LogFileUtil.getInstance().logPhone(weixinInfo.getAvatar() + e.toString());
                }
                tertiaryNameText.setText(weixinInfo.getMemberName());
                tertiaryOrgText.setText(weixinInfo.getPartFullName());
                if (StringUtils.isEmpty(weixinInfo.getDuty())) {
                    this.tertiaryDutyText.setVisibility(View.INVISIBLE);
                } else {
                    this.tertiaryDutyText.setVisibility(View.VISIBLE);
                    this.tertiaryDutyText.setText(weixinInfo.getDuty());
                }

                if (tertiaryAuthLevel == 3) {
                    this.tertiaryCompanyText.setVisibility(View.INVISIBLE);
                    this.tertiaryDutyText.setVisibility(View.INVISIBLE);
                    this.tertiaryOrgText.setVisibility(View.INVISIBLE);
                }
                this.bindTertiaryListeners();
            }

            // In this method, too, the card is added in either branch.
            if (tertiaryView != null && tertiaryWindowParams != null) {
                // The card is added on top of any cards already shown. Default offsets of 20, 80
                // and 140 keep the three cards apart when no positions are saved.
                windowManager.addView(tertiaryView, tertiaryWindowParams);
                this.handler.postDelayed(this.repositionTask, 3000L);
            }


        }

        /**
         * Same drag, tap and save logic as the other two slots. Positions are saved under user
         * name + "wmParams2.x" and ".y", which restoreTertiaryParams reads.
         */
        private void bindTertiaryListeners() {//拖动悬浮窗并保存位置，点击关闭
            this.tertiaryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tertiaryRawX = event.getRawX();
                    tertiaryRawY = event.getRawY()- 25;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            tertiaryDownX = event.getX();
                            tertiaryDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float curDownX = event.getX();
                            if(Math.abs(tertiaryDownX-curDownX)<10 ){

                            }else{
                                updateTertiaryLayout();
                                tertiaryDownX = 0;
                                tertiaryDownY = 0;
                            }
                            ACache cache = ACache.getInstance();
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams2.x",""+tertiaryWindowParams.x);
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams2.y",""+tertiaryWindowParams.y);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            tertiaryWindowParams.x = (int) (tertiaryRawX - tertiaryDownX);
                            tertiaryWindowParams.y = (int) (tertiaryRawY - tertiaryDownY);
                            updateTertiaryLayout();
                            break;

                    }
                    return true;
                }
            });
            // Tapping the root layout closes only the third card.
            this.tertiaryRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTertiaryView();
                }
            });
            this.tertiaryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tertiaryRawX = event.getRawX();
                    tertiaryRawY = event.getRawY()- 25;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            tertiaryDownX = event.getX();
                            tertiaryDownY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float curDownX = event.getX();
                            if(Math.abs(tertiaryDownX-curDownX)<10 ){

                            }else{
                                updateTertiaryLayout();
                                tertiaryDownX = 0;
                                tertiaryDownY = 0;
                            }
                            ACache cache = ACache.getInstance();
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams2.x",""+tertiaryWindowParams.x);
                            cache.put(LoginUtil.getCurrentUserName() + "wmParams2.y",""+tertiaryWindowParams.y);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            tertiaryWindowParams.x = (int) (tertiaryRawX - tertiaryDownX);
                            tertiaryWindowParams.y = (int) (tertiaryRawY - tertiaryDownY);
                            updateTertiaryLayout();
                            break;

                    }
                    return true;
                }
            });
        }

        /**
         * Looks up members for a number and shows up to three cards. Numbers of 8 or more
         * characters are searched as full numbers. Shorter ones are searched as short numbers and
         * need a non-empty clique id. With isMore true, the list goes through
         * WeixinInfoListTool.distinctByCorpId and its first three entries fill the slots. With
         * isMore false, it is cut down to one member. A null or empty tel shows nothing.
         */
        private void showContactForNumber(final String tel, String corpId, String cliqueId, boolean isMore) {
            if (!StringUtils.isEmpty(tel)) {
                String phoneNum = tel;
                // Any "+86" in the number makes its first three characters drop; for example
                // "+8613800001111" becomes "13800001111". Numbers from the receiver are already
                // stripped; numbers from onCallStateChanged arrive as the telephony service gave
                // them.
                if(phoneNum.contains("+86")){
                    phoneNum = phoneNum.substring(3,phoneNum.length());
                }
                List<WeixinInfo> weixinInfoList = null;
                WeixinInfo primaryInfo = null;
                WeixinInfo secondaryInfo = null;
                WeixinInfo tertiaryInfo = null;

                // Example: "13800001111" has 11 characters and takes the full-number path. "6601"
                // has 4 and takes the short-number path.
                if (phoneNum.length() >= 8) {
                    // Starting from an empty list means that a lookup which throws leaves the size
                    // at 0. The check below then returns without showing anything.
                    weixinInfoList = new ArrayList<>();
                    try {
                        if(isMore) {
                            weixinInfoList = weixinService.findMembersByTel(phoneNum, corpId, this.context);
                            weixinInfoList= WeixinInfoListTool.distinctByCorpId(weixinInfoList);

                        }else{
                            weixinInfoList = weixinService.findMembersByTel(phoneNum, corpId, this.context);
                            if (weixinInfoList != null && weixinInfoList.size() > 0) {
                                Iterator<WeixinInfo> it = weixinInfoList.iterator();
                                WeixinInfo info = null;
                                while (it.hasNext()) {
                                    WeixinInfo next = it.next();
                                    // Prefers the member whose corp id equals the current
                                    // enterprise corp id. If there is none, the first entry is
                                    // used. The list is then rebuilt to hold only the chosen
                                    // member.
                                    if (LoginUtil.getEnterpriseCorpId().equals(next.getCorpId())) {//当前集团
                                        info = next;
                                        break;
                                    }
                                }
                                if (weixinInfoList.size() > 0 && info == null) {
                                    info = weixinInfoList.get(0);
                                }
                                weixinInfoList.clear();
                                weixinInfoList.add(info);
                            }
                        }
                    } catch (Exception e) {
                        LogFileUtil.getInstance().logPhone("长号查询出错....：" +e.getMessage());
                    }
                    // No match means no card and no change to the cards already on screen.
                    if(weixinInfoList.size() <= 0){
                        return;
                    }
                    // Slots are filled in list order: index 0 always, indexes 1 and 2 only when
                    // they exist.
                    primaryInfo = weixinInfoList.get(0);
                    if (weixinInfoList.size() >= 2) {
                        secondaryInfo = weixinInfoList.get(1);
                    }
                    if (weixinInfoList.size() >= 3) {
                        tertiaryInfo = weixinInfoList.get(2);
                    }
                } else {
                    // The clique id is logged before the check. Without one, a short number cannot
                    // be searched, and the method returns.
                    LogFileUtil.getInstance().logPhone("当前登陆用户的集团标识.....：" +cliqueId);
                    if(StringUtils.isEmpty(cliqueId)){
                        return;
                    }
                    weixinInfoList = new ArrayList<>();
                    try {
                        if(isMore) {
                            weixinInfoList = weixinService.getMembersByShortNumOrClique(phoneNum, cliqueId, corpId, this.context);
                            weixinInfoList = WeixinInfoListTool.distinctByCorpId(weixinInfoList);

                        }else{
                            weixinInfoList = weixinService.getMembersByShortNumOrClique(phoneNum, cliqueId, corpId, this.context);
                            // Same single-member choice as on the full-number path, preferring the
                            // current enterprise.
                            if (weixinInfoList != null && weixinInfoList.size() > 0) {
                                Iterator<WeixinInfo> it = weixinInfoList.iterator();
                                WeixinInfo info = null;
                                while (it.hasNext()) {
                                    WeixinInfo next = it.next();
                                    if (LoginUtil.getEnterpriseCorpId().equals(next.getCorpId())) {
                                        info = next;
                                        break;
                                    }
                                }
                                if (weixinInfoList.size() > 0 && info == null) {
                                    info = weixinInfoList.get(0);
                                }
                                weixinInfoList.clear();
                                weixinInfoList.add(info);
                            }
                        }

                    } catch (Exception e) {
                        LogFileUtil.getInstance().logPhone("短号查询集团标识出错....：" +e.getMessage());
                    }
                    if(weixinInfoList.size() <= 0){
                        return;
                    }

                    primaryInfo = weixinInfoList.get(0);
                    if (weixinInfoList.size() >= 2) {
                        secondaryInfo = weixinInfoList.get(1);
                    }

                    if (weixinInfoList.size() >= 3) {
                        tertiaryInfo = weixinInfoList.get(2);
                    }

                }
                // Cards are shown only when clearInvalidViews allows it. Each slot's authority
                // level is resolved before its show call because the show method reads it to hide
                // fields. The primary card is shown first, so it is placed before the other two.
                if (this.clearInvalidViews()) {
                    primaryAuthLevel = LoginUtil.resolveRoleAuth(this.getEnterpriseId(), primaryInfo.getRoleAuth(),primaryInfo.getVisitAuth());
                    this.showPrimaryWindow(primaryInfo,phoneNum);
                    if (secondaryInfo != null) {
                        secondaryAuthLevel = LoginUtil.resolveRoleAuth(this.getEnterpriseId(), secondaryInfo.getRoleAuth(),secondaryInfo.getVisitAuth());
                        this.showSecondaryWindow(secondaryInfo, phoneNum);
                    }
                    if (tertiaryInfo != null) {
                        tertiaryAuthLevel = LoginUtil.resolveRoleAuth(this.getEnterpriseId(), tertiaryInfo.getRoleAuth(),tertiaryInfo.getVisitAuth());
                        this.showTertiaryWindow(tertiaryInfo, phoneNum);
                    }
                }
            }
        }

        /**
         * Checked before any card is shown. A value under userNamelaidian that is empty or "true"
         * allows showing. Any other value removes every card on screen and returns false, so this
         * lookup shows nothing.
         */
        private boolean clearInvalidViews() {
            boolean allClear = true;
            String isLoginY = cache.getAsString("userNamelaidian");
            if(StringUtils.isEmpty(isLoginY)||"true".equals(isLoginY)) {
                LogFileUtil.getInstance().logPhone("进入电话信息处理4");
                allClear = true;
            }else{
                allClear = false;
                if (primaryView != null) {
                    windowManager.removeViewImmediate(primaryView);
                    primaryView = null;
                }
                if (secondaryView != null) {
                    windowManager.removeViewImmediate(secondaryView);
                    secondaryView = null;
                }
                if (tertiaryView != null) {
                    windowManager.removeViewImmediate(tertiaryView);
                    tertiaryView = null;
                }
            }
            return allClear;
        }

        /**
         * Params for the missed-call card: a fixed bottom-centre placement 20 pixels above the
         * edge, ignoring any saved drag position. It also writes false to isnoweijielaidian, so a
         * later idle state is not taken as another missed call. The constructor's type and flags
         * are overwritten: the window becomes TYPE_SYSTEM_ERROR and keeps only FLAG_NOT_FOCUSABLE.
         */
        private void initPrimaryParams() {
            SPUtils.put(context,"isnoweijielaidian",false);

            primaryWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

            primaryWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            primaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            primaryWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            primaryWindowParams.y = 20;
            primaryWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            primaryWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        /**
         * Same as initPrimaryParams, with an 80-pixel offset so the second card sits above the
         * first.
         */
        private void initSecondaryParams() {
            SPUtils.put(context,"isnoweijielaidian",false);

            secondaryWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

            secondaryWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            secondaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            secondaryWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            secondaryWindowParams.y = 80;
            secondaryWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            secondaryWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        /**
         * Same as initPrimaryParams, with a 140-pixel offset so the third card sits above the
         * second.
         */
        private void initTertiaryParams() {
            SPUtils.put(context,"isnoweijielaidian",false);

            tertiaryWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

            tertiaryWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            tertiaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            tertiaryWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            tertiaryWindowParams.y = 140;
            tertiaryWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            tertiaryWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        /**
         * Drives the cards from the call state, then stores the state in lastCallState for the
         * next callback. IDLE removes all cards and, after an unanswered ring, shows the
         * missed-call layout. RINGING shows cards for the caller. OFFHOOK keeps the cards only
         * while outgoingCall is true. Any other state removes them. Nothing runs while enabled is
         * false.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if(enabled) {
                switch(state) {
                    case TelephonyManager.CALL_STATE_IDLE://电话状态空闲，即通话结束
                        this.removePrimaryView();
                        this.removeSecondaryView();
                        this.removeTertiaryView();

                        // Read before any key is rewritten. RINGING and OFFHOOK both write true
                        // here, but only a RINGING callback directly followed by IDLE passes the
                        // lastCallState check. Example: RINGING (1) then IDLE shows the
                        // missed-call card; RINGING, OFFHOOK (2), IDLE does not.
                        boolean isNoLai = SPUtils.getBoolean2(context,"isnoweijielaidian");
                        // Writing true turns off the receiver's path that shows cards from the
                        // saved oppooR9TelNum.
                        SPUtils.put(context,"oppooR9",true);
                        if(lastCallState == 1 && isNoLai){//来电未接，显示名片
                            outgoingCall =false;
                            // Setting isweijielaidian before the lookup makes the show methods
                            // pick alert_dialog_lulin and the bottom placement.
                            SPUtils.put(context,"isweijielaidian",true);

                            phoneListener.showContactForNumber(incomingNumber,phoneListener.getEnterpriseId(),phoneListener.getCliqueId(), true);
                        }
                        // Clearing callHandled lets the receiver show a card again on the next
                        // call.
                        callHandled=false;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING://电话状态响铃
                        // Marks the ring as unanswered until a call button or the missed-call
                        // params write false. The matching cards are then shown at the top, at
                        // their saved positions.
                        SPUtils.put(context,"isnoweijielaidian",true);
                        SPUtils.put(context,"isweijielaidian",false);
                        this.showContactForNumber(incomingNumber,this.getEnterpriseId(),this.getCliqueId(),true);

                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://电话状态通话中
                        SPUtils.put(context,"isnoweijielaidian",true);
                        SPUtils.put(context,"isweijielaidian",false);

                        // For an incoming call that is answered, outgoingCall is false, so the
                        // cards close. For an outgoing call, the receiver has set it to true and
                        // the cards stay up.
                        if(!outgoingCall) {
                            this.removePrimaryView();
                            this.removeSecondaryView();
                            this.removeTertiaryView();
                        }
                        break;
                    // Covers any state value other than the three handled above.
                    default:
                        this.removePrimaryView();
                        this.removeSecondaryView();
                        this.removeTertiaryView();
                        break;
                }
                // Stored before the superclass call, so the next callback compares against this
                // state.
                lastCallState = state;
                super.onCallStateChanged(state, incomingNumber);
            }
        }

        /**
         * Params for a normal card: anchored at the top centre, touchable without blocking touches
         * outside the card (FLAG_NOT_TOUCH_MODAL), and translucent. The default offset is y = 20.
         * It is replaced only when both saved coordinates exist; a single saved coordinate is
         * ignored. The saved values come from the drag handler as decimal ints.
         */
        private void restorePrimaryParams() {
            this.primaryWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

            primaryWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            primaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            primaryWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            primaryWindowParams.y = 20;
            primaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            primaryWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            primaryWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            primaryWindowParams.format = PixelFormat.TRANSLUCENT;
            ACache cache = ACache.getInstance();
            String wmParams_x = cache.getAsString(LoginUtil.getCurrentUserName() + "wmParams0.x");
            String wmParams_y = cache.getAsString(LoginUtil.getCurrentUserName() + "wmParams0.y");
            // Both saved values must be present before either is used, so x and y always come from
            // the same drag.
            if(!TextUtils.isEmpty(wmParams_x)&&!TextUtils.isEmpty(wmParams_y)){
                primaryWindowParams.x = Integer.parseInt(wmParams_x);
                primaryWindowParams.y = Integer.parseInt(wmParams_y);
            }
        }
        /**
         * Same as restorePrimaryParams, with a default offset of 80 and the keys wmParams1.x and
         * wmParams1.y.
         */
        private void restoreSecondaryParams() {
            this.secondaryWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

            secondaryWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            secondaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            secondaryWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            secondaryWindowParams.y = 80;

            secondaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            secondaryWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            secondaryWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            secondaryWindowParams.format = PixelFormat.TRANSLUCENT;
            ACache cache = ACache.getInstance();
            String wmParams_x = cache.getAsString(LoginUtil.getCurrentUserName() + "wmParams1.x");
            String wmParams_y = cache.getAsString(LoginUtil.getCurrentUserName() + "wmParams1.y");
            if(!TextUtils.isEmpty(wmParams_x)&&!TextUtils.isEmpty(wmParams_y)){
                secondaryWindowParams.x = Integer.parseInt(wmParams_x);
                secondaryWindowParams.y = Integer.parseInt(wmParams_y);
            }
        }
        /**
         * Same as restorePrimaryParams, with a default offset of 140 and the keys wmParams2.x and
         * wmParams2.y.
         */
        private void restoreTertiaryParams() {
            this.tertiaryWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

            tertiaryWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            tertiaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            tertiaryWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            tertiaryWindowParams.y = 140;
            tertiaryWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            tertiaryWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            tertiaryWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            tertiaryWindowParams.format = PixelFormat.TRANSLUCENT;
            ACache cache = ACache.getInstance();
            String wmParams_x = cache.getAsString(LoginUtil.getCurrentUserName() + "wmParams2.x");
            String wmParams_y = cache.getAsString(LoginUtil.getCurrentUserName() + "wmParams2.y");
            if(!TextUtils.isEmpty(wmParams_x)&&!TextUtils.isEmpty(wmParams_y)){
                tertiaryWindowParams.x = Integer.parseInt(wmParams_x);
                tertiaryWindowParams.y = Integer.parseInt(wmParams_y);
            }
        }

        /**
         * Inflates the card layout and returns the isweijielaidian flag, so the caller binds the
         * matching views. A true flag always gives alert_dialog_lulin. Otherwise the skin number
         * cached under member id + "_TP_SKIN" picks window_template1 to window_template4 for the
         * values 0 to 3. A missing value counts as 0. A non-numeric value also ends up as 0,
         * because the parse error is caught with i still at 0.
         */
        private boolean inflatePrimary(LayoutInflater inflater) {
            boolean isLuLin = SPUtils.getBoolean2(context,"isweijielaidian");
            String type = this.cache.getAsString(LoginUtil.getCurrentMemberId() + "_TP_SKIN");
            if (StringUtils.isEmpty(type)) {//no skin
                type = "0";
            }
            int i = 0;
            try{
                i = Integer.valueOf(type);
            }catch (NumberFormatException e){}
            if (!isLuLin) {
                if (i == 0) {
                    primaryView = inflater.inflate(R.layout.window_template1, null);
                } else if (i == 1) {
                    primaryView = inflater.inflate(R.layout.window_template2, null);
                } else if (i == 2) {
                    primaryView = inflater.inflate(R.layout.window_template3, null);
                } else if (i == 3) {
                    primaryView = inflater.inflate(R.layout.window_template4, null);
                }
            } else {
                primaryView = inflater.inflate(R.layout.alert_dialog_lulin, null);
            }
            return isLuLin;
        }
        /**
         * Same layout choice as inflatePrimary, assigning secondaryView.
         */
        private boolean inflateSecondary(LayoutInflater inflater) {
            boolean isLuLin = SPUtils.getBoolean2(context,"isweijielaidian");
            String type1 = this.cache.getAsString(LoginUtil.getCurrentMemberId() + "_TP_SKIN");
            if (StringUtils.isEmpty(type1)) {//no skin
                type1 = "0";
            }
            int i = 0;
            try{
                i = Integer.valueOf(type1);
            }catch (NumberFormatException e){}
            if (!isLuLin) {
                if (i == 0) {
                    secondaryView = inflater.inflate(R.layout.window_template1, null);
                } else if (i == 1) {
                    secondaryView = inflater.inflate(R.layout.window_template2, null);
                } else if (i == 2) {
                    secondaryView = inflater.inflate(R.layout.window_template3, null);
                } else if (i == 3) {
                    secondaryView = inflater.inflate(R.layout.window_template4, null);
                }
            } else {
                secondaryView = inflater.inflate(R.layout.alert_dialog_lulin, null);
            }
            return isLuLin;
        }

        /**
         * Same layout choice as inflatePrimary, assigning tertiaryView.
         */
        private boolean inflateTertiary(LayoutInflater inflater) {
            boolean isLuLin = SPUtils.getBoolean2(context,"isweijielaidian");
            String type2 = this.cache.getAsString(LoginUtil.getCurrentMemberId() + "_TP_SKIN");
            if (StringUtils.isEmpty(type2)) {//no skin
                type2 = "0";
            }
            int i = 0;
            try{
                i = Integer.valueOf(type2);
            }catch (NumberFormatException e){}
            if (!isLuLin) {
                if (i == 0) {
                    tertiaryView = inflater.inflate(R.layout.window_template1, null);
                } else if (i == 1) {
                    tertiaryView = inflater.inflate(R.layout.window_template2, null);
                } else if (i == 2) {
                    tertiaryView = inflater.inflate(R.layout.window_template3, null);
                } else if (i == 3) {
                    tertiaryView = inflater.inflate(R.layout.window_template4, null);
                }
            } else {
                tertiaryView = inflater.inflate(R.layout.alert_dialog_lulin, null);
            }
            return isLuLin;
        }

        /**
         * Pushes the changed params to the window manager. Skipped once the card has been removed,
         * so a late touch event cannot update a view that is not there.
         */
        private void updatePrimaryLayout() {
            if (primaryView != null) {
                windowManager.updateViewLayout(primaryView, primaryWindowParams);
            }
        }
        private void updateSecondaryLayout() {
            if (secondaryView != null) {
                windowManager.updateViewLayout(secondaryView, secondaryWindowParams);
            }
        }
        private void updateTertiaryLayout() {
            if (tertiaryView != null) {
                windowManager.updateViewLayout(tertiaryView, tertiaryWindowParams);
            }
        }

        /**
         * Also clears outgoingCall, so after any card closes, a later OFFHOOK removes the
         * remaining cards. Exceptions from the window manager are swallowed, and the slot is set
         * to null whenever it held a view.
         */
        private void removePrimaryView() {
            outgoingCall =false;
            if (primaryView != null) {
                try{
                    windowManager.removeViewImmediate(primaryView);
                }catch (Exception e){

                }
                primaryView = null;
            }
        }
        /**
         * Same as removePrimaryView, for the second slot.
         */
        private void removeSecondaryView() {
            outgoingCall =false;
            if (secondaryView != null) {
                try{
                    windowManager.removeViewImmediate(secondaryView);
                }catch (Exception e){

                }
                secondaryView = null;
            }
        }
        /**
         * Same as removePrimaryView, for the third slot.
         */
        private void removeTertiaryView() {
            outgoingCall =false;
            if (tertiaryView != null) {
                try{
                    windowManager.removeViewImmediate(tertiaryView);
                }catch (Exception e){

                }
                tertiaryView = null;
            }
        }

        /**
         * Returns the corp id stored in ACache under ENTERPRISE_INFO. When that is empty, it looks
         * up the current member's record once and caches that record's corp id. If the member is
         * not found, the empty cached value is returned.
         */
        public String getEnterpriseId() {
            String corpId = this.cache.getAsString("ENTERPRISE_INFO");
            if (StringUtils.isEmpty(corpId)){
                WeixinInfo memberInfo = weixinService.getMemberById(LoginUtil.getCurrentMemberId(),this.context);
                if(memberInfo != null){
                    corpId = memberInfo.getCorpId();
                    cache.put("ENTERPRISE_INFO",memberInfo.getCorpId());
                }
            }
            return corpId;
        }

        /**
         * Same lookup-and-cache pattern as getEnterpriseId, for the clique id stored under
         * CLIQUE_ID. The short-number path depends on this value.
         */
        public String getCliqueId() {

            String cliqueId = this.cache.getAsString("CLIQUE_ID");
            if (StringUtils.isEmpty(cliqueId)){
                WeixinInfo memberInfo = weixinService.getMemberById(LoginUtil.getCurrentMemberId(),this.context);
                if(memberInfo != null){
                    cliqueId = memberInfo.getClique();
                    cache.put("CLIQUE_ID",memberInfo.getClique());
                }

            }
            return cliqueId;
        }

        /**
         * Runs 3 seconds after a card is added. For each slot whose card is shown and has been
         * re-added fewer than 2 times, it removes the card, adds it again with the same params and
         * posts itself again. The counters only ever increase, so each slot is re-added at most
         * twice over the life of this listener. If a slot's view is null, isShown throws; the
         * catch prints the trace and skips the remaining slots for this run.
         */
        Runnable repositionTask= new Runnable() {
            @Override
            public void run() {
                try{
                    if(PhoneListener.primaryView.isShown() && (primaryRetries < 2)) {
                        primaryRetries++;
                        windowManager.removeViewImmediate(primaryView);
                        windowManager.addView(primaryView, primaryWindowParams);

                        PhoneListener.this.handler.postDelayed(this,3000L);
                    }
                    if(PhoneListener.secondaryView.isShown() && (secondaryRetries < 2)) {
                        secondaryRetries++;
                        windowManager.removeViewImmediate(secondaryView);
                        windowManager.addView(secondaryView, secondaryWindowParams);

                        PhoneListener.this.handler.postDelayed(this,3000L);
                    }
                    if(PhoneListener.tertiaryView.isShown() && (tertiaryRetries < 2)) {
                        tertiaryRetries++;
                        windowManager.removeViewImmediate(tertiaryView);
                        windowManager.addView(tertiaryView, tertiaryWindowParams);

                        PhoneListener.this.handler.postDelayed(this,3000L);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
    }
}
