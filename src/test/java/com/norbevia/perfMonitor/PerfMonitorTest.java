package com.norbevia.perfMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PerfMonitorTest {

	@Test
	public void timerAddsElapsedMillisToItsMeasureWhenEnabled() throws Exception {
		PerfMonitor.enableCategory("test.timer");
		PerfTimer timer = PerfMonitor.getTimer("test.timer.run", "a timed run");
		timer.start();
		assertTrue(timer.isStarted());
		Thread.sleep(30);
		long elapsed = timer.stop();
		assertFalse(timer.isStarted());
		assertTrue("elapsed " + elapsed, elapsed >= 25 && elapsed < 5000);
		PerfMeasure measure = timer.getMeasure();
		assertEquals(1, measure.getTotalCount());
		assertEquals(elapsed, measure.getTotalValue());

		PerfTimer other = PerfMonitor.getTimer("test.other.run");
		other.start();
		Thread.sleep(5);
		assertTrue(other.stop() > 0);
		assertEquals(0, other.getMeasure().getTotalCount());
	}
}
