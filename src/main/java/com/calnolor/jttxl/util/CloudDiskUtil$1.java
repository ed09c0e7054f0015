package com.calnolor.jttxl.util;

import android.view.View;

import com.rennodor.component.album.Album;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.workplatform.CloudDiskActivity;

/**
 * Popup album action. The album opens only when context is CloudDiskActivity, but popupWindow is
 * always dismissed and must be set.
 */
class CloudDiskUtil$1 implements
	View.OnClickListener {
		CloudDiskUtil util;

		@Override
		public void onClick(View v) {
			if (util.context instanceof CloudDiskActivity)
				Album.startAlbum((CloudDiskActivity) util.context, 0, 20, 3,
						util.context.getResources().getColor(
								R.color.albumColorPrimary), util.context
								.getResources().getColor(
										R.color.albumColorPrimary),
						Album.ANDROIDTYPE, "上传", true, false);
			util.popupWindow.dismiss();
		}
	}
