package belvidor.realtime.sdk.extract;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Class used for extraction of a active-active message
 * saf queue entry from the database
 */
public class ActiveActiveSAFQExtract
{
	/**
	 * Get a specific active-active message.  If it can't be found, an
	 * XExtractActiveActiveMessageNotFound is thrown.
	 *
	 * @param message_nr The message number of the ActiveActive Message in the Queue
	 * @return ActiveActiveMessageData object containing details of the ActiveActive Message
	 * @throws Exception
	 */
	public static ActiveActiveMessageData getMessage(long message_nr)
		throws Exception
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		ActiveActiveMessageData message_data = null;

		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		// Each attempt opens its own connection and statement, and the finally block releases them
		// even when the message is not found.
		while (r_mgr.shouldAttemptProcessing())
		{
			try
			{
				cn = JdbcManager.getDefaultConnection();

				// call the statement
				stmt = cn.prepareCall("{call aa_get_msg (?)}");
				stmt.setLong(1, message_nr);

				// extract the result set...
				rs = null;
				// rs stays null when the call returns no result set, and the constructor then
				// reports the message as not found.
				if (stmt.execute())
				{
					rs = stmt.getResultSet();
				}

				// put the data into an object..
				message_data = new ActiveActiveMessageData(rs);

				// commit what we have done...
				JdbcManager.commit(cn, stmt, rs);
			}
			catch (SQLException sql)
			{
				r_mgr.handleException(sql);

			}
			catch (XExtractActiveActiveMessageNotFound e)
			{
				// we didnt find the message...
				throw new XExtractActiveActiveMessageNotFound(message_nr);
			}
			finally
			{
				// tidy up...
				JdbcManager.cleanup ( cn, stmt, rs );
			}
		}

		return message_data;
	}

	/**
	 * The main method retrieves an active-active saf queue entry
	 * @param args Argument array passed in to the program
	 */
	public static void main(String[] args)
	{
		/*
		 * Register an event recorder scribe so we get any warnings
		 * printed to the Event Log
		 */
		EventRecorder.register(new EventLogScribe("ActiveActiveSAFQExtract"));

		try
		{
			// Any other number of arguments prints nothing and goes straight to the key wait.
			if(args.length == 1)
			{
				// The argument is parsed as an int, so numbers beyond int range fail here even
				// though message numbers are long.
				ActiveActiveMessageData aa_msg_data = ActiveActiveSAFQExtract.getMessage(Integer.parseInt(args[0]));
				if(aa_msg_data != null)
				{
					//build string out of the byte[]
					String data_s = Transform.getString(aa_msg_data.getMessageData());
					System.out.println("AA Message Data (" + args[0] + ")");
					System.out.println("  Message Nr: " + aa_msg_data.getMessageNr());
					System.out.println("  Queue Id: " + aa_msg_data.getQueueId());
					System.out.println("  State: " + aa_msg_data.getState());
					System.out.println("  Entity Id: " + aa_msg_data.getEntityId());
					System.out.println("  Message Type: " + aa_msg_data.getMessageType());
					System.out.println("  Extended Message Type: " + aa_msg_data.getExtendedMessageType());
					System.out.println("  Last Updated: " + aa_msg_data.getLastUpdated().get("MMddHHmmss"));
					System.out.println("  Retry Count: " + aa_msg_data.getRetryCount());
					System.out.println("  Data Length: " + data_s.length());
					System.out.println("  Data: " + data_s);
				}
				else
				{
					System.out.println("AA Message Data (" + args[0] + ") was not found.");
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception :");
			e.printStackTrace();
		}

		// wait for a key press before exiting
		try
		{
			// Blocks until input arrives, so the output stays visible in the console.
			System.in.read();
		}catch (IOException e)
		{
		}

	}

}
