/*
 * Runs the converter end to end. Each test writes input with TestInput, then converts it through
 * parseArguments, a constructor, or main in a child JVM, and checks the output bytes or the
 * captured log. Output is read into a big-endian ByteBuffer: a 3200-byte text header, a binary
 * header, and traces from byte 3600. Each trace has a 240-byte header whose short at offset 114
 * counts the 4-byte int samples that follow.
 */
package ca.syberia.toSegy;

import ca.syberia.geographic.Position;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static ca.syberia.toSegy.TestInput.ramp;
import static ca.syberia.toSegy.TestInput.writeSeed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of ToSegy, run through its own entry points, with the SEG-Y bytes read back.
 */
class ToSegyTest
{
    private static final Instant START = Instant.parse("2026-12-01T10:00:00Z");

    // offsets in the trace header, counted from 0
    private static final int SERIAL = 12;
    private static final int GROUP_ELEVATION = 40;
    private static final int SOURCE_ELEVATION = 44;
    private static final int SOURCE_X = 72;
    private static final int GROUP_X = 80;

    /**
     * JUnit gives each test a fresh temporary directory.
     */
    @TempDir
    File m_dir;

    @Test
    void storeDataFileTakesSerialNumberPositionAndOutputNameFromItsMetadata() throws Exception
    {
        File named = new File(m_dir, "named.segy");
        Map<String, Object> metadata = Map.of("nmx:terms/serialNumber", 1234.0, "nmx:terms/latitude", 45.5,
                "nmx:terms/longitude", -75.25, "nmx:terms/elevation", 120.0, "nmx:terms/fileName", named.getPath());
        File input = TestInput.writeStoreData(new File(m_dir, "data.sd"), "StoreData SEGY", metadata, "STA", START, ramp(500));
        File given = new File(m_dir, "given.segy");

        // The file name in the metadata takes precedence over the output path on the command line,
        // which is why given.segy must not appear.
        ToSegy.parseArguments(new String[] {input.getPath(), given.getPath()}).doConversion();

        assertFalse(given.exists());
        ByteBuffer segy = read(named);
        // The serial number is stored both as a binary int and, at offset 220, as its four ASCII
        // digits. The elevation 120.0 comes out as the whole number 120.
        assertEquals(1234, segy.getInt(3600 + SERIAL));
        assertEquals("1234", new String(segy.array(), 3600 + 220, 4, "US-ASCII"));
        assertEquals(120, segy.getInt(3600 + GROUP_ELEVATION));
        // seconds of arc x 1000: longitude (X), then latitude (Y)
        assertEquals(-270900000, segy.getInt(3600 + GROUP_X));
        // -75.25 degrees times 3600 is -270900 seconds of arc, and 45.5 degrees gives 163800;
        // times 1000 these are the two ints asserted.
        assertEquals(163800000, segy.getInt(3600 + GROUP_X + 4));
        assertArrayEquals(ramp(500), samples(segy, 3600));
    }

    @Test
    void directoryGivesOneFileOfSortedStationsEachTraceCoveringTheWholeTime() throws Exception
    {
        File input = new File(m_dir, "in");
        input.mkdir();
        // The file names are in reverse order of their stations (1.seed holds STB), so the sorted
        // order checked below must come from the station codes.
        writeSeed(new File(input, "1.seed"), "STB", "HHZ", START.plusSeconds(1), 100, ramp(300));
        writeSeed(new File(input, "2.seed"), "STA", "HHZ", START, 100, ramp(400));
        // A file that is not miniSEED sits in the directory, yet the conversion must still finish
        // with two traces.
        Files.writeString(new File(input, "notes.txt").toPath(), "not miniSEED");
        File output = new File(m_dir, "out.segy");

        ToSegy.parseArguments(new String[] {input.getPath(), output.getPath(), "x45ms"}).doConversion();

        ByteBuffer segy = read(output);
        String text = new String(segy.array(), 0, 3200, Charset.forName("Cp037"));
        assertTrue(text.startsWith("Contains stations: XX.STA XX.STB "), text);
        List<Integer> traces = traces(segy);
        assertEquals(2, traces.size());
        assertEquals(1, segy.getInt(traces.get(0)));
        assertEquals(2, segy.getInt(traces.get(1)));
        assertArrayEquals(ramp(400), samples(segy, traces.get(0)));
        // STB starts 1 s late at 100 sps: 100 leading zeros
        int[] late = new int[400];
        System.arraycopy(ramp(300), 0, late, 100, 300);
        assertArrayEquals(late, samples(segy, traces.get(1)));
    }

