package com.ralvalor.statics.enmus;

/**
 * 采集模式有两种：
 * 1.自动采集
 * 2.手动采集
 */
public enum CollectionMode {
    AUTO,
    MANUAL
}
