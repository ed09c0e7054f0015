/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package com.calnolor.jttxl.util;

public interface IDemoActivity {
}
