package ca.syberia.toSegy;

import ca.syberia.dataConverter.AbstractDataConverter;
import ca.syberia.dataConverter.DataConverterOutputStream;
import ca.syberia.field.NmxField;
import ca.syberia.field.NmxNumber;
import ca.syberia.field.PredefinedTokens;
import ca.syberia.geographic.Position;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The main class for converting StoreData to Segy.
 * 
 * The output file consists of the textual file header, the binary file header
 * and the traces of all stations, sorted.
 */
public class ToSegy extends AbstractDataConverter<ToSegyStation, ToSegyChannel>
{
    private static final String VERSION_FILE = "ToSegy-version";
    private static final String FORMAT_NAME = "ToSegy";

    private static final String FORMAT_HEADER = "SEGY";
    private static final int SEGY_POSITION = 10;

    private static final int TEXTUAL_HEADER_SIZE = 3200;
    private static final byte EBCDIC_SPACE = 0x40;
    
    private static final short SAMPLE_FORMAT_CODE = 2;
    private static final short UNKNOWN = 0;
    private static final short TRACE_SORTING_CODE = 1;
    private static final short MEASUREMENT_SYSTEM_METERS = 1;

    /**
     * The binary file header is 400 bytes in total: 3 ints (12 bytes) plus 24 shorts (48 bytes)
     * written field by field, then this 340-byte zero block. Adding or removing a field means
     * adjusting this size.
     */
    private static final int REST_OF_BINARY_FILE_HEADER_SIZE = 340;
    
    // lists for conversion from Ascii to Ebcdic
    private static final int[] ASCII = {0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 
        0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0x2F, 0x30, 0x31, 0x32, 0x33, 
        0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3B, 0x3C, 0x3D, 
        0x3E, 0x3F, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 
        0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F, 0x50, 0x51, 
        0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x5B, 
        0x5C, 0x5D, 0x5E, 0x5F, 0x60, 0x61, 0x62, 0x63, 0x64, 0x65, 
        0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 
        0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 
        0x7A, 0x7B, 0x7C, 0x7D, 0x7E};

    /**
     * This table runs parallel to ASCII, so ASCII[j] translates to EBCDIC[j]. Both arrays must
     * keep the same length and order; an entry added to one and not the other shifts every later
     * mapping.
     */
    private static final int[] EBCDIC = {0x40, 0x5A, 0x7F, 0x7B, 0x5B, 0x6C, 0x50, 0x7D, 0x4D, 0x5D,
        0x5C, 0x4E, 0x6B, 0x60, 0x4B, 0x61, 0xF0, 0xF1, 0xF2, 0xF3,
        0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0x7A, 0x5E, 0x4C, 0x7E,
        0x6E, 0x6F, 0x7C, 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7,
        0xC8, 0xC9, 0xD1, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8,
        0xD9, 0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0xAD,
        0xE0, 0xBD, 0x5F, 0x6D, 0x79, 0x81, 0x82, 0x83, 0x84, 0x85,
        0x86, 0x87, 0x88, 0x89, 0x91, 0x92, 0x93, 0x94, 0x95, 0x96,
        0x97, 0x98, 0x99, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6, 0xA7, 0xA8,
        0xA9, 0xC0, 0x6A, 0xD0, 0xA1};


    private String m_outputFileName = null;

    private Position m_shotLocation;
    
    /**
     * Standard Constructor.
     * @param files - the list of 1 or more files to convert
     */
    public ToSegy(List<File> files)
    {
        this(files, true);
    }
    
    /**
     * Constructor that allows the logging to be turned on and off.
     * @param files - the list of 1 or more files to convert
     * @param createLog - true if a log should be created
     */
    public ToSegy(List<File> files, boolean createLog)
    {
        this(files, createLog, false);
    }
    
    /**
     * Constructor that allows the logging to be turned on and off and whether to only
     * convert mini seed channels. Calls the Abstract super constructor. 
     * 
     * @param files - the list of 1 or more files to convert
     * @param createLog - true if a log should be created
     * @param isMiniSeedOnlyFile - true if only convert mini seed channels
     */
    public ToSegy(List<File> files, boolean createLog, boolean isMiniSeedOnlyFile)
    {
        super(files, createLog, isMiniSeedOnlyFile);
    }
    
