package ca.syberia.range;

/**
 * The time range [start, end): the start is in the range, the end is not.
 */
public class InclusiveExclusiveTimeRange implements TimeRange
{
    private final long m_start;

    private final long m_end;

    /**
     * Constructor.
     * @param start - the first time in the range, in nanoseconds
     * @param end - the first time after the range, in nanoseconds
     */
    public InclusiveExclusiveTimeRange(long start, long end)
    {
        m_start = start;
        m_end = end;
    }

    /**
     * Get the start.
     * @return the start time in nanoseconds
     */
    public long getStart()
    {
        return m_start;
    }

    /**
     * Get the end.
     * @return the end time in nanoseconds, not in the range
     */
    public long getEnd()
    {
        return m_end;
    }
}
