/*
 * Switches the department tree to the company picked from the company popup. It records the
 * company's name and list index, reloads the tree according to the company's orgFlag, closes the
 * popup and then calls updateCompanySelection.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;

import com.calnolor.im.comm.CompanyList;

class SearchPersonCompanyChoiceListener implements AdapterView.OnItemClickListener
{
  final SearchPersonActivity activity;

  SearchPersonCompanyChoiceListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    CompanyList company = (CompanyList)this.activity.companyData.get(position).get("obj");
    this.activity.companyNameText.setText(company.name);
    this.activity.companyIndex = position;
    // orgFlag "1" reloads from the activity's root department. orgFlag "0" rebuilds the list from
    // the company's employees grouped by department. Any other value only changes the shown name
    // and companyIndex.
    if ("1".equals(company.orgFlag))
    {
      // companyEmployees is null until a flag-"0" company has been loaded, so it is cleared only
      // when it exists.
      if (this.activity.companyEmployees != null)
        this.activity.companyEmployees.clear();
      SearchPersonActivity.loadCompanyEmployees(this.activity, this.activity.companyIndex, this.activity.rootDeptId, this.activity.rootDeptType);
      this.activity.departmentAdapter.notifyDataSetChanged();
    }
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
