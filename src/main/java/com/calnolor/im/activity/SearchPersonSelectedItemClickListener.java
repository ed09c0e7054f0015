/*
 * Handles taps on the list of selected members in two steps. A tap on a row whose remove mark is
 * hidden stores that position under "display" in selectedMap and redraws the list. A tap while the
 * mark is visible removes the member from the selection and refreshes the counter.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calnolor.im.comm.DepartmentList;

import java.util.HashMap;

class SearchPersonSelectedItemClickListener implements AdapterView.OnItemClickListener
{
  final SearchPersonActivity activity;

  SearchPersonSelectedItemClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    ImageView removeMark = (ImageView)view.findViewById(2131165455);
    HashMap member = (HashMap)this.activity.selectedList.get(position);
    String mobile = member.get("mobile").toString();
    if (removeMark.getVisibility() == View.VISIBLE)
    {
      // Both of the member's keys and "display" are dropped, so no row keeps a marked state after
      // the removal.
      this.activity.selectedList.remove(this.activity.selectedMap.get(mobile + "entry"));
      this.activity.selectedMap.remove(mobile);
      this.activity.selectedMap.remove(mobile + "entry");
      this.activity.selectedMap.remove("display");
      this.activity.selectedAdapter.notifyDataSetChanged();
      if (this.activity.isSearchMode)
      {
        this.activity.personAdapter.notifyDataSetChanged();
      }
      else
      {
        // In tree mode the member's department key is cleared as well, so the department row no
        // longer shows as checked. Entries added one person at a time carry no department, hence
        // the null check.
        DepartmentList department = (DepartmentList)member.get("department");
        if (department != null)
          this.activity.selectedMap.remove(department.id);
        this.activity.departmentAdapter.notifyDataSetChanged();
      }
      String countText = "已选了" + this.activity.selectedList.size() + "人";
      this.activity.selectedCountText.setText(countText);
    }
    else
    {
      if (this.activity.selectedMap.get("display") != null)
        this.activity.selectedMap.remove("display");
      // Only one position is held under "display", so marking a row replaces any earlier mark.
      this.activity.selectedMap.put("display", Integer.valueOf(position));
      this.activity.selectedAdapter.notifyDataSetChanged();
    }
  }
}
