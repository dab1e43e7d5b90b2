package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class provides a strategy to determine whether PIN entry is required for a transaction or not.
 */
public class DefaultPinEntryRequirementStrategy implements
		IPinEntryRequiredStrategy
{
	private static IPinEntryRequiredStrategy strategy;
	private static final int PIN_NOT_REQUIRED = 0;
	private static final int PIN_REQUIRED = 1;
	
	/**
	 * Creates and returns this singleton class. The object is a constant and does not need to be re-created.
	 */
	public static IPinEntryRequiredStrategy getInstance()
	{
		// Lazy creation is not synchronized. Concurrent first calls may create more than one
		// instance, which is harmless because the object holds no state.
		if(strategy == null)
		{
			strategy = new DefaultPinEntryRequirementStrategy();
		}
		return strategy;
	}
	
	/**
	 * Determines whether a transaction requires PIN entry or not.<BR/>
	 * A transaction does not require PIN entry when the account's
	 * PIN entry requirement indicator is equal to 0.<BR/>
	 * A transaction requires PIN entry when the account's
	 * PIN entry requirement indicator is equal to 1.<BR/>
	 */
	public boolean isPinEntryRequired(Tran tran)
	{
		
		int pin_entry_required = tran.mem.account_params.getPinEntryRequirementIndicator();
		
		// Indicator 2 is not handled here and throws. Callers send 2 to the cash strategy instead.
		switch(pin_entry_required)
		{
			case PIN_NOT_REQUIRED:
				return false;
			case PIN_REQUIRED:
				return true;
			default:
				throw new XSoftwareFailure("Invalid PIN requirement indicator");				
		}		
	}
}
