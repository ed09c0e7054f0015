/*
 * Toggles people in and out of the invite selection when a row is tapped in the search results or
 * the department list. Two structures are kept in step: selectedList holds one HashMap entry per
 * person, and selectedMap maps each mobile to itself, mobile plus "entry" to that entry, and a
 * department id to itself while the department is checked. Tapping an employee adds or removes
 * that person. Tapping a department adds all its employees not yet chosen, loading them first when
 * needed, or removes them on a second tap. Afterwards the adapters and the count label are
 * refreshed.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calnolor.im.comm.DepartmentList;
import com.calnolor.im.comm.EmployeeSub;

import java.util.HashMap;

class InviteItemClickListener
	implements AdapterView.OnItemClickListener
{
	final InvitePersonActivity activity;

	InviteItemClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// searchMode decides which list the position indexes: searchResults or departmentItems.
		if (this.activity.searchMode)
		{
			boolean alreadySelected = false;
			HashMap user = (HashMap)this.activity.searchResults.get(position);
			String chooseId = user.get("mobile").toString();
			ImageView check = (ImageView)view.findViewById(2131165394);
			// A map entry for the mobile means the person is selected; removal passes the stored
			// entry object, so the same HashMap leaves selectedList.
			if (this.activity.selectedMap.get(chooseId) != null)
			{
				this.activity.selectedList.remove(this.activity.selectedMap.get(chooseId + "entry"));
				check.setBackgroundResource(R.drawable.im_contact_sel_n);
				this.activity.selectedMap.remove(chooseId);
				this.activity.selectedMap.remove(chooseId + "entry");
			}
			else
			{
				// Scanning selectedList keeps the number from being added a second time even when
				// the map has no key for it.
				if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
				{
					for (int i = 0; i < this.activity.selectedList.size(); i++)
					{
						String mobile = (String)((HashMap)this.activity.selectedList.get(i)).get("mobile");
						if (chooseId.equals(mobile))
							alreadySelected = true;
					}
				}
				if (!alreadySelected)
				{
					// Search entries carry mobile, name and id but no department, so removing one
					// from the selected grid clears no department mark.
					HashMap member = new HashMap();
					member.put("mobile", chooseId);
					member.put("name", user.get("name").toString());
					member.put("id", user.get("id").toString());
					this.activity.selectedList.add(member);
					this.activity.selectedMap.put(chooseId, chooseId);
					this.activity.selectedMap.put(chooseId + "entry", member);
				}
			}
			this.activity.searchAdapter.notifyDataSetChanged();
			this.activity.selectedAdapter.notifyDataSetChanged();
		}
		else
		{
			HashMap user = (HashMap)this.activity.departmentItems.get(position);
			int type = Integer.valueOf(user.get("type").toString()).intValue();
			ImageView check = (ImageView)view.findViewById(2131165394);
			// type 2 is a single employee, anything else is a whole department
			if (type == 2)
			{
				boolean alreadySelected = false;
				String chooseId = user.get("mobile").toString();
				if (this.activity.selectedMap.get(chooseId) != null)
				{
					this.activity.selectedList.remove(this.activity.selectedMap.get(chooseId + "entry"));
					// Unselecting one employee also clears the mark of that employee's department,
					// so the next tap on the department adds its members again instead of removing
					// them.
					DepartmentList department = (DepartmentList)user.get("department");
					this.activity.selectedMap.remove(department.id);
					check.setBackgroundResource(R.drawable.im_contact_sel_n);
					this.activity.selectedMap.remove(chooseId);
					this.activity.selectedMap.remove(chooseId + "entry");
				}
				else
				{
					if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
					{
						for (int i = 0; i < this.activity.selectedList.size(); i++)
						{
							String mobile = (String)((HashMap)this.activity.selectedList.get(i)).get("mobile");
							if (chooseId.equals(mobile))
								alreadySelected = true;
						}
					}
					if (!alreadySelected)
					{
						// Unlike department-wide adds, an employee tapped directly is stored
						// without a "department" key.
						HashMap member = new HashMap();
						member.put("mobile", chooseId);
						member.put("name", user.get("name").toString());
						member.put("id", user.get("id").toString());
						this.activity.selectedList.add(member);
						this.activity.selectedMap.put(chooseId, chooseId);
						this.activity.selectedMap.put(chooseId + "entry", member);
					}
				}
				this.activity.departmentAdapter.notifyDataSetChanged();
				this.activity.selectedAdapter.notifyDataSetChanged();
			}
			else
			{
				HashMap userDepart = (HashMap)this.activity.departmentItems.get(position);
				DepartmentList department = (DepartmentList)userDepart.get("department");
				// No mark for the department id means this tap selects the department; a mark
				// means the tap deselects it.
				if (this.activity.selectedMap.get(department.id) == null)
				{
					this.activity.selectedMap.put(department.id, department.id);
					// Members are loaded only when neither employees nor subList is set; a
					// department with only sub-departments adds nobody here.
					if ((department.employees == null) && (department.subList == null))
						this.activity.loadDepartmentMembers(this.activity.companyIndex, department);
					if (department.employees != null)
					{
						for (EmployeeSub e : department.employees)
						{
							String chooseId = e.tel;
							boolean alreadySelected = false;
							if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
							{
								for (int i = 0; i < this.activity.selectedList.size(); i++)
								{
									String mobile = (String)((HashMap)this.activity.selectedList.get(i)).get("mobile");
									if (chooseId.equals(mobile))
										alreadySelected = true;
								}
							}
							// Each employee is matched by tel; one already present in the list or
							// the map is skipped.
							if ((!alreadySelected) && (this.activity.selectedMap.get(chooseId) == null))
							{
								HashMap member = new HashMap();
								DepartmentList rowDepartment = null;
								rowDepartment = (DepartmentList)user.get("department");
								member.put("mobile", chooseId);
								member.put("name", e.name);
								member.put("id", e.id.toString());
								// The department is kept on the entry so that removing the entry
								// from the selected grid can clear this department's mark.
								member.put("department", rowDepartment);
								this.activity.selectedList.add(member);
								this.activity.selectedMap.put(chooseId, chooseId);
								this.activity.selectedMap.put(chooseId + "entry", member);
							}
						}
					}
				}
				else
				{
					// Deselecting removes only employees that have a map key; the department mark
					// is cleared last, even when employees is null.
					if (department.employees != null)
					{
						for (EmployeeSub e : department.employees)
						{
							String chooseId = e.tel;
							if (this.activity.selectedMap.get(chooseId) == null)
								continue;
							this.activity.selectedList.remove(this.activity.selectedMap.get(chooseId + "entry"));
							this.activity.selectedMap.remove(chooseId);
							this.activity.selectedMap.remove(chooseId + "entry");
						}
					}
					this.activity.selectedMap.remove(department.id);
				}
				this.activity.departmentAdapter.notifyDataSetChanged();
				this.activity.selectedAdapter.notifyDataSetChanged();
			}
		}
		// e.g. three selected entries give "已选了3人".
		String countText = "已选了" + this.activity.selectedList.size() + "人";
		this.activity.selectedCountText.setText(countText);
	}
}
