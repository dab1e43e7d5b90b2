/*
 * Formats and validates one row of this struct message, where the row is a Hashtable of string
 * fields plus two nested Hashtables for the name/address record and the bank details record.
 * toStringRow renders every field on its own line with its spec tag and either its quoted value or
 * "<not set>", and it never rejects anything. validateRow hands off to the static
 * validateRowStruct, which checks the fields in a fixed order and throws XStructFormatError at the
 * first rule broken. The two nested classes supply the keys used to read the nested records.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
* This class represents the {@code Belvidor:RteStandardPayeesInquire} struct message.
* 
 */
@Deprecated
public class RteStandardPayeesInquire extends StructMessage {

	/**
	 * Passed to the superclass constructor as this message's type name.
	 */
	public static final String TYPE_NAME = "Belvidor:RteStandardPayeesInquire";

	/**
	 * Keys into the row Hashtable. The two "Mandatory" keys hold nested Hashtables, not Strings.
	 * In the trailing codes, M fields are rejected when null and O fields may be null, the number
	 * is the length limit enforced by validateRowStruct, F means the length must match exactly,
	 * and N adds a numeric check.
	 */
	public static final String PayeeId_Field                       = "PayeeId";                        // "O,V,25,A"
	public static final String PayeeNameAndAddress_Field           = "PayeeNameAndAddress";            //  Mandatory
	public static final String BankDetailsOfPayeeAccountId_Field   = "BankDetailsOfPayeeAccountId";    //  Mandatory
	public static final String PayeeAccountId_Field                = "PayeeAccountId";                 // "M,V,28,A"
	public static final String RecordIdOfStandardPayee_Field       = "RecordIdOfStandardPayee";        // "M,V,12,N"

	/**
	 * Any XStructFormatError comes from the superclass constructor.
	 */
	public RteStandardPayeesInquire() throws XStructFormatError {
		super(TYPE_NAME);
	}

	/**
	 * Appends indent, padded label, spec tag and value for each field in declaration order. For
	 * example, PayeeId "AB12" with indent "  " gives the line "  PayeeId ... {O,V,25,A}  =
	 * 'AB12'". Values are cast to String and nested records to Hashtable, so a value of another
	 * type throws ClassCastException, and a null hrow throws NullPointerException.
	 */
	@Override
	public String toStringRow(Hashtable hrow, String indent) {
		String value = null;
		String s = "";

		value = (String) hrow.get(PayeeId_Field);
		s += indent + "PayeeId                       {O,V,25,A}  = ";
		if (value == null) { s += "<not set>\n"; }
		else                 s += "'" + value + "'\n";

		// The record header is printed even when the nested Hashtable is absent, and in that case
		// no child lines follow it; child lines get two extra spaces of indent.
		s += indent + "PayeeNameAndAddress {M}\n";
		Hashtable hPayeeNameAndAddress = (Hashtable) hrow.get(PayeeNameAndAddress_Field);
		if (hPayeeNameAndAddress != null) {

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.Name_Field);
			s += indent + "  Name                          {M,V,35,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.AddressLine1_Field);
			s += indent + "  AddressLine1                  {O,V,35,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.AddressLine2_Field);
			s += indent + "  AddressLine2                  {O,V,35,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.AddressLine3_Field);
			s += indent + "  AddressLine3                  {O,V,35,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.City_Field);
			s += indent + "  City                          {O,V,35,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.Region_Field);
			s += indent + "  Region                        {O,V,20,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.PostalCode_Field);
			s += indent + "  PostalCode                    {O,V,20,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.PayeeCountryCode_Field);
			s += indent + "  PayeeCountryCode              {O,F,3,A}   = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.TelephoneNumber_Field);
			s += indent + "  TelephoneNumber               {O,V,35,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";
		}

		// Same pattern as the name/address record: the header is always printed, and the two child
		// lines appear only when the nested Hashtable is present.
		s += indent + "BankDetailsOfPayeeAccountId {M}\n";
		Hashtable hBankDetailsOfPayeeAccountId = (Hashtable) hrow.get(BankDetailsOfPayeeAccountId_Field);
		if (hBankDetailsOfPayeeAccountId != null) {

			value = (String) hBankDetailsOfPayeeAccountId.get(BankDetailsOfPayeeAccountId.BankId_Field);
			s += indent + "  BankId                        {M,V,9,A}   = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";

			value = (String) hBankDetailsOfPayeeAccountId.get(BankDetailsOfPayeeAccountId.BranchId_Field);
			s += indent + "  BranchId                      {M,V,22,A}  = ";
			if (value == null) { s += "<not set>\n"; }
			else                 s += "'" + value + "'\n";
		}

