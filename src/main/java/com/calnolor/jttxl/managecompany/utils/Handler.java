/*
 * Base link of a chain in which each handler may hold a parent; handle() forwards to the parent
 * and does nothing at the top.
 */
package com.calnolor.jttxl.managecompany.utils;

public abstract class Handler implements IHandler {

    public Handler parent;

    public Handler getParent() {
        return parent;
    }

    public void setParent(Handler parent) {
        this.parent = parent;
    }

    public void handle() {
        if (getParent() != null) {
            getParent().handle();
        }
    }
}
