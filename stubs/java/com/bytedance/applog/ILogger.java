/*
 * Stand-in for the attribution SDK AppLog (no registry serves it): where AppLog writes its log.
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
