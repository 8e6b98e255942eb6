package ca.syberia.miniSeed.blockettes;

/**
 * The SEED codes that name one channel: network, station, location and channel.
 */
public class ComponentId
{
    private final String m_network;

    private final String m_station;

    private final String m_location;

    private final String m_channel;

    /**
     * Constructor.
     * @param network - the network code
     * @param station - the station code
     * @param location - the location code
     * @param channel - the channel code
     */
    public ComponentId(String network, String station, String location, String channel)
    {
        m_network = network;
        m_station = station;
        m_location = location;
        m_channel = channel;
    }

    /**
     * Get the network code.
     * @return the network code
     */
    public String getNetwork()
    {
        return m_network;
    }

    /**
     * Get the station code.
     * @return the station code
     */
    public String getStation()
    {
        return m_station;
    }

    /**
     * Get the channel code.
     * @return the channel code
     */
    public String getChannel()
    {
        return m_channel;
    }

    /**
     * The codes as text.
     * @return NET.STA.LOC.CHA
     */
    @Override
    public String toString()
    {
        return m_network + "." + m_station + "." + m_location + "." + m_channel;
    }
}
