package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
 * <p>
 *    The RteUserPaymentsInquire allows the user within the system to inquire on information pertaining to the payment.
 * </p>
 *<br>
 *
 */
@Deprecated
public class RteUserPaymentsInquire extends StructMessage
{
  /**
   *
   * <p>
   *    The type name for this {@link StructMessage StructMessage}.&nbsp;
   * </p>
   *<br>
   *
   */
  public static final String TYPE_NAME = "Belvidor:RteUserPaymentsInquire";
  
  // elements in order
  /**
  * This data element contains the numerical number given to the instruction by the Payment Engine. 
  *   
  *   Data element is {MANDATORY, VARIABLE LENGTH, 12 Bytes, ALPHNUMERIC (as numeric)}
  *   
  */
  public static final String RecordIdOfInstruction_Field = "RecordIdOfInstruction"; 
  /**
  * The amount to be transferred in the next payment. This amount must be right justified and padded with zeros. (233000 represents $2,330.00)  
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 12 Bytes, NUMERIC}
  *   
  */
  public static final String AmountNext_Field = "AmountNext"; 
  /**
  * The amount to be transferred in the following successive payments. This amount must be right justified and padded with zeros. (233000 represents $2,330.00)  
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 12 Bytes, NUMERIC}
  *   
  */
  public static final String AmountRecurring_Field = "AmountRecurring"; 
  /**
  * The last payment amount to be transferred. This amount must be right justified and padded with zeros. (233000 represents $2,330.00)  
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 12 Bytes, NUMERIC}
  *   
  */
  public static final String AmountFinal_Field = "AmountFinal"; 
  /**
  * The numeric currency code of the financial transaction.  
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 3 Bytes, NUMERIC}
  *   
  */
  public static final String CurrencyCode_Field = "CurrencyCode"; 
  /**
  * Contains the processing code that details which type of transaction is being handled, as well as indicating the accounts affected.  
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 6 Bytes, NUMERIC}
  *   
  */
  public static final String ProcessingCode_Field = "ProcessingCode"; 
  /**
  * The action date in MMDDYYYY format. A valid date must be specified.   
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 8 Bytes, NUMERIC}
  *   
  */
  public static final String DateAction_Field = "DateAction"; 
  /**
  * This contains the value of the Payer account number to be debited for the user to be paid. This can be numeric or mixed and should be padded as necessary.
  * The account association with the RecordIdOfInstruction should be validated to insure the existence of a record in a relational table.   
  *   
  *   Data element is {OPTIONAL, VARIABLE LENGTH, 28 Bytes, ALPHABETIC}
  *   
  */
  public static final String AccountIdFrom_Field = "AccountIdFrom"; 
  /**
  * The number of repetitive transfers to be initiated. The range of values is 0001 thru 9999. So as to be consistent, even single transactions will be designated as recurring transactions with their one occurrence.  
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 4 Bytes, NUMERIC}
  *   
  */
  public static final String NumberOfInstructions_Field = "NumberOfInstructions"; 
  /**
  * The frequency with which to initiate repetitive debits occurrence.  
  *   
  *   Data element is {MANDATORY, FIXED LENGTH, 2 Bytes, NUMERIC}
  *   
  *   Existing constants for the data element are:
  *     
  *     Name         Value    Description
  *     WEEKLY       "00"     Weekly    
  *     _00_WEEKLY   "00"     Weekly    
  *     BI_WEEKLY    "01"     Bi-Weekly    
  *     _01_BI_WEEKLY "01"     Bi-Weekly    
  *     TWICE_MONTHLY "02"     Twice Monthly    
  *     _02_TWICE_MONTHLY "02"     Twice Monthly    
  *     MONTHLY      "03"     Monthly    
  *     _03_MONTHLY  "03"     Monthly    
  *     FOUR_WEEKS   "04"     Four Weeks    
  *     _04_FOUR_WEEKS "04"     Four Weeks    
  *     BI_MONTHLY   "05"     Bi-Monthly(Every Other Month)    
  *     _05_BI_MONTHLY "05"     Bi-Monthly(Every Other Month)    
  *     QUARTERLY    "06"     Quarterly    
  *     _06_QUARTERLY "06"     Quarterly    
  *     SEMI_ANNUALLY "07"     Semi-Annually    
  *     _07_SEMI_ANNUALLY "07"     Semi-Annually    
  *     ANNUALLY     "08"     Annually    
  *     _08_ANNUALLY "08"     Annually 
  *
  *   
  */
  public static final String FrequencyOfInstructions_Field = "FrequencyOfInstructions"; 
  /**
  * The unique parser generated id for the user.  
  *   
  *   Data element is {MANDATORY, VARIABLE LENGTH, 12 Bytes, ALPHNUMERIC (as numeric)}
  *   
  */
  public static final String RecordIdOfUserPayee_Field = "RecordIdOfUserPayee"; 
  /**
  * The numerical identifier of the account to recieve the payment. Be it credit card, merchant, loan, etc.  
  *   
  *   Data element is {OPTIONAL, VARIABLE LENGTH, 25 Bytes, ALPHABETIC}
  *   
  */
  public static final String PayeeId_Field = "PayeeId"; 
  /**
  * This contains the value of the Payer account number to be debited for the user to be paid. This can be numeric or mixed and should be padded as necessary. The account associated with the RecordIdOfInstruction should be validated to insure the existence of a record in a relational table.  
  *   
  *   Data element is {OPTIONAL, VARIABLE LENGTH, 28 Bytes, ALPHABETIC}
  *   
  */
  public static final String PayerAccountId_Field = "PayerAccountId"; 
  /**
  * This record will contain all of the payee specific data.  
  *   
  */
  public static final String PayeeNameAndAddress_Field = "PayeeNameAndAddress"; 
  /**
  * This record will contain the bank specific data for the payee account.  
  *   
  */
  public static final String BankDetailsOfPayeeAccountId_Field = "BankDetailsOfPayeeAccountId"; 
  /**
  * This contains the value of a unique number that identifies this user to the Payee.  
  *   
  *   Data element is {MANDATORY, VARIABLE LENGTH, 28 Bytes, ALPHABETIC}
  *   
  */
  public static final String PayeeAccountId_Field = "PayeeAccountId"; 

  
  	/**
	 * Create a new RteUserPaymentsInquire.
	 *
	 * 
	 * @throws XStructFormatError XStructFormatError
	 *
	 */
  		public RteUserPaymentsInquire() throws XStructFormatError
  		{
  		    // The type name ties this message to its "Belvidor:RteUserPaymentsInquire" entry, and
  		    // the superclass constructor may throw XStructFormatError.
  		    super(TYPE_NAME);
  		}

 
  	/**
	 * Get a human readable dump of the contents of a row.
	 *
	 * 
	 * @param row The row to format
	 * @param indent each attribute in the row is preceded by this string.
	 *
	 */
  		@Override
  		public String toStringRow(Hashtable row, String indent)	
  		{
	  		// This method never throws for a missing field or record; it prints "<not set>"
	  		// instead. Each value is cast to String, so a non-String value under a field key
	  		// raises ClassCastException.
	  		String  key = null;
	  		String  s   = "";
			
			// Each label is padded so the "=" signs line up in one column. The braces show
			// mandatory or optional, fixed or variable length, the maximum length, and the type.
			key = (String)row.get(RecordIdOfInstruction_Field); // RecordIdOfInstruction
			s   = s  + indent + "RecordIdOfInstruction         {M,V,12,N}  = ";
			// Set values are printed inside single quotes, so leading spaces, trailing spaces and
			// empty strings stay visible.
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(AmountNext_Field); // AmountNext
			s   = s  + indent + "AmountNext                    {M,F,12,N}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(AmountRecurring_Field); // AmountRecurring
			s   = s  + indent + "AmountRecurring               {M,F,12,N}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(AmountFinal_Field); // AmountFinal
			s   = s  + indent + "AmountFinal                   {M,F,12,N}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(CurrencyCode_Field); // CurrencyCode
			s   = s  + indent + "CurrencyCode                  {M,F,3,N}   = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(ProcessingCode_Field); // ProcessingCode
			s   = s  + indent + "ProcessingCode                {M,F,6,N}   = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(DateAction_Field); // DateAction
			s   = s  + indent + "DateAction                    {M,F,8,N}   = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(AccountIdFrom_Field); // AccountIdFrom
			s   = s  + indent + "AccountIdFrom                 {O,V,28,A}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(NumberOfInstructions_Field); // NumberOfInstructions
			s   = s  + indent + "NumberOfInstructions          {M,F,4,N}   = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(FrequencyOfInstructions_Field); // FrequencyOfInstructions
			s   = s  + indent + "FrequencyOfInstructions       {M,F,2,N}   = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(RecordIdOfUserPayee_Field); // RecordIdOfUserPayee
			s   = s  + indent + "RecordIdOfUserPayee           {M,V,12,N}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(PayeeId_Field); // PayeeId
			s   = s  + indent + "PayeeId                       {O,V,25,A}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			key = (String)row.get(PayerAccountId_Field); // PayerAccountId
			s   = s  + indent + "PayerAccountId                {O,V,28,A}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
			// The record header is printed even when the nested record is absent; in that case
			// nothing is listed under it.
			s = s + indent + "PayeeNameAndAddress {M}\n";
			// The nested record is read as a Hashtable, and a value of any other type stored under
			// this key raises ClassCastException.
			Hashtable PayeeNameAndAddressRow = (Hashtable)row.get(PayeeNameAndAddress_Field);
			if(PayeeNameAndAddressRow != null) {
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.Name_Field); // Name
				// Nested fields get two more spaces of indent than the caller's indent string, to
				// set them under their record header.
				s   = s  + indent + "  Name                          {M,V,35,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.AddressLine1_Field); // AddressLine1
				s   = s  + indent + "  AddressLine1                  {O,V,35,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.AddressLine2_Field); // AddressLine2
				s   = s  + indent + "  AddressLine2                  {O,V,35,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.AddressLine3_Field); // AddressLine3
				s   = s  + indent + "  AddressLine3                  {O,V,35,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.City_Field); // City
				s   = s  + indent + "  City                          {O,V,35,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.Region_Field); // Region
				s   = s  + indent + "  Region                        {O,V,20,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.PostalCode_Field); // PostalCode
				s   = s  + indent + "  PostalCode                    {O,V,20,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.PayeeCountryCode_Field); // PayeeCountryCode
				s   = s  + indent + "  PayeeCountryCode              {O,F,3,A}   = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.TelephoneNumber_Field); // TelephoneNumber
				s   = s  + indent + "  TelephoneNumber               {O,V,35,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
			}
				    	
