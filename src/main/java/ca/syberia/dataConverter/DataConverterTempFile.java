package ca.syberia.dataConverter;

import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.LongRangeList;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Time;
import ca.syberia.util.seismic.SampleRate;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * The samples of one channel at one rate for one period, kept on disk until they are written out.
 * The file holds one int slot per sample on the grid start + k x interval; slots never written
 * read 0.
 */
public class DataConverterTempFile implements Comparable<DataConverterTempFile>
{
    private static final int BYTES_PER_SAMPLE = 4;


    private final SampleRate m_sampleRate;

    // start of the period in nanoseconds
    private final long m_startTime;

    private final int m_fileLengthInSeconds;

    private final File m_file;

    private final RandomAccessFile m_data;

    // the time ranges this file holds data for
    private final LongRangeList<TimeRange> m_timeRanges = new LongRangeList<TimeRange>();

    /**
     * Constructor: creates the file on disk.
     *
     * @param sampleRate - the rate of the samples
     * @param startTimeInNS - the start of the period
     * @param channel - the channel whose samples are kept
     * @param fileLengthInSeconds - the length of the period
     * @throws Exception if the file cannot be created
     */
    public DataConverterTempFile(SampleRate sampleRate, long startTimeInNS, AbstractDataConverterChannel channel,
                                 int fileLengthInSeconds) throws Exception
    {
        m_sampleRate = sampleRate;
        m_startTime = startTimeInNS;
        m_fileLengthInSeconds = fileLengthInSeconds;
        m_file = File.createTempFile(channel.getDataFormatName() + "-" + channel, ".tmp");
        m_data = new RandomAccessFile(m_file, "rw");
    }

    /**
     * Whether the ranges of this file stay apart from the touching ranges of other temp files when
     * a channel combines its ranges.
     *
     * @return false: ranges are merged across temp files
     */
    protected boolean keepTempFilesAsSeparateRanges()
    {
        return false;
    }

    /**
     * Store samples that lie in this file's period.
     *
     * @param startTime - the time of the first sample in nanoseconds
     * @param samples - the samples
     * @param offset - the index of the first sample to store
     * @param count - the number of samples to store
     * @throws IOException if the samples cannot be written
     */
    public void addSamples(long startTime, int[] samples, int offset, int count) throws IOException
    {
        ByteBuffer bytes = ByteBuffer.allocate(count * BYTES_PER_SAMPLE);
        bytes.asIntBuffer().put(samples, offset, count);
        m_data.seek(getSlot(startTime) * BYTES_PER_SAMPLE);
        m_data.write(bytes.array());
        m_timeRanges.add(new InclusiveExclusiveTimeRange(startTime,
                startTime + Math.round(count * m_sampleRate.getSampleIntervalInNanos())));
    }

    /**
     * Count the grid slots in a time range, not cut at the end of this file.
     *
     * @param timeRange - the time range
     * @return the number of samples the range holds at this file's rate
     */
    public int getNumberOfSamples(TimeRange timeRange)
    {
        return (int) (getSlot(timeRange.getEnd()) - getSlot(timeRange.getStart()));
    }

    /**
     * Write the samples of a time range as ints: exactly getNumberOfSamples(timeRange) of them,
     * 0 where there is no data or past the end of the file.
     *
     * @param timeRange - the time range
     * @param output - the stream to write to
     * @throws IOException if the samples cannot be read or written
     */
    public void copyInts(TimeRange timeRange, DataOutputStream output) throws IOException
    {
        long first = getSlot(timeRange.getStart());
        int count = getNumberOfSamples(timeRange);
        byte[] bytes = new byte[count * BYTES_PER_SAMPLE];
        long from = Math.max(first, 0);
        long to = Math.min(first + count, m_data.length() / BYTES_PER_SAMPLE);
        if (to > from)
        {
            m_data.seek(from * BYTES_PER_SAMPLE);
            m_data.readFully(bytes, (int) (from - first) * BYTES_PER_SAMPLE, (int) (to - from) * BYTES_PER_SAMPLE);
        }
        output.write(bytes);
    }

    /**
     * Get the slot of a time on this file's grid.
     *
     * @param time - the time in nanoseconds
     * @return the index of the nearest slot
     */
    private long getSlot(long time)
    {
        return Math.round((time - m_startTime) / m_sampleRate.getSampleIntervalInNanos());
    }

    /**
     * Close the file and delete it from the disk.
     */
    public void delete()
    {
        try
        {
            m_data.close();
        }
        catch (IOException ex)
        {
            // the file is deleted all the same
        }
        m_file.delete();
    }

    /**
     * Order by start, then by rate.
     *
     * @param other - the other temp file
     * @return the order of the two files
     */
    @Override
    public int compareTo(DataConverterTempFile other)
    {
        int order = Long.compare(m_startTime, other.m_startTime);
        return order != 0 ? order
            : Double.compare(m_sampleRate.getSampleRateAsDouble(), other.m_sampleRate.getSampleRateAsDouble());
    }

    /**
     * Get the time ranges this file holds data for.
     *
     * @return the ranges by start
     */
    public LongRangeList<TimeRange> getTimeRanges()
    {
        return m_timeRanges;
    }

    /**
     * Get the sample rate.
     *
     * @return the sample rate
     */
    public SampleRate getSampleRate()
    {
        return m_sampleRate;
    }

    /**
     * Get the start of the period.
     *
     * @return the start in nanoseconds
     */
    public long getStartTime()
    {
        return m_startTime;
    }

    /**
     * Get the end of the period.
     *
     * @return the start plus the file length, in nanoseconds
     */
    public long getEndTime()
    {
        return m_startTime + m_fileLengthInSeconds * Time.NANOS_PER_SECOND;
    }
}
