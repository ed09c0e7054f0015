/*
 * Holds one enterprise resource record from a query reply: enterprise id and type, resource
 * number, name, length, open date and city. It is Serializable, and its fields are
 * package-private, so code in the same package can read them without the getters.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

import java.io.Serializable;

public class EntResQueryResp implements Serializable {
    String Ent_Id;
    /**
     * A boxed Integer, so it is null rather than 0 when not set; Res_Length and Res_OpenDate are
     * kept as unparsed strings.
     */
    Integer Ent_type;
    String Res_No;
    String Res_Name;
    String Res_Length;
    String Res_OpenDate;
    String City;

    public String getRes_OpenDate() {
        return Res_OpenDate;
    }

    public void setRes_OpenDate(String res_OpenDate) {
        Res_OpenDate = res_OpenDate;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getEnt_Id() {
        return Ent_Id;
    }

    public void setEnt_Id(String ent_Id) {
        Ent_Id = ent_Id;
    }

    public Integer getEnt_type() {
        return Ent_type;
    }

    public void setEnt_type(Integer ent_type) {
        Ent_type = ent_type;
    }

    public String getRes_No() {
        return Res_No;
    }

    public void setRes_No(String res_No) {
        Res_No = res_No;
    }

    public String getRes_Name() {
        return Res_Name;
    }

    public void setRes_Name(String res_Name) {
        Res_Name = res_Name;
    }

    public String getRes_Length() {
        return Res_Length;
    }

    public void setRes_Length(String res_Length) {
        Res_Length = res_Length;
    }
}
