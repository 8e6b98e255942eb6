package ca.syberia.toSegy;

import ca.syberia.dataConverter.AbstractDataConverterChannel;
import ca.syberia.dataConverter.DataConverterOutputStream;
import ca.syberia.dataConverter.DataConverterTempFile;
import ca.syberia.geographic.Position;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.seismic.SampleRate;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * One channel of a station written as SEG-Y traces: one trace per temp file in the requested
 * period, one 240 byte header per trace, and sample counts capped at MAX_SAMPLES because the
 * header stores them in a short.
 */
public class ToSegyChannel extends AbstractDataConverterChannel implements Comparable<ToSegyChannel>{

	// Class constants...

	// string of length 0
	private static final String EMPTY_STRING = "";
	
	// number of microseconds per second
	private static final long MICROSEC_PER_SEC = 1000000L;

	// name of time zone that SEGY time is based on
	private static final String TIME_ZONE = "GMT";

	//-------------------------------------------------------------------------
	// fields used by abstract class
	//-------------------------------------------------------------------------
	
	// name to refer to the output format
	private static final String FORMAT_NAME = "Segy";

	// 1800 seconds = 30 minutes
	private static final int MAX_TIME_IN_FILE = 1800;

	//-------------------------------------------------------------------------

	// 2^15 - 1
	@SuppressWarnings("PointlessBitwiseExpression")
	private static final int MAX_SAMPLES = (1 << 15) - 1;

	//-------------------------------------------------------------------------
	// trace identification header fields
	//-------------------------------------------------------------------------
	
	// 1 = seismic data
	private static final short SEISMIC_DATA = 1;

	//-------------------------------------------------------------------------
	// data use fields
	//-------------------------------------------------------------------------

	// 1 = production use of data
	private static final short PRODUCTION_DATA_USE = 1;

	//-------------------------------------------------------------------------
	// coordinate units fields
	//-------------------------------------------------------------------------

	// 10 to the power of the digits following decimal point
	// number between 10 and 100,000,000
	// positive = multiplier
	// negative = dividing factor
	private static final short  SCALAR_ELEVATIONS = 1;

	// 10 to the power of the digits following decimal point
	//
	// x/y scalar for seismic lines
	// (n/a), in METERS, or (n/a, n/a) in INCHES
	//
	// x/y scalar for shot points
	// (1000, 1000), in ARC SECONDS
	// (10000, 10000), in DECIMAL DEGREES
	//
	// x/y scalar for group x-y
	// (1), in METERS or INCHES
	//
	// number between 10 and 100,000,000
	// positive = multiplier
	// negative = dividing factor
	private static final short  SCALAR_COORDINATES = -1000;

	// number by which coordinates in SEED are multiplied by to get the SEGY
	// coordinates - the scalar times the coordinate
	private static final double GET_TO_SCALAR_COORDINATES = 1000;

	// 2 = seconds of arc
	private static final short  COORDINATE_UNITS_SECONDS_OF_ARC = 2;

	// 3 = decimal degrees
	public static final short  COORDINATE_UNITS_DECIMAL_DEGREES = 3;

	//--------------------------------------------------------------------------
	// time fields
	//--------------------------------------------------------------------------

	// 0 = unknown
	private static final short  UNKNOWN = 0;

	// 4 = UTC
	private static final short  UTC = 4;

	// conversion factor
	private static final int  MICROSEC_PER_MILLISEC = 1000;

	// 0 = static time not applied
	@SuppressWarnings("UnusedDeclaration")
	private static final short  STATIC_TIME_APPLIED = 0;

	// length of name fields: serial number, station name, channel name
	private static final int  NAME_LENGTH = 4;

	//--------------------------------------------------------------------------

	// nanoseconds per millisecond
	private static final long NS_PER_MILLISEC = 1000000L;

	// nanoseconds per microsecond
	private static final long NS_PER_MICROSEC = 1000L;

	// location of station where the data was acquired
	private Position m_stationLocation;

	// location of seismic energy source (station coming up)
	private Position m_shotLocation;

	// serial number stored as a string in the segy header
	private int m_serialNumber;

