/*
 * Stand-in for the CM server's servlet class, part of the host program this library runs inside:
 * it only carries the annotated status fields that ServiceStateHelper reads.
 */
package com.norbevia.cm.server;

import com.norbevia.cm.util.service.CMRunningMode;
import com.norbevia.cm.util.service.CMStatusParameter;
import com.norbevia.cm.util.service.CMStatusParameterName;

public class CMServlet {

	@CMStatusParameter(name = CMStatusParameterName.RUNNING_MODE)
	public static Integer runningMode = CMRunningMode.RUNNING.ordinal();

	@CMStatusParameter(name = CMStatusParameterName.IS_COMING_UP)
	public static Boolean isComingUp = Boolean.FALSE;

	@CMStatusParameter(name = CMStatusParameterName.IS_SUSPENDED)
	public static Boolean isSuspended = Boolean.FALSE;

	@CMStatusParameter(name = CMStatusParameterName.IS_SHUTTINGDOWN)
	public static Boolean isShuttingDown = Boolean.FALSE;

	@CMStatusParameter(name = CMStatusParameterName.HAS_SHUTDOWN)
	public static Boolean hasShutdown = Boolean.FALSE;
}
