package belvidor.realtime.sdk.message.bitmap;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.IStorableMessage;
import belvidor.realtime.sdk.message.IStorableMessageWithTransientData;
import belvidor.realtime.sdk.message.ITraceableMessage;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 *	Bitmap message type for exchanging messages between systems in an active-active environment.
 */
public class ActiveActiveMessage extends BitmapMessage implements IStorableMessage, IStorableMessageWithTransientData
{
	/**
	 *	Static class containing the bit numbers for this message.
	 */
	public static class Bit
	{
		/** Messagetype. */
		public static final int _001_MSG_TYPE = 1;

		/** Store-and-forward indicator. */
		public static final int _002_SAF_INDICATOR = 2;

		/** Response indicator. */
		public static final int _003_RSP_INDICATOR = 3;
		
		/** State-update indicator. */
		public static final int _004_STATE_UPD_INDICATOR = 4;

		/** Message number. */
		public static final int _005_MESSAGE_NR = 5;

		/** Reserved for future use. */
		public static final int _006_RESERVED = 6;

		/** Entity id. */
		public static final int _007_ENTITY_ID = 7;

		/** The remote message itself. */
		public static final int _008_REMOTE_MSG = 8;
		/** The tran manager message itself. */
		public static final int _009_TRAN_MGR_MSG = 9;

		/** Extended message type. */
		public static final int _010_EXT_MSG_TYPE = 10;

		/** The current SAF queue length. */
		public static final int _011_SAF_QUEUE_LENGTH = 11;

		/**
		 * The SAF, state and class fields below have no descriptions of their own; their formats
		 * are set in the static initializer.
		 */
		public static final int _012_STATE_QUEUE_LENGTH = 12;

		public static final int _013_REMOTE_MSG_CLASS = 13;

		public static final int _014_EXTENDED_DATA = 14;

		public static final int _015_SAF_RSP_REQUIRED_INDICATOR = 15;

		public static final int _016_PARTICIPANT_ID = 16;

		/** Reserved for use by other API-s deriving from this class. */
		public static final int LAST_RESERVED_BIT = 49;

		/** Last defined bit. */
		private static final int LAST_DEFINED_BIT = 16;
	}

	/**
	 * Values of bit 1, written as 4 hex digits by putMsgType.
	 */
	public static class MsgType
	{
		/** None. */
		public static final int _0000_NONE = 0;

		/**
		 * Bit 1 holds these two types; bits 8 and 9 carry the matching embedded messages.
		 */
		public static final int _0001_REMOTE_MSG = 1;
		public static final int _0002_TRAN_MGR_MSG = 2;

		public static final int _0003_LINK_STATUS_UPDATE = 3;

		/** Last reserved message type: message types after this can be defined. */
		public static final int LAST_RESERVED_MSG_TYPE = 31;
	}

	/**
	 * Values of bit 10, written as 4 hex digits by putExtMsgType.
	 */
	public static class ExtMsgType
	{
		/** None. */
		public static final int _0000_NONE = 0;

		/** Last reserved extended message type: message types after this can be defined. */
		public static final int LAST_RESERVED_EXT_MSG_TYPE = 31;
	}

	/**
	 *	Descriptions of the kinds of message, e.g. for logging.
	 */
	public static class MessageDesc
	{
		/** Normal online message. */
		public static final String ONLINE_MESSAGE = "Online message";
		/** Normal response message. */
		public static final String ONLINE_RESPONSE = "Online response";
		/** Normal Store-and-forward message. */
		public static final String SAF_MESSAGE = "Store-and-forward message";
		/** Store-and-forward reply. */
		public static final String SAF_ACK = "Store-and-forward acknowledgment";
		/** Store-and-forward response. */
		public static final String SAF_RESPONSE = "Store-and-forward response";
		/** Suffix for state update messages. */
		public static final String STATE_UPDATE_SUFFIX = "(state update)";
	}

	/** Field configuration: This is a protected static so that sub-classes can append to it. */
	protected static final Formatter[] formatters = new Formatter[50];

	/**
	 * Uses the shared static table without copying; subclasses that add bits must pass their own
	 * array.
	 */
	public ActiveActiveMessage()
	{
		this(formatters, false);
	}

	/**
	 *	To be used by sub-classes that have already initialized a sub-set of the
	 *	fields defined by this class.
	 *
	 *	@param formatters	The array of formatters built up in the sub-class. Must have length
	 *						of at least {@link Bit#LAST_RESERVED_BIT} + 1.
	 */
	protected ActiveActiveMessage(Formatter[] formatters)
	{
		this(formatters, false);
	}

