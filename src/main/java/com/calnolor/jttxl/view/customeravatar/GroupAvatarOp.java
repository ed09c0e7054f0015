package com.calnolor.jttxl.view.customeravatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.managecompany.bean.HeadNameInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.GroupAvatarEventBus;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 群头像：取群成员（最多 9 人）的头像拼成群头像。头像在后台取（有地址的下载，没有的用带姓名的默认头像），
 * 按群 id 缓存；取好后显示到仍属于该群的控件上，并发 GroupAvatarEventBus 通知列表刷新。
 */
public class GroupAvatarOp {

	private static final int MAX_MEMBERS = 9;
	private static GroupAvatarOp instance;

	private final Context context;
	private final Map<String, ArrayList<Bitmap>> cache = new ConcurrentHashMap<String, ArrayList<Bitmap>>();
	private final Map<String, Boolean> loading = new ConcurrentHashMap<String, Boolean>();
	/**
	 * One background thread, so groups are fetched one at a time in the order they were requested.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GroupAvatarOp(Context context) {
		// Keeps the application context because the singleton lives as long as the process, longer
		// than any activity passed in.
		this.context = context.getApplicationContext();
	}

	public static synchronized GroupAvatarOp getInstance(Context context) {
		if (instance == null) {
			instance = new GroupAvatarOp(context);
		}
		return instance;
	}

	/**
	 * 缓存里该群的成员头像，还没取好时为 null
	 */
	public ArrayList<Bitmap> getGroupBitmaps(String groupId) {
		return groupId == null ? null : cache.get(groupId);
	}

	/**
	 * 显示群头像
	 *
	 * @param type      事件类型（随 GroupAvatarEventBus 发出，监听方据此处理）
	 * @param position  列表位置
	 * @param memberIds 成员 id，逗号分隔
	 * @param view      显示的控件（tag 设为群 id）
	 * @param groupId   群 id
	 */
	public void loadAvatar(final int type, int position, final String memberIds, final ImageView view, final String groupId) {
		if (view == null || StringUtils.isEmpty(groupId)) {
			return;
		}
		// The tag is set before any early return, so a result still pending for an earlier group
		// on a recycled view is not shown here.
		view.setTag(groupId);
		ArrayList<Bitmap> bitmaps = cache.get(groupId);
		if (bitmaps != null) {
			show(view, bitmaps);
			return;
		}
		// put returns the previous value, so non-null means a fetch for this group is already
		// queued. This call then only retags the view; only the first caller's view gets the
		// direct update, and other views rely on the GroupAvatarEventBus post.
		if (loading.put(groupId, Boolean.TRUE) != null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Bitmap> result = new ArrayList<Bitmap>();
				if (memberIds != null) {
					for (String id : memberIds.split(",")) {
						// Counts bitmaps actually produced, so ids that yield nothing do not use
						// up the nine places.
						if (result.size() >= MAX_MEMBERS) {
							break;
						}
						if (StringUtils.isNotBlank(id)) {
							Bitmap bitmap = memberBitmap(id.trim());
							if (bitmap != null) {
								result.add(bitmap);
							}
						}
					}
				}
				// Cached even when empty, so a group with no usable avatars is not fetched again.
				// The cache is filled before loading is cleared; in the other order, a call in
				// between would find neither and start a second fetch.
				cache.put(groupId, result);
				loading.remove(groupId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been rebound to another group while the fetch ran.
						if (groupId.equals(view.getTag())) {
							show(view, result);
						}
						// Posted whether or not the view still matched, carrying the number of
						// bitmaps obtained.
						EventBus.getDefault().post(new GroupAvatarEventBus(type, result.size(), groupId));
					}
				});
			}
		});
	}

	private Bitmap memberBitmap(String memberId) {
		String avatar = LoginUtil.getAvatarUrl(memberId);
		if (StringUtils.isNotEmpty(avatar)) {
			Bitmap bitmap = download(URLConnect.resolveUrl(avatar));
			if (bitmap != null) {
				return bitmap;
			}
		}
		HeadNameInfo info = new WeixinService().getHeadNameInfo(memberId);
		// Falls back to the member id when no phone number is recorded.
		String phone = StringUtils.isEmpty(info.getPhoneNum()) ? memberId : info.getPhoneNum();
		return DefaultHeadUtil.getInstance().getHeadBitmap(phone);
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s to read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure gives null, so memberBitmap falls back to the default head.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 群头像控件直接放入各成员头像；其他 ImageView 放拼好的一张图
	 */
	private static void show(ImageView view, ArrayList<Bitmap> bitmaps) {
		// An empty list leaves the view's current image as it is.
		if (bitmaps.isEmpty()) {
			return;
		}
		if (view instanceof CircularImageView) {
			((CircularImageView) view).setImageBitmaps(bitmaps);
			return;
		}
		int size = 120;
		int count = Math.min(bitmaps.size(), MAX_MEMBERS);
		// 1 member gives 1 column, 2 to 4 give a 2x2 grid, and 5 to 9 give a 3x3 grid.
		int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
		// With 3 columns each cell is 120 / 3 = 40 px; with 2 columns it is 60 px.
		int cell = size / columns;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		for (int i = 0; i < count; i++) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmaps.get(i), cell, cell, true);
			// Row-major order: with 3 columns, i = 4 lands at (40, 40).
			canvas.drawBitmap(scaled, (i % columns) * cell, (i / columns) * cell, null);
		}
		view.setImageBitmap(out);
	}
}
