// Stand-in for the Kochava tracker SDK (an AAR tree): its log levels.
package com.kochava.tracker.log;

public enum LogLevel {
    NONE, ERROR, WARN, INFO, DEBUG, TRACE
}
