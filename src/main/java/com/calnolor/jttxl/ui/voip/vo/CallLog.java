/*
 * Holds one call-history record as mutable fields: a name, separate date and time strings, a
 * number string and an integer call type. Each field is read and written through its own getter
 * and setter.
 */
package com.calnolor.jttxl.ui.voip.vo;

import com.calnolor.jttxl.NotProguard;

@NotProguard
public class CallLog {

    private String  name;
    private String date;
    private String time;
    private String number;
    /**
     * Call type is a bare int, and this class defines no values or meanings for it.
     */
    private int callType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
