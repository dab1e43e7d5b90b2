// Stand-in for the IAIK iaik.utils.ASN1InputStream class: an input stream giving the DER bytes of
// ASN.1 data that is either DER itself or Base64 text (optionally between "-----BEGIN ...-----" and
// "-----END ...-----" lines), which is decoded.
package iaik.utils;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ASN1InputStream extends FilterInputStream
{
    public ASN1InputStream(InputStream in) throws IOException
    {
        super(toDer(in));
    }

    private static InputStream toDer(InputStream in) throws IOException
    {
        byte[] data = in.readAllBytes();
        if (data.length > 0 && data[0] == 0x30) // DER SEQUENCE
            return new ByteArrayInputStream(data);

        StringBuilder base64 = new StringBuilder();
        for (String line : new String(data, StandardCharsets.ISO_8859_1).split("\r?\n|\r"))
            if (!line.trim().startsWith("-----"))
                base64.append(line.trim());
        try
        {
            return new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.toString()));
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("The data is neither DER nor Base64 encoded: " + e.getMessage(), e);
        }
    }
}
