/*
 * Defines a message structure whose row is a Hashtable mapping the field-name constants below to
 * String values, plus one nested Hashtable under BankDetailsOfAccountIdTo_Field. toStringRow
 * renders a row as indented text, one line per field, and never throws on missing fields.
 * validateRowStruct enforces each field's tag: M fields must be present, F fields need an exact
 * length, V fields have a maximum length, and N fields must pass Validator.isValidN. The two
 * methods read the same keys in the same order, and validateRow gives the instance form of the
 * static check.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
 * Every field except AccountIdFrom is mandatory here, including the nested bank-details record and
 * RecordIdOfInstruction.
 */
@Deprecated
public class RteInterbankTransferInquire extends StructMessage {

    /**
     * Passed to the StructMessage constructor as the type identifier of this structure.
     */
    public static final String TYPE_NAME = "Belvidor:RteInterbankTransferInquire";

    /**
     * Each *_Field constant is the Hashtable key for one field. toStringRow and validateRowStruct
     * both look values up by these constants, so a renamed key must change in one place only,
     * here.
     */
    public static final String AmountNext_Field = "AmountNext";
    public static final String AmountRecurring_Field = "AmountRecurring";
    public static final String AmountFinal_Field = "AmountFinal";
    public static final String CurrencyCode_Field = "CurrencyCode";
    public static final String ProcessingCode_Field = "ProcessingCode";
    public static final String DateAction_Field = "DateAction";
    public static final String AccountIdFrom_Field = "AccountIdFrom";
    public static final String AccountIdTo_Field = "AccountIdTo";
    public static final String NumberOfInstructions_Field = "NumberOfInstructions";
    public static final String FrequencyOfInstructions_Field = "FrequencyOfInstructions";
    /**
     * Unlike the other keys, this one maps to a nested Hashtable keyed by the constants of the
     * inner BankDetailsOfAccountIdTo class, not to a String.
     */
    public static final String BankDetailsOfAccountIdTo_Field = "BankDetailsOfAccountIdTo";
    public static final String RecordIdOfInstruction_Field = "RecordIdOfInstruction";


    /**
     * Declared to throw XStructFormatError because the superclass constructor taking the type name
     * is declared that way.
     */
    public RteInterbankTransferInquire() throws XStructFormatError {
        super(TYPE_NAME);
    }


