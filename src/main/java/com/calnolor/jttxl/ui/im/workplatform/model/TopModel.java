package com.calnolor.jttxl.ui.im.workplatform.model;

/**
 * 服务号的置顶/开启设置（接口 9009 返回的一项），按 sort 从小到大排序
 */
public class TopModel implements Comparable<TopModel> {

    /** 服务号 */
    private String serviceNo;
    /** 1 置顶 */
    private int isTop;
    /** 1 开启 */
    private int isOpen;
    /** 置顶顺序 */
    private int sort;

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int compareTo(TopModel another) {
        // Compares rather than subtracts, so extreme sort values cannot overflow. Equal sorts give
        // 0, with no tie-break on serviceNo.
        return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
    }
}
