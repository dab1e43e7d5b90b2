package belvidor.realtime.apps.systeminfo.enums;

public enum EDraftCapture {

	ONLINE           (0, "Online"),
	STORE_AND_FORWARD(1, "Store And Forward"),
	PAPER            (2, "Paper"),
	BATCH_UPLOAD     (3, "Batch Upload");

	private int num_state;
	private String string_state;

	private EDraftCapture (int num_state, String string_state) {
		this.num_state = num_state;
		this.string_state = string_state;
	}

	public String toString() {
		return string_state;
	}

	public int intValue() {
		return num_state;
	}

	/**
	 * Returns null for any code outside 0 to 3, so callers must handle unknown codes.
	 */
	public static EDraftCapture valueOf (int num_value) {
		EDraftCapture enum_type = null;

		switch (num_value) {
		    case 0 : enum_type = ONLINE; break;
		    case 1 : enum_type = STORE_AND_FORWARD; break;
		    case 2 : enum_type = PAPER; break;
		    case 3 : enum_type = BATCH_UPLOAD; break;
		}

		return enum_type;
	}
	
	/**
	 * Checks whether two draft capture methods form a valid combination:
	 * either they are equal, or both are ONLINE or STORE_AND_FORWARD.
	 * 
	 * @param dc_one First draft capture method.
	 * @param dc_two Second draft capture method.
	 * @return true if the combination is valid, false otherwise.
	 */
	public static boolean validCombination (EDraftCapture dc_one, EDraftCapture dc_two) {
		// Equal values, including both null, are always valid.
		if (dc_one == dc_two)
			return true;
		// ONLINE and STORE_AND_FORWARD may be mixed with each other; PAPER and BATCH_UPLOAD only
		// match themselves.
		if (dc_one == ONLINE || dc_one == STORE_AND_FORWARD) {
			if (dc_two == ONLINE || dc_two == STORE_AND_FORWARD)
				return true;
		}
		
		return false;
	}
}
