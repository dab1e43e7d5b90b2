package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 * Two-byte field: authorisation reason at byte 0 and authorisation type at byte 1.
 */
public final class AuthProfile
{
	private byte[] data = null;

	public static class AuthReason
	{
		public static final String _0_UNKNOWN = "0";
		public static final String UNKNOWN = "0";
		public static final String _1_NONE = "1";
		public static final String NONE = "1";
		public static final String _2_ONLINE_STAND_IN = "2";
		public static final String ONLINE_STAND_IN = "2";
		public static final String _3_TIMEOUT_STAND_IN = "3";
		public static final String TIMEOUT_STAND_IN = "3";
		public static final String _4_OFFLINE_STAND_IN = "4";
		public static final String OFFLINE_STAND_IN = "4";
		public static final String _9_VISA = "9";
		public static final String VISA = "9";
		public static final String _A_DECLINED_BY_SINK_NODE = "A";
		public static final String DECLINED_BY_SINK_NODE = "A";
		public static final String _B_DECLINED_BY_SINK_NODE_AFTER_SINK_ENTITY_APPROVAL = "B";
		public static final String DECLINED_BY_SINK_NODE_AFTER_SINK_ENTITY_APPROVAL = "B";

		private AuthReason ()
		{
		} // AuthReason
	} //AuthReason

	public static class AuthType
	{
		public static final String _0_UNKNOWN = "0";
		public static final String UNKNOWN = "0";
		public static final String _1_NONE = "1";
		public static final String NONE = "1";
		public static final String _2_CARD_ISSUER_LIMITS = "2";
		public static final String CARD_ISSUER_LIMITS = "2";
		public static final String _3_CARD_ACCEPTOR = "3";
		public static final String CARD_ACCEPTOR = "3";
		public static final String _4_CARD_ISSUER_BALANCES = "4";
		public static final String CARD_ISSUER_BALANCES = "4";
		public static final String _5_CARD_ISSUER_VELOCITIES = "5";
		public static final String CARD_ISSUER_VELOCITIES = "5";
		public static final String _6_MERCHANT_OVERRIDE = "6";
		public static final String MERCHANT_OVERRIDE = "6";

		private AuthType ()
		{
		} // AuthType
	} // AuthType

	/**
	 * Creates an AuthProfile object with the values 00.
	 */
	public AuthProfile()
	{
		// The default profile is "00", meaning an unknown reason and an unknown type.
		this.data  = new byte[2];

		("0").getBytes (0, 1, this.data, 0);
		("0").getBytes (0, 1, this.data, 1);
	} // AuthProfile

	/**
	 * Creates an AuthProfile object based on the input information.
	 *
	 * @param buffer - the packed data from which the auth profile should
	 *			   be taken.
	 * @exception XFieldUnableToConstruct if the input byte array was invalid.
	 */
	AuthProfile(byte[] buffer) throws XFieldUnableToConstruct
	{
		// If the specified byte array was invalid, or not the right length, then just
		// throw an exception.
		if (buffer.length  != 2 || !Validator.isValidAn(buffer, 0, 2))
		{
			throw new XFieldUnableToConstruct("AuthProfile(byte[])", buffer);
		} // if

		this.data = buffer;

	} // AuthProfile

	/**
	 * Creates an AuthProfile object based on the input information.
	 *
	 * @param field - the input ASCII field to be stored as an auth profile.
	 * @exception XFieldUnableToConstruct if the input string was invalid.
	 */
 	public AuthProfile(String field) throws XFieldUnableToConstruct
 	{
		this.data = new byte [2];

		// Pack the ASCII string into a byte field.
		int len = field.length ();
		// At most 2 characters are copied; a longer string is rejected by the length check.
		field.getBytes(0, Math.min(len, 2), this.data, 0);
		// Both the length and the characters are checked, so "0" alone is rejected.
		if (!(len == 2 && Validator.isValidAn(this.data, 0, 2)))
		{
 			throw new XFieldUnableToConstruct ("AuthProfile(String)", this.data);
		}
	} // AuthProfile

	/**
	 * Creates an AuthProfile object based on the input information.
	 *
	 * @param reason - the authorisation reason.
	 * @param type - the authorisation type.
	 * @exception XFieldUnableToConstruct if the input code was invalid.
	 */
	public AuthProfile(String reason, String type) throws XFieldUnableToConstruct
	{
		this.data = new byte[2];

		reason.getBytes(0, 1, this.data, 0);
		type.getBytes(0, 1, this.data, 1);

		if (!Validator.isValidAn(this.data, 0, 2))
		{
			throw new XFieldUnableToConstruct ("AuthProfile(String,String)", this.data);
		}
	} // AuthProfile

	/**
	 * Returns the string being held as an auth profile.
	 *
	 * @return The auth profile as a String object.
	 */
	public final String toString ()
	{
		return new String (this.data, 0, 0, 2);
	} //toString


	/**
	 * Returns the auth reason.
	 *
	 * @return The auth reason as a String object.
	 */
	public final String getReason ()
	{
		return new String (this.data, 0, 0, 1);
	} //getReason

	/**
	 * Sets the auth reason.
	 *
	 * @param reason - the auth reason.
	 * @exception XFieldUnableToPutSubfield if the value is invalid.
	 */
	public final void putReason(String reason)
		throws XFieldUnableToPutSubfield
	{
		reason.getBytes(0, 1, this.data, 0);

		// The reason only needs to be alphanumeric, so letter codes such as "A" and "B" are
		// accepted.
		if (!Validator.isValidAn(this.data, 0, 1))
		{
			throw new XFieldUnableToPutSubfield (this, "Reason", reason);
		}
	} //putReason

	/**
	 * Returns the auth type.
	 *
	 * @return The auth type as a String object.
	 */
	public final String getType ()
	{
		return new String (this.data, 0, 1, 1);
	} //getType

	/**
	 * Sets the auth type.
	 *
	 * @param type - the auth type.
	 * @exception XFieldUnableToPutSubfield if the value is invalid.
	 */
	public final void putType (String type)
		throws XFieldUnableToPutSubfield
	{
		type.getBytes(0, 1, this.data, 1);

		// The type is checked as numeric, which matches the type codes 0 to 6.
		if (!Validator.isValidN (this.data, 1, 1))
		{
			throw new XFieldUnableToPutSubfield (this, "Type", type);
		}
	} //putType

	/**
	 * Returns a byte array containing the auth profile.
	 *
	 * @return A byte array containing the auth profile.
	 */
	final byte[] getData ()
	{
		return this.data;
	} //getData

} // AuthProfile
