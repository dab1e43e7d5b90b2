package belvidor.realtime.sdk.message.stream;

/**
 * Defines different known data field storage sensitizers
 */

public class StreamFieldStorageSensitizer {
	/**
	 * This is the only instance created here. Callers of getNone() share it, so it must hold no
	 * per-call state.
	 */
	private static AStreamFieldStorageSensitizer FSS_NONE = new StreamFieldStorageSensitizerNone ();
	
	/**
	 * This is never assigned, so getAll always returns null. Callers must handle null rather than
	 * rely on a masking sensitizer.
	 */
	private static AStreamFieldStorageSensitizer FSS_ALL = null;
															 
	private static AStreamFieldStorageSensitizer FSS_TRACK2 = null;

	/**
	 * Get field storage sensitizer which does nothing.
	 */
	public static AStreamFieldStorageSensitizer getNone () { 
		return FSS_NONE; 
	}

	/** 
	 * Gets the registered sensitizer that masks the entire field.
	 * None is registered, so null is returned; the mask is ignored.
	 */
	public static AStreamFieldStorageSensitizer getAll (byte mask_byte ) {
		// The mask_byte argument has no effect; the shared field is returned as is.
		return FSS_ALL;
	}


	/** 
	 * Gets the registered track 2 sensitizer.
	 * None is registered, so null is returned; the mask is ignored.
	 */
	public static AStreamFieldStorageSensitizer getTrack2 (byte mask_byte ) {
		// This always returns the unassigned field, which is null, whatever mask_byte is.
		return FSS_TRACK2;
	}
}