			// This header follows the same rule as PayeeNameAndAddress: it is always printed, and
			// its fields appear only if the record is present.
			s = s + indent + "BankDetailsOfPayeeAccountId {M}\n";
			Hashtable BankDetailsOfPayeeAccountIdRow = (Hashtable)row.get(BankDetailsOfPayeeAccountId_Field);
			if(BankDetailsOfPayeeAccountIdRow != null) {
				key = (String)BankDetailsOfPayeeAccountIdRow.get(BankDetailsOfPayeeAccountId.BankId_Field); // BankId
				s   = s  + indent + "  BankId                        {M,V,9,A}   = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
				    	
				key = (String)BankDetailsOfPayeeAccountIdRow.get(BankDetailsOfPayeeAccountId.BranchId_Field); // BranchId
				s   = s  + indent + "  BranchId                      {M,V,22,A}  = ";
				if(key == null)
					s = s + "<not set>\n";
				else
			    	s = s + "'" + key +"'\n";
			}
				    	
			// The last top-level field is printed after both nested records, the same order used
			// by validateRowStruct.
			key = (String)row.get(PayeeAccountId_Field); // PayeeAccountId
			s   = s  + indent + "PayeeAccountId                {M,V,28,A}  = ";
			if(key == null)
				s = s + "<not set>\n";
			else
		    	s = s + "'" + key +"'\n";
			    	