    @Test
    void miniSeedOnlyInputHasSerialNumberZeroAndStationAtTheOrigin() throws Exception
    {
        File input = writeSeed(new File(m_dir, "plain.seed"), "STA", "HHZ", START, 100, ramp(200));
        File output = new File(m_dir, "out.segy");

        ToSegy.parseArguments(new String[] {input.getPath(), output.getPath(), "x45ms"}).doConversion();

        ByteBuffer segy = read(output);
        // Without StoreData metadata, the serial number and receiver coordinates stay zero.
        assertEquals(0, segy.getInt(3600 + SERIAL));
        assertEquals(0, segy.getInt(3600 + GROUP_X));
        assertEquals(0, segy.getInt(3600 + GROUP_X + 4));
        assertArrayEquals(ramp(200), samples(segy, 3600));
    }

    @Test
    void refusedInputIsLoggedAndNothingIsWritten() throws Exception
    {
        // This StoreData file's header line names another format; Map.of() gives it only the input
        // statement.
        File wrongType = TestInput.writeStoreData(new File(m_dir, "data.sd"), "StoreData MSEED", Map.of(), "STA", START, ramp(10));
        File missing = new File(m_dir, "missing.sd");
        File output = new File(m_dir, "out.segy");

        String log = log(() -> new ToSegy(wrongType, output.getPath(), false).doConversion())
                + log(() -> new ToSegy(missing, output.getPath(), false).doConversion());

        // The wrong type is refused with a message and the missing file with error 2 naming its
        // path; neither leaves an output file.
        assertTrue(log.contains("Improper Segy format type."), log);
        assertTrue(log.contains("ERROR ToSegy#2: Cannot convert " + missing), log);
        assertFalse(output.exists());
    }

    @Test
    void callerApiWritesTheShotLocationAndTheLogFileStartsWithTheVersion() throws Exception
    {
        // The log file sits in the process working directory, not in m_dir. It is deleted first
        // because Log appends, so its first line must come from this run.
        File logFile = new File("ToSegy.log");
        logFile.delete();
        File input = writeSeed(new File(m_dir, "plain.seed"), "STA", "HHZ", START, 100, ramp(10));
        File output = new File(m_dir, "out.segy");

        ToSegy converter = new ToSegy(List.of(input), true, true);
        converter.setOutputFileName(output.getPath());
        // The same coordinates as the first test give the same ints, here in the source X and Y
        // fields at 72 and 76; 250 m lands at offset 44.
        converter.setShotLocation(new Position(45.5, -75.25, 250));
        converter.doConversion();

        ByteBuffer segy = read(output);
        assertEquals(-270900000, segy.getInt(3600 + SOURCE_X));
        assertEquals(163800000, segy.getInt(3600 + SOURCE_X + 4));
        assertEquals(250, segy.getInt(3600 + SOURCE_ELEVATION));
        String version = new String(ToSegy.class.getResourceAsStream("ToSegy-version").readAllBytes()).trim();
        assertEquals("INFO ToSegy#1: ToSegy version " + version, Files.readAllLines(logFile.toPath()).get(0));
        logFile.delete();
    }