	/**
	 *	To be used by sub-classes that have already initialized a sub-set of the
	 *	fields defined by this class.
	 *
	 *	@param	initialize_reserved_bits	- true if the reserved bits of the given array should be
	 *										  overwritten with the formatters defined by this class.
	 *	@param formatters	The array of formatters built up in the sub-class. Must have length
	 *						of at least {@link Bit#LAST_RESERVED_BIT} + 1.
	 */
	protected ActiveActiveMessage(Formatter[] formatters, boolean initialize_reserved_bits)
	{
		// The formatter array is checked, and optionally filled, before the superclass sees it.
		super(initReservedBits(formatters, initialize_reserved_bits));
	}

	/**
	 *	Set the message type.
	 *	@param	msg_type	Hexadecimal value, padded to 4.
	 *	@see	MsgType
	 */
	public void putMsgType(int msg_type) throws XBelvidor
	{
		// Written in base 16 and left-padded to 4; for example 26 becomes "001a". A value over
		// 0xffff gives more than 4 digits and fails the fixed-length format.
		putField(Bit._001_MSG_TYPE, Pack.resize(Integer.toString(msg_type, 16), 4, '0', false));
	}

	/**
	 *	Retrieve the message type.
	 *	@return	- Integer representing the hexadecimal value of the field.
	 *			- if field is not populated, a the value {@link MsgType#_0000_NONE _0000_NONE}.
	 *	@see	MsgType
	 */
	public int getMsgType() throws XBelvidor
	{
		if (isFieldSet(Bit._001_MSG_TYPE))
		{
			// Parsed back as base 16 to mirror putMsgType.
			return Integer.parseInt(getField(Bit._001_MSG_TYPE), 16);
		}
		else
		{
			return MsgType._0000_NONE;
		}
	}

	/**
	 *	Sets the message type of this message.
	 *
	 *	@param	msg_type	Hexadecimal message type to set.
	 *
	 *	@throws		XInvalidInput	Thrown if method arguments are invalid.
	 */
	public void setMessageType(final String msg_type) throws XBelvidor
	{
		if (msg_type == null)
		{
			throw new XInvalidInput("Parameter 'msg_type' may not be null.");
		}

		try
		{
			// Parsed only to reject non-hex input; the string itself is stored as given.
			Integer.parseInt(msg_type, 16);
		}
		catch (NumberFormatException e)
		{
			throw new XInvalidInput("Parameter 'msg_type' must be a hexadecimal string.");
		}

		String padded = msg_type;
		// Only short values are padded; a value longer than 4 is passed through for the formatter
		// to reject.
		if (msg_type.length() < 4)
		{
			padded = Pack.resize(msg_type, 4, '0', false);
		}

		putField(Bit._001_MSG_TYPE, padded);
	}

	/**
	 *	Returns the message type of this message.
	 *
	 *	@return	Hexadecimal message type for this message.
	 */
	public String getMessageType() throws XBelvidor
	{
		return getField(Bit._001_MSG_TYPE);
	}

	/**
	 *	Marks whether a store-and-forward response is required for this message.
	 *
	 *	@param requires_response
	 *					'True' if a store-and-forward reponse is required.
	 *
	 *	@throws		XBelvidor
	 *					Thrown in the event of invalid input parameters.
	 */
	public void setSafRequiresResponse(final boolean requires_response) throws XBelvidor
	{
		if (requires_response)
		{
			// The flag fields store "1" when set and are cleared when unset, so presence alone
			// carries the meaning.
			putField(Bit._015_SAF_RSP_REQUIRED_INDICATOR, "1");
		}
		else
		{
			clearField(Bit._015_SAF_RSP_REQUIRED_INDICATOR);
		}
	}

	/**
	 *	Determines whether this message has been marked as requiring a store-and-forward response.
	 *
	 *	@return	'True' if a store-and-forward response is required, 'false' otherwise.
	 */
	public boolean isSafResponseRequired()
	{
		return isFieldSet(Bit._015_SAF_RSP_REQUIRED_INDICATOR);
	}

	/**
	 *	Sets the store-and-forward status of this message object.
	 *
	 *	@param  is_store_and_forward		'True' if this is a store-and-forward message, 'false' otherwise.
	 *
	 *	@throws XBelvidor			Thrown in the case of invalid input parameters.
	 */
	public void setStoreAndForwardStatus(final boolean is_store_and_forward) throws XBelvidor
	{
		if (is_store_and_forward)
		{
			putField(Bit._002_SAF_INDICATOR, "1");
		}
		else
		{
			clearField(Bit._002_SAF_INDICATOR);
		}
	}

	/**
	 *	Determines whether this message has been marked as a store-and-forward.
	 *
	 *	@return	'True' if this is a store-and-forward message, 'false' otherwise.
	 */
	public boolean isStoreAndForwardMessage()
	{
		return isFieldSet(Bit._002_SAF_INDICATOR);
	}

