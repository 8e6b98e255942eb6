package ca.syberia.field;

/**
 * The names of the subjects and predicates of metadata statements.
 */
public final class PredefinedTokens
{
    /** The subject that describes the data. */
    public static final String NMX_DATA_DESCRIPTION = "nmx:DataDescription";

    /** Predicate of the data description: its object names the subject of the input instrument. */
    public static final String NMX_TERMS_INPUT = "nmx:terms/input";

    /** Predicate of the data description: the output file name. */
    public static final String NMX_TERMS_FILENAME = "nmx:terms/fileName";

    /** Predicate of the input: its serial number. */
    public static final String NMX_TERMS_SERIALNUMBER = "nmx:terms/serialNumber";

    /** Predicate of the input: its latitude in degrees. */
    public static final String NMX_TERMS_LATITUDE = "nmx:terms/latitude";

    /** Predicate of the input: its longitude in degrees. */
    public static final String NMX_TERMS_LONGITUDE = "nmx:terms/longitude";

    /** Predicate of the input: its elevation in metres. */
    public static final String NMX_TERMS_ELEVATION = "nmx:terms/elevation";

    private PredefinedTokens()
    {
    }
}
