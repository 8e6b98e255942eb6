/*
 * Segy temporary file, built by ToSegyChannel.createTempFile; it passes sample rate, start time in
 * nanoseconds, channel and length in seconds unchanged to the base class.
 */
package ca.syberia.toSegy;

import ca.syberia.dataConverter.AbstractDataConverterChannel;
import ca.syberia.dataConverter.DataConverterTempFile;
import ca.syberia.util.seismic.SampleRate;

public class ToSegyTempFile extends DataConverterTempFile {
	
	/**
	 * Constructor
	 * 
	 * @param sampleRate
	 * @param startTimeInNS
	 * @param channel
	 * @param fileLengthInSeconds
	 * @throws Exception
	 */
	public ToSegyTempFile (SampleRate sampleRate, long startTimeInNS, AbstractDataConverterChannel channel, int fileLengthInSeconds)
	throws Exception {
		
		super (sampleRate, startTimeInNS, channel, fileLengthInSeconds);
	}

	/**
	 * The only behaviour added over the base class is reporting true here.
	 */
	protected boolean keepTempFilesAsSeparateRanges()
	{
		return true;
	}

}
