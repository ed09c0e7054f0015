/*
 * The calls the create-company presenter makes on its screen: reading and filling fields, picking
 * a city, and leaving for login.
 */
package com.calnolor.jttxl.createcompany.view;

import com.calnolor.jttxl.network.view.INetworkView;

import java.util.List;

public interface ICreateCompanyView extends INetworkView {
    void showCityPicker(List<String> cities);
    String getCompanyUser();
    void setCompanyName(String name);
    String getCity();
    String getCompanyName();
    void setCity(String city);
    void navigateToLogin();
}
