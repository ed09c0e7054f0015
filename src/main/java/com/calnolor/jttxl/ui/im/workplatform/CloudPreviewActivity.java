package com.calnolor.jttxl.ui.im.workplatform;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.cloudmodel.model.CloudDiskInfo;
import com.calnolor.jttxl.ui.im.workplatform.adapter.CloudAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 云盘图片预览：左右滑动查看当前目录的图片，点击图片返回。
 * Intent 参数：ImageUrils（序列化的 CloudDiskInfo 列表）、clickPosition（起始图片）、rootBean。
 */
public class CloudPreviewActivity extends Activity implements PhotoViewAttacher.OnViewTapListener {

	private ViewPager viewPager;
	private TextView indexText;
	private List<CloudDiskInfo> diskInfos = new ArrayList<CloudDiskInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_preview_activity);
		viewPager = (ViewPager) findViewById(R.id.cloud_preview_pager);
		indexText = (TextView) findViewById(R.id.cloud_preview_index);

		ArrayList<String> infos = getIntent().getStringArrayListExtra("ImageUrils");
		if (infos != null) {
			for (String raw : infos) {
				CloudDiskInfo info = new CloudDiskInfo();
				// One entry per string, kept in order, so clickPosition indexes this list.
				info.deserialize(raw);
				diskInfos.add(info);
			}
		}
		final CloudAdapter adapter = new CloudAdapter(this);
		adapter.setDiskInfos(diskInfos);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int start = getIntent().getIntExtra("clickPosition", 0);
		// An out-of-range clickPosition falls back to the first image. With an empty list, every
		// value is out of range.
		if (start < 0 || start >= diskInfos.size()) {
			start = 0;
		}
		viewPager.setCurrentItem(start);
		// setCurrentItem does not call onPageSelected when start is already the current page, so
		// the label is set directly.
		showIndex(start);
	}

	private void showIndex(int position) {
		// Also avoids a modulo by zero below.
		if (diskInfos.isEmpty()) {
			indexText.setText("");
			return;
		}
		// The label is one-based: position 1 of 3 images shows "2/3".
		indexText.setText((position % diskInfos.size() + 1) + "/" + diskInfos.size());
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}
}
