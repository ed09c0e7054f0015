package com.calnolor.jttxl.ui.im.workplatform.model;

/**
 * 应用详情（接口 1905 的 appDetailInfo）：应用信息加最多 4 张截图
 */
public class AppDetailInfoDTO extends AppDTO {
    /**
     * Four fixed slots instead of a list. Screenshots that are not set stay null, so check each
     * one before showing it.
     */
    private String publicImage1;
    private String publicImage2;
    private String publicImage3;
    private String publicImage4;

    public String getPublicImage1() { return publicImage1; }

    public void setPublicImage1(String publicImage1) { this.publicImage1 = publicImage1; }

    public String getPublicImage2() { return publicImage2; }

    public void setPublicImage2(String publicImage2) { this.publicImage2 = publicImage2; }

    public String getPublicImage3() { return publicImage3; }

    public void setPublicImage3(String publicImage3) { this.publicImage3 = publicImage3; }

    public String getPublicImage4() { return publicImage4; }

    public void setPublicImage4(String publicImage4) { this.publicImage4 = publicImage4; }
}