	/**
	 *	Marks this message as a response message or not.
	 *
	 *	@param is_response	'True' if this is a response message, 'false' otherwise.
	 *
	 *	@throws	XBelvidor	Thrown in the case of invalid parameters.
	 */
	public void setResponseStatus(final boolean is_response) throws XBelvidor
	{
		if (is_response)
		{
			putField(Bit._003_RSP_INDICATOR, "1");
		}
		else
		{
			clearField(Bit._003_RSP_INDICATOR);
		}
	}

	/**
	 *	Determines whether this message has been marked as a response.
	 *
	 *	@return	'True' if this is a response message, 'false' otherwise.
	 */
	public boolean isResponseMessage()
	{
		return isFieldSet(Bit._003_RSP_INDICATOR);
	}

	/**
	 *	Marks this message as a state update message or not.
	 *
	 *	@param is_state_update
	 *						true if this is a state update message.
	 *	@throws XBelvidor	Thrown in the case of invalid parameters.
	 */
	public void setStateUpdateStatus(final boolean is_state_update) throws XBelvidor
	{
		if (is_state_update)
		{
			putField(Bit._004_STATE_UPD_INDICATOR, "1");
		}
		else
		{
			clearField(Bit._004_STATE_UPD_INDICATOR);
		}
	}

	/**
	 *	Determines whether this message has been marked as a state update.
	 *
	 *	@return		'True' if this is a state update message.
	 */
	public boolean isStateUpdateMessage() throws XBelvidor
	{
		return isFieldSet(Bit._004_STATE_UPD_INDICATOR);
	}

	/**
	 *	Set the message number.
 	 *	The message number needs to be non-negative.
     *
	 *	@param	message_nr  The message numer.
     *
	 *	@throws	XInvalidInput				Thrown if an invalid parameter is given.
	 */
	public void putMessageNr(final long message_nr) throws XBelvidor
	{
		if (message_nr < 0)
		{
			throw new XInvalidInput("Parameter 'message_nr' may not be less than zero.");
		}
		// Stored as decimal text; the 2-digit length prefix allows up to 99 digits, which covers
		// any long.
		putField(Bit._005_MESSAGE_NR, Long.toString(message_nr));
	}

	/**
	 *	Retrieve the message number.
     *
	 *	@return the message number.
     *
	 *	@throws XBelvidor	Thrown if the field is not populated.
	 */
	public long getMessageNr() throws XBelvidor
	{
		if (! isFieldSet(Bit._005_MESSAGE_NR))
		{
			// There is no default for an unset number, unlike the type getters.
			throw new XSoftwareFailure("Method may not be called if field 5 is not set.");
		}

		return Long.parseLong(getField(Bit._005_MESSAGE_NR));
	}

	/**
	 * Sets the remote message. If putRemoteMessage(null) is called then both the
	 * raw bytes and the remote msg class fields will be cleared.
	 *
	 * @param msg					the original message.
	 * @throws XBelvidor
	 * @see #putTranmgrMessage
	 */
	public void putRemoteMessage(final IMessage msg) throws XBelvidor
	{
		if (msg == null)
		{
			// The content and class name are cleared together so getRemoteMessage() never finds a
			// class without a message.
			clearField(Bit._008_REMOTE_MSG);
			clearField(Bit._013_REMOTE_MSG_CLASS);
		}
		else
		{
			putField(Bit._008_REMOTE_MSG, Transform.getString(msg.toMsg()));
			// The class name is recorded so getRemoteMessage() can rebuild the message without
			// being told its type.
			putField(Bit._013_REMOTE_MSG_CLASS, msg.getClass().getName());
		}
	}

	/**
	 *	Parses the remote message into the message object passed in.
	 *
	 * @param msg					the message to parse the remote message into.
	 *	@return	The parsed message , or null if the remote message was not populated.
	 * @throws XBelvidor
	 */
	public IMessage getRemoteMessage(final IMessage msg) throws XBelvidor
	{
		if (msg == null)
		{
			throw new XInvalidInput("Parameter 'msg' may not be null.");
		}
		if (isFieldSet(Bit._008_REMOTE_MSG))
		{
			// The caller's object is filled and returned; its own class decides how the bytes are
			// parsed.
			msg.fromMsg(Transform.getData(getField(Bit._008_REMOTE_MSG)));
			return msg;
		}
		return null;
	}

