/*
 * Declares an empty class with no members or behaviour.
 */
package com.calnolor.nim.utily;

public class ConfigUtil {

}