	  		// The result ends with a newline after every field, so callers can append it to other
	  		// dumps directly.
	  		return s;
  		}
  	
  
	/**
	  * Runs tests over the row.
	  *<br>
	  * <br> Runs RteUserPaymentsInquire specific tests over values set and basic (mandatory, numeric)
	  * tests over all fields in a record.
	  * 
	  * @param row                      Row to be validated.
	  * @throws XStructFormatError
	  *                                 Thrown if mandatory fields not set or if a field is set but
	  *                                 and its length and/or characters are invalid.
	  */
	@Override
	public void validateRow(Hashtable row)
	throws XStructFormatError {
	    // Delegates to the static check so the instance path and the static path can never apply
	    // different rules.
	    validateRowStruct(row);
	}

	/**
	 * Checks run in the declared field order and stop at the first failure, so a row with several
	 * faults reports only the earliest one. It is static so callers can check a row without
	 * building a message object.
	 */
	public static void validateRowStruct(Hashtable row)
	throws XStructFormatError {
	  String  key;
	
		key = (String)row.get(RecordIdOfInstruction_Field); // RecordIdOfInstruction
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"RecordIdOfInstruction\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() > 12) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"RecordIdOfInstruction\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"RecordIdOfInstruction\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		// The three amount fields share the same rule: mandatory, exactly 12 characters, and
		// numeric.
		key = (String)row.get(AmountNext_Field); // AmountNext
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"AmountNext\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 12) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AmountNext\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"AmountNext\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		key = (String)row.get(AmountRecurring_Field); // AmountRecurring
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"AmountRecurring\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 12) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AmountRecurring\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"AmountRecurring\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		key = (String)row.get(AmountFinal_Field); // AmountFinal
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"AmountFinal\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 12) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AmountFinal\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"AmountFinal\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		// CurrencyCode must be exactly 3 characters that pass the numeric test. For example, "840"
		// passes and "84" fails on length.
		key = (String)row.get(CurrencyCode_Field); // CurrencyCode
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"CurrencyCode\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 3) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"CurrencyCode\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"CurrencyCode\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		// ProcessingCode must be exactly 6 characters that pass the numeric test.
		key = (String)row.get(ProcessingCode_Field); // ProcessingCode
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"ProcessingCode\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 6) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"ProcessingCode\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"ProcessingCode\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		// DateAction is checked only for 8 characters that pass the numeric test. This method does
		// not check the month, the day or the year range.
		key = (String)row.get(DateAction_Field); // DateAction
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"DateAction\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 8) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"DateAction\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"DateAction\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		key = (String)row.get(AccountIdFrom_Field); // AccountIdFrom
		// Optional fields accept null. When present, they are checked only against a maximum
		// length and get no character test.
		if(key == null) { /* ok */ }
		else if(key.length() > 28) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AccountIdFrom\" in \"RteUserPaymentsInquire\".");
	
		// Only the 4-character length and the numeric test are applied here, so the range of
		// values is not checked by this method.
		key = (String)row.get(NumberOfInstructions_Field); // NumberOfInstructions
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"NumberOfInstructions\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 4) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"NumberOfInstructions\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"NumberOfInstructions\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		// The value is not compared with FrequencyOfInstructions_Const. Any 2-character value that
		// passes the numeric test is accepted here.
		key = (String)row.get(FrequencyOfInstructions_Field); // FrequencyOfInstructions
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"FrequencyOfInstructions\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() != 2) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"FrequencyOfInstructions\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"FrequencyOfInstructions\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		// RecordIdOfUserPayee follows the same rule as RecordIdOfInstruction: mandatory, at most
		// 12 characters, and numeric.
		key = (String)row.get(RecordIdOfUserPayee_Field); // RecordIdOfUserPayee
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"RecordIdOfUserPayee\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() > 12) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"RecordIdOfUserPayee\" in \"RteUserPaymentsInquire\".");
		else if(!Validator.isValidN(key)) 
		  throw new XStructFormatError("Field \"RecordIdOfUserPayee\" in \"RteUserPaymentsInquire\" should be numeric.");
	
		// PayeeId is optional with a maximum of 25 characters, while the two account fields that
		// follow allow 28.
		key = (String)row.get(PayeeId_Field); // PayeeId
		if(key == null) { /* ok */ }
		else if(key.length() > 25) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayeeId\" in \"RteUserPaymentsInquire\".");
	
		key = (String)row.get(PayerAccountId_Field); // PayerAccountId
		if(key == null) { /* ok */ }
		else if(key.length() > 28) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayerAccountId\" in \"RteUserPaymentsInquire\".");
	
		// PayeeNameAndAddress is a mandatory nested record, held as its own Hashtable under this
		// key. If it is absent, the method throws here, before line 496 would read from a null
		// table.
		Hashtable PayeeNameAndAddressRow = (Hashtable)row.get(PayeeNameAndAddress_Field);
		if(PayeeNameAndAddressRow == null) 
		  throw new XStructFormatError("Mandatory record \"PayeeNameAndAddress\" not present in \"RteUserPaymentsInquire\".");
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.Name_Field); // Name
		// Name is the only mandatory field inside PayeeNameAndAddress. Every other field in that
		// record may be absent.
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"Name\" not present in \"PayeeNameAndAddress\".");
		else if(key.length() > 35) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"Name\" in \"PayeeNameAndAddress\".");
	
		// The address lines, City and TelephoneNumber each allow up to 35 characters, while Region
		// and PostalCode allow only 20.
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.AddressLine1_Field); // AddressLine1
		if(key == null) { /* ok */ }
		else if(key.length() > 35) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AddressLine1\" in \"PayeeNameAndAddress\".");
	
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.AddressLine2_Field); // AddressLine2
		if(key == null) { /* ok */ }
		else if(key.length() > 35) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AddressLine2\" in \"PayeeNameAndAddress\".");
	
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.AddressLine3_Field); // AddressLine3
		if(key == null) { /* ok */ }
		else if(key.length() > 35) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"AddressLine3\" in \"PayeeNameAndAddress\".");
	
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.City_Field); // City
		if(key == null) { /* ok */ }
		else if(key.length() > 35) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"City\" in \"PayeeNameAndAddress\".");
	
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.Region_Field); // Region
		if(key == null) { /* ok */ }
		else if(key.length() > 20) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"Region\" in \"PayeeNameAndAddress\".");
	
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.PostalCode_Field); // PostalCode
		if(key == null) { /* ok */ }
		else if(key.length() > 20) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PostalCode\" in \"PayeeNameAndAddress\".");
	
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.PayeeCountryCode_Field); // PayeeCountryCode
		// PayeeCountryCode is optional, but if it is present it must be exactly 3 characters, not
		// at most 3.
		if(key == null) { /* ok */ }
		else if(key.length() != 3) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayeeCountryCode\" in \"PayeeNameAndAddress\".");
	
		key = (String)PayeeNameAndAddressRow.get(PayeeNameAndAddress.TelephoneNumber_Field); // TelephoneNumber
		if(key == null) { /* ok */ }
		else if(key.length() > 35) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"TelephoneNumber\" in \"PayeeNameAndAddress\".");
	
		// BankDetailsOfPayeeAccountId is also a mandatory nested Hashtable. The null check has to
		// stay ahead of the BankId and BranchId reads below it.
		Hashtable BankDetailsOfPayeeAccountIdRow = (Hashtable)row.get(BankDetailsOfPayeeAccountId_Field);
		if(BankDetailsOfPayeeAccountIdRow == null) 
		  throw new XStructFormatError("Mandatory record \"BankDetailsOfPayeeAccountId\" not present in \"RteUserPaymentsInquire\".");
		// Both fields of BankDetailsOfPayeeAccountId are mandatory, with maximums of 9 and 22
		// characters.
		key = (String)BankDetailsOfPayeeAccountIdRow.get(BankDetailsOfPayeeAccountId.BankId_Field); // BankId
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"BankId\" not present in \"BankDetailsOfPayeeAccountId\".");
		else if(key.length() > 9) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"BankId\" in \"BankDetailsOfPayeeAccountId\".");
	
		key = (String)BankDetailsOfPayeeAccountIdRow.get(BankDetailsOfPayeeAccountId.BranchId_Field); // BranchId
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"BranchId\" not present in \"BankDetailsOfPayeeAccountId\".");
		else if(key.length() > 22) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"BranchId\" in \"BankDetailsOfPayeeAccountId\".");
	
		// PayeeAccountId is checked after the nested records, following the declared field order.
		// It is mandatory with a maximum of 28 characters and has no character test.
		key = (String)row.get(PayeeAccountId_Field); // PayeeAccountId
		if(key == null) 
		  throw new XStructFormatError("Mandatory field \"PayeeAccountId\" not present in \"RteUserPaymentsInquire\".");
		else if(key.length() > 28) 
		  throw new XStructFormatError("Invalid length (" + key.length() + ") for field \"PayeeAccountId\" in \"RteUserPaymentsInquire\".");
	
	}

 /**
  * <p>
  * Static class containing the constant values for the
  * <code>FrequencyOfInstructions</code> attribute.
  * <br>
  *
  */

    public static class FrequencyOfInstructions_Const {
       /**
        *
        * <p>
        * The sub-record's <code>WEEKLY</code> element (<code>00</code>).
        * <br>
        *
        */
        public static final String WEEKLY = "00"; 
       /**
        *
        * <p>
        * The sub-record's <code>_00_WEEKLY</code> element (<code>00</code>).
        * <br>
        *
        */
        public static final String _00_WEEKLY = "00"; 
       /**
        *
        * <p>
        * The sub-record's <code>BI_WEEKLY</code> element (<code>01</code>).
        * <br>
        *
        */
        public static final String BI_WEEKLY = "01"; 
       /**
        *
        * <p>
        * The sub-record's <code>_01_BI_WEEKLY</code> element (<code>01</code>).
        * <br>
        *
        */
        public static final String _01_BI_WEEKLY = "01"; 
       /**
        *
        * <p>
        * The sub-record's <code>TWICE_MONTHLY</code> element (<code>02</code>).
        * <br>
        *
        */
        public static final String TWICE_MONTHLY = "02"; 
       /**
        *
        * <p>
        * The sub-record's <code>_02_TWICE_MONTHLY</code> element (<code>02</code>).
        * <br>
        *
        */
        public static final String _02_TWICE_MONTHLY = "02"; 
       /**
        *
        * <p>
        * The sub-record's <code>MONTHLY</code> element (<code>03</code>).
        * <br>
        *
        */
        public static final String MONTHLY = "03"; 
       /**
        *
        * <p>
        * The sub-record's <code>_03_MONTHLY</code> element (<code>03</code>).
        * <br>
        *
        */
        public static final String _03_MONTHLY = "03"; 
       /**
        *
        * <p>
        * The sub-record's <code>FOUR_WEEKS</code> element (<code>04</code>).
        * <br>
        *
        */
        public static final String FOUR_WEEKS = "04"; 
       /**
        *
        * <p>
        * The sub-record's <code>_04_FOUR_WEEKS</code> element (<code>04</code>).
        * <br>
        *
        */
        public static final String _04_FOUR_WEEKS = "04"; 
       /**
        *
        * <p>
        * The sub-record's <code>BI_MONTHLY</code> element (<code>05</code>).
        * <br>
        *
        */
        public static final String BI_MONTHLY = "05"; 
       /**
        *
        * <p>
        * The sub-record's <code>_05_BI_MONTHLY</code> element (<code>05</code>).
        * <br>
        *
        */
        public static final String _05_BI_MONTHLY = "05"; 
       /**
        *
        * <p>
        * The sub-record's <code>QUARTERLY</code> element (<code>06</code>).
        * <br>
        *
        */
        public static final String QUARTERLY = "06"; 
       /**
        *
        * <p>
        * The sub-record's <code>_06_QUARTERLY</code> element (<code>06</code>).
        * <br>
        *
        */
        public static final String _06_QUARTERLY = "06"; 
       /**
        *
        * <p>
        * The sub-record's <code>SEMI_ANNUALLY</code> element (<code>07</code>).
        * <br>
        *
        */
        public static final String SEMI_ANNUALLY = "07"; 
       /**
        *
        * <p>
        * The sub-record's <code>_07_SEMI_ANNUALLY</code> element (<code>07</code>).
        * <br>
        *
        */
        public static final String _07_SEMI_ANNUALLY = "07"; 
       /**
        *
        * <p>
        * The sub-record's <code>ANNUALLY</code> element (<code>08</code>).
        * <br>
        *
        */
        public static final String ANNUALLY = "08"; 
       /**
        *
        * <p>
        * The sub-record's <code>_08_ANNUALLY</code> element (<code>08</code>).
        * <br>
        *
        */
        public static final String _08_ANNUALLY = "08"; 

    }

    /**
     * These key names are looked up in the nested Hashtable stored under
     * PayeeNameAndAddress_Field, not in the top-level row.
     */
    public static class PayeeNameAndAddress {
      /**
       *
       * <p>
       *    This value of the the payee's full name.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String Name_Field = "Name"; 
      /**
       *
       * <p>
       *    This value of the the payee's addressline1.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String AddressLine1_Field = "AddressLine1"; 
      /**
       *
       * <p>
       *    This value of the the payee's addressline2.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String AddressLine2_Field = "AddressLine2"; 
      /**
       *
       * <p>
       *    This value of the the payee's addressline3.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String AddressLine3_Field = "AddressLine3"; 
      /**
       *
       * <p>
       *    This value of the the payee's city name.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String City_Field = "City"; 
      /**
       *
       * <p>
       *    This value of the the payee's State/Region.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String Region_Field = "Region"; 
      /**
       *
       * <p>
       *    This value of the the payee's zipcode.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String PostalCode_Field = "PostalCode"; 
      /**
       *
       * <p>
       *    This value of the the payee's countrycode.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String PayeeCountryCode_Field = "PayeeCountryCode"; 
      /**
       *
       * <p>
       *    This value of the the payee's telephonenumber.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String TelephoneNumber_Field = "TelephoneNumber"; 

    }

    /**
     * These key names are looked up in the nested Hashtable stored under
     * BankDetailsOfPayeeAccountId_Field, not in the top-level row.
     */
    public static class BankDetailsOfPayeeAccountId {
      /**
       *
       * <p>
       *    This contains the value of the bank id of the payee account.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String BankId_Field = "BankId"; 
      /**
       *
       * <p>
       *    This contains the value of the branch id of the payee account.&nbsp;
       * </p>
       *<br>
       *
       */
      public static final String BranchId_Field = "BranchId"; 

    }

}
