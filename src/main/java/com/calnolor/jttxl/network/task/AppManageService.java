/*
 * Batches app add and remove requests and sends each one to the server on a two-thread pool,
 * retrying the ones that fail. addApp and removeApp queue an app, update the local collection
 * through SNManage, and restart a one-second timer on a main-looper Handler. When the timer fires,
 * both queues are drained into in-progress stacks, each app is submitted, and a WorksEventBus
 * event is posted. A worker whose response code is not "0000" calls addApp or removeApp again,
 * which queues the app and restarts the timer.
 */
package com.calnolor.jttxl.network.task;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.entity.AppManageEntity;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.AppDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.WorksEventBus;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 程序安装，卸载后的一些网络请求
 *
 */
public class AppManageService {
	/**
	 * Created during class initialization, which builds the Handler on the application's main
	 * looper, so the application instance must already exist on first use.
	 */
	private static AppManageService instance = new AppManageService();

	private ExecutorService executor = Executors.newFixedThreadPool(2);

	private AppManageService(){
		scheduleFlush();
	};

	public static AppManageService getInstance(){
		return instance;
	};

	/**
	 * Apps are inserted at index 0 and popped from the end, so they are sent in the order queued:
	 * adding A and then B gives [B, A], and pop returns A first.
	 */
	private Stack<AppDTO> addQueue = new Stack<>();
	private Stack<AppDTO> removeQueue = new Stack<>();

	/**
	 * Holds apps whose request is still running. addApp and removeApp skip an app (compared by
	 * equals) that is already queued or in flight, so repeated calls for the same app do not queue
	 * it twice.
	 */
	private Stack<AppDTO> addInProgress = new Stack<>();
	private Stack<AppDTO> removeInProgress = new Stack<>();

	public synchronized void addApp(AppDTO dto) {
		if (!addQueue.contains(dto) && !addInProgress.contains(dto)) {
			addQueue.add(0, dto);
			CollectionAppDTO mCollection = new CollectionAppDTO(dto);
			SNManage.getInstance().addCollectionApp(mCollection);
			scheduleFlush();
		}
	}

	public synchronized void removeApp(AppDTO dto) {
		if (!removeQueue.contains(dto) && !removeInProgress.contains(dto)) {
			removeQueue.add(0, dto);
			CollectionAppDTO mCollection = new CollectionAppDTO(dto);
			SNManage.getInstance().removeCollectionApp(mCollection);
			scheduleFlush();
		}
	}

	private final Handler handler = new Handler(VWeChatApplication.getInstance().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeMessages(0);

			if (!addQueue.isEmpty()) {
				flushAdds();
			}
			if (!removeQueue.isEmpty()) {
				flushRemoves();
			}
			EventBus.getDefault().post(new WorksEventBus());

		}
	};

	private void scheduleFlush() {
		// Removing the pending message before sending a new one debounces the flush: several calls
		// within a second lead to one flush, one second after the last call.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	private void flushAdds() {
		while (!addQueue.isEmpty()) {
			AppDTO dto = addQueue.pop();

			if (addInProgress.contains(dto)) {
				continue;
			}
			addInProgress.add(dto);

			submitAdd(dto);
		}
	}

	private void submitAdd(final AppDTO dto) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				AppManageEntity entity = new AppManageEntity();
				entity.setAppId(dto.getId());
				entity.setUserId(LoginUtil.getCurrentMemberId());
				// Adds are sent with optType 1 and removes with optType 0, both under the same
				// function id.
				entity.setOptType(1);

				// 发起网络请求
				HttpResponse response = JSON
						.parseObject(HttpUtil.getInstance().requestAes(entity, "1910"), HttpResponse.class);
				// The in-progress mark must be cleared before the retry below, because addApp
				// refuses an app that is still in addInProgress.
				addInProgress.remove(dto);
				if ("0000".equals(response.getResponseCode())) {
					addQueue.remove(dto);
				} else {
					addApp(dto);
				}
			}
		});
	}

	private void flushRemoves() {
		while (!removeQueue.isEmpty()) {
			AppDTO dto = removeQueue.pop();

			if (removeInProgress.contains(dto)) {
				continue;
			}

			removeInProgress.add(dto);
			submitRemove(dto);
		}
	}

	private void submitRemove(final AppDTO dto) {
		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				AppManageEntity entity = new AppManageEntity();
				entity.setAppId(dto.getId());
				entity.setUserId(LoginUtil.getCurrentMemberId());
				entity.setOptType(0);

				// 发起网络请求
				HttpResponse response = JSON.parseObject(
						HttpUtil.getInstance().requestAes(entity, "1910"), HttpResponse.class);
				removeInProgress.remove(dto);
				if ("0000".equals(response.getResponseCode())) {
					removeQueue.remove(dto);
				} else {
					removeApp(dto);
				}
			}
		});
	}
}
