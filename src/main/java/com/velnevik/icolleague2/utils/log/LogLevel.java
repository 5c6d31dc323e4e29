/*
 * Severity levels passed to LogUtil; NetWork's request and response logs use WARN.
 */
package com.velnevik.icolleague2.utils.log;

/**
 * 日志级别
 * 
 */
public enum LogLevel {  
    DEBUG, INFO, WARN, ERROR
}