    /**
     * Constructor for converting a file from the command line.
     * @param storeDataFileName - the name of the file to be converted
     * @param outputFileName - the name of the output file
     */
    public ToSegy(String storeDataFileName, String outputFileName)
    {
        this(new File(storeDataFileName), outputFileName);
    }
        
    /**
     * Constructor for converting a file from the command line.
     * @param storeDataFileName - the name of the file to be converted
     * @param outputFileName - the name of the output file
     */
    public ToSegy(File storeDataFileName, String outputFileName)
    {
        this(storeDataFileName, outputFileName, true);
    }
    
    /**
     * Constructor for specifying the conversion of a store data file.
     * @param storeDataFile - the name of the file to be converted
     * @param outputFileName - the name of the output file
     * @param createLog - true if a log should be created.
     */
    public ToSegy(File storeDataFile, String outputFileName, boolean createLog)
    {
        this(storeDataFile, outputFileName, createLog, false);
    }
   
    /**
     * Constructor for specifying the conversion of a store data file.
     * @param storeDataFile - the name of the file to be converted
     * @param outputFileName - the name of the output file
     * @param createLog - true if a log file should be created.
     * @param isMiniSeedOnlyFile - true if only convert mini seed channels
     */
    public ToSegy(File storeDataFile, String outputFileName, boolean createLog, boolean isMiniSeedOnlyFile)
    {
        super(storeDataFile, createLog, isMiniSeedOnlyFile);
        // This name is only the starting value; processBinaryRDF may replace it with a name read
        // from the data.
        setOutputFileName(outputFileName);
    }
    
    /**
     * Get the version file for format conversion
     * @return the name of the version file without the .class extension
     */
    public String getVersionFile()
    {
        return VERSION_FILE;
    }
    
    /**
     * Get the name of the format
     * @return the name of the format
     */
    public String getFormatConversionName()
    {
        return FORMAT_NAME;
    }
    
    /**
     * Write the output file: the textual file header, the binary file header and the traces.
     * @throws Exception if something goes wrong
     */
    protected void writeFilesToFormat() throws Exception
    {
        DataConverterOutputStream stream = getOutputStream();
        try
        {
            // The order is fixed by the file layout: the 3200-byte textual header, then the 400-byte
            // binary header, then the traces.
            writeTextualFileHeader(stream);
            writeBinaryFileHeader(stream);
            writeTraces(stream, getSampleInterval());
        }
        finally
        {
            stream.close();
        }
    }
    
    /**
     * Write all of the traces.
     * 
     * @param stream - the output stream.
     * @param sampleInterval - the sample interval
     * 
     * @throws Exception if some error happens
     */
    protected void writeTraces(DataConverterOutputStream stream, short sampleInterval)
            throws Exception
    {
        // Sequence numbers start at 1 and run on across stations; each station returns the next
        // free number after writing its traces.
        int sequence = 1;
        for (Iterator<ToSegyStation> iter = getStationsSorted().iterator(); iter.hasNext();)
        {
            ToSegyStation station = iter.next();
            sequence = station.writeStation(stream, sequence, getMaxTimeRange(), sampleInterval);
        }
    }

    /**
     * Get a sorted list of stations.
     * 
     * @return a sorted list of stations.
     */
    protected List<ToSegyStation> getStationsSorted()
    {
        // The stations are copied into a new list, so sorting never reorders the map itself. Each
        // call sorts again by the stations' natural ordering.
        List<ToSegyStation> stations = new ArrayList<ToSegyStation>();
        stations.addAll(getStations().values());
        Collections.sort(stations);
        return stations;
    }
    
