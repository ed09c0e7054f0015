/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.calnolor.jttxl.createcompany.model;

public interface ICityModel {
}
