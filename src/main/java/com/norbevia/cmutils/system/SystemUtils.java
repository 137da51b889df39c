/*
 * Reports whether the JVM runs on Windows by checking, without regard to case, whether the os.name
 * system property starts with "windows".
 */
package com.norbevia.cmutils.system;

/*
 * Utility class which contains some static system-related helper methods.
 */
public class SystemUtils
{
	
	/*
	 * Indicates whether or not CM is running on a Windows OS
	 */
	public static boolean isRunningWindows()
	{    
		String sOS = System.getProperty("os.name").toLowerCase();
		return (sOS != null) && sOS.startsWith("windows");
	}
	    

}
