/*
 * Describes a deprecated structured message of type "Belvidor:RteUserTransferAdd", whose rows are
 * Hashtables keyed by the field-name constants below. toStringRow formats every field as a
 * labelled line, and validateRow delegates to the static validateRowStruct. That check requires
 * eight fields to be present, each with an exact length and numeric content. The two account
 * fields may be absent or hold up to 28 characters. Validation throws XStructFormatError at the
 * first failing field, and the frequency constants are never consulted by it.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
 * @deprecated Do not use this in new implementations.
 */
@Deprecated
public class RteUserTransferAdd extends StructMessage
{
    /**
     * Type name that the no-argument constructor passes to the StructMessage constructor.
     */
    public final static String TYPE_NAME			    = "Belvidor:RteUserTransferAdd";

	/**
	 * The trailing codes match validateRowStruct: M fields throw a "Mandatory field" error when
	 * absent, F fields need an exact length, and V fields need only a maximum length.
	 */
	public final static String AmountFirst_Field               = "AmountFirst";               // F -  M 
	public final static String AmountRecurring_Field           = "AmountRecurring";           // F -  M 
	public final static String AmountFinal_Field               = "AmountFinal";               // F -  M 
	public final static String CurrencyCode_Field              = "CurrencyCode";              // F -  M 
	public final static String ProcessingCode_Field            = "ProcessingCode";            // F -  M 
	public final static String DateAction_Field                = "DateAction";                // F -  M 
	/**
	 * The two account fields are the only optional ones and the only ones without a numeric check;
	 * each is bounded at 28 characters.
	 */
	public final static String AccountIdFrom_Field             = "AccountIdFrom";             // V -  O 
	public final static String AccountIdTo_Field               = "AccountIdTo";               // V -  O 
	public final static String NumberOfInstructions_Field      = "NumberOfInstructions";      // F -  M 
	public final static String FrequencyOfInstructions_Field   = "FrequencyOfInstructions";   // F -  M 

    /**
     * Frequency Of Instructions Field Values
     */
    public static class FrequencyOfInstructions_Const
    {
        /**
         * Each code has two names with the same value, for example MONTHLY and _03_MONTHLY are
         * both "03". Validation checks only that FrequencyOfInstructions has two characters and
         * passes the numeric test, never that it is one of these codes.
         */
        public final static String WEEKLY       = "00";         //Weekly
        public final static String _00_WEEKLY   = "00";         //Weekly
        
        public final static String BI_WEEKLY    = "01";         //Bi-Weekly
        public final static String _01_BI_WEEKLY = "01";        //Bi-Weekly
        
        public final static String TWICE_MONTHLY    = "02";     //Twice Monthly
        public final static String _02_TWICE_MONTHLY    = "02"; //Twice Monthly
        
        public final static String MONTHLY      = "03";         //Monthly
        public final static String _03_MONTHLY  = "03";         //Monthly
        
        public final static String FOUR_WEEKS   = "04";         //Four Weeks
        public final static String _04_FOUR_WEEKS   = "04";     //Four Weeks
        
        public final static String BI_MONTHLY   = "05";         //Bi-Monthly
        public final static String _05_BI_MONTHLY   = "05";     //Bi-Monthly
        
        public final static String QUARTERLY    = "06";         //Quarterly
        public final static String _06_QUARTERLY   = "06";      //Quarterly
        
        public final static String SEMI_ANNUALLY    = "07";     //Semi Annually
        public final static String _07_SEMI_ANNUALLY    = "07"; //Semi Annually
        
        public final static String ANNUALLY      = "08";        // Annually
        public final static String _08_ANNUALLY   = "08";       // Annually

    }

	public RteUserTransferAdd() throws XStructFormatError
	{
		super(TYPE_NAME);
	}

	/**
	 * Renders one row as ten lines in a fixed order. For example, with indent "" and AmountFirst
	 * "000000005000", the first line is "AmountFirst                   {M,F,12,N}  =
	 * '000000005000'". This method does not validate, so a missing mandatory field still prints as
	 * <not set> instead of failing.
	 */
	@Override
	public String toStringRow(Hashtable h, String indent)
	{
		// The text is built by String concatenation. A non-String value under one of these keys
		// makes the cast throw ClassCastException.
		String s = "";
		String k = null;
		
		k = (String)h.get(AmountFirst_Field);
		s += indent + "AmountFirst                   {M,F,12,N}  = ";
		// Null means the key is absent and prints <not set>. Any present value, including an empty
		// string, is shown inside single quotes.
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(AmountRecurring_Field);
		s += indent + "AmountRecurring               {M,F,12,N}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(AmountFinal_Field);
		s += indent + "AmountFinal                   {M,F,12,N}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(CurrencyCode_Field);
		s += indent + "CurrencyCode                  {M,F,3,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(ProcessingCode_Field);
		s += indent + "ProcessingCode                {M,F,6,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(DateAction_Field);
		s += indent + "DateAction                    {M,F,8,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(AccountIdFrom_Field);
		// Only the account lines carry O and the A type in their labels; every other label is M
		// and N.
		s += indent + "AccountIdFrom                 {O,V,28,A}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(AccountIdTo_Field);
		s += indent + "AccountIdTo                   {O,V,28,A}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(NumberOfInstructions_Field);
		s += indent + "NumberOfInstructions          {M,F,4,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(FrequencyOfInstructions_Field);
		s += indent + "FrequencyOfInstructions       {M,F,2,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		return s;
		
	}

