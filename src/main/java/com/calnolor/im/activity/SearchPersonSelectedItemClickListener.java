package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calnolor.im.comm.DepartmentList;

import java.util.HashMap;

class SearchPersonSelectedItemClickListener implements AdapterView.OnItemClickListener
{
  final SearchPersonActivity activity;

  SearchPersonSelectedItemClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    ImageView localImageView = (ImageView)paramView.findViewById(2131165455);
    HashMap localHashMap1 = (HashMap)this.activity.selectedList.get(paramInt);
    String str = localHashMap1.get("mobile").toString();
    if (localImageView.getVisibility() == 0)
    {
      // selectedMap holds two keys per member: mobile maps to mobile, and mobile + "entry" maps to
      // the very map stored in selectedList. List removal goes by that identity, so both keys must
      // be cleared with it.
      this.activity.selectedList.remove(this.activity.selectedMap.get(str + "entry"));
      this.activity.selectedMap.remove(str);
      this.activity.selectedMap.remove(str + "entry");
      // Clearing "display" after a removal keeps the marker from pointing at a shifted index.
      this.activity.selectedMap.remove("display");
      this.activity.selectedAdapter.notifyDataSetChanged();
      if (this.activity.isSearchMode)
      {
        this.activity.personAdapter.notifyDataSetChanged();
      }
      else
      {
        DepartmentList localDepartmentList = (DepartmentList)localHashMap1.get("department");
        if (localDepartmentList != null)
          this.activity.selectedMap.remove(localDepartmentList.id);
        this.activity.departmentAdapter.notifyDataSetChanged();
      }
      String str1 = "已选了" + this.activity.selectedList.size() + "人";
      this.activity.selectedCountText.setText(str1);
    }
    else
    {
      if (this.activity.selectedMap.get("display") != null)
        this.activity.selectedMap.remove("display");
      // Only one row can carry the "display" marker at a time.
      this.activity.selectedMap.put("display", Integer.valueOf(paramInt));
      this.activity.selectedAdapter.notifyDataSetChanged();
    }
  }
}
