package com.lanveto.square.utils;

import android.util.Log;

import com.lanveto.square.constants.LogDefinitions;
import com.lanveto.square.parameters.LoggerConfig;

/**
 * This Logger class is needed, to make the logging on production
 * devices higly configurable. This is the interface, to talk to 
 * the logger.
 * 
 */
public class Logger {
	/**
	 * Used only when an error level has no mapping.
	 */
	private final static String TAG = "Logger";
	
	/**
	 * Uses the default LoggerConfig, so the message is printed only if its default category is in
	 * ALLOWED_LOG_CATEGORIES.
	 */
	public static void log(String message) {
		log(message, new LoggerConfig());
	}
	
	public static void log(String tag, String message) {
		log(message, new LoggerConfig(tag));
	}
	
	/**
	 * Depending on the settings, this function will forward the
	 * message to the Log facility of android is the category is
	 * bring white-listed and the error-level matches to the described
	 * one. 
	 */
	public static void log(String message, LoggerConfig settings) {
	    // Should I log, or not depending on the settings?
	    if (LogDefinitions.ALLOWED_LOG_CATEGORIES.contains(settings.category)) {
    		// A category check failure drops the message silently. Levels other than DEBUG, INFO,
    		// WARN and ERROR, e.g. Log.VERBOSE, are printed as a warning under this class's tag
    		// together with the numeric level.
    		switch(settings.errorLevel) {
    			case Log.DEBUG:
    				Log.d(settings.tag, message);
    				break;
    			case Log.INFO:
    				Log.i(settings.tag, message);
    				break;
    			case Log.WARN:
    				Log.w(settings.tag, message);
    				break;
    			case Log.ERROR:
    				Log.e(settings.tag, message);
    				break;
    			default:
    				Log.w(TAG, "Could not find error level "+settings.errorLevel+" for message: " + message);
    				break;
    		}
	    }
	}
	
	// The following functions make sure, to use the right error
	// level when sending a log message.
	public static void debug(String tag, String message) {
		log(message, new LoggerConfig(tag).setErrorLevel(Log.DEBUG));
	}
	
	public static void info(String tag, String message) {
		log(message, new LoggerConfig(tag).setErrorLevel(Log.INFO));
	}	
	
	public static void warn(String tag, String message) {
		log(message, new LoggerConfig(tag).setErrorLevel(Log.WARN));
	}
	
	public static void error(String tag, String message) {
		log(message, new LoggerConfig(tag).setErrorLevel(Log.ERROR));
	}
	
	public static void debug(LoggerConfig settings, String message) {
		log(message, settings.setErrorLevel(Log.DEBUG));
	}
	
	public static void info(LoggerConfig settings, String message) {
		log(message, settings.setErrorLevel(Log.INFO));
	}	
	
	public static void warn(LoggerConfig settings, String message) {
		log(message, settings.setErrorLevel(Log.WARN));
	}
	
	public static void error(LoggerConfig settings, String message) {
		log(message, settings.setErrorLevel(Log.ERROR));
	}
}
