/*
 * Handles a pick from the company popup list. The chosen row's CompanyList sets the shown company
 * name and companyIndex, then the activity loads that company, closes the popup and reloads its
 * departments.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;

import com.calnolor.im.comm.CompanyList;

import java.util.HashMap;

class InviteCompanyItemClickListener
	implements AdapterView.OnItemClickListener
{
	final InvitePersonActivity activity;

	InviteCompanyItemClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		HashMap item = (HashMap)this.activity.companyItems.get(position);
		CompanyList company = (CompanyList)item.get("company");
		this.activity.companyNameText.setText(company.name);
		// Stored before loadCompany runs; InviteItemClickListener later passes it on when loading
		// a department's members.
		this.activity.companyIndex = position;
		this.activity.loadCompany(this.activity.companyIndex);
		this.activity.departmentAdapter.notifyDataSetChanged();
		this.activity.companyPopup.dismiss();
		this.activity.reloadDepartments();
	}
}
