package com.calnolor.jttxl.netty.bean;

/**
 * 服务号新闻消息中的一条（消息内容为 NewsItem 的 JSON 数组，由 fastjson 解析）
 */
public class NewsItem {

    /**
     * fastjson maps JSON keys to these properties by name. Renaming a getter or setter breaks
     * parsing of that key.
     */
    private String id;

    private String title;

    private String picUrl;

    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
