/*
 * Declares an init request and a certification submit that takes any object.
 */
package com.calnolor.jttxl.managecompany.model;

public interface IEnterpriseCertificationModel {

    void requestInit();

    void submitCertification(Object base);
}
