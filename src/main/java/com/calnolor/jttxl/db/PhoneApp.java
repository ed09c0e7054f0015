/*
 * An Application subclass that adds nothing to the Android base class.
 */
package com.calnolor.jttxl.db;

import android.app.Application;

public class PhoneApp extends Application {
}