    /**
     * Writes the binary file header.
     *  
     * @param stream - the output stream
     * @throws Exception if something goes wrong
     */
    protected void writeBinaryFileHeader(DataConverterOutputStream stream) throws Exception
    {
        // The interval is read once and passed to both the trace count and the samples per trace,
        // so every header field is based on the same interval.
        short sampleInterval = getSampleInterval();
        short samplesPerTrace = getSamplesPerTrace(sampleInterval);
        
        // Job Identification Number
        stream.writeInt(UNKNOWN);
        // Line Number
        stream.writeInt(UNKNOWN);
        // Reel Number
        stream.writeInt(UNKNOWN);
        // Number of Data Traces Per Record
        stream.writeShort(getNumberOfTraces(sampleInterval));
        // Number of Data Auxiliary Traces Per Record
        stream.writeShort(UNKNOWN);
        // Sample Interval For This Reel
        stream.writeShort(sampleInterval);
        // Sample Interval Of Original Field Recording
        stream.writeShort(sampleInterval);
        // Number of Samples Per Trace For This Reel
        stream.writeShort(samplesPerTrace);
        // Number of Samples Per Trace For Original Field Recording
        stream.writeShort(samplesPerTrace);
        // Data Sample Format Code
        stream.writeShort(SAMPLE_FORMAT_CODE);
        // CDP Fold – Expected Number Of Data Traces Per CDP Ensemble
        stream.writeShort(UNKNOWN);
        // Trace Sorting Code – (as on Trace Header)
        stream.writeShort(TRACE_SORTING_CODE);
        // Vertical Sum Code
        stream.writeShort(UNKNOWN);
        // Sweep Frequency At Start
        stream.writeShort(UNKNOWN);
        // Sweep Frequency At End
        stream.writeShort(UNKNOWN);
        // Sweep Length
        stream.writeShort(UNKNOWN);
        // Sweep Type Code
        stream.writeShort(UNKNOWN);
        // Trace Number Of Sweep Channel
        stream.writeShort(UNKNOWN);
        // Sweep Trace Taper Length At Start If Tapered
        stream.writeShort(UNKNOWN);
        // Sweep Trace Taper Length At End If Tapered
        stream.writeShort(UNKNOWN);
        // Taper Type
        stream.writeShort(UNKNOWN);
        // Correlated Data Traces
        stream.writeShort(UNKNOWN);
        // Binary Gain Recovered
        stream.writeShort(UNKNOWN);
        // Amplitude Recovery Method
        stream.writeShort(UNKNOWN);
        // Measurement System
        stream.writeShort(MEASUREMENT_SYSTEM_METERS);
        // Impulse Signal Polarity - increase in pressure positive
        stream.writeShort(UNKNOWN);
        // Vibratory Polarity Code
        stream.writeShort(UNKNOWN);
        
        // StoreData Specific Fields
        stream.write(new byte[REST_OF_BINARY_FILE_HEADER_SIZE]);
    }

    
    /**
     * Write the textual file header.
     * @param stream - the output stream
     * @throws IOException if the header cannot be written.
     */
    protected void writeTextualFileHeader(DataConverterOutputStream stream) throws IOException
    {
        byte[] header = new byte[TEXTUAL_HEADER_SIZE];
        // Pre-filling with the EBCDIC space makes the unused tail of the header blank text instead
        // of zero bytes.
        Arrays.fill(header, EBCDIC_SPACE);
        byte[] bytes = translate(stationNames());
        // the station list is cut off at the end of the fixed size header
        System.arraycopy(bytes,0, header, 0, Math.min(bytes.length, TEXTUAL_HEADER_SIZE));
        stream.write(header);
    }
    
    
    /**
     * Returns the list of station names.
     * 
     * @return the list of station names.
     */
    protected String stationNames()
    {
        String names = "Contains stations: ";
        
        for (ToSegyStation station : getStationsSorted())
        {
            // Each entry is written as network.station followed by a space, so the text always
            // ends with a trailing space.
            names += station.getNetworkName() + "." + station.getStationName() + " ";
        }
        return names;
    }

    /**
     * Get the samples per trace
     * @param sampleInterval - the sample interval
     * 
     * @return the samples per trace
     * @throws Exception if could not calculate the samples 
     */
    protected short getSamplesPerTrace(short sampleInterval) throws Exception
    {
        int samples = 0;
        for (Iterator<ToSegyStation> iter = getStations().values().iterator(); iter.hasNext();)
        {
            ToSegyStation station = iter.next();
            samples = Math.max(samples, station.getSamplesPerTrace(sampleInterval));
        }

        // This is the largest per-station value, for example stations giving 500 and 1200 yield
        // 1200. Narrowing to short keeps only the low 16 bits, so counts above 32767 do not
        // survive the cast.
        return (short) samples;
    }

    /**
     * Get the sample interval of the first station after sorting.
     * 
     * @return the sample interval of the first station.
     */
    protected short getSampleInterval() throws Exception
    {
        return getFirstStation().getSampleInterval();
    }

