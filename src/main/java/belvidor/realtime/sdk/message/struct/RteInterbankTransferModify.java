/*
 * Defines a message structure with the same row layout as the inquiry structure: a Hashtable of
 * String fields plus a nested BankDetailsOfAccountIdTo Hashtable, keyed by the constants below.
 * Every field and subfield is optional, and there is no RecordIdOfInstruction field. toStringRow
 * renders a row as indented text. validateRowStruct checks only the fields that are present: an
 * exact length and Validator.isValidN for fixed numeric fields, and a maximum length for variable
 * ones. An empty row therefore passes validation.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
 * All tags here start with O, so a row may carry any subset of fields and validation only
 * constrains the values actually supplied.
 */
@Deprecated
public class RteInterbankTransferModify extends StructMessage {

    /**
     * Passed to the StructMessage constructor as the type identifier of this structure.
     */
    public static final String TYPE_NAME = "Belvidor:RteInterbankTransferModify";

    /**
     * These keys hold the same strings as in the inquiry structure, but this structure has no
     * RecordIdOfInstruction key.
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
     * Maps to a nested Hashtable keyed by the inner BankDetailsOfAccountIdTo constants, not to a
     * String.
     */
    public static final String BankDetailsOfAccountIdTo_Field = "BankDetailsOfAccountIdTo";


    /**
     * Declared to throw XStructFormatError because the superclass constructor taking the type name
     * is declared that way.
     */
    public RteInterbankTransferModify() throws XStructFormatError {
        super(TYPE_NAME);
    }


