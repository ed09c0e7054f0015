/*
 * Serializable holder pairing an entity's id with the time it was changed, both kept as plain
 * strings with no parsing or checks; the constructor sets both and the setters overwrite them.
 */
package com.calnolor.jttxl.ui.address.weixin.model;

import java.io.Serializable;

public class InfoCount implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id; //实体ID
    
    private String operation_time; //变更时间

    public InfoCount(String id, String operation_time){
        this.id = id;

        this.operation_time = operation_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperation_time() {
        return operation_time;
    }

    public void setOperation_time(String operation_time) {
        this.operation_time = operation_time;
    }

}
