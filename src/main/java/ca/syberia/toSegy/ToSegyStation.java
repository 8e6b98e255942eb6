package ca.syberia.toSegy;

import ca.syberia.dataConverter.AbstractDataConverterStation;
import ca.syberia.dataConverter.DataConverterOutputStream;
import ca.syberia.geographic.Position;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Station class used to contain and write segy station header
 * and data for multiple channels.
 */
public class ToSegyStation extends AbstractDataConverterStation<ToSegyChannel> implements Comparable<ToSegyStation>
{
    // location of station where the data was acquired
    private Position m_stationLocation;
    
    // location of seismic energy source (station coming up)
    private Position m_shotLocation;
    
    // serial number stored as a string in the segy header
    private int m_serialNumber;

    /**
     * Constructor
     * 
     * @param componentId
     * @param stationLocation
     * @param shotLocation
     * @param serialNumber serial number written to the trace headers
     * @param timeRange
     */
	public ToSegyStation (ComponentId componentId, Position stationLocation, Position shotLocation, int serialNumber, TimeRange timeRange)
	{
		// The component id and time range are passed to the base class, which keeps the channels
		// that createChannel builds.
		super (componentId, timeRange);
		
		// Stored so that every channel created later gets the same station location, shot location
		// and serial number.
		setStationLocation (stationLocation);
		setShotLocation (shotLocation);
		setSerialNumber (serialNumber);
	}
	
	
	/* (non-Javadoc)
	 * @see ca.syberia.dataConverter.AbstractDataConverterStation#createChannel(ca.syberia.miniSeed.blockettes.ComponentId)
	 */
	@Override
	public ToSegyChannel createChannel (ComponentId componentId) {
		
		// All channels of this station share these values, so their trace headers carry the same
		// coordinates, elevations and serial number.
		return new ToSegyChannel (componentId, getStationLocation(), getShotLocation(), getSerialNumber());
	}
	
	/**
	 * Write the channel data of the station to the segy file.
	 *
	 * @param output output stream for segy file
	 * @param startingSequenceNumber sequence number of the first trace for this station
	 * @param timeRange time range for which data is to be written
	 * @param sampleInterval number of microseconds between samples
	 * @return sequence number of first trace for next station (ie. the sequence
	 *         number where this station's traces end + 1).
	 * @throws Exception
	 */
	public int writeStation (DataConverterOutputStream output, int startingSequenceNumber, TimeRange timeRange, short sampleInterval)
	throws Exception {

		//-------------------------------------------------------------------------
		// write the station channel data
		//-------------------------------------------------------------------------

		int sequenceNumber = startingSequenceNumber;
		
		// sort the channels into alphabetical order
		Iterator<ToSegyChannel> channelIterator = getChannelsSorted().iterator();
		// Channels are visited in station-then-channel name order, which fixes the order in which
		// their traces get sequence numbers.
		while (channelIterator.hasNext()) {
			
			ToSegyChannel channel = channelIterator.next();
			
			// A channel with mixed rates is logged and skipped without using any sequence numbers.
			if (channel.containsMultipleSampleRates()) {
				String msg = channel.toString() + " will not be written out to the SEGY file because it contains" +
																					" multiple sample intervals.";
				Log.info (this, 50, msg);
				continue;
			}
			
			// skip channels that don't have the requested sample interval
			if (channel.getSampleInterval() != sampleInterval)
			{
				// Every trace in the file must share the caller's sample interval; a channel with
				// a different interval is logged and left out.
				String msg = channel.toString() + " will not be written out to the SEGY file because the" +
				" sample interval is: " + channel.getSampleInterval() + " instead of: " + sampleInterval + ".";
				
				Log.info (this, 51, msg);
				
				continue;
			}

			// write out the data for the channel and get the sequence number for the next channel
			sequenceNumber = channel.writeChannel (output, sequenceNumber, timeRange);
		}

		// This equals startingSequenceNumber when every channel was skipped.
		return sequenceNumber;
	}