	/**
	 * Constructor
	 *
	 * @param componentId seed component id
	 * @param stationLocation location of the station
	 * @param shotLocation location of the seismic energy source, may be null
	 * @param serialNumber serial number written to the trace headers
	 */
	public ToSegyChannel (ComponentId componentId, Position stationLocation, Position shotLocation, int serialNumber) 
	{
		// The component id is passed on to the base class, which supplies the station and channel
		// names written into bytes 229-240 of every trace header.
		super (componentId);
		
		// The station location is read with no null check whenever a header is written (elevation
		// and group coordinates), so it must be set before writeTraceHeader runs.
		setStationLocation (stationLocation);
		// A null shot location is allowed; the source elevation and source X/Y header fields are
		// then written as 0.
		setShotLocation (shotLocation);
		// The serial number is written twice per header: as an int in bytes 13-16 and as text in
		// bytes 221-224.
		setSerialNumber (serialNumber);
	}
	
	/**
	 * Name of the output format - to be used in error messages
	 * 
	 * @return name of output format
	 */
	public String getDataFormatName() {
		// Only used to name the format in messages; it is not written into the file.
		return FORMAT_NAME;
	}
	
	/**
	 * Maximum time CHANNEL can contain in a single temporary file
	 * 
	 * @return maximum time in a temporary file
	 */
	public int getMaxTimeInFile() {
		// Seconds one temp file may span: 1800 s, so at 100 samples per second one file holds at
		// most 180,000 samples.
		return MAX_TIME_IN_FILE;
	}
	
	/**
	 * There is a single type of TempFile
	 * 
	 * @return DataConverterTempFile
	 */
	public DataConverterTempFile createTempFile (SampleRate sampleRate, long startTimeInNS, AbstractDataConverterChannel channel, int numberOfSeconds)
	throws Exception {

		// Always a ToSegyTempFile, which is what lets writeChannel cast every temp file without
		// checking.
		return new ToSegyTempFile (sampleRate, startTimeInNS, channel, numberOfSeconds);
	}

	/**
	 * Write the channel's data to the segy file.
	 *
	 * @param output output stream
	 * @param startingSequenceNumber sequence number of the first trace written
	 * @param timeRange time range for which data is to be written
	 *
	 * @return sequence number for the next trace
	 * @throws Exception
	 */
	public int writeChannel (DataConverterOutputStream output, int startingSequenceNumber, TimeRange timeRange) throws Exception {

		// get the temp files for the period containing the start of the time range
		List<DataConverterTempFile> tempFiles = getTempFiles (calculateTempFileTime (Time.nanosToSeconds(timeRange.getStart())));
		
		// sort temp files in order of time
		Collections.sort (tempFiles);
		
		// get the segy temp files...
		for (DataConverterTempFile iTempFile : tempFiles) {
			// Each temp file of the starting period becomes its own trace with its own sequence
			// number.
			ToSegyTempFile tempFile = (ToSegyTempFile) iTempFile;

			// calculate the number of samples in the current range
			short numberOfSamples = getSamplesPerTempFile (timeRange, tempFile);
			
			// add the trace header
			writeTraceHeader (output, startingSequenceNumber, numberOfSamples, getSampleInterval (tempFile), timeRange.getStart(), getSerialNumber());
			
			// When the requested range runs past this temp file, the remainder is read from the
			// next temp file into the same trace. For example, a file ending at 1800 s and a range
			// of 1700-1900 s write 1700-1800 s from this file and 1800-1900 s from the next.
			if (timeRange.getEnd() > tempFile.getEndTime()) {
				// part of the time range covered by this temp file
				TimeRange iTimeRange = new InclusiveExclusiveTimeRange (timeRange.getStart(), tempFile.getEndTime());
				
				// write out the data to this trace
				writeChannelData (iTimeRange, output, tempFile);
				
				//-------------------------------------------------------------
				// write out the rest of the time range to the same trace
				//-------------------------------------------------------------
				
				iTimeRange = new InclusiveExclusiveTimeRange (tempFile.getEndTime(), timeRange.getEnd());
				
				// change to the next temp file
				tempFile = (ToSegyTempFile) getTempFile (iTimeRange, tempFile.getSampleRate());
				
				// a range running past the next temp file too is written one temp file at a time
				while (timeRange.getEnd() > tempFile.getEndTime()) {
					writeChannelData (new InclusiveExclusiveTimeRange (iTimeRange.getStart(), tempFile.getEndTime()), output, tempFile);
					iTimeRange = new InclusiveExclusiveTimeRange (tempFile.getEndTime(), timeRange.getEnd());
					tempFile = (ToSegyTempFile) getTempFile (iTimeRange, tempFile.getSampleRate());
				}
			
				// write out the data to this trace
				writeChannelData (iTimeRange, output, tempFile);
				
				
			} else {
		
				// write out the data to this trace
				writeChannelData (timeRange, output, tempFile);
			}
			
			// One sequence number is used per trace written, so the next trace (or the next
			// channel) continues the count.
			startingSequenceNumber++;
		}
		
		// Next unused sequence number; it equals the value passed in when there are no temp files
		// for the period.
		return startingSequenceNumber;
	}
	
