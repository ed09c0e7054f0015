/*
 * Saves company info as request 2501. It also keeps the company info, region list and member
 * levels parsed from an EnterpriseCertificateInfoBean carried in an Intent. Call
 * loadCertificateInfo before the getters; until then they return null.
 */
package com.calnolor.jttxl.managecompany.model.impl;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.CompanyInfo;
import com.calnolor.jttxl.managecompany.bean.EnterpriseCertificateInfoBean;
import com.calnolor.jttxl.managecompany.bean.MemberLevelBean;
import com.calnolor.jttxl.managecompany.model.IEnterpriseInfoModel;
import com.calnolor.jttxl.network.task.RequestThread;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseInfoModel implements IEnterpriseInfoModel {
    private IBusinessListener listener;
    private CompanyInfo companyInfo;
    private List<String> regions;
    private List<MemberLevelBean> memberLevels;

    public void setListener(IBusinessListener listener) {
        this.listener = listener;
    }

    @Override
    public void saveCompanyInfo(CompanyInfo info) {
        new RequestThread(listener, info, "2501");
    }

    @Override
    public List<String> getRegions() {
        return regions;
    }

    @Override
    public List<MemberLevelBean> getMemberLevels() {
        return memberLevels;
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    /**
     * Each field is parsed only when its JSON string is non-empty, so an empty region or company
     * string leaves that field unchanged. Any exception, such as bad JSON or a null Intent, is
     * printed, and fields parsed before it stay set.
     */
    public void loadCertificateInfo(Intent data) {
        try {
            // A missing "info" extra gives null, which skips all parsing and leaves every field as
            // it was.
            EnterpriseCertificateInfoBean info = (EnterpriseCertificateInfoBean) data.getParcelableExtra("info");
            if (info != null) {
                String prefectInfo = info.getCorpPrefectInfo();
                if (StringUtils.isNotEmpty(prefectInfo)) {
                    companyInfo = JSON.parseObject(prefectInfo, CompanyInfo.class);
                }
                if (StringUtils.isNotEmpty(info.getRegionInfo())) {
                    regions = JSON.parseArray(info.getRegionInfo(), String.class);
                }
                String levelInfo = info.getMemberLevel();
                if (StringUtils.isNotEmpty(levelInfo)) {
                    memberLevels = JSON.parseArray(levelInfo, MemberLevelBean.class);
                } else {
                    // An empty member level yields a one-entry list with id "1", so
                    // getMemberLevels is not null after a successful load.
                    memberLevels = new ArrayList<MemberLevelBean>();
                    MemberLevelBean bean = new MemberLevelBean();
                    bean.setId("1");
                    bean.setDesc("1-50人");
                    memberLevels.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
