/*
 * Pairs a context string with a phone string; the constructor sets both, and the setters may
 * replace either one later.
 */
package com.calnolor.jttxl.ui.address.model;

public class childobj{
    private String Context;

    private String Phone;

    public void setContext(String Context){
        this.Context = Context;
    }
    public String getContext(){
        return this.Context;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public childobj(String context, String phone) {
        Context = context;
        Phone = phone;
    }
}