	/**
	 *	A version of getRemoteMessage which doesn't require a message to build
	 *	from to be passed into it; the message class is taken from the remote
	 *	message class field.
	 *
	 *	@return	The parsed message , or null if the remote message was not populated.
	 * @throws XBelvidor	Thrown if the message could not be instantiated or parsed.
	 */
	public IMessage getRemoteMessage() throws XBelvidor
	{
		if (!isFieldSet(Bit._008_REMOTE_MSG))
		{
			return null;
		}
		if (!isFieldSet(Bit._013_REMOTE_MSG_CLASS))
		{
			// Content without a class name cannot be rebuilt here, so this is treated as an
			// internal failure.
			throw new XSoftwareFailure("Remote message class name not populated.");
		}
		String msg_class_name = getField(Bit._013_REMOTE_MSG_CLASS);
		// Classes are cached by name in a shared Hashtable, so each name is loaded once per JVM
		// through the context class loader.
		Class msg_class = remote_msg_classes.get(msg_class_name);
		IMessage msg = null;
		try
		{
			if (msg_class == null)
			{
				Class loaded_class = Thread.currentThread().getContextClassLoader().loadClass(msg_class_name);
				// Checked before caching, so the cache only ever holds IMessage types.
				if (!IMessage.class.isAssignableFrom(loaded_class))
				{
					throw new XSoftwareFailure("Remote message class '" + msg_class_name + "' does not implement IMessage.");
				}
				msg_class = loaded_class;
				remote_msg_classes.put(msg_class_name, msg_class);
			}
			// Needs a public no-argument constructor; any failure, including the type check above,
			// is wrapped as a single failure.
			msg = (IMessage)msg_class.newInstance();
		}
		catch (Exception e)
		{
			throw new XSoftwareFailure("Could not instantiate a message to the Remote Entity.", e);
		}
		msg.fromMsg(Transform.getData(getField(Bit._008_REMOTE_MSG)));
		return msg;
	}

	/**
	 * Set the tran manager message.
	 *
	 * @param msg	An instance of Iso8583Post, or null to clear the field.
	 * @see #putRemoteMessage
	 * @throws XBelvidor
	 */
	public void putTranmgrMessage(final Iso8583Post msg) throws XBelvidor
	{
		if (msg == null)
		{
			clearField(Bit._009_TRAN_MGR_MSG);
		}
		else
		{
			putField(Bit._009_TRAN_MGR_MSG, Transform.getString(msg.toMsg()));
		}
	}

	/**
	 * Get the tran manager message as an instance of Iso8583Post or null if not populated.
	 *
         * @throws XBelvidor
	 * @return The parsed message, or null if not populated.
	 */
	public Iso8583Post getTranmgrMessage() throws XBelvidor
	{
		if (isFieldSet(Bit._009_TRAN_MGR_MSG))
		{
			Iso8583Post msg = new Iso8583Post();
			msg.fromMsg(Transform.getData(getField(Bit._009_TRAN_MGR_MSG)));
			return msg;
		}
		return null;
	}

	/**
	 * Sets the extended message type code of this message.
	 *
	 * @param ext_msg_type		type code.
	 * @throws XBelvidor		Thrown if an invalid parameter is given.
	 * @see ActiveActiveMessage#putMsgType
	 */
	public void putExtMsgType(final int ext_msg_type) throws XBelvidor
	{
		// Same hex encoding as putMsgType; for example 31 becomes "001f".
		putField(Bit._010_EXT_MSG_TYPE, Pack.resize(Integer.toString(ext_msg_type, 16), 4, '0', false));
	}

	/**
	 *	Retrieve the extended message type code.
	 *	@return	- hexadecimal value representing the type of message.
	 *			- If field is not set, then {@link ExtMsgType#_0000_NONE _0000_NONE}.
	 * @throws XBelvidor
	 */
	public int getExtMsgType() throws XBelvidor
	{
		if (isFieldSet(Bit._010_EXT_MSG_TYPE))
		{
			return Integer.parseInt(getField(Bit._010_EXT_MSG_TYPE), 16);
		}
		else
		{
			return ExtMsgType._0000_NONE;
		}
	}

	/**
	 * Get the <code>entity desc</code> ({@link Bit#_007_ENTITY_ID _007_ENTITY_ID}) of this
	 * message. If the field is not set, this method will return the string
	 * "[unknown]".
	 *
	 * @return the <code>entity desc</code> of this message.
	 * @throws XBelvidor Thrown if the field could not be read.
	 */
	public String getEntityDesc() throws XBelvidor
	{
		// Falls back to a placeholder, so log output never shows null.
		if (! isFieldSet(Bit._007_ENTITY_ID))		return "[unknown]";

		return getField(Bit._007_ENTITY_ID);
	}

	/**
	 * Set the ID of the participant this message should be sent to.
	 * The value must be non-negative if the field is set, otherwise null.
	 *
	 * @param participant_id	The ID, or null if N/A.
	 *
	 * @throws	XBelvidor	Thrown in case of invalid parameters.
	 */
	public void putParticipantId(final Integer participant_id) throws XBelvidor
	{
		if (participant_id == null)
		{
			clearField(Bit._016_PARTICIPANT_ID);
		}
		else if (participant_id.intValue() < 0)
		{
			// Zero is allowed; only negative IDs are rejected.
			throw new XInvalidInput("Parameter 'participant_id' may not be less than zero.");
		}
		else
		{
			putField(Bit._016_PARTICIPANT_ID, participant_id.toString());
		}
	}

