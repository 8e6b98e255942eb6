package ca.syberia.range;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of ranges kept in order of their start.
 *
 * @param <T> the type of range
 */
public class LongRangeList<T extends TimeRange> extends ArrayList<T>
{
    /**
     * Add a range in its place by start, after any range with the same start.
     * @param range - the range to add
     * @return true
     */
    @Override
    public boolean add(T range)
    {
        int index = size();
        while (index > 0 && get(index - 1).getStart() > range.getStart())
        {
            index--;
        }
        super.add(index, range);
        return true;
    }

    /**
     * Add ranges, each in its place by start.
     * @param ranges - the ranges to add
     * @return true if any range was added
     */
    @Override
    public boolean addAll(Collection<? extends T> ranges)
    {
        for (T range : ranges)
        {
            add(range);
        }
        return !ranges.isEmpty();
    }
}
