/*
 * An empty deprecated class with no fields or methods.
 */
package com.calnolor.im.download;

@Deprecated
public class FileService {
}
