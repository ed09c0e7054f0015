/*
 * Declares one query that a running task can poll to learn whether it should stop.
 */
package com.calnolor.jttxl.mail.utils;

public interface IThreadListener {

	boolean isStopped();
    
}
