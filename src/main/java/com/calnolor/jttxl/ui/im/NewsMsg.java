package com.calnolor.jttxl.ui.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 工资条提醒（业务推送 2002 的内容）：标题、正文、摘要、图片、详情地址，或交给 RN 工资条页面的 item
 */
public class NewsMsg {

    private String title;

    private String content;

    private String summary;

    private String imageUrl;

    private String url;

    private String item;

    public NewsMsg(String title, String content, String summary, String imageUrl, String url, String item) {
        this.title = title;
        this.content = content;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.url = url;
        this.item = item;
    }

    /**
     * 从推送的 JSON 解析；缺少的字段为 ""。不是 JSON 时抛出运行时异常。
     */
    public static NewsMsg parse(String json) {
        // fastjson returns null for null text; value then yields "" for every field, so missing
        // input still gives a usable NewsMsg.
        JSONObject object = JSON.parseObject(json);
        return new NewsMsg(value(object, "title"), value(object, "content"), value(object, "summary"),
                value(object, "imageUrl"), value(object, "url"), value(object, "item"));
    }

    private static String value(JSONObject object, String key) {
        // getString turns non-string values into text, and absent keys or JSON null become "", so
        // values from parse are never null.
        String value = object == null ? null : object.getString(key);
        return value == null ? "" : value;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getItem() {
        return item;
    }
}
