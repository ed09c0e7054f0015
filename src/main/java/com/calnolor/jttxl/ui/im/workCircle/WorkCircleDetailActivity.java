/*
 * Reuses the work-circle list screen to show a single post, identified by the pk_msg extra.
 * initExtra removes paging and the camera entry and adds a cancel button that closes the screen.
 * requestCircleList always fetches that one post, whatever page is asked for. parseCircleResponse
 * turns the reply into one WorkCircleInfo, splits its image string into thumbnail and large-image
 * URL lists, and attaches the replies that belong to the post. The inherited fields resultMsg,
 * resultCode, currentInfo and currentReply are written as it goes.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.ReplyInfo;
import com.calnolor.jttxl.entity.WorkCircleInfo;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkCircleDetailActivity extends WorkCircleActivity {

    String pkMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        className = this.getClass().getName();
        // Both fields are set before super.onCreate, so they are ready if the inherited setup
        // already starts a request or reads className.
        pkMessage = getIntent().getStringExtra("pk_msg");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initExtra() {
        // A single post has no further pages, so the footer and load-more are removed.
        listView.removeFooterView(footerView);
        listView.disableLoadMore();
        ((TextView) findViewById(R.id.title)).setText("详情");
        cameraLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String requestCircleList(int page) {
        // The page argument is ignored: every call asks for the post named by pkMessage, with the
        // current member id as userName.
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("pk_message", pkMessage);
        data.put("userName", LoginUtil.getCurrentMemberId());
        return HttpUtil.getInstance().postSafely(data, "1409");
    }

    @Override
    protected void parseCircleResponse(Message msg, String httpResponse, ArrayList<WorkCircleInfo> circles, ArrayList<ReplyInfo> replies) throws JSONException {
        // A null response adds nothing to circles. Otherwise exactly one entry is added, even when
        // content is absent; in that case it is an empty WorkCircleInfo with no image lists set.
        if (httpResponse != null) {
            JSONObject rootObject = new JSONObject(httpResponse);
            JSONObject jsonObject;
            JSONArray replyArray;
            if (rootObject != null) {
                // getString throws JSONException when resultMsg or result is missing, so the parse
                // fails before anything is added.
                resultMsg = rootObject.getString("resultMsg");
                resultCode = rootObject.getString("result");
                if (!rootObject.isNull("content")) {
                    jsonObject = rootObject.getJSONObject("content");
                } else {
                    jsonObject = null;
                }

                if (!rootObject.isNull("reply")) {
                    replyArray = rootObject.getJSONArray("reply");
                } else {
                    replyArray = null;
                }

                currentInfo = new WorkCircleInfo();
                if (jsonObject != null) {
                    currentInfo = JSON.parseObject(jsonObject.toString(), currentInfo.getClass());
                    if (currentInfo != null) {
                        // The image field holds thumb,big pairs separated by ';'. For
                        // "a.jpg,A.jpg;b.jpg,B.jpg", the thumbnails become [a.jpg, b.jpg] and the
                        // large images [A.jpg, B.jpg], each passed through URLConnect.resolveUrl.
                        // A ';' piece without a comma is skipped, which keeps the two lists the
                        // same length.
                        String imgUrls = currentInfo.getImage();

                        ArrayList<String> thumbImageUrls = new ArrayList<String>();
                        ArrayList<String> bigImageUrls = new ArrayList<String>();
                        if (imgUrls != null) {
                            if (imgUrls.contains(";")) {
                                String[] firstSplit = imgUrls.split(";");
                                if (firstSplit != null && firstSplit.length > 0) {
                                    for (int i = 0; i < firstSplit.length; i++) {
                                        if (firstSplit[i].contains(",")) {
                                            String[] secondSplit = firstSplit[i].split(",");
                                            thumbImageUrls.add(URLConnect.resolveUrl(secondSplit[0]));// 解析略缩图地址
                                            bigImageUrls.add(URLConnect.resolveUrl(secondSplit[1]));// 解析大图地址
                                        }
                                    }
                                }
                            } else {
                                // Without ';', the whole string is treated as one pair, used only
                                // when it contains a comma.
                                if (imgUrls.contains(",")) {
                                    String[] urls = imgUrls.split(",");
                                    if (urls != null && urls.length > 0) {
                                        thumbImageUrls.add(URLConnect.resolveUrl(urls[0]));// 解析略缩图地址
                                        bigImageUrls.add(URLConnect.resolveUrl(urls[1]));// 解析大图地址
                                    }
                                }
                            }
                        }
                        currentInfo.setThumbImageUrls(thumbImageUrls);
                        currentInfo.setImageUrls(bigImageUrls);
                    }
                }
                ArrayList<ReplyInfo> replyInfoList = new ArrayList<ReplyInfo>();
                if (replyArray != null && replyArray.length() > 0) {
                    int arrayLen = replyArray.length();
                    for (int i = 0; i < arrayLen; i++) {
                        JSONObject replyObject = replyArray.optJSONObject(i);
                        currentReply = new ReplyInfo();
                        if (replyObject != null) {
                            currentReply = JSON.parseObject(replyObject.toString(), currentReply.getClass());
                            if (currentReply != null) {
                                // Only replies whose pk_message equals the post's are kept;
                                // replies with no pk_message are dropped.
                                String parsedMessage = currentReply.getPk_message();// 回复里面的朋友圈id
                                String currentMessage = currentInfo.getPk_message();// 当前朋友圈列表对应的朋友圈id
                                if (parsedMessage != null && parsedMessage.equals(currentMessage)) {
                                    // sendType 为1表示回复
                                    if ("1".equals(currentReply.getSendType())) {
                                        // Type 1 replies keep the order they have in the array.
                                        replyInfoList.add(currentReply);
                                    } else if ("2".equals(currentReply.getSendType())) {
                                        // A type 2 entry is not listed as a reply; its memo and
                                        // memberName go onto the post instead, and a later type 2
                                        // entry overwrites an earlier one. Other types are
                                        // ignored.
                                        currentInfo.setMapPhone(currentReply.getMemo());
                                        currentInfo.setMapResult(currentReply.getMemberName());
                                    }
                                }
                            }
                        }
                    }
                }
                currentInfo.setReplyInfoList(replyInfoList);
                circles.add(currentInfo);
            }
        }
    }
}