	/**
	 * Write the data from a temp file to the segy file.
	 * 
	 * @param timeRange
	 * @param output
	 * @param tempFile
	 * @throws Exception
	 */
	protected void writeChannelData (TimeRange timeRange, DataConverterOutputStream output, DataConverterTempFile tempFile) throws Exception
	{
		// Samples in the range are copied as ints into the trace body, directly after the header
		// written for them.
		tempFile.copyInts (timeRange, output);
	}

	/**
	 * For segy files, there is one trace per channel
	 */
	public short getNumberOfTraces() {
		// Station totals add this value per channel, so changing it changes the trace count of the
		// file.
		return 1;
	}

	/**
	 * Calculate the number of samples in the channel's time ranges.
	 *
	 * @return number of samples in the combined time ranges
	 * @throws Exception - too many samples
	 */
	public short getSamplesPerTrace()
	throws Exception {

		// Summed as an int so the total can pass 32767 and still be caught by the check below
		// before the cast to short.
		int samples = 0;

		// combine the time ranges to remove any overlaps
		LongRangeList<TimeRange> timeRanges = combineTimeRanges();

		// get the temp files contained in each time range
		for (TimeRange timeRange : timeRanges){
			
			// get the temp files in the time range
			List<DataConverterTempFile> tempFiles = getTempFiles (timeRange);
			
			// total number of samples in each of the files
			for (DataConverterTempFile tempFile : tempFiles) {
			
				// add the number of samples in the current range to the total
				samples += getSamplesPerTempFile (timeRange, tempFile);
			}
		}

		// check if there are too many samples to fit into the header field
		if (samples > MAX_SAMPLES) {
			
			// The limit is a rule of the output format, so the channel is refused rather than
			// written with a truncated count.
			String msg = "Max number of samples (" + MAX_SAMPLES + ") exceeded.  " +
				"Channel: " + toString() +
				" contains " + samples + " samples.";
			// Code 11 marks the whole-channel limit; code 10 marks the per-temp-file limit in
			// getSamplesPerTempFile.
			Log.error (this, 11, msg);
			
			// Callers that total samples across channels propagate this instead of getting a
			// partial result.
			throw new Exception (msg);
		}

		// The cast keeps the value, since it is at most MAX_SAMPLES (32767).
		return (short) samples;
	}

	/**
	 * Determine the number of samples in the time range.
	 * 
	 * @param timeRange
	 * @param tempFile
	 * @return number of samples in the time range
	 * @throws Exception - too many samples in this range
	 */
	protected short getSamplesPerTempFile (TimeRange timeRange, DataConverterTempFile tempFile)
	throws Exception {
		// determine the number of samples in the current time range
		int numberOfSamples = tempFile.getNumberOfSamples (timeRange);

		// check if there are too many samples to fit into the header field
		if (numberOfSamples > MAX_SAMPLES) {

			// Same short limit as getSamplesPerTrace, checked here for a single temp file so
			// writeChannel never writes a header count that has wrapped.
			String msg = "Max number of samples (" + MAX_SAMPLES + ") exceeded.  " +
				"Channel: " + toString() +
				" contains " + numberOfSamples + " samples.";
			// Logged before throwing so the channel name reaches the log even if the caller
			// swallows the exception.
			Log.error (this, 10, msg);

			throw new Exception (msg);
		}

		// The cast keeps the value, since it is at most 32767.
		return (short) numberOfSamples;
	}

