/*
 * Empty class carrying the NotProguard annotation, with no members.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

import com.calnolor.jttxl.NotProguard;

@NotProguard
public class WorksEventBus {
}
