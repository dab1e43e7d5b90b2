package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyExtendedData;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * The ActiveActive key sync. message handler generates key sync. messages to
 * synchronise the 3DES keys with the active/active partner.
 */
public class ActiveActiveKeySyncMsgHandler extends AActiveActiveMsgHandler
{
	/**
	 * Default constructor
	 */
	public ActiveActiveKeySyncMsgHandler()
	{
	}

	/**
	 * Main constructor
	 * 
	 * @param node_driver
	 *            the node driver associated with this active/active message handler
	 * @param node_driver_env
	 *            the node driver environment
	 */
	public ActiveActiveKeySyncMsgHandler(Object node_driver, NodeDriverEnvAdapter node_driver_env)
	{
		super(node_driver, node_driver_env);
	}

	// public methods
	// --------------

	/**
	 * Create an active/active key sync. message based on the specified key for sending to the partner node.
	 * 
	 * @param entity_id
	 *            the entity used for authorisations for seamless failover (e.g. Entity of issuer of card)
	 * @param key_contents
	 *            the actual key contents
	 * 
	 * @return the new message.
	 * @exception Exception
	 *                thrown if an error occurs.
	 */
	public ActiveActiveKeySyncMsg constructKeySyncMsgToPartner(String entity_id, DesKeyContents key_contents) throws Exception
	{
		return constructKeySyncMsgToPartner(entity_id, key_contents.getName(), key_contents.getType().getValue(),
				key_contents.getValueUnderKsk(), key_contents.getValueUnderParent(), key_contents.getCheckValue(),
				key_contents.getCheckDigits());
	}

	/**
	 * Create an active/active key sync. message based on the specified key for sending to the partner node.
	 * 
	 * @param entity_id
	 *            the entity used for authorisations for seamless failover (e.g. Entity of issuer of card)
	 * @param key_name
	 *            the 3DES crypto configuration key name
	 * @param key_type
	 *            the 3DES key type for this key contents
	 * @param value_under_ksk
	 *            the 3DES key value under the KSK.
	 * @param value_under_parent
	 *            the 3DES key value under its parent key. This is only transmitted if configured through a private
	 *            property; if null it is read from the locally configured key.
	 * @param check_value
	 *            the 3DES key check value
	 * @param check_digits
	 *            the 3DES key value check digits (HexBinary) (e.g. "B345B2")
	 * 
	 * @return the new message
	 * @exception Exception
	 *                thrown if an error occurs.
	 */
	public ActiveActiveKeySyncMsg constructKeySyncMsgToPartner(String entity_id, String key_name, String key_type,
			String value_under_ksk, String value_under_parent, String check_value, String check_digits) throws Exception
	{
		// A null entity ID is rejected up front, so every key sync message carries bit 7.
		if (entity_id == null)
			throw new XSoftwareFailure("Entity ID cannot be null in this context.");

		ActiveActiveKeySyncMsg msg = new ActiveActiveKeySyncMsg();
		msg.putMsgType(ActiveActiveKeySyncMsg.MsgType._0020_ONLINE_KEY_SYNC);
		msg.putField(ActiveActiveKeySyncMsg.Bit._007_ENTITY_ID, entity_id);
		msg.putField(ActiveActiveKeySyncMsg.Bit._050_KEY_NAME, key_name);
		msg.putField(ActiveActiveKeySyncMsg.Bit._051_KEY_TYPE, key_type);
		msg.putField(ActiveActiveKeySyncMsg.Bit._052_VALUE_UNDER_KSK, value_under_ksk);
		// transmit value under parent only if configured through a private
		// property.
		boolean must_transmit_vup = getActiveActiveKeySyncMsgPrivateProperty();
		if (must_transmit_vup)
		{
			// Callers that pass only the key contents may still supply no value under parent. In
			// that case it is taken from the locally configured key of the same name.
			if (value_under_parent == null)
			{
				DesKey key = getCryptoCfgManager().getDesKey(key_name);
				value_under_parent = key.getValueUnderParent();
			}
			msg.putField(ActiveActiveKeySyncMsg.Bit._053_VALUE_UNDER_PARENT, value_under_parent);
		}
		msg.putField(ActiveActiveKeySyncMsg.Bit._054_CHECK_VALUE, check_value);
		msg.putField(ActiveActiveKeySyncMsg.Bit._055_CHECK_DIGITS, check_digits);
		String updated_str = null;
		// This uses the extended-data variant, so a timestamp that first came from the partner is
		// sent back unchanged rather than replaced by the local update time. If the key has no row
		// or a null timestamp, bit 56 is put as null.
		DateTime updated = getKeyLastUpdatedUTC(key_name);
		if (updated != null)
			updated_str = updated.get("yyyyMMddHHmmssSSS");
		msg.putField(ActiveActiveKeySyncMsg.Bit._056_LAST_UPDATED_UTC, updated_str);
		// Key syncs are sent store-and-forward, so they are retried until the partner responds
		// instead of being lost when the link is down.
		msg.setStoreAndForwardStatus(true);

		return msg;
	}

