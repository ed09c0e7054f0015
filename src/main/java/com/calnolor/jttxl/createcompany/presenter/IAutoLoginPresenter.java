/*
 * Empty interface; CreateCompanyPresenter casts it back to AutoLoginPresenter.
 */
package com.calnolor.jttxl.createcompany.presenter;

public interface IAutoLoginPresenter {
}
