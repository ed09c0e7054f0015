package com.calnolor.jttxl.managecompany.utils;

/**
 * 责任链模式
 */
public interface IHandler {
}
