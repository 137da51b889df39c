package com.norbevia.perfMonitor.impl;

import com.norbevia.cmutils.xml.XMLUtils;
import com.norbevia.perfMonitor.PerfEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * writes to Xml
 */
public class PerfOutputXml implements PerfOutput
{
	/** print stream to output the xml data.
	 * 
	 */
	private PrintStream out;
	
	/** create new output to write to  print stream.
	 * 
	 * @param oStream
	 */
	public PerfOutputXml(OutputStream oStream)
	{
		out = new PrintStream(oStream);
	}

	/** create new  output to write to  file.
	 * 
	 * @param sOutputLocation the location of the stream.
	 * @throws PerfException if cannot create output.
	 */
	public PerfOutputXml(String sOutputLocation) throws PerfException  
	{
    	// Epoch milliseconds give each instance its own file, unlike the single appended CSV file.
    	long now = Calendar.getInstance(TimeZone.getTimeZone("GMT-0")).getTime().getTime();
    	String sFileName = sOutputLocation + File.separator + "perfOutput_" + now + ".xml";	 	
	 	try {
			// Opens without append, so the file is new and needs the root element written by
			// initialize.
			out = new PrintStream(new BufferedOutputStream(new  FileOutputStream(sFileName)));
		} catch (FileNotFoundException e) {
			throw new PerfException("Unable to open file "+sFileName);
		}
	}
	/** say prologue
	 * 
	 */
	public void initialize()
	{
		// invoked by the app to clear the outputs
		out.println("<PERF_OUTPUT>");
	}

	/** prologue.
	 * 
	 */
	public void beforeOutput()
	{
		// open the time-stamped output element
		out.print("<Output time='");
		// Date.toString prints in the JVM default zone, so the GMT calendar does not change the
		// text.
		out.print(Calendar.getInstance(TimeZone.getTimeZone("GMT-0")).getTime().toString());
		out.println("'>");
	}

	/** epl for xml
	 * 
	 */
	public void outputToSystem(String sEntry, PerfEntry entry, boolean bDoRollup)
	{
		out.print("<entry name='"); 
		// The name is encoded because it is placed inside a single-quoted attribute.
		out.print(XMLUtils.encode(sEntry)); 
		out.println("'>");
		// The entry writes its own child content; bDoRollup is passed through unchanged.
		entry.outputToXml(out, bDoRollup);
		out.println("</entry>"); 
	}

	/** end data
	 * 
	 */
	public void afterOutput()
	{
		out.println("</Output>");
	}

	/** end
	 * 
	 */
	public void close()
	{
		// The closing root tag is written after the flush, and close flushes it again.
		out.flush();
		out.println("</PERF_OUTPUT>");
		out.close();
	}


}