    @Test
    void optionsSetTheVerbosityOrStopWithTheUsage() throws Exception
    {
        File input = writeSeed(new File(m_dir, "plain.seed"), "STA", "HHZ", START, 100, ramp(10));

        // With no arguments, the child prints the usage and exits with 1.
        assertTrue(run(1).contains("Usage:"));
        String unexpected = run(1, input.getPath(), "out.segy", "loud");
        assertTrue(unexpected.contains("Unexpected option in the command line: loud") && unexpected.contains("Usage:"), unexpected);
        // Verbosity names are matched ignoring case, so log=verbose turns on VERBOSE lines such as
        // the reading message.
        String verbose = run(0, input.getPath(), "verbose.segy", "x45ms", "log=verbose");
        assertTrue(verbose.contains("VERBOSE ToSegy#3: Reading"), verbose);
        // An unknown level is logged and falls back to INFO, so no VERBOSE line appears and the
        // conversion still runs. The child's working directory is m_dir, so the relative output
        // name lands there.
        String unknown = run(0, input.getPath(), "unknown.segy", "x45ms", "log=LOUD");
        assertTrue(unknown.contains("Unknown log level: LOUD") && !unknown.contains("VERBOSE"), unknown);
        assertTrue(new File(m_dir, "unknown.segy").exists());
    }

    @Test
    void recordingAcrossAPeriodBoundaryStaysOneTraceAndAShorterChannelGetsZerosAfterItsData() throws Exception
    {
        File input = new File(m_dir, "in");
        input.mkdir();
        // 1800 * 990000 is a multiple of 1800, so this start is 5 s before an 1800-second
        // boundary. 1000 samples at 100 samples per second run 10 s, 5 s on each side.
        Instant beforeBoundary = Instant.ofEpochSecond(1800L * 990000 - 5);
        writeSeed(new File(input, "a.seed"), "STA", "HHZ", beforeBoundary, 100, ramp(1000));
        // STB's 300 samples cover 3 s and end before the boundary, so 700 zeros follow them to
        // match STA's 1000.
        writeSeed(new File(input, "b.seed"), "STB", "HHZ", beforeBoundary, 100, ramp(300));
        File output = new File(m_dir, "out.segy");

        // the first channel has two temp files of one rate; it is written only if they are not
        // taken for multiple sample rates
        ToSegy converter = new ToSegy(List.of(input), false, true);
        converter.setOutputFileName(output.getPath());
        converter.doConversion();

        ByteBuffer segy = read(output);
        List<Integer> traces = traces(segy);
        assertEquals(2, traces.size());
        assertArrayEquals(ramp(1000), samples(segy, traces.get(0)));
        assertArrayEquals(Arrays.copyOf(ramp(300), 1000), samples(segy, traces.get(1)));
        // samples per trace in the binary header: the ranges of the two temp files are counted apart
        assertEquals(1000, segy.getShort(3220));

        // at 1 sps a trace runs past the next temp file too: 5 s, a whole period, then 5 s more
        File slow = writeSeed(new File(m_dir, "slow.seed"), "STA", "LHZ", beforeBoundary, 1, ramp(1810));
        ToSegy.parseArguments(new String[] {slow.getPath(), output.getPath(), "x45ms"}).doConversion();
        assertArrayEquals(ramp(1810), samples(read(output), 3600));
    }

