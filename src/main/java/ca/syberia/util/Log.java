package ca.syberia.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The program's log: one line per message to System.err, and to the log file while one is open.
 * Errors and info always show; the verbosity adds verbose and debug lines.
 */
public final class Log
{
    /**
     * How much is logged: INFO shows errors and info, VERBOSE adds verbose lines, DEBUG adds
     * debug lines and the stack traces of logged exceptions.
     */
    public enum Verbosity
    {
        INFO, VERBOSE, DEBUG
    }

    private static Verbosity m_verbosity = Verbosity.INFO;

    private static PrintWriter m_logFile = null;

    private Log()
    {
    }

    /**
     * Set the verbosity.
     * @param verbosity - the new verbosity
     */
    public static void setVerbosity(Verbosity verbosity)
    {
        m_verbosity = verbosity;
    }

    /**
     * Parse a verbosity name, ignoring case.
     * @param name - the name of the verbosity
     * @return the verbosity, INFO when the name is unknown (which is logged as an error)
     */
    public static Verbosity parseVerbosity(String name)
    {
        try
        {
            return Verbosity.valueOf(name.toUpperCase());
        }
        catch (IllegalArgumentException ex)
        {
            error(Log.class, 1, "Unknown log level: " + name + ", using " + Verbosity.INFO);
            return Verbosity.INFO;
        }
    }

    /**
     * Open the log file; messages are appended to it until closeLogFile.
     * @param fileName - the name of the log file
     * @throws IOException if the file cannot be opened
     */
    public static synchronized void openLogFile(String fileName) throws IOException
    {
        closeLogFile();
        m_logFile = new PrintWriter(new FileWriter(fileName, true), true);
    }

    /**
     * Close the log file, if one is open.
     */
    public static synchronized void closeLogFile()
    {
        if (m_logFile != null)
        {
            m_logFile.close();
            m_logFile = null;
        }
    }

    /**
     * Log an error.
     * @param source - the class or the object logging
     * @param code - the number of the message within its source
     * @param message - the message
     */
    public static void error(Object source, int code, String message)
    {
        error(source, code, message, null);
    }

    /**
     * Log an error with its cause; the stack trace is logged at DEBUG.
     * @param source - the class or the object logging
     * @param code - the number of the message within its source
     * @param message - the message
     * @param cause - the exception, may be null
     */
    public static void error(Object source, int code, String message, Throwable cause)
    {
        write("ERROR", source, code, cause == null ? message : message + ": " + cause,
              m_verbosity == Verbosity.DEBUG ? cause : null);
    }

    /**
     * Log information that always shows.
     * @param source - the class or the object logging
     * @param code - the number of the message within its source
     * @param message - the message
     */
    public static void info(Object source, int code, String message)
    {
        write("INFO", source, code, message, null);
    }

    /**
     * Log a line that shows at VERBOSE and DEBUG.
     * @param source - the class or the object logging
     * @param code - the number of the message within its source
     * @param message - the message
     */
    public static void verbose(Object source, int code, String message)
    {
        if (m_verbosity != Verbosity.INFO)
        {
            write("VERBOSE", source, code, message, null);
        }
    }

    /**
     * Log a line that shows at DEBUG only.
     * @param source - the class or the object logging
     * @param code - the number of the message within its source
     * @param message - the message
     */
    public static void debug(Object source, int code, String message)
    {
        if (m_verbosity == Verbosity.DEBUG)
        {
            write("DEBUG", source, code, message, null);
        }
    }

    /**
     * Write one line, e.g. "ERROR ToSegyChannel#11: message", and the stack trace if one is given,
     * to System.err and to the log file while one is open.
     */
    private static synchronized void write(String level, Object source, int code, String message,
                                           Throwable stackTrace)
    {
        Class<?> sourceClass = source instanceof Class ? (Class<?>) source : source.getClass();
        String line = level + " " + sourceClass.getSimpleName() + "#" + code + ": " + message;
        System.err.println(line);
        if (stackTrace != null)
        {
            stackTrace.printStackTrace();
        }
        if (m_logFile != null)
        {
            m_logFile.println(line);
            if (stackTrace != null)
            {
                stackTrace.printStackTrace(m_logFile);
            }
        }
    }
}
