/*
 * Forwards handle() up the parent chain; only the handler without a parent runs handleSelf().
 */
package com.calnolor.jttxl.managecompany.utils;

public abstract class AbstractHelpHandler extends Handler {

    @Override
    public void handle() {
        if (getParent() != null) {
            getParent().handle();
        } else {
            handleSelf();
        }
    }

    abstract void handleSelf();
}