	/**
	 * 
	 * First time range that contains data...
	 * 
	 * @return first of the combined time ranges
	 * @throws Exception
	 */
	protected TimeRange getFirstTimeRange() throws Exception {
		
		// combine the time ranges to remove any overlaps
		LongRangeList<TimeRange> timeRanges = combineTimeRanges();
		
		// Only the earliest range after overlaps are merged; later ranges are ignored by callers
		// of this method.
		return timeRanges.get (0);
	}
	
	/**
	 * Used as the sample rate
	 * 
	 * @return number of microseconds between samples
	 */
	public short getSampleInterval()
	throws Exception {
		// get the first range in the list
		TimeRange timeRange = getFirstTimeRange();
		
		// get the temp file in the time range
		List<DataConverterTempFile> tempFiles = getTempFiles (timeRange);
		// The interval of the whole channel is taken from the first temp file of the first range,
		// so it stands for the channel only when containsMultipleSampleRates is false.
		DataConverterTempFile tempFile = tempFiles.get (0);
		
		return getSampleInterval (tempFile);
	}
	
	
	/**
	 * Loop through all the temp files and check to see if they contain multiple sample rates...
	 * 
	 * @return true if the temp files have more than one sample rate
	 * @throws Exception
	 */
	public boolean containsMultipleSampleRates()
	throws Exception {
		// Stays null until the first temp file is seen; with no temp files or a single one, the
		// method returns false.
		SampleRate sampleRate = null;
		
		Iterator<DataConverterTempFile> tempFilesItr = getTempFileMap().values().iterator();
		while (tempFilesItr.hasNext()){
			
			DataConverterTempFile tempFile = tempFilesItr.next();
			
			if (sampleRate == null) {
				// The first file's rate becomes the reference that every later file is compared
				// with.
				sampleRate = tempFile.getSampleRate();
				continue;
			}
			
			// Returns at the first mismatch without scanning the remaining files.
			if (sampleRate != tempFile.getSampleRate()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Calculate the number of microseconds between the samples.
	 * 
	 * @param tempFile
	 * @return number of microseconds between samples
	 */
	protected short getSampleInterval (DataConverterTempFile tempFile) {

		// Interval in microseconds is 1,000,000 divided by the rate, then truncated by the cast.
		// For example, 200 samples per second gives 5000 and 100 gives 10000.
		return (short)(1/tempFile.getSampleRate().getSampleRateAsDouble() * MICROSEC_PER_SEC);
	}

	/**
	 * Write the 240 byte header for a trace in the segy file.
	 *
	 * @param output output stream for segy file
	 * @param sequenceNumber sequence number of the trace
	 * @param numberOfSamples number of samples in trace
	 * @param sampleInterval number of microseconds between samples
	 * @param nanoseconds start time for data in trace
	 * @param serialNumber serial number written to the header
	 */
	protected void writeTraceHeader (DataConverterOutputStream output, int sequenceNumber, short numberOfSamples, short sampleInterval, long nanoseconds, int serialNumber)
	throws IOException {

		//---------------------------------------------------------------------
		// Trace Sequence Number within Line (bytes 1-4)
		//---------------------------------------------------------------------
		output.writeInt (sequenceNumber);

		//---------------------------------------------------------------------
		// Trace Sequence Number within SEGY File (bytes 5-8)
		//---------------------------------------------------------------------
		output.writeInt (sequenceNumber);

		//---------------------------------------------------------------------
		// Original Field Record Number (bytes 9-12)
		//---------------------------------------------------------------------
		output.writeInt (SEISMIC_DATA);

		//---------------------------------------------------------------------
		// Trace Number within Field Record (bytes 13-16)
		//---------------------------------------------------------------------
		output.writeInt (serialNumber);

		//---------------------------------------------------------------------
		// Energy Source Point Number (bytes 17-20)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Ensemble Number (bytes 21-24)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Trace Number within Ensemble (bytes 25-28)
		//---------------------------------------------------------------------
		output.writeInt (sequenceNumber);

		//---------------------------------------------------------------------
		// Trace Identification Code (bytes 29-30)
		//---------------------------------------------------------------------
		output.writeShort (SEISMIC_DATA);

		//---------------------------------------------------------------------
		// Number of vertically summed traces yielding this trace (bytes 31-32)
		//---------------------------------------------------------------------
		output.writeShort (PRODUCTION_DATA_USE);

		//---------------------------------------------------------------------
		// Number of horizontally summed traces yielding this trace (bytes 33-34)
		//---------------------------------------------------------------------
		output.writeShort (PRODUCTION_DATA_USE);

		//---------------------------------------------------------------------
		// Data Use (bytes 35-36)
		//---------------------------------------------------------------------
		output.writeShort (PRODUCTION_DATA_USE);

		//---------------------------------------------------------------------
		// Distance from Center of the Source Point to the Center of the
		// Receiver Group (negative if opposite to direction in which line
		// is shot) (bytes 37-40)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Receiver Group Elevation (all elevations above the Vertical
		// Datum are positive and below negative) (bytes 41-44)
		//---------------------------------------------------------------------
		output.writeInt (getGroupElevation());

		//---------------------------------------------------------------------
		// Surface Elevation at Source (bytes 45-48)
		//---------------------------------------------------------------------
		output.writeInt (getSourceElevation());

		//---------------------------------------------------------------------
		// Source Depth below Surface (positive number) (bytes 49-52)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Datum Elevation at Receiver Group (bytes 53-56)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Datum Elevation at Source (bytes 57-60)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Water Depth at Source (bytes 61-64)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Water Depth at Group (bytes 65-68)
		//---------------------------------------------------------------------
		output.writeInt (0);

		//---------------------------------------------------------------------
		// Scalar to be Applied to all Elevations and Depths specified in
		// Bytes 41-68 to give the True Value.
		// Scalar = 1, +10, +100, +1000, or +10,000.  If positive, scalar
		// is used as a multiplier; if negative, scalar is used as a divisor.
		// (bytes 69-70)
		//---------------------------------------------------------------------
		output.writeShort (SCALAR_ELEVATIONS);

		//---------------------------------------------------------------------
		// Scalar to be Applied to all Coordinates specified in Bytes
		// 73-88 to give the True Value.
		// Scalar = 1, +10, +100, +1000, or +10,000.  If positive, scalar is
		// used as a multiplier; if negative, scalar is used as a divisor.
		// (bytes 71-72)
		//---------------------------------------------------------------------
		output.writeShort (SCALAR_COORDINATES);

		//---------------------------------------------------------------------
		// Source Coordinate X (bytes 73-76)
		//---------------------------------------------------------------------
		output.writeInt (getSourceCoordinateX());

		//---------------------------------------------------------------------
		// Source Coordinate Y (bytes 77-80)
		//---------------------------------------------------------------------
		output.writeInt (getSourceCoordinateY());

		//---------------------------------------------------------------------
		// Group Coordinate X (bytes 81-84)
		//---------------------------------------------------------------------
		output.writeInt (getGroupCoordinateX());

		//---------------------------------------------------------------------
		// Group Coordinate Y (bytes 85-88)
		//---------------------------------------------------------------------
		output.writeInt (getGroupCoordinateY());

		//---------------------------------------------------------------------
		// Coordinate Units (bytes 89-90)
		// 1 = Length(meters or feet)
		// 2 = Seconds of arc
		// 3 = Decimal degrees
		// 4 = Degrees, minutes, seconds (DMS)
		//---------------------------------------------------------------------
		output.writeShort (COORDINATE_UNITS_SECONDS_OF_ARC);

		//---------------------------------------------------------------------
		// Weathering Velocity (bytes 91-92)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Subweathering Velocity (bytes 93-94)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Uphole Time at Source in milliseconds (bytes 95-96)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Uphole Time at Group in milliseconds (bytes 97-98)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Source Static Correction in milliseconds  (bytes 99-100)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Group Static Correction in milliseconds (bytes 101-102)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Total Static Applied in milliseconds (bytes 103-104)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Lag Time A in milliseconds (bytes 105-106)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Lag Time B in milliseconds (bytes 107-108)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Delay Recording Time (bytes 109-110)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Mute Time - Start in milliseconds (bytes 111-112)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Mute Time - End in milliseconds (bytes 113-114)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Number of samples in this trace (bytes 115-116)
		//---------------------------------------------------------------------
		output.writeShort (numberOfSamples);

		//---------------------------------------------------------------------
		// Sample Interval in microseconds in this trace (bytes 117-118)
		//---------------------------------------------------------------------
		output.writeShort (sampleInterval);

		//---------------------------------------------------------------------
		// Gain type of field instruments (bytes 119-120)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Instrument Gain Constant in dB (bytes 121-122)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Instrument Early or Initial Gain in dB (bytes 123-124)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Correlated (bytes 125-126)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Sweep Frequency at Start in Hz (bytes 127-128)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Sweep Frequency at End in Hz (bytes 129-130)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Sweep Length in ms (bytes 131-132)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Sweep Type (bytes 133-134)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Sweep Trace Taper Length at Start in ms (bytes 135-136)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Sweep Trace Taper Length at End in ms (bytes 137-138)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Taper Type (bytes 139-140)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Alias Filter Frequency in Hz (bytes 141-142)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Alias Filter Slope in db/octave (bytes 143-144)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Notch Filter Frequency in Hz (bytes 145-146)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Notch Filter Slope in db/octave (bytes 147-148)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Low Cut Frequency in Hz (bytes 149-150)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// High Cut Frequency in Hz (bytes 151-152)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Low Cut Slope in db/octave (bytes 153-154)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// High Cut Slope in db/octave (bytes 155-156)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Year Data Recorded (bytes 157-158)
		//---------------------------------------------------------------------
		Calendar calendar = new GregorianCalendar();
		// The calendar holds whole milliseconds, so the sub-millisecond part of the start time is
		// recovered from the nanoseconds further down.
		calendar.setTimeInMillis (nanoseconds / NS_PER_MILLISEC);
		// Changing the zone after setting the instant keeps the instant, and the fields read below
		// are then taken in GMT, matching the UTC time basis code written in bytes 167-168.
		calendar.setTimeZone (TimeZone.getTimeZone (TIME_ZONE));
		// Year, day of year, hour, minute and second all come from this one calendar, so they
		// describe the same instant.
		output.writeShort ((short) calendar.get(Calendar.YEAR));

		//---------------------------------------------------------------------
		// Day of Year (bytes 159-160)
		//---------------------------------------------------------------------
		output.writeShort ((short) calendar.get(Calendar.DAY_OF_YEAR));

		//---------------------------------------------------------------------
		// Hour of Day (24-hour clock) (bytes 161-162)
		//---------------------------------------------------------------------
		output.writeShort ((short) calendar.get(Calendar.HOUR_OF_DAY));

		//---------------------------------------------------------------------
		// Minute of Hour (bytes 163-164)
		//---------------------------------------------------------------------
		output.writeShort ((short) calendar.get(Calendar.MINUTE));

		//---------------------------------------------------------------------
		// Second of Minute (bytes 165-166)
		//---------------------------------------------------------------------
		output.writeShort ((short) calendar.get(Calendar.SECOND));

		//---------------------------------------------------------------------
		// Time Basis Code (UTC = 4) (bytes 167-168)
		//---------------------------------------------------------------------
		output.writeShort (UTC);

		//---------------------------------------------------------------------
		// Trace Weighting Factor.  (bytes 169-170)
		//---------------------------------------------------------------------
		output.writeShort (UNKNOWN);

		//---------------------------------------------------------------------
		// Geophone Group Number of Roll Switch position One (bytes 171-172)
		//---------------------------------------------------------------------
		output.writeShort (UNKNOWN);

		//---------------------------------------------------------------------
		// Geophone Group Number of Trace Number One within original
		// field record (bytes 173-174)
		//---------------------------------------------------------------------
		output.writeShort (UNKNOWN);

		//---------------------------------------------------------------------
		// Geophone Group Number of Last Trace within original field
		// record (bytes 175-176)
		//---------------------------------------------------------------------
		output.writeShort (UNKNOWN);

		//---------------------------------------------------------------------
		// Gap size (bytes 177-178)
		//---------------------------------------------------------------------
		output.writeShort (UNKNOWN);

		//---------------------------------------------------------------------
		// Overtravel Taper Code (bytes 179-180)
		//---------------------------------------------------------------------
		output.writeShort (UNKNOWN);

		// Microseconds below the whole millisecond. For example, 12,345,678,901 ns is 12,345 ms,
		// leaving 678,901 ns, which is 678 µs; the fraction of a microsecond is dropped.
		long microSecsOnly = (nanoseconds - (calendar.getTimeInMillis() * NS_PER_MILLISEC)) / NS_PER_MICROSEC;
		// The millisecond of the second times 1000, plus the leftover microseconds. In the
		// example, 345 × 1000 + 678 = 345,678 µs, which always stays below 1,000,000.
		long microSecs = (calendar.get (Calendar.MILLISECOND) * MICROSEC_PER_MILLISEC) + microSecsOnly;

		//---------------------------------------------------------------------
		// Microseconds of data recorded (bytes 181-184)
		//---------------------------------------------------------------------
		output.writeInt ((int) microSecs);

		//---------------------------------------------------------------------
		// Unused (bytes 185-220)
		//---------------------------------------------------------------------
		output.writeShort ((short) 0);
		// With the write above, these writes take exactly 36 bytes (12 shorts, 3 ints), so the
		// name fields start at byte 221; any change here must keep that total.
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);
		output.writeInt (0);
		output.writeInt (0);
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);
		output.writeInt (0);
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);
		output.writeShort ((short) 0);

		//---------------------------------------------------------------------
		// Network Code/Serial Number (bytes 221-224)
		//---------------------------------------------------------------------
		output.writeString (String.valueOf (serialNumber), NAME_LENGTH);

		//---------------------------------------------------------------------
		// Network Code (bytes 225-228)
		//---------------------------------------------------------------------
		output.writeString (EMPTY_STRING, NAME_LENGTH);

		//---------------------------------------------------------------------
		// Station Name (bytes 229-232)
		//---------------------------------------------------------------------
		output.writeString (getStationName(), NAME_LENGTH);

		//---------------------------------------------------------------------
		// Location Identifier (bytes 233-236)
		//---------------------------------------------------------------------
		output.writeString (EMPTY_STRING, NAME_LENGTH);

		//---------------------------------------------------------------------
		// Channel Identifier (bytes 237-240)
		//---------------------------------------------------------------------
		output.writeString (getChannelName(), NAME_LENGTH);
	}

