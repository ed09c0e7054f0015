package com.calnolor.jttxl.managecompany.presenter;

/**
 * 输入企业信息的业务接口定义
 *
 */
public interface IEnterEnterpriseInfoPresenter {

    /**
     * 显示可选择的所在地信息表
     *
     * @param region 所在地的级别
     */
    void selectRegion(int region);

    /**
     * 显示可选择的企业战略信息表
     *
     * @param level 战略的级别
     */
    void selectLevel(int level);

    /**
     * 保存当前填写的企业信息，以便下次使用
     */
    void saveInfo();

    /**
     * 加载已保存的信息，在表单中显示
     */
    void loadInfo();

    /**
     * 显示信息表单
     */
    void showInfoForm();
}
