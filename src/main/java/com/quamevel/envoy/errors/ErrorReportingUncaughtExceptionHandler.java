/*
 * Wraps the previous default handler: each uncaught exception is first written as a report by
 * ErrorReporting, then passed on to the original handler.
 */
package com.quamevel.envoy.errors;

import android.util.Log;

class ErrorReportingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String _logTag = "ErrorReportingExceptionHandler";

    private final Thread.UncaughtExceptionHandler _originalHandler;

    public ErrorReportingUncaughtExceptionHandler(Thread.UncaughtExceptionHandler originalHandler) {
        _originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while reporting, including IO errors, is logged and swallowed, so the
        // original handler still runs afterwards.
        try {
            ErrorReporting.handleUncaughtException(thread, throwable);
        }
        catch (Throwable t) {
            Log.e(_logTag, "An error occurred inside the default error handler.", t);
        }

        _originalHandler.uncaughtException(thread, throwable);
    }
}
