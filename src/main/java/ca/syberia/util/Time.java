package ca.syberia.util;

/**
 * Time conversions. All times are nanoseconds since 1970 UTC.
 */
public final class Time
{
    /** Nanoseconds in a second. */
    public static final long NANOS_PER_SECOND = 1000000000L;

    private Time()
    {
    }

    /**
     * Convert nanoseconds to whole seconds.
     * @param nanoseconds - nanoseconds since 1970
     * @return the whole seconds, the fraction dropped
     */
    public static long nanosToSeconds(long nanoseconds)
    {
        return nanoseconds / NANOS_PER_SECOND;
    }
}
