package com.soldanix;

/**
 * Log levels [FULL, MIDDLE, NONE]
 */
public enum LogLevel {
    FULL,

    MIDDLE,

    NONE
}
