/*
 * A single no-argument void loader, so any loaded fields must reach callers some other way.
 */
package com.calnolor.jttxl.createcompany.model;

public interface ICorpReserveFieldModel {
    /**
     * 获取公司的保留字段信息
     */
    void loadCorpReserveFields();
}
