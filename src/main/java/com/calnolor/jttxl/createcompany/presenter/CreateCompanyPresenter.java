/*
 * Collects the company form, sends it through CompanyModel and, once the company exists, logs in
 * automatically. Phone number, password and the city list come from the launching Intent's extras.
 * On success, loginAfterCreate feeds them to an AutoLoginPresenter and starts a type 2 login. That
 * login uses the same stored session id that was attached to the company request.
 */
package com.calnolor.jttxl.createcompany.presenter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.bean.Company;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.createcompany.model.ICompanyModel;
import com.calnolor.jttxl.createcompany.model.impl.CompanyModel;
import com.calnolor.jttxl.createcompany.view.ICreateCompanyView;

import java.util.List;

public class CreateCompanyPresenter implements ICreateCompanyPresenter {
    private ICreateCompanyView view;
    private ICompanyModel companyModel;
    private IAutoLoginPresenter autoLoginPresenter;
    private String phoneNum;
    private List<String> cities;
    private boolean defaultNameFilled;
    private String password;

    public CreateCompanyPresenter(ICreateCompanyView view, Intent intent, Context context) {
        this.view = view;
        companyModel = new CompanyModel(context, companyListener);
        autoLoginPresenter = new AutoLoginPresenter(view, context);
        phoneNum = intent.getStringExtra("phone_num");
        password = intent.getStringExtra("password");
        cities = intent.getStringArrayListExtra("cities");
    }

    @Override
    public void createCompany(Context context) {
        Company company = new Company();
        String userName = view.getCompanyUser();
        // Fields are checked in order: user, city, company name. The first empty one shows its
        // toast and stops the request.
        if (StringUtils.isEmpty(userName)) {
            view.showToast3("请输入用户名");
            return;
        }
        String cityName = view.getCity();
        if (StringUtils.isEmpty(cityName)) {
            view.showToast3("请选择所在城市");
            return;
        }
        String corpName = view.getCompanyName();
        if (StringUtils.isEmpty(corpName)) {
            view.showToast3("请输入集团名称");
            return;
        }
        view.showLoading("企业创建中...");
        company.setTelNum(phoneNum);
        // The fixed suffix is appended to whatever name was entered.
        company.setCorpName(corpName+"体验集团");
        company.setMemberName(userName);
        company.setRegionName(cityName);
        // This session id was set by AutoLoginPresenter's -1024 handling.
        company.setSessionId(VWeChatApplication.getInstance().getTemporaryText());
        companyModel.onCompanyResult(company);
    }

    IBusinessListener companyListener = new IBusinessListener() {
        @Override
        public void onJsonResult(JSONObject json) {
            view.showToast3("企业创建成功!");
            view.hideLoading();
            loginAfterCreate();
        }

        @Override
        public void onHttpResponse(HttpResponse response) {
            view.showToast3(response.getResponseDesc());
            view.hideLoading();
            String code = response.getResponseCode();
            // Code -1053 also sends the user back to the login screen after the message.
            if ("-1053".equals(code)) {
                view.navigateToLogin();
            }
        }
    };

    @Override
    public void showCities() {
        view.showCityPicker(cities);
    }

    public void loginAfterCreate() {
        // The cast depends on the constructor having created an AutoLoginPresenter.
        AutoLoginPresenter presenter = (AutoLoginPresenter) autoLoginPresenter;
        presenter.setPassword(password);
        presenter.setTelNum(phoneNum);
        presenter.login(2);
    }

    @Override
    public void fillDefaultCompanyName() {
        String userName = view.getCompanyUser();
        // Fills only once per presenter and only while the name is empty, so a name the user
        // clears is not refilled. For example, user "A" gives "A" followed by the suffix.
        if (StringUtils.isEmpty(view.getCompanyName()) && !defaultNameFilled) {
            defaultNameFilled = true;
            view.setCompanyName(userName + "的体验集团");
        }
    }

    @Override
    public void selectCity(int position) {
        // A missing list, or a position at or beyond its size, is ignored.
        if (cities != null && cities.size() > position)
            view.setCity(cities.get(position));
    }

}
