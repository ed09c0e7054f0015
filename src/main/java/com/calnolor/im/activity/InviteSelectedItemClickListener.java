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

	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Toggling here only removes an entry whose check mark is visible; a tap on an unmarked
		// entry just moves the "display" marker.
		ImageView check = (ImageView)arg1.findViewById(2131165455);
		HashMap info = (HashMap)this.activity.selectedList.get(position);
		String chooseId = info.get("mobile").toString();
		if (check.getVisibility() == View.VISIBLE)
		{
			// The stored "entry" map is the exact object held in selectedList, so removal by
			// identity finds it.
			this.activity.selectedList.remove(this.activity.selectedMap.get(chooseId + "entry"));
			this.activity.selectedMap.remove(chooseId);
			this.activity.selectedMap.remove(chooseId + "entry");
			// Clearing "display" keeps the marker index from pointing past the shrunken list.
			this.activity.selectedMap.remove("display");
			this.activity.selectedAdapter.notifyDataSetChanged();
			if (!this.activity.searchMode)
			{
				DepartmentList department = (DepartmentList)info.get("department");
				// Removing the department key lets a later department tap select it again rather
				// than deselect.
				if (department != null)
					this.activity.selectedMap.remove(department.id);
				this.activity.departmentAdapter.notifyDataSetChanged();
			}
			else
			{
				this.activity.searchAdapter.notifyDataSetChanged();
			}
			String ck3 = "已选了" + this.activity.selectedList.size() + "人";
			this.activity.selectedCountText.setText(ck3);
		}
		else
		{
			// remember which selected entry shows its remove mark
			if (this.activity.selectedMap.get("display") != null)
				this.activity.selectedMap.remove("display");
			// Only one entry shows the mark at a time, so any earlier index is replaced.
			this.activity.selectedMap.put("display", Integer.valueOf(position));
			this.activity.selectedAdapter.notifyDataSetChanged();
		}
	}
}
