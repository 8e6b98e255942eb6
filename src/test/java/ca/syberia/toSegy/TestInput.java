/*
 * Builds test input files. writeRecords cuts an int sample array into consecutive Steim1 miniSEED
 * records and writes them with seisFile's writer. writeSeed puts those records in a new file, and
 * writeStoreData writes a header line and a block of subject, predicate and object statements
 * before the records. ramp supplies distinct samples that are easy to check.
 */
package ca.syberia.toSegy;

import edu.iris.dmc.seedcodec.B1000Types;
import edu.iris.dmc.seedcodec.Steim1;
import edu.iris.dmc.seedcodec.SteimFrameBlock;
import edu.sc.seis.seisFile.mseed.Blockette1000;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Map;

/**
 * Makes test input: miniSEED records with seisFile's own writer, and StoreData files.
 */
public class TestInput
{
    // a 512-byte record: 64 bytes of header and blockette 1000, then 7 Steim1 frames
    private static final int FRAMES = 7;

    /**
     * Write samples as Steim1 records of 512 bytes.
     */
    public static void writeRecords(DataOutputStream out, String station, String channel, Instant start,
                                    double rate, int[] samples) throws Exception
    {
        // This is the index of the first sample not yet written, and each record starts there, so
        // an empty array writes no record at all.
        int done = 0;
        while (done < samples.length)
        {
            // Encodes as many of the remaining samples as fit in FRAMES frames. getNumSamples
            // gives how many were taken, and that count sets the header's sample count and how far
            // done moves on.
            SteimFrameBlock block = Steim1.encode(Arrays.copyOfRange(samples, done, samples.length), FRAMES);
            DataHeader header = new DataHeader(1, 'D', false);
            header.setNetworkCode("XX");
            header.setStationIdentifier(station);
            header.setLocationIdentifier("");
            header.setChannelIdentifier(channel);
            header.setSampleRate(rate);
            header.setNumSamples((short) block.getNumSamples());
            // Each record starts done samples after start. For example, at 100 samples per second
            // the record starting at sample 250 is stamped 2.5 s (2500000000 ns) later.
            header.setStartBtime(new Btime(start.plusNanos(Math.round(done * 1e9 / rate))));
            DataRecord record = new DataRecord(header);
            Blockette1000 b1000 = new Blockette1000();
            b1000.setEncodingFormat((byte) B1000Types.STEIM1);
            b1000.setWordOrder(Blockette1000.SEED_BIG_ENDIAN);
            // Blockette 1000 gives the record length as a power of two, so 2^9 = 512 bytes: the
            // 64-byte header plus 7 frames of 64 bytes.
            b1000.setDataRecordLength((byte) 9);
            record.addBlockette(b1000);
            record.setData(block.getEncodedData());
            record.write(out);
            done += block.getNumSamples();
        }
    }

    /**
     * Write a miniSEED file of one channel.
     */
    public static File writeSeed(File file, String station, String channel, Instant start, double rate,
                                 int[] samples) throws Exception
    {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
        {
            writeRecords(out, station, channel, start, rate, samples);
        }
        return file;
    }

    /**
     * The samples 1, 2, ... count.
     */
    public static int[] ramp(int count)
    {
        int[] samples = new int[count];
        // Sample i holds i + 1, so ramp(3) is {1, 2, 3}. No sample is zero, which lets a test tell
        // data from zero fill.
        Arrays.setAll(samples, i -> i + 1);
        return samples;
    }

    /**
     * Write a StoreData file: the header line, the metadata of the input "nmx:Instrument" (numbers
     * for Double values, text for the rest, the file name under nmx:DataDescription), then the
     * records of one channel.
     */
    public static File writeStoreData(File file, String headerLine, Map<String, Object> metadata,
                                      String station, Instant start, int[] samples) throws Exception
    {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
        {
            out.writeBytes(headerLine + "\n");
            // The count includes the input statement written next, so it is one more than the map
            // size; an empty map writes only that statement.
            out.writeInt(metadata.size() + 1);
            writeStatement(out, "nmx:DataDescription", "nmx:terms/input", "nmx:Instrument");
            for (Map.Entry<String, Object> statement : metadata.entrySet())
            {
                // Only the file-name predicate belongs to the data description; every other entry
                // is stated about the instrument.
                String subject = statement.getKey().equals("nmx:terms/fileName") ? "nmx:DataDescription" : "nmx:Instrument";
                writeStatement(out, subject, statement.getKey(), statement.getValue());
            }
            writeRecords(out, station, "HHZ", start, 100, samples);
        }
        return file;
    }

    /**
     * Writes the subject and predicate as modified-UTF strings, then the object with a tag: 'N'
     * and an 8-byte double for a Double, otherwise 'S' and the text. An object that is neither
     * type fails the cast with ClassCastException.
     */
    private static void writeStatement(DataOutputStream out, String subject, String predicate, Object object)
    throws IOException
    {
        out.writeUTF(subject);
        out.writeUTF(predicate);
        if (object instanceof Double)
        {
            out.writeByte('N');
            out.writeDouble((Double) object);
        }
        else
        {
            out.writeByte('S');
            out.writeUTF((String) object);
        }
    }
}
