package com.calnolor.nim.asynctack;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.activity.ChattingActivity;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.model.UrlPreviewModel;
import com.calnolor.nim.utily.http.HttpURLTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a link preview for one URL (params[0]) and attaches it to a chat message. It first tries
 * the cached row from chatMsgDAO. It goes to the server only when there is no cached row or that
 * row has no title. A server reply with code "0" and a non-empty title becomes a new
 * UrlPreviewModel, and its url, title, content and imgUrl are stored in tb_c_urlpreview.
 * onPostExecute runs on the UI thread: it sets the preview on the message and refreshes the list
 * when the context is a ChattingActivity. Any null result leaves the message unchanged.
 */
public class GetUrlPreviewTask extends AsyncTask<String, Void, UrlPreviewModel> {
  Context context;

  ChatMsgEntity message;

  public GetUrlPreviewTask(Context context, ChatMsgEntity message) {
    this.context = context;
    this.message = message;
  }

  @Override
  protected UrlPreviewModel doInBackground(String... params) {
    UrlPreviewModel preview = SystemManager.getInstance().dbFactory.chatMsgDAO.getUrlPreview(params[0]);
    // A cached preview with a title is returned directly, with no network call.
    if (preview == null || TextUtils.isEmpty(preview.getTitle())) {
      Map<String, String> requestParams = new HashMap<String, String>();
      requestParams.put("url", params[0]);
      String retVal = HttpURLTools.requestString("https://203.0.113.10/SphereServer/mobile/URLCatch/getInfo", requestParams);
      // An empty or null reply ends the task with no preview.
      if (TextUtils.isEmpty(retVal))
        return null;

      try {
        JSONObject jsonObject = new JSONObject(retVal);
        if ("0".equals(jsonObject.getString("code"))) {

          String title = jsonObject.optString("title", "");
          String content = jsonObject.optString("content", "");
          String imgUrl = jsonObject.optString("imgUrl", "");

          // A reply without a title is neither cached nor shown.
          if (TextUtils.isEmpty(title))
            return null;

          preview = new UrlPreviewModel();
          preview.setUrl(params[0]);
          preview.setContent(content);
          preview.setTitle(title);
          preview.setImgUrl(imgUrl);
          if (params[0].matches("http[s]?:\\/\\/(mp\\.)([\\s\\S]*)?")) { //更新公众号类型
            preview.setMp(true);
          }

          // The mp flag is not among the stored columns.
          ContentValues values = new ContentValues();
          values.put("url", params[0]);
          values.put("title", title);
          values.put("content", content);
          values.put("imgUrl", imgUrl);

          SystemManager.getInstance().dbFactory.chatMsgDAO.insert(
                  "tb_c_urlpreview", values);
          return preview;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Reached on a non-"0" code or a parse error. It discards any titleless cached row, so the
      // result is null.
      preview = null;
    }

    return preview;
  }

  @Override
  protected void onPostExecute(UrlPreviewModel preview) {
    super.onPostExecute(preview);

    if (preview == null)
      return;

    try {
      message.setUrlPreview(preview);
      // The list is refreshed only when the context is a ChattingActivity. With any other context,
      // only the message object is updated.
      if (context instanceof ChattingActivity) {
        ((ChattingActivity) context).refreshList();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
