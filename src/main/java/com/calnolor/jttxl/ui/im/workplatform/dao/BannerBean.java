package com.calnolor.jttxl.ui.im.workplatform.dao;

/**
 * 广告 banner（接口 3101 的 advertisingList 一项）
 */
public class BannerBean {

    /**
     * Only getters exist. Unset fields stay null, while bannerSort and bannerPostion read 0.
     */
    private String bannerId;
    private String bannerName;
    /** 图片地址 */
    private String bannerPic;
    /** 点击打开的地址 */
    private String bannerUrl;
    /** 排序，小的在前 */
    private Integer bannerSort = 0;
    /** 0 直接打开，1 带登录 token 打开 */
    private String tokenLogin;
    /** 显示位置：1 工作台顶部 */
    private int bannerPostion;
    /** 分享信息，没有时为 null */
    private ShareInfo shareInfo;

    public String getBannerId() {
        return bannerId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerPic() {
        return bannerPic;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * This is a boxed Integer, so unboxing it for a comparison throws if it ever holds null.
     */
    public Integer getBannerSort() {
        return bannerSort;
    }

    public String getTokenLogin() {
        return tokenLogin;
    }

    /**
     * Defaults to 0, which differs from the top position 1.
     */
    public int getBannerPostion() {
        return bannerPostion;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public static class ShareInfo {
        private String shareUrl;
        private String shareTitle;
        private String shareDesc;
        private String shareIcon;

        public String getShareUrl() {
            return shareUrl;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public String getShareIcon() {
            return shareIcon;
        }
    }
}
