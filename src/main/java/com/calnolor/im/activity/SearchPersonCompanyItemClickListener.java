package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;

import com.calnolor.im.comm.CompanyList;

class SearchPersonCompanyItemClickListener implements AdapterView.OnItemClickListener
{
  final SearchPersonActivity activity;

  SearchPersonCompanyItemClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    CompanyList localCompanyList = (CompanyList)this.activity.companyData.get(paramInt).get("obj");
    this.activity.companyNameText.setText(localCompanyList.name);
    this.activity.companyIndex = paramInt;
    // For type "1" the tree is rebuilt from the root department; for type "0" employees come from
    // the local DAO and are grouped by department.
    if ("1".equals(localCompanyList.orgFlag))
    {
      if (this.activity.companyEmployees != null)
        this.activity.companyEmployees.clear();
      // companyIndex must be set before this call, because the index is passed in.
      SearchPersonActivity.loadCompanyEmployees(this.activity, this.activity.companyIndex, this.activity.rootDeptId, this.activity.rootDeptType);
      this.activity.departmentAdapter.notifyDataSetChanged();
    }
    if ("0".equals(localCompanyList.orgFlag))
    {
      this.activity.departmentData.clear();
      this.activity.companyEmployees = this.activity.app.dbFactory.companyDAO.findCompanyEmployees(localCompanyList.id);
      SearchPersonActivity.loadEmployeesByDepartment(this.activity, this.activity.companyEmployees, localCompanyList.id);
      this.activity.departmentAdapter.notifyDataSetChanged();
    }
    this.activity.companyPopup.dismiss();
    SearchPersonActivity.updateCompanySelection(this.activity);
  }
}
