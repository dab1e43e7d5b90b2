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
        // Only the low byte of b is meaningful for an OutputStream, though the cast keeps all 16
        // low bits.
        osbuf.append((char) b);
    }

    @Override
    public String toString()
    {
        return osbuf.toString();
    }

    StringBuffer osbuf;
}
