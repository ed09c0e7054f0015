/*
 * A search-list row that extends a call-log contact with a row type and an avatar string. Two rows
 * count as equal when their phone numbers match, which is how indexOf finds an existing entry.
 */
package com.calnolor.jttxl.ui.voip.search.bean;

import com.calnolor.jttxl.model.bean.VoipContactBean;

public class VoipContactSearchBean extends VoipContactBean {
    /**
     * The row kind: 0 is a section header, 1 a recent call and 2 a phone contact. The adapter uses
     * this value as the view type.
     */
    private int type;
    private String avatar;

    public VoipContactSearchBean() {
    }

    public VoipContactSearchBean(String name, int type) {
        setName(name);
        this.type = type;
    }

    /**
     * Copies the contact's fields but leaves type and avatar unset, so the caller sets the type
     * afterwards.
     */
    public VoipContactSearchBean(VoipContactBean contact) {
        setName(contact.getName());
        setCallTime(contact.getCallTime());
        setDept(contact.getDept());
        setMemberId(contact.getMemberId());
        setPhoneNum(contact.getPhoneNum());
        setSrcType(contact.getSrcType());
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the phone number alone; a row with a null number equals only itself.
        return this == obj || getPhoneNum() != null && getPhoneNum().equals(((VoipContactSearchBean) obj).getPhoneNum());
    }
}
