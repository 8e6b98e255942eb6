package ca.syberia.range;

/**
 * A span of time in nanoseconds since 1970 UTC.
 */
public interface TimeRange
{
    /**
     * Get the start.
     * @return the start time in nanoseconds
     */
    long getStart();

    /**
     * Get the end.
     * @return the end time in nanoseconds
     */
    long getEnd();
}
