/*
 * A callback that hands back a single Company object as its result.
 */
package com.calnolor.jttxl.createcompany.model;

import com.calnolor.jttxl.createcompany.bean.Company;

public interface ICompanyModel {

    void onCompanyResult(Company company);
}
