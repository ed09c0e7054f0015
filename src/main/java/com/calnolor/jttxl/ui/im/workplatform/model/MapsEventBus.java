package com.calnolor.jttxl.ui.im.workplatform.model;

/**
 * 地图刷新事件（EventBus）：type 为 "-100"、"-200"、"-500" 等指令，或部门（组织）id；
 * 无参构造即 "-100"，重新加载地图。
 */
public class MapsEventBus {

    private String type = "-100";

    public MapsEventBus() {
    }

    /**
     * Stores type as given, so passing null replaces the "-100" default.
     */
    public MapsEventBus(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
