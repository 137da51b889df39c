/*
 * Tests ServiceStateHelper, which reports the CM running mode and four lifecycle flags by reading
 * static fields of CMServlet. The first test writes those fields directly and restores them in a
 * finally block, since they are shared by every test in the JVM. The second builds a helper over a
 * null class and expects NOT_PRESENT with every flag false.
 */
package com.norbevia.cm.util.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norbevia.cm.server.CMServlet;

import org.junit.Test;

public class ServiceStateHelperTest {

	/**
	 * The array order matches the parameter order of setFlags, which lets the loop below compare
	 * index against index.
	 */
	private static boolean[] flags(ServiceStateHelper helper) {
		return new boolean[] {helper.isCMComingUp(), helper.isCMSuspended(), helper.isCMShuttingDown(),
				helper.hasCMShutdown()};
	}

	private static void setFlags(boolean comingUp, boolean suspended, boolean shuttingDown, boolean shutdown) {
		CMServlet.isComingUp = comingUp;
		CMServlet.isSuspended = suspended;
		CMServlet.isShuttingDown = shuttingDown;
		CMServlet.hasShutdown = shutdown;
	}

	@Test
	public void readsTheModeAndFlagsOfTheServlet() {
		ServiceStateHelper helper = ServiceStateHelper.getInstance();
		Integer mode = CMServlet.runningMode;
		try {
			for (CMRunningMode expected : new CMRunningMode[] {CMRunningMode.NOT_RUNNING, CMRunningMode.RUNNING,
					CMRunningMode.STAND_BY_MODE}) {
				// The mode is stored as the enum ordinal, and the helper maps it back to the
				// constant.
				CMServlet.runningMode = expected.ordinal();
				assertEquals(expected, helper.getCMRunningMode());
			}
			CMServlet.runningMode = CMRunningMode.NOT_PRESENT.ordinal();
			assertEquals(CMRunningMode.NOT_PRESENT, helper.getCMRunningMode());
			// A null mode is reported as NOT_PRESENT too, not as an error.
			CMServlet.runningMode = null;
			assertEquals(CMRunningMode.NOT_PRESENT, helper.getCMRunningMode());

			// one flag at a time, so each getter is seen to read its own field
			for (int i = 0; i < 4; i++) {
				setFlags(i == 0, i == 1, i == 2, i == 3);
				boolean[] read = flags(helper);
				for (int j = 0; j < 4; j++) {
					assertEquals("flag " + j + " with " + i + " set", i == j, read[j]);
				}
			}
		} finally {
			CMServlet.runningMode = mode;
			setFlags(false, false, false, false);
		}
	}

	@Test
	public void helperOnNoClassReportsNotPresent() {
		ServiceStateHelper helper = new ServiceStateHelper(null);
		assertEquals(CMRunningMode.NOT_PRESENT, helper.getCMRunningMode());
		for (boolean flag : flags(helper)) {
			assertFalse(flag);
		}
	}
}