	/**
	 * Elevations are stored in the segy header multiplied by the segy
	 * elevation scalar.
	 *
	 * @return group elevation adjusted by the scalar
	 */
	private int getGroupElevation() {

		// multiply by scalar
		return getStationLocation().getAltitude() * SCALAR_ELEVATIONS;
	}

	/**
	 * Given the number of seconds of arc, convert it to an int that represents the
	 * number of seconds of arc multiplied by the segy scalar.  Ie. if the segy scalar
	 * is 1000 and the actual coordinate is 123.456789 seconds of arc, this method
	 * returns 123457.
	 *
	 * @param secondsOfArc decimal number of seconds of arc
	 * @return number of seconds of arc multiplied by the segy scalar and rounded
	 *         to an int
	 */
	protected int getScalarCoordinatesOfSecondsOfArc (double secondsOfArc) {

		// multiply the coordinates by GET_TO_SCALAR_COORDINATES
		double scaledCoordinate = secondsOfArc * GET_TO_SCALAR_COORDINATES;

		// round the result
		scaledCoordinate += (secondsOfArc < 0) ? -0.5 : 0.5;

		// Half a unit is added away from zero and the cast truncates toward zero, so the value is
		// rounded half away from zero. For example, -123.4567 arc seconds becomes -123456.7, then
		// -123457.2, then -123457. Even 180 degrees (648,000 arc seconds) times 1000 fits in an
		// int.
		return (int) scaledCoordinate;
	}