    /**
     * Instance hook that delegates to the static check, so callers can also validate a bare
     * Hashtable without building a message.
     */
    @Override
    public void validateRow(Hashtable h) throws XStructFormatError
    {
    	validateRowStruct(h);
    }


    /**
     * Checks the fields in display order and throws on the first failure. A row missing both
     * AmountFirst and CurrencyCode therefore reports only AmountFirst. Keys not named here are
     * ignored.
     */
    public static void validateRowStruct(Hashtable h) throws XStructFormatError
    {
    	String k = null;
    	
        k = (String)h.get(AmountFirst_Field);
        // The presence test comes first so that length() is never called on null, and an absent
        // mandatory field gets its own message.
        if (k == null)
            throw new XStructFormatError("Mandatory field \"AmountFirst\" not present in \"RteUserTransferAdd\".");
        // The length test runs before the numeric test, so AmountFirst "5000" fails with "Invalid
        // length (4)".
        if (k.length()!=12)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AmountFirst\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"AmountFirst\" in \"RteUserTransferAdd\" should be numeric.");
        k = (String)h.get(AmountRecurring_Field);
        if (k == null)
            throw new XStructFormatError("Mandatory field \"AmountRecurring\" not present in \"RteUserTransferAdd\".");
        if (k.length()!=12)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AmountRecurring\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"AmountRecurring\" in \"RteUserTransferAdd\" should be numeric.");
        k = (String)h.get(AmountFinal_Field);
        if (k == null)
            throw new XStructFormatError("Mandatory field \"AmountFinal\" not present in \"RteUserTransferAdd\".");
        if (k.length()!=12)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AmountFinal\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"AmountFinal\" in \"RteUserTransferAdd\" should be numeric.");
        k = (String)h.get(CurrencyCode_Field);
        if (k == null)
            throw new XStructFormatError("Mandatory field \"CurrencyCode\" not present in \"RteUserTransferAdd\".");
        if (k.length()!=3)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"CurrencyCode\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"CurrencyCode\" in \"RteUserTransferAdd\" should be numeric.");
        k = (String)h.get(ProcessingCode_Field);
        if (k == null)
            throw new XStructFormatError("Mandatory field \"ProcessingCode\" not present in \"RteUserTransferAdd\".");
        if (k.length()!=6)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"ProcessingCode\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"ProcessingCode\" in \"RteUserTransferAdd\" should be numeric.");
        k = (String)h.get(DateAction_Field);
        if (k == null)
            throw new XStructFormatError("Mandatory field \"DateAction\" not present in \"RteUserTransferAdd\".");
        if (k.length()!=8)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"DateAction\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"DateAction\" in \"RteUserTransferAdd\" should be numeric.");
        k = (String)h.get(AccountIdFrom_Field);
        // A null value passes, and a present value must be at most 28 characters, so an empty
        // account id is accepted.
        if (k != null && k.length() > 28)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AccountIdFrom\" in \"RteUserTransferAdd\".");
        k = (String)h.get(AccountIdTo_Field);
        if (k != null && k.length() > 28)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AccountIdTo\" in \"RteUserTransferAdd\".");
        // Mandatory checks resume here after the two optional account ids, in the same order as
        // the display.
        k = (String)h.get(NumberOfInstructions_Field);
        if (k == null)
            throw new XStructFormatError("Mandatory field \"NumberOfInstructions\" not present in \"RteUserTransferAdd\".");
        if (k.length()!=4)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"NumberOfInstructions\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"NumberOfInstructions\" in \"RteUserTransferAdd\" should be numeric.");
        k = (String)h.get(FrequencyOfInstructions_Field);
        if (k == null)
            throw new XStructFormatError("Mandatory field \"FrequencyOfInstructions\" not present in \"RteUserTransferAdd\".");
        if (k.length()!=2)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"FrequencyOfInstructions\" in \"RteUserTransferAdd\".");
        if (!Validator.isValidN(k))
            throw new XStructFormatError("Field \"FrequencyOfInstructions\" in \"RteUserTransferAdd\" should be numeric.");
    }

}
