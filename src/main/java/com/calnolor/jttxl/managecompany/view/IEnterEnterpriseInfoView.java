/*
 * Network-aware form for enterprise details: the presenter supplies category and member-level
 * choices, can prefill each text field, and reads back name, legal person, phone, email and
 * address; remark has only a setter.
 */
package com.calnolor.jttxl.managecompany.view;

import com.calnolor.jttxl.managecompany.bean.MemberLevelBean;
import com.calnolor.jttxl.network.view.INetworkView;

import java.util.List;

public interface IEnterEnterpriseInfoView extends INetworkView{
    void setCategories(List<String> categories);
    String getEnterpriseName();
    void setEnterpriseName(String name);
    void setMemberLevels(List<MemberLevelBean> levels);
    String getLegalPerson();
    String getPhone();
    void setPhone(String phone);
    String getEmail();
    void setEmail(String email);
    String getAddress();
    void setAddress(String address);
    void setLegalPerson(String name);
    void setRemark(String remark);
}