	/**
	 * Get the ID of the participant this message should be sent to.
	 *
	 * @return The ID, or null if not populated.
	 */
	public Integer getParticipantId() throws XBelvidor
	{
		if (!isFieldSet(Bit._016_PARTICIPANT_ID))
		{
			return null;
		}
		// Stored as decimal text by putParticipantId, so it parses back directly.
		return Integer.valueOf(getField(Bit._016_PARTICIPANT_ID));
	}

	/**
	 *	Attach an extended data section to this message.
	 *
	 *	@param extended_data	the extended data, or null if no more extended data should be attached.
	 *
	 *	@throws XBelvidor		if an error occurred.
	 */
	public void putExtendedData(final ActiveActiveMessageExtendedData extended_data) throws XBelvidor
	{
		if (extended_data == null)
		{
			clearField(ActiveActiveMessage.Bit._014_EXTENDED_DATA);
		}
		else
		{
			putField(ActiveActiveMessage.Bit._014_EXTENDED_DATA, extended_data.toMsgString());
		}
	}

	/**
	 * Retrieve the extended data attached to this message.
	 *
	 *	@return	the extended data, or null if it doesn't exist.
	 *	@throws XBelvidor is thrown if an error occured while parsing the extended data.
	 */
	public ActiveActiveMessageExtendedData getExtendedData() throws XBelvidor
	{
		if (isFieldSet(ActiveActiveMessage.Bit._014_EXTENDED_DATA))
		{
			ActiveActiveMessageExtendedData extended_data = new ActiveActiveMessageExtendedData();
			extended_data.fromMsgString(getField(ActiveActiveMessage.Bit._014_EXTENDED_DATA));
			return extended_data;
		}
		else
		{
			return null;
		}
	}

