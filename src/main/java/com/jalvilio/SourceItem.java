package com.jalvilio;

/**
 * 一项资源(文件、归档条目等)
 */
public interface SourceItem {
}
