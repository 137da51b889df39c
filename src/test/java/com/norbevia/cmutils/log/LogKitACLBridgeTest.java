/*
 * Checks that each LogKitACLBridge method hands its message to the LogKit logger of the bridge's
 * category, at the matching priority and with any throwable attached. It also checks that the
 * is...Enabled answers follow that logger's current priority. The helper gets a bridge from
 * LogKitACLBridgeFactory, replaces its logger's targets with one that adds every event to a list,
 * and sets the priority threshold.
 */
package com.norbevia.cmutils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log.LogEvent;
import org.apache.log.LogTarget;
import org.apache.log.Logger;
import org.apache.log.Priority;
import org.junit.Test;

public class LogKitACLBridgeTest {

	/**
	 * Holds every event that passes the logger's priority, in the order it was logged.
	 */
	private final List<LogEvent> events = new ArrayList<LogEvent>();

	private LogKitACLBridge bridge(String category, Priority priority) {
		LogKitACLBridge bridge = LogKitACLBridgeFactory.getLog(category);
		Logger logger = bridge.getLogKitLogger();
		assertEquals(category, logger.getCategory());
		// The method reference acts as the only LogTarget, so each event that passes the threshold
		// is added to events for the assertions.
		logger.setLogTargets(new LogTarget[] {events::add});
		logger.setPriority(priority);
		return bridge;
	}

	@Test
	public void messagesReachTheCategorysLoggerAtTheirPriority() {
		LogKitACLBridge log = bridge("com.norbevia.test.bridge", Priority.DEBUG);
		Throwable cause = new IllegalStateException("cause");
		log.debug("d");
		log.info("i", cause);
		// A StringBuilder message still arrives as the text "w".
		log.warn(new StringBuilder("w"));
		log.error("e", cause);
		log.fatal("f");
		log.debug("d2", cause);
		log.info("i2");
		log.warn("w2", cause);
		log.error("e2");
		log.fatal("f2", cause);
		// The calls cycle through the five levels and alternate between without and with a
		// throwable. So event i has priority expected[i % 5] and carries the cause when i is odd;
		// for example, event 5 is "d2" at DEBUG with the cause.
		Priority[] expected = {Priority.DEBUG, Priority.INFO, Priority.WARN, Priority.ERROR, Priority.FATAL_ERROR};
		String[] messages = {"d", "i", "w", "e", "f", "d2", "i2", "w2", "e2", "f2"};
		assertEquals(10, events.size());
		for (int i = 0; i < 10; i++) {
			LogEvent event = events.get(i);
			assertSame(expected[i % 5], event.getPriority());
			assertEquals(messages[i], event.getMessage());
			assertEquals("com.norbevia.test.bridge", event.getCategory());
			if (i % 2 == 1) {
				assertSame(cause, event.getThrowable());
			} else {
				assertNull(event.getThrowable());
			}
		}
	}

	@Test
	public void enabledAnswersFollowTheLoggersPriority() {
		LogKitACLBridge log = bridge(LogKitACLBridgeTest.class.getName(), Priority.WARN);
		// Getting a bridge by class returns the same LogKit logger as getting it by the class
		// name.
		assertSame(log.getLogKitLogger(), LogKitACLBridgeFactory.getLog(LogKitACLBridgeTest.class).getLogKitLogger());
		assertFalse(log.isDebugEnabled());
		assertFalse(log.isInfoEnabled());
		assertTrue(log.isWarnEnabled());
		assertTrue(log.isErrorEnabled());
		assertTrue(log.isFatalEnabled());
		// Trace stays off at WARN, and it is still off after the priority drops to DEBUG below.
		assertFalse(log.isTraceEnabled());
		log.debug("dropped");
		log.info("dropped");
		log.warn("kept");
		// Under a WARN threshold only the warn call gets through.
		assertEquals(1, events.size());
		log.getLogKitLogger().setPriority(Priority.DEBUG);
		assertTrue(log.isDebugEnabled());
		assertFalse(log.isTraceEnabled());
	}
}