	// implementation of AActiveActiveMsgHandler
	// -----------------------------------------

	@Override
	public Action handleActiveActiveFailureSendingOnlineMsgToPartner(ActiveActiveMessage msg) throws Exception
	{
		// no action is required
		return new Action();
	}

	@Override
	public ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg) throws Exception
	{
		// The generic message is not used. The raw bytes are reparsed as a key sync message, so
		// processing can cast it to ActiveActiveKeySyncMsg.
		ActiveActiveKeySyncMsg key_msg = new ActiveActiveKeySyncMsg();
		key_msg.fromMsg(msg_data);
		return key_msg;
	}

	@Override
	public Action processActiveActiveOnlineMsgFromPartner(ActiveActiveMessage msg) throws Exception
	{
		// no action is required
		return new Action();
	}

	@Override
	public Action processActiveActiveOnlineMsgToPartnerTimeout(ActiveActiveMessage msg) throws Exception
	{
		// no action is required
		return new Action();
	}

	@Override
	public Action processActiveActiveOnlineRspFromPartner(ActiveActiveMessage msg) throws Exception
	{
		// no action is required
		return new Action();
	}

	@Override
	public Action processActiveActiveSafMsgToPartnerAbort(ActiveActiveMessage msg) throws Exception
	{
		// if a key sync. saf is aborted then nothing further needs to be done
		return new Action();
	}

	@Override
	public Action processActiveActiveSafMsgFromPartner(ActiveActiveMessage msg) throws Exception
	{
		// a 3DES key type is required in the message
		String key_type = msg.getField(ActiveActiveKeySyncMsg.Bit._051_KEY_TYPE);
		// Only presence is checked here. Any non-null key type goes to the same handler.
		if (key_type == null)
			throw new XSoftwareFailure("Null key type received in message from active/active partner.");
		else
			return processAnyKeyTypeSync((ActiveActiveKeySyncMsg) msg);
	}

	@Override
	public Action processActiveActiveSafRspFromPartner(ActiveActiveMessage msg) throws Exception
	{
		// key sync saf messages to the partner require no action
		// when a response from a partner comes back for them
		return new Action();
	}

	// protected methods
	// -----------------

	/**
	 * Construct key sync. response message to partner. This is called whenever a new response message is going to be
	 * sent to active/active partner.
	 * 
	 * @param msg
	 *            the message from partner
	 * 
	 * @return the modified response message
	 * @exception Exception
	 *                thrown if an error occurs.
	 */
	protected ActiveActiveKeySyncMsg constructKeySyncMsgRspToPartner(ActiveActiveKeySyncMsg msg) throws Exception
	{
		// use minimal information in key sync. response messages
		msg.clearField(ActiveActiveKeySyncMsg.Bit._052_VALUE_UNDER_KSK);
		// The response reuses the request object. The key material and timestamp are stripped, so
		// only identifying fields such as entity, key name and type go back.
		msg.clearField(ActiveActiveKeySyncMsg.Bit._053_VALUE_UNDER_PARENT);
		msg.clearField(ActiveActiveKeySyncMsg.Bit._054_CHECK_VALUE);
		msg.clearField(ActiveActiveKeySyncMsg.Bit._055_CHECK_DIGITS);
		msg.clearField(ActiveActiveKeySyncMsg.Bit._056_LAST_UPDATED_UTC);
		msg.setResponseStatus(true);
		msg.setStoreAndForwardStatus(true);

		return msg;
	}

	/**
	 * Process key sync message on behalf of any key type. The locally configured key with the name in the message is
	 * updated, if it exists.
	 * 
	 * @param msg
	 *            the message received
	 * 
	 * @return the action containing the response to the partner
	 * @exception Exception
	 *                thrown if an error occurs.
	 */
	protected Action processAnyKeyTypeSync(ActiveActiveKeySyncMsg msg) throws Exception
	{
		// try and update the key stored locally with the key received from
		// partner
		String key_name = msg.getField(ActiveActiveKeySyncMsg.Bit._050_KEY_NAME);
		// If no local key has this name, the result is null and the update is skipped. A response
		// is still sent so the partner's store-and-forward entry is cleared.
		DesKey the_key = getCryptoCfgManager().getDesKey(key_name);
		updateDesKeyFromMsg(the_key, msg);

		// send response back to our active/active partner
		return new Action(null, null, constructKeySyncMsgRspToPartner(msg), null, null);
	}

	/**
	 * Update DesKey from message received. Note. This method will only update a key if the last updated date from the
	 * aa partner is after that of the local key.
	 * 
	 * @param key
	 *            the key to update
	 * @param msg
	 *            the active/active message containing the key values
	 * @exception Exception
	 *                thrown if there was a problem updating the key from the message received
	 */
	protected void updateDesKeyFromMsg(DesKey key, ActiveActiveKeySyncMsg msg) throws Exception
	{
		if (key == null)
			return;

		// The database timestamp is compared directly, without the extended data. The partner's
		// time therefore has to be newer than the local row's own update time.
		DateTime local_key_last_updated_gmt = getKeyLastUpdatedUTC(key.getName(),
				false/* ignore_extended_data */);
		DateTime last_updated_gmt = null;

		// If there is no local timestamp, the partner's time is never parsed. The key is
		// overwritten unconditionally and no partner time is recorded.
		if (local_key_last_updated_gmt != null)
		{
			// a partner key without a timestamp is not treated as newer than the local key
			String last_updated_str = msg.getField(ActiveActiveKeySyncMsg.Bit._056_LAST_UPDATED_UTC);
			if (last_updated_str == null)
				return;
			last_updated_gmt = new DateTime(0, "yyyyMMddHHmmssSSS", last_updated_str);

			// the key from partner's last updated timestamp must be after the
			// local key
			if (last_updated_gmt.toDate().after(local_key_last_updated_gmt.toDate()) == false)
				return;
		}

		// the partner's last updated timestamp is stored in the extended data
		// of the key for later use.
		if (last_updated_gmt != null)
		{
			// The partner's original time is kept in the extended data. When this node later sends
			// the key, it advertises that time and not its own save time.
			key.getContents().getExtendedData()
					.putKeyContentsLastUpdatedFromAAPartner(last_updated_gmt.toDate());
			key.getContents().setPersistKeyContentsLastUpdatedFromAAPartner(true);
		}

		String value_under_ksk = msg.getField(ActiveActiveKeySyncMsg.Bit._052_VALUE_UNDER_KSK);
		// Note. value under parent key is only transmitted from active/active
		// nodes that are configured to transmit it.
		String value_under_parent = msg.getField(ActiveActiveKeySyncMsg.Bit._053_VALUE_UNDER_PARENT);
		String check_value = msg.getField(ActiveActiveKeySyncMsg.Bit._054_CHECK_VALUE);
		String check_digits = msg.getField(ActiveActiveKeySyncMsg.Bit._055_CHECK_DIGITS);

		// if value under parent is not null, the key is loaded from its value
		// under parent
		if (value_under_parent != null)
		{
			// A value under parent lets the key be loaded and re-encrypted locally. Otherwise the
			// KSK value and check values are copied as received.
			key.loadEncrypted(value_under_parent);
		}
		// use check value and value under KSK directly to update, this will
		// force an update on the local node
		else
		{
			key.getContents().setValueUnderKsk(value_under_ksk);
			key.getContents().setValueUnderParent(value_under_parent);
			key.getContents().setCheckValue(check_value);
			key.getContents().setCheckDigits(check_digits);
			key.copy(key);
		}
	}

	/**
	 * Get the reference to the cryptoCfgManager object that deals with 3DES keys
	 * 
	 * @return crypto configuration manager
	 */
	protected CryptoCfgManager getCryptoCfgManager()
	{
		return CryptoManager.getStaticConfiguration();
	}

	/**
	 * Get the difference between the server timezone where the active/active is running and it's UTC (or GMT) time
	 * zone. This time difference is in milliseconds.
	 * 
	 * @param time
	 *            the time for which the offset needs to be determined.
	 * 
	 * @return offset between server timezone and its UTC
	 */
	protected int getTimeZoneOffset(long time)
	{
		// This uses the JVM default time zone, and the offset includes daylight saving for the
		// given instant.
		Calendar calendar = Calendar.getInstance();
		return calendar.getTimeZone().getOffset(time);
	}

	/**
	 * Get the last updated date of key with specified name in UTC time from the crypto shared tables.
	 * 
	 * @param key_name
	 *            the key name for which to get the last updated date from the database.
	 * 
	 * @return the DateTime object with date field containing UTC time, or null if the key doesn't exist in the
	 *         database.
	 * 
	 * @exception Exception
	 *                thrown if there is a problem retrieving the last updated from the database.
	 */
	protected DateTime getKeyLastUpdatedUTC(String key_name) throws Exception
	{
		return getKeyLastUpdatedUTC(key_name, false);
	}

	/**
	 * Get the last updated date of key with specified name in UTC time from the crypto shared tables.
	 * 
	 * @param key_name
	 *            the key name for which to get the last updated date from the database.
	 * @param ignore_extended_data
	 *            If data from the key's extended data should be ignored.
	 * 
	 * @return the DateTime object with date field containing UTC time, or null if the key doesn't exist in the
	 *         database.
	 * 
	 * @exception Exception
	 *                thrown if there is a problem retrieving the last updated from the database.
	 */
	protected DateTime getKeyLastUpdatedUTC(String key_name, boolean ignore_extended_data) throws Exception
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		DateTime updated = null;

		try
		{
			cn = JdbcManager.getRealtimeConnection();

			stmt = cn.prepareCall("{call crypto_dea1_keys_get_updated(?)}");
			stmt.setString(1, key_name);

			rs = stmt.executeQuery();
			if (rs.next())
			{
				// adjustment to UTC and can only use timestamp as date doesnt
				// have milliseconds
				Timestamp ts = rs.getTimestamp(1);
				// A null timestamp leaves the result null. Extended data is also not consulted in
				// that case, even when it is requested.
				if (rs.wasNull() == false)
				{
					long time = ts.getTime();
					// Local time is converted to UTC by subtracting the zone offset. For example,
					// with an offset of +2h (7200000 ms), 12:00 local becomes 10:00 UTC.
					ts.setTime(time - getTimeZoneOffset(time));
					// Timestamp.toString drops trailing zero millis, for example "2020-01-01
					// 10:00:00.5". It is right-padded with '0' to the 23 characters the pattern
					// needs, giving ".500".
					updated = new DateTime(0, "yyyy-MM-dd HH:mm:ss.SSS",
							Pack.resize(ts.toString(), 23, '0', true));

					// key from extended data should be preferred as it has the
					// original time from active/active partner.
					if (ignore_extended_data == false)
					{
						String extended_data = rs.getString(2);
						if (extended_data != null)
						{
							DesKeyExtendedData data = new DesKeyExtendedData();
							data.fromMsgString(extended_data);

							Date last_updated_date = data.getKeyContentsLastUpdatedFromAAPartner();

							// override updated with last update date in extended
							// data
							if (last_updated_date != null)
								updated = new DateTime(last_updated_date);
						}
					}
				}
			}
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}

		return updated;
	}

	/**
	 * Reads the private property that determines whether the key value under parent is transmitted in key sync.
	 * messages over active/active.
	 * 
	 * @return true if key value under parent should be transmitted over active/active.
	 */
	private boolean getActiveActiveKeySyncMsgPrivateProperty() throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean aa_key_sync_msg_transmits_vup = false;
		try
		{
			cn = JdbcManager.getRealtimeConnection();
			String query = "SELECT value FROM cfg_private_properties WHERE property = ?";
			stmt = cn.prepareStatement(query);
			stmt.setString(1, PRIVATE_PROPERTY_AA_KEY_SYNC_MSG_TRANSMITS_VUP);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				String property = rs.getString(1);
				// Any value other than a case-insensitive "true" means false. A missing row also
				// leaves transmission off.
				aa_key_sync_msg_transmits_vup = Boolean.valueOf(property);
			}
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
		return aa_key_sync_msg_transmits_vup;
	}

	public static final String PRIVATE_PROPERTY_AA_KEY_SYNC_MSG_TRANSMITS_VUP = "belvidor.realtime.sdk.crypto.aa_key_sync_msg_transmits_vup";

}
