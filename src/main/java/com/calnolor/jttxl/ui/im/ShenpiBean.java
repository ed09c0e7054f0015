package com.calnolor.jttxl.ui.im;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批卡片（服务号消息类型 11 的 tvInfoDes，JSON）：名称、标题、若干条"标签:值"、结果，以及各部分的颜色和详情地址
 */
public class ShenpiBean {

    private String name;

    private String title;

    private String result;

    private String url;

    private String bgColor;

    private String topColor;

    private String nameColor;

    private String resultColor;

    /**
     * Starts empty so a card without topicInfo has no rows; setTopicInfo can store null, so the
     * list is non-null only until a null is set.
     */
    private List<TopicInfoBean> topicInfo = new ArrayList<TopicInfoBean>();

    public static ShenpiBean parse(String json) {
        // fastjson returns null for null text; an empty bean is returned instead, so callers may
        // get null fields but never a null bean.
        ShenpiBean bean = JSON.parseObject(json, ShenpiBean.class);
        return bean == null ? new ShenpiBean() : bean;
    }

    /**
     * 审批内容中的一行
     */
    public static class TopicInfoBean {

        private String label;

        private String value;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTopColor() {
        return topColor;
    }

    public void setTopColor(String topColor) {
        this.topColor = topColor;
    }

    public String getNameColor() {
        return nameColor;
    }

    public void setNameColor(String nameColor) {
        this.nameColor = nameColor;
    }

    public String getResultColor() {
        return resultColor;
    }

    public void setResultColor(String resultColor) {
        this.resultColor = resultColor;
    }

    public List<TopicInfoBean> getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(List<TopicInfoBean> topicInfo) {
        this.topicInfo = topicInfo;
    }
}
