/*
 * Certification screen contract: callbacks for submission success and failure, queries for passed
 * and uploaded status, and click disabling.
 */
package com.calnolor.jttxl.managecompany.view;

import com.calnolor.jttxl.network.view.INetworkView;

/**
 * 企业认证界面
 */
public interface IEnterpriseCertificationView extends IDisableClick,INetworkView{
    void onCertificationSubmitted();

    void onCertificationFailed();

    boolean isCertificationPassed();

    boolean isCertificationUploaded();
}
