package com.calnolor.nim.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.utily.ServerUtil;
import com.calnolor.nim.utily.http.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment off the UI thread and, on success, adds it to the adapter row at position.
 */
class FriendCircleActivity$UploadCommentTask extends
		AsyncTask<FriendDynamic.Comment, Void, FriendDynamic.Comment> {
	final FriendCircleActivity activity;

	private int position;

	private FriendDynamic.Comment comment;

	public FriendCircleActivity$UploadCommentTask(FriendCircleActivity FriendCircleActivity, int position,
			FriendDynamic.Comment comment) {
		activity = FriendCircleActivity;
		this.position = position;
		this.comment = comment;
	}

	private static FriendDynamic.Comment postComment(FriendDynamic.Comment... args) {

		FriendDynamic.Comment comment = args[0];
		String restUrl = ServerUtil.commentUrl();
		HttpClientUtil client = new HttpClientUtil();
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsId", comment.newsId);
		params.put("commentContent", comment.commentContent);
		params.put("userId", comment.userId);
		params.put("realName", comment.realName);

		params.put("replyUserId", comment.replyUserId);
		params.put("replyRealName", comment.replyRealName);

		// All six fields are sent as given, including reply fields that may be null for a
		// top-level comment.
		String jsonStr = client.post(restUrl, params);
		System.out.println("##jsonStr:" + jsonStr);
		JSONObject jso;
		try {
			jso = new JSONObject(jsonStr);
			// commentId is set only when the reply parses and has the key; otherwise it stays as
			// it was and onPostExecute reports failure.
			comment.commentId = jso.getString("commentId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return comment;
	}

	@Override
	protected FriendDynamic.Comment doInBackground(FriendDynamic.Comment... args) {
		return postComment(args);
	}

	@Override
	protected void onPostExecute(FriendDynamic.Comment comment) {
		super.onPostExecute(comment);
		// Success is judged only by a non-empty commentId returned from the server.
		if (!TextUtils.isEmpty(comment.commentId)) {
			activity.dynamicAdapter.addComment(position, comment);
			Toast.makeText(activity, "评论成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "评论失败！", Toast.LENGTH_SHORT).show();
		}

	}
}
