package ca.syberia.dataConverter;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The stream a converter writes its output file with.
 */
public class DataConverterOutputStream extends DataOutputStream
{
    /**
     * Constructor.
     * @param fileName - the name of the output file
     * @throws FileNotFoundException if the file cannot be created
     */
    public DataConverterOutputStream(String fileName) throws FileNotFoundException
    {
        super(new BufferedOutputStream(new FileOutputStream(fileName)));
    }

    /**
     * Write text as ASCII in a field of fixed length, cut or padded with zero bytes.
     * @param text - the text
     * @param length - the length of the field in bytes
     * @throws IOException if the text cannot be written
     */
    public void writeString(String text, int length) throws IOException
    {
        byte[] field = new byte[length];
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length));
        write(field);
    }
}
