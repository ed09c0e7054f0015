/*
 * Shows the work-circle posts of one member, named by the personalNum extra, on top of
 * WorkCircleActivity. It sets that member's id and display name before the parent's creation runs.
 * It fills the header with the name and head icon, hides the camera control and adds a close
 * button. The list request it builds filters posts by that sender.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.config.FusionCode;
import com.calnolor.jttxl.entity.WorkCircleInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.HashMap;

public class PersonalWorkCircleActivity extends WorkCircleActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so they are already in place when the
		// parent's creation runs. A name lookup that comes back empty is shown as a placeholder
		// name.
		className = this.getClass().getName();
		memberId = getIntent().getStringExtra("personalNum");
		personalNum = new WeixinService().getMemberName(memberId, this);
		if (StringUtils.isEmpty(personalNum)) {
			personalNum = "未知";
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadUserInfo() {
		userNameView.setText(personalNum);
		String headName = LoginUtil.getHeadName(memberId);
		HeadIconLoader.getInstance().loadIcon(memberId, headName, headPhotoView);
	}
	
	@Override
	protected void initExtra() {
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.workCircle));
		cameraLayout.setVisibility(View.INVISIBLE);
		
		this.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected String requestCircleList(int requestType) {
		String lastTime ="";
		HashMap<String, String> params = new HashMap<String, String>();
		FusionCode.getInstance();
		String pageSiz = 10+"";
		params.put("pageSize", pageSiz);
		params.put("pageIndex", pageIndex+"");
		params.put("userName", LoginUtil.getCurrentMemberId());
		params.put("senderPhoneNumber", memberId);
		// Request type 2 refreshes from page 1 with flag "1", type 3 loads more with flag "2", and
		// any other type sends flag "0".
		if (requestType == 2) {
			params.put("pageIndex", "1");
			refreshFlag = "1";
		} else if (requestType == 3) {
			refreshFlag = "2";
		} else {
			refreshFlag = "0";
		}
		// lastTime is the send time of the first post, or stays empty when there are no posts.
		if (workCircleList != null && workCircleList.size() > 0) {
			WorkCircleInfo circleInfo=workCircleList.get(0);
			if(circleInfo!=null){
				lastTime = circleInfo.getSendtime();
			}
		}
		// identId is sent only when posts exist: the first post's key for a refresh and the last
		// post's key for loading more. For example, with three posts and type 3 it is the key of
		// the post at index 2.
		if (workCircleList != null && workCircleList.size() > 0) {
			if ("1".equals(refreshFlag)) {
				params.put("identId", workCircleList.get(0).getPk_message());
			} else if ("2".equals(refreshFlag)) {
				params.put("identId", workCircleList.get(workCircleList.size()-1).getPk_message());
			} else {
				params.put("identId", "");
			}
		}
		params.put("refreshFlag", refreshFlag);
		params.put("lastTime", lastTime);
		params.put("corpId", LoginUtil.getEnterpriseCorpId());
		System.currentTimeMillis();
		// Returns whatever postSafely gives back for code 1402 with these parameters.
		return HttpUtil.getInstance().postSafely(params, "1402");
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

}
