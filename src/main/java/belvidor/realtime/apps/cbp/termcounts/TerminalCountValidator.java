/*
 * Reads the most recently stored terminal counts through a stored procedure and recomputes each
 * row's hash from its date, participant, count and terminal type. It records an invalid-count
 * event for every row whose stored hash differs. Mismatches are reported, not thrown, so the scan
 * covers all rows, and only SQL failures stop it.
 */
package belvidor.realtime.apps.cbp.termcounts;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;

public class TerminalCountValidator
{
	public static void validateTerminalCounts() throws Exception
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{CALL cbp_get_last_term_counts()}");
			rs = stmt.executeQuery();
			while (rs.next())
			{
				// Columns are read by position in the order date, participant id, count, terminal
				// type and stored hash, so the procedure's result set must keep that order.
				int index = 1;
				String countDate = rs.getString(index++);
				int participantId = rs.getInt(index++);
				int count = rs.getInt(index++);
				int termType = rs.getInt(index++);
				String secureValue = rs.getString(index++);
				TerminalCount termCount = new TerminalCount(participantId, termType, count, countDate); 
				if (!secureValue.equals(termCount.getHashedCount()))
				{
					EventRecorder.recordEvent(new XInvalidTermCount(
							termCount.getDate(), termCount.getTerminalType(), termCount.getParticipantId()));
				}
			}
			JdbcManager.commit(cn, stmt, rs);
		}
		catch (SQLException e)
		{
			throw new XTerminalCount(
					"An error occurred while reading from the database", 
					e);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}
}
