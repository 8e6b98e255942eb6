package ca.syberia.field;

/**
 * A metadata value: the object of a statement in a meta bundle.
 */
public class NmxField
{
    private final String m_text;

    /**
     * Constructor.
     * @param text - the value as text
     */
    public NmxField(String text)
    {
        m_text = text;
    }

    /**
     * Get the value as text.
     * @return the text
     */
    public String getText()
    {
        return m_text;
    }
}
