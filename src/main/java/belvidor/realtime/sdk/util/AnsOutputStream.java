package belvidor.realtime.sdk.util;

import java.io.ByteArrayOutputStream;

/**
 * <p>
 * OutputStream that substitutes control characters
 * for spaces (0x00-0x1F -> 0x20)
 * </p>
 */
public class AnsOutputStream extends ByteArrayOutputStream
{

    public AnsOutputStream(int size)
    {
        super(size);
    }

    @Override
    public void write(byte[] data, int start, int end)
    {
        // The third argument is the number of bytes to write.
        for (int i = start; i < start + end; i++)
        {
            // The caller's array is changed in place before it is copied, so the caller sees its
            // own control bytes replaced by spaces.
            data[i] = (byte)filterCharacters(data[i]);
        }

        // The third argument is passed unchanged as the length expected by
        // ByteArrayOutputStream.write.
        super.write(data, start, end);
    }

    @Override
    public void write(int data)
    {
        super.write(filterCharacters(data));
    }

    private int filterCharacters(int c)
    {
        // A byte cast to int is negative for 0x80 and above, so only 0x00 to 0x1F are changed and
        // high bytes pass through.
        if (c >= 0 && c < 0x20)
        {
            return 0x20;
        }

        return c;
    }
}
