package ca.syberia.dataConverter;

import ca.syberia.field.MetaBundle;
import ca.syberia.field.NmxField;
import ca.syberia.field.NmxNumber;
import ca.syberia.field.PredefinedTokens;
import ca.syberia.geographic.Position;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.TimeRange;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.seismic.SampleRate;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads StoreData files, or plain miniSEED files, into stations, channels and temp files, and has
 * the output format write them.
 *
 * A StoreData file is a header line, a binary RDF block of metadata, then miniSEED records.
 *
 * @param <S> the type of station
 * @param <C> the type of channel
 */
public abstract class AbstractDataConverter<S extends AbstractDataConverterStation<C>, C extends AbstractDataConverterChannel>
{
    private static final String SEED_SUFFIX = ".seed";


    private final List<File> m_files;

    private final boolean m_createLog;

    private boolean m_miniSeedFileOnly;

    // stations by network and station name
    private final Map<String, S> m_stations = new LinkedHashMap<String, S>();

    // the file being read
    private DataInputStream m_input;

    // the metadata of the file being read, null for miniSEED-only input
    private MetaBundle m_metaBundle;

    // the time range of the record being handled
    private TimeRange m_timeRange;

    /**
     * Constructor.
     *
     * @param files - the files or directories to convert
     * @param createLog - true if the log should also go to a log file
     * @param miniSeedFileOnly - true if the files are plain miniSEED records
     */
    public AbstractDataConverter(List<File> files, boolean createLog, boolean miniSeedFileOnly)
    {
        m_files = files;
        m_createLog = createLog;
        m_miniSeedFileOnly = miniSeedFileOnly;
    }

    /**
     * Constructor for one file or directory.
     *
     * @param file - the file or directory to convert
     * @param createLog - true if the log should also go to a log file
     * @param miniSeedFileOnly - true if the file holds plain miniSEED records
     */
    public AbstractDataConverter(File file, boolean createLog, boolean miniSeedFileOnly)
    {
        this(Collections.singletonList(file), createLog, miniSeedFileOnly);
    }

    /**
     * Get the name of the version resource, beside the converter class.
     *
     * @return the name of the version resource
     */
    public abstract String getVersionFile();

    /**
     * Get the name of the format; the log file is named after it.
     *
     * @return the name of the format
     */
    public abstract String getFormatConversionName();

    /**
     * Write the output file from the stations.
     *
     * @throws Exception if something goes wrong
     */
    protected abstract void writeFilesToFormat() throws Exception;

    /**
     * Check the header line of a StoreData file.
     *
     * @param dataHeader - the header line without its end
     * @throws Exception if the header is invalid
     */
    protected abstract void checkFormatSpecificHeaderInfo(String dataHeader) throws Exception;

    /**
     * Create a station for the record being handled.
     *
     * @param componentId - the codes of the record
     * @return the new station
     */
    protected abstract S createStation(ComponentId componentId);

    /**
     * Set whether the input is plain miniSEED records, without StoreData header and metadata.
     *
     * @param miniSeedFileOnly - true for plain miniSEED
     */
    public void setMiniSeedFileOnly(boolean miniSeedFileOnly)
    {
        m_miniSeedFileOnly = miniSeedFileOnly;
    }

    /**
     * Read every input file, then write the output. A failure is logged and stops the conversion;
     * the temp files are deleted and the log file closed in every case.
     */
    public void doConversion()
    {
        File file = null;
        try
        {
            if (m_createLog)
            {
                Log.openLogFile(getFormatConversionName() + ".log");
            }
            Log.info(this, 1, getFormatConversionName() + " version " + readVersion());
            for (File input : getInputFiles())
            {
                file = input;
                readFile(input);
            }
            file = null;
            writeFilesToFormat();
        }
        catch (Exception ex)
        {
            Log.error(this, 2, file == null ? "Cannot write the output" : "Cannot convert " + file, ex);
        }
        finally
        {
            for (S station : m_stations.values())
            {
                for (C channel : station.getChannels().values())
                {
                    for (DataConverterTempFile tempFile : channel.getTempFileMap().values())
                    {
                        tempFile.delete();
                    }
                }
            }
            Log.closeLogFile();
        }
    }

    /**
     * Read the version resource.
     *
     * @return its line of text
     * @throws IOException if it cannot be read
     */
    private String readVersion() throws IOException
    {
        try (InputStream input = getClass().getResourceAsStream(getVersionFile()))
        {
            return new String(input.readAllBytes(), StandardCharsets.US_ASCII).trim();
        }
    }

    /**
     * Get the files to read: a directory gives its .seed files in name order.
     *
     * @return the files
     */
    private List<File> getInputFiles()
    {
        List<File> files = new ArrayList<File>();
        for (File file : m_files)
        {
            File[] seedFiles = file.listFiles((directory, name) -> name.endsWith(SEED_SUFFIX));
            if (seedFiles == null)
            {
                files.add(file);
            }
            else
            {
                Arrays.sort(seedFiles);
                files.addAll(Arrays.asList(seedFiles));
            }
        }
        return files;
    }

