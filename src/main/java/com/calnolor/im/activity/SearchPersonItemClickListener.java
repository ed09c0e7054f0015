package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calnolor.im.comm.DepartmentList;
import com.calnolor.im.comm.EmployeeSub;

import java.util.HashMap;

class SearchPersonItemClickListener implements AdapterView.OnItemClickListener
{
  final SearchPersonActivity activity;

  SearchPersonItemClickListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (this.activity.isSearchMode)
    {
      HashMap localHashMap1 = (HashMap)this.activity.searchResults.get(paramInt);
      String str1 = localHashMap1.get("mobile").toString();
      ImageView localImageView2 = (ImageView)paramView.findViewById(2131165394);
      // Toggle by mobile. A member present in selectedMap is removed under both of its keys.
      if (this.activity.selectedMap.get(str1) != null)
      {
        this.activity.selectedList.remove(this.activity.selectedMap.get(str1 + "entry"));
        localImageView2.setBackgroundResource(2130837822);
        this.activity.selectedMap.remove(str1);
        this.activity.selectedMap.remove(str1 + "entry");
      }
      else
      {
        boolean bool = false;
        // A linear scan guards against duplicates that are in selectedList but missing from
        // selectedMap.
        if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
        {
          for (int k = 0; k < this.activity.selectedList.size(); k++)
            if (str1.equals((String)((HashMap)this.activity.selectedList.get(k)).get("mobile")))
              bool = true;
        }
        if (!bool)
        {
          HashMap localHashMap4 = new HashMap();
          localHashMap4.put("mobile", str1);
          localHashMap4.put("name", localHashMap1.get("name").toString());
          localHashMap4.put("id", localHashMap1.get("id").toString());
          this.activity.selectedList.add(localHashMap4);
          this.activity.selectedMap.put(str1, str1);
          this.activity.selectedMap.put(str1 + "entry", localHashMap4);
        }
      }
      this.activity.personAdapter.notifyDataSetChanged();
      this.activity.selectedAdapter.notifyDataSetChanged();
    }
    else
    {
      HashMap localHashMap2 = (HashMap)this.activity.departmentData.get(paramInt);
      int i = Integer.valueOf(localHashMap2.get("type").toString()).intValue();
      ImageView localImageView1 = (ImageView)paramView.findViewById(2131165394);
      // Types 2 and 3 are single-person rows; every other type is a department row toggled as a
      // whole.
      if ((i != 2) && (i != 3))
      {
        DepartmentList localDepartmentList = (DepartmentList)((HashMap)this.activity.departmentData.get(paramInt)).get("department");
        // The department's deptId in selectedMap marks it as chosen; this branch selects it.
        if (this.activity.selectedMap.get(localDepartmentList.id) == null)
        {
          this.activity.selectedMap.put(localDepartmentList.id, localDepartmentList.id);
          // A department with neither employees nor subDepartments has not been loaded, so its
          // members are fetched first; the loop below sees them only if loading fills them in
          // right away.
          if ((localDepartmentList.employees == null) && (localDepartmentList.subList == null))
            SearchPersonActivity.loadDepartmentMembers(this.activity, this.activity.companyIndex, localDepartmentList);
          if (localDepartmentList.employees != null)
          {
            for (EmployeeSub localEmployeeSub1 : localDepartmentList.employees)
            {
              boolean bool = false;
              String str7 = localEmployeeSub1.tel;
              if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
              {
                for (int j = 0; j < this.activity.selectedList.size(); j++)
                  if (str7.equals((String)((HashMap)this.activity.selectedList.get(j)).get("mobile")))
                    bool = true;
              }
              // Only members that are not yet selected are added, so selecting a department twice
              // never creates duplicates.
              if ((!bool) && (this.activity.selectedMap.get(str7) == null))
              {
                HashMap localHashMap6 = new HashMap();
                DepartmentList localDepartmentList3 = (DepartmentList)localHashMap2.get("department");
                localHashMap6.put("mobile", str7);
                localHashMap6.put("name", localEmployeeSub1.name);
                localHashMap6.put("id", localEmployeeSub1.id.toString());
                // The "department" reference lets the strip click listener unmark this department
                // later.
                localHashMap6.put("department", localDepartmentList3);
                this.activity.selectedList.add(localHashMap6);
                this.activity.selectedMap.put(str7, str7);
                this.activity.selectedMap.put(str7 + "entry", localHashMap6);
              }
            }
          }
        }
        else
        {
          if (localDepartmentList.employees != null)
          {
            for (EmployeeSub localEmployeeSub2 : localDepartmentList.employees)
            {
              boolean bool = false;
              String str8 = localEmployeeSub2.tel;
              if (this.activity.selectedMap.get(str8) != null)
              {
                // When a department is deselected, members of originalMembers stay; the existing
                // group's members can't be removed this way.
                if ((this.activity.originalMembers != null) && (this.activity.originalMembers.size() != 0))
                {
                  for (int i1 = 0; i1 < this.activity.originalMembers.size(); i1++)
                    if (str8.equals((String)((HashMap)this.activity.originalMembers.get(i1)).get("mobile")))
                      bool = true;
                }
                if (!bool)
                {
                  this.activity.selectedList.remove(this.activity.selectedMap.get(str8 + "entry"));
                  this.activity.selectedMap.remove(str8);
                  this.activity.selectedMap.remove(str8 + "entry");
                }
              }
            }
          }
          // The department marker is cleared even if some of its members stayed selected.
          this.activity.selectedMap.remove(localDepartmentList.id);
        }
        this.activity.departmentAdapter.notifyDataSetChanged();
        this.activity.selectedAdapter.notifyDataSetChanged();
      }
      else
      {
        String str4 = localHashMap2.get("mobile").toString();
        if (this.activity.selectedMap.get(str4) != null)
        {
          boolean bool = false;
          // Original group members can't be deselected either; the tap does nothing for them.
          if ((this.activity.originalMembers != null) && (this.activity.originalMembers.size() != 0))
          {
            for (int m = 0; m < this.activity.originalMembers.size(); m++)
              if (str4.equals((String)((HashMap)this.activity.originalMembers.get(m)).get("mobile")))
                bool = true;
          }
          if (!bool)
          {
            this.activity.selectedList.remove(this.activity.selectedMap.get(str4 + "entry"));
            // Type 2 rows hold a DepartmentList under "department", while type 3 rows hold a key
            // that is used through toString().
            if (i == 2)
            {
              DepartmentList localDepartmentList2 = (DepartmentList)localHashMap2.get("department");
              this.activity.selectedMap.remove(localDepartmentList2.id);
            }
            if (i == 3)
            {
              String str5 = localHashMap2.get("department").toString();
              this.activity.selectedMap.remove(str5);
            }
            localImageView1.setBackgroundResource(2130837822);
            this.activity.selectedMap.remove(str4);
            this.activity.selectedMap.remove(str4 + "entry");
          }
        }
        else
        {
          boolean bool = false;
          if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
          {
            for (int n = 0; n < this.activity.selectedList.size(); n++)
              if (str4.equals((String)((HashMap)this.activity.selectedList.get(n)).get("mobile")))
                bool = true;
          }
          if (!bool)
          {
            HashMap localHashMap3 = new HashMap();
            localHashMap3.put("mobile", str4);
            localHashMap3.put("name", localHashMap2.get("name").toString());
            localHashMap3.put("id", localHashMap2.get("id").toString());
            this.activity.selectedList.add(localHashMap3);
            this.activity.selectedMap.put(str4, str4);
            this.activity.selectedMap.put(str4 + "entry", localHashMap3);
          }
        }
        this.activity.departmentAdapter.notifyDataSetChanged();
        this.activity.selectedAdapter.notifyDataSetChanged();
      }
    }
    // Sample label: with 3 selected it reads "已选了3人".
    String str3 = "已选了" + this.activity.selectedList.size() + "人";
    this.activity.selectedCountText.setText(str3);
  }
}
