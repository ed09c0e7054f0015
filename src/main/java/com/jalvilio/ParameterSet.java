package com.jalvilio;

/**
 * HTTP参数集：即 org.apache.http.params.HttpParams
 */
public interface ParameterSet extends org.apache.http.params.HttpParams {
}
