package com.norbevia.perfMonitor.impl;

import java.io.OutputStream;

/**
 * class to create appropriate performance monitor outputter.
 *
 */
public class PerfOutputFactory
{
	/** produc new ououtter. with a specific format.
	 * 
	 * @param format the output format.
	 * @param outputLocation the directory to write to.
	 * @return the perform output writer.
	 * @throws PerfException if cannot created output.
	 */
	public static PerfOutput newOutput(PerfOutputFormatEnum format, String outputLocation) throws PerfException
	{
		// Formats are compared by identity, which works because only the two static instances can
		// exist.
		if (format == PerfOutputFormatEnum.OUTPUT_FORMAT_XML)
		{
			return new PerfOutputXml(outputLocation);		
		}
		else if (format == PerfOutputFormatEnum.OUTPUT_FORMAT_CSV)
		{
			return new PerfOutputCsv(outputLocation);		
		}
		else
		{
			//unsupported output location
			throw new PerfException("Illegal output format \"" + format.toString() +"\" specified.");			
		}
	}

	/** get a specific output writer based on format to write to stream.
	 * 
	 * @param format the format
	 * @param oStream the stream to write to
	 * @return the perf output writer.
	 */
	public static PerfOutput newOutput(PerfOutputFormatEnum format, OutputStream oStream)
	{
		if (format == PerfOutputFormatEnum.OUTPUT_FORMAT_XML)
		{
			return new PerfOutputXml(oStream);		
		}
		else // assume this is cvs
		{
			// Any format other than XML, including null, falls back to CSV, unlike the location
			// overload.
			return new PerfOutputCsv(oStream);		
		}
	}
	
}
