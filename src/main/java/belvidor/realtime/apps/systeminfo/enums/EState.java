/*
 * Health states coded 1 to 4 with display labels; toString gives the label and intValue the code.
 */
package belvidor.realtime.apps.systeminfo.enums;

public enum EState {
	
	DOWN      (1, "Down"),
	CRITICAL  (2, "Critical"),
	SUSPECT   (3, "Suspect"),
	OK        (4, "Ok");

	private int num_state;
	private String string_state;

	private EState (int num_state, String string_state) {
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
	 * Maps a code back to its state, for example 4 to OK. Any value outside 1 to 4, including 0,
	 * returns null.
	 */
	public static EState valueOf (int num_value) {
		EState enum_type = null;

		switch (num_value) {
		    case 1 : enum_type = DOWN; break;
		    case 2 : enum_type = CRITICAL; break;
		    case 3 : enum_type = SUSPECT; break;
		    case 4 : enum_type = OK; break;
		}

		return enum_type;
	}
}
