/*
 * Holds one parameter record as four strings (code, value, reserve and open flag) behind plain
 * getters and setters that store whatever is given, null included.
 */
package com.calnolor.jttxl.model.bean;

public class CorpModel {
    private String parameterReserve;
    private String parameterCode;
    private String parameterValue;
    /**
     * The open flag is text, not a boolean, so callers compare its string value rather than test
     * it directly.
     */
    private String isOpen;

    public String getParameterCode() {
        return parameterCode;
    }



    public String getParameterValue() {
        return parameterValue;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public String getParameterReserve() {
        return parameterReserve;
    }

    public void setParameterReserve(String parameterReserve) {
        this.parameterReserve = parameterReserve;
    }

    public void setParameterCode(String parameterCode) {
        this.parameterCode = parameterCode;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }
}
