package com.calnolor.nim.asynctack;

import java.util.Map;

/**
 * 异步任务需要的回调基类 ： 接收任务取消、完成和进度回调.
 */
public interface AsyncTaskCallback {

	/**
	 * Handle completion of the task.
	 *
	 * 处理任务的完成状态.
	 *
	 * @param taskId The task's id, as identified from the calling context.
	 * @param result The results returned by the task. May be null.
	 */
	void onPostExecute(int taskId, Map<String, Object> result);

	/**
	 * Handle cancellation of the task.
	 *
	 * 处理任务的取消状态.
	 *
	 * @param taskId The task's id, as identified from the calling context.
	 */
	void onCancel(int taskId);

	/**
	 * Handle a progress update. Also called with 0 before the task starts.
	 *
	 * @param taskId   The task's id.
	 * @param progress Progress of the operation.
	 */
	void onProgressUpdate(int taskId, int progress);
}
