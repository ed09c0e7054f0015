/*
 * A Serializable holder of an int id and two relation strings, with plain getters and setters.
 */
package com.calnolor.jttxl.ui.address.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; changing the fields
 * stops earlier serialized instances from being read back.
 */
public class Org implements Serializable {

    private int id;

    private String firstRelation;

    private String lastRelation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstRelation() {
        return firstRelation;
    }

    public void setFirstRelation(String firstRelation) {
        this.firstRelation = firstRelation;
    }

    public String getLastRelation() {
        return lastRelation;
    }

    public void setLastRelation(String lastRelation) {
        this.lastRelation = lastRelation;
    }

}
