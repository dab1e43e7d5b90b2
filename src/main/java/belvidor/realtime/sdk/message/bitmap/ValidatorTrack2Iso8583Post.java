/*
 * Decides whether track 2 data is valid by parsing it into a Track2 and checking the PAN every
 * time, then checking the expiry date, service restriction code and country code only when each
 * one's flag is set. The no-argument constructor reads the flags from a comma-separated system
 * property whose default names all three elements. The other constructor takes the flags directly.
 * Every isValid overload ends in isValid(byte[]).
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
* The validator for bitmap_iso8583post field 35 (Track 2)
*/
public class ValidatorTrack2Iso8583Post implements IValidator
{
	/**
	 * These names are the tokens accepted in the validation system property.
	 */
	public static class Track2Elements
	{
		public static final String EXPIRY_DATE = "expiry_date";
		public static final String SERVICE_RESTRICTION_CODE = "service_restriction_code";
		public static final String COUNTRY_CODE = "country_code";
	}

	//--------------------------------------------------------------------------
 
	private boolean validate_expiry_date = false;
	private boolean validate_service_restriction_code = false;
	private boolean validate_country_code = false;

	//--------------------------------------------------------------------------

	/**
	* Constructor
	*/
	public ValidatorTrack2Iso8583Post()
	{
		// initialise the validation flags using the pSDK system properties
		String validation_str = SystemProperties.getAsString
		(
			"belvidor.sdk.iso8583post_field35_validation",		// name
			Track2Elements.EXPIRY_DATE + ',' 
					+ Track2Elements.SERVICE_RESTRICTION_CODE + ','
					+ Track2Elements.COUNTRY_CODE
		);
		String validate_elements[] = Pack.split(validation_str, ',');

		for (int e=0; e<validate_elements.length; e++)
		{
			// Trimming and lowercasing let " Expiry_Date" match. Unknown names are ignored. Flags
			// are only ever set to true, so repeated names are harmless.
			String validate_element = validate_elements[e].trim().toLowerCase();
			if (Track2Elements.EXPIRY_DATE.equals(validate_element))
				this.validate_expiry_date = true;

			else if (Track2Elements.SERVICE_RESTRICTION_CODE.equals(validate_element))
				this.validate_service_restriction_code = true;

			else if (Track2Elements.COUNTRY_CODE.equals(validate_element))
				this.validate_country_code = true;
		}
	}

	//--------------------------------------------------------------------------

	public ValidatorTrack2Iso8583Post
	(
		boolean validate_expiry_date,
		boolean validate_service_restriction_code,
		boolean validate_country_code
	)
	{
		// Here the flags come only from the arguments; the system property is not read.
		this.validate_expiry_date = validate_expiry_date;
		this.validate_service_restriction_code = validate_service_restriction_code;
		this.validate_country_code = validate_country_code;
	}

	//--------------------------------------------------------------------------

	/**
	* Returns:
	* 
	* -	a human-readable description of the string validated by this validator
	*/
	public String describe()
	{ return "z   "; }

	//--------------------------------------------------------------------------

	/**
	* Returns true if the data of the field is a valid track 2.
	* @return	true/false
	*/
	public boolean isValid(Field field)
	{
		// Validates the whole of the field's data array.
		return isValid(field.data);
	}

	//--------------------------------------------------------------------------

	public boolean isValid(String str)
	{
		byte[] data = Transform.getData(str);
		return isValid(data);
	}

	//--------------------------------------------------------------------------

	public boolean isValid(byte[] data)
	{
		// If the Track2 constructor throws XFieldUnableToConstruct, the data is reported as
		// invalid and the exception is not passed to the caller.
		Track2 track2 = null;
		try
		{
			track2 = new Track2(data);
		}
		catch(XFieldUnableToConstruct xfuc)
		{
			return false;
		}

		// The PAN check runs whatever the flags are.
		if (!track2.isValidPan())
			return false;

		// Each optional check below can only reject. With all flags false, any data that parses
		// and has a valid PAN passes.
		if (this.validate_expiry_date)
			if (!track2.isValidExpiryDate())
				return false;

		if (this.validate_service_restriction_code)
			if (!track2.isValidServiceRestrictionCode())
				return false;

		if (this.validate_country_code)
			if (!track2.isValidCountryCode())
				return false;

		// Every enabled check has passed.
		return true;
	}

	//--------------------------------------------------------------------------

	public boolean isValid(byte[] data, int offset, int len)
	{
		// The range is copied into its own array because isValid(byte[]) checks a whole array. For
		// example, offset 2 and len 5 copy bytes 2 to 6. A range past the end of data makes
		// System.arraycopy throw IndexOutOfBoundsException.
		byte[] validated_data = new byte[len];
		System.arraycopy(data, offset, validated_data, 0, len);
		return isValid(validated_data);
	}

	//---------------------------------------------------------------------------

	public boolean expiryDateValidated()
	{ return this.validate_expiry_date; }

	//---------------------------------------------------------------------------

	public boolean serviceRestrictionCodeValidated()
	{ return this.validate_service_restriction_code; }

	//---------------------------------------------------------------------------

	public boolean countryCodeValidated()
	{ return this.validate_country_code; }
}
