/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.calnolor.jttxl.managecompany.model;

public interface ICertificationModel {
}
