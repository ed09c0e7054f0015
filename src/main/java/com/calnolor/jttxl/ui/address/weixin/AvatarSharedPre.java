/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.calnolor.jttxl.ui.address.weixin;

public class AvatarSharedPre {
}
