/*
 * Applies a company chosen from the popup list. It shows the company's name, stores its position
 * as companyIndex, refills the department list from the data source its orgFlag selects, dismisses
 * the popup and calls updateCompanySelection.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;

import com.calnolor.im.comm.CompanyList;

class SearchPersonCompanyItemClickListener implements AdapterView.OnItemClickListener
{
  final SearchPersonActivity activity;

  SearchPersonCompanyItemClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    CompanyList company = (CompanyList)this.activity.companyData.get(position).get("obj");
    this.activity.companyNameText.setText(company.name);
    this.activity.companyIndex = position;
    // Flag "1" loads from rootDeptId and rootDeptType for the new companyIndex. The old employee
    // list is emptied first, when there is one.
    if ("1".equals(company.orgFlag))
    {
      if (this.activity.companyEmployees != null)
        this.activity.companyEmployees.clear();
      SearchPersonActivity.loadCompanyEmployees(this.activity, this.activity.companyIndex, this.activity.rootDeptId, this.activity.rootDeptType);
      this.activity.departmentAdapter.notifyDataSetChanged();
    }
    // Flag "0" replaces companyEmployees with a fresh database lookup by company id and regroups
    // it by department. A flag that is neither value leaves the list contents unchanged.
    if ("0".equals(company.orgFlag))
    {
      this.activity.departmentData.clear();
      this.activity.companyEmployees = this.activity.app.dbFactory.companyDAO.findCompanyEmployees(company.id);
      SearchPersonActivity.loadEmployeesByDepartment(this.activity, this.activity.companyEmployees, company.id);
      this.activity.departmentAdapter.notifyDataSetChanged();
    }
    this.activity.companyPopup.dismiss();
    SearchPersonActivity.updateCompanySelection(this.activity);
  }
}
