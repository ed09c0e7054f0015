package com.calnolor.jttxl.ui.im.workplatform.model;

/**
 * 栏目（表 ChannelItem 的一行）
 */
public class ChannelItem {
    private int id;
    private String name;
    /**
     * Plain int; an unset row reads 0.
     */
    private int orderId;
    /**
     * A String, not a boolean, so compare its text rather than test it.
     */
    private String selected;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getOrderId() { return orderId; }

    public void setOrderId(int orderId) { this.orderId = orderId; }

    public String getSelected() { return selected; }

    public void setSelected(String selected) { this.selected = selected; }
}
