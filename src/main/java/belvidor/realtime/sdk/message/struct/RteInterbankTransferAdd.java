/*
 * Formats and checks one deprecated "RteInterbankTransferAdd" message held as a Hashtable row of
 * string fields, with a nested Hashtable for the destination bank and branch ids. The constructor
 * passes the type name to StructMessage. toStringRow builds a readable listing of whatever is set
 * and never rejects anything. validateRow hands the same row to the static validateRowStruct,
 * which walks the fields in a fixed order and throws XStructFormatError at the first bad one. Two
 * nested classes supply the row keys of the bank record and the codes for the instruction
 * frequency.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/** 
 *<p>Structured message that adds a transfer instruction from AccountIdFrom to AccountIdTo,
 with the bank details of AccountIdTo.</p>
 @deprecated This structured message is deprecated. */
@Deprecated
public class RteInterbankTransferAdd extends StructMessage
{

	/** Message type name for "Belvidor:RteInterbankTransferAdd". */
    public static final String TYPE_NAME = "Belvidor:RteInterbankTransferAdd";

	/** Field name for "AmountFirst". */
	public static final String AmountFirst_Field = "AmountFirst";
	/** Field name for "AmountRecurring". */
	public static final String AmountRecurring_Field = "AmountRecurring";
	/** Field name for "AmountFinal". */
	public static final String AmountFinal_Field = "AmountFinal";
	/** Field name for "CurrencyCode". */
	public static final String CurrencyCode_Field = "CurrencyCode";
	/** Field name for "ProcessingCode". */
	public static final String ProcessingCode_Field = "ProcessingCode";
	/** Field name for "DateAction". */
	public static final String DateAction_Field = "DateAction";
	/** Field name for "AccountIdFrom". */
	public static final String AccountIdFrom_Field = "AccountIdFrom";
	/** Field name for "AccountIdTo". */
	public static final String AccountIdTo_Field = "AccountIdTo";
	/** Field name for "NumberOfInstructions". */
	public static final String NumberOfInstructions_Field = "NumberOfInstructions";
	/** Field name for "FrequencyOfInstructions". */
	public static final String FrequencyOfInstructions_Field = "FrequencyOfInstructions";
	/** Field name for "BankDetailsOfAccountIdTo". */
	public static final String BankDetailsOfAccountIdTo_Field = "BankDetailsOfAccountIdTo";
	
	/**
	 * Construct a RteInterbankTransferAdd struct message.
	 * @throws XStructFormatError when the type name is unsupported.
	 */
	public RteInterbankTransferAdd()
		throws XStructFormatError
	{
		// TYPE_NAME is the only link between this subclass and its type name in the base class, so
		// the constant must not drift from the string the base class expects.
		super(TYPE_NAME);
	}

	/**
	 * Returns all values set in this message (valid or invalid according to
	 * struct definition).<br>This string is specially formatted for this type only and is not XML.<br> This method is intended for use in
	 * display to the user.
	 * @param row the Hashtable to construct the display string from.
	 * @param indentStr the string of space characters required for indenting.
	 */
	@Override
	public String toStringRow(Hashtable row, String indentStr)
	{
		// value is reused for every field in turn, and dispStr grows one labelled line per field.
		String value = null;
		String dispStr = "";

		// The cast assumes every scalar field is stored as a String; any other object under this
		// key makes the method throw ClassCastException instead of printing.
		value = (String)row.get(AmountFirst_Field);
		// The bracketed tag lines up with the checks in validateRowStruct: mandatory or optional,
		// fixed or variable length, the length limit, and numeric or not. An edited rule should
		// therefore change both places.
		dispStr += indentStr + "AmountFirst                   {M,F,12,N}  = ";
		// A missing key prints "<not set>". A present value is wrapped in single quotes, so
		// "000000001500" shows as '000000001500' and an empty string shows as '' rather than
		// vanishing.
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(AmountRecurring_Field);
		dispStr += indentStr+ "AmountRecurring               {M,F,12,N}  = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(AmountFinal_Field);
		dispStr += indentStr+ "AmountFinal                   {M,F,12,N}  = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(CurrencyCode_Field);
		dispStr += indentStr+ "CurrencyCode                  {M,F,3,N}   = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(ProcessingCode_Field);
		dispStr += indentStr+ "ProcessingCode                {M,F,6,N}   = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(DateAction_Field);
		dispStr += indentStr+ "DateAction                    {M,F,8,N}   = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(AccountIdFrom_Field);
		// This is the only top-level field tagged O, which matches validateRowStruct letting it be
		// absent.
		dispStr += indentStr+ "AccountIdFrom                 {O,V,28,A}  = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(AccountIdTo_Field);
		// AccountIdTo is tagged M here, unlike AccountIdFrom above, because validateRowStruct
		// rejects a row without it.
		dispStr += indentStr+ "AccountIdTo                   {M,V,28,A}  = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(NumberOfInstructions_Field);
		dispStr += indentStr+ "NumberOfInstructions          {M,F,4,N}   = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}
		value = (String)row.get(FrequencyOfInstructions_Field);
		// The raw code is shown as stored. It is not translated through
		// FrequencyOfInstructions_Const.
		dispStr += indentStr+ "FrequencyOfInstructions       {M,F,2,N}   = ";
		if (value == null)
		{
			dispStr += "<not set>\n";
		}
		else
		{
			dispStr += "'"+value+"'\n";
		}


		// The record header is printed even when the nested record is absent. In that case no
		// field lines follow it.
		dispStr += indentStr+ "BankDetailsOfAccountIdTo {M}\n";
		// The nested record must be a Hashtable; its fields are read with the keys from the
		// BankDetailsOfAccountIdTo constants class.
		Hashtable subRecord = (Hashtable)row.get(BankDetailsOfAccountIdTo_Field);
		if (subRecord != null)
		{
			value = (String)subRecord.get(BankDetailsOfAccountIdTo.BankId_Field);
			// The two extra spaces after indentStr set the record's fields one level deeper than
			// the top-level fields.
			dispStr += indentStr+ "  BankId                        {M,V,9,A}   = ";
			if (value == null)
			{
				dispStr += "<not set>\n";
			}
			else
			{
				dispStr += "'"+value+"'\n";
			}
			value = (String)subRecord.get(BankDetailsOfAccountIdTo.BranchId_Field);
			dispStr += indentStr+ "  BranchId                      {M,V,22,A}  = ";
			if (value == null)
			{
				dispStr += "<not set>\n";
			}
			else
			{
				dispStr += "'"+value+"'\n";
			}
		}

		// Every line ends in "\n", so callers can concatenate listings without adding separators.
		return dispStr;
	}

