/*
 * Declares saving a CompanyInfo and reading region and member-level lists; EnterpriseInfoModel's
 * lists stay null until loaded.
 */
package com.calnolor.jttxl.managecompany.model;

import com.calnolor.jttxl.managecompany.bean.CompanyInfo;
import com.calnolor.jttxl.managecompany.bean.MemberLevelBean;

import java.util.List;

public interface IEnterpriseInfoModel {

    void saveCompanyInfo(CompanyInfo info);

    List<String> getRegions();

    List<MemberLevelBean> getMemberLevels();
}
