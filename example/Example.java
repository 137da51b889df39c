/*
 * Runs one call from each of several library areas in turn and prints each result to standard
 * output: a string hash, a SOAP envelope written into a StringBuilder, a parsed date-time, an
 * integer setting resolved through two fetchers with 10 as the default, the CM running mode, and a
 * timed 20 ms sleep reported through the performance monitor under the "example" category.
 */
import com.norbevia.cm.util.service.ServiceStateHelper;
import com.norbevia.cmutils.date.DateUtils;
import com.norbevia.cmutils.hash.HashUtil;
import com.norbevia.cmutils.setting.AdvancedSettingsFetcher;
import com.norbevia.cmutils.setting.SettingInteger;
import com.norbevia.cmutils.setting.SystemPropertyFetcher;
import com.norbevia.cmutils.xml.SOAPWriter;
import com.norbevia.perfMonitor.PerfMonitor;
import com.norbevia.perfMonitor.PerfTimer;

/**
 * A short tour of the library, used as a caller would use it.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		System.out.println("hash of 'hello': " + new HashUtil().hash("hello"));

		StringBuilder xml = new StringBuilder();
		SOAPWriter soap = new SOAPWriter(xml);
		soap.envelope().body().element("greeting").text("hello & welcome").end().end().end();
		System.out.println("envelope: " + xml);

		// The +01:00 offset is subtracted and the .5 fraction becomes 500 ms, so this prints
		// 2024-02-29T22:30:00.500Z.
		System.out.println("parsed: " + DateUtils.parse("2024-02-29T23:30:00.5+01:00").toInstant());

		// the CM server's advanced setting first, then a system property, then the fallback
		SettingInteger connections = new SettingInteger(10,
				new AdvancedSettingsFetcher("maxConnections"),
				new SystemPropertyFetcher("example.maxConnections"));
		System.out.println("maxConnections: " + connections.getValue());

		System.out.println("CM running mode: " + ServiceStateHelper.getInstance().getCMRunningMode());

		PerfMonitor.enableCategory("example");
		PerfTimer timer = PerfMonitor.getTimer("example.sleep", "a short sleep");
		timer.start();
		Thread.sleep(20);
		timer.stop();
		PerfMonitor.outputEntries(System.out, "example", false);
	}
}
