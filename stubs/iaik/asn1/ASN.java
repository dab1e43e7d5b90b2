// Stand-in for the IAIK iaik.asn1.ASN class: the ASN.1 type (tag class and tag number) of an
// ASN1Object. The universal types below are single instances, so types can be compared with ==.
package iaik.asn1;

public final class ASN
{
    static final int UNIVERSAL = 0x00;
    static final int CONTEXT_SPECIFIC = 0x80;

    public static final ASN INTEGER = new ASN(UNIVERSAL, 2, "INTEGER");
    public static final ASN BIT_STRING = new ASN(UNIVERSAL, 3, "BIT STRING");
    public static final ASN NULL = new ASN(UNIVERSAL, 5, "NULL");
    public static final ASN ObjectID = new ASN(UNIVERSAL, 6, "OBJECT IDENTIFIER");
    public static final ASN UTF8String = new ASN(UNIVERSAL, 12, "UTF8String");
    public static final ASN SEQUENCE = new ASN(UNIVERSAL, 16, "SEQUENCE");
    public static final ASN SET = new ASN(UNIVERSAL, 17, "SET");
    public static final ASN PrintableString = new ASN(UNIVERSAL, 19, "PrintableString");
    public static final ASN IA5String = new ASN(UNIVERSAL, 22, "IA5String");
    public static final ASN UTCTime = new ASN(UNIVERSAL, 23, "UTCTime");
    public static final ASN GeneralizedTime = new ASN(UNIVERSAL, 24, "GeneralizedTime");

    private static final ASN[] UNIVERSAL_TYPES = { INTEGER, BIT_STRING, NULL, ObjectID, UTF8String, SEQUENCE, SET,
        PrintableString, IA5String, UTCTime, GeneralizedTime };

    final int tag_class;
    final int tag;
    private final String name;

    private ASN(int tag_class, int tag, String name)
    {
        this.tag_class = tag_class;
        this.tag = tag;
        this.name = name;
    }

    /** Returns the type with the given tag class and number: one of the constants for the universal types above. */
    static ASN getType(int tag_class, int tag)
    {
        if (tag_class == UNIVERSAL)
            for (ASN type : UNIVERSAL_TYPES)
                if (type.tag == tag)
                    return type;
        return new ASN(tag_class, tag, "[" + (tag_class >> 6) + ":" + tag + "]");
    }

    public String toString()
    {
        return name;
    }
}
