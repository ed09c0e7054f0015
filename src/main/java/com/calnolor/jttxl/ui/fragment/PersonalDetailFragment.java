/*
 * Shows one page of a person's profile, either a contact's details with call, message and IM
 * actions, or the logged-in user's own profile with editable rows. newInstance packs the layout
 * id, the WeixinInfo and a sign string into the arguments. onCreate reads them, along with the
 * account name and number stored in the "MyManager" preferences, and onCreateView inflates the
 * chosen layout and calls bindLayout. When sign is "WeixinDetailActivity", the rows are bound for
 * a contact and their clicks go to WeixinDetailsActivity. Any other sign binds the own-profile
 * rows, whose clicks go to MyCenterActivity.editPersonalDetail. A receiver registered per view
 * reloads the user's details on "update_view" and rebinds, and it is unregistered in
 * onDestroyView.
 */
package com.calnolor.jttxl.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.managecompany.utils.HelpHandler;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.setting.MyCenterActivity;
import com.calnolor.jttxl.util.SPUtils;

/**
 * Acts as its own click listener, so every row wired here lands in the single onClick, which
 * dispatches on the view id.
 */
public class PersonalDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used for two lookups: the root enterprise entry for a corpId, and reloading the logged-in
     * member's details when the receiver fires.
     */
    public WeixinService weixinService = new WeixinService();
    TextView phoneLongText;
    TextView enterpriseText;
    TextView deptText;
    TextView dutyText;
    TextView shortPhoneText;
    TextView workLongText;
    TextView workShortText;
    TextView workIdText;
    TextView workOtherText;
    TextView emailText;
    TextView qqText;
    TextView schoolText;
    TextView majorText;
    int selfFlag;
    ImageView workOtherIcon;
    TextView nationText;
    private View rootView;
    /**
     * The profile being shown. It comes from the arguments and is replaced by the receiver after
     * an update broadcast.
     */
    private WeixinInfo weixinInfo;
    /**
     * Picks the branch in bindLayout: the exact string "WeixinDetailActivity" means contact mode,
     * and any other value means own-profile mode. It must be non-null, because bindLayout calls
     * sign.equals.
     */
    private String sign;
    /**
     * Read from the "MyManager" preferences with a default of "", then shown in the admin_name row
     * of the own-profile layouts.
     */
    private String accountUserName = null;
    private String telNum = null;
    /**
     * Set in onCreateView and kept so that initPersonInfo3 and the receiver's rebind can pick the
     * same layout branch again.
     */
    private int layoutId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set through newInstance, because every value below is read
        // from them without a null check.
        Bundle arg = getArguments();
        // The field is unassigned on the first onCreate, so the profile is always taken from the
        // "weixininfo" argument at that point.
        if (weixinInfo == null) {
            weixinInfo = (WeixinInfo) arg.getSerializable("weixininfo");
        }
        sign = arg.getString("sign");
        // Keys missing from these preferences read as "", so the admin rows show blank text
        // instead of failing.
        SharedPreferences sp = getContext().getSharedPreferences("MyManager", Context.MODE_PRIVATE);
        accountUserName = sp.getString("accountusername", "");
        telNum = sp.getString("telnum", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id decides which views exist. The bind methods look views up by id, so each
        // id they use must be present in that layout.
        layoutId = getArguments().getInt("layoutID");
        rootView = inflater.inflate(layoutId, container, false);
        // A new receiver is made for each created view and is unregistered in onDestroyView, which
        // keeps registration paired with the view's lifetime.
        updateReceiver = new Broad();
        getContext().registerReceiver(updateReceiver, new IntentFilter("update_view"));
        // Runs only after rootView is assigned, because every lookup in the bind methods goes
        // through rootView.
        bindLayout(layoutId, sign);
        return rootView;
    }

    /**
     * Sets visibility and listeners for the action rows in contact mode, then fills the fields for
     * whichever of the three contact layouts is in use. Any other sign falls through to the
     * own-profile binder.
     */
    private void bindLayout(int layoutId, String sign) {
        LinearLayout sendImCarteLayout;
        LinearLayout sendImMessageLayout;
        if (sign.equals("WeixinDetailActivity")) {
            sendImCarteLayout = (LinearLayout) rootView.findViewById(R.id.send_im_carte_ll);
            sendImMessageLayout = (LinearLayout) rootView.findViewById(R.id.send_im_message_ll);
            // The business-card and IM-message rows are hidden when the contact's corpId differs
            // from the logged-in user's. The contact's corpId must be non-null for this
            // comparison.
            String corpId = LoginUtil.getCorpId(ACache.getUserCache());
            if (!weixinInfo.getCorpId().equals(corpId)) {
                sendImCarteLayout.setVisibility(View.GONE);
                sendImMessageLayout.setVisibility(View.GONE);
            }
            // Listeners are attached even when the rows were just hidden. A GONE view takes no
            // clicks, so this does no harm.
            rootView.findViewById(R.id.send_im_message).setOnClickListener(this);
            rootView.findViewById(R.id.send_im_carte).setOnClickListener(this);
            // If the shown contact is the user themself, the IM-message row is hidden, because
            // messaging oneself is not offered.
            if (weixinInfo.getId().equals(LoginUtil.getUserId(getContext()))) {
                selfFlag = 0;
                rootView.findViewById(R.id.send_im_message_ll).setVisibility(View.GONE);
            }
            if (StringUtils.defaultIfEmpty(weixinInfo.getTelNum()).equals("") || LoginUtil.getTelNum(getContext()).equals(weixinInfo.getTelNum())) {
                rootView.findViewById(R.id.voip_call_ll).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.voip_call_ll).setVisibility(View.GONE);
            // The IP-call icon depends on a per-user flag in the preferences file named after
            // HelpHandler. An absent key reads as false and selects icon_ip_new.
            SharedPreferences sp = this.getContext().getSharedPreferences(HelpHandler.class.getName(), Context.MODE_PRIVATE);
            boolean res = sp.getBoolean("TYPE_VOIPCALL_STEP_1" + LoginUtil.getUserKey(), false);
            if (res) {
                rootView.findViewById(R.id.voip_call_ll).findViewById(R.id.voip_call).setBackgroundResource(R.drawable.icon_ip);
            } else {
                rootView.findViewById(R.id.voip_call_ll).findViewById(R.id.voip_call).setBackgroundResource(R.drawable.icon_ip_new);
            }

            // Contacts that are not activated cannot receive IM messages
            EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
            // With no enterprise info the activation check is skipped entirely, so the IM and SMS
            // rows keep the visibility set above.
            if (enterpriseInfo != null) {
                // An empty activation value is treated the same as "0", meaning not activated. The
                // SMS row is made visible only when the enterprise also reports getInternetManager
                // as true.
                if (StringUtils.isEmpty(weixinInfo.getActivation()) || "0".equals(weixinInfo.getActivation())) {
                    rootView.findViewById(R.id.send_im_message_ll).setVisibility(View.GONE);
                    if (enterpriseInfo.getInternetManager()) {
                        rootView.findViewById(R.id.send_SMS_ll).setVisibility(View.VISIBLE);
                    }
                }
            }
            // A layout id outside these three cases binds only the action rows above and fills no
            // detail fields.
            switch (layoutId) {
                case R.layout.address_details_item1:
                    initOtherInfo();
                    break;
                case R.layout.address_details_item2:
                    initOtherInfo2();
                    break;
                case R.layout.address_details_item3:
                    initOtherInfo3();
                    break;
            }
        } else {
            initPersonInfo3();
        }
    }

    /**
     * Fills the extra-info fields. The reserve fields map as 5 to QQ, 6 to school, 4 to major and
     * 3 to nation, the same mapping the own-profile branch and the edit labels in onClick use.
     */
    private void initOtherInfo3() {
        emailText = (TextView) rootView.findViewById(R.id.email);
        qqText = (TextView) rootView.findViewById(R.id.qq);
        schoolText = (TextView) rootView.findViewById(R.id.school);
        majorText = (TextView) rootView.findViewById(R.id.major);
        nationText = (TextView) rootView.findViewById(R.id.nation);
        emailText.setText(weixinInfo.getEmail());
        qqText.setText(weixinInfo.getReserveField5());
        schoolText.setText(weixinInfo.getReserveField6());
        majorText.setText(weixinInfo.getReserveField4());
        nationText.setText(weixinInfo.getReserveField3());
    }

    /**
     * The enterprise name comes from the root enterprise entry looked up by the contact's corpId,
     * not from the contact record itself.
     */
    private void initOtherInfo2() {
        enterpriseText = (TextView) rootView.findViewById(R.id.enterprise_txt);
        deptText = (TextView) rootView.findViewById(R.id.dept_txt);
        dutyText = (TextView) rootView.findViewById(R.id.duty_txt);
        workIdText = (TextView) rootView.findViewById(R.id.work_id);
        // getRootEnterpriseInfo must return a non-null entry for this corpId, otherwise the next
        // line throws.
        WeixinInfo info = weixinService.getRootEnterpriseInfo(weixinInfo.getCorpId());
        enterpriseText.setText(info.getPartName());
        deptText.setText(weixinInfo.getPartFullName());
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll long
        // department paths. Without marquee in the layout, it has no visible effect.
        deptText.requestLayout();
        deptText.setSelected(true);
        dutyText.setText(weixinInfo.getDuty());
        workIdText.setText(weixinInfo.getJobNum());
    }

    /**
     * Shows or hides each phone and SMS row based on which numbers the contact has, fills the
     * texts, and wires every row to onClick.
     */
    private void initOtherInfo() {
        phoneLongText = (TextView) rootView.findViewById(R.id.phone_long);
        LinearLayout duanhaoPhone = (LinearLayout) rootView.findViewById(R.id.duanhao_phone);
        LinearLayout duanhaoMsg = (LinearLayout) rootView.findViewById(R.id.duanhao_msg);
        LinearLayout workLongPhone = (LinearLayout) rootView.findViewById(R.id.work_long_phone);
        LinearLayout workShortPhone = (LinearLayout) rootView.findViewById(R.id.work_short_phone);
        View fixedcornet = rootView.findViewById(R.id.fixedcornet);
        View fixedtrombone = rootView.findViewById(R.id.fixedtrombone);
        LinearLayout changhaoPhone = (LinearLayout) rootView.findViewById(R.id.changhao_phone);
        LinearLayout changhaoMsg = (LinearLayout) rootView.findViewById(R.id.changhao_msg);
        // Example: an empty telNum, or one equal to the fixed eleven-digit literal, hides both
        // mobile rows and leaves phone_long as the layout set it.
        if (!TextUtils.isEmpty(weixinInfo.getTelNum()) && !weixinInfo.getTelNum().equals("11111111111")) {
            phoneLongText.setText(weixinInfo.getTelNum());
        } else {
            changhaoPhone.setVisibility(View.GONE);
            changhaoMsg.setVisibility(View.GONE);
        }
        shortPhoneText = (TextView) rootView.findViewById(R.id.phone_short);
        // This first hides the short-number rows when the number is empty. The clique check
        // further down can hide them again even when a number exists.
        if (TextUtils.isEmpty(weixinInfo.getShortNum())) {
            duanhaoPhone.setVisibility(View.GONE);
            duanhaoMsg.setVisibility(View.GONE);
        }
        workLongText = (TextView) rootView.findViewById(R.id.work_long);
        // reserveField1 holds the fixed-line long number, and its row and separator are shown or
        // hidden together.
        if (TextUtils.isEmpty(weixinInfo.getReserveField1())) {
            workLongPhone.setVisibility(View.GONE);
            fixedtrombone.setVisibility(View.GONE);
            workLongText.setText("");
        } else {
            workLongText.setText(weixinInfo.getReserveField1());
            workLongPhone.setVisibility(View.VISIBLE);
            fixedtrombone.setVisibility(View.VISIBLE);
        }
        workShortText = (TextView) rootView.findViewById(R.id.work_short);
        // The user's clique comes from the default cache under "CLIQUE_ID". A work short number is
        // shown only for a contact in the same clique who also has a non-empty reserveField2.
        String clique = StringUtils.defaultIfEmpty(ACache.getDefault().getString("CLIQUE_ID"));
        if (clique.equals(weixinInfo.getClique()) && !TextUtils.isEmpty(weixinInfo.getReserveField2())) {
            workShortText.setText(weixinInfo.getReserveField2());
            workShortPhone.setVisibility(View.VISIBLE);
            fixedcornet.setVisibility(View.VISIBLE);

        } else {
            workShortText.setVisibility(View.INVISIBLE);
            workShortPhone.setVisibility(View.GONE);
            fixedcornet.setVisibility(View.GONE);
            workShortText.setText("");

        }
        // Example: the cache clique is "A" and the contact's is "B" with a short number "123". The
        // short-number rows are hidden and phone_short is set to "", so nothing is shown across
        // cliques.
        if (!clique.equals(weixinInfo.getClique())) {
            duanhaoPhone.setVisibility(View.GONE);
            duanhaoMsg.setVisibility(View.GONE);
            shortPhoneText.setText("");
        } else {
            shortPhoneText.setText(weixinInfo.getShortNum());
        }
        workOtherIcon = (ImageView) rootView.findViewById(R.id.work_other_phone_iv);
        workOtherIcon.setVisibility(View.VISIBLE);
        workOtherText = (TextView) rootView.findViewById(R.id.work_other);
        workOtherText.setText("");
        // The other-number row gets a click listener only when a number exists. Otherwise only its
        // icon is hidden.
        if (null != weixinInfo.getOtherNum() && weixinInfo.getOtherNum().length() > 0) {
            workOtherText.setText(weixinInfo.getOtherNum());

            rootView.findViewById(R.id.work_other_phone).setOnClickListener(this);
        } else {
            workOtherIcon.setVisibility(View.GONE);

        }
        // These rows are wired without checking visibility. Hidden ones simply never deliver a
        // click.
        rootView.findViewById(R.id.changhao_phone).setOnClickListener(this);
        rootView.findViewById(R.id.changhao_msg).setOnClickListener(this);
        rootView.findViewById(R.id.duanhao_phone).setOnClickListener(this);
        rootView.findViewById(R.id.duanhao_msg).setOnClickListener(this);
        rootView.findViewById(R.id.work_long_phone).setOnClickListener(this);
        rootView.findViewById(R.id.work_short_phone).setOnClickListener(this);
    }

    //当前页面是谁的个人中心界面 传参wexinInfo对象
    public static PersonalDetailFragment newInstance(int layoutId, WeixinInfo weixininfo, String sign) {
        // These keys must match the ones read in onCreate and onCreateView: "layoutID",
        // "weixininfo" and "sign".
        Bundle args = new Bundle();
        args.putInt("layoutID", layoutId);
        args.putSerializable("weixininfo", weixininfo);
        args.putString("sign", sign);
        PersonalDetailFragment fragment = new PersonalDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the own-profile layouts. Every layout used with a sign other than
     * "WeixinDetailActivity" must contain admin_name and admin_number, because those two rows are
     * filled before the layout branch runs.
     */
    protected void initPersonInfo3() {
        TextView adminName = (TextView) rootView.findViewById(R.id.admin_name);
        TextView adminNumber = (TextView) rootView.findViewById(R.id.admin_number);
        adminName.setText(accountUserName);
        adminNumber.setText(telNum);

        if (layoutId == R.layout.personal_detail1) {  //我 个人中心
            phoneLongText = (TextView) rootView.findViewById(R.id.phone_long);
            if (weixinInfo != null) {
                // An empty telephone number clears phone_long instead of leaving the layout's
                // default text.
                if (StringUtils.isEmpty(weixinInfo.getTelNum())) {
                    phoneLongText.setText("");
                } else {
                    phoneLongText.setText(weixinInfo.getTelNum());
                }
            }
            shortPhoneText = (TextView) rootView.findViewById(R.id.phone_short);
            workLongText = (TextView) rootView.findViewById(R.id.work_long);
            workShortText = (TextView) rootView.findViewById(R.id.work_short);
            workOtherText = (TextView) rootView.findViewById(R.id.work_other);
            workLongText.setText(weixinInfo.getReserveField1());
            shortPhoneText.setText(weixinInfo.getShortNum());
            workShortText.setText(weixinInfo.getReserveField2());
            workOtherText.setText(weixinInfo.getOtherNum());
            // Each row opens an edit of its field through MyCenterActivity in onClick, so the
            // own-profile screen must be hosted by that activity.
            rootView.findViewById(R.id.phone_short_layout).setOnClickListener(this);
            rootView.findViewById(R.id.work_short_layout).setOnClickListener(this);
            rootView.findViewById(R.id.work_long_layout).setOnClickListener(this);
            rootView.findViewById(R.id.work_other_layout).setOnClickListener(this);

        } else if (layoutId == R.layout.personal_detail2) {   //我 个人中心
            enterpriseText = (TextView) rootView.findViewById(R.id.enterprise_txt);
            deptText = (TextView) rootView.findViewById(R.id.dept_txt);
            dutyText = (TextView) rootView.findViewById(R.id.duty_txt);
            // Same root-enterprise lookup as initOtherInfo2, with the same need for a non-null
            // result.
            WeixinInfo info = weixinService.getRootEnterpriseInfo(weixinInfo.getCorpId());
            enterpriseText.setText(info.getPartName());
            deptText.setText(weixinInfo.getPartFullName());
            deptText.setSelected(true);
            dutyText.setText(weixinInfo.getDuty());
        } else if (layoutId == R.layout.personal_detail3) {
            // All six rows route to editPersonalDetail in onClick, each with its own label.
            rootView.findViewById(R.id.email_layout).setOnClickListener(this);
            rootView.findViewById(R.id.QQ_layout).setOnClickListener(this);
            rootView.findViewById(R.id.school_layout).setOnClickListener(this);
            rootView.findViewById(R.id.major_layout).setOnClickListener(this);
            rootView.findViewById(R.id.nation_layout).setOnClickListener(this);
            rootView.findViewById(R.id.fengong_layout).setOnClickListener(this);
            emailText = (TextView) rootView.findViewById(R.id.email);
            qqText = (TextView) rootView.findViewById(R.id.qq);
            schoolText = (TextView) rootView.findViewById(R.id.school);
            majorText = (TextView) rootView.findViewById(R.id.major);
            nationText = (TextView) rootView.findViewById(R.id.nation);
            dutyText = (TextView) rootView.findViewById(R.id.duty);
            emailText.setText(weixinInfo.getEmail());
            qqText.setText(weixinInfo.getReserveField5());
            schoolText.setText(weixinInfo.getReserveField6());
            majorText.setText(weixinInfo.getReserveField4());
            nationText.setText(weixinInfo.getReserveField3());
        }
    }

    /**
     * Held so that onDestroyView can unregister exactly the instance registered in onCreateView.
     */
    private Broad updateReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver must be unregistered on the same context used for registering, before the
        // view goes away, or the context keeps a reference to it.
        getContext().unregisterReceiver(updateReceiver);
    }

    /**
     * An inner, non-static class, so it reads sign and layoutId and replaces the fragment's
     * weixinInfo directly.
     */
    class Broad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_view")) {
                // The "update" extra must be explicitly true, since a missing extra defaults to
                // false and is ignored.
                if (intent.getBooleanExtra("update", false) && !"WeixinDetailActivity".equals(sign)) {
                    // Reloads the logged-in user's record, including department parts, through the
                    // service before rebinding the same layout.
                    weixinInfo = weixinService.getMemberDetailWithPart(LoginUtil.getLoginUserId(), getContext());
                    // The refreshed profile is always the logged-in user's, so this rebind runs
                    // only on the own-profile screen and never on a contact's detail page.
                    bindLayout(layoutId, sign);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // At most one of these two references is set, depending on the host. Contact-mode rows
        // call weixinDetailActivity and own-profile rows call myCenterActivity, so each mode
        // relies on being hosted by its matching activity.
        MyCenterActivity myCenterActivity = null;
        WeixinDetailsActivity weixinDetailActivity = null;
        if (getActivity() instanceof MyCenterActivity) {
            myCenterActivity = (MyCenterActivity) getActivity();
        } else if (getContext() instanceof WeixinDetailsActivity) {
            weixinDetailActivity = (WeixinDetailsActivity) getContext();
        }
        switch (v.getId()) {
            case R.id.changhao_phone:
                // Example: with "is_add_number" true and a blank stored country code, the code
                // defaults to "86" and telNum "12345" is dialed as "+8612345".
                boolean isAddNumber = SPUtils.getBoolean2(getContext(), "is_add_number");
                if (isAddNumber) {
                    String countryNumber = SPUtils.getString3(getContext(), "country_number");
                    if (StringUtils.isBlank(countryNumber)) {
                        countryNumber = "86";
                    }
                    weixinDetailActivity.callPhone("+" + countryNumber + weixinInfo.getTelNum());
                } else {
                    weixinDetailActivity.callPhone(weixinInfo.getTelNum());
                }

                // After dialing, the "oppooR9" flag is set to false and the raw number is stored
                // under "oppooR9TelNum" for readers of these preferences.
                SPUtils.put(getContext(), "oppooR9", false);
                SPUtils.put(getContext(), "oppooR9TelNum", weixinInfo.getTelNum());
                break;
            case R.id.changhao_msg:
                weixinDetailActivity.sendMessage(weixinInfo.getTelNum());
                break;
            case R.id.duanhao_phone:
                // The key is the current corpId followed by "COPID", so corpId "c1" reads
                // "c1COPID". The short number is dialed only when that stored value equals the
                // contact's clique, and otherwise an empty string is passed to callPhone.
                String copId = SPUtils.getString3(this.getContext(), LoginUtil.getCorpId(ACache.getUserCache()) + "COPID");
                if (copId.equals(weixinInfo.getClique())) {
                    weixinDetailActivity.callPhone(weixinInfo.getShortNum());
                } else {
                    weixinDetailActivity.callPhone("");
                }
                break;
            case R.id.duanhao_msg:
                weixinDetailActivity.sendMessage(weixinInfo.getShortNum());
                break;
            case R.id.work_long_phone:
                weixinDetailActivity.callPhone(weixinInfo.getReserveField1());
                break;
            case R.id.work_short_phone:
                weixinDetailActivity.callPhone(weixinInfo.getReserveField2());
                break;
            case R.id.work_other_phone:
                weixinDetailActivity.callPhone(weixinInfo.getOtherNum());
                break;
            // Opening IM and the card share popup are left entirely to the host activity.
            case R.id.send_im_message:
                weixinDetailActivity.openIm();
                break;
            case R.id.send_im_carte:
                weixinDetailActivity.showSharePopup();
                break;
            case R.id.phone_short_layout:
                // Each edit call passes a display label and the field's current value. The labels
                // follow the same reserve-field mapping used when filling the texts.
                myCenterActivity.editPersonalDetail("手机短号", weixinInfo.getShortNum());
                break;
            case R.id.work_long_layout:
                myCenterActivity.editPersonalDetail("固话长号", weixinInfo.getReserveField1());
                break;
            case R.id.work_short_layout:
                myCenterActivity.editPersonalDetail("固话短号", weixinInfo.getReserveField2());
                break;
            case R.id.work_other_layout:
                myCenterActivity.editPersonalDetail("其他手机号", weixinInfo.getOtherNum());
                break;
            case R.id.email_layout:
                myCenterActivity.editPersonalDetail("邮箱", weixinInfo.getEmail());
                break;
            case R.id.QQ_layout:
                myCenterActivity.editPersonalDetail("QQ", weixinInfo.getReserveField5());
                break;
            case R.id.school_layout:
                myCenterActivity.editPersonalDetail("学校", weixinInfo.getReserveField6());
                break;
            case R.id.major_layout:
                myCenterActivity.editPersonalDetail("专业", weixinInfo.getReserveField4());
                break;
            case R.id.nation_layout:
                myCenterActivity.editPersonalDetail("籍贯", weixinInfo.getReserveField3());
                break;
            case R.id.fengong_layout:
                myCenterActivity.editPersonalDetail("个人分工", "111");
                break;

        }
    }
}