    /**
     * Builds the text with one line per field: prefix, padded name, tag, then the value in single
     * quotes or "<not set>". For example, CurrencyCode "123" with prefix "  " gives "
     * CurrencyCode                  {M,F,3,N}   = '123'". A value that is not a String makes the
     * cast throw ClassCastException.
     */
    public String toStringRow(Hashtable row, String prefix) {
        String key  = null;
        String s    = "";

        //  {M,F,12,N} AmountNext
        key = (String)row.get(AmountNext_Field);
        // The tag printed in braces matches the rule validateRowStruct applies to this field:
        // mandatory, fixed length 12, numeric.
        s += prefix + "AmountNext                    {M,F,12,N}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,F,12,N} AmountRecurring
        key = (String)row.get(AmountRecurring_Field);
        s += prefix + "AmountRecurring               {M,F,12,N}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,F,12,N} AmountFinal
        key = (String)row.get(AmountFinal_Field);
        s += prefix + "AmountFinal                   {M,F,12,N}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,F,3,N} CurrencyCode
        key = (String)row.get(CurrencyCode_Field);
        s += prefix + "CurrencyCode                  {M,F,3,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,F,6,N} ProcessingCode
        key = (String)row.get(ProcessingCode_Field);
        s += prefix + "ProcessingCode                {M,F,6,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,F,8,N} DateAction
        key = (String)row.get(DateAction_Field);
        s += prefix + "DateAction                    {M,F,8,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,V,28,A} AccountIdFrom
        key = (String)row.get(AccountIdFrom_Field);
        s += prefix + "AccountIdFrom                 {O,V,28,A}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,V,28,A} AccountIdTo
        key = (String)row.get(AccountIdTo_Field);
        s += prefix + "AccountIdTo                   {M,V,28,A}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,F,4,N} NumberOfInstructions
        key = (String)row.get(NumberOfInstructions_Field);
        s += prefix + "NumberOfInstructions          {M,F,4,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M,F,2,N} FrequencyOfInstructions
        key = (String)row.get(FrequencyOfInstructions_Field);
        s += prefix + "FrequencyOfInstructions       {M,F,2,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {M} BankDetailsOfAccountIdTo
        s += prefix + "BankDetailsOfAccountIdTo {M}\n";

        //  {M,V,9,A} SubField BankId
        Hashtable RteInterbankTransferInquire_BankDetailsOfAccountIdTo = (Hashtable)row.get(BankDetailsOfAccountIdTo_Field);
        // When the nested record is absent, only the header line above is printed and the BankId
        // and BranchId lines are skipped entirely, rather than shown as "<not set>".
        if (RteInterbankTransferInquire_BankDetailsOfAccountIdTo != null) {
            key = (String)RteInterbankTransferInquire_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BankId_Field);
            // Subfield lines carry two extra spaces after the prefix so they indent under the
            // BankDetailsOfAccountIdTo header.
            s += prefix + "  BankId                        {M,V,9,A}   = ";
            if (key == null)
                s += "<not set>\n";
            else
                s += "'" + key + "'\n";

            //  {M,V,22,A} SubField BranchId
            key = (String)RteInterbankTransferInquire_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BranchId_Field);
            s += prefix + "  BranchId                      {M,V,22,A}  = ";
            if (key == null)
                s += "<not set>\n";
            else
                s += "'" + key + "'\n";

        }

        //  {M,V,12,N} RecordIdOfInstruction
        key = (String)row.get(RecordIdOfInstruction_Field);
        // Printed after the nested block, so field order in the output follows the structure's
        // declaration order.
        s += prefix + "RecordIdOfInstruction         {M,V,12,N}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        // Every line, including the last, ends with "\n", so callers can concatenate the results
        // for several rows directly.
        return s;
    }


    /**
     * Instance entry point; it only delegates, so the rules live solely in the static
     * validateRowStruct.
     */
    public void validateRow(Hashtable row) throws XStructFormatError {
        validateRowStruct(row);
    }


    /**
     * Checks fields in declaration order and throws at the first failure, so later fields go
     * unchecked once one fails. Returning normally means every mandatory field and subfield is
     * present and within its limits.
     */
    public static void validateRowStruct(Hashtable row) throws XStructFormatError {
        String key  = null;

        //  {M,F,12,N} AmountNext
        key = (String)row.get(AmountNext_Field);
        // Fixed numeric pattern: absent gives the "not present" error, then any length other than
        // 12 gives the length error, and only then is the numeric check run. For example, "1500"
        // fails with length 4, while "000000001500" reaches Validator.isValidN.
        if (key == null)
            throw new XStructFormatError("Mandatory field \"AmountNext\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 12)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AmountNext\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"AmountNext\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {M,F,12,N} AmountRecurring
        key = (String)row.get(AmountRecurring_Field);
        if (key == null)
            throw new XStructFormatError("Mandatory field \"AmountRecurring\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 12)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AmountRecurring\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"AmountRecurring\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {M,F,12,N} AmountFinal
        key = (String)row.get(AmountFinal_Field);
        if (key == null)
            throw new XStructFormatError("Mandatory field \"AmountFinal\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 12)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AmountFinal\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"AmountFinal\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {M,F,3,N} CurrencyCode
        key = (String)row.get(CurrencyCode_Field);
        if (key == null)
            throw new XStructFormatError("Mandatory field \"CurrencyCode\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 3)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"CurrencyCode\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"CurrencyCode\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {M,F,6,N} ProcessingCode
        key = (String)row.get(ProcessingCode_Field);
        if (key == null)
            throw new XStructFormatError("Mandatory field \"ProcessingCode\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 6)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"ProcessingCode\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"ProcessingCode\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {M,F,8,N} DateAction
        key = (String)row.get(DateAction_Field);
        if (key == null)
            throw new XStructFormatError("Mandatory field \"DateAction\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 8)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"DateAction\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"DateAction\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {O,V,28,A} AccountIdFrom
        key = (String)row.get(AccountIdFrom_Field);
        // Optional variable field: absence is accepted, and only a length over 28 is rejected. The
        // content is not checked, since A fields get no Validator call.
        if (key != null && key.length() > 28)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AccountIdFrom\" in \"RteInterbankTransferInquire\".");

        //  {M,V,28,A} AccountIdTo
        key = (String)row.get(AccountIdTo_Field);
        // Mandatory but variable: it must be present and no longer than 28, so an empty string
        // passes here.
        if (key == null)
            throw new XStructFormatError("Mandatory field \"AccountIdTo\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() > 28)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AccountIdTo\" in \"RteInterbankTransferInquire\".");

        //  {M,F,4,N} NumberOfInstructions
        key = (String)row.get(NumberOfInstructions_Field);
        // A fixed length of 4 means counts need leading zeros; for example, 12 instructions must
        // be sent as "0012".
        if (key == null)
            throw new XStructFormatError("Mandatory field \"NumberOfInstructions\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 4)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"NumberOfInstructions\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"NumberOfInstructions\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {M,F,2,N} FrequencyOfInstructions
        key = (String)row.get(FrequencyOfInstructions_Field);
        // Only length 2 and the numeric check are applied. The value is not compared against
        // FrequencyOfInstructions_Const, so any two-digit numeric string passes.
        if (key == null)
            throw new XStructFormatError("Mandatory field \"FrequencyOfInstructions\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() != 2)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"FrequencyOfInstructions\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"FrequencyOfInstructions\" in \"RteInterbankTransferInquire\" should be numeric." );

        //  {M} BankDetailsOfAccountIdTo
        Hashtable RteInterbankTransferInquire_BankDetailsOfAccountIdTo = (Hashtable)row.get(BankDetailsOfAccountIdTo_Field);
        // The record's presence is checked before its subfields are read; otherwise the get calls
        // below would dereference null.
        if (RteInterbankTransferInquire_BankDetailsOfAccountIdTo == null)
            throw new XStructFormatError("Mandatory record \"BankDetailsOfAccountIdTo\" not present in \"RteInterbankTransferInquire\".");

        //  {M,V,9,A} SubField BankId
        key = (String)RteInterbankTransferInquire_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BankId_Field);
        // Subfield error messages name the nested record "BankDetailsOfAccountIdTo" rather than
        // the outer structure.
        if (key == null)
            throw new XStructFormatError("Mandatory field \"BankId\" not present in \"BankDetailsOfAccountIdTo\".");
        else if (key.length() > 9)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"BankId\" in \"BankDetailsOfAccountIdTo\".");

        //  {M,V,22,A} SubField BranchId
        key = (String)RteInterbankTransferInquire_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BranchId_Field);
        if (key == null)
            throw new XStructFormatError("Mandatory field \"BranchId\" not present in \"BankDetailsOfAccountIdTo\".");
        else if (key.length() > 22)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"BranchId\" in \"BankDetailsOfAccountIdTo\".");

        //  {M,V,12,N} RecordIdOfInstruction
        key = (String)row.get(RecordIdOfInstruction_Field);
        // Variable-length numeric: the length is capped at 12, not fixed, so "42" reaches the
        // numeric check while a 13-character value is rejected first.
        if (key == null)
            throw new XStructFormatError("Mandatory field \"RecordIdOfInstruction\" not present in \"RteInterbankTransferInquire\".");
        else if (key.length() > 12)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"RecordIdOfInstruction\" in \"RteInterbankTransferInquire\".");
        else if (!Validator.isValidN(key))
            throw new XStructFormatError("Field \"RecordIdOfInstruction\" in \"RteInterbankTransferInquire\" should be numeric." );

    }

    /**
     * Named values for the two-digit FrequencyOfInstructions field. Each code has two constant
     * names with the same value, so either name can be used interchangeably.
     */
    public static class FrequencyOfInstructions_Const {

        public static final String WEEKLY  = "00";
        public static final String _00_WEEKLY  = "00";

        public static final String BI_WEEKLY  = "01";
        public static final String _01_BI_WEEKLY  = "01";

        public static final String TWICE_MONTHLY  = "02";
        public static final String _02_TWICE_MONTHLY  = "02";

        public static final String MONTHLY  = "03";
        public static final String _03_MONTHLY  = "03";

        public static final String FOUR_WEEKS  = "04";
        public static final String _04_FOUR_WEEKS  = "04";

        public static final String BI_MONTHLY  = "05";
        public static final String _05_BI_MONTHLY  = "05";

        public static final String QUARTERLY  = "06";
        public static final String _06_QUARTERLY  = "06";

        public static final String SEMI_ANNUALLY  = "07";
        public static final String _07_SEMI_ANNUALLY  = "07";

        public static final String ANNUALLY  = "08";
        public static final String _08_ANNUALLY  = "08";

    }  // end public static class FrequencyOfInstructions_Const

    /**
     * Holds the keys for the nested Hashtable stored under BankDetailsOfAccountIdTo_Field; both
     * methods look subfields up through these constants.
     */
    public static class BankDetailsOfAccountIdTo {
        public static final String BankId_Field = "BankId";
        public static final String BranchId_Field = "BranchId";
    }

}
