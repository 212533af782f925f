/*
 * Mutable settings handed to Logger calls: a tag, a category number and an error level defaulting
 * to Log.WARN; each setter returns this, so calls chain, as in new
 * LoggerConfig(TAG).setCategory(3).
 */
package com.lanveto.square.parameters;

import android.util.Log;

/**
 * Configuration object for Logger functions
 */
public class LoggerConfig {

    /**
     * Stays "UNDEFINED" when the no-argument constructor is used and setTag is never called.
     */
    public String tag = "UNDEFINED";
    public int category = 0;
    public int errorLevel = Log.WARN;

    public LoggerConfig() {

    }

    public LoggerConfig(String tag) {
        this.tag = tag;
    }

    public LoggerConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LoggerConfig setCategory(int category) {
        this.category = category;
        return this;
    }

    public LoggerConfig setErrorLevel(int errorLevel) {
        this.errorLevel = errorLevel;
        return this;
    }

}
