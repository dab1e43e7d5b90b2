package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Base for Track 1 card data; subclasses supply field parsing through the abstract getters, and
 * this class keeps the raw bytes and the shared validity checks.
 */
public abstract class ATrack1 
{
	/**
	*	Initialize with a string. This should be invoked from a sub-class's
	*	initialize method.
	*/
	public void init(final String str) throws XFieldUnableToConstruct
	{
		if (str == null)
		{
			throw new XFieldUnableToConstruct("Track1(null)", null);
		}

		// The deprecated getBytes keeps only the low 8 bits of each char, so there is one byte per
		// character and no charset is involved.
		int length = str.length();
		data = new byte[length];
		str.getBytes(0, length, data, 0);

		// An empty string is rejected here, so getFormat can always read data[0] once init has
		// succeeded.
		if (length == 0 || !Validator.isValidAns(data, 0, length))
		{
			// The bytes are passed with the exception, so a failed value stays visible to the
			// caller.
			throw new XFieldUnableToConstruct("Track1(String)", data);
		}
	}

	/**
	*	Get the PAN.
	*	@return The PAN, or null if not populated.
	*/
	abstract public String getPan();

	/**
	*	Get the expiry date.
	*	@return The expiry date, or null if not populated.
	*/
	abstract public String getExpiryDate();

	/**
	*	Get the country code, or null if not populated.
	*	@return The country code, or null if not populated.
	*/
	abstract public String getCountryCode();

	/**
	*	Get the name.
	*	@return The name, or null if not populated.
	*/
	abstract public String getName();

	/**
	*	Get the service restriction code.
	*	@return The service restriction code, or null if not populated.
	*/
	abstract public String getServiceRestrictionCode();

	/**
	*	Get the discretionary data.
	*	@return The discretionary data, or null if not populated.
	*/
	abstract public String getDiscretionaryData() throws XFormatFailure;

	/**
	*	The format code is the first character of the track data.
	*	@return The format code.
	*/
	public String getFormat()
	{
		// The first byte is the format code; this relies on init having stored at least one byte.
		return new String(data, 0, 1);
	}

	/**
	*	Verify the validity of this Track 1 value.
	*	Tests PAN, Expiry Date, Service Restriction Code and Country Code.
	*	@return true if this track 1 value is valid.
	*/
	public boolean isValid()
	{
		// The checks short-circuit in this order, so a bad PAN returns false without reading the
		// other fields.
		return (isValidPan() && isValidExpiryDate() && isValidServiceRestrictionCode() && isValidCountryCode());
	}

	/**
	*	Is the PAN (primary account number) valid?
	*	@return True if the Pan is valid.
	*/
	public boolean isValidPan()
	{
		String pan = getPan();
		// Unlike the other checks, a missing PAN counts as invalid; it must also be all numeric
		// and at most 19 digits.
		if (pan == null || (! Validator.isValidN(pan)) || pan.length() > 19)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	*	Is the Expiry Date valid?
	*	@return True if the Expiry Date is valid.
	*/
	public boolean isValidExpiryDate()
	{
		String expiry_date = getExpiryDate();
		// A missing expiry date is accepted; only a populated value must be numeric.
		if (expiry_date == null || Validator.isValidN(expiry_date) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	*	Is the Service Restriction Code valid?
	*	@return True if the Service Restriction Code is valid.
	*/
	public boolean isValidServiceRestrictionCode()
	{
		String service_restriction_code = getServiceRestrictionCode();
		// A missing code is accepted; only a populated value must be numeric.
		if (service_restriction_code == null || Validator.isValidN(service_restriction_code) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	*	Is the Country Code valid?
	*	@return True if the Country Code is valid.
	*/
	public boolean isValidCountryCode()
	{
		String country_code = getCountryCode();
		// A missing country code is accepted; only a populated value must be numeric.
		if (country_code == null || Validator.isValidN(country_code) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	*	Return the string representation of this subfield.
	*	@return The string representing this object
	*/
	public final String toString()
	{
		return Transform.getString(data);
	}

	/**
	*	If track 1 needs to be desensitized in logs and UI display etc, 
	*	the sub-class should override this method to return a desensitized
	*	string representation of the original string.
	*	By default this method will return an asterisk "*".
	*	@return a desensitized string
	*/
	public String toSensitizedString()
	{
		// The default masks the whole track as a single asterisk, so nothing of the track data
		// reaches logs unless a subclass opts in.
		return "*";
	}

	/**
	*	Verify whether the character at the specified offset in the specified byte array
	*	is a Track 1 field delimeter.
	*/
	protected boolean isDelimeter(byte data[], int offset)
	{
		// Both '^' and '=' end a Track 1 field; callers must keep offset within data.
		return (data[offset]=='^' || data[offset]=='=');
	}

	/** The raw track data. */
	byte[] data = null;
}
