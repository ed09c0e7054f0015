/*
 * Extends AppDTO with display data for a collected app: a label id, a show type that defaults to
 * 1, ad and delete flags, session and banner strings, and an optional click callback. Ordering
 * groups entries by appLabelId and then by sort, while equality and hashing stay inherited and
 * depend on id alone. writeToParcel is inherited, so only the AppDTO fields travel through a
 * Parcel and the fields added here are not written.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

public class CollectionAppDTO extends AppDTO {

    private String appLabelId;

    /*default show */
    private int showType = 1;
    private boolean isAD;
    private int workType;
    private int imgUrlLocal;
    private String sessionID = "";
    private String bannerSso = "";
    private String squareMenuVos;
    private boolean isShowDel = false;

    public CollectionAppDTO() { }

    public CollectionAppDTO(String id) {
        this.setId(id);
    }

    public CollectionAppDTO(int showType) {
        this.showType = showType;
    }

    public CollectionAppDTO(int showType, float sort) {
        this.showType = showType;
        this.setSort(sort);
    }

    /**
     * Copies only the AppDTO fields; passing another CollectionAppDTO does not carry over its
     * label, show type or flags, which keep their defaults.
     */
    public CollectionAppDTO(AppDTO appDTO) {
        super(appDTO);
    }

    public void setAppLabelId(String appLabelId) {
        this.appLabelId = appLabelId;
    }

    public String getAppLabelId() {
        return appLabelId;
    }

    /**
     * 排序：先按appLabelId，再按sort
     */
    @Override
    public int compareTo(AppDTO lhs) {
        // Labels "a" and "b" give a negative result whatever the sorts; equal labels with sorts
        // 1.0 and 2.0 give -1. When this label is null, or lhs is not a CollectionAppDTO, only
        // sort is compared.
        int compare;
        try {
            if (lhs instanceof CollectionAppDTO) {
                if (appLabelId != null && lhs != null) {
                    // If the other label is null, String.compareTo throws NullPointerException;
                    // the catch below swallows it, and the method falls back to comparing sort
                    // alone.
                    compare = appLabelId.compareTo(((CollectionAppDTO) lhs).getAppLabelId());
                    if (compare != 0) {
                        return compare;
                    }
                    float a = getSort();
                    float b = lhs.getSort();
                    if (a > b) {
                        return 1;
                    } else if (a < b) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        } catch (Exception e) { }
        return super.compareTo(lhs);
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public boolean isShowDel() {
        return isShowDel;
    }

    public void setIsShowDel(boolean showDel) {
        isShowDel = showDel;
    }

    public int getImgUrlLocal() {
        return imgUrlLocal;
    }

    public void setImgUrlLocal(int imgUrlLocal) {
        this.imgUrlLocal = imgUrlLocal;
    }

    public String getSquareMenuVos() {
        return squareMenuVos;
    }

    public void setSquareMenuVos(String squareMenuVos) {
        this.squareMenuVos = squareMenuVos;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public boolean isAD() {
        return isAD;
    }

    public void setAD(boolean isAD) {
        this.isAD = isAD;
    }

    /**
     * Held only in memory; writeToParcel does not write it.
     */
    private OnItemClickListener listener = null;

    public void SetListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {   return listener;  }

    public interface OnItemClickListener{
        public void Action();
    }
}
