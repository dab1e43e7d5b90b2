package belvidor.realtime.sdk.extract;

import java.sql.ResultSet;

import belvidor.realtime.sdk.activelink.AMessageEncryptor;
import belvidor.realtime.sdk.util.DateTime;

/**
 * The ActiveActiveMessageData class represents an active-active message
 * stored in the database.
 */
public class ActiveActiveMessageData
{
	// variables...
	private long message_nr  = 0;
	private int  queue_id    = 0;
	private int  state       = 0;
	private String entity_id = null;
	private int  msg_type    = 0;
	private int  ext_msg_type = 0;
	private DateTime last_updated = null;
	private int retry_count = 0;
	private byte[] msg_data  = null;

	// the encryptor used for decrypting the data...
	private static AMessageEncryptor.DefaultMessageEncryptor encryptor = null;
	/**
	 * Any failure while creating the shared encryptor is swallowed and leaves it null. Rows that
	 * carry data then fail to load with XExtractActiveActiveMessageEncryptorNotFound.
	 */
	static
	{
		try
		{
			encryptor = new AMessageEncryptor.DefaultMessageEncryptor();
		}
		catch (Exception e) { }
	}

	public ActiveActiveMessageData
	(
		long message_nr,
		int  queue_id,
		int  state,
		String entity_id,
		int  msg_type,
		int  ext_msg_type,
		DateTime last_updated,
		int  retry_count,
		byte[] msg_data
	)
	{
		this.message_nr  = message_nr;
		this.queue_id    = queue_id;
		this.state       = state;
		this.entity_id   = entity_id;
		this.msg_type    = msg_type;
		this.ext_msg_type = ext_msg_type;
		this.last_updated = last_updated;
		this.retry_count = retry_count;
		this.msg_data    = msg_data;
	}

	/**
	 * Reads only the next row, by position: message_nr, queue_id, state, entity_id, msg_type,
	 * ext_msg_type, last_updated, retry_count, then the data. A null or exhausted result set
	 * throws XExtractActiveActiveMessageNotFound.
	 */
	public ActiveActiveMessageData(ResultSet rs)
		throws XExtractActiveActiveMessageNotFound
	,	Exception
	{
		if (rs != null && rs.next())
		{
			int i = 1;
			this.message_nr   = rs.getLong(i++);
			this.queue_id     = rs.getInt(i++);
			this.state        = rs.getInt(i++);
			this.entity_id    = rs.getString(i++);
			this.msg_type     = rs.getInt(i++);
			this.ext_msg_type = rs.getInt(i++);
			this.last_updated = new DateTime(rs.getTimestamp(i++));
			this.retry_count  = rs.getInt(i++);

			// get the encrypted data, falling back to the next column when null...
			this.msg_data = rs.getBytes(i++); 			
			// The following column is read only when the first data column is SQL NULL. Whichever
			// one supplies the bytes, they are decrypted the same way.
			if (rs.wasNull())
			{
				this.msg_data = rs.getBytes(i++);
			}

			// need to decrypt?
			if (msg_data != null)
			{
				// The encryptor is needed only when data is present, so rows without data load
				// even if it is missing.
				if (encryptor == null)
				{
					throw new XExtractActiveActiveMessageEncryptorNotFound(message_nr);
				}
				msg_data = encryptor.decrypt(msg_data);	
			}
		}
		else
		{
			throw new XExtractActiveActiveMessageNotFound();
		}
	}

	public long getMessageNr()
	{
		return message_nr;
	}
	
	public int getQueueId()
	{
		return this.queue_id;
	}

	public int getState()
	{
		return this.state;
	}
	
	public String getEntityId()
	{
		return this.entity_id;
	}
	
	public int getMessageType()
	{
		return this.msg_type;
	}

	public int getExtendedMessageType()
	{
		return this.ext_msg_type;
	}

	public DateTime getLastUpdated()
	{
		return this.last_updated;
	}

	public int getRetryCount()
	{
		return this.retry_count;
	}

	public byte[] getMessageData()
	{
		return this.msg_data;
	}

	/**
	 * The encryptor is static, so every instance shares it.
	 */
	public AMessageEncryptor.DefaultMessageEncryptor getEncryptor()
	{
		return ActiveActiveMessageData.encryptor;
	}

	public void setMessageNr(long message_nr)
	{
		this.message_nr = message_nr;
	}

