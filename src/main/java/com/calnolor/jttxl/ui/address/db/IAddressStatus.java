/*
 * Exposes one integer status, whose values are defined by implementers.
 */
package com.calnolor.jttxl.ui.address.db;

public interface IAddressStatus {
    int getStatus();
}