	/**
	 * Get the group X (longitude) coordinate in Seg-Y format (int seconds of arc
	 * multiplied by scalar) for the station.
	 *
	 * @return group X coordinate
	 */
	private int getGroupCoordinateX() {

		// SCALAR_COORDINATES (-1000) in the header tells readers to divide by 1000, which undoes
		// GET_TO_SCALAR_COORDINATES; the two constants must change together.
		return getScalarCoordinatesOfSecondsOfArc (getStationLocation().getLongitudeSecondsOfArc());
	}

	/**
	 * Get the group Y (latitude) coordinate in Seg-Y format (int seconds of arc
	 * multiplied by scalar) for the station.
	 *
	 * @return group Y coordinate
	 */
	private int getGroupCoordinateY() {

		// The latitude goes through the same scaling and rounding as the longitude, so the same
		// header scalar applies to both.
		return getScalarCoordinatesOfSecondsOfArc (getStationLocation().getLatitudeSecondsOfArc());
	}

	/**
	 * Elevations are stored in the segy header multiplied by the segy
	 * elevation scalar.
	 *
	 * @return source elevation adjusted by the scalar, 0 if there is no shot location
	 */
	private int getSourceElevation() {

		// 0 is the value written when no shot location is known.
		int elevation = 0;

		// use the shot point if one is available
		Position shotPoint = getShotLocation();
		if (shotPoint != null) {

			// multiply by SCALAR_ELEVATIONS
			elevation = shotPoint.getAltitude() * SCALAR_ELEVATIONS;
		}

		return elevation;
	}