	public void setQueueId(int queue_id)
	{
		this.queue_id = queue_id;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setEntityId(String entity_id)
	{
		this.entity_id = entity_id;
	}

	public void setMessageType(int msg_type)
	{
		this.msg_type = msg_type;
	}

	public void setExtendedMessageType(int ext_msg_type)
	{
		this.ext_msg_type = ext_msg_type;
	}

	public void setLastUpdated(DateTime last_updated)
	{
		this.last_updated = last_updated;
	}

	public void setRetryCount(int retry_count)
	{
		this.retry_count = retry_count;
	}

	/**
	 * The array is copied here, while the ResultSet constructor and getMessageData use the array
	 * directly.
	 */
	public void setMessageData(byte[] new_msg_data)
	{
		if (new_msg_data == null)
		{
			msg_data = null;
		}
		else
		{
			msg_data = new byte[new_msg_data.length];
			System.arraycopy(new_msg_data, 0, msg_data, 0, new_msg_data.length);
		}
	}

	/**
	 * Closes the previous encryptor for all instances before the new one replaces it. Passing null
	 * makes later loads of rows with data throw.
	 */
	public void setEncryptor(AMessageEncryptor.DefaultMessageEncryptor encryptor)
	{
		if (ActiveActiveMessageData.encryptor != null)
		{
			ActiveActiveMessageData.encryptor.close();
		}
		ActiveActiveMessageData.encryptor = encryptor;
	}

	/* *********************************************
	 * A inner class to contain defined states used
	 * in the DbSaf message queue
	 * ******************************************** */
	public static class State
	{
		public static final int _001_WF_RSP = 1;
		public static final int _050_PROCESS_LOCALLY = 50;	// Pick up the data and process locally.
		public static final int _051_NOT_PROCESSED_LOCALLY = 51;  // Action cannot be
																// processed locally...
																// leave to other server
																// to pick up and ACK
		public static final int DELIVERED = 99;
		/**
		 * The duplicate names share values, so switch statements may use only one name of each
		 * pair.
		 */
		public static final int _099_DELIVERED = 99;
		public static final int ABORTED = 100;
		public static final int _100_ABORTED = 100;
		public static final int REPLACED_WITH_NEWER = 101;
		public static final int _101_REPLACED_WITH_NEWER = 101;
		public static final int PROCESSED_EXTERNALLY = 102;
		public static final int _102_PROCESSED_EXTERNALLY = 102;
		public static final int _103_PROCESSED_LOCALLY = 103;
		public static final int _104_RESUBMITTED = 104;
		/**
		 * Checks if the state is a end state
		 * @param state The state to be checked
		 * @return true if the state is an end state
		 */
		public static boolean isFinalState(int state)
		{
			// Any state of 99 or above counts as final, including 103, 104 and undefined values.
			// For example, 104 gives true and 51 gives false.
			return ((state >= State._099_DELIVERED));
		}

		/**
		 * Checks if the state indicates the SAFQ handler should attempt to
		 * process the message locally.
		 * @param state  The state to be checked
		 * @return  true if the SAFQ queue handler should try and process it.
		 */
		public static boolean processLocally(int state)
		{
			return (state == State._050_PROCESS_LOCALLY);
		}

		public static String getDescription(int state)
		{
			// Example: 50 gives "50-Waiting to be processed locally", and 7 gives "7-<undefined>".
			String state_txt = state + "-";
			switch (state)
			{
				case _001_WF_RSP :
					state_txt += "Waiting for acknowledgment";
					break;
				case _050_PROCESS_LOCALLY :
					state_txt += "Waiting to be processed locally";
					break;
				case _051_NOT_PROCESSED_LOCALLY:
					state_txt += "Unable to be processed locally, awaiting acknowledgement";
					break;
				case _099_DELIVERED:
					state_txt += "Delivered";
					break;
				case _100_ABORTED:
					state_txt += "Error/Aborted";
					break;
				case _101_REPLACED_WITH_NEWER:
					state_txt += "Replaced with a more recent update";
					break;
				case _102_PROCESSED_EXTERNALLY:
					state_txt += "Processed externally";
					break;
				case _103_PROCESSED_LOCALLY:
					state_txt += "Processed locally without interaction with active/active partner";
					break;
				case _104_RESUBMITTED:
					state_txt += "Resubmitted";
					break;
				default:
					state_txt += "<undefined>";
			}

			return state_txt;
		}
	}

}
