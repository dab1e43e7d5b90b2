/*
 * Describes a deprecated structured message of type "Belvidor:RteUserPaymentsModify". Its rows are
 * Hashtables that map the field-name constants below to String values. toStringRow renders every
 * field of a row as one labelled line, and validateRow passes the row to the static
 * validateRowStruct, which checks lengths and, for most fields, numeric content. Every field here
 * is optional, so an absent key prints as "<not set>" and is skipped by validation. The first
 * failing field stops validation with XStructFormatError.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
 * @deprecated Do not use this in new implementations.
 */
@Deprecated
public class RteUserPaymentsModify extends StructMessage
{
    /**
     * Type name that the no-argument constructor passes to the StructMessage constructor.
     */
    public final static String TYPE_NAME			    = "Belvidor:RteUserPaymentsModify";

	/**
	 * Hashtable keys for the row fields. The trailing codes match validateRowStruct: F needs an
	 * exact length, V needs only a maximum length, and O means the field may be absent.
	 */
	public final static String AmountNext_Field                = "AmountNext";                // F -  O 
	public final static String AmountRecurring_Field           = "AmountRecurring";           // F -  O 
	public final static String AmountFinal_Field               = "AmountFinal";               // F -  O 
	public final static String CurrencyCode_Field              = "CurrencyCode";              // F -  O 
	public final static String ProcessingCode_Field            = "ProcessingCode";            // F -  O 
	public final static String DateAction_Field                = "DateAction";                // F -  O 
	/**
	 * A variable-length account field capped at 28 characters, and the only field here with no
	 * numeric check, which matches the A type in its display label.
	 */
	public final static String AccountIdFrom_Field             = "AccountIdFrom";             // V -  O 
	public final static String NumberOfInstructions_Field      = "NumberOfInstructions";      // F -  O 
	public final static String FrequencyOfInstructions_Field   = "FrequencyOfInstructions";   // F -  O 
	/**
	 * The only field that has a maximum length rather than an exact one and still must pass the
	 * numeric test.
	 */
	public final static String RecordIdOfUserPayee_Field       = "RecordIdOfUserPayee";       // V -  O 

    /**
     * Frequency Of Instructions Field Values
     */
    public static class FrequencyOfInstructions_Const
    {
        /**
         * Each frequency code has two names with the same value, for example WEEKLY and _00_WEEKLY
         * are both "00". validateRowStruct checks only the length and the numeric test for this
         * field, never whether the value is in this list.
         */
        public final static String WEEKLY      	        = "00";          //Weekly
        public final static String _00_WEEKLY      	    = "00";          //Weekly
        
        public final static String BI_WEEKLY   	        = "01";          //Bi-Weekly
        public final static String _01_BI_WEEKLY   	    = "01";          //Bi-Weekly
        
        public final static String TWICE_MONTHLY 	    = "02";          //Twice Monthly
        public final static String _02_TWICE_MONTHLY 	= "02";          //Twice Monthly
        
        public final static String MONTHLY     	        = "03";          //Monthly
        public final static String _03_MONTHLY     	    = "03";          //Monthly
        
        public final static String FOUR_WEEKS  	        = "04";          //Four Weeks
        public final static String _04_FOUR_WEEKS  	    = "04";          //Four Weeks
        
        public final static String BI_MONTHLY  	        = "05";          //Bi-Monthly
        public final static String _05_BI_MONTHLY  	    = "05";          //Bi-Monthly
        
        public final static String QUARTERLY   	        = "06";          //Quarterly
        public final static String _06_QUARTERLY   	    = "06";          //Quarterly
        
        public final static String SEMI_ANNUALLY 	    = "07";          //Semi Annually
        public final static String _07_SEMI_ANNUALLY 	= "07";          //Semi Annually
        
        public final static String ANNUALLY  	        = "08";          //Annually
        public final static String _08_ANNUALLY  	    = "08";          //Annually
    }

	public RteUserPaymentsModify() throws XStructFormatError
	{
		super(TYPE_NAME);
	}

