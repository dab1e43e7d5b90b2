/*
 * Stamps each configured terminal count with the current year and month, stores each one with its
 * hash through a stored procedure, then has TerminalCountValidator check the stored values. main
 * registers the event scribes before processing. doProcessing runs counting before validation so
 * the validator sees the rows just written. Database errors while reading or writing are wrapped
 * in XTerminalCount.
 */
package belvidor.realtime.apps.cbp.termcounts;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.ProcessLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;

public class TerminalCounter
{
	//===============================================================================================================
	//	S T A T I C   V A R I A B L E S
	
	final static String KEY_DATE_FORMAT_PATTERN = "yyyyMM";

	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance, created on first
	 * use by getDateFormatInstance.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMATTER = new ThreadLocal<DateFormat>();

	//===============================================================================================================
    //	P U B L I C    M E T H O D S
    
	
    public List<TerminalCount> getTerminalCounts() throws XTerminalCount, SQLException
    {
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		List<TerminalCount> terminalCounts = new ArrayList<TerminalCount>();
		// Taken once before the query so every count from this run carries the same month stamp,
		// even if the run crosses into a new month.
		String currentDate = getCurrentDate();

        try
        {
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{CALL cbp_get_configured_term_counts()}");
			rs = stmt.executeQuery();
			while (rs.next())
			{
				int participantId = rs.getInt(1);
				int termType = rs.getInt(2);
				int count = rs.getInt(3);
				TerminalCount termCount = new TerminalCount(participantId, termType, count, currentDate); 
				terminalCounts.add(termCount);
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
        
        return terminalCounts;
    }
    
    void persistTermCount(TerminalCount termCount) throws Exception
    {
        int count = termCount.getCount();
		Connection cn = null;
		CallableStatement stmt = null;

        try
        {
            // The hash is derived before a connection is opened. The parameters below must follow
            // the procedure's order: participant id, date, count, terminal type, hash.
            String hashedCount = termCount.getHashedCount();
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{CALL cbp_update_term_counts(?, ?, ?, ?, ?)}");
			int index = 1;
			stmt.setInt(index++, termCount.getParticipantId());
			stmt.setString(index++, termCount.getDate());
			stmt.setInt(index++, count);
			stmt.setInt(index++, termCount.getTerminalType());
			stmt.setString(index++, hashedCount);
			stmt.executeUpdate();
			// Each count uses its own connection and commit, so if a later count fails, the
			// earlier ones stay stored.
			JdbcManager.commit(cn, stmt);
        }
        catch (Exception e)
        {
			throw new XTerminalCount(
					"An error occurred while persisting terminal counts to the database", 
					e);
        }
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}
    
    public void persistCounts(List<TerminalCount> termCounts) throws Exception
    {
		for (TerminalCount termCount : termCounts)
		{
			persistTermCount(termCount);
		}    	
    }
    
    public void countTerminals() throws Exception
    {
    	persistCounts(getTerminalCounts());
    }
    
    static DateFormat getDateFormatInstance()
    {
        if (DATE_FORMATTER.get()==null)
        {
            // The yyyyMM pattern gives a four-digit year followed by a two-digit month, six
            // characters with no separator.
            DATE_FORMATTER.set(new SimpleDateFormat(KEY_DATE_FORMAT_PATTERN));
        }
        return DATE_FORMATTER.get();
    }

    public String getCurrentDate()
	{
		return getDateFormatInstance().format(new Date());
	}

    //===============================================================================================================
    //  M A I N
    
    
    
    public static void main(String[] args)
    {
        try
        {
        	// Scribes are registered first so that events recorded during processing, including
        	// invalid-count events and the failure event below, reach each of them.
        	EventRecorder.register(new ProcessLogScribe());
        	EventRecorder.register(new EventLogScribe("Terminal Counter")); 
        	EventRecorder.register(new SupportFrameworkScribe( new ApplicationSupportStrategy() ));
			new TerminalCounter().doProcessing();
        }
        catch (Exception e)
        { 
        	// Any failure is recorded as an event and printed to standard error, and the process
        	// ends with exit status 2.
        	EventRecorder.recordEvent(e);
            System.err.print(e); 
            System.exit(2); 
        }
    }

    void doProcessing() throws Exception
    {
    	countTerminals();
    	TerminalCountValidator.validateTerminalCounts();
    }
}
