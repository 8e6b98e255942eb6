package ca.syberia.dataConverter;

import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.TimeRange;
import ca.syberia.util.seismic.SampleRate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One station: its channels, made by createChannel as their records arrive, and the time range of
 * all its data.
 *
 * @param <C> the type of channel
 */
public abstract class AbstractDataConverterStation<C extends AbstractDataConverterChannel>
{
    private final ComponentId m_componentId;

    private TimeRange m_timeRange;

    // channels by component id, in the order they were made
    private final Map<String, C> m_channels = new LinkedHashMap<String, C>();

    /**
     * Constructor.
     *
     * @param componentId - the codes of the record that made the station
     * @param timeRange - the time range of that record
     */
    public AbstractDataConverterStation(ComponentId componentId, TimeRange timeRange)
    {
        m_componentId = componentId;
        m_timeRange = timeRange;
    }

    /**
     * Create a channel of this station.
     *
     * @param componentId - the codes of the channel
     * @return the new channel
     */
    public abstract C createChannel(ComponentId componentId);

    /**
     * Hand a record's samples to its channel and widen the station's time range.
     *
     * @param componentId - the codes of the record
     * @param timeRange - the time range of the record
     * @param sampleRate - the rate of the samples
     * @param samples - the samples
     * @throws Exception if the samples cannot be stored
     */
    public void addRecord(ComponentId componentId, TimeRange timeRange, SampleRate sampleRate, int[] samples)
    throws Exception
    {
        C channel = m_channels.get(componentId.toString());
        if (channel == null)
        {
            channel = createChannel(componentId);
            m_channels.put(componentId.toString(), channel);
        }
        channel.addData(timeRange.getStart(), sampleRate, samples);
        m_timeRange = new InclusiveExclusiveTimeRange(Math.min(m_timeRange.getStart(), timeRange.getStart()),
                                                      Math.max(m_timeRange.getEnd(), timeRange.getEnd()));
    }

    /**
     * Get the channels.
     *
     * @return the channels by component id, in the order they were made
     */
    public Map<String, C> getChannels()
    {
        return m_channels;
    }

    /**
     * Get the time range of all the station's data.
     *
     * @return the time range
     */
    public TimeRange getTimeRange()
    {
        return m_timeRange;
    }

    /**
     * Get the network name.
     *
     * @return the network code
     */
    public String getNetworkName()
    {
        return m_componentId.getNetwork();
    }

    /**
     * Get the station name.
     *
     * @return the station code
     */
    public String getStationName()
    {
        return m_componentId.getStation();
    }
}
