package com.ralvalor.statics.annotation;

/**
 * 注解:用于标注上报策略
 */
public @interface ReportPolicy {

}
