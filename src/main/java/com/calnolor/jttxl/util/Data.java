package com.calnolor.jttxl.util;

import java.io.Serializable;

/** Wraps a list (or any object) so it can travel as one Serializable intent extra. */
public class Data implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Writing this object fails with NotSerializableException unless the wrapped value is itself
     * Serializable.
     */
    private final Object object;

    public Data(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