    @Test
    void recordsArePlacedByTheirTimeWithZerosInAGap() throws Exception
    {
        File input = new File(m_dir, "gap.seed");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(input)))
        {
            // The later block is written first, so placement has to follow the record start times,
            // not the file order.
            TestInput.writeRecords(out, "STA", "HHZ", START.plusSeconds(2), 100, ramp(100));
            TestInput.writeRecords(out, "STA", "HHZ", START, 100, ramp(100));
        }
        File output = new File(m_dir, "out.segy");

        ToSegy.parseArguments(new String[] {input.getPath(), output.getPath(), "x45ms"}).doConversion();

        ByteBuffer segy = read(output);
        // Blocks at 0 s and 2 s at 100 samples per second leave samples 100 to 199 as zero, 300
        // samples in all.
        int[] expected = new int[300];
        System.arraycopy(ramp(100), 0, expected, 0, 100);
        System.arraycopy(ramp(100), 0, expected, 200, 100);
        assertArrayEquals(expected, samples(segy, 3600));
        // samples per trace in the binary header: the samples of data, gap left out
        assertEquals(200, segy.getShort(3220));
    }

    @Test
    void channelsThatCannotShareTheFileAreLeftOutOrRefused() throws Exception
    {
        File input = new File(m_dir, "in");
        input.mkdir();
        writeSeed(new File(input, "a.seed"), "STA", "HHZ", START, 100, ramp(100));
        // At 200 samples per second the interval is 1000000 / 200 = 5000 µs, against 10000 µs for
        // STA. STB is left out, so the binary header at 3212 counts one trace.
        writeSeed(new File(input, "b.seed"), "STB", "HHZ", START, 200, ramp(200));
        File output = new File(m_dir, "out.segy");

        String log = log(() -> new ToSegy(new File(input.getPath()), output.getPath(), false, true).doConversion());

        assertTrue(log.contains("XX.STB..HHZ will not be written out to the SEGY file because the sample interval is: 5000 instead of: 10000."), log);
        ByteBuffer segy = read(output);
        assertEquals(1, segy.getShort(3212));
        assertEquals(1, traces(segy).size());

        File mixed = new File(m_dir, "mixed.seed");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mixed)))
        {
            TestInput.writeRecords(out, "STA", "HHZ", START, 100, ramp(100));
            // The second block switches the same channel to 200 samples per second, so the whole
            // channel is refused.
            TestInput.writeRecords(out, "STA", "HHZ", START.plusSeconds(1), 200, ramp(100));
        }
        log = log(() -> new ToSegy(mixed, output.getPath(), false, true).doConversion());
        assertTrue(log.contains("XX.STA..HHZ will not be written out to the SEGY file because it contains multiple sample intervals."), log);

        // 40000 samples exceed 32767, the largest value of the signed short that holds a trace's
        // sample count.
        File large = writeSeed(new File(m_dir, "large.seed"), "STA", "HHZ", START, 100, new int[40000]);
        log = log(() -> new ToSegy(large, output.getPath(), false, true).doConversion());
        assertTrue(log.contains("Max number of samples (32767) exceeded.  Channel: XX.STA..HHZ contains 40000 samples."), log);
    }

    /**
     * Run the program in its own JVM in the test directory.
     */
    private String run(int exitCode, String... args) throws Exception
    {
        // The child runs the current JVM's java binary with the same class path, using ToSegy as
        // the main class.
        List<String> command = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), ToSegy.class.getName()));
        command.addAll(List.of(args));
        // Error output is merged into standard output, so the log and the usage are read from one
        // stream. Reading it all before waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).directory(m_dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(exitCode, process.waitFor(), output);
        return output;
    }

    /**
     * Run a conversion and return what it logged.
     */
    private static String log(Runnable conversion)
    {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The real stream is restored in finally, so a conversion that throws does not leave later
        // tests logging into this buffer.
        System.setErr(new PrintStream(log, true));
        try
        {
            conversion.run();
        }
        finally
        {
            System.setErr(err);
        }
        return log.toString();
    }

    private static ByteBuffer read(File file) throws Exception
    {
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
    }

    /**
     * The offsets of the trace headers, checking that the traces fill the file.
     */
    private static List<Integer> traces(ByteBuffer segy)
    {
        List<Integer> traces = new ArrayList<Integer>();
        int trace = 3600;
        // Each trace takes 240 header bytes plus 4 per sample, e.g. 240 + 4 × 400 = 1840 bytes for
        // a 400-sample trace.
        for (; trace < segy.capacity(); trace += 240 + 4 * segy.getShort(trace + 114))
        {
            traces.add(trace);
        }
        // The walk must end exactly at the end of the file, so a wrong sample count or stray
        // trailing bytes fail here.
        assertEquals(segy.capacity(), trace);
        return traces;
    }

    private static int[] samples(ByteBuffer segy, int trace)
    {
        int[] samples = new int[segy.getShort(trace + 114)];
        segy.position(trace + 240);
        // asIntBuffer starts at the current position, so the samples are read as big-endian ints
        // from just past the header.
        segy.asIntBuffer().get(samples);
        return samples;
    }
}
