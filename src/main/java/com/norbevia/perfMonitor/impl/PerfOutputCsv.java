package com.norbevia.perfMonitor.impl;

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
 * generates cvs lines per row.
 */
public class PerfOutputCsv implements PerfOutput
{
	/** print stream to write to file.
	 * 
	 */
	private PrintStream out;
	/** output file.
	 * 
	 */
	private String		sFileName;
	/** time info for each mset.
	 * 
	 */
	private String		timestampString;
	
	/** create new output to write to  print stream.
	 * 
	 * @param oStream
	 */
	public PerfOutputCsv(OutputStream oStream)
	{
		out = new PrintStream(oStream);
	}

	/** create new  output to write to  file.
	 * 
	 * @param sOutputLocation the location of the stream.
	 * @throws PerfException if cannot create output.
	 */
	public PerfOutputCsv(String sOutputLocation) throws PerfException {
		// Every instance built for the same directory appends to the one fixed file name
		// perfOutput.csv.
		sFileName = sOutputLocation + File.separator + "perfOutput.csv";		
	 	try {
	 		// Append mode keeps earlier runs; the stream is buffered, so rows reach disk only on
	 		// flush or close.
	 		out = new PrintStream(new BufferedOutputStream(new  FileOutputStream(sFileName, true)));
		} catch (FileNotFoundException e) {
			throw new PerfException("Unable to open file "+sFileName);
		}
	}
	/** say prologue.
	 * 
	 */
	public void initialize() {
		// invoked by the app to clear the outputs
		// we'll check to see if its the first time with this file, and if so
		// output the initial header
		boolean bOutputFirstRow = true;
		// Only a file-backed output can check for an existing header; a stream-backed one always
		// writes it.
		if (sFileName!=null) {
			File file = new File(sFileName);
			// A non-empty file is taken to already hold the header row, so it is not repeated on
			// append.
			if (file.length() > 0) {
				// its not a new file
				bOutputFirstRow = false;
			}
		}

		if (bOutputFirstRow) {
			// No point trying to "clear" csv tables therefore we'll first output
			// a row of columns headers
	        out.print("Time,");
	        // Column order here must match what the entry's outputToCsv writes after the time and
	        // name columns.
	        out.print("Name,");
	        out.print("Description,");
	        
	        out.print("LASTPERIOD,");
	        out.print("CountLASTPERIOD,");
	        out.print("ValueLASTPERIOD,");
	        out.print("minLASTPERIOD,");
	        out.print("maxLASTPERIOD,");
	        out.print("avgLASTPERIOD,");
	        out.print("stdLASTPERIOD,");
	        out.print("pctLASTPERIOD,");
	        
	        out.print("TOTAL,");
	        out.print("CountTOTAL,");
	        out.print("ValueTOTAL,");
	        out.print("minTOTAL,");
	        out.print("maxTOTAL,");
	        out.print("avgTOTAL,");
	        out.print("stdTOTAL,");
	        out.println("pctTOTAL");
		}
	} // function initialize()

	/** define instance of tiem slice data.
	 * 
	 */
	public void beforeOutput() {
		// invoked by output() before doing the actual output to csv
        timestampString = Calendar.getInstance(TimeZone.getTimeZone("GMT-0")).getTime().toString();
        // Ends the previous row, since outputToSystem never terminates its own line.
        out.println();
	} // function beforeOutput

	/**  writes the data to the printstream for the time slice period.
	 * 
	 */
	public void outputToSystem(String sEntry, PerfEntry entry, boolean bLastPeriod) {
		out.print(timestampString);
		out.print(",");

		// We should truncate the name at a reasonable maximum:
		int maxLen = 250;
		// Names over 250 characters are cut to 250; embedded quotes are not escaped.
		out.print("\"" + (sEntry.length() <= maxLen ? sEntry : sEntry.substring(0, maxLen)) + "\",");
        // The entry writes the remaining columns itself and the row is left open for the next
        // call.
        entry.outputToCsv(out);
	}

	/** nothing for csv.
	 * 
	 */
	public void afterOutput() {
	}

	/** say epilogue.
	 * 
	 */
	public void close() {
        // Closing also closes the wrapped stream, including one passed in by the caller.
        out.close();
	}
}
