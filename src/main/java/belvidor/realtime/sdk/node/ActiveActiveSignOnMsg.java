package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The <CODE>ActiveActiveSignOnMsg</CODE> holds active/active sign on and sign off messages, which are sent between the two
 * active/active nodes to indicate whether the node that sent the message is signed on.
 */
public class ActiveActiveSignOnMsg extends ActiveActiveMessage
{
	/**
	 * No argument constructor
	 */
	public ActiveActiveSignOnMsg()
	{
		// The formatter table is shared and static, so every instance uses the same field 57
		// definition.
		super(formatters, true);
	}

	// public methods
	// --------------

	/**
	 * Does the message show that node is signed on ? If true is returned then we know the node is signed on. If false
	 * is returned then the node is signed off.
	 * 
	 * 
	 * @return the sign on status
	 * @exception XBelvidor
	 *                thrown if the field cannot be accessed
	 */
	public boolean isSignedOn() throws XBelvidor
	{
		// Signed-on status is carried only by the presence of bit 57. Its value is not inspected.
		return isFieldSet(Bit._057_SIGNED_ON);
	}

	/**
	 * Sets this sign on message to SignedOn
	 * 
	 * @exception XBelvidor
	 *                thrown if the field cannot be set
	 */
	public void setSignedOn() throws XBelvidor
	{
		putField(Bit._057_SIGNED_ON, "1");
	}

	/**
	 * Sets this sign on message to SignedOff
	 * 
	 * @exception XBelvidor
	 *                thrown if the field cannot be cleared
	 */
	public void setSignedOff() throws XBelvidor
	{
		clearField(Bit._057_SIGNED_ON);
	}

	/**
	 * Definitions for bits used in active/active messages
	 */
	public class Bit extends ActiveActiveMessage.Bit
	{
		/**
		 * 57 - SignedOn<br>
		 * Set to 1 when signed on, absent when signed off
		 */
		public static final int _057_SIGNED_ON = 57;

		/**
		 * The highest defined bit in the group
		 */
		public static final int LAST_DEFINED_BIT = 57;
	}

	/**
	 * Lists of all the valid Message Types for sign on messages
	 */
	public static class MsgType extends ActiveActiveMessage.MsgType
	{
		/**
		 * 0021 - Sign On message
		 */
		public static final int _0021_SIGN_ON = 0x21;
	}

	// static members
	// --------------

	/**
	 * The field formatters of this message
	 */
	static protected final Formatter[] formatters = new Formatter[Bit.LAST_DEFINED_BIT + 1];
	/**
	 * Only bit 57 is defined here. It is a fixed one-character numeric field, which matches the
	 * "1" written by setSignedOn.
	 */
	static
	{
		// Bit 57 - "SignedOn"
		formatters[Bit._057_SIGNED_ON] = new Formatter(LengthFormatter.getFixed(1), FieldFormatter.getNone(),
				Validator.getN());
	}
}
