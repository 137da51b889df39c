package com.norbevia.cmutils.log;

/**
 * A convenient facade to provide factory methods for LogKitACLBridge.
 * 
 * Obtaining an instance is done with: 
 * LogKitACLBridge log = LogKitACLBridgeFactory.getLog(mySelf)
 */


public class LogKitACLBridgeFactory {
    /**
     * Each call builds a new bridge; the underlying LogKit logger comes from the default
     * hierarchy.
     */
    public static LogKitACLBridge getLog(Class classCategory) {
        return new LogKitACLBridge(classCategory);
    }
    
    public static LogKitACLBridge getLog(String category) {
        return new LogKitACLBridge(category);
    }
    
    
}
