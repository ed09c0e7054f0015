/*
 * Query body carrying only Ent_Id, which is null until setEnt_Id is called.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class EntResQuery {

    private String Ent_Id;

    public String getEnt_Id() {
        return Ent_Id;
    }

    public void setEnt_Id(String Ent_Id) {
        this.Ent_Id = Ent_Id;
    }
}
