// Stand-in for the IAIK iaik.asn1.ASN1String class: an ASN.1 character string or time (UTF8String,
// PrintableString, IA5String, UTCTime, GeneralizedTime), valued by its text.
package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ASN1String extends ASN1Object
{
    private final String value;

    public ASN1String(ASN asn_type, String value)
    {
        super(asn_type);
        this.value = value;
    }

    /** Returns the text as a String. */
    public Object getValue()
    {
        return value;
    }

    boolean isConstructed()
    {
        return false;
    }

    void encodeContents(ByteArrayOutputStream out)
    {
        out.writeBytes(value.getBytes(asn_type == ASN.UTF8String ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1));
    }
}
