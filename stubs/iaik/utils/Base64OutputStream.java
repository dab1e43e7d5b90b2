// Stand-in for the IAIK iaik.utils.Base64OutputStream class: Base64 encodes the bytes written to it
// (RFC 2045 alphabet, lines of 64 characters separated by CRLF) onto the underlying stream. flush()
// writes out the last, padded group, so it ends the encoding.
package iaik.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

public class Base64OutputStream extends FilterOutputStream
{
    private static final int LINE_LENGTH = 64;

    private final byte[] group = new byte[3];
    private int group_length = 0;
    private int column = 0;

    public Base64OutputStream(OutputStream out)
    {
        super(out);
    }

    public void write(int b) throws IOException
    {
        group[group_length++] = (byte) b;
        if (group_length == group.length)
            writeGroup();
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        for (int i = 0; i < len; i++)
            write(b[off + i]);
    }

    private void writeGroup() throws IOException
    {
        byte[] chars = Base64.getEncoder().encode(Arrays.copyOf(group, group_length));
        for (byte c : chars)
        {
            if (column == LINE_LENGTH)
            {
                out.write('\r');
                out.write('\n');
                column = 0;
            }
            out.write(c);
            column++;
        }
        group_length = 0;
    }

    public void flush() throws IOException
    {
        if (group_length > 0)
            writeGroup();
        out.flush();
    }
}
