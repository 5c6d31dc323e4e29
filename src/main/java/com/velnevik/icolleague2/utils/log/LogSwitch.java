/*
 * Two states, OPEN and CLOSE, for switching logging on or off.
 */
package com.velnevik.icolleague2.utils.log;

/**
 * 日志开关
 *
 */
public enum LogSwitch {
    OPEN, CLOSE
}
