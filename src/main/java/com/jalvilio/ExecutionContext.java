package com.jalvilio;

/**
 * 一次HTTP执行的上下文
 */
public interface ExecutionContext {
}
