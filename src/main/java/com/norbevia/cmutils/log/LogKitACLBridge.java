/*
 * Adapts a LogKit Logger to a debug/info/warn/error/fatal logging interface. Either constructor
 * looks up the logger for a category in LogKit's default hierarchy. Each logging method turns its
 * message into text with toString and passes it, with an optional Throwable, to the matching
 * LogKit level, and the is...Enabled checks are passed on the same way.
 */
package com.norbevia.cmutils.log;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 * A convenient class to provide a ACL logging interface utilizing the LogKit logging package.
 *
 * This is a relatively lightweight class.  It preserves a single
 * reference to the logKit logger that it wraps, as well as its
 * corresponding set of convenience methods.
 */

public class LogKitACLBridge {
    private Logger logKitLogger = null;
    
     public LogKitACLBridge(Class classCategory) {
        
        // The category is the fully qualified class name, so a class com.example.Foo logs under
        // "com.example.Foo".
        logKitLogger = Hierarchy.getDefaultHierarchy().getLoggerFor(classCategory.getName());
    }
        
    public LogKitACLBridge(String category) {
        logKitLogger = Hierarchy.getDefaultHierarchy().getLoggerFor(category);
    }
    
    public Logger getLogKitLogger() {
        return logKitLogger;
    }
    
    /**
     * toString runs before LogKit checks the level, so a costly message should be guarded with
     * isDebugEnabled; a null message throws NullPointerException here.
     */
    public void debug(Object message) {
        logKitLogger.debug(message.toString());
    }

    
    public void debug(Object message, Throwable t) {
        logKitLogger.debug(message.toString(), t);
        
    }

    
    public void error(Object message) {
        logKitLogger.error(message.toString());
    }

    
    public void error(Object message, Throwable t) {
        logKitLogger.error(message.toString(), t);
        
    }

    
    /**
     * LogKit calls this level fatalError, so fatal and isFatalEnabled map onto it.
     */
    public void fatal(Object message) {
        logKitLogger.fatalError(message.toString());
        
    }

    
    public void fatal(Object message, Throwable t) {
        logKitLogger.fatalError(message.toString(), t);
        
    }

    
    public void info(Object message) {
        logKitLogger.info(message.toString());
        
    }

    
    public void info(Object message, Throwable t) {
        logKitLogger.info(message.toString(), t);
        
    }

    
    public boolean isDebugEnabled() {
        
        return logKitLogger.isDebugEnabled();
    }

    
    public boolean isErrorEnabled() {
        
        return logKitLogger.isErrorEnabled();
    }

    
    public boolean isFatalEnabled() {
        
        return logKitLogger.isFatalErrorEnabled();
    }

    
    public boolean isInfoEnabled() {
        
        return logKitLogger.isInfoEnabled();
    }

    
    /**
     * Callers that guard trace output with this check never produce it.
     */
    public boolean isTraceEnabled() {
     /* Not a call in logKit */
        return false;
    }

    
    public boolean isWarnEnabled() {
        
        return logKitLogger.isWarnEnabled();
    }

    
    public void warn(Object message) {
        logKitLogger.warn(message.toString());
        
    }

    
    public void warn(Object message, Throwable t) {
        logKitLogger.warn(message.toString(), t);
        
    }

    
    
}
