package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

/**
 * This class is an auto-generated struct message class.
 */
@Deprecated
public class RteUserPayeesAddSpecific extends StructMessage
{
    // Field name constants.
    public final static String PayeeId_Field                       = "PayeeId";

    public final static String PayerAccountId_Field                = "PayerAccountId";

    public final static String PayeeNameAndAddress_Field           = "PayeeNameAndAddress";
    public static class PayeeNameAndAddress
    {
        public final static String Name_Field                      = "Name";
        public final static String AddressLine1_Field              = "AddressLine1";
        public final static String AddressLine2_Field              = "AddressLine2";
        public final static String AddressLine3_Field              = "AddressLine3";
        public final static String City_Field                      = "City";
        public final static String Region_Field                    = "Region";
        public final static String PostalCode_Field                = "PostalCode";
        public final static String PayeeCountryCode_Field          = "PayeeCountryCode";
        public final static String TelephoneNumber_Field           = "TelephoneNumber";

    }

    public final static String BankDetailsOfPayeeAccountId_Field   = "BankDetailsOfPayeeAccountId";
    public static class BankDetailsOfPayeeAccountId
    {
        public final static String BankId_Field                    = "BankId";
        public final static String BranchId_Field                  = "BranchId";

    }

    public final static String PayeeAccountId_Field                = "PayeeAccountId";

    /**
     * Message type string associated with this structure.
     */
    public static final String TYPE_NAME = "Belvidor:RteUserPayeesAddSpecific";

    /**
     * Construct a new structure.
     */
    public RteUserPayeesAddSpecific() throws XStructFormatError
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
        // Output is built by string concatenation, one line per field; a field absent from the row
        // prints as "<not set>" rather than being skipped, so every field always gets a line.
        String s = "";

