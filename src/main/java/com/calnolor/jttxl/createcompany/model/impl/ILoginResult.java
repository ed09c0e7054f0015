/*
 * Empty interface that declares no methods or constants.
 */
package com.calnolor.jttxl.createcompany.model.impl;

public interface ILoginResult {
}
