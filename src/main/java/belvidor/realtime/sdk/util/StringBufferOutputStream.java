package belvidor.realtime.sdk.util;

import java.io.OutputStream;

public class StringBufferOutputStream extends OutputStream
{
    //
    // PUBLIC
    //
    public StringBufferOutputStream()
    {
        // Each byte becomes one char as is, so only single-byte text survives; multi-byte
        // encodings are split into separate chars.
        osbuf = new StringBuffer();
    }

    /**
     * Creates a new string buffer with specified capacity. 
     */
    public StringBufferOutputStream(int capacity)
    {
        osbuf = new StringBuffer(capacity);
    }

    /**
     * Gets the underlying StringBuffer.
     */
    public StringBuffer getStringBuffer()
    {
        return osbuf;
    }

    @Override
    public void write(int b)
    {
        // Only the low byte of b is meaningful for an OutputStream, so it is masked before the
        // cast.
        osbuf.append((char) (b & 0xFF));
    }

    @Override
    public String toString()
    {
        return osbuf.toString();
    }

    StringBuffer osbuf;
}
