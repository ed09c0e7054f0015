package com.calnolor.jttxl.ui.setting.subscribe.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 「我的」服务列表（功能号13001的response_body）：签到入口和服务项
 */
public class MeServiceInfo {

    /** 签到入口 */
    private SignConcentBean signConcent;
    /** 服务项，按sort排列 */
    private List<ContentBean> content;

    /**
     * fastjson builds the object through the no-argument constructor and the setters. The JSON
     * keys must match the field names, "signConcent" and "content".
     */
    public static MeServiceInfo objectFromData(String str) {
        return JSON.parseObject(str, MeServiceInfo.class);
    }

    public SignConcentBean getSignConcent() {
        return signConcent;
    }

    public void setSignConcent(SignConcentBean signConcent) {
        this.signConcent = signConcent;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class SignConcentBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * 一个服务项；name为空的是分组间隔
     */
    public static class ContentBean {
        /** 说明 */
        private String desc;
        /** 排序号 */
        private String sort;
        /** 图标地址 */
        private String icon;
        /** 打开的地址 */
        private String url;
        /** 名称 */
        private String name;

        /**
         * Required by fastjson when parsing.
         */
        public ContentBean() {
        }

        public ContentBean(String desc, String sort, String icon, String url, String name) {
            this.desc = desc;
            // The sort is kept as a string. MeServiceAdapter compares it as text, for example
            // "0.9".
            this.sort = sort;
            this.icon = icon;
            this.url = url;
            // An empty name makes this item a group gap in the list.
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
