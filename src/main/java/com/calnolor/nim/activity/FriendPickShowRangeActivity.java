/*
 * Lets the user pick who a post is shown to: range type 0 or 1 from the two tabs, or type 2 from
 * companies ticked in the list. onCreate loads companies from companyDAO, builds the adapter over
 * that list, then readIntent restores a prior choice by matching company ids. selectRangeType
 * keeps showRangeType, each company's selected flag and the tab backgrounds in step. submitResult
 * hands the type, plus the ticked companies for type 2, back to the caller and finishes.
 */
package com.calnolor.nim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.calnolor.im.comm.CompanyList;
import com.calnolor.nim.R;
import com.calnolor.nim.activity.adapter.FriendPickRangeAdapter;
import com.calnolor.nim.manager.SystemManager;

import java.util.ArrayList;
import java.util.List;

public class FriendPickShowRangeActivity extends BaseActivity {
	private ListView listView;
	private ViewGroup allLayout;
	private ViewGroup companyLayout;
	private ImageView allTabImage;
	private ImageView companyTabImage;
	private Button confirmButton;
	FriendPickRangeAdapter adapter;
	private SystemManager systemManager;
	private int showRangeType;
	
	List<CompanyList> companyList = null;
	
	/**
	 * The intent is only a carrier for setResult; no activity is started with it.
	 */
	final void submitResult()
	{
		Intent i = new Intent(this, FriendPublishNewsActivity.class);
		i.putExtra("showRangeType", showRangeType);
		if(showRangeType == 2)
		{
			ArrayList<CompanyList> selectedList = new ArrayList<CompanyList>();
			// Only ticked companies are sent, as a Serializable extra that readIntent reads back.
			for (CompanyList company : companyList) {
				if (company.selected) {
					selectedList.add(company);
				}
			}
			i.putExtra("companyList", selectedList);
		}
		setResult(RESULT_OK, i);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		submitResult();
		
		// submitResult has already set the result and called finish, so going back also returns
		// the current choice.
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_create_show_range_activity);
		systemManager = SystemManager.getInstance();
		
		companyList = systemManager.dbFactory.companyDAO
			.findCompanies();
		
		listView = (ListView) findViewById(R.id.listView);
		
		allTabImage = (ImageView) findViewById(R.id.allImage);
		companyTabImage = (ImageView) findViewById(R.id.companyImage);
		allLayout = (ViewGroup) findViewById(R.id.allLayout);
		companyLayout = (ViewGroup) findViewById(R.id.companyLayout);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		allLayout.setOnClickListener(new AllTabClickListener(this));
		companyLayout.setOnClickListener(new CompanyTabClickListener(this));
		
		adapter = new FriendPickRangeAdapter(this, companyList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CompanyItemClickListener(this));
		
		// Runs last because it needs companyList for id matching and selectRangeType needs the
		// adapter.
		readIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readIntent(intent);
	}

	private void readIntent(Intent intent)
	{
		if (intent != null) {
			// A missing extra gives 0.
			showRangeType = intent.getIntExtra("showRangeType", 0);
			if(showRangeType == 2)
			{
				ArrayList<CompanyList> selectedList = (ArrayList<CompanyList>) intent.getSerializableExtra("companyList");
				if(selectedList != null && companyList != null)
				{
					for (CompanyList selectedCom : selectedList) {
						for (CompanyList company : companyList) {
							// A selected entry with a null id never matches, and a company
							// matching several entries is simply marked again.
							if(selectedCom.id != null && selectedCom.id.equals(company.id))
							{
								company.selected = true;
							}
						}
					}
				}
			}
			
			// Checks the restored type; type 2 with no id matched drops to 0.
			selectRangeType(showRangeType);
		}
	}
	
	
	public final void selectRangeType(int rangeType)
	{
		// Any other type needs at least one selected company, else it falls back to 0
		if(rangeType != 0 && rangeType != 1)
		{
			boolean isSelected = false;
			if(companyList != null)
			{
				for (CompanyList company : companyList) {
					if(company.selected) 
					{
						isSelected = true;
					}
				}
			}
			if(isSelected == false)
			{
				rangeType = 0;
			}
		}
		// Tab choices 0 and 1 clear every tick, so ticks only survive with type 2 or another
		// value.
		if(rangeType == 0 || rangeType == 1)
		{
			if(companyList != null)
			{
				for (CompanyList company : companyList) {
					 
					company.selected = false;
				}
			}
			adapter.notifyDataSetChanged();
		}
		// Example: type 2 with no ticks was turned into 0 above, so it lands here and the first
		// tab is highlighted.
		if(rangeType == 0)
		{ 
			 showRangeType = rangeType;
			  allTabImage.setBackgroundResource(R.drawable.indexbar_tab_hover);
			  companyTabImage.setBackgroundResource(R.drawable.indexbar_tab);
		}
		else if(rangeType == 1)
		{
			showRangeType = rangeType;
			  allTabImage.setBackgroundResource(R.drawable.indexbar_tab);
			  companyTabImage.setBackgroundResource(R.drawable.indexbar_tab_hover);
		}
		else 
		{
			// Any other type, usually 2, leaves both tab images unhighlighted.
			showRangeType = rangeType;
			  allTabImage.setBackgroundResource(R.drawable.indexbar_tab);
			  companyTabImage.setBackgroundResource(R.drawable.indexbar_tab);
		}

	} 

	static class ConfirmClickListener implements View.OnClickListener {
		final FriendPickShowRangeActivity activity;
		ConfirmClickListener(
		 	FriendPickShowRangeActivity friendPickShowRangeActivity) {
			activity = friendPickShowRangeActivity;
		}

		@Override
		public void onClick(View v) {
			activity.submitResult();
		}
	}

	static class AllTabClickListener implements View.OnClickListener {
		final FriendPickShowRangeActivity activity;
		AllTabClickListener(
		 	FriendPickShowRangeActivity friendPickShowRangeActivity) {
			activity = friendPickShowRangeActivity;
		}

		@Override
		public void onClick(View v) {
			activity.selectRangeType(0);
		}
	}

	static class CompanyTabClickListener implements View.OnClickListener {
		final FriendPickShowRangeActivity activity;
		CompanyTabClickListener(
		 	FriendPickShowRangeActivity friendPickShowRangeActivity) {
			activity = friendPickShowRangeActivity;
		}

		@Override
		public void onClick(View v) {
			activity.selectRangeType(1);
		}
	}

	static class CompanyItemClickListener implements AdapterView.OnItemClickListener {
		final FriendPickShowRangeActivity activity;
		CompanyItemClickListener(
		 	FriendPickShowRangeActivity friendPickShowRangeActivity) {
			activity = friendPickShowRangeActivity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes companyList directly, so list rows must match that list's order.
			CompanyList company = activity.companyList.get(position);
			if (company.selected) {
				company.selected = false;
			} else {
				company.selected = true;
			}
			activity.adapter.notifyDataSetChanged();
		
			// Unticking the last company makes this fall back to type 0 and highlight the first
			// tab.
			activity.selectRangeType(2);
		}
	}
}
