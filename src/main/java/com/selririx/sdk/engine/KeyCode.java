/*
 * Declares an empty class with no fields or methods.
 */
package com.selririx.sdk.engine;

public class KeyCode {
}
