/*
 * Stack of items stored in ACache by QuckeUserLocationUtil; clone simply delegates to Stack's.
 */
package com.calnolor.jttxl.ui.address;

import java.io.Serializable;
import java.util.Stack;

class MyStack<T> extends Stack<T> implements Serializable, Cloneable {
    @Override
    public synchronized Object clone() {
        return super.clone();

    }
}
