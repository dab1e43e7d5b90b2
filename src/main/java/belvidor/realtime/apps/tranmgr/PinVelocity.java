package belvidor.realtime.apps.tranmgr;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Per-user failed PIN try counts, keyed by PAN and card sequence number. Every instance registers
 * with the shared manager, and a failed try added through any instance is applied to all
 * registered instances.
 */
class PinVelocity {
	/**
	 * Constructor of the PinVelocity class. It will add itself to the collection.
	 */
	public PinVelocity () {
		// Registers before pin_tries exists, so a failed try broadcast from another thread in
		// between would reach a null table.
		manager.addPinVelocity (this);
		pin_tries = new Hashtable (20);
	}

	/**
	 * Removes itself from the PinVelocityManager's collection
	 */
	public void close () {
		manager.removePinVelocity (this);
	}

	/**
	 * Updates the max pin tries allowed and pin tries exceeded response code
	 * 
	 * @param max_pin_tries
	 *            The max pin tries allowed
	 * @param pickup_if_pin_exceeded
	 *            The PinTryExceededResponseCodeAction.
	 */
	public void updateParameters (int max_pin_tries, int pickup_if_pin_exceeded) {
		String pintry_exceeded_rsp_code = null;
		// -1 maps to null, which the overload below turns into "75", the same as any other
		// unlisted value; only 1 selects "38".
		switch (pickup_if_pin_exceeded) {
			case -1:
				pintry_exceeded_rsp_code = null;
			break;

			case 1:
				pintry_exceeded_rsp_code = "38";
			break;

			default:
			pintry_exceeded_rsp_code = "75";
		}

		updateParameters (max_pin_tries, pintry_exceeded_rsp_code);
	}

	/**
	 * Updates the max pin tries allowed and pin tries exceeded response code
	 * 
	 * @param max_pin_tries
	 *            The max pin tries allowed response code
	 * @param pintry_exceeded_rsp_code
	 *            The pin tries exceeded response code
	 */
	public void updateParameters (int max_pin_tries, String pintry_exceeded_rsp_code) {
		// Zero or negative means "not configured" and falls back to 3 tries.
		if (max_pin_tries <= 0) {
			max_pin_tries_allowed = 3;
		} else {
			max_pin_tries_allowed = max_pin_tries;
		}
		if (pintry_exceeded_rsp_code == null) {
			pin_exceeded_response_code = "75";
		} else {
			pin_exceeded_response_code = pintry_exceeded_rsp_code;
		}
	}

	/**
	 * Add a failed PIN try
	 * 
	 * @param pan
	 *            Primary account number
	 */
	public void add (String pan, String seq_nr) {
		String key = getKey (pan, seq_nr);
		// Goes through the manager so the try is counted in every registered PinVelocity, this one
		// included.
		manager.addFailedTryToManager (key);
	}

	synchronized void addLocalOnly (String key) {
		Integer count = (Integer) pin_tries.get (key);
		if (count != null) {
			pin_tries.put (key, new Integer (count.intValue () + 1));
		} else {
			pin_tries.put (key, new Integer (1));
		}
	}

	/**
	 * Determine if the number of PIN tries have been exceeded
	 * 
	 * @param pan
	 *            Primary account number
	 * 
	 * @returns True if number of PIN tries have been exceeded; false otherwise
	 */
	public boolean isExceeded (String pan, String seq_nr) {
		String key = getKey (pan, seq_nr);
		Integer count = (Integer) pin_tries.get (key);
		if (count != null) {
			// With the default limit of 3, the third failed try already counts as exceeded.
			return (count.intValue () >= max_pin_tries_allowed);
		} else {
			return false;
		}
	}

	/**
	 * Get number of times that PIN tries was exceeded
	 * 
	 * @param pan
	 *            Primary account number
	 * 
	 * @returns The total number of failed PIN tries for the pan
	 */
	public int getPinTriesExceededCount (String pan, String seq_nr) {
		String key = getKey (pan, seq_nr);
		Integer count = (Integer) pin_tries.get (key);
		if (count != null) {
			// Gives the number of tries at or beyond the limit: with a limit of 3 and 5 failed
			// tries this returns 3. Below the limit it returns 0 or a negative number.
			return count.intValue () - max_pin_tries_allowed + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Reset the PIN tries: This will empty the collection
	 */
	public synchronized void resetPinTries () {
		pin_tries.clear ();
	}

	/**
	 * Removes the cached failed PIN tries associated with the specified pan
	 * 
	 * @param pan
	 *            Primary account number
	 */
	public void remove (String pan, String seq_nr) {
		String key = getKey (pan, seq_nr);
		// Removal is broadcast to all instances, like add.
		manager.removeFailedTriesFromManager (key);
	}

	synchronized void removeLocalOnly (String key) {
		pin_tries.remove (key);
	}

	// ------------------------------- private methods -------------------------------------------------------------
	/**
	 * Builds a key value from the pan resized to 19 characters, a ':' char and the sequence number. A null sequence
	 * number is converted to "xxx" and accepted. A null pan or a sequence number that is not 3 characters long throws
	 * an XSoftwareFailure.
	 */
	private static String getKey (String pan, String seq_nr) {

		// format pan as 19 length
		if (pan == null) {
			throw new XSoftwareFailure ();
		}
		// Padding the PAN to 19 characters keeps keys the same width, so PANs of different lengths
		// cannot run into the sequence number.
		pan = Convert.resize (pan, 19, ' ', true);

		// format seq_nr as 3 length
		if (seq_nr == null) {
			// A missing sequence number becomes "xxx", so all tries without one for the same PAN
			// share a single counter.
			seq_nr = "xxx";
		} else if (seq_nr.length () != 3) {
			throw new XSoftwareFailure ();
		}

		// build key
		String key = pan + ":" + seq_nr;
		return key;
	}

	/**
	 * @return Get the pin tries exceeded response code
	 */
	public String getPinTriesExceededResponseCode () {
		return pin_exceeded_response_code;
	}

	/**
	 * @return Get the maximum number of PIN tries allowed
	 */
	public int getMaximumPinTries () {
		return max_pin_tries_allowed;
	}

	/**
	 * @return The number of entries in our collection
	 */
	int getPinTriesSize () {
		return pin_tries.size ();
	}

	// ------------------------------- private variables -----------------------------------------------------------
	private static PinVelocityManager manager = PinVelocityManager.getInstance ();

	/**
	 * The hashtable of PIN tries
	 */
	private Hashtable pin_tries;

	/**
	 * The max number of PIN tris allowed
	 */
	private int max_pin_tries_allowed;

	/**
	 * The response code if number of PIN tries are exceeded
	 */
	private String pin_exceeded_response_code;
}
