/*
 * Holds a three-letter DCC status as three separate one-letter flags: allowed, available and
 * accepted. Each flag starts as "U", and constructors and setters upper-case their input and keep
 * "U" for null. toString joins the three flags in that order, and getData, hashCode and equals are
 * all built on that joined text.
 */
package belvidor.realtime.sdk.message.bitmap;

/**
  A DCC Status code
  This class represents a Belvidor Realtime Dynamic Currency Conversion (DCC) status code
  */
public class DCCStatusCode
{
	public static class StatusCode
	{
		public static final String _Y_YES = "Y";
		public static final String _N_NO = "N";
		public static final String _UNDETERMINED = "U";
	}
	
	public DCCStatusCode()
	{
	}
	
	/**
	 * Only the first three characters are read, and missing positions keep "U"; for example "yn"
	 * becomes "YN", giving allowed Y, available N and accepted U, so toString is "YNU".
	 */
	public DCCStatusCode(String dccStatusCode)
	{
		if(dccStatusCode != null)
		{
			dccStatusCode = dccStatusCode.toUpperCase();
			if(dccStatusCode.length() > 0)
				dccAllowed = dccStatusCode.substring(0,1);
			if(dccStatusCode.length() > 1)
				dccAvailable = dccStatusCode.substring(1,2);
			if(dccStatusCode.length() > 2)
				dccAccepted = dccStatusCode.substring(2,3);
		}
	}
	
	public DCCStatusCode(byte buf[])
	{
		// The bytes are decoded with the platform default charset, and a null array leaves all
		// three flags as "U".
		this(buf == null ? null : new String(buf));
	}

	/**
	 * Null arguments keep the "U" default; other values are upper-cased but not cut to one
	 * character.
	 */
	public DCCStatusCode(String dccAllowed,String dccAvailable,String dccAccepted)
	{
		if(dccAllowed != null)
			this.dccAllowed = dccAllowed.toUpperCase();
		if(dccAvailable != null)
			this.dccAvailable = dccAvailable.toUpperCase();
		if(dccAccepted != null)
			this.dccAccepted = dccAccepted.toUpperCase();
	}
	
	public String getDCCAllowed()
	{
		return dccAllowed;
	}
	
	public void setDCCAllowed(String dccAllowed)
	{
		if(dccAllowed == null)
			this.dccAllowed = "U";
		else
			this.dccAllowed = dccAllowed.toUpperCase();
	}

	public String getDCCAvailable()
	{
		return dccAvailable;
	}
	
	public void setDCCAvailable(String dccAvailable)
	{
		if(dccAvailable == null)
			this.dccAvailable = "U";
		else
			this.dccAvailable = dccAvailable.toUpperCase();
	}
	
	public String getDCCAccepted()
	{
		return dccAccepted;
	}

	public void setDCCAccepted(String dccAccepted)
	{
		if(dccAccepted == null)
			this.dccAccepted = "U";
		else
			this.dccAccepted = dccAccepted.toUpperCase();
	}

	public byte[] getData()
	{
		return toString().getBytes();
	}

	@Override
	public String toString()
	{
		return dccAllowed+dccAvailable+dccAccepted;
	}
	
	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(obj instanceof DCCStatusCode)
			return (toString().equals(obj.toString()));
		return false;
	}
	
	private String dccAllowed = "U";
	private String dccAvailable = "U";
	private String dccAccepted = "U";
}
