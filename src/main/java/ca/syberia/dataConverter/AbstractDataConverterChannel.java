package ca.syberia.dataConverter;

import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Time;
import ca.syberia.util.seismic.SampleRate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One channel of a station: its samples are kept in temp files, one per sample rate and period of
 * getMaxTimeInFile() seconds, until the output format writes them.
 */
public abstract class AbstractDataConverterChannel
{

    private final ComponentId m_componentId;

    // temp files by period and rate
    private final Map<String, DataConverterTempFile> m_tempFiles = new LinkedHashMap<String, DataConverterTempFile>();

    /**
     * Constructor.
     *
     * @param componentId - the codes of the channel
     */
    public AbstractDataConverterChannel(ComponentId componentId)
    {
        m_componentId = componentId;
    }

    /**
     * Name of the output format - to be used in error messages
     *
     * @return name of output format
     */
    public abstract String getDataFormatName();

    /**
     * Maximum time the channel can contain in a single temporary file
     *
     * @return maximum time in a temporary file, in seconds
     */
    public abstract int getMaxTimeInFile();

    /**
     * Create the temp file of a period and rate.
     *
     * @param sampleRate - the rate
     * @param startTimeInNS - the start of the period
     * @param channel - this channel
     * @param numberOfSeconds - the length of the period
     * @return the new temp file
     * @throws Exception if the file cannot be created
     */
    public abstract DataConverterTempFile createTempFile(SampleRate sampleRate, long startTimeInNS,
            AbstractDataConverterChannel channel, int numberOfSeconds) throws Exception;

    /**
     * Add the samples of a record, split at the period boundaries into the temp files of their
     * periods.
     *
     * @param startTime - the time of the first sample in nanoseconds
     * @param sampleRate - the rate of the samples
     * @param samples - the samples
     * @throws Exception if the samples cannot be stored
     */
    public void addData(long startTime, SampleRate sampleRate, int[] samples) throws Exception
    {
        double interval = sampleRate.getSampleIntervalInNanos();
        int first = 0;
        while (first < samples.length)
        {
            long time = startTime + Math.round(first * interval);
            long period = calculateTempFileTime(Time.nanosToSeconds(time));
            long periodEnd = (period + getMaxTimeInFile()) * Time.NANOS_PER_SECOND;
            int next = first + 1;
            while (next < samples.length && startTime + Math.round(next * interval) < periodEnd)
            {
                next++;
            }
            getTempFile(period, sampleRate).addSamples(time, samples, first, next - first);
            first = next;
        }
    }

    /**
     * Get the start of the period that holds a time.
     *
     * @param seconds - the time in seconds
     * @return the start of its period in seconds
     */
    public long calculateTempFileTime(long seconds)
    {
        return seconds - seconds % getMaxTimeInFile();
    }

    /**
     * Get all temp files.
     *
     * @return the temp files by period and rate
     */
    public Map<String, DataConverterTempFile> getTempFileMap()
    {
        return m_tempFiles;
    }

    /**
     * Get the temp files of a period, one per rate.
     *
     * @param period - the start of the period in seconds
     * @return the temp files of the period
     */
    public List<DataConverterTempFile> getTempFiles(long period)
    {
        List<DataConverterTempFile> tempFiles = new ArrayList<DataConverterTempFile>();
        for (DataConverterTempFile tempFile : m_tempFiles.values())
        {
            if (tempFile.getStartTime() == period * Time.NANOS_PER_SECOND)
            {
                tempFiles.add(tempFile);
            }
        }
        return tempFiles;
    }

    /**
     * Get the temp files whose period overlaps a time range.
     *
     * @param timeRange - the time range
     * @return the temp files that overlap it
     */
    public List<DataConverterTempFile> getTempFiles(TimeRange timeRange)
    {
        List<DataConverterTempFile> tempFiles = new ArrayList<DataConverterTempFile>();
        for (DataConverterTempFile tempFile : m_tempFiles.values())
        {
            if (tempFile.getStartTime() < timeRange.getEnd() && timeRange.getStart() < tempFile.getEndTime())
            {
                tempFiles.add(tempFile);
            }
        }
        return tempFiles;
    }

    /**
     * Get the temp file of a rate whose period holds the start of a time range. When the channel
     * has no data there, an empty one is made, whose samples read 0.
     *
     * @param timeRange - the time range
     * @param sampleRate - the rate
     * @return the temp file
     * @throws Exception if the file cannot be created
     */
    public DataConverterTempFile getTempFile(TimeRange timeRange, SampleRate sampleRate) throws Exception
    {
        return getTempFile(calculateTempFileTime(Time.nanosToSeconds(timeRange.getStart())), sampleRate);
    }

    /**
     * Get the temp file of a period and rate, made by createTempFile when missing.
     */
    private DataConverterTempFile getTempFile(long period, SampleRate sampleRate) throws Exception
    {
        String key = period + "/" + sampleRate.getSampleRateAsDouble();
        DataConverterTempFile tempFile = m_tempFiles.get(key);
        if (tempFile == null)
        {
            tempFile = createTempFile(sampleRate, period * Time.NANOS_PER_SECOND, this, getMaxTimeInFile());
            m_tempFiles.put(key, tempFile);
        }
        return tempFile;
    }

    /**
     * Get all the time ranges of the channel's data by start, touching or overlapping ones
     * merged, but not across temp files that keep their ranges separate.
     *
     * @return the combined time ranges
     */
    public LongRangeList<TimeRange> combineTimeRanges()
    {
        LongRangeList<TimeRange> combined = new LongRangeList<TimeRange>();
        LongRangeList<TimeRange> shared = new LongRangeList<TimeRange>();
        for (DataConverterTempFile tempFile : m_tempFiles.values())
        {
            if (tempFile.keepTempFilesAsSeparateRanges())
            {
                combined.addAll(merge(tempFile.getTimeRanges()));
            }
            else
            {
                shared.addAll(tempFile.getTimeRanges());
            }
        }
        combined.addAll(merge(shared));
        return combined;
    }

    /**
     * Merge touching or overlapping ranges.
     *
     * @param timeRanges - ranges by start
     * @return the merged ranges by start
     */
    private static LongRangeList<TimeRange> merge(LongRangeList<TimeRange> timeRanges)
    {
        LongRangeList<TimeRange> merged = new LongRangeList<TimeRange>();
        for (TimeRange timeRange : timeRanges)
        {
            int last = merged.size() - 1;
            if (last >= 0 && timeRange.getStart() <= merged.get(last).getEnd())
            {
                merged.set(last, new InclusiveExclusiveTimeRange(merged.get(last).getStart(),
                        Math.max(merged.get(last).getEnd(), timeRange.getEnd())));
            }
            else
            {
                merged.add(timeRange);
            }
        }
        return merged;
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

    /**
     * Get the channel name.
     *
     * @return the channel code
     */
    public String getChannelName()
    {
        return m_componentId.getChannel();
    }

    /**
     * The channel as text.
     *
     * @return the component id, NET.STA.LOC.CHA
     */
    @Override
    public String toString()
    {
        return m_componentId.toString();
    }
}
