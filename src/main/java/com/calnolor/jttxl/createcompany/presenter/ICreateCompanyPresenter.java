/*
 * Actions the create-company screen asks of its presenter: create, list, select, prefill.
 */
package com.calnolor.jttxl.createcompany.presenter;

import android.content.Context;

public interface ICreateCompanyPresenter {
    void createCompany(Context context);

    void showCities();

    void fillDefaultCompanyName();

    void selectCity(int position);
}