	/**
	 * Return the channels in alphabetical order based on the comparable method.
	 * 
	 * @return List of ToSegyChannel...
	 * 
	 */
	protected List<ToSegyChannel> getChannelsSorted()
	{
		// The sort works on a copy, so the order of the channel map is left unchanged.
		List<ToSegyChannel> channelList = new ArrayList<ToSegyChannel> (getChannels().values());
		Collections.sort (channelList);
		return channelList;
	}

	/**
	 * Calculate the number of traces produced by the station.  This is the
	 * sum of the traces of the channels with the given sample interval.
	 *
	 * @param sampleInterval number of microseconds between samples
	 * @return number of traces in the segy file generated from this station
	 */
	public short getNumberOfTraces (short sampleInterval)
	throws Exception {

		short numberOfTraces = 0;

		for (ToSegyChannel channel : getChannels().values()) {
			
			// only count channels with the requested sample interval
			if (channel.getSampleInterval() == sampleInterval) {
				
				// increment for each trace in channel
				numberOfTraces += channel.getNumberOfTraces();
			}
		}

		return numberOfTraces;
	}

	/**
	 * This method finds the largest number of samples per trace for all the channels in 
	 * the station that have the given sample interval.
	 *
	 * @param sampleInterval number of microseconds between samples
	 * @return number of samples in each trace for this station
	 */
	public short getSamplesPerTrace (short sampleInterval)
	throws Exception {

		// iterate through channels and find the highest number of samples per trace
		int samples = 0;

		for (ToSegyChannel channel : getChannels().values()) {
			
			if (channel.getSampleInterval() == sampleInterval)
			{
				// This is the largest channel, not the sum, and each channel is already capped at
				// 32767 by getSamplesPerTrace.
				samples = Math.max (samples, channel.getSamplesPerTrace());
			}
		}

		// The cast keeps the value, because every channel count is at most 32767.
		return (short) samples;
	}
	
	/**
	 * Use the first channels sample interval...
	 * 
	 * @return sample interval in microseconds
	 * @throws Exception
	 */
	public short getSampleInterval()
	throws Exception {
		// get the first channel
		ToSegyChannel channel = getFirstChannel();

		// Which channel this is depends on the map's iteration order, not on the name order.
		return channel.getSampleInterval();
	}
	
	/**
	 * Get the first channel in the station without regard to the order
	 *  
	 * @return first channel
	 */
	private ToSegyChannel getFirstChannel (){
		
		// get the first channel
		// Throws NoSuchElementException when the station has no channels, so at least one channel
		// must exist.
		return getChannels().values().iterator().next();
	}
	
	
	
	/**
	 * Compare by network name followed by station name
	 * 
	 */
	public int compare (Object obj1, Object obj2) {
		
		// Both arguments must be ToSegyStation objects, or these casts throw ClassCastException.
		ToSegyStation station1 = (ToSegyStation) obj1;
		ToSegyStation station2 = (ToSegyStation) obj2;

		String station1Comparator = station1.getNetworkName() + station1.getStationName(); 
		String station2Comparator = station2.getNetworkName() + station2.getStationName();

		return station1Comparator.compareTo (station2Comparator);		
	}
	
	/**
	 * Compare by network name followed by station name
	 * 
	 */
	@Override
	public int compareTo (ToSegyStation otherToSegyStation) {
		// Same ordering as compare(Object, Object): network and station names joined with no
		// separator.
		String station1Comparator = getNetworkName() + this.getStationName(); 
		String station2Comparator = otherToSegyStation.getNetworkName() + otherToSegyStation.getStationName();

		return station1Comparator.compareTo (station2Comparator);		
	}

	// ----- getters and setters -------------------------------------------------------
	
	protected Position getStationLocation(){
		return m_stationLocation;
	}

	private void setStationLocation (Position stationLocation){
		m_stationLocation = stationLocation;
	}

	protected Position getShotLocation(){
		return m_shotLocation;
	}

	private void setShotLocation (Position shotLocation){
		m_shotLocation = shotLocation;
	}

	protected int getSerialNumber(){
		return m_serialNumber;
	}

	private void setSerialNumber (int serialNumber){
		m_serialNumber = serialNumber;
	}
}