    /**
     * This gets the first station after sorting.  This is the station that is going to
     * be referenced to determine the sample rate if the stations are not all the same.
     * 
     * @return the first station.
     */
    private ToSegyStation getFirstStation()
    {
        // This throws NoSuchElementException when there are no stations, so writing either header
        // requires at least one station.
        return getStationsSorted().iterator().next();
    }

    /**
     * Get the number of traces for all of the stations
     * @param sampleInterval - the sample interval
     * 
     * @return the number of traces for all of the stations
     * @throws Exception if could not calculate the number of traces
     */
    protected short getNumberOfTraces(short sampleInterval) throws Exception
    {
        // The sum is kept in a short, and += narrows on every step, so totals above 32767 wrap.
        short numberOfTraces = 0;
        for (Iterator<ToSegyStation> iter = getStations().values().iterator(); iter.hasNext();)
        {
            ToSegyStation station = iter.next();
            numberOfTraces += station.getNumberOfTraces(sampleInterval);
        }

        return numberOfTraces;
    }
    
    /**
     * Checks that the format specific header information is valid.
     * 
     * @param dataHeader - the data record header
     * @throws Exception if the header is invalid
     */
    protected void checkFormatSpecificHeaderInfo(String dataHeader) throws Exception
    {
        // Characters 10 to 13 of the header must read "SEGY". A header shorter than 14 characters
        // makes substring throw StringIndexOutOfBoundsException instead of the format exception
        // below.
        String formatHeader = dataHeader.substring(SEGY_POSITION, 
                SEGY_POSITION + FORMAT_HEADER.length());
        if (!formatHeader.equals(FORMAT_HEADER))
        {
            throw new Exception("Improper Segy format type.");
        }
    }
    
    @Override
    protected void processBinaryRDF()
    {
        // The superclass processing runs first, and the output file name is checked only after it.
        super.processBinaryRDF(); 
        
        try
        {
            // A name found in the data record replaces the name given to the constructor only when
            // it is non-null and non-empty.
            String outputFileName = getFileName();

            if (outputFileName != null && outputFileName.length() > 0) 
            {
                setOutputFileName(outputFileName);
            }
        } 
        catch (Exception ex)
        { 
            // keep the output file name that is already set
        }
    }
    
    /**
     * Create the station from the component id.
     * @param componentId - componentId
     * @return the station.
     */
    @Override
    protected ToSegyStation createStation(ComponentId componentId) 
    {
        // getStationPosition() here never returns null, but the shot position stays null unless
        // setShotLocation was called.
        return new ToSegyStation(componentId, getStationPosition(), getShotPosition(), 
                getSerialNumber(), getTimeRange());
    }
    
    /**
     * Get the stream that will be used to write the data.
     * @return the stream that will be used to write the data.
     * @throws FileNotFoundException if the output file cannot be created
     */
    protected DataConverterOutputStream getOutputStream() throws FileNotFoundException
    {
        DataConverterOutputStream outputStream;
        try
        {
            outputStream = new DataConverterOutputStream(getOutputFileName());
        }
        catch (FileNotFoundException e)
        {
            String msg = "Cannot create output file: " + getOutputFileName(); 
            // The failure is logged before being rethrown, so the name of the output file appears
            // in the log.
            Log.error(this, 10, msg);
            throw e;
        }
        return outputStream;
    }
    
    /**
     * Gets the output file name.
     *  
     * @return the output file name.
     */
    public String getOutputFileName()
    {
       return m_outputFileName;
    }

    /**
     * Sets the output file name.
     * 
     * @param outputFileName - the output file name.
     */
    public void setOutputFileName(String outputFileName)
    {        
        m_outputFileName = outputFileName;
    }

    @Override
    protected Position getStationPosition()
    {
        Position position;
        try
        {
            // If the lookup returns null or throws, the station is placed at the origin (0, 0, 0),
            // so creating a station never fails for lack of a position.
            position = super.getStationPosition();
            if (position == null)
            {
                position = new Position(0, 0, 0);
            }
        }
        catch (Exception ex)
        {
            position = new Position(0, 0, 0);
        }
        return position;
    }
    
    /**
     * Get the shot location.
     * 
     * @return the shot location.
     */
    public Position getShotPosition()
    {
        return m_shotLocation;
    }
    
    /**
     * Set the shot location.
     * 
     * @param location = the shot location.
     */
    public void setShotLocation(Position location)
    {
        m_shotLocation = location;
    }
    
