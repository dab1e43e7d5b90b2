package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
 * This class is an auto-generated struct message class.
 */
@Deprecated
public class RteUserPayeesAddStandard extends StructMessage
{
    // Field name constants.
    public final static String RecordIdOfStandardPayee_Field       = "RecordIdOfStandardPayee";

    /**
     * This has the same field name and 28-character limit as in RteUserPayeesAddSpecific, but is
     * declared again here, so the two classes do not share the constant.
     */
    public final static String PayerAccountId_Field                = "PayerAccountId";

    /**
     * Message type string associated with this structure.
     */
    public static final String TYPE_NAME = "Belvidor:RteUserPayeesAddStandard";

    /**
     * Construct a new structure.
     */
    public RteUserPayeesAddStandard() throws XStructFormatError
    {
        super(TYPE_NAME);
    }

    /**
     * Returns String representation of the structure's row.  Used by toString().
     *
     * @param row  Row of rows to return as a String.
     * @param indent  Indent string to prefix to each new line.
     * @return  String representation of the structure's row.
     * @see #toString().
     */
    public String toStringRow(Hashtable row, String indent)
    {
        String key = null;
        String s = "";

        // Print the field.
        key = (String) row.get(RecordIdOfStandardPayee_Field);
        // N marks a numeric field; it is the only field of the two classes that validation also
        // checks for content, not just length.
        s += indent + "RecordIdOfStandardPayee       {M,V,12,N}  = ";
        if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }

        // Print the field.
        key = (String) row.get(PayerAccountId_Field);
        s += indent + "PayerAccountId                {O,V,28,A}  = ";
        if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }

        return s;
    }

    /**
     * Validate a struct message row.
     *
     * @throws XStructFormatError  If the structure has invalid fields.
     */
    public void validateRow(Hashtable row) throws XStructFormatError
    {
        RteUserPayeesAddStandard.validateRowStruct(row);
    }

    /**
     * Validate a struct message row of this type.
     *
     * @throws XStructFormatError  If the structure has invalid fields.
     */
    public static void validateRowStruct(Hashtable row) throws XStructFormatError
    {
        String key = null;

        // Check the mandatory field is present.
        key = (String) row.get(RecordIdOfStandardPayee_Field);
        // The order of the checks matters: null first, then length, then content, so isValidN
        // never receives null and a 13-digit value is reported as a length error, not a numeric
        // one.
        if (key == null)  { throw new XStructFormatError("Mandatory field \"RecordIdOfStandardPayee\" not present in \"RteUserPayeesAddStandard\"."); }
        if (key.length() > 12)
        {
            throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"RecordIdOfStandardPayee\" in \"RteUserPayeesAddStandard\".");
        }
                // The numeric check is delegated to Validator.isValidN; whether an empty string
                // passes depends on that method, since the length check here allows 0 characters.
                if (!Validator.isValidN(key))
        {
            throw new XStructFormatError("Field \"RecordIdOfStandardPayee\" in \"RteUserPayeesAddStandard\" should be numeric.");
        }
                
        // Check the field for the expected length.
        key = (String) row.get(PayerAccountId_Field);
        // The optional payer account is only checked for length, and an absent value passes
        // validation.
        if (key != null)
        {
            if (key.length() > 28) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayerAccountId\" in \"RteUserPayeesAddStandard\"."); }
            
        }

    }
}
