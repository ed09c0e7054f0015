/*
 * Pairs an image URL with a drawable id to show as the default picture. Equality and hash use
 * imgUrl alone, so two models with the same URL match whatever their defaultPic, and two with null
 * URLs are equal.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

import com.calnolor.jttxl.R;

public class PicModel {

    private int defaultPic = R.drawable.empty_photo;

    private String imgUrl;

    public PicModel(int defaultPic, String imgUrl) {
        this.defaultPic = defaultPic;
        this.imgUrl = imgUrl;
    }

    public int getDefaultPic() {
        return defaultPic;
    }

    public void setDefaultPic(int defaultPic) {
        this.defaultPic = defaultPic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PicModel picModel = (PicModel) o;
        if (imgUrl != null ? !imgUrl.equals(picModel.imgUrl) : picModel.imgUrl != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return imgUrl != null ? imgUrl.hashCode() : 0;
    }
}
