/*
 * Toggles the selection of a tapped row, either in search results or in the department tree, and
 * updates the "已选了N人" counter. It keeps selectedList and selectedMap in step. A selected mobile is
 * a selectedMap key mapped to itself, mobile+"entry" holds the exact map object stored in
 * selectedList, and a checked department's id maps to itself. In the tree, members listed in
 * originalMembers stay selected when their row or department is unchecked.
 */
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

  SearchPersonItemClickListener(SearchPersonActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // In search mode the row's data comes from searchResults at the same position.
    if (this.activity.isSearchMode)
    {
      HashMap person = (HashMap)this.activity.searchResults.get(position);
      String mobile = person.get("mobile").toString();
      ImageView checkMark = (ImageView)view.findViewById(2131165394);
      if (this.activity.selectedMap.get(mobile) != null)
      {
        // Removal uses the stored entry object itself, so the map's identity or equality must
        // match the one held in selectedList.
        this.activity.selectedList.remove(this.activity.selectedMap.get(mobile + "entry"));
        checkMark.setBackgroundResource(R.drawable.im_contact_sel_n);
        this.activity.selectedMap.remove(mobile);
        this.activity.selectedMap.remove(mobile + "entry");
      }
      else
      {
        // The linear scan also blocks a second entry for a mobile that is already in selectedList
        // but has no selectedMap key, such as one added elsewhere.
        boolean alreadySelected = false;
        if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
        {
          for (int k = 0; k < this.activity.selectedList.size(); k++)
            if (mobile.equals((String)((HashMap)this.activity.selectedList.get(k)).get("mobile")))
              alreadySelected = true;
        }
        if (!alreadySelected)
        {
          HashMap member = new HashMap();
          member.put("mobile", mobile);
          member.put("name", person.get("name").toString());
          member.put("id", person.get("id").toString());
          this.activity.selectedList.add(member);
          this.activity.selectedMap.put(mobile, mobile);
          this.activity.selectedMap.put(mobile + "entry", member);
        }
      }
      this.activity.personAdapter.notifyDataSetChanged();
      this.activity.selectedAdapter.notifyDataSetChanged();
    }
    else
    {
      HashMap row = (HashMap)this.activity.departmentData.get(position);
      // Types 2 and 3 are person rows carrying a mobile. Every other type is a department row with
      // a DepartmentList under "department".
      int type = Integer.valueOf(row.get("type").toString()).intValue();
      ImageView checkMark = (ImageView)view.findViewById(2131165394);
      if ((type != 2) && (type != 3))
      {
        DepartmentList department = (DepartmentList)((HashMap)this.activity.departmentData.get(position)).get("department");
        // An unchecked department becomes checked: its id is recorded, then its direct employees
        // are added one by one.
        if (this.activity.selectedMap.get(department.id) == null)
        {
          this.activity.selectedMap.put(department.id, department.id);
          // Members are loaded on demand only when neither employees nor subList has been filled.
          // Sub-departments are not walked, so only direct employees are selected.
          if ((department.employees == null) && (department.subList == null))
            SearchPersonActivity.loadDepartmentMembers(this.activity, this.activity.companyIndex, department);
          if (department.employees != null)
          {
            for (EmployeeSub employee : department.employees)
            {
              boolean alreadySelected = false;
              String mobile = employee.tel;
              if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
              {
                for (int j = 0; j < this.activity.selectedList.size(); j++)
                  if (mobile.equals((String)((HashMap)this.activity.selectedList.get(j)).get("mobile")))
                    alreadySelected = true;
              }
              // Each new entry also keeps the row's department, so deleting it from the selected
              // strip can clear the department's checked key.
              if ((!alreadySelected) && (this.activity.selectedMap.get(mobile) == null))
              {
                HashMap member = new HashMap();
                DepartmentList rowDepartment = (DepartmentList)row.get("department");
                member.put("mobile", mobile);
                member.put("name", employee.name);
                member.put("id", employee.id.toString());
                member.put("department", rowDepartment);
                this.activity.selectedList.add(member);
                this.activity.selectedMap.put(mobile, mobile);
                this.activity.selectedMap.put(mobile + "entry", member);
              }
            }
          }
        }
        else
        {
          // Unchecking a department removes each of its employees that is currently selected and
          // not an original member. The department key is removed in any case.
          if (department.employees != null)
          {
            for (EmployeeSub employee : department.employees)
            {
              boolean isOriginal = false;
              String mobile = employee.tel;
              if (this.activity.selectedMap.get(mobile) != null)
              {
                if ((this.activity.originalMembers != null) && (this.activity.originalMembers.size() != 0))
                {
                  for (int i1 = 0; i1 < this.activity.originalMembers.size(); i1++)
                    if (mobile.equals((String)((HashMap)this.activity.originalMembers.get(i1)).get("mobile")))
                      isOriginal = true;
                }
                if (!isOriginal)
                {
                  this.activity.selectedList.remove(this.activity.selectedMap.get(mobile + "entry"));
                  this.activity.selectedMap.remove(mobile);
                  this.activity.selectedMap.remove(mobile + "entry");
                }
              }
            }
          }
          this.activity.selectedMap.remove(department.id);
        }
        this.activity.departmentAdapter.notifyDataSetChanged();
        this.activity.selectedAdapter.notifyDataSetChanged();
      }
      else
      {
        // Person row: a selectedMap entry for the mobile means the tap is a deselect.
        String mobile = row.get("mobile").toString();
        if (this.activity.selectedMap.get(mobile) != null)
        {
          boolean isOriginal = false;
          if ((this.activity.originalMembers != null) && (this.activity.originalMembers.size() != 0))
          {
            for (int m = 0; m < this.activity.originalMembers.size(); m++)
              if (mobile.equals((String)((HashMap)this.activity.originalMembers.get(m)).get("mobile")))
                isOriginal = true;
          }
          // Original members ignore the deselect tap entirely, and their check mark stays.
          if (!isOriginal)
          {
            this.activity.selectedList.remove(this.activity.selectedMap.get(mobile + "entry"));
            // Deselecting one person also unchecks the department row it belongs to. Type 2 rows
            // key the department by DepartmentList.id, while type 3 rows store the key in
            // "department" and use its string form.
            if (type == 2)
            {
              DepartmentList department = (DepartmentList)row.get("department");
              this.activity.selectedMap.remove(department.id);
            }
            if (type == 3)
            {
              String departmentKey = row.get("department").toString();
              this.activity.selectedMap.remove(departmentKey);
            }
            checkMark.setBackgroundResource(R.drawable.im_contact_sel_n);
            this.activity.selectedMap.remove(mobile);
            this.activity.selectedMap.remove(mobile + "entry");
          }
        }
        else
        {
          boolean alreadySelected = false;
          if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
          {
            for (int n = 0; n < this.activity.selectedList.size(); n++)
              if (mobile.equals((String)((HashMap)this.activity.selectedList.get(n)).get("mobile")))
                alreadySelected = true;
          }
          // New person entries carry mobile, name and id as strings, but no department.
          if (!alreadySelected)
          {
            HashMap member = new HashMap();
            member.put("mobile", mobile);
            member.put("name", row.get("name").toString());
            member.put("id", row.get("id").toString());
            this.activity.selectedList.add(member);
            this.activity.selectedMap.put(mobile, mobile);
            this.activity.selectedMap.put(mobile + "entry", member);
          }
        }
        this.activity.departmentAdapter.notifyDataSetChanged();
        this.activity.selectedAdapter.notifyDataSetChanged();
      }
    }
    // The count is every entry in selectedList, the current user included once added.
    String countText = "已选了" + this.activity.selectedList.size() + "人";
    this.activity.selectedCountText.setText(countText);
  }
}
