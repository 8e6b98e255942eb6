package ca.syberia.util.seismic;

import ca.syberia.util.Time;

import java.util.HashMap;
import java.util.Map;

/**
 * A sample rate in samples per second. There is one shared instance per rate, so two rates can be
 * compared with == and !=.
 */
public final class SampleRate
{
    private static final Map<Double, SampleRate> RATES = new HashMap<Double, SampleRate>();

    private final double m_samplesPerSecond;

    private SampleRate(double samplesPerSecond)
    {
        m_samplesPerSecond = samplesPerSecond;
    }

    /**
     * Get the shared instance for a rate.
     * @param samplesPerSecond - the rate in samples per second
     * @return the one instance of that rate
     */
    public static synchronized SampleRate valueOf(double samplesPerSecond)
    {
        return RATES.computeIfAbsent(samplesPerSecond, SampleRate::new);
    }

    /**
     * Get the rate.
     * @return the rate in samples per second
     */
    public double getSampleRateAsDouble()
    {
        return m_samplesPerSecond;
    }

    /**
     * Get the time between samples.
     * @return the interval in nanoseconds
     */
    public double getSampleIntervalInNanos()
    {
        return Time.NANOS_PER_SECOND / m_samplesPerSecond;
    }
}
