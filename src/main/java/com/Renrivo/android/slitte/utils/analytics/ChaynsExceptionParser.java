package com.Renrivo.android.slitte.utils.analytics;

import com.google.analytics.tracking.android.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 
 * ChaynsExceptionParser.java
 * 
 * A custom exception parser - parses stack traces caught by an UncaughtExceptionHandler and converts them to strings suitable for
 * use as action labels within the Google Analytics web UI:
 * 
 */
public class ChaynsExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String _strThreadName, Throwable _throwable) {

        // Reports the full stack trace rather than just the message; the thread name is not used.
        return "Exception: " + ExceptionUtils.getStackTrace(_throwable);
    }
}
