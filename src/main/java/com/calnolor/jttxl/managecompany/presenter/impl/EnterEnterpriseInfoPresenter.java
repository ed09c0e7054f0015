/*
 * Collects company details for certification, validates them and saves them through
 * EnterpriseInfoModel. The constructor calls loadData, which builds the model from the launching
 * intent and wires saveListener. It then prefills the view from company info the model already
 * holds or, failing that, from the logged-in user. selectLevel records the chosen member level,
 * which saveInfo requires. saveInfo stops at the first failed check and shows its message;
 * otherwise it builds companyInfo and sends it, and on success the same object returns to the
 * caller as JSON under "info".
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.managecompany.bean.CompanyInfo;
import com.calnolor.jttxl.managecompany.bean.MemberLevelBean;
import com.calnolor.jttxl.managecompany.model.IEnterpriseInfoModel;
import com.calnolor.jttxl.managecompany.model.impl.EnterpriseInfoModel;
import com.calnolor.jttxl.managecompany.presenter.IEnterEnterpriseInfoPresenter;
import com.calnolor.jttxl.managecompany.utils.PatternUtil;
import com.calnolor.jttxl.managecompany.utils.ValidateEmptyException;
import com.calnolor.jttxl.managecompany.utils.ValidateUtils;
import com.calnolor.jttxl.managecompany.view.IEnterEnterpriseInfoView;
import com.calnolor.jttxl.network.utils.ToastUtils;

import java.util.List;

public class EnterEnterpriseInfoPresenter implements
        IEnterEnterpriseInfoPresenter {
    private Activity activity;
    private IEnterEnterpriseInfoView view;
    /**
     * Assigned only inside loadData, so every other method depends on the constructor having run
     * it.
     */
    private IEnterpriseInfoModel model;
    /**
     * Null until selectLevel runs or loadData finds a level whose id matches the saved member
     * number. saveInfo refuses to save while it is null.
     */
    private MemberLevelBean memberLevel;
    /**
     * Kept as a field because saveListener serialises it into the result intent once the
     * asynchronous save returns.
     */
    private CompanyInfo companyInfo;

    public EnterEnterpriseInfoPresenter(Activity activity,
            IEnterEnterpriseInfoView view) {
        this.activity = activity;
        this.view = view;
        // Must run before any other call, since it is the only place model is assigned.
        loadData();
    }

    @Override
    public void loadInfo() {
        List<String> regions = model.getRegions();
        view.setCategories(regions);
    }

    @Override
    public void selectRegion(int ind) {
        // ind indexes the model's region list, so an index out of range throws instead of being
        // ignored.
        String region = model.getRegions().get(ind);
        view.setAddress(region);
    }

    @Override
    public void selectLevel(int ind) {
        memberLevel = model.getMemberLevels().get(ind);
        view.setRemark(memberLevel.getDesc());
    }

    @Override
    public void showInfoForm() {
        view.setMemberLevels(model.getMemberLevels());
    }

    @Override
    public void saveInfo() {
        String corpName = view.getEnterpriseName();
        String contactPerson = view.getLegalPerson();
        String contactTel = view.getPhone();
        // The getEmail value becomes the region name, so it is the field checked below with the
        // city message.
        String regionName = view.getEmail();
        String corpAddress = view.getAddress();
        // The checks run in this order, and the first failure throws ValidateEmptyException, whose
        // message is toasted before returning without sending anything. For example, an empty
        // company name with no level chosen shows only "请输入企业名称！". The name and phone pattern
        // checks run only after every field is filled.
        try {
            ValidateUtils.requireNotEmpty(corpName, "请输入企业名称！");
            ValidateUtils.requireNotEmpty(contactPerson, "请输入联系人！");
            ValidateUtils.requireNotEmpty(contactTel, "请输入联系方式！");
            ValidateUtils.requireNotEmpty(regionName, "请选择所在城市！");
            ValidateUtils.requireNotEmpty(corpAddress, "请输入企业地址！");
            ValidateUtils.requireNonNull(memberLevel, "请选择企业人数！");
            ValidateUtils.requireTrue(PatternUtil.isValidName(corpName), "请输入正确的企业名称！");
            ValidateUtils.requireTrue(PatternUtil.isPhoneNumber(contactTel),
                    "请输入正确的手机号！");
        } catch (ValidateEmptyException e) {
            view.showToast3(e.getMessage());
            return;
        }

        // A new CompanyInfo is built on every save and replaces any earlier one. The member number
        // sent is the chosen level's id.
        companyInfo = new CompanyInfo();
        companyInfo.init();
        companyInfo.setContactPersonName(contactPerson);
        companyInfo.setContactTel(contactTel);
        companyInfo.setCorpAddress(corpAddress);
        companyInfo.setCorpMemberNumber(memberLevel.getId());
        companyInfo.setCorpName(corpName);
        companyInfo.setRegionName(regionName);
        view.showLoading(null);
        model.saveCompanyInfo(companyInfo);
    }

    /**
     * Success hides the loading indicator, toasts, puts the saved companyInfo into the result
     * intent and closes with RESULT_OK. Failure leaves the form open for another try.
     */
    IBusinessListener saveListener = new IBusinessListener() {

        @Override
        public void onJsonResult(JSONObject json) {
            view.hideLoading();
            view.showToast3("保存成功");
            Intent intent = new Intent();
            // 返回企业信息
            intent.putExtra("info", JSON.toJSONString(companyInfo));
            // 设置返回结果
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        @Override
        public void onHttpResponse(HttpResponse errorResponse) {
            view.hideLoading();
            // For response code "-2505", the description is replaced with a fixed message saying
            // the company name is already registered, and that message is shown instead.
            if ("-2505".equals(errorResponse.getResponseCode())) {
                errorResponse.setResponseDesc("该企业名称已被注册，请联系客户经理！");
            }
            ToastUtils.showResponseMessage(view, errorResponse, "保存失败");
        }
    };

    /**
     * Called once, from the constructor. loadCertificateInfo reads the launching intent, after
     * which getCompanyInfo can return data saved earlier or null.
     */
    public void loadData() {
        Intent intent = activity.getIntent();
        EnterpriseInfoModel model = new EnterpriseInfoModel();
        model.setListener(saveListener);
        model.loadCertificateInfo(intent);
        this.model = model;
        CompanyInfo info = model.getCompanyInfo();

        // Saved fields go to the view setters exactly as wired here. memberLevel is restored only
        // when a level id equals the saved member number; with no match it stays null and must be
        // picked again.
        if (info != null) {
            view.setLegalPerson(info.getCorpAddress());
            view.setAddress(info.getRegionName());
            view.setPhone(info.getContactPersonName());
            view.setEnterpriseName(info.getCorpName());
            view.setEmail(info.getContactTel());
            List<MemberLevelBean> levels = model.getMemberLevels();
            for (MemberLevelBean level : levels) {
                if (level.getId().equals(info.getCorpMemberNumber())) {
                    memberLevel = level;
                    view.setRemark(memberLevel.getDesc());
                    break;
                }
            }
        } else {
        	 // Without saved info, only two fields are prefilled: phone from the current
        	 // enterprise's user name, if that enterprise exists, and email from the logged-in
        	 // user name.
        	 EnterpriseInfo info1 = LoginUtil.findCurrentEnterpriseInfo();
             if (info1 != null) {
                 view.setPhone(info1.getUserName());
             }
             view.setEmail(LoginUtil.getCurrentUserName());
        }
    }
}