	/**
	 * Checks fields of matching row.
	 * @param row the hashtable of row field names and values.
	 * @throws XStructFormatError when a mandatory field is not set or
	 * when a field contains values not valid according to the message formatting rules.
	 */
	@Override
	public void validateRow(Hashtable row)
		throws XStructFormatError
	{
		// All checking lives in the static method, which reads only the row and no instance state.
		validateRowStruct(row);
	}

	/**
	 * Checks fields for this message with the matching row.
	 * Used internally to validate without override.
	 * @param row the hashtable of row field names and values.
	 * @throws XStructFormatError when a mandatory field is not set or
	 * when a field contains values not valid according to the message formatting rules.
	 */
	public static void validateRowStruct(Hashtable row)
		throws XStructFormatError
	{
		// Each field is checked for presence, then length, then content, and the first failure
		// throws. For example, AmountFirst "1500" fails with "Invalid length (4)" before any
		// numeric check, and no later field is examined.
		String value = null;

		value = (String)row.get(AmountFirst_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+AmountFirst_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (value.length() != 12)
		{
			// The length test requires exactly 12 characters, so a shorter amount must be padded
			// by the caller rather than accepted as is.
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+AmountFirst_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		// Because the length is checked first, Validator.isValidN only ever sees a 12-character
		// string here.
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+AmountFirst_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		value = (String)row.get(AmountRecurring_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+AmountRecurring_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (value.length() != 12)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+AmountRecurring_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+AmountRecurring_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		value = (String)row.get(AmountFinal_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+AmountFinal_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (value.length() != 12)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+AmountFinal_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+AmountFinal_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		value = (String)row.get(CurrencyCode_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+CurrencyCode_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		// CurrencyCode must be exactly 3 characters and must pass the same numeric test as the
		// amounts.
		if (value.length() != 3)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+CurrencyCode_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+CurrencyCode_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		value = (String)row.get(ProcessingCode_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+ProcessingCode_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (value.length() != 6)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+ProcessingCode_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+ProcessingCode_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		// DateAction is only length- and isValidN-checked here, so any 8 characters that pass
		// isValidN are accepted as a date.
		value = (String)row.get(DateAction_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+DateAction_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (value.length() != 8)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+DateAction_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+DateAction_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		// AccountIdFrom is optional: null passes silently. A present value only has a 28-character
		// upper bound and no content check, so an empty string is accepted too.
		value = (String)row.get(AccountIdFrom_Field);
		if ( (value != null) && (value.length()>28) )
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+AccountIdFrom_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}

		// AccountIdTo must be present, but its length is only bounded above, so "" passes as well
		// as any value up to 28 characters.
		value = (String)row.get(AccountIdTo_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+AccountIdTo_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (value.length() > 28)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+AccountIdTo_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}

		value = (String)row.get(NumberOfInstructions_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+NumberOfInstructions_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		// NumberOfInstructions needs exactly 4 characters, so a count of 12 must arrive as "0012".
		if (value.length() != 4)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+NumberOfInstructions_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+NumberOfInstructions_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		// Only the length and isValidN are checked here. A two-character value not listed in
		// FrequencyOfInstructions_Const, such as "09", still gets through if it passes isValidN.
		value = (String)row.get(FrequencyOfInstructions_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+FrequencyOfInstructions_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (value.length() != 2)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+FrequencyOfInstructions_Field+"\" in \""+"RteInterbankTransferAdd"+"\".");
		}
		if (!Validator.isValidN(value))
		{
			throw new XStructFormatError("Field \""+FrequencyOfInstructions_Field+"\" in \""+"RteInterbankTransferAdd"+"\" should be numeric.");
		}

		// The nested record is checked only after every top-level field has passed. Its absence is
		// reported as a missing record rather than a missing field.
		Hashtable subRow = (Hashtable)row.get(BankDetailsOfAccountIdTo_Field);
		if (subRow == null)
		{
			// A value under this key that is not a Hashtable throws ClassCastException from the
			// cast above instead of this error.
			throw new XStructFormatError("Mandatory record \""+BankDetailsOfAccountIdTo_Field+"\" not present in \""+"RteInterbankTransferAdd"+"\".");
		}

		// Errors for the nested fields name the record key instead of the message type, which
		// shows which level failed.
		value = (String)subRow.get(BankDetailsOfAccountIdTo.BankId_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+BankDetailsOfAccountIdTo.BankId_Field+"\" not present in \""+BankDetailsOfAccountIdTo_Field+"\".");
		}
		// BankId is bounded at 9 characters with no content check, so letters and an empty string
		// both pass.
		if (value.length() > 9)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+BankDetailsOfAccountIdTo.BankId_Field+"\" in \""+BankDetailsOfAccountIdTo_Field+"\".");
		}
		value = (String)subRow.get(BankDetailsOfAccountIdTo.BranchId_Field);
		if (value == null)
		{
			throw new XStructFormatError("Mandatory field \""+BankDetailsOfAccountIdTo.BranchId_Field+"\" not present in \""+BankDetailsOfAccountIdTo_Field+"\".");
		}
		// BranchId follows the same pattern with a bound of 22, and it is the last check, so a row
		// that reaches the end of the method is valid.
		if (value.length() > 22)
		{
			throw new XStructFormatError("Invalid length ("+value.length()+") for field \""+BankDetailsOfAccountIdTo.BranchId_Field+"\" in \""+BankDetailsOfAccountIdTo_Field+"\".");
		}

	}

	/** Enumerated values for "FrequencyOfInstructions". */
	public static class FrequencyOfInstructions_Const
	{
		/** "00". Weekly. */
		public static final String WEEKLY                   = "00";
		/**
		 * Each frequency code is published under two names with equal values, one plain and one
		 * prefixed with the code itself, so comparing a field with either name gives the same
		 * result.
		 */
		public static final String _00_WEEKLY               = "00";
		/** "01". Bi-weekly. */
		public static final String BI_WEEKLY                = "01";
		public static final String _01_BI_WEEKLY            = "01";
		/** "02". Twice monthly. */
		public static final String TWICE_MONTHLY            = "02";
		public static final String _02_TWICE_MONTHLY        = "02";
		/** "03". Monthly. */
		public static final String MONTHLY                  = "03";
		public static final String _03_MONTHLY              = "03";
		/** "04". Four weeks. */
		public static final String FOUR_WEEKS               = "04";
		public static final String _04_FOUR_WEEKS           = "04";
		/** "05". Bi-monthly. */
		public static final String BI_MONTHLY               = "05";
		public static final String _05_BI_MONTHLY           = "05";
		/** "06". Quarterly. */
		public static final String QUARTERLY                = "06";
		public static final String _06_QUARTERLY            = "06";
		/** "07". Semi-annually. */
		public static final String SEMI_ANNUALLY            = "07";
		public static final String _07_SEMI_ANNUALLY        = "07";
		/** "08". Annually. */
		public static final String ANNUALLY                 = "08";
		/**
		 * The codes run from "00" to "08", and all of them are two characters long, matching the
		 * fixed length that validateRowStruct demands for FrequencyOfInstructions.
		 */
		public static final String _08_ANNUALLY             = "08";

 	}

	/** Field names for the "BankDetailsOfAccountIdTo" record. */
	public static class BankDetailsOfAccountIdTo
	{
		/** Field name for "BankId". */
		public static final String BankId_Field = "BankId";
		/** Field name for "BranchId". */
		public static final String BranchId_Field = "BranchId";
	}

}
