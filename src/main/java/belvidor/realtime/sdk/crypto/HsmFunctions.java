package belvidor.realtime.sdk.crypto;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * HSM functions 
 *  
 */
public class HsmFunctions 
{	
	public static class Operation
	{
		public static final String LOAD_WEAK_PINS= "Load weak PINs";
	}
	
	/** Used to represent an empty String **/
	private static final String EMPTY_STRING = "";
	
	/** implementation class instance */
	private AHsmFunctionsImpl impl = null;

	/**
	 * Constructor
	 * @param impl the implementation class
	 * @throws XInvalidParameter if impl is null
	 */
	public HsmFunctions(AHsmFunctionsImpl impl)
	{
		// Rejected up front so later calls can use impl without a null check.
		if (impl == null)
			throw new XInvalidParameter("HsmFunctions (constructor)", "impl", "null");

		this.impl = impl;
	}

	/**
	 * Load weak PINs to the HSM. 
	 * Duplicates in the array are removed before the PINs are sent to the HSM.
	 * @param weak_pins PINs to be loaded.  NB: empty array is acceptable.
	 * @throws XInvalidParameter if weak pins array is null or item is null
	 * @throws XCrypto 
	 */
	public void loadWeakPins(String[] weak_pins) throws XCrypto
	{
		// check input params
		if (weak_pins == null)
		{
			// A null array is an error but an empty one is not; see the early return below.
			throw new XInvalidParameter("loadWeakPins", "weak_pins", "null");
		}

		// nothing to do
		if (weak_pins.length == 0)
		{
			// weak_pins is empty, but there is no need to fail
			return;
		}

		// collapse the array - remove any duplicates before sending the array to
		// the hsm
		Hashtable processed_pins = new Hashtable();
		for (int i = 0; i < weak_pins.length; i++)
		{
			// A null element fails the whole call, even if earlier elements were valid; nothing is
			// sent to the HSM.
			String weak_pin = weak_pins[i];

			// check contents of array
			if (weak_pin == null)
			{
				throw new XInvalidParameter("loadWeakPins", "weak_pins", 
				"(at least one of the array elements is null)");
			}

			// add to collapsed array
			if (!processed_pins.containsKey(weak_pin))
			{
				// Keying the table by the PIN itself drops duplicates, e.g. {"1234","1234","0000"}
				// sends two PINs; the order sent is the table's order, not the input order.
				processed_pins.put(weak_pin, weak_pin);
			}
		}

		// create new array with collapsed array
		String[] processed_pins_array = (String[]) processed_pins.keySet().toArray(new String[processed_pins.size()]);

		// delegate load weak pins execution to implementation class
		this.impl.loadWeakPins(this, processed_pins_array, getConnection());
	}
	
	protected ICryptoConnection getConnection() throws XCryptoCommsFailure
	{
	    // A fresh lookup per call, so each load uses the connection the static configuration
	    // currently gives.
	    return CryptoManager.getStaticConfiguration().getConnectionToHsmService();
	}
}
