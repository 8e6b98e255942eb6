package ca.syberia.field;

/**
 * A numeric metadata value.
 */
public class NmxNumber extends NmxField
{
    private final double m_value;

    /**
     * Constructor.
     * @param value - the number
     */
    public NmxNumber(double value)
    {
        super(String.valueOf(value));
        m_value = value;
    }

    /**
     * Get the number.
     * @return the number
     */
    public double doubleValue()
    {
        return m_value;
    }

    /**
     * Get the number as an int.
     * @return the number, the fraction dropped
     */
    public int intValue()
    {
        return (int) m_value;
    }
}
