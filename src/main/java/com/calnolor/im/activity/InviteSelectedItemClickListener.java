/*
 * Handles taps on the grid of already selected people with a two-step removal. A first tap stores
 * the position under the "display" key of selectedMap and refreshes the grid. A tap on a cell
 * whose remove mark is visible drops that entry from selectedList and selectedMap and updates the
 * other list and the count.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calnolor.im.comm.DepartmentList;

import java.util.HashMap;

class InviteSelectedItemClickListener
	implements AdapterView.OnItemClickListener
{
	final InvitePersonActivity activity;

	InviteSelectedItemClickListener(InvitePersonActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ImageView removeMark = (ImageView)view.findViewById(2131165455);
		HashMap member = (HashMap)this.activity.selectedList.get(position);
		String mobile = member.get("mobile").toString();
		// The visibility of the remove mark on the tapped cell decides between removing the entry
		// and marking it.
		if (removeMark.getVisibility() == View.VISIBLE)
		{
			this.activity.selectedList.remove(this.activity.selectedMap.get(mobile + "entry"));
			this.activity.selectedMap.remove(mobile);
			this.activity.selectedMap.remove(mobile + "entry");
			// Clearing "display" after a removal leaves no entry marked until the next tap.
			this.activity.selectedMap.remove("display");
			this.activity.selectedAdapter.notifyDataSetChanged();
			if (!this.activity.searchMode)
			{
				// Only department-wide adds store a "department" value; clearing that id lets the
				// next tap on the department select its members again.
				DepartmentList department = (DepartmentList)member.get("department");
				if (department != null)
					this.activity.selectedMap.remove(department.id);
				this.activity.departmentAdapter.notifyDataSetChanged();
			}
			else
			{
				this.activity.searchAdapter.notifyDataSetChanged();
			}
			String countText = "已选了" + this.activity.selectedList.size() + "人";
			this.activity.selectedCountText.setText(countText);
		}
		else
		{
			// remember which selected entry shows its remove mark
			if (this.activity.selectedMap.get("display") != null)
				this.activity.selectedMap.remove("display");
			this.activity.selectedMap.put("display", Integer.valueOf(position));
			this.activity.selectedAdapter.notifyDataSetChanged();
		}
	}
}
