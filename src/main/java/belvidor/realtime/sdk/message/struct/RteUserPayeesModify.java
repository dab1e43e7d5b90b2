package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

/**
 * @see StructMessage
 */
@Deprecated
public class RteUserPayeesModify extends StructMessage
{
	/**
	 * Constant containing the type name of the <b>RteUserPayeesModify</b> class.
	 */
	public final static String TYPE_NAME = "Belvidor:RteUserPayeesModify";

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

	/**
	 * The main constructor of the <b>RteUserPayeesModify</b> class.
	 */
	public RteUserPayeesModify() throws XStructFormatError
	{
		// Registers this message under TYPE_NAME, the string that ties a struct message to its row
		// layout; changing it would detach rows already keyed to "Belvidor:RteUserPayeesModify".
		super( TYPE_NAME );
	}

	/**
	 * Renders one row as indented text in the validator's field order. This layout mirrors
	 * RteUserPayeesInquire except that every tag is {O}: both records and PayeeAccountId are
	 * optional, and RecordIdOfUserPayee is not part of this message.
	 */
	@Override
	public String toStringRow (Hashtable row, String indent)
	{
		// Built by repeated concatenation; the row is small and fixed.
		String s = "";
		String str = null;

						// An absent key prints as "<not set>"; a present value is quoted, so ''
						// marks an empty string.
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
			
			// A record heading is printed even when the record is absent, so the output always has
			// the same lines at the top level.
			s += indent+PayeeNameAndAddress_Field + " {O}\n";
			Hashtable rec1 = (Hashtable)row.get( PayeeNameAndAddress_Field );

			if (rec1 != null)
			{
								s += indent+"  Name                          {O,V,35,A}  = ";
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
				
								// F marks a fixed length of exactly 3 characters, enforced by the
								// validator.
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

			s += indent+BankDetailsOfPayeeAccountId_Field + " {O}\n";
			Hashtable rec2 = (Hashtable)row.get( BankDetailsOfPayeeAccountId_Field );

			if (rec2 != null)
			{
								s += indent+"  BankId                        {O,V,9,A}   = ";
					str = (String)rec2.get( BankDetailsOfPayeeAccountId.BankId_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
								s += indent+"  BranchId                      {O,V,22,A}  = ";
					str = (String)rec2.get( BankDetailsOfPayeeAccountId.BranchId_Field );
					if (str == null)
						s += "<not set>\n";
					else
						s += "'" + str + "'\n";
				
			}

						s += indent+"PayeeAccountId                {O,V,28,A}  = ";
				str = (String)row.get( PayeeAccountId_Field );
				if (str == null)
					s += "<not set>\n";
				else
					s += "'" + str + "'\n";
			
		return s;
	}
	
	/**
	 * Validation is delegated to the static form so rows can be checked without a message
	 * instance.
	 */
	@Override
	public void validateRow( Hashtable row ) throws XStructFormatError
	{
		validateRowStruct( row );
	}

	/**
	 * Checks only types and lengths, because every field and record here is optional; a row with
	 * no keys passes. The first violation throws XStructFormatError, and unknown keys are ignored.
	 * Values must be Strings and records Hashtables, or the casts throw ClassCastException.
	 */
	public static void validateRowStruct( Hashtable row ) throws XStructFormatError
	{
		String str = null;

		// PayeeId field: optional
		str = (String)row.get( PayeeId_Field );
		if (str != null)
		{
			if (str.length() > 25)
				throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"" + PayeeId_Field + "\" in \"RteUserPayeesModify\"." );
		}
		// PayerAccountId field: optional
		str = (String)row.get( PayerAccountId_Field );
		if (str != null)
		{
			if (str.length() > 28)
				throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"" + PayerAccountId_Field + "\" in \"RteUserPayeesModify\"." );
		}

		// PayeeNameAndAddress record: optional
		Hashtable rec1 = (Hashtable)row.get( PayeeNameAndAddress_Field );

		// An absent record is accepted without looking further; when present, each member is
		// checked only if it is set.
		if (rec1 != null)
		{
			// Name field: optional
			str = (String)rec1.get( PayeeNameAndAddress.Name_Field );
			if (str != null)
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
				// Exactly 3 characters: an empty or 2-character code fails even though the field
				// is optional.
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

		// BankDetailsOfPayeeAccountId record: optional
		Hashtable rec2 = (Hashtable)row.get( BankDetailsOfPayeeAccountId_Field );

		// BankId and BranchId are each optional here, unlike the inquire message, which requires
		// both.
		if (rec2 != null)
		{
			// BankId field: optional
			str = (String)rec2.get( BankDetailsOfPayeeAccountId.BankId_Field );
			if (str != null)
			{
				if (str.length() > 9)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"BankId\" in \"BankDetailsOfPayeeAccountId\"." );
			}
			// BranchId field: optional
			str = (String)rec2.get( BankDetailsOfPayeeAccountId.BranchId_Field );
			if (str != null)
			{
				if (str.length() > 22)
					throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"BranchId\" in \"BankDetailsOfPayeeAccountId\"." );
			}
		}

		// PayeeAccountId field: optional
		str = (String)row.get( PayeeAccountId_Field );
		// PayeeAccountId allows up to 28 characters, the same limit as PayerAccountId.
		if (str != null)
		{
			if (str.length() > 28)
				throw new XStructFormatError( "Invalid length (" + str.length() + ") for field \"PayeeAccountId\" in \"RteUserPayeesModify\"." );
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
