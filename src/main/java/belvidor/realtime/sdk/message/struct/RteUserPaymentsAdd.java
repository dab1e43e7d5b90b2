/*
 * Describes one structured message type whose data is a Hashtable row keyed by the ten *_Field
 * name constants, each value expected to be a String. The constructor registers the type under
 * TYPE_NAME with StructMessage. toStringRow turns a row into a readable listing, and validateRow
 * hands the row to the static validateRowStruct. validateRowStruct checks every field in
 * declaration order and throws XStructFormatError at the first one that fails. The nested
 * FrequencyOfInstructions_Const class holds named two-character codes that callers can store in
 * the FrequencyOfInstructions field.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

@Deprecated
public class RteUserPaymentsAdd extends StructMessage {

    /**
     * Passed to the StructMessage constructor to identify this message type, and repeated inside
     * every validation error message.
     */
    public static final String TYPE_NAME = "Belvidor:RteUserPaymentsAdd";

    /** Field number 1: ("AmountFirst"). */
    public static final String AmountFirst_Field = "AmountFirst";

    /** Field number 2: ("AmountRecurring"). */
    public static final String AmountRecurring_Field = "AmountRecurring";

    /** Field number 3: ("AmountFinal"). */
    public static final String AmountFinal_Field = "AmountFinal";

    /** Field number 4: ("CurrencyCode"). */
    public static final String CurrencyCode_Field = "CurrencyCode";

    /** Field number 5: ("ProcessingCode"). */
    public static final String ProcessingCode_Field = "ProcessingCode";

    /** Field number 6: ("DateAction"). */
    public static final String DateAction_Field = "DateAction";

    /** Field number 7: ("AccountIdFrom"). */
    public static final String AccountIdFrom_Field = "AccountIdFrom";

    /** Field number 8: ("NumberOfInstructions"). */
    public static final String NumberOfInstructions_Field = "NumberOfInstructions";

    /** Field number 9: ("FrequencyOfInstructions"). */
    public static final String FrequencyOfInstructions_Field = "FrequencyOfInstructions";

    /** Field number 10: ("RecordIdOfUserPayee"). */
    public static final String RecordIdOfUserPayee_Field = "RecordIdOfUserPayee";

    /**
     * Create a structured message of type {@link #TYPE_NAME}.
     */

    public RteUserPaymentsAdd() throws XStructFormatError {

        // The type name is the only thing given to the superclass; no row data exists until
        // callers supply it.
        super(TYPE_NAME);
    } // end constructor()

    /**
     * Prints one line per field, in the same order as the field constants, and does no validation.
     * Each line is format, a padded label, a tag, " = ", then the quoted value or <not set>. The
     * row must be non-null, and every value must be a String or the cast throws
     * ClassCastException. For example, format "  " and AmountFirst "000000001000" give the line "
     * AmountFirst                   {M,F,12,N}  = '000000001000'".
     */
    @Override
    public String toStringRow(Hashtable row, String format) {

        String value = null;
        // Starts empty and grows by plain string concatenation, so the result is built one field
        // at a time in this fixed order.
        String result = "";

        value = (String) row.get(AmountFirst_Field);
        // The brace tag matches the rules in validateRowStruct: M fields must be present, F fields
        // have an exact length, V fields have a maximum length, and N fields go through the
        // numeric check.
        result = result + format + "AmountFirst                   {M,F,12,N}  = ";

        // A Hashtable cannot hold null values, so null here means the key is absent; an empty
        // string present in the row prints as '' instead.
        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(AmountRecurring_Field);
        result = result + format + "AmountRecurring               {M,F,12,N}  = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(AmountFinal_Field);
        result = result + format + "AmountFinal                   {M,F,12,N}  = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(CurrencyCode_Field);
        result = result + format + "CurrencyCode                  {M,F,3,N}   = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(ProcessingCode_Field);
        result = result + format + "ProcessingCode                {M,F,6,N}   = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(DateAction_Field);
        result = result + format + "DateAction                    {M,F,8,N}   = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(AccountIdFrom_Field);
        // Tagged O and A, and validateRowStruct treats it that way: it may be missing and gets no
        // numeric check, only a limit of 28 characters.
        result = result + format + "AccountIdFrom                 {O,V,28,A}  = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(NumberOfInstructions_Field);
        result = result + format + "NumberOfInstructions          {M,F,4,N}   = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(FrequencyOfInstructions_Field);
        result = result + format + "FrequencyOfInstructions       {M,F,2,N}   = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        value = (String) row.get(RecordIdOfUserPayee_Field);
        // Tagged V rather than F, because validation puts only an upper bound of 12 on this
        // field's length.
        result = result + format + "RecordIdOfUserPayee           {M,V,12,N}  = ";

        if (value == null)
            result = result + "<not set>" + "\n";
        else
            result = result + "'" + value + "'" + "\n";

        // The result ends with a newline after the last field, so listings of several rows can be
        // joined without adding separators.
        return result;
    }

    /**
     * The instance method only forwards the row, so a row can also be checked without building a
     * message by calling validateRowStruct directly.
     */
    @Override
    public void validateRow(Hashtable row) throws XStructFormatError {

        validateRowStruct(row);
    }

    /**
     * For each mandatory field the checks run in the order presence, then length, then numeric
     * content, and the first failure throws. A row with AmountFirst missing reports that field
     * even if later fields are also wrong. An AmountFirst of "1000" fails with "Invalid length
     * (4)" before the numeric check is reached.
     */
    public static void validateRowStruct(Hashtable row) throws XStructFormatError {

        String value = null;

        value = (String) row.get(AmountFirst_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + AmountFirst_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        // The length must be exactly 12, so callers must pad amounts to full width themselves;
        // nothing here pads or trims them.
        if (value.length() != 12)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"AmountFirst\" in \"RteUserPaymentsAdd\".");
        // The numeric rule itself lives in Validator.isValidN; this code only turns a false result
        // into an exception.
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"AmountFirst\" in \"RteUserPaymentsAdd\" should be numeric.");
        value = (String) row.get(AmountRecurring_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + AmountRecurring_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        if (value.length() != 12)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"AmountRecurring\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"AmountRecurring\" in \"RteUserPaymentsAdd\" should be numeric.");
        value = (String) row.get(AmountFinal_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + AmountFinal_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        if (value.length() != 12)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"AmountFinal\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"AmountFinal\" in \"RteUserPaymentsAdd\" should be numeric.");
        value = (String) row.get(CurrencyCode_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + CurrencyCode_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        // CurrencyCode must be exactly three characters, and those characters must also pass the
        // same numeric check as the amounts.
        if (value.length() != 3)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"CurrencyCode\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"CurrencyCode\" in \"RteUserPaymentsAdd\" should be numeric.");

        value = (String) row.get(ProcessingCode_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + ProcessingCode_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        if (value.length() != 6)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"ProcessingCode\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"ProcessingCode\" in \"RteUserPaymentsAdd\" should be numeric.");

        value = (String) row.get(DateAction_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + DateAction_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        // Only an exact length of 8 and the numeric check apply; nothing here checks that the
        // digits form a valid calendar date.
        if (value.length() != 8)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"DateAction\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"DateAction\" in \"RteUserPaymentsAdd\" should be numeric.");

        // No presence check and no numeric check apply to this field, so a missing key or any text
        // of up to 28 characters passes.
        value = (String) row.get(AccountIdFrom_Field);

        // Optional field: only its maximum length is checked.
        if (value != null && value.length() > 28)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"AccountIdFrom\" in \"RteUserPaymentsAdd\".");

        value = (String) row.get(NumberOfInstructions_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + NumberOfInstructions_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        if (value.length() != 4)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"NumberOfInstructions\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"NumberOfInstructions\" in \"RteUserPaymentsAdd\" should be numeric.");

        value = (String) row.get(FrequencyOfInstructions_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + FrequencyOfInstructions_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        // Only the width and the numeric check are enforced, so any two characters
        // Validator.isValidN accepts pass, not just the codes defined in
        // FrequencyOfInstructions_Const.
        if (value.length() != 2)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"FrequencyOfInstructions\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"FrequencyOfInstructions\" in \"RteUserPaymentsAdd\" should be numeric.");

        value = (String) row.get(RecordIdOfUserPayee_Field);

        if (value == null)
            throw new XStructFormatError("Mandatory field \"" + RecordIdOfUserPayee_Field
                + "\" not present in \"RteUserPaymentsAdd\".");
        // Unlike the fixed-width fields this has only an upper bound, so a shorter value such as
        // "42" passes the length check and then goes to the numeric check.
        if (value.length() > 12)
            throw new XStructFormatError("Invalid length (" + value.length()
                + ") for field \"RecordIdOfUserPayee\" in \"RteUserPaymentsAdd\".");
        if (!Validator.isValidN(value))
            throw new XStructFormatError("Field \"RecordIdOfUserPayee\" in \"RteUserPaymentsAdd\" should be numeric.");

    } // end validateRowStruct()

    /**
     * Constants used in field FrequencyOfInstructions.
     * 
     * <p>
     * 9 allowable values.
     * 
     * <pre>
     *  00 = WEEKLY
     *  01 = BI_WEEKLY
     *  02 = TWICE_MONTHLY
     *  03 = MONTHLY
     *  04 = FOUR_WEEKS
     *  05 = BI_MONTHLY
     *  06 = QUARTERLY
     *  07 = SEMI_ANNUALLY
     *  08 = ANNUALLY
     * </pre>
     * 
     * <p>
     * In your source code, use the constants rather than the numeric values.
     * For example, use
     * <code>RteUserPaymentsAdd.FrequencyOfInstructions_Const.WEEKLY</code>
     * rather than writing <code>"00"</code> in your source code.
     * 
     * @see StructMessage
     */
    public static class FrequencyOfInstructions_Const {

        /** (Allowable Value) = "00". */
        static public final String WEEKLY = "00";
        /**
         * The prefixed alias holds the same string as WEEKLY, so either name stores an identical
         * value in the row; the same pairing repeats for every code below.
         */
        static public final String _00_WEEKLY = "00";

        /** (Allowable Value) = "01". */
        static public final String BI_WEEKLY = "01";
        static public final String _01_BI_WEEKLY = "01";

        /** (Allowable Value) = "02". */
        static public final String TWICE_MONTHLY = "02";
        static public final String _02_TWICE_MONTHLY = "02";

        /** (Allowable Value) = "03". */
        static public final String MONTHLY = "03";
        static public final String _03_MONTHLY = "03";

        /** (Allowable Value) = "04". */
        static public final String FOUR_WEEKS = "04";
        static public final String _04_FOUR_WEEKS = "04";

        /** (Allowable Value) = "05". */
        static public final String BI_MONTHLY = "05";
        static public final String _05_BI_MONTHLY = "05";

        /** (Allowable Value) = "06". */
        static public final String QUARTERLY = "06";
        static public final String _06_QUARTERLY = "06";

        /** (Allowable Value) = "07". */
        static public final String SEMI_ANNUALLY = "07";
        static public final String _07_SEMI_ANNUALLY = "07";

        /** (Allowable Value) = "08". */
        static public final String ANNUALLY = "08";
        /**
         * ANNUALLY and its alias hold the same string and together close the nine codes listed
         * above this class.
         */
        static public final String _08_ANNUALLY = "08";

    } // end class

} // end class
