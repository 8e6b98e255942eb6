package ca.syberia.geographic;

/**
 * A position on the earth.
 */
public class Position
{
    private static final double SECONDS_PER_DEGREE = 3600;

    private final double m_latitude;

    private final double m_longitude;

    private final int m_altitude;

    /**
     * Constructor.
     * @param latitude - latitude in degrees
     * @param longitude - longitude in degrees
     * @param altitude - altitude in metres
     */
    public Position(double latitude, double longitude, int altitude)
    {
        m_latitude = latitude;
        m_longitude = longitude;
        m_altitude = altitude;
    }

    /**
     * Get the latitude in seconds of arc.
     * @return the latitude in degrees times 3600
     */
    public double getLatitudeSecondsOfArc()
    {
        return m_latitude * SECONDS_PER_DEGREE;
    }

    /**
     * Get the longitude in seconds of arc.
     * @return the longitude in degrees times 3600
     */
    public double getLongitudeSecondsOfArc()
    {
        return m_longitude * SECONDS_PER_DEGREE;
    }

    /**
     * Get the altitude.
     * @return the altitude in metres
     */
    public int getAltitude()
    {
        return m_altitude;
    }
}
