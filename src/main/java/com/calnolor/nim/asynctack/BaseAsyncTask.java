/*
 * Wraps Android's AsyncTask so that a subclass only writes runTask, which doInBackground runs on
 * the worker thread. The map it returns passes through onPostExecute to deliverResult, which hands
 * it to the callback along with taskId. The callback is the Context itself when that Context
 * implements AsyncTaskCallback. Otherwise the callback is null and every notification is skipped.
 * onPreExecute reports progress 0 before the work starts, onCancelled reports cancellation, and
 * start2 picks how the task is executed.
 */
package com.calnolor.nim.asynctack;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseAsyncTask extends AsyncTask {
  protected Context context;
  protected AsyncTaskCallback callback;
  protected Handler handler;
  protected int taskId;

  public BaseAsyncTask(Context context, int taskId) {
    this.context = context;
    // The callback is set only when the context implements the interface, so a plain Context gets
    // no notifications.
    if (this.context instanceof AsyncTaskCallback) {
      this.callback = (AsyncTaskCallback) context;
    }
    this.taskId = taskId;
  }

  public BaseAsyncTask(Context context, Handler handler) {
    this.context = context;
    if (this.context instanceof AsyncTaskCallback) {
      this.callback = (AsyncTaskCallback) context;
    }
    // This constructor always uses id 1 and keeps the handler for subclasses that post their
    // results as Messages.
    this.taskId = 1;
    this.handler = handler;
  }

  protected abstract Map<String, Object> runTask(Object... params);

  /**
   * Subclasses that override this to act on the result must call super, or the callback never
   * hears about completion.
   */
  protected void deliverResult(Map<String, Object> result) {
    super.onPostExecute(result);
    if (callback != null) {
      callback.onPostExecute(taskId, result);
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    return runTask(params);
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    if (callback != null) {
      callback.onCancel(taskId);
    }
  }

  @Override
  protected void onPostExecute(Object result) {
    @SuppressWarnings("unchecked")
    Map<String, Object> map = (Map<String, Object>) result;
    deliverResult(map);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (callback != null) {
      callback.onProgressUpdate(taskId, 0);
    }
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    Integer[] progress = (Integer[]) values;
    super.onProgressUpdate(progress);
    if (callback != null) {
      // Only the first progress value is forwarded to the callback.
      callback.onProgressUpdate(taskId, progress[0]);
    }
  }

  /**
   * 按系统版本选择执行方式: 低版本用execute,高版本用线程池并行执行
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final void start2(Object... parameters) {
    // At or below HONEYCOMB, plain execute is used. Above it, the task runs on the shared
    // THREAD_POOL_EXECUTOR so it can run in parallel with other tasks.
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
      super.execute(parameters);
    } else {
      super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,parameters);
    }
  }
}