    /**
     * Returns 0 when there is no meta bundle, no serial number entry, or any failure while reading
     * it.
     */
    protected int getSerialNumber()
    {
        try
        {
            if (getMetaBundle() == null)
            {
                return 0;
            }

            NmxField object = getMetaBundle().getObjectWithSubjectPredicate(getDataDescriptionInput(), 
                                                                            PredefinedTokens.NMX_TERMS_SERIALNUMBER); 
            // A field that is not an NmxNumber throws ClassCastException here; it is caught below,
            // logged, and the serial number falls back to 0.
            NmxNumber serialNumber = (NmxNumber) object;
            
            if (serialNumber == null)
            {
                return 0;
            }

            return serialNumber.intValue();
        }
        catch (Exception ex)
        {
            Log.error(this, 7, "Problem getting serial number", ex);
            return 0;
        }
    }

    
    /**
     * Returns the binary as an Ebcdic byte
     * @param ascii the binary to translate.
     * @return the retranslated byte, if not found return the original.
     */
    protected int translateByte(int ascii)
    {
        for (int j = 0; j < ASCII.length; j++)
        {
            if (ascii == ASCII[j])
            {
                return EBCDIC[j];
            }
        }
        
        // Bytes outside the table, such as control characters and non-ASCII bytes, are passed
        // through untranslated rather than rejected.
        return ascii;
    }


    /**
     * Translates a String to Ebcdic.
     * @param text - the text to translate.
     * @return the retranslated byte array.
     */
    protected byte[] translate(String text)
    {
        // getBytes() uses the platform default charset, so a non-ASCII name may become several
        // bytes, and those bytes pass through untranslated.
        byte[] ascii = text.getBytes();
        byte[] ebcdic = new byte[ascii.length];

        for (int i = 0; i < ascii.length; i++)
        {
            // Bytes at 0x80 and above are negative here, so they never match the table and are
            // copied through unchanged.
            ebcdic[i] = (byte) translateByte(ascii[i]);
        }

        return ebcdic;
    }

   
    /**
     * This is a main program for converting a store data file to a Segy file.
     * The first argument is the name of the input file.
     * The second argument is the name of the output file.
     * Remaining optional arguments are name=value pairs which sets conversion properties.
     * 
     * If there are too few arguments it exits with a status of 1.
     * @param args - the command line arguments
     */
    public static void main(String[] args)
    {
        if (args.length < 2)
        {
            printUsage();            
            System.exit(1);
        }

        ToSegy converter = parseArguments(args);
        converter.doConversion();
    }
    
    /**
     * Parse the command line arguments for a convertion.
     * @param args - the command line arguments to parse.
     */
    protected static ToSegy parseArguments(String[] args)
    {
        // The first two arguments are always input and output, so options are read only from index
        // 2 onward.
        ToSegy converter = new ToSegy(args[0], args[1]);
        for (int i = 2; i < args.length; i++)
        {
            String option = args[i];
            int equalPosition = option.indexOf("=");
            
            if (equalPosition != -1)
            {
                // its a name=value pair
                String name = option.substring(0, equalPosition);
                // Only a "log" name is acted on; any other name=value pair is accepted and
                // ignored.
                if (name.equalsIgnoreCase("log"))
                {
                    Log.setVerbosity(Log.parseVerbosity(option.substring(equalPosition + 1)));
                }
            }
            else if (option.equals("x45ms")) 
            {
                converter.setMiniSeedFileOnly(true);
            }
            else
            {
                // Any other bare option is treated as an error, and the program exits with status
                // 1 before any conversion starts.
                Log.error(ToSegy.class, 1, "Unexpected option in the command line: " + option);
                printUsage();
                System.exit(1);
            }
        }
        
        return converter;
    }
    
    /**
     * Print the usage information
     */
    public static void printUsage()
    {
        System.out.println("Usage: [StoreData|MiniSeed]ToSegy Input Output [options]");
        System.out.println("Input - File or Directory to convert.");
        System.out.println("        For a directory it will convert all the files with the suffix .seed");
        System.out.println("Output - The output file name.");
        System.out.println("Options:");
        System.out.println("    log=[INFO|VERBOSE|DEBUG]");
        System.out.println("        Sets the log verbosity.");
    }

}