    /**
     * Produces one line per field, in declaration order, with the value quoted or "<not set>".
     * Since every field is optional, "<not set>" is an ordinary result here rather than a sign of
     * an invalid row.
     */
    public String toStringRow(Hashtable row, String prefix) {
        String key  = null;
        String s    = "";

        //  {O,F,12,N} AmountNext
        key = (String)row.get(AmountNext_Field);
        // The tag shows the rule validateRowStruct applies: optional, fixed length 12 when
        // present, numeric.
        s += prefix + "AmountNext                    {O,F,12,N}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,F,12,N} AmountRecurring
        key = (String)row.get(AmountRecurring_Field);
        s += prefix + "AmountRecurring               {O,F,12,N}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,F,12,N} AmountFinal
        key = (String)row.get(AmountFinal_Field);
        s += prefix + "AmountFinal                   {O,F,12,N}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,F,3,N} CurrencyCode
        key = (String)row.get(CurrencyCode_Field);
        s += prefix + "CurrencyCode                  {O,F,3,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,F,6,N} ProcessingCode
        key = (String)row.get(ProcessingCode_Field);
        s += prefix + "ProcessingCode                {O,F,6,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,F,8,N} DateAction
        key = (String)row.get(DateAction_Field);
        s += prefix + "DateAction                    {O,F,8,N}   = ";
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

        //  {O,V,28,A} AccountIdTo
        key = (String)row.get(AccountIdTo_Field);
        s += prefix + "AccountIdTo                   {O,V,28,A}  = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,F,4,N} NumberOfInstructions
        key = (String)row.get(NumberOfInstructions_Field);
        s += prefix + "NumberOfInstructions          {O,F,4,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O,F,2,N} FrequencyOfInstructions
        key = (String)row.get(FrequencyOfInstructions_Field);
        s += prefix + "FrequencyOfInstructions       {O,F,2,N}   = ";
        if (key == null)
            s += "<not set>\n";
        else
            s += "'" + key + "'\n";

        //  {O} BankDetailsOfAccountIdTo
        s += prefix + "BankDetailsOfAccountIdTo {O}\n";

        //  {O,V,9,A} SubField BankId
        Hashtable RteInterbankTransferModify_BankDetailsOfAccountIdTo = (Hashtable)row.get(BankDetailsOfAccountIdTo_Field);
        // Without the nested record, only the header line is emitted and no subfield lines follow.
        if (RteInterbankTransferModify_BankDetailsOfAccountIdTo != null) {
            key = (String)RteInterbankTransferModify_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BankId_Field);
            // Subfield lines get two extra spaces of indentation under the header line.
            s += prefix + "  BankId                        {O,V,9,A}   = ";
            if (key == null)
                s += "<not set>\n";
            else
                s += "'" + key + "'\n";

            //  {O,V,22,A} SubField BranchId
            key = (String)RteInterbankTransferModify_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BranchId_Field);
            s += prefix + "  BranchId                      {O,V,22,A}  = ";
            if (key == null)
                s += "<not set>\n";
            else
                s += "'" + key + "'\n";

        }

        // Each line ends with "\n", so the outputs for several rows can be concatenated directly.
        return s;
    }


    /**
     * Delegates to the static method, so the rules are defined in one place.
     */
    public void validateRow(Hashtable row) throws XStructFormatError {
        validateRowStruct(row);
    }


    /**
     * Each present value is checked in declaration order, and the first violation throws; absent
     * keys are skipped. A non-String value under a scalar key throws ClassCastException from the
     * cast rather than XStructFormatError.
     */
    public static void validateRowStruct(Hashtable row) throws XStructFormatError {
        String key  = null;

        //  {O,F,12,N} AmountNext
        key = (String)row.get(AmountNext_Field);
        // When present, the value must have length exactly 12 before the numeric check runs. For
        // example, "12" fails with "Invalid length (2)", and an empty string also fails the length
        // check.
        if (key != null) {
            if (key.length() != 12)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AmountNext\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"AmountNext\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O,F,12,N} AmountRecurring
        key = (String)row.get(AmountRecurring_Field);
        if (key != null) {
            if (key.length() != 12)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AmountRecurring\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"AmountRecurring\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O,F,12,N} AmountFinal
        key = (String)row.get(AmountFinal_Field);
        if (key != null) {
            if (key.length() != 12)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AmountFinal\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"AmountFinal\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O,F,3,N} CurrencyCode
        key = (String)row.get(CurrencyCode_Field);
        if (key != null) {
            if (key.length() != 3)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"CurrencyCode\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"CurrencyCode\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O,F,6,N} ProcessingCode
        key = (String)row.get(ProcessingCode_Field);
        if (key != null) {
            if (key.length() != 6)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"ProcessingCode\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"ProcessingCode\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O,F,8,N} DateAction
        key = (String)row.get(DateAction_Field);
        if (key != null) {
            if (key.length() != 8)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"DateAction\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"DateAction\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O,V,28,A} AccountIdFrom
        key = (String)row.get(AccountIdFrom_Field);
        // Variable alphanumeric fields only have a maximum length of 28; an empty string passes.
        if (key != null && key.length() > 28)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AccountIdFrom\" in \"RteInterbankTransferModify\".");

        //  {O,V,28,A} AccountIdTo
        key = (String)row.get(AccountIdTo_Field);
        if (key != null && key.length() > 28)
            throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"AccountIdTo\" in \"RteInterbankTransferModify\".");

        //  {O,F,4,N} NumberOfInstructions
        key = (String)row.get(NumberOfInstructions_Field);
        if (key != null) {
            if (key.length() != 4)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"NumberOfInstructions\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"NumberOfInstructions\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O,F,2,N} FrequencyOfInstructions
        key = (String)row.get(FrequencyOfInstructions_Field);
        // Only length 2 and the numeric check apply; the value is not matched against
        // FrequencyOfInstructions_Const.
        if (key != null) {
            if (key.length() != 2)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"FrequencyOfInstructions\" in \"RteInterbankTransferModify\".");
            if (!Validator.isValidN(key))
                throw new XStructFormatError("Field \"FrequencyOfInstructions\" in \"RteInterbankTransferModify\" should be numeric." );
        }

        //  {O} BankDetailsOfAccountIdTo
        Hashtable RteInterbankTransferModify_BankDetailsOfAccountIdTo = (Hashtable)row.get(BankDetailsOfAccountIdTo_Field);
        // The nested record is optional as a whole, and when present each subfield is optional
        // too. A record containing neither BankId nor BranchId passes.
        if (RteInterbankTransferModify_BankDetailsOfAccountIdTo != null) {

            //  {O,V,9,A} SubField BankId
            key = (String)RteInterbankTransferModify_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BankId_Field);
            // BankId is capped at 9 characters and BranchId at 22; neither gets a content check.
            if (key != null && key.length() > 9)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"BankId\" in \"BankDetailsOfAccountIdTo\".");

            //  {O,V,22,A} SubField BranchId
            key = (String)RteInterbankTransferModify_BankDetailsOfAccountIdTo.get(BankDetailsOfAccountIdTo.BranchId_Field);
            if (key != null && key.length() > 22)
                throw new XStructFormatError("Invalid length ("  + key.length() + ") for field \"BranchId\" in \"BankDetailsOfAccountIdTo\".");

        }

    }

    /**
     * Two-digit frequency codes, each available under two constant names with the same value.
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
     * Keys for the nested bank-details Hashtable, used by both toStringRow and validateRowStruct.
     */
    public static class BankDetailsOfAccountIdTo {
        public static final String BankId_Field = "BankId";
        public static final String BranchId_Field = "BranchId";
    }

}