        // Print the field.
        key = (String) row.get(PayeeId_Field);
        // The braces give mandatory or optional, variable or fixed length, maximum length and
        // character class; they should agree with the checks in validateRowStruct, where PayeeId
        // may be absent but is limited to 25 characters.
        s += indent + "PayeeId                       {O,V,25,A}  = ";
        if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }

        // Print the field.
        key = (String) row.get(PayerAccountId_Field);
        s += indent + "PayerAccountId                {O,V,28,A}  = ";
        if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }

        // Print the record.
        s += indent + "PayeeNameAndAddress {M}\n";
        // Nested records are stored as a Hashtable inside the row under the record's field name;
        // any other value type here causes a ClassCastException.
        Hashtable record = (Hashtable) row.get(PayeeNameAndAddress_Field);
        if (record != null)
        {
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.Name_Field);
            s += indent + "  Name                          {M,V,35,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.AddressLine1_Field);
            s += indent + "  AddressLine1                  {O,V,35,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.AddressLine2_Field);
            s += indent + "  AddressLine2                  {O,V,35,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.AddressLine3_Field);
            s += indent + "  AddressLine3                  {O,V,35,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.City_Field);
            s += indent + "  City                          {O,V,35,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.Region_Field);
            s += indent + "  Region                        {O,V,20,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.PostalCode_Field);
            s += indent + "  PostalCode                    {O,V,20,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.PayeeCountryCode_Field);
            // F marks a fixed-length field: validation accepts exactly 3 characters here, while
            // the V fields only have a maximum.
            s += indent + "  PayeeCountryCode              {O,F,3,A}   = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record.get(PayeeNameAndAddress.TelephoneNumber_Field);
            s += indent + "  TelephoneNumber               {O,V,35,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
        }
        
        // Print the record.
        s += indent + "BankDetailsOfPayeeAccountId {M}\n";
        // This is a separate variable so the earlier record is not reused, and the two blocks can
        // be reordered without changing each other.
        Hashtable record2 = (Hashtable) row.get(BankDetailsOfPayeeAccountId_Field);
        if (record2 != null)
        {
            // Print the field.
            key = (String) record2.get(BankDetailsOfPayeeAccountId.BankId_Field);
            s += indent + "  BankId                        {M,V,9,A}   = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
            // Print the field.
            key = (String) record2.get(BankDetailsOfPayeeAccountId.BranchId_Field);
            s += indent + "  BranchId                      {M,V,22,A}  = ";
            if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }
            
        }
        
        // Print the field.
        key = (String) row.get(PayeeAccountId_Field);
        s += indent + "PayeeAccountId                {M,V,28,A}  = ";
        if (key == null)  { s += "<not set>\n"; }  else  { s += "'" + key + "'\n"; }

        // Each line ends in a newline, so the result for a complete row is thirteen field lines
        // plus two record headers.
        return s;
    }

    /**
     * Validate a struct message row.
     *
     * @throws XStructFormatError  If the structure has invalid fields.
     */
    public void validateRow(Hashtable row) throws XStructFormatError
    {
        // This delegates to the static check so that rows can be validated without an instance,
        // and both paths apply the same rules.
        RteUserPayeesAddSpecific.validateRowStruct(row);
    }

    /**
     * Validate a struct message row of this type.
     *
     * @throws XStructFormatError  If the structure has invalid fields.
     */
    public static void validateRowStruct(Hashtable row) throws XStructFormatError
    {
        // Checks run in field order and stop at the first failure, so an error message names only
        // the first bad field even if several are invalid.
        String key = null;

        // Check the field for the expected length.
        key = (String) row.get(PayeeId_Field);
        // Optional fields are checked only when present; an empty string passes because only the
        // upper length limit is tested.
        if (key != null)
        {
            if (key.length() > 25) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayeeId\" in \"RteUserPayeesAddSpecific\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) row.get(PayerAccountId_Field);
        if (key != null)
        {
            if (key.length() > 28) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayerAccountId\" in \"RteUserPayeesAddSpecific\"."); }
            
        }

        // Check the mandatory record is present.
        Hashtable record = (Hashtable) row.get(PayeeNameAndAddress_Field);
        // A missing mandatory record is rejected before any of its fields are read, which also
        // keeps the record.get calls below from dereferencing null.
        if (record == null)  { throw new XStructFormatError("Mandatory record \"PayeeNameAndAddress\" not present in \"RteUserPayeesAddSpecific\"."); }

        // Check the mandatory field is present.
        key = (String) record.get(PayeeNameAndAddress.Name_Field);
        // Name is the only mandatory field in this record; the address, city, region, postal code,
        // country code and telephone fields may all be absent.
        if (key == null)  { throw new XStructFormatError("Mandatory field \"Name\" not present in \"PayeeNameAndAddress\"."); }
        if (key.length() > 35)
        {
            throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"Name\" in \"PayeeNameAndAddress\".");
        }
                
        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.AddressLine1_Field);
        if (key != null)
        {
            if (key.length() > 35) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AddressLine1\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.AddressLine2_Field);
        if (key != null)
        {
            if (key.length() > 35) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AddressLine2\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.AddressLine3_Field);
        if (key != null)
        {
            if (key.length() > 35) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AddressLine3\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.City_Field);
        if (key != null)
        {
            if (key.length() > 35) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"City\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.Region_Field);
        if (key != null)
        {
            if (key.length() > 20) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"Region\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.PostalCode_Field);
        if (key != null)
        {
            if (key.length() > 20) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PostalCode\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.PayeeCountryCode_Field);
        if (key != null)
        {
            // Unlike the other fields this uses != rather than >, so both "US" (2) and "USAA" (4)
            // fail, while any 3-character value passes; the content itself is not checked.
            if (key.length() != 3) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayeeCountryCode\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the field for the expected length.
        key = (String) record.get(PayeeNameAndAddress.TelephoneNumber_Field);
        if (key != null)
        {
            if (key.length() > 35) { throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"TelephoneNumber\" in \"PayeeNameAndAddress\"."); }
            
        }

        // Check the mandatory record is present.
        Hashtable record2 = (Hashtable) row.get(BankDetailsOfPayeeAccountId_Field);
        // Both bank fields are mandatory, so an empty but present record still fails on BankId.
        if (record2 == null)  { throw new XStructFormatError("Mandatory record \"BankDetailsOfPayeeAccountId\" not present in \"RteUserPayeesAddSpecific\"."); }

        // Check the mandatory field is present.
        key = (String) record2.get(BankDetailsOfPayeeAccountId.BankId_Field);
        if (key == null)  { throw new XStructFormatError("Mandatory field \"BankId\" not present in \"BankDetailsOfPayeeAccountId\"."); }
        if (key.length() > 9)
        {
            throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"BankId\" in \"BankDetailsOfPayeeAccountId\".");
        }
                
        // Check the mandatory field is present.
        key = (String) record2.get(BankDetailsOfPayeeAccountId.BranchId_Field);
        if (key == null)  { throw new XStructFormatError("Mandatory field \"BranchId\" not present in \"BankDetailsOfPayeeAccountId\"."); }
        if (key.length() > 22)
        {
            throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"BranchId\" in \"BankDetailsOfPayeeAccountId\".");
        }
                
        // Check the mandatory field is present.
        key = (String) row.get(PayeeAccountId_Field);
        // PayeeAccountId shares the 28-character limit of PayerAccountId, but unlike it the field
        // must be present.
        if (key == null)  { throw new XStructFormatError("Mandatory field \"PayeeAccountId\" not present in \"RteUserPayeesAddSpecific\"."); }
        if (key.length() > 28)
        {
            throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayeeAccountId\" in \"RteUserPayeesAddSpecific\".");
        }
                
    }
}
