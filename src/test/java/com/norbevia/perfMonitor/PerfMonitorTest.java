package com.norbevia.perfMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norbevia.perfMonitor.impl.PerfException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PerfMonitorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Locale locale;

	@Before
	public void setUp() {
		// numbers are written in the default locale
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		PerfMonitor.setBaseEntry(null);
		PerfMonitor.enableCategory(new String[0], false);
	}

	private static String output(String filter, boolean resetPeriod) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PerfMonitor.outputEntries(out, filter, resetPeriod);
		return out.toString("UTF-8");
	}

	/** Waits for the output thread that startRecording runs once. */
	private static String awaitFile(File dir, String suffix, String last) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
			if (files.length == 1) {
				String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
				if (text.contains(last)) {
					return text;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + suffix + " output in " + dir);
	}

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
		// a second stop, and a stop without a start, add nothing
		assertEquals(0, timer.stop());
		assertEquals(0, PerfMonitor.getTimer("test.timer.run").stop());
		PerfMeasure measure = timer.getMeasure();
		assertEquals(1, measure.getTotalCount());
		assertEquals(elapsed, measure.getTotalValue());

		PerfTimer other = PerfMonitor.getTimer("test.other.run");
		other.start();
		Thread.sleep(5);
		assertTrue(other.stop() > 0);
		assertEquals(0, other.getMeasure().getTotalCount());
	}

	@Test
	public void countersKeepPeriodsTotalsAndWatermarks() {
		PerfMonitor.enableCategory("test.counter");
		PerfCounter counter = PerfMonitor.getCounter("test.counter.c", "a counter", PerfOptions.DEFAULT);
		assertSame(counter, PerfMonitor.getCounter("test.counter.c"));
		counter.incr(5);
		counter.decr(2);
		counter.incr();
		assertEquals(4, counter.getThisPeriodCount());
		assertEquals(5, counter.getThisPeriodHighWatermark());
		assertEquals(3, counter.getThisPeriodLowWatermark());
		counter.resetPeriod();
		assertEquals(0, counter.getThisPeriodCount());
		assertEquals(4, counter.getLastPeriodCount());
		assertEquals(5, counter.getLastPeriodHighWatermark());
		assertEquals(3, counter.getLastPeriodLowWatermark());
		counter.incr(4);
		counter.decr();
		assertEquals(7, counter.getTotalCount());
		assertEquals(8, counter.getTotalHighWatermark());
		// the total low watermark remembers the counter's start at 0
		assertEquals(0, counter.getTotalLowWatermark());
		counter.resetAll();
		assertEquals(0, counter.getTotalCount());
		assertEquals(0, counter.getLastPeriodCount());

		PerfCounter mandatory = PerfMonitor.getCounter("test.counter.m", "kept", PerfOptions.MANDATORY);
		mandatory.incr(2);
		mandatory.disable();
		assertTrue(mandatory.isEnabled());
		mandatory.resetAll();
		assertEquals(2, mandatory.getTotalCount());
	}

	@Test
	public void measuresKeepCountsValuesAndStatistics() {
		PerfMonitor.enableCategory("test.measure");
		PerfMeasure measure = PerfMonitor.getMeasure("test.measure.size", "sizes", PerfOptions.DEFAULT);
		measure.incr(2);
		measure.incr(4);
		assertEquals(2, measure.getTotalCount());
		assertEquals(6, measure.getTotalValue());
		assertEquals(2, measure.getTotalMinValue());
		assertEquals(4, measure.getTotalMaxValue());
		assertEquals(3.0, measure.getTotalAvgValue(), 1e-9);
		assertEquals(1.0, measure.getTotalStdValue(), 1e-9);
		measure.resetPeriod();
		assertEquals(2, measure.getLastPeriodCount());
		measure.incr(10);
		measure.decr(1);
		assertEquals(4, measure.getTotalCount());
		assertEquals(15, measure.getTotalValue());
		assertEquals(1, measure.getTotalMinValue());
		assertEquals(10, measure.getTotalMaxValue());
		measure.resetAll();
		assertEquals(0, measure.getTotalCount());
		assertEquals(0, measure.getTotalValue());
	}

	@Test
	public void threadLocalTimerCountsOnlyItsOwnThreadsStart() throws Exception {
		PerfMonitor.enableCategory("test.local");
		PerfTimer timer = PerfMonitor.getThreadLocalTimer("test.local.t", 1);
		timer.start();
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			assertEquals(Boolean.FALSE, other.submit(timer::isStarted).get(5, TimeUnit.SECONDS));
			assertEquals(Long.valueOf(0), other.submit(timer::stop).get(5, TimeUnit.SECONDS));
		} finally {
			other.shutdown();
		}
		assertTrue(timer.isStarted());
		Thread.sleep(10);
		long elapsed = timer.stop();
		assertTrue(elapsed > 0);
		assertEquals(0, timer.stop());
		assertEquals(1, timer.getMeasure().getTotalCount());
		assertEquals(elapsed, timer.getMeasure().getTotalValue());

		PerfTimer disabled = PerfMonitor.getThreadLocalTimer("test.off.t", "off", 1);
		disabled.start();
		assertFalse(disabled.isStarted());
		assertEquals(0, disabled.stop());
	}

	@Test
	public void categoriesEnableEntriesByPrefix() throws Exception {
		PerfMonitor.enableCategory(new String[] {"test.cat.a", "test.cat.b"}, true);
		PerfCategory category = PerfMonitor.getCategory("test.cat.a", "category a", 1);
		assertTrue(category.isEnabled());
		assertTrue(PerfMonitor.getCategory("test.cat.m", "mandatory", PerfOptions.MANDATORY).isEnabled());
		PerfCounter a = PerfMonitor.getCounter("test.cat.a.count", "a", 1);
		PerfCounter permanent = PerfMonitor.getCounter("test.cat.b.count", "b", PerfOptions.PERMANENT);
		PerfCounter off = PerfMonitor.getCounter("test.cat.c.count", "c", 1);
		a.incr();
		permanent.incr();
		off.incr();
		assertTrue(a.isEnabled());
		assertFalse(off.isEnabled());
		assertTrue(PerfMonitor.getEnabledEntryKeys().containsAll(
				Arrays.asList("test.cat.a", "test.cat.a.count", "test.cat.b.count")));
		assertFalse(PerfMonitor.getEnabledEntryKeys().contains("test.cat.c.count"));
		String xml = output("test.cat.", false);
		assertTrue(xml, xml.contains("<entry name='test.cat.a.count'>"));
		assertFalse(xml, xml.contains("test.cat.c.count"));
		// categories themselves are not written
		assertFalse(xml, xml.contains("<entry name='test.cat.a'>"));

		PerfMonitor.enableCategory("test.cat.b");
		assertFalse(a.isEnabled());
		assertNull(PerfMonitor.getEntry("test.cat.a.count"));
		assertSame(permanent, PerfMonitor.getEntry("test.cat.b.count"));
		assertTrue(permanent.isEnabled());
		xml = output("test.cat.", false);
		assertFalse(xml, xml.contains("test.cat.a.count"));
		assertTrue(xml, xml.contains("<entry name='test.cat.b.count'>"));
	}

	@Test
	public void outputEntriesWritesXmlWithTheBaseEntrysPercentage() throws Exception {
		PerfMonitor.enableCategory("test.out");
		PerfMeasure base = PerfMonitor.getMeasure("test.out.base", "all", 1);
		PerfMeasure part = PerfMonitor.getMeasure("test.out.part", "part <1>", 1);
		base.incr(200);
		part.incr(50);
		part.incr(30);
		PerfMonitor.setBaseEntry(base);
		String xml = output("test.out.part", true);
		assertEquals("<entry name='test.out.part'>\n<Description>part <1></Description>\n"
				+ "<LastPeriod>\n<Count>2</Count>\n<Size>80</Size>\n<SizeMin>30</SizeMin>\n<SizeMax>50</SizeMax>\n"
				+ "<SizeAvg>40.000</SizeAvg>\n<SizeStd>10.000</SizeStd>\n<SizePct>40.000</SizePct>\n</LastPeriod>\n"
				+ "<Total>\n<Count>2</Count>\n<Size>80</Size>\n<SizeMin>30</SizeMin>\n<SizeMax>50</SizeMax>\n"
				+ "<SizeAvg>40.000</SizeAvg>\n<SizeStd>10.000</SizeStd>\n<SizePct>40.000</SizePct>\n</Total>\n"
				+ "</entry>\n", xml.replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void recordingWritesXmlAndCsvFiles() throws Exception {
		PerfMonitor.enableCategory("test.rec");
		PerfMonitor.getCounter("test.rec.count", "recorded", 1).incr(3);
		File xmlDir = tmp.newFolder("xml");
		assertTrue(PerfMonitor.startRecording(0, "XML", xmlDir.getPath(), "test.rec."));
		String xml = awaitFile(xmlDir, ".xml", "</PERF_OUTPUT>");
		assertFalse(PerfMonitor.isRecording());
		assertTrue(xml, xml.startsWith("<PERF_OUTPUT>"));
		assertTrue(xml, xml.contains("<entry name='test.rec.count'>"));
		assertTrue(xml, xml.contains("<LastPeriod>" + System.lineSeparator() + "<Count>3</Count>"));

		File csvDir = tmp.newFolder("csv");
		assertTrue(PerfMonitor.startRecording(0, "csv", csvDir.getPath(), "test.rec."));
		String csv = awaitFile(csvDir, ".csv", "\"test.rec.count\"");
		assertTrue(csv, csv.startsWith("Time,Name,Description,LASTPERIOD,"));
		assertTrue(csv, csv.contains(",\"test.rec.count\",\"recorded\",,0,,,,,,,,3,"));

		try {
			PerfMonitor.startRecording(0, "json", csvDir.getPath(), "test.rec.");
			throw new AssertionError("an unknown format was accepted");
		} catch (PerfException expected) {
		}
		assertFalse(PerfMonitor.isRecording());
		assertFalse(PerfMonitor.stopRecording());
	}

	@Test
	public void eachRecordingWritesAndClosesItsOwnFile() throws Exception {
		PerfMonitor.enableCategory("test.restart");
		PerfMonitor.getCounter("test.restart.count", "restarted", 1).incr();
		File first = tmp.newFolder("first");
		File second = tmp.newFolder("second");
		assertTrue(PerfMonitor.startRecording(50, "XML", first.getPath(), "test.restart."));
		Thread.sleep(120);
		assertTrue(PerfMonitor.stopRecording());
		// started again while the first recording's thread may still sleep
		assertTrue(PerfMonitor.startRecording(50, "XML", second.getPath(), "test.restart."));
		Thread.sleep(120);
		// a one-off output to a stream leaves the recording's file as it is
		String once = output("test.restart.", false);
		assertTrue(once, once.startsWith("<entry name='test.restart.count'>"));
		Thread.sleep(120);
		assertTrue(PerfMonitor.stopRecording());
		for (File dir : new File[] {first, second}) {
			String xml = awaitFile(dir, ".xml", "</PERF_OUTPUT>");
			assertTrue(xml, xml.contains("</Output>" + System.lineSeparator() + "</PERF_OUTPUT>"));
			assertEquals(xml, xml.indexOf("</PERF_OUTPUT>"), xml.lastIndexOf("</PERF_OUTPUT>"));
		}
	}

	@Test
	public void benchmarkTimersRecordOnlyWhileTheContextRecords() throws Exception {
		PerfMonitor.enableCategory(new String[] {"test.bench", "BENCHMARK(run1)"}, true);
		PerfContext context = PerfContext.get();
		PerfTimer plain = PerfMonitor.getTimer("test.bench.plain");
		try {
			assertSame(plain, context.getTimer(plain, "Work.step"));
			PerfTimer noOp = context.getTimer(String.class, "length");
			noOp.start();
			assertEquals(0, noOp.stop());
			assertEquals(0, noOp.getMeasure().getTotalCount());

			context.setRecording(true);
			context.setId("run1");
			PerfTimer wrapped = context.getTimer(plain, "Work.step");
			wrapped.start();
			Thread.sleep(10);
			long elapsed = wrapped.stop();
			assertEquals(elapsed, plain.getMeasure().getTotalValue());
			assertSame(PerfMonitor.getEntry("BENCHMARK(run1)!Work.step"), wrapped.getMeasure());
			assertEquals(elapsed, wrapped.getMeasure().getTotalValue());

			PerfTimer method = context.getTimer(String.class, String.class.getMethod("length"));
			method.start();
			method.stop();
			assertEquals(1, ((PerfMeasure) PerfMonitor.getEntry("BENCHMARK(run1)!java.lang.String.length"))
					.getTotalCount());
		} finally {
			context.reset();
		}
		assertFalse(context.isRecording());
		assertNull(context.getId());
	}

	@Test
	public void notificationsReportThisPeriodAndTotalChanges() {
		PerfMonitor.enableCategory("test.notify");
		PerfCounter counter = PerfMonitor.getCounter("test.notify.c", "notified", 1);
		final List<String> calls = new ArrayList<String>();
		counter.setNotificationObject(new PerfNotification() {
			public void sendThisPeriodValueChangeNotification(PerfCounterTypeEnum type, long oldValue, long newValue) {
				calls.add("this " + type + " " + oldValue + "->" + newValue);
			}

			public void sendTotalValueChangeNotification(PerfCounterTypeEnum type, long oldValue, long newValue) {
				calls.add("total " + type + " " + oldValue + "->" + newValue);
			}
		});
		counter.incr(3);
		assertEquals(Arrays.asList("this Count 0->3", "total Count 0->3", "this Low Watermark 0->3",
				"this High Watermark 0->3", "total High Watermark 0->3"), calls);
		calls.clear();
		counter.decr(5);
		assertEquals(Arrays.asList("this Count 3->-2", "total Count 3->-2", "this Low Watermark 3->-2",
				"total Low Watermark 0->-2"), calls);
		calls.clear();
		counter.resetPeriod();
		assertEquals(Arrays.asList("this Count -2->0", "this High Watermark 3->0", "this Low Watermark -2->0"), calls);
	}
}
