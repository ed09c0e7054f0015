package com.calnolor.im.activity;

/**
 * 对Activity的功能扩张
 * 
 * 
 */
public interface IActivitySupport {

}