    /**
     * Read one file: unless miniSEED-only, the header line and the metadata, then every record.
     *
     * @param file - the file
     * @throws Exception if the file cannot be read
     */
    private void readFile(File file) throws Exception
    {
        Log.verbose(this, 3, "Reading " + file);
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
        {
            m_input = input;
            m_metaBundle = null;
            if (!m_miniSeedFileOnly)
            {
                StringBuilder header = new StringBuilder();
                for (int c = input.read(); c != '\n' && c != -1; c = input.read())
                {
                    header.append((char) c);
                }
                checkFormatSpecificHeaderInfo(header.toString());
                processBinaryRDF();
            }
            while (input.available() > 0)
            {
                SeedRecord record = SeedRecord.read(input);
                if (record instanceof DataRecord && ((DataRecord) record).getHeader().getNumSamples() > 0)
                {
                    addRecord((DataRecord) record);
                }
            }
        }
    }

    /**
     * Hand a data record to its station, made by createStation when new.
     *
     * @param record - the record
     * @throws Exception if the record cannot be decoded or stored
     */
    private void addRecord(DataRecord record) throws Exception
    {
        DataHeader header = record.getHeader();
        int[] samples = record.decompress().getAsInt();
        SampleRate sampleRate = SampleRate.valueOf(record.getSampleRate());
        Instant start = record.getStartBtime().toInstant();
        long startTime = start.getEpochSecond() * Time.NANOS_PER_SECOND + start.getNano();
        m_timeRange = new InclusiveExclusiveTimeRange(startTime,
                startTime + Math.round(samples.length * sampleRate.getSampleIntervalInNanos()));
        Log.debug(this, 4, "Record " + header.getCodes() + " " + start + ", " + samples.length + " samples");

        ComponentId componentId = new ComponentId(header.getNetworkCode().trim(), header.getStationIdentifier().trim(),
                header.getLocationIdentifier().trim(), header.getChannelIdentifier().trim());
        String key = componentId.getNetwork() + "." + componentId.getStation();
        S station = m_stations.get(key);
        if (station == null)
        {
            station = createStation(componentId);
            m_stations.put(key, station);
        }
        station.addRecord(componentId, m_timeRange, sampleRate, samples);
    }

    /**
     * Read the binary RDF block of the file being read into the meta bundle.
     */
    protected void processBinaryRDF()
    {
        try
        {
            m_metaBundle = new MetaBundle(m_input);
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Get the metadata of the file being read.
     *
     * @return the meta bundle, null for miniSEED-only input
     */
    protected MetaBundle getMetaBundle()
    {
        return m_metaBundle;
    }

    /**
     * Get the subject naming the input instrument.
     *
     * @return the subject, null without
     */
    protected String getDataDescriptionInput()
    {
        return getText(PredefinedTokens.NMX_DATA_DESCRIPTION, PredefinedTokens.NMX_TERMS_INPUT);
    }

    /**
     * Get the output file name given in the metadata.
     *
     * @return the file name, null without
     */
    protected String getFileName()
    {
        return getText(PredefinedTokens.NMX_DATA_DESCRIPTION, PredefinedTokens.NMX_TERMS_FILENAME);
    }

    /**
     * Get the text of a metadata statement.
     */
    private String getText(String subject, String predicate)
    {
        NmxField object = m_metaBundle == null ? null : m_metaBundle.getObjectWithSubjectPredicate(subject, predicate);
        return object == null ? null : object.getText();
    }

    /**
     * Get the position of the input instrument from the metadata.
     *
     * @return the position, elevation 0 when not given; null without latitude and longitude
     */
    protected Position getStationPosition()
    {
        if (m_metaBundle == null)
        {
            return null;
        }
        String input = getDataDescriptionInput();
        NmxNumber latitude = (NmxNumber) m_metaBundle.getObjectWithSubjectPredicate(input, PredefinedTokens.NMX_TERMS_LATITUDE);
        NmxNumber longitude = (NmxNumber) m_metaBundle.getObjectWithSubjectPredicate(input, PredefinedTokens.NMX_TERMS_LONGITUDE);
        NmxNumber elevation = (NmxNumber) m_metaBundle.getObjectWithSubjectPredicate(input, PredefinedTokens.NMX_TERMS_ELEVATION);
        if (latitude == null || longitude == null)
        {
            return null;
        }
        return new Position(latitude.doubleValue(), longitude.doubleValue(), elevation == null ? 0 : elevation.intValue());
    }

    /**
     * Get the stations.
     *
     * @return the stations by network and station name
     */
    public Map<String, S> getStations()
    {
        return m_stations;
    }

    /**
     * Get the time range of the record being handled.
     *
     * @return the time range
     */
    protected TimeRange getTimeRange()
    {
        return m_timeRange;
    }

    /**
     * Get the time range of all the data: the earliest start to the latest end of all stations.
     *
     * @return the time range
     */
    public TimeRange getMaxTimeRange()
    {
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (S station : m_stations.values())
        {
            start = Math.min(start, station.getTimeRange().getStart());
            end = Math.max(end, station.getTimeRange().getEnd());
        }
        return new InclusiveExclusiveTimeRange(start, end);
    }
}
