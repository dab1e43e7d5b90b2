/*
 * Maps three conversion kinds to short codes and back: each constant keeps its code,
 * constantForPersistedValue scans values() for a match and throws XSoftwareFailure when none fits,
 * and conversionIsRequired answers true for any non-null constant except NO_CONVERSION.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public enum EConversionType
{
	NO_CONVERSION((short)0),
	SIGNATURE_CREDIT_TO_PINLESS_DEBIT((short)1),
	DEBIT_TO_SIGNATURE_CREDIT((short)2);
	
	private short persistedValue;
	
	private EConversionType(short persistedValue)
	{
		this.persistedValue = persistedValue;
	}
	
	public short getPersistedValue()
	{
		return this.persistedValue;
	}
	
	public static EConversionType constantForPersistedValue(short persistedValue)
		throws XSoftwareFailure
	{
		EConversionType matchingConstant = null;
		for(EConversionType constant : EConversionType.values())
		{
			if(persistedValue == constant.persistedValue)
			{
				matchingConstant = constant;
				break;
			}
		}
		// Example: a persisted value of 3 matches no constant, so matchingConstant stays null and
		// the lookup throws.
		if(matchingConstant == null)
		{
			throw new XSoftwareFailure("EConversionType: No matching enum constant found for persisted value " + persistedValue + ".");
		}
		
		return matchingConstant;
	}
	
	public static boolean conversionIsRequired(EConversionType conversionType)
	{
		// A null type is treated like NO_CONVERSION and yields false.
		final boolean required = conversionType != null && !conversionType.equals(NO_CONVERSION);
		return required;
	}
}
