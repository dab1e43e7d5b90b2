package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
 * @see StructMessage
 */
@Deprecated
public class RteUserPayeesInquire extends StructMessage
{
	/**
	 * Constant containing the type name of the <b>RteUserPayeesInquire</b> class.
	 */
	public final static String TYPE_NAME = "Belvidor:RteUserPayeesInquire";

	/** See data standard documentation for a description of the "PayeeId" field. */
	public final static String PayeeId_Field = "PayeeId";
	/** See data standard documentation for a description of the "PayerAccountId" field. */
	public final static String PayerAccountId_Field = "PayerAccountId";
	/** See data standard documentation for a description of the "PayeeNameAndAddress" record group. */
	public final static String PayeeNameAndAddress_Field = "PayeeNameAndAddress";
	/** See data standard documentation for a description of the "BankDetailsOfPayeeAccountId" record group. */
	public final static String BankDetailsOfPayeeAccountId_Field = "BankDetailsOfPayeeAccountId";
	/** See data standard documentation for a description of the "PayeeAccountId" field. */
	public final static String PayeeAccountId_Field = "PayeeAccountId";
	/** See data standard documentation for a description of the "RecordIdOfUserPayee" field. */
	public final static String RecordIdOfUserPayee_Field = "RecordIdOfUserPayee";

	/**
	 * The main constructor of the <b>RteUserPayeesInquire</b> class.
	 */
	public RteUserPayeesInquire() throws XStructFormatError
	{
		// Registers this message under TYPE_NAME, the string that ties a struct message to its row
		// layout; changing it would detach rows already keyed to "Belvidor:RteUserPayeesInquire".
		super( TYPE_NAME );
	}