		value = (String) hrow.get(PayeeAccountId_Field);
		s += indent + "PayeeAccountId                {M,V,28,A}  = ";
		if (value == null) { s += "<not set>\n"; }
		else                 s += "'" + value + "'\n";

		value = (String) hrow.get(RecordIdOfStandardPayee_Field);
		s += indent + "RecordIdOfStandardPayee       {M,V,12,N}  = ";
		if (value == null) { s += "<not set>\n"; }
		else                 s += "'" + value + "'\n";

		return s;
	}

	/**
	 * Delegates so that the same checks can also be run through the static method without an
	 * instance.
	 */
	@Override
	public void validateRow(Hashtable hrow) throws XStructFormatError {
		validateRowStruct(hrow);
	}

	/**
	 * Each optional field is tested as "null or within limit", and the else branch that pairs with
	 * that test throws, so the else blocks further down close the tests in reverse order. Only the
	 * first failing field is reported. Later fields, including the whole bank details record, are
	 * checked only once every earlier field has passed.
	 */
	public static void validateRowStruct(Hashtable hrow) throws XStructFormatError {
		String v = null;
		v = (String) hrow.get(PayeeId_Field);
		// PayeeId is optional with a limit of 25; a 26-character value falls through to the final
		// else and reports "Invalid length (26)".
		if ((v == null) || (v.length() <= 25)) {

			Hashtable hPayeeNameAndAddress = (Hashtable) hrow.get(PayeeNameAndAddress_Field);
			// An absent record is reported before any of its fields are read, which also keeps the
			// get calls below from running on null.
			if (hPayeeNameAndAddress == null) { throw new XStructFormatError   ("Mandatory record \"PayeeNameAndAddress\" not present in \"RteStandardPayeesInquire\"."); }

			v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.Name_Field);
			if (v == null)        { throw new XStructFormatError   ("Mandatory field \"Name\" not present in \"PayeeNameAndAddress\"."); }
			// Only null and a length over 35 are rejected, so an empty Name passes.
			if (v.length()  > 35) { throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"Name\" in \"PayeeNameAndAddress\"."); }

			v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.AddressLine1_Field);
			if ((v == null) || (v.length() <= 35)) {

				v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.AddressLine2_Field);
				if ((v == null) || (v.length() <= 35)) {

					v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.AddressLine3_Field);
					if ((v == null) || (v.length() <= 35)) {

						v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.City_Field);
						if ((v == null) || (v.length() <= 35)) {

							v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.Region_Field);
							if ((v == null) || (v.length() <= 20)) {

								v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.PostalCode_Field);
								if ((v == null) || (v.length() <= 20)) {

									v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.PayeeCountryCode_Field);
									// Fixed-length check: null passes, but a value of length 2 or
									// 4 fails, with its length given in the message from the
									// matching else branch.
									if ((v == null) || (v.length() == 3)) {

										v = (String) hPayeeNameAndAddress.get(PayeeNameAndAddress.TelephoneNumber_Field);
										if ((v == null) || (v.length() <= 35)) {

											// The bank record is looked up only after all nine
											// name/address fields have passed.
											Hashtable hBankDetailsOfPayeeAccountId = (Hashtable) hrow.get(BankDetailsOfPayeeAccountId_Field);
											if (hBankDetailsOfPayeeAccountId == null) { throw new XStructFormatError   ("Mandatory record \"BankDetailsOfPayeeAccountId\" not present in \"RteStandardPayeesInquire\"."); }

											v = (String) hBankDetailsOfPayeeAccountId.get(BankDetailsOfPayeeAccountId.BankId_Field);
											if (v == null)        { throw new XStructFormatError   ("Mandatory field \"BankId\" not present in \"BankDetailsOfPayeeAccountId\"."); }
											if (v.length()  > 9)  { throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"BankId\" in \"BankDetailsOfPayeeAccountId\"."); }

											v = (String) hBankDetailsOfPayeeAccountId.get(BankDetailsOfPayeeAccountId.BranchId_Field);
											if (v == null)        { throw new XStructFormatError   ("Mandatory field \"BranchId\" not present in \"BankDetailsOfPayeeAccountId\"."); }
											if (v.length()  > 22) { throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"BranchId\" in \"BankDetailsOfPayeeAccountId\"."); }

											// From here on, the mandatory top-level fields use
											// flat throw statements instead of nesting.
											v = (String) hrow.get(PayeeAccountId_Field);
											if (v == null)        { throw new XStructFormatError   ("Mandatory field \"PayeeAccountId\" not present in \"RteStandardPayeesInquire\"."); }
											if (v.length()  > 28) { throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"PayeeAccountId\" in \"RteStandardPayeesInquire\"."); }

											v = (String) hrow.get(RecordIdOfStandardPayee_Field);
											if (v == null)        { throw new XStructFormatError   ("Mandatory field \"RecordIdOfStandardPayee\" not present in \"RteStandardPayeesInquire\"."); }
											if (v.length()  > 12) { throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"RecordIdOfStandardPayee\" in \"RteStandardPayeesInquire\"."); }
											// The numeric check runs after the length check, so a
											// 13-character value is reported as an invalid length
											// rather than as non-numeric.
											if (!Validator.isValidN(v)) { throw new XStructFormatError   ("Field \"RecordIdOfStandardPayee\" in \"RteStandardPayeesInquire\" should be numeric."); }
										} else {
											// Pairs with the TelephoneNumber test; v is non-null
											// here because a null value would have taken the other
											// branch.
											throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"TelephoneNumber\" in \"PayeeNameAndAddress\".");
										}
									} else {
										// Pairs with the PayeeCountryCode test, so this fires for
										// any length other than 3.
										throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"PayeeCountryCode\" in \"PayeeNameAndAddress\".");
									}
								} else {
									throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"PostalCode\" in \"PayeeNameAndAddress\".");
								}
							} else {
								throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"Region\" in \"PayeeNameAndAddress\".");
							}
						} else {
							throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"City\" in \"PayeeNameAndAddress\".");
						}
					} else {
						throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"AddressLine3\" in \"PayeeNameAndAddress\".");
					}
				} else {
					throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"AddressLine2\" in \"PayeeNameAndAddress\".");
				}
			} else {
				throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"AddressLine1\" in \"PayeeNameAndAddress\".");
			}
		} else {
			// Pairs with the outermost PayeeId test, after every nested branch has been skipped.
			throw new XStructFormatError   ("Invalid length (" + v.length() + ") for field \"PayeeId\" in \"RteStandardPayeesInquire\".");
		}
	}

	/**
	 * Keys into the Hashtable stored under PayeeNameAndAddress_Field. The trailing codes match the
	 * limits checked in validateRowStruct and the tags printed by toStringRow, so any change must
	 * be made in all three places.
	 */
	public static class PayeeNameAndAddress {
		public static final String Name_Field               = "Name";                       // "M,V,35,A"
		public static final String AddressLine1_Field       = "AddressLine1";               // "O,V,35,A"
		public static final String AddressLine2_Field       = "AddressLine2";               // "O,V,35,A"
		public static final String AddressLine3_Field       = "AddressLine3";               // "O,V,35,A"
		public static final String City_Field               = "City";                       // "O,V,35,A"
		public static final String Region_Field             = "Region";                     // "O,V,20,A"
		public static final String PostalCode_Field         = "PostalCode";                 // "O,V,20,A"
		public static final String PayeeCountryCode_Field   = "PayeeCountryCode";           // "O,F,3,A"
		public static final String TelephoneNumber_Field    = "TelephoneNumber";            // "O,V,35,A"
	}

	/**
	 * Keys into the Hashtable stored under BankDetailsOfPayeeAccountId_Field. Both fields are
	 * mandatory, with limits of 9 and 22 checked in validateRowStruct.
	 */
	public static class BankDetailsOfPayeeAccountId {
		public static final String BankId_Field    = "BankId";                       // "M,V,9,A"
		public static final String BranchId_Field  = "BranchId";                     // "M,V,22,A"
	}
}
