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

	/**
	 * selectedMap keys each chosen mobile to itself and mobile+"entry" to the map stored in
	 * selectedList; both keys are always added and removed together.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		if (this.activity.searchMode)
		{
			boolean flg = false;
			HashMap user = (HashMap)this.activity.searchResults.get(position);
			String chooseId = user.get("mobile").toString();
			ImageView check = (ImageView)arg1.findViewById(2131165394);
			// A chosen mobile toggles off; otherwise it is added unless the list already holds
			// that mobile.
			if (this.activity.selectedMap.get(chooseId) != null)
			{
				this.activity.selectedList.remove(this.activity.selectedMap.get(chooseId + "entry"));
				check.setBackgroundResource(2130837822);
				this.activity.selectedMap.remove(chooseId);
				this.activity.selectedMap.remove(chooseId + "entry");
			}
			else
			{
				// The scan guards against duplicates that the map might miss, such as entries
				// added without map keys.
				if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
				{
					for (int i = 0; i < this.activity.selectedList.size(); i++)
					{
						String mobile = (String)((HashMap)this.activity.selectedList.get(i)).get("mobile");
						if (chooseId.equals(mobile))
							flg = true;
					}
				}
				if (!flg)
				{
					HashMap ck = new HashMap();
					ck.put("mobile", chooseId);
					ck.put("name", user.get("name").toString());
					ck.put("id", user.get("id").toString());
					this.activity.selectedList.add(ck);
					this.activity.selectedMap.put(chooseId, chooseId);
					this.activity.selectedMap.put(chooseId + "entry", ck);
				}
			}
			this.activity.searchAdapter.notifyDataSetChanged();
			this.activity.selectedAdapter.notifyDataSetChanged();
		}
		else
		{
			HashMap user = (HashMap)this.activity.departmentItems.get(position);
			int type = Integer.valueOf(user.get("type").toString()).intValue();
			ImageView check = (ImageView)arg1.findViewById(2131165394);
			// type 2 is a single employee, anything else is a whole department
			if (type == 2)
			{
				boolean flg = false;
				String chooseId = user.get("mobile").toString();
				if (this.activity.selectedMap.get(chooseId) != null)
				{
					this.activity.selectedList.remove(this.activity.selectedMap.get(chooseId + "entry"));
					DepartmentList ck = (DepartmentList)user.get("department");
					// Assumes a selected employee row always carries a "department"; a null one
					// throws here.
					this.activity.selectedMap.remove(ck.id);
					check.setBackgroundResource(2130837822);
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
								flg = true;
						}
					}
					if (!flg)
					{
						HashMap ck = new HashMap();
						ck.put("mobile", chooseId);
						ck.put("name", user.get("name").toString());
						ck.put("id", user.get("id").toString());
						this.activity.selectedList.add(ck);
						this.activity.selectedMap.put(chooseId, chooseId);
						this.activity.selectedMap.put(chooseId + "entry", ck);
					}
				}
				this.activity.departmentAdapter.notifyDataSetChanged();
				this.activity.selectedAdapter.notifyDataSetChanged();
			}
			else
			{
				HashMap userDepart = (HashMap)this.activity.departmentItems.get(position);
				DepartmentList ck3 = (DepartmentList)userDepart.get("department");
				// A department with no key in selectedMap is being selected; its key is set first
				// so a second tap deselects.
				if (this.activity.selectedMap.get(ck3.id) == null)
				{
					this.activity.selectedMap.put(ck3.id, ck3.id);
					// Members are loaded on demand when neither employees nor children are known;
					// if that load is asynchronous, employees may still be null below and nothing
					// is added.
					if ((ck3.employees == null) && (ck3.subList == null))
						this.activity.loadDepartmentMembers(this.activity.companyIndex, ck3);
					if (ck3.employees != null)
					{
						for (EmployeeSub e : ck3.employees)
						{
							String chooseId = e.tel;
							boolean flg = false;
							if ((this.activity.selectedList != null) && (this.activity.selectedList.size() != 0))
							{
								for (int i = 0; i < this.activity.selectedList.size(); i++)
								{
									String mobile = (String)((HashMap)this.activity.selectedList.get(i)).get("mobile");
									if (chooseId.equals(mobile))
										flg = true;
								}
							}
							// Members already chosen one by one are skipped, so deselecting the
							// department later removes them too.
							if ((!flg) && (this.activity.selectedMap.get(chooseId) == null))
							{
								HashMap ck = new HashMap();
								DepartmentList cl = null;
								cl = (DepartmentList)user.get("department");
								ck.put("mobile", chooseId);
								ck.put("name", e.name);
								ck.put("id", e.id.toString());
								ck.put("department", cl);
								this.activity.selectedList.add(ck);
								this.activity.selectedMap.put(chooseId, chooseId);
								this.activity.selectedMap.put(chooseId + "entry", ck);
							}
						}
					}
				}
				else
				{
					// Deselecting removes every member of the department that is currently
					// selected, including ones picked individually.
					if (ck3.employees != null)
					{
						for (EmployeeSub e : ck3.employees)
						{
							String chooseId = e.tel;
							if (this.activity.selectedMap.get(chooseId) == null)
								continue;
							this.activity.selectedList.remove(this.activity.selectedMap.get(chooseId + "entry"));
							this.activity.selectedMap.remove(chooseId);
							this.activity.selectedMap.remove(chooseId + "entry");
						}
					}
					this.activity.selectedMap.remove(ck3.id);
				}
				this.activity.departmentAdapter.notifyDataSetChanged();
				this.activity.selectedAdapter.notifyDataSetChanged();
			}
		}
		// The count label is refreshed after every tap, in both modes.
		String ck2 = "已选了" + this.activity.selectedList.size() + "人";
		this.activity.selectedCountText.setText(ck2);
	}
}
