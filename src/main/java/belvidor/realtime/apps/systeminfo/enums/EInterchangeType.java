/*
 * Two interchange roles, each with a numeric code and a display label. toString gives the label
 * and intValue the code.
 */
package belvidor.realtime.apps.systeminfo.enums;

public enum EInterchangeType {

	CLIENT(0, "Client"),
	SERVER(1, "Server");

	private int num_state;
	private String string_state;

	private EInterchangeType (int num_state, String string_state) {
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
	 * Maps a code back to its constant, for example 1 to SERVER, and returns null for any other
	 * value.
	 */
	public static EInterchangeType valueOf (int num_value) {
		EInterchangeType enum_type = null;

		switch (num_value) {
		    case 0 : enum_type = CLIENT; break;
		    case 1 : enum_type = SERVER; break;
		}

		return enum_type;
	}
}
