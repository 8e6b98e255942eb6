package ca.syberia.field;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The metadata statements of one file: subject, predicate and object.
 */
public class MetaBundle
{
    private static final byte TEXT = 'S';
    private static final byte NUMBER = 'N';

    // objects by subject and predicate
    private final Map<String, Map<String, NmxField>> m_statements = new HashMap<String, Map<String, NmxField>>();

    /**
     * Read the binary RDF block: an int count of statements, then per statement the subject and
     * predicate as UTF, a kind byte, and the object: 'S' and UTF text, or 'N' and a double.
     * @param input - the stream positioned at the block
     * @throws IOException if the block cannot be read
     */
    public MetaBundle(DataInput input) throws IOException
    {
        int count = input.readInt();
        for (int i = 0; i < count; i++)
        {
            String subject = input.readUTF();
            String predicate = input.readUTF();
            byte kind = input.readByte();
            NmxField object;
            if (kind == TEXT)
            {
                object = new NmxField(input.readUTF());
            }
            else if (kind == NUMBER)
            {
                object = new NmxNumber(input.readDouble());
            }
            else
            {
                throw new IOException("Unknown kind of metadata object: " + kind);
            }
            m_statements.computeIfAbsent(subject, key -> new HashMap<String, NmxField>()).put(predicate, object);
        }
    }

    /**
     * Get the object of a statement.
     * @param subject - the subject
     * @param predicate - the predicate
     * @return the object, null where there is none
     */
    public NmxField getObjectWithSubjectPredicate(String subject, String predicate)
    {
        Map<String, NmxField> predicates = m_statements.get(subject);
        return predicates == null ? null : predicates.get(predicate);
    }
}
