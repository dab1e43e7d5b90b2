// Stand-in for the IAIK iaik.asn1.DerCoder class: encodes ASN1Objects to DER and decodes DER
// (definite lengths) to ASN1Objects.
package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class DerCoder
{
    private DerCoder()
    {
    }

    public static byte[] encode(ASN1Object object)
    {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        object.encodeContents(contents);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ASN type = object.getAsnType();
        int identifier = type.tag_class | (object.isConstructed() ? 0x20 : 0);
        if (type.tag < 31)
            out.write(identifier | type.tag);
        else
        {
            out.write(identifier | 0x1F);
            for (int shift = (31 - Integer.numberOfLeadingZeros(type.tag)) / 7 * 7; shift >= 0; shift -= 7)
                out.write(((type.tag >> shift) & 0x7F) | (shift > 0 ? 0x80 : 0));
        }
        int length = contents.size();
        if (length < 128)
            out.write(length);
        else
        {
            int octets = (39 - Integer.numberOfLeadingZeros(length)) / 8;
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--)
                out.write(length >> (8 * i));
        }
        out.writeBytes(contents.toByteArray());
        return out.toByteArray();
    }

    /** Decodes the DER encoded object at the start of the given bytes. */
    public static ASN1Object decode(byte[] encoded) throws CodingException
    {
        return decode(encoded, new int[] { 0 }, encoded.length);
    }

    /** Reads the bytes of one DER encoded object (identifier, length and contents octets) from the stream. */
    static byte[] readEncoded(InputStream in) throws IOException, CodingException
    {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int octet = readOctet(in, header);
        if ((octet & 0x1F) == 0x1F)
            while ((readOctet(in, header) & 0x80) != 0);
        int length = readOctet(in, header);
        if (length == 0x80)
            throw new CodingException("Indefinite length encoding is not DER");
        if (length > 0x80)
        {
            int octets = length & 0x7F;
            length = 0;
            for (int i = 0; i < octets; i++)
                length = (length << 8) | readOctet(in, header);
        }
        byte[] contents = in.readNBytes(length);
        if (contents.length < length)
            throw new EOFException("Truncated ASN.1 object");
        header.writeBytes(contents);
        return header.toByteArray();
    }

    private static int readOctet(InputStream in, ByteArrayOutputStream copy) throws IOException
    {
        int octet = in.read();
        if (octet < 0)
            throw new EOFException("Truncated ASN.1 object");
        copy.write(octet);
        return octet;
    }

    private static ASN1Object decode(byte[] buf, int[] pos, int end) throws CodingException
    {
        int identifier = octet(buf, pos, end);
        int tag_class = identifier & 0xC0;
        boolean constructed = (identifier & 0x20) != 0;
        int tag = identifier & 0x1F;
        if (tag == 0x1F)
        {
            tag = 0;
            int octet;
            do
            {
                octet = octet(buf, pos, end);
                tag = (tag << 7) | (octet & 0x7F);
            }
            while ((octet & 0x80) != 0);
        }
        int length = octet(buf, pos, end);
        if (length == 0x80)
            throw new CodingException("Indefinite length encoding is not DER");
        if (length > 0x80)
        {
            int octets = length & 0x7F;
            length = 0;
            for (int i = 0; i < octets; i++)
                length = (length << 8) | octet(buf, pos, end);
        }
        if (length < 0 || length > end - pos[0])
            throw new CodingException("ASN.1 length exceeds the available data");
        int contents_end = pos[0] + length;
        ASN type = ASN.getType(tag_class, tag);

        if (constructed && (type == ASN.SEQUENCE || type == ASN.SET))
        {
            ConstructedType object = type == ASN.SEQUENCE ? new SEQUENCE() : new SET();
            while (pos[0] < contents_end)
                object.addComponent(decode(buf, pos, contents_end));
            return object;
        }
        byte[] contents = Arrays.copyOfRange(buf, pos[0], contents_end);
        pos[0] = contents_end;
        if (constructed)
            return new UNKNOWN(type, true, contents);
        if (type == ASN.INTEGER)
            return new INTEGER(new BigInteger(contents));
        if (type == ASN.BIT_STRING)
        {
            if (contents.length == 0)
                throw new CodingException("Empty BIT STRING");
            return new BIT_STRING(Arrays.copyOfRange(contents, 1, contents.length), contents[0]);
        }
        if (type == ASN.NULL)
            return new NULL();
        if (type == ASN.ObjectID)
            return ObjectID.decode(contents);
        if (type == ASN.UTF8String)
            return new ASN1String(type, new String(contents, StandardCharsets.UTF_8));
        if (type == ASN.PrintableString || type == ASN.IA5String || type == ASN.UTCTime || type == ASN.GeneralizedTime)
            return new ASN1String(type, new String(contents, StandardCharsets.ISO_8859_1));
        return new UNKNOWN(type, false, contents);
    }

    private static int octet(byte[] buf, int[] pos, int end) throws CodingException
    {
        if (pos[0] >= end)
            throw new CodingException("Truncated ASN.1 object");
        return buf[pos[0]++] & 0xFF;
    }
}
