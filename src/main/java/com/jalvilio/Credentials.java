package com.jalvilio;

/**
 * 认证凭据
 */
public interface Credentials {
}
