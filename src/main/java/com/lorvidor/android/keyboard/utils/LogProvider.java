/*
 * Logging contract with one method per severity level, each taking the caller's class name and a
 * message; implementations decide where the output goes.
 */
package com.lorvidor.android.keyboard.utils;

public interface LogProvider {
    void v(final String className, String message);

    void i(final String className, String message);

    void w(final String className, String message);

    void d(final String className, String message);

    void e(final String className, String message);

    void wtf(final String className, String message);

    void yell(final String className, String message);
}
