/*
 * Groups Menber objects under one context string. The list is created in the constructor, so
 * adding and counting never meet a null list.
 */
package com.calnolor.jttxl.ui.address.model;

import java.util.ArrayList;
import java.util.List;

public class dataobj{
    List<Menber> menberItems=null;

    private String Context;
    public dataobj(String context){
        this.Context=context;
        menberItems = new ArrayList<Menber>();
    }

    public void setContext(String Context){
        this.Context = Context;
    }
    public String getContext(){
        return this.Context;
    }

    public void addMenber(Menber menber){
        menberItems.add(menber);
    }

    /**
     * Returns the live list, so changes a caller makes show up in getMenberCount and getMenberobj.
     */
    public List<Menber> getMenberItems(){
        return menberItems;
    }

    /**
     * An index outside 0 to count − 1 throws IndexOutOfBoundsException from ArrayList.get.
     */
    public Menber getMenberobj(int index){
        return menberItems.get(index);
    }

    public int getMenberCount(){
        return menberItems.size();
    }
}