	/**
	 * Get the source X (longitude) coordinate in Seg-Y format (int seconds of arc
	 * multiplied by scalar) for the station.
	 *
	 * @return source X coordinate
	 */
	private int getSourceCoordinateX() {

		int longitudeSecondsOfArc = 0;

		// use the shot point if one is available
		Position shotPoint = getShotLocation();
		// Without a shot location the source X field is 0, which still decodes to 0 through the
		// -1000 scalar.
		if (shotPoint != null) {
			
			longitudeSecondsOfArc = getScalarCoordinatesOfSecondsOfArc (shotPoint.getLongitudeSecondsOfArc());
		}

		return longitudeSecondsOfArc;
	}

	/**
	 * Get the source Y (latitude) coordinate in Seg-Y format (int seconds of arc
	 * multiplied by scalar) for the station.
	 *
	 * @return source Y coordinate
	 */
	private int getSourceCoordinateY() {

		int latitudeSecondsOfArc = 0;

		// use the shot point if one is available
		Position shotPoint = getShotLocation();
		// Without a shot location the source Y field is 0, the same as source X.
		if (shotPoint != null) {
			
			latitudeSecondsOfArc = getScalarCoordinatesOfSecondsOfArc (shotPoint.getLatitudeSecondsOfArc());
		}

		return latitudeSecondsOfArc;
	}	
	
	
	/**
	 * Compare by station name followed by channel name
	 * 
	 */
	@Override
	public int compareTo (ToSegyChannel otherToSegyChannel) {
		// The names are joined with no separator, so different splits of the same characters (for
		// example "AB"+"C" and "A"+"BC") compare as equal.
		String channel1Comparator = getStationName() + this.getChannelName(); 
		String channel2Comparator = otherToSegyChannel.getStationName() + otherToSegyChannel.getChannelName();
		
		return channel1Comparator.compareTo (channel2Comparator);
	}

	// ----- getters and setters -------------------------------------------------------
	
	private Position getStationLocation(){
		return m_stationLocation;
	}

	private void setStationLocation (Position stationLocation){
		m_stationLocation = stationLocation;
	}

	private int getSerialNumber(){
		return m_serialNumber;
	}

	private void setSerialNumber (int serialNumber){
		m_serialNumber = serialNumber;
	}
	
	public Position getShotLocation(){
		return m_shotLocation;
	}

	/**
	 * The shot location can be replaced after construction; headers read whatever is set when they
	 * are written.
	 */
	public void setShotLocation (Position shotLocation){
		m_shotLocation = shotLocation;
	}


}