	/**
	 * Renders one row as ten lines in a fixed order: indent, padded field name, a {presence,length
	 * kind,length,type} label, then the value. For example, with indent "  " and AmountNext
	 * "000000012500", the first line is "  AmountNext                    {O,F,12,N}  =
	 * '000000012500'". Values are shown as stored and are not validated.
	 */
	@Override
	public String toStringRow(Hashtable h, String indent)
	{
		// The text is built by repeated String concatenation. A non-String value stored under one
		// of these keys makes the cast throw ClassCastException.
		String s = "";
		String k = null;
		
		k = (String)h.get(AmountNext_Field);
		s += indent + "AmountNext                    {O,F,12,N}  = ";
		// An absent key prints <not set>. A present value, even an empty one, is wrapped in single
		// quotes so that leading or trailing spaces stay visible.
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(AmountRecurring_Field);
		s += indent + "AmountRecurring               {O,F,12,N}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(AmountFinal_Field);
		s += indent + "AmountFinal                   {O,F,12,N}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(CurrencyCode_Field);
		s += indent + "CurrencyCode                  {O,F,3,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(ProcessingCode_Field);
		s += indent + "ProcessingCode                {O,F,6,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(DateAction_Field);
		s += indent + "DateAction                    {O,F,8,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(AccountIdFrom_Field);
		s += indent + "AccountIdFrom                 {O,V,28,A}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(NumberOfInstructions_Field);
		s += indent + "NumberOfInstructions          {O,F,4,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(FrequencyOfInstructions_Field);
		s += indent + "FrequencyOfInstructions       {O,F,2,N}   = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		k = (String)h.get(RecordIdOfUserPayee_Field);
		s += indent + "RecordIdOfUserPayee           {O,V,12,N}  = ";
		if ( k == null ) s += "<not set>\n"; else s += "'" + k + "'\n";

		return s;
		
	}

    /**
     * Instance hook that delegates to the static check, so the same rules can run on a bare
     * Hashtable without building a message.
     */
    @Override
    public void validateRow(Hashtable h) throws XStructFormatError
    {
    	validateRowStruct(h);
    }


    /**
     * Checks the fields in display order and throws on the first problem, so a row with several
     * bad fields reports only the earliest one. Fixed-length fields have their length checked
     * before the numeric test, so AmountNext "12500" fails with "Invalid length (5)" rather than a
     * numeric error. Keys not named here are ignored.
     */
    public static void validateRowStruct(Hashtable h) throws XStructFormatError
    {
    	String k = null;
    	
        k = (String)h.get(AmountNext_Field);
        // A null lookup means the key is absent, and the checks are skipped. No field in this
        // class is mandatory.
        if (k != null)
        {
            if (k.length()!=12)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AmountNext\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"AmountNext\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(AmountRecurring_Field);
        if (k != null)
        {
            if (k.length()!=12)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AmountRecurring\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"AmountRecurring\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(AmountFinal_Field);
        if (k != null)
        {
            if (k.length()!=12)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AmountFinal\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"AmountFinal\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(CurrencyCode_Field);
        if (k != null)
        {
            if (k.length()!=3)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"CurrencyCode\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"CurrencyCode\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(ProcessingCode_Field);
        if (k != null)
        {
            if (k.length()!=6)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"ProcessingCode\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"ProcessingCode\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(DateAction_Field);
        if (k != null)
        {
            if (k.length()!=8)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"DateAction\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"DateAction\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(AccountIdFrom_Field);
        // Only an upper bound applies, so an empty account id passes.
        if (k != null && k.length() > 28)
            throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"AccountIdFrom\" in \"RteUserPaymentsModify\".");
        k = (String)h.get(NumberOfInstructions_Field);
        if (k != null)
        {
            if (k.length()!=4)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"NumberOfInstructions\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"NumberOfInstructions\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(FrequencyOfInstructions_Field);
        if (k != null)
        {
            if (k.length()!=2)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"FrequencyOfInstructions\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"FrequencyOfInstructions\" in \"RteUserPaymentsModify\" should be numeric.");
        }
        k = (String)h.get(RecordIdOfUserPayee_Field);
        if (k != null)
        {
            // This is a maximum, not an exact length, so shorter values pass this step but must
            // still pass the numeric test.
            if (k.length() > 12)
                throw new XStructFormatError("Invalid length (" + k.length() + ") for field \"RecordIdOfUserPayee\" in \"RteUserPaymentsModify\".");
            if (!Validator.isValidN(k))
                throw new XStructFormatError("Field \"RecordIdOfUserPayee\" in \"RteUserPaymentsModify\" should be numeric.");
        }
    }

}