	/**
	 *	Make a nicly formatted description like "Store-and-forward response (state update)", e.g. for logging.
	 *
	 *	@return		The description (never null).
	 */
	public String getMessageDesc()
	{
		String msg_desc;
		// The SAF and response flags pick one of four descriptions.
		if (! isStoreAndForwardMessage())
		{
			if (! isResponseMessage())
			{
				msg_desc = MessageDesc.ONLINE_MESSAGE;
			}
			else
			{
				msg_desc = MessageDesc.ONLINE_RESPONSE;
			}
		}
		else
		{
			if (! isResponseMessage())
			{
				msg_desc = MessageDesc.SAF_MESSAGE;
			}
			else
			{
				msg_desc = MessageDesc.SAF_RESPONSE;
			}
		}

		try
		{
			// A failure reading the state flag only drops the suffix, so this method never throws.
			if (isStateUpdateMessage())
			{
				msg_desc = msg_desc + " " + MessageDesc.STATE_UPDATE_SUFFIX;
			}
		}
		catch (XBelvidor e)
		{
		}
		return msg_desc;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString(int field_nr)
	{
		//
		// Treat the message type field and the embedded message fields specially.
		//
		try
		{
			if (field_nr == Bit._001_MSG_TYPE)
			{
				String msg_type = getField(Bit._001_MSG_TYPE);
				if (msg_type == null)
				{
					// An unset type prints as empty rather than "null".
					return "";
				}
				StringBuilder sb = new StringBuilder();
				sb.append(msg_type);
				sb.append(":");
				return sb.toString();
			}
			if (field_nr == Bit._009_TRAN_MGR_MSG)
			{
				Iso8583Post tm_msg = getTranmgrMessage();
				// The embedded messages are printed parsed and indented instead of as raw bytes.
				return formatMessageString(tm_msg, field_nr);
			}
			if (field_nr == Bit._008_REMOTE_MSG)
			{
				IMessage remote_msg;
				try
				{
					remote_msg = getRemoteMessage();
				}
				catch (Exception e)
				{
					// Any failure to rebuild the remote message, including a class that cannot be
					// loaded, prints as "UNKNOWN" rather than failing the trace.
					return "UNKNOWN";
				}
				return formatMessageString(remote_msg, field_nr);
			}
		}
		catch (XBelvidor xic)
		{
			// Parse errors fall back to the generic field rendering.
			return super.toString(field_nr);
		}

		return super.toString(field_nr);
	}

	/**
	 *	Override of standard clone that creates a new instance from the serialized message.
	 * @return a copy of this object.
	 * @throws CloneNotSupportedException.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			// The copy is built by reparsing the serialized form, so it shares no field objects
			// with this one; a subclass needs a public no-argument constructor.
			ActiveActiveMessage msg = (ActiveActiveMessage)getClass().newInstance();
			msg.fromMsg(toMsg());
			return msg;
		}
		catch (Exception e)
		{
			// Any other failure is wrapped unchecked; toStorageMsg unwraps an XBelvidor cause.
			if (e instanceof CloneNotSupportedException)
			{
				throw (CloneNotSupportedException)e;
			}
			throw new RuntimeException(e);
		}
	}

    /**
     *  Retrieve a byte-array that represents, in it's raw bitwise form, this
     *  object's data.
     * 
     * @return
     *  The raw bitwise data. null is returned if no data has been set.
     */
    @Override public byte[] getBinaryData()
    {
        if (this.binary_data == null) return null;
        
        // When no desensitizing is needed, the stored bytes are returned unchanged.
        if (!shouldDesensitizeTranData()) return this.binary_data;
        
        // Masking writes into binary_data in place, so later callers see the masked bytes too.
        for (int i=0; i<fields.length; i++)
        {
            Field field = fields[i];
            if (field == null) continue;

            try
            {
                // Bits 8 and 9 hold whole messages, so they are masked through their own parsed
                // forms, not byte by byte.
                if ((Bit._008_REMOTE_MSG != i) && 
                    (Bit._009_TRAN_MGR_MSG != i))
                {
                    if (field.isSensitive())
                    {
                        // Each sensitive field is overwritten with '*' across its byte span, so
                        // the total length stays the same.
                        for (int x=field.getStartOffset(); x<field.getEndOffset(); x++)
                        {
                            this.binary_data[x] = (byte)'*';
                        }
                    }
                }
                else
                {
                    // Special handling for composite data fields.
                    handleCompositeField(field, i);
                }
                
            }
            catch (Exception e)
            {
                // If there is any error here, a composite field is covered with '*' and we continue.
                if ((Bit._008_REMOTE_MSG == i) || (Bit._009_TRAN_MGR_MSG == i))
                {
                    for (int x=field.getStartOffset(); x<field.getEndOffset(); x++)
                    {
                        this.binary_data[x] = (byte)'*';
                    }
                }
                // This code is used only for desensitization, so any error in
                // desensitizing a field must not prevent the message from being
                // processed.
            }
        }

        return this.binary_data;
    }

    /**
     * Converts this message into a format that is meant to be saved to a storage
     * location, without transient data; see {@link #toStorageMsg(boolean)}.
     *
     * @return the storage data of this message
     * @see IStorableMessage#toStorageMsg()
     * @throws Exception thrown if an error occurs while generating the storage
     *         message.
     */
    public byte[] toStorageMsg() throws Exception
    {
        return toStorageMsg(false);
    }

    /**
     * Converts this message into a format that is meant to be saved to a storage
     * location. The message is cloned and every field whose formatter is
     * sensitive for storage is sensitized using
     * {@link Formatter#sensitizeForStorage sensitizeForStorage}.<br>
     * <br>
     * The data in fields 8 (remote message) and 9 (tran mgr message) are also
     * desensitized; this is done by parsing these fields and then calling
     * toStorageMsg on those messages to get the sensitized representation of
     * that data. A remote message that implements neither
     * {@link IStorableMessage} nor {@link IStorableMessageWithTransientData}
     * is stored as is.
     *
     * @param keep_sensitive_data true if transient data is to be included in the storage data
     *
     * @return the storage data of this message
     * @see IStorableMessage#toStorageMsg()
     * @throws Exception thrown if an error occurs while generating the storage
     *         message.
     */
    @Override
    public byte[] toStorageMsg(boolean keep_sensitive_data) throws Exception
    {
        // Clone this message into a new message
        ActiveActiveMessage copy = null;
        try
        {
            // The copy is changed below, so this message keeps its original contents.
            copy = (ActiveActiveMessage) this.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            throw new XSoftwareFailure("Could not create clone of the ActiveActiveMessage", cnse);
        }
        catch (RuntimeException rte)
        {
            Throwable cause = rte.getCause();
            if (cause != null && cause instanceof XBelvidor)
            {
                throw (XBelvidor) cause;
            }
            throw rte;
        }

        // Walk through all the fields and sensitize the ones that are marked as such
        Formatter copy_formatters[] = ((BitmapMessage) copy).formatters;
        int num_formatters = copy_formatters.length;
        // Starts at 1 because index 0 is the bitmap.
        for (int i=1 ; i<num_formatters; i++)
        {
            // We have to handle bits 8 and 9 in a special way!
            if (i == Bit._008_REMOTE_MSG)
            {
                // Remote message
                IMessage remote_msg = copy.getRemoteMessage();
                if (remote_msg != null)
                {
                    // The var to hold the storage data
                    byte[] storage_msg_data = null;

                    if (remote_msg instanceof IStorableMessageWithTransientData)
                    {
                        IStorableMessageWithTransientData storable_msg = null;
                        storable_msg = (IStorableMessageWithTransientData) remote_msg;

                        storage_msg_data = storable_msg.toStorageMsg(keep_sensitive_data);
                    }
                    else if (remote_msg instanceof IStorableMessage)
                    {
                        IStorableMessage storable_msg = (IStorableMessage) remote_msg;
                        storage_msg_data = storable_msg.toStorageMsg();
                    }
                    else
                    {
                        // The message is not storable, so it is left as is.
                        continue;
                    }

                    // Set the storage data (if storage data was generated)
                    if (storage_msg_data != null)
                    {
                        // Replaces the embedded bytes with the inner message's storage form,
                        // passing the transient-data choice through when it is supported.
                        copy.putField(Bit._008_REMOTE_MSG, storage_msg_data);
                    }
                }
            }
            else if (i == Bit._009_TRAN_MGR_MSG)
            {
                // Tran mgr object
                Iso8583Post tm_msg = copy.getTranmgrMessage();
                if (tm_msg != null)
                {
                    byte[] storage_msg_data = tm_msg.toStorageMsg(keep_sensitive_data);

                    // Set the storage data
                    copy.putField(Bit._009_TRAN_MGR_MSG, storage_msg_data);
                }
            }
            else if (copy_formatters[i] != null && 
                copy_formatters[i].isSensitiveForStorage() &&
                copy.fields[i] != null)
            {
                // Sensitize the storage data
                copy.fields[i] = copy_formatters[i].sensitizeForStorage(copy.fields[i], keep_sensitive_data);
            }
        }

        // Request the storage data from the cloned message
        return copy.toMsg();
    }


    /**
     * Format a message object to a string format suitable for logging combining
     * the message data with the meta-data of the given field.
     *
     * @param msg		The IMessage object.
     * @param field_nr	The field number.
     */
    private String formatMessageString(IMessage msg, int field_nr)
    {
        // An unset embedded message prints as empty.
        if (msg == null)	return "";

        StringBuilder sb = new StringBuilder();
        sb.append("   [");
        sb.append(formatters[field_nr].describeType());
        sb.append(" ");
        // The field length is zero-padded to 5 and the bit number to 3; for example bit 9 with 120
        // bytes shows "00120" and "009".
        sb.append(Pack.resize(Integer.toString(fields[field_nr].data.length), 5, '0', false));
        sb.append("] ");
        sb.append(_bit_nr_prefix);
        sb.append(Pack.resize(Integer.toString(field_nr), 3, '0', false));
        sb.append("  [\n");
        sb.append("      ");
        // Each inner line is indented by six spaces so it nests under the header.
        sb.append(msg.toString().replace("\n", "\n      ").trim());
        sb.append("\n   ]");

        return sb.toString();
        
    }

    /**
     *  Replaces the binary data of a composite field with its desensitized
     *  representation.
     * 
     * @param field
     *  The field object containing meta-data about the binary data.
     * 
     * @param field_id
     *  The field id of the composite field.
     * 
     * @throws XBelvidor
     *  Thrown if there is an internal error while trying to do the desensitization.
     */
    private void handleCompositeField(Field field, int field_id) throws XBelvidor
    {
        // Get the field length:
        int field_length = field.getEndOffset()-field.getStartOffset();
        
        // An empty span has nothing to overwrite.
        if (field_length <= 0) return;
        
        // Get the composite data:
        byte[] composite_binary_data = getCompositeBinaryData(field, field_id); 

        // Copy over the sub composite binary data
        if (composite_binary_data != null)
        {
            // Copies the inner message's masked bytes over the field span; this assumes they are
            // no longer than the span.
            System.arraycopy(
                composite_binary_data, 
                0, 
                this.binary_data, 
                field.getStartOffset(), 
                composite_binary_data.length);
        }
    }


    /**
     *  Get the best possible representation of the binary data held by this field.
     *  The remote message must implement
     *  {@link belvidor.realtime.sdk.message.ITraceableMessage ITraceableMessage}
     *  to provide a binary representation of the data, otherwise the field is
     *  covered with asterisks.
     * 
     * @param field
     *  The field object representing the field.  
     * 
     * @param field_id
     *  The field no. of the field object.
     * 
     * @return
     *  The raw data of the field.
     * 
     * @throws XBelvidor
     *  Thrown if there is an internal error while trying to get the data representing the field.
     */
    private byte[] getCompositeBinaryData(Field field, int field_id) throws XBelvidor
    {
        byte[] result = null;
        
        if (Bit._008_REMOTE_MSG == field_id)
        {
            // Get the remote msg object
            IMessage remote_msg = getRemoteMessage();

            if ( remote_msg instanceof ITraceableMessage)
            {
                result = ((ITraceableMessage)remote_msg).getBinaryData();
            }
        }
        else if (Bit._009_TRAN_MGR_MSG == field_id)
        {
            // Get the tran mgr msg object
            Iso8583Post tranmgr_msg = getTranmgrMessage();
            
            result = tranmgr_msg.getBinaryData();
        }
        
        // If we could not get a binary representation with the remote message
        // or the tran manager message, then we simply write '*' to indicate
        // that the data is sensitive.
        if (result == null)
        {
            // Without a usable binary form, the whole span becomes asterisks so no raw content is
            // left.
            int length = field.getEndOffset()-field.getStartOffset();
            result = new byte[length];
            for (int i=0; i<length; i++)
            {
                result[i] = (byte)'*';
            }
        }
        
        return result;
    }


	/**
	 *	Build formatters array, initializing the reserved bits
	 *	if so specified.
	 */
	private static Formatter[] initReservedBits(Formatter[] formatters, boolean init_reserved_bits)
	{
		if (formatters == null)
		{
			throw new XInvalidInput("Parameter 'formatters' may not be null.");
		}
		// Bits 0 to 49 inclusive make 50 entries, the same size as the base table.
		int nr_reserved_bits = Bit.LAST_RESERVED_BIT + 1;
		if (formatters.length < nr_reserved_bits)
		{
			throw new XInvalidInput("The lenth of parameter 'formatters' may not be less than " +
					nr_reserved_bits + ".");
		}
		if (init_reserved_bits)
		{
			// Only the reserved range is overwritten; any entries past index 49 are kept as the
			// subclass set them.
			System.arraycopy(ActiveActiveMessage.formatters, 0, formatters, 0, nr_reserved_bits);
		}

		return formatters;
	}

	// initializer block
	static
	{
		// Reserved bits (bit 0 to bit 49)
		formatters[0] =
			new Formatter(LengthFormatter.getNone(),
							FieldFormatter.getBitmap(FieldFormatter.getNone(), 32, false),
						Validator.getNone());

		// The type is 4 hex digits, validated as alphanumeric.
		formatters[Bit._001_MSG_TYPE] =
			new Formatter(LengthFormatter.getFixed(4),
			FieldFormatter.getNone(), Validator.getAn());

		formatters[Bit._002_SAF_INDICATOR] =
			new Formatter(LengthFormatter.getFixed(1), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._003_RSP_INDICATOR] =
			new Formatter( LengthFormatter.getFixed(1), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._004_STATE_UPD_INDICATOR] =
			new Formatter( LengthFormatter.getFixed(1), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._005_MESSAGE_NR] =
			new Formatter( LengthFormatter.getVar(2, 99), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._006_RESERVED] =
			new Formatter( LengthFormatter.getFixed(2), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._007_ENTITY_ID] =
			new Formatter( LengthFormatter.getVar(2, 99), FieldFormatter.getNone(), Validator.getAns());

		// Embedded messages use a 7-digit length prefix, so each can be up to 9999999 bytes.
		formatters[Bit._008_REMOTE_MSG] =
			new Formatter( LengthFormatter.getVar(7, 9999999), FieldFormatter.getNone(), Validator.getNone());

		formatters[Bit._009_TRAN_MGR_MSG] =
			new Formatter( LengthFormatter.getVar(7, 9999999), FieldFormatter.getNone(), Validator.getNone());

		formatters[Bit._010_EXT_MSG_TYPE] =
			new Formatter( LengthFormatter.getFixed(4), FieldFormatter.getNone(), Validator.getAn());

		formatters[Bit._011_SAF_QUEUE_LENGTH] =
			new Formatter( LengthFormatter.getVar(1, 9), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._012_STATE_QUEUE_LENGTH] =
			new Formatter( LengthFormatter.getVar(1, 9), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._013_REMOTE_MSG_CLASS] =
			new Formatter( LengthFormatter.getVar(5, 999), FieldFormatter.getNone(), Validator.getNone());

		formatters[Bit._014_EXTENDED_DATA] =
			new Formatter( LengthFormatter.getVar(5, 99999), FieldFormatter.getNone(), Validator.getAns());

		formatters[Bit._015_SAF_RSP_REQUIRED_INDICATOR] =
			new Formatter( LengthFormatter.getVar(5, 1), FieldFormatter.getNone(), Validator.getN());

		formatters[Bit._016_PARTICIPANT_ID] =
			new Formatter( LengthFormatter.getVar(5, 3), FieldFormatter.getNone(), Validator.getN());

		// subclass defined bits
		for (int i = Bit.LAST_DEFINED_BIT + 1; i <= Bit.LAST_RESERVED_BIT; i++)
		{
			// Free bits up to the reserved limit get a generic variable format that subclasses can
			// replace.
			formatters[i] =
				new Formatter( LengthFormatter.getVar(5, 99999),
				FieldFormatter.getNone(), Validator.getNone());
		}
	}

	// Fields.

	/** Cache of remote message classes, keyed by class name. */
	private static Hashtable<String, Class> remote_msg_classes = new Hashtable<String, Class>();
}