	/**
	 * Renders one row as indented text, one line per field in the order the validator checks them.
	 * Each tag reads {presence,V or F,length,type}: PayeeId {O,V,25,A} is optional, variable
	 * length, at most 25, alphanumeric. The tags are display text only and must be kept in step
	 * with validateRowStruct by hand.
	 */
	@Override
	public String toStringRow (Hashtable row, String indent)
	{
		// Built by repeated concatenation; the row is small and fixed, so a builder would change
		// nothing visible.
		String s = "";
		String str = null;

						// An absent key prints as "<not set>" and a present value is quoted, so an
						// empty string shows as '' and stays distinguishable from a missing field.
						s += indent+"PayeeId                       {O,V,25,A}  = ";
				str = (String)row.get( PayeeId_Field );
				if (str == null)
					s += "<not set>\n";
				else
					s += "'" + str + "'\n";
			
						s += indent+"PayerAccountId                {O,V,28,A}  = ";
				str = (String)row.get( PayerAccountId_Field );
				if (str == null)
					s += "<not set>\n";
				else
					s += "'" + str + "'\n";
			
			// A mandatory record that is missing still prints its heading line, just with no
			// member lines under it, so this method never throws on an incomplete row.
			s += indent+PayeeNameAndAddress_Field + " {M}\n";
			// Records are nested Hashtables; a value of any other type here would make the cast
			// throw ClassCastException.
			Hashtable rec1 = (Hashtable)row.get( PayeeNameAndAddress_Field );

			if (rec1 != null)
			{
								s += indent+"  Name                          {M,V,35,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.Name_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  AddressLine1                  {O,V,35,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.AddressLine1_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  AddressLine2                  {O,V,35,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.AddressLine2_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  AddressLine3                  {O,V,35,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.AddressLine3_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  City                          {O,V,35,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.City_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  Region                        {O,V,20,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.Region_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  PostalCode                    {O,V,20,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.PostalCode_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								// F marks a fixed-length field: the validator requires exactly 3
								// characters, not at most 3.
								s += indent+"  PayeeCountryCode              {O,F,3,A}   = ";
					str = (String)rec1.get( PayeeNameAndAddress.PayeeCountryCode_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  TelephoneNumber               {O,V,35,A}  = ";
					str = (String)rec1.get( PayeeNameAndAddress.TelephoneNumber_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
			}

			s += indent+BankDetailsOfPayeeAccountId_Field + " {M}\n";
			Hashtable rec2 = (Hashtable)row.get( BankDetailsOfPayeeAccountId_Field );

			if (rec2 != null)
			{
								s += indent+"  BankId                        {M,V,9,A}   = ";
					str = (String)rec2.get( BankDetailsOfPayeeAccountId.BankId_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  BranchId                      {M,V,22,A}  = ";
					str = (String)rec2.get( BankDetailsOfPayeeAccountId.BranchId_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
			}

						s += indent+"PayeeAccountId                {M,V,28,A}  = ";
				str = (String)row.get( PayeeAccountId_Field );
				if (str == null)
					s += "<not set>\n";
				else
					s += "'" + str + "'\n";
			
						// N marks the only numeric field in this message; it is also the only one
						// the validator checks for content and not just length.
						s += indent+"RecordIdOfUserPayee           {M,V,12,N}  = ";
				str = (String)row.get( RecordIdOfUserPayee_Field );
				if (str == null)
					s += "<not set>\n";
				else
					s += "'" + str + "'\n";
			
		return s;
	}
	
	/**
	 * Validation is delegated to the static form so rows can be checked without building a message
	 * instance.
	 */
	@Override
	public void validateRow( Hashtable row ) throws XStructFormatError
	{
		validateRowStruct( row );
	}

	/**
	 * Checks a row against this message's layout and throws XStructFormatError at the first
	 * violation, so only one error is ever reported. Keys not listed here are ignored. Lengths are
	 * counted in UTF-16 chars, so a 25-char PayeeId passes and 26 fails. The record and field
	 * rules here must match the tags printed by toStringRow.
	 */
	public static void validateRowStruct( Hashtable row ) throws XStructFormatError
	{
		String str = null;

		// PayeeId field: optional
		str = (String)row.get( PayeeId_Field );
		if (str != null)
		{
			if (str.length() > 25)
				throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"" + PayeeId_Field + "\" in \"RteUserPayeesInquire\"." );
		}
		// PayerAccountId field: optional
		str = (String)row.get( PayerAccountId_Field );
		if (str != null)
		{
			if (str.length() > 28)
				throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"" + PayerAccountId_Field + "\" in \"RteUserPayeesInquire\"." );
		}

		// PayeeNameAndAddress record: mandatory
		Hashtable rec1 = (Hashtable)row.get( PayeeNameAndAddress_Field );

		// Both records are mandatory in this message, unlike the modify variant where each record
		// and its members may be left out.
		if (rec1 == null)
		{
			throw new XStructFormatError( "Mandatory record \"" + PayeeNameAndAddress_Field + "\" not present in \"RteUserPayeesInquire\"." );
		}
		else
		{
			// Name field: mandatory
			str = (String)rec1.get( PayeeNameAndAddress.Name_Field );
			// Inside the record only Name is mandatory; all the address lines and other members
			// may be absent.
			if (str == null)
			{
				throw new XStructFormatError( "Mandatory field \"Name\" not present in \"PayeeNameAndAddress\"." );
			}
			else
			{
				if (str.length() > 35)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"Name\" in \"PayeeNameAndAddress\"." );
			}
			// AddressLine1 field: optional
			str = (String)rec1.get( PayeeNameAndAddress.AddressLine1_Field );
			if (str != null)
			{
				if (str.length() > 35)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"AddressLine1\" in \"PayeeNameAndAddress\"." );
			}
			// AddressLine2 field: optional
			str = (String)rec1.get( PayeeNameAndAddress.AddressLine2_Field );
			if (str != null)
			{
				if (str.length() > 35)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"AddressLine2\" in \"PayeeNameAndAddress\"." );
			}
			// AddressLine3 field: optional
			str = (String)rec1.get( PayeeNameAndAddress.AddressLine3_Field );
			if (str != null)
			{
				if (str.length() > 35)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"AddressLine3\" in \"PayeeNameAndAddress\"." );
			}
			// City field: optional
			str = (String)rec1.get( PayeeNameAndAddress.City_Field );
			if (str != null)
			{
				if (str.length() > 35)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"City\" in \"PayeeNameAndAddress\"." );
			}
			// Region field: optional
			str = (String)rec1.get( PayeeNameAndAddress.Region_Field );
			if (str != null)
			{
				if (str.length() > 20)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"Region\" in \"PayeeNameAndAddress\"." );
			}
			// PostalCode field: optional
			str = (String)rec1.get( PayeeNameAndAddress.PostalCode_Field );
			if (str != null)
			{
				if (str.length() > 20)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"PostalCode\" in \"PayeeNameAndAddress\"." );
			}
			// PayeeCountryCode field: optional
			str = (String)rec1.get( PayeeNameAndAddress.PayeeCountryCode_Field );
			if (str != null)
			{
				// Exactly 3 characters: "ab" and "abcd" both fail, while an empty string fails
				// with length 0.
				if (str.length() != 3)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"PayeeCountryCode\" in \"PayeeNameAndAddress\"." );
			}
			// TelephoneNumber field: optional
			str = (String)rec1.get( PayeeNameAndAddress.TelephoneNumber_Field );
			if (str != null)
			{
				if (str.length() > 35)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"TelephoneNumber\" in \"PayeeNameAndAddress\"." );
			}
		}

		// BankDetailsOfPayeeAccountId record: mandatory
		Hashtable rec2 = (Hashtable)row.get( BankDetailsOfPayeeAccountId_Field );

		if (rec2 == null)
		{
			throw new XStructFormatError( "Mandatory record \"" + BankDetailsOfPayeeAccountId_Field + "\" not present in \"RteUserPayeesInquire\"." );
		}
		else
		{
			// BankId field: mandatory
			str = (String)rec2.get( BankDetailsOfPayeeAccountId.BankId_Field );
			// BankId and BranchId are both required once the record is present, so a record
			// holding only one of them is rejected.
			if (str == null)
			{
				throw new XStructFormatError( "Mandatory field \"BankId\" not present in \"BankDetailsOfPayeeAccountId\"." );
			}
			else
			{
				if (str.length() > 9)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"BankId\" in \"BankDetailsOfPayeeAccountId\"." );
			}
			// BranchId field: mandatory
			str = (String)rec2.get( BankDetailsOfPayeeAccountId.BranchId_Field );
			if (str == null)
			{
				throw new XStructFormatError( "Mandatory field \"BranchId\" not present in \"BankDetailsOfPayeeAccountId\"." );
			}
			else
			{
				if (str.length() > 22)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"BranchId\" in \"BankDetailsOfPayeeAccountId\"." );
			}
		}

		// PayeeAccountId field: mandatory
		str = (String)row.get( PayeeAccountId_Field );
		if (str == null)
		{
			throw new XStructFormatError( "Mandatory field \"PayeeAccountId\" not present in \"RteUserPayeesInquire\"." );
		}
		else
		{
			if (str.length() > 28)
				throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"PayeeAccountId\" in \"RteUserPayeesInquire\"." );
		}

		// RecordIdOfUserPayee field: mandatory
		str = (String)row.get( RecordIdOfUserPayee_Field );
		if (str == null)
		{
			throw new XStructFormatError( "Mandatory field \"RecordIdOfUserPayee\" not present in \"RteUserPayeesInquire\"." );
		}
		else
		{
			// Length is checked before content, so a 13-character string reports a length error
			// even when it is not numeric.
			if (str.length() > 12)
				throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"RecordIdOfUserPayee\" in \"RteUserPayeesInquire\"." );
			// Validator.isValidN decides what counts as numeric here; no other field in this row
			// gets a content check.
			if ( ! Validator.isValidN( str ) )
				throw new XStructFormatError( "Field \"RecordIdOfUserPayee\" in \"RteUserPayeesInquire\" should be numeric." );
		}
	}

	/**
	 * Field names of the "PayeeNameAndAddress" record group.
	 *
	 * @see StructMessage
	 */
	public static class PayeeNameAndAddress
	{
				/** See data standard documentation for a description of the "Name" field. */
		public final static String Name_Field = "Name";
				/** See data standard documentation for a description of the "AddressLine1" field. */
		public final static String AddressLine1_Field = "AddressLine1";
				/** See data standard documentation for a description of the "AddressLine2" field. */
		public final static String AddressLine2_Field = "AddressLine2";
				/** See data standard documentation for a description of the "AddressLine3" field. */
		public final static String AddressLine3_Field = "AddressLine3";
				/** See data standard documentation for a description of the "City" field. */
		public final static String City_Field = "City";
				/** See data standard documentation for a description of the "Region" field. */
		public final static String Region_Field = "Region";
				/** See data standard documentation for a description of the "PostalCode" field. */
		public final static String PostalCode_Field = "PostalCode";
				/** See data standard documentation for a description of the "PayeeCountryCode" field. */
		public final static String PayeeCountryCode_Field = "PayeeCountryCode";
				/** See data standard documentation for a description of the "TelephoneNumber" field. */
		public final static String TelephoneNumber_Field = "TelephoneNumber";
	}

	/**
	 * Field names of the "BankDetailsOfPayeeAccountId" record group.
	 *
	 * @see StructMessage
	 */
	public static class BankDetailsOfPayeeAccountId
	{
				/** See data standard documentation for a description of the "BankId" field. */
		public final static String BankId_Field = "BankId";
				/** See data standard documentation for a description of the "BranchId" field. */
		public final static String BranchId_Field = "BranchId";
	}

}
