/*
 * Loads and stores transaction records through stored procedures on the default JDBC connection.
 * Reads fill a Tran from one result-set row in initializeTranFromResultSet. Inserts and updates
 * bind 218 parameters in bindTranToStatementParameters, which also masks or encrypts the PAN,
 * encodes control-node notification lists and computes normalization leg codes. Each
 * stored-procedure call runs inside a retry loop driven by a TranMgrJdbcQueryRetryManager, opening
 * a fresh connection per pass and cleaning it up in a finally block. The shared partition-info
 * object supplies partition-suffixed procedure names, new transaction numbers, the current legs
 * partition and the mutex that isPresent's retry manager locks.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import belvidor.realtime.apps.tranmgr.tranprofile.TransactionData;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTransactionCountingError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.FieldSensitizerPan;
import belvidor.realtime.sdk.message.bitmap.ExtendedData;
import belvidor.realtime.sdk.message.bitmap.ExtendedHashtableMessage;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.NotificationTrans;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

//-----------------------------------------------------------------------------------------------
class TranDb
{
	/**
	 * Shared by every call on this instance: it suffixes the insert and update procedure names,
	 * hands out transaction numbers, names the legs partition bound to parameter 204, and owns the
	 * partition-list mutex used by DeadlockOrObjNotFoundRetryManager, which checks it for null
	 * before locking.
	 */
	private TranViewPartitionTableInfo tran_view_partition_table_info = null;
	/**
	 * Binding writes this in place of a null source node, source key, sink node or control node,
	 * and reading turns it back into null, so a name that really equals NIL also reads back as
	 * null.
	 */
	private static final String NIL_STRING = "NIL";	// Stored in place of a null node name or key.
	
	/**
	 * Builds its own partition info; any SQLException raised while creating it propagates to the
	 * caller.
	 */
	public TranDb() throws SQLException	{
		this(new TranViewPartitionTableInfo());
	}
	
	/**
	 * Takes an injected partition info as given, with no null check, so callers in the package can
	 * supply their own.
	 */
	TranDb(TranViewPartitionTableInfo tran_view_partition_table_info) {
		this.tran_view_partition_table_info = tran_view_partition_table_info;
	}
	//-------------------------------------------------------------------------------------------
	public Tran getWithSourceNodeKey(String source_node_name, String source_node_switch_key)
			throws XTmTranNotFound, SQLException, Exception
	{
		// Passes no transaction reference and asks the procedure to prioritise transaction
		// references.
		return getWithSourceNodeKey(source_node_name, source_node_switch_key, null, true);
	}

	/**
	 * Fetches one transaction by source node and key, optionally narrowed by a reference string
	 * and a priority flag passed to the procedure as 1 or 0; throws XTmTranNotFound when no pass
	 * produced a row.
	 */
	public Tran getWithSourceNodeKey(String source_node_name, String source_node_switch_key, 
			String tran_reference_string, boolean should_prioritize_tran_references)
			throws XTmTranNotFound, SQLException, Exception
	{
		try
		{
			PerfMonManager.enterMethod("TranDb.getWithSourceNodeKey");

			Tran tran = new Tran();
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			// A new retry manager per call, so the retry budget from SystemProperties is never
			// shared between lookups.
			TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getTranDBQueryRetryCount());
			// Declared outside the loop so the check after the loop sees the result of the last
			// pass that reached execute.
			boolean tran_retrieved = false;

	        // Each pass gets a new connection and statement; on SQLException the retry manager's
	        // handleException receives it, and how many passes run is left to
	        // shouldAttemptProcessing.
	        while (r_mgr.shouldAttemptProcessing()) {
	            try  {
	    			cn = JdbcManager.getDefaultConnection();
	    			stmt = cn.prepareCall("{call tm_tran_get_with_source_key(?,?,?,?)}");
	    
	    			stmt.setString(1, source_node_name);
	    			// A null key is bound as a typed SQL NULL here, not as the NIL marker that
	    			// insert and update store for a null key.
	    			if (source_node_switch_key == null)
	    			{
	    				stmt.setNull(2, Types.VARCHAR);
	    			}
	    			else
	    			{
	    				stmt.setString(2, source_node_switch_key);
	    			}
	    
	    			if (tran_reference_string == null) {
	    				stmt.setNull(3, Types.VARCHAR);
	    			}
	    			else {
	    				stmt.setString(3, tran_reference_string);
	    			}
	    
	    			if (should_prioritize_tran_references) {
	    				stmt.setInt(4, 1);
	    			}
	    			else {
	    				stmt.setInt(4, 0);
	    			}
	    			
	    			// execute returns true only when the first result is a result set; when it
	    			// returns false no row is read and tran_retrieved keeps its earlier value,
	    			// false on the first pass.
	    			boolean rs_available = stmt.execute();
	    
	    			if (rs_available) {
	    				rs = stmt.getResultSet();
		    			tran_retrieved = rs.next();
	    			}
	    
	    			if (tran_retrieved) {
	    				// Only the first row is mapped; any further rows are ignored.
	    				initializeTranFromResultSet(tran, rs);
	    			}

	    			// Commit follows mapping, so an exception thrown while mapping the row leaves
	    			// without committing while finally still cleans up.
	    			JdbcManager.commit(cn, stmt, rs);
	            }
	            catch (SQLException sql)
	            {
	                r_mgr.handleException(sql);
	            }
	            finally
	            {
	            	// Runs on every pass, successful or not, before the variables are reassigned
	            	// by the next pass.
	            	JdbcManager.cleanup(cn, stmt, rs);
	            }
	        } // while

	        // Raised after the loop, so an empty result is reported once rather than fed to the
	        // retry manager.
	        if (!tran_retrieved) {
    			throw new XTmTranNotFound(source_node_name, source_node_switch_key);
	        }
	
	        // Same final step as the other loaders: memory-side state is initialised only after
	        // the database fields are filled.
	        tran.mem.init(false);
			return tran;
		}
		finally
		{
			// Paired with enterMethod in finally so the performance timer closes even when the
			// lookup throws.
			PerfMonManager.exitMethod("TranDb.getWithSourceNodeKey");
		}
	}
	//-------------------------------------------------------------------------------------------
	public Tran getWithSinkNodeKey(long tran_nr) throws XTmTranNotFound, SQLException, Exception
	{
		// Sets only the number and lets reloadTran fill everything else, so not-found and SQL
		// errors come from reloadTran.
		try
		{
			PerfMonManager.enterMethod("TranDb.getWithSinkNodeKey");

			Tran tran = new Tran();
			tran.db.tran_nr = tran_nr;

			reloadTran(tran);
	
			return tran;
		}
		finally
		{
			PerfMonManager.exitMethod("TranDb.getWithSinkNodeKey");
		}
	}
	//-------------------------------------------------------------------------------------------
	public Tran getFurthestNextTran(long tran_nr) throws XTmTranNotFound, SQLException, Exception
	{
		// Loads the row tm_tran_get_furthest_next_tran returns for the given number into a fresh
		// Tran; unlike the two key lookups this path records no PerfMon entry.
		Tran tran = new Tran();
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getTranDBQueryRetryCount());

        while (r_mgr.shouldAttemptProcessing()) {
            try  {
    			cn = JdbcManager.getDefaultConnection();
    			stmt = cn.prepareCall("{call tm_tran_get_furthest_next_tran(?)}");
    
    			stmt.setLong(1, tran_nr);
    			
    			rs = stmt.executeQuery();
    
    			// Thrown inside the try, so cleanup in finally still closes the connection before
    			// it leaves the method.
    			if(!rs.next()) {
    				throw new XTmTranNotFound(tran_nr);
    			}
    
    			initializeTranFromResultSet(tran, rs);

    			JdbcManager.commit(cn, stmt, rs);
            }
            catch (SQLException sql)
            {
                r_mgr.handleException(sql);
            }
            finally
            {
            	JdbcManager.cleanup(cn, stmt, rs);
            }
        } // while

        tran.mem.init(false);
		return tran;
	}
	//-------------------------------------------------------------------------------------------
	public void reloadTran(Tran tran) throws XTmTranNotFound, SQLException, Exception
	{
		// Refreshes an existing Tran in place from the row keyed by tran.db.tran_nr, overwriting
		// every mapped field and marking it as inserted.
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getTranDBQueryRetryCount());

        while (r_mgr.shouldAttemptProcessing()) {
            try  {
    			cn = JdbcManager.getDefaultConnection();
    			stmt = cn.prepareCall("{call tm_tran_get_with_tran_nr(?)}");
    	
    			stmt.setLong(1, tran.db.tran_nr);
    			
    			rs = stmt.executeQuery();
    
    			// An empty result raises XTmTranNotFound with the number that was looked up.
    			if(!rs.next())
    				throw new XTmTranNotFound(tran.db.tran_nr);
    
    			initializeTranFromResultSet(tran, rs);

    			JdbcManager.commit(cn, stmt, rs);
            }
            catch (SQLException sql) {
                r_mgr.handleException(sql);
            } finally {
            	JdbcManager.cleanup(cn, stmt, rs);
            }
        } // while

        // Rebuilds memory-side state after the reload, as the other loaders do.
        tran.mem.init(false);
	}
    //--------------------------------------------------------------------------
    public void insert(Tran tran) throws SQLException, XTmPanEncryptionError, 
    		XTmTranDataCryptographicError, XXmlValidationFailed
	{
		// Stores a new transaction; structured-data preparation runs once before the loop, while
		// binding, execution and commit repeat on each retry pass.
		try
		{
			PerfMonManager.enterMethod("TranDb.insert");
	
			// Called before the retry loop, so a retried pass does not repeat this step.
			tran.sdh.processBeforeStoring();

			Connection cn = null;
			CallableStatement stmt = null;
			TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getTranDBQueryRetryCount());
			
	        while (r_mgr.shouldAttemptProcessing()) {
	            try  {
	    			cn = JdbcManager.getDefaultConnection();

	    			// tm_tran_insert takes 218 parameters; the CallableStatement is generated via prepareCall()
	    			stmt = prepareCall(cn, getTranViewPartitionTableInfo().appendPartitionNrForIdentity(tran.db.tran_nr,"tm_tran_insert"), 218);
	    			// Insert mode computes the PAN reference and encryption and registers
	    			// parameter 143 as an output; because binding sits inside the loop, each pass
	    			// redoes this and calls the transaction counter again.
	    			bindTranToStatementParameters(stmt, tran, true);
	    
	    			stmt.execute();        
	    
	    			// Output parameter 143 returns the previous number chosen by the procedure;
	    			// validateTranNrPrev then turns 0 or the transaction's own number into -1.
	    			tran.db.tran_nr_prev = stmt.getLong(143);
	    			validateTranNrPrev(tran);
	
	    			// Commit comes before postInsert, so the Tran is marked inserted only once the
	    			// row is committed.
	    			JdbcManager.commit(cn, stmt);

	    			postInsert(tran);
	            }
	            catch (SQLException sql)
	            {
	                r_mgr.handleException(sql);
	            }
	            finally
	            {
	            	JdbcManager.cleanup(cn, stmt);
	            }
	        } // while
		}
		finally
		{
			PerfMonManager.exitMethod("TranDb.insert");
		}
	}
	//----------------------------------------------------------------------------------------
	private boolean shouldEncryptSensitiveData(Tran tran) {
		// A known sink node decides for itself; with no sink node the sink node manager's general
		// setting decides.
		boolean encrypt = (tran.mem.sink_node != null && tran.mem.sink_node.shouldDesensitizeData()) 
			|| (tran.mem.sink_node == null && Config.sink_node_mgr.shouldDesensitizeData());
		return encrypt;
	}
	//----------------------------------------------------------------------------------------
    public void update(Tran tran) throws SQLException, XTmPanEncryptionError, XTmTranDataCryptographicError, XXmlValidationFailed
	{
		// Rewrites an existing row; binding in update mode reuses the cached masked PAN and binds
		// the sink-side retention data instead of the source-side one.
		try
		{
			PerfMonManager.enterMethod("TranDb.update");

			// Runs once before the retry loop, as in insert.
			tran.sdh.processBeforeStoring();

			Connection cn = null;
			CallableStatement stmt = null;          
			TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getTranDBQueryRetryCount());

	        while (r_mgr.shouldAttemptProcessing()) {
	            try  {
	    			cn = JdbcManager.getDefaultConnection();

	       			// tm_tran_update takes 218 parameters; the CallableStatement is generated via prepareCall()
	    			stmt = prepareCall(cn, getTranViewPartitionTableInfo().appendPartitionNrForIdentity(tran.db.tran_nr,"tm_tran_update"), 218);
	    			// Update mode neither recomputes the PAN reference nor re-encrypts;
	    			// pan_encrypted already held on the Tran is bound unchanged.
	    			bindTranToStatementParameters(stmt, tran, false);
		      
	    			stmt.execute();        
	    			JdbcManager.commit(cn, stmt);
	    
	    			// Refreshes the original-state baseline only after commit, so the next leg
	    			// computation compares against what is stored.
	    			postUpdate(tran);
	            }
	            catch (SQLException sql)
	            {
	                r_mgr.handleException(sql);
	            }
	            finally
	            {
	            	JdbcManager.cleanup(cn, stmt);
	            }
	        } // while
		}
		finally
		{
			PerfMonManager.exitMethod("TranDb.update");
		}
	}
	//----------------------------------------------------------------------------------------
	public boolean isPresent(Tran tran) throws Exception
	{
		// Set inside the try and only read after the finally, so it holds the result of the last
		// pass that ran the query.
		boolean is_present;
		DeadlockOrObjNotFoundRetryManager retry_mgr = null;
		
		try
		{
			// The timer name here is "TranDb.present" and must match the exitMethod call in
			// finally.
			PerfMonManager.enterMethod("TranDb.present");

			String source_node_name = tran.db.source_node;
			String source_node_switch_key = tran.db.source_node_key;
			Connection cn = null;
			ResultSet rs = null;
			CallableStatement stmt = null;

			is_present = false;
			// Uses the lock-aware retry manager so a missing-object error gets one more pass while
			// the partition-list mutex is held.
			retry_mgr = new DeadlockOrObjNotFoundRetryManager(SystemProperties.getTranDBQueryRetryCount());
	        while (retry_mgr.shouldAttemptProcessing()) {
	            try  {
	    			cn = JdbcManager.getDefaultConnection(); 
	
	    			stmt = cn.prepareCall("{call tm_tran_present(?,?)}");
		    
	    			stmt.setString(1, source_node_name);
	    			// The key goes through setString even when null, with no NIL substitution.
	    			stmt.setString(2, source_node_switch_key);
	    			rs = stmt.executeQuery();
	    			// Presence means the procedure returned at least one row; the result set is
	    			// not passed to commit or cleanup here, only the connection and statement.
	    			is_present = rs.next();

	    			JdbcManager.commit(cn, stmt);
	            }
	            catch (SQLException sql)
	            {
	                retry_mgr.handleException(sql);
	            }
	            finally
	            {
	            	JdbcManager.cleanup(cn, stmt);
	            }
	        } // while
		}
		finally
		{
			// Releases any shared lock taken during a missing-object retry, whether the check
			// succeeded or threw.
			if (retry_mgr != null)
			{
				retry_mgr.releaseLocks();
			}
			
			PerfMonManager.exitMethod("TranDb.present");
		}
		return is_present;
	}
	//----------------------------------------------------------------------------------------
	public long getNextTranNr() throws SQLException	{
    	// Numbering belongs to the partition info, which insert later uses to pick the
    	// partition-suffixed procedure.
    	return getTranViewPartitionTableInfo().getNextTranNr();
    }
    //----------------------------------------------------------------------------------------
    private TranViewPartitionTableInfo getTranViewPartitionTableInfo() {
    	// Single access point to the partition info for the rest of the class.
    	return tran_view_partition_table_info;
    }
    //----------------------------------------------------------------------------------------
    private static CallableStatement prepareCall(Connection cn, String procname, int nparams)
    	throws SQLException
    {
		// Rejects zero or negative counts; a valid count always yields at least the first
		// placeholder.
		if(nparams < 1) {
			throw new XSoftwareFailure("nparams < 1: "+nparams);
		}
				
		// Capacity allows the call text plus two characters per placeholder; for "p" with 3
		// parameters the result is {call p(?,?,?)}.
		StringBuffer stmt = new StringBuffer(50 + nparams*2);
		stmt.append("{call ");
		stmt.append(procname);
		stmt.append("(?");

		for(int i = 1; i < nparams; ++i) {
			stmt.append(",?");
		}
		
		stmt.append(")}");
		return cn.prepareCall(stmt.toString());
    }
	//----------------------------------------------------------------------------------------
	private void postInsert(Tran tran)
	{
		// Sets the leg-computation baseline to the stored state so a later update only reports
		// transitions after this insert.
		tran.markAsInserted();
		tran.mem.original_state = tran.db.state;
	}
	//-------------------------------------------------------------------------------------------
	private void postUpdate(Tran tran)
	{
		// Moves the baseline forward after a committed update, as postInsert does.
		tran.mem.original_state = tran.db.state;
	}
	//-------------------------------------------------------------------------------------------
	private double getDouble(double val)
	{
    	// Double.MIN_VALUE, the smallest positive double, is bound as 0.0; any other value is
    	// bound unchanged.
    	return (val == Double.MIN_VALUE) ? 0.0 : val;
	}
	//----------------------------------------------------------------------------------------
	private Double getNullableDouble(ResultSet rs, int columnIndex) throws SQLException
	{
		// getDouble returns 0 for SQL NULL, so wasNull is checked to keep a null column distinct
		// from a stored zero.
		Double amount = rs.getDouble(columnIndex);
		if ( rs.wasNull()) {
			amount = null;
		}
		
		return amount;
	}
	//-------------------------------------------------------------------------------------------
    private void setNullableDouble(CallableStatement stmt, int parameterIndex, Double value) throws SQLException {
    	if (value == null) {
    		stmt.setNull(parameterIndex, Types.DOUBLE);
    	}
    	else {
    		stmt.setDouble(parameterIndex, value.doubleValue());
    	}
    }
    //-------------------------------------------------------------------------------------------
	private String padToFixedWidth(String s, int length)
	{
		// Null stays null so absent fields do not come back as runs of spaces; otherwise
		// Convert.resize is called with the target length and a space pad.
		if (s == null)
			return null;

		return Convert.resize(s, length, ' ', true);
	}
    //----------------------------------------------------------------------------------------
    private void initializeTranFromResultSet(Tran tran, ResultSet rs) throws Exception {
    	// A Tran built from a row is already stored, so later writes from it go through update.
    	tran.markAsInserted();
		tran.db.tran_nr = rs.getLong(1);

		// column 2 is read and ignored
		rs.getInt(2);
		
		tran.db.state = rs.getInt(3);
		tran.db.msg_class = rs.getInt(4);
		tran.db.msg_type = rs.getInt(5);
		tran.db.draft_capture = rs.getInt(6);
		tran.db.stand_in = rs.getInt(7);
		tran.db.source_node = rs.getString(8);
		// Turns the NIL marker that binding stores back into null.
		if (NIL_STRING.equals(tran.db.source_node))
			tran.db.source_node = null;
		tran.db.source_node_key = rs.getString(9);
		if (NIL_STRING.equals(tran.db.source_node_key))
			tran.db.source_node_key = null;
		tran.db.source_node_sys_trace = rs.getString(10);
		tran.db.source_node_settlement_entity = rs.getInt(11);
		tran.db.source_node_batch = rs.getInt(12);
		rs.getInt(13); // discard of tran.db.source_node_batch_exception
		tran.db.source_node_date_settlement = rs.getString(14);
		// Plain getDouble reads SQL NULL as 0.0 for these amount columns.
		tran.db.source_node_amount_requested = rs.getDouble(15);
		tran.db.source_node_amount_approved = rs.getDouble(16);
		tran.db.source_node_amount_final = rs.getDouble(17);
		tran.db.source_node_cash_requested = rs.getDouble(18);
		tran.db.source_node_cash_approved = rs.getDouble(19);
		tran.db.source_node_cash_final = rs.getDouble(20);
		tran.db.source_node_fee_net = rs.getDouble(21);
		tran.db.source_node_fee_proc = rs.getDouble(22);
		tran.db.source_node_currency_code = rs.getString(23);
		tran.db.source_node_conversion_rate = rs.getString(24);
		tran.db.source_node_date_conversion = rs.getString(25);
		tran.db.source_node_original_data = rs.getString(26);
		tran.db.source_node_echo_data = rs.getString(27);
		tran.db.source_node_additional_data = rs.getString(28);
		tran.db.sink_node = rs.getString(29);
		if (NIL_STRING.equals(tran.db.sink_node))
			tran.db.sink_node = null;
		tran.db.sink_node_req_sys_trace = rs.getString(30);
		tran.db.sink_node_rev_sys_trace = rs.getString(31);
		tran.db.sink_node_adv_sys_trace = rs.getString(32);
		tran.db.sink_node_settlement_entity = rs.getInt(33);
		tran.db.sink_node_batch = rs.getInt(34);
		rs.getInt(35); // discard of tran.db.sink_node_batch_exception
		tran.db.sink_node_date_settlement = rs.getString(36);
		tran.db.sink_node_amount_requested = rs.getDouble(37);
		tran.db.sink_node_amount_approved = rs.getDouble(38);
		tran.db.sink_node_amount_final = rs.getDouble(39);
		tran.db.sink_node_cash_requested = rs.getDouble(40);
		tran.db.sink_node_cash_approved = rs.getDouble(41);
		tran.db.sink_node_cash_final = rs.getDouble(42);
		tran.db.sink_node_fee_net = rs.getDouble(43);
		tran.db.sink_node_fee_proc = rs.getDouble(44);
		tran.db.sink_node_currency_code = rs.getString(45);
		tran.db.sink_node_conversion_rate = rs.getString(46);
		tran.db.sink_node_date_conversion = rs.getString(47);
		tran.db.sink_node_original_data = rs.getString(48);
		tran.db.sink_node_echo_data = rs.getString(49);
		tran.db.control_node = rs.getString(50);
		if (NIL_STRING.equals(tran.db.control_node))
			tran.db.control_node = null;
		tran.db.totals_group = rs.getString(51);
		tran.db.pan = rs.getString(52);
		tran.db.tran_type = rs.getString(53);
		tran.db.from_account = rs.getString(54);
		tran.db.to_account = rs.getString(55);
		tran.db.amount_tran_requested = rs.getDouble(56);
		tran.db.amount_tran_approved = rs.getDouble(57);
		tran.db.amount_tran_final = rs.getDouble(58);
		tran.db.amount_cash_requested = rs.getDouble(59);
		tran.db.amount_cash_approved = rs.getDouble(60);
		tran.db.amount_cash_final = rs.getDouble(61);
		tran.db.gmt_date_time = rs.getString(62);
		tran.db.time_local = rs.getString(63);
		tran.db.date_local = rs.getString(64);
		tran.db.expiry_date = rs.getString(65);
		tran.db.merchant_type = rs.getString(66);
		tran.db.pos_entry_mode = rs.getString(67);
		tran.db.pos_condition_code = rs.getString(68);
		tran.db.pos_pin_capture_code = rs.getString(69);
		tran.db.auth_id_rsp_length = rs.getString(70);
		tran.db.fee_tran_net = rs.getDouble(71);
		tran.db.fee_tran_proc = rs.getDouble(72);
		tran.db.acquiring_inst = rs.getString(73);
		tran.db.forwarding_inst = rs.getString(74);
		tran.db.desensitized_track2 = rs.getString(75);
		tran.db.ret_ref_no = rs.getString(76);
		tran.db.auth_id_rsp = rs.getString(77);
		tran.db.rsp_code_req_rsp = rs.getString(78);
		tran.db.rsp_code_cmp = rs.getString(79);
		tran.db.rsp_code_rev = rs.getString(80);
		tran.db.service_restriction_code = rs.getString(81);
		tran.db.card_acceptor_term_id = rs.getString(82);
		tran.db.card_acceptor_id_code = rs.getString(83);
		tran.db.card_acceptor_name_loc = rs.getString(84);
		tran.db.additional_rsp_data = rs.getString(85);
		tran.db.currency_code_tran = rs.getString(86);
		// Balances use the nullable reader so an absent balance stays null instead of 0.0.
		tran.db.amount_available = getNullableDouble(rs, 87);
		tran.db.ledger_balance = getNullableDouble(rs, 88);
		tran.db.auth_life_cycle = rs.getString(89);
		tran.db.authorizing_inst = rs.getString(90);
		tran.db.extended_payment_code = rs.getString(91);
		tran.db.payee = rs.getString(92);
		tran.db.receiving_inst = rs.getString(93);
		tran.db.account_id_1 = rs.getString(94);
		tran.db.account_id_2 = rs.getString(95);
		tran.db.pos_data_code = rs.getString(96);
		tran.db.pos_data = rs.getString(97);
		tran.db.service_station_data = rs.getString(98);
		tran.db.auth_reason = rs.getString(99);
		tran.db.auth_type = rs.getString(100);
		tran.db.check_data = rs.getString(101);
		tran.db.msg_reason_code_req_in = rs.getString(102);
		tran.db.msg_reason_code_req_out = rs.getString(103);
		tran.db.msg_reason_code_rev = rs.getString(104);
		tran.db.msg_reason_code_adv = rs.getString(105);
		tran.db.terminal_owner = rs.getString(106);
		tran.db.pos_geographic_data = rs.getString(107);
		tran.db.sponsor_bank = rs.getString(108);
		tran.db.address_verification_data = rs.getString(109);
		tran.db.address_verification_result = rs.getString(110);
		// The abort time keeps NULL as null, while the abort reason and state read as 0 when NULL,
		// which is how binding stores them without an abort time.
		tran.db.abort_time = rs.getTimestamp(111);
		tran.db.abort_reason = rs.getInt(112);
		tran.db.abort_state = rs.getInt(113);
		tran.db.abort_rsp_code = rs.getString(114);
		tran.db.in_req = rs.getTimestamp(115);
		tran.db.in_req_rsp = rs.getTimestamp(116);
		tran.db.in_cmp = rs.getTimestamp(117);
		tran.db.in_cmp_rsp = rs.getTimestamp(118);
		tran.db.in_adv = rs.getTimestamp(119);
		tran.db.in_adv_rsp = rs.getTimestamp(120);
		tran.db.in_rev = rs.getTimestamp(121);
		tran.db.in_rev_rsp = rs.getTimestamp(122);
		tran.db.in_recon_adv = rs.getTimestamp(123);
		tran.db.in_recon_adv_rsp = rs.getTimestamp(124);
		tran.db.in_activ_adv = rs.getTimestamp(125);
		tran.db.in_activ_adv_rsp = rs.getTimestamp(126);
		tran.db.in_notify_adv_rsp = rs.getTimestamp(127);
		tran.db.out_req = rs.getTimestamp(128);
		tran.db.out_req_rsp = rs.getTimestamp(129);
		tran.db.out_cmp = rs.getTimestamp(130);
		tran.db.out_cmp_rsp = rs.getTimestamp(131);
		tran.db.out_adv = rs.getTimestamp(132);
		tran.db.out_adv_rsp = rs.getTimestamp(133);
		tran.db.out_rev = rs.getTimestamp(134);
		tran.db.out_rev_rsp = rs.getTimestamp(135);
		tran.db.out_recon_adv = rs.getTimestamp(136);
		tran.db.out_recon_adv_rsp = rs.getTimestamp(137);
		tran.db.out_activ_adv = rs.getTimestamp(138);
		tran.db.out_activ_adv_rsp = rs.getTimestamp(139);
		tran.db.out_notify_adv = rs.getTimestamp(140);
		rs.getString(141); // unused column
		tran.db.card_seq_nr = rs.getString(142);
		// Read raw here and checked by validateTranNrPrev near the end of this method.
		tran.db.tran_nr_prev = rs.getLong(143);
		
		tran.db.sink_node_acquiring_inst = rs.getString(144);
		tran.db.sink_node_forwarding_inst = rs.getString(145);
		tran.db.fee_tran_original = rs.getDouble(146);
		tran.db.source_node_fee_original = rs.getDouble(147);
		tran.db.sink_node_fee_original = rs.getDouble(148);
		rs.getInt(149);		// unused column
		rs.getInt(150);		// unused column
		tran.db.file_update_code  = rs.getString(151);
		tran.db.file_update_name  = rs.getString(152);
		tran.db.record_id  = rs.getString(153);
		tran.db.bank_details  = rs.getString(154);
		tran.db.payee_name_and_address  = rs.getString(155);
		tran.db.payer_account = rs.getString(156);
		tran.db.icc_data_req = rs.getString(157);	
		// Held back and applied through setResponseIccData after all other fields are set.
		String icc_data_rsp_string = rs.getString(158);

		/*
		 * read structured data and save in tran object
		 */
		String structured_data_req = rs.getString(159);
		String structured_data_rsp = rs.getString(160);
        // Both structured-data columns are decrypted and converted to message form; text that
        // cannot be parsed is kept as stored.
        tran.db.structured_data_req = processStructuredDataAfterRetrieval(tran, structured_data_req);
        tran.db.structured_data_rsp = processStructuredDataAfterRetrieval(tran, structured_data_rsp);

		tran.db.card_product = rs.getString(161);
		tran.db.source_node_original_node = rs.getString(162);
		tran.db.source_node_original_key = rs.getString(163);
		
		tran.db.card_verification_result = rs.getString(164);
		tran.db.secure_3d_result = rs.getString(165);
		tran.db.desensitized_track1 = rs.getString(166);
		tran.db.source_node_amount_impact = rs.getDouble(167);
		tran.db.sink_node_amount_impact = rs.getDouble(168);
		tran.db.amount_tran_impact = rs.getDouble(169);
		tran.db.orig_auth_date_settle_req = rs.getString(170);
		tran.db.orig_auth_date_settle_rsp = rs.getString(171);
		tran.db.issuer_network_id = rs.getString(172);
		tran.db.ucaf_data_req = rs.getString(173);
		tran.db.extended_tran_type = rs.getString(174);
		tran.db.from_account_type_qualifier = rs.getString(175);
		tran.db.to_account_type_qualifier = rs.getString(176);
		tran.db.acquirer_network_id = rs.getString(177);
		tran.db.sink_node_card_acceptor_id = rs.getString(178);
		tran.db.source_node_batch_settlement_date = rs.getTimestamp(179);
		tran.db.sink_node_batch_settlement_date = rs.getTimestamp(180);
		tran.db.pan_encrypted = rs.getString(181);
		tran.db.pan_reference = rs.getString(182);
		tran.db.customer_id = rs.getString(183);
		// Column 184 is skipped here on purpose and read after column 202.
		tran.db.amount_tran_pre_auth = rs.getDouble(185);
		tran.db.sink_node_amount_tran_pre_auth = rs.getDouble(186);
		tran.db.fee_tran_pre_auth = rs.getDouble(187);
		tran.db.sink_node_fee_tran_pre_auth = rs.getDouble(188);
		tran.db.network_id_actual = rs.getString(189);
		tran.db.network_program_id_actual = rs.getString(190);
		tran.db.network_fee_actual = rs.getDouble(191);
		// The persisted short is converted back to its enum constant; binding writes it with
		// getPersistedValue.
		tran.db.credit_debit_conversion = EConversionType.constantForPersistedValue(rs.getShort(192));
		
        tran.db.sink_node_card_acceptor_term_id = rs.getString(193);
        tran.db.extended_card_acceptor_term_id = rs.getString(194);
        tran.db.extended_card_acceptor_id = rs.getString(195);
        // Only a stored 1 counts as suspended; NULL reads as 0, which is what binding stores for
        // false.
        tran.db.suspended  = (rs.getInt(196) == 1);
        tran.db.customer_tran_nr = rs.getLong(197);
		// Binding stores zero or negative numbers as NULL, so they read back as -1; for example a
		// stored 0 comes back as -1.
		if (rs.wasNull()) {
			tran.db.customer_tran_nr = -1;
		}
        tran.db.external_tran_nr_next = rs.getLong(198);
		if (rs.wasNull()) {
			tran.db.external_tran_nr_next = -1;
		}
        tran.db.card_acceptor_phone_nr = rs.getString(199);
        tran.db.dcc_status_code = rs.getString(200);
        // Read through putCorrelationId, while binding writes the correlation_id field directly to
        // parameter 201.
        tran.db.putCorrelationId(rs.getString(201));
        tran.db.completion_state = rs.getInt(202);

        // extended data is applied last, as it falls back on the actual network values read above
		String extended_data_string = rs.getString(184);
		processExtendedDataAfterRetrieval(tran, extended_data_string);

        // With an encrypted PAN present, column 52 holds the masked form written during insert; it
        // is cached as masked_pan and the clear PAN is decrypted into tran.db.pan.
        if (tran.db.pan_encrypted != null) {
        	tran.mem.masked_pan = tran.db.pan;
        	tran.db.pan = Config.encryption_manager.decryptPan(tran.db.pan_encrypted );
        }

        tran.setResponseIccData(icc_data_rsp_string);
        // Reset so a later update binds NULL to parameter 218, which reads this field.
        tran.mem.source_node_original_tran_nr = -1;
		validateTranNrPrev(tran);
		// A zero next number is treated as absent and stored as -1.
		if(tran.db.tran_nr_next == 0)
			tran.db.tran_nr_next = -1;

		// a blank PAN is treated as absent
		String s = tran.db.pan;
		// Binding writes an empty string for a null PAN, so this check turns that value back into
		// null.
		if(s != null && s.trim().equals("")) {
			tran.db.pan = null;
		}
		
		// Fixed widths: auth_id_rsp 6, terminal id 8, acceptor id 15, name/location 40, payee 25,
		// service station 73, sponsor bank 8, bank details 31.
		tran.db.auth_id_rsp = padToFixedWidth(tran.db.auth_id_rsp, 6);
		tran.db.card_acceptor_term_id = padToFixedWidth(tran.db.card_acceptor_term_id, 8);
		tran.db.card_acceptor_id_code = padToFixedWidth(tran.db.card_acceptor_id_code, 15);
		tran.db.card_acceptor_name_loc = padToFixedWidth(tran.db.card_acceptor_name_loc, 40);
		tran.db.payee = padToFixedWidth(tran.db.payee, 25);
		tran.db.service_station_data = padToFixedWidth(tran.db.service_station_data, 73);
		tran.db.sponsor_bank = padToFixedWidth(tran.db.sponsor_bank, 8);
		tran.db.bank_details = padToFixedWidth(tran.db.bank_details, 31);
		
		// Runs last, after every db field, including the decrypted PAN, is in place.
		tran.sdh.processAfterRetrieval();
    }
    //-------------------------------------------------------------------------------------------
    private void bindTranToStatementParameters(CallableStatement stmt, Tran tran, boolean insert)
		throws SQLException, XTmPanEncryptionError, XTmTranDataCryptographicError, XXmlValidationFailed
    {
		// Holds the value bound to column 52: the clear PAN, or its masked form when sensitive
		// data is encrypted.
		String pan;
		// Worked out once so column 52 and the structured-data columns use the same decision.
		boolean encrypt_sensitive_data = shouldEncryptSensitiveData(tran);
        
		stmt.setLong(1, tran.db.tran_nr);
		// Parameter 2 is always 1; the loader reads column 2 and ignores it.
		stmt.setInt(2, 1);
		stmt.setInt(3, tran.db.state);
		stmt.setInt(4, tran.db.msg_class);
		stmt.setInt(5, tran.db.msg_type);
		stmt.setInt(6, tran.db.draft_capture);
		stmt.setInt(7, tran.db.stand_in);
		if (tran.db.source_node == null)
			stmt.setString(8, NIL_STRING);
		else
			stmt.setString(8, tran.db.source_node);
		if (tran.db.source_node_key == null)
			stmt.setString(9, NIL_STRING);
		else
			stmt.setString(9, tran.db.source_node_key);
		stmt.setString(10, tran.db.source_node_sys_trace);
		stmt.setInt(11, tran.db.source_node_settlement_entity);
		stmt.setInt(12, tran.db.source_node_batch);
		// The boolean is stored as 1 or 0, but the loader discards column 13, so it is not
		// restored on reload; the same holds for column 35.
		stmt.setInt(13, tran.db.source_node_batch_exception ? 1 : 0);
		stmt.setString(14, tran.db.source_node_date_settlement);
		// Every amount in this block passes through getDouble, so Double.MIN_VALUE is stored as
		// 0.0.
		stmt.setDouble(15, getDouble(tran.db.source_node_amount_requested));
		stmt.setDouble(16, getDouble(tran.db.source_node_amount_approved));
		stmt.setDouble(17, getDouble(tran.db.source_node_amount_final));
		stmt.setDouble(18, getDouble(tran.db.source_node_cash_requested));
		stmt.setDouble(19, getDouble(tran.db.source_node_cash_approved));
		stmt.setDouble(20, getDouble(tran.db.source_node_cash_final));
		stmt.setDouble(21, getDouble(tran.db.source_node_fee_net));
		stmt.setDouble(22, getDouble(tran.db.source_node_fee_proc));
		stmt.setString(23, tran.db.source_node_currency_code);
		stmt.setString(24, tran.db.source_node_conversion_rate);
		stmt.setString(25, tran.db.source_node_date_conversion);
		stmt.setString(26, tran.db.source_node_original_data);
		stmt.setString(27, tran.db.source_node_echo_data);
		stmt.setString(28, tran.db.source_node_additional_data);
		if (tran.db.sink_node == null)
			stmt.setString(29, NIL_STRING);
		else
			stmt.setString(29, tran.db.sink_node);
		stmt.setString(30, tran.db.sink_node_req_sys_trace);
		stmt.setString(31, tran.db.sink_node_rev_sys_trace);
		stmt.setString(32, tran.db.sink_node_adv_sys_trace);
		stmt.setInt(33, tran.db.sink_node_settlement_entity);
		stmt.setInt(34, tran.db.sink_node_batch);
		stmt.setInt(35, tran.db.sink_node_batch_exception ? 1 : 0);
		stmt.setString(36, tran.db.sink_node_date_settlement);
		stmt.setDouble(37, getDouble(tran.db.sink_node_amount_requested));
		stmt.setDouble(38, getDouble(tran.db.sink_node_amount_approved));
		stmt.setDouble(39, getDouble(tran.db.sink_node_amount_final));
		stmt.setDouble(40, getDouble(tran.db.sink_node_cash_requested));
		stmt.setDouble(41, getDouble(tran.db.sink_node_cash_approved));
		stmt.setDouble(42, getDouble(tran.db.sink_node_cash_final));
		stmt.setDouble(43, getDouble(tran.db.sink_node_fee_net));
		stmt.setDouble(44, getDouble(tran.db.sink_node_fee_proc));
		stmt.setString(45, tran.db.sink_node_currency_code);
		stmt.setString(46, tran.db.sink_node_conversion_rate);
		stmt.setString(47, tran.db.sink_node_date_conversion);
		stmt.setString(48, tran.db.sink_node_original_data);
		stmt.setString(49, tran.db.sink_node_echo_data);
		if (tran.db.control_node == null)
			stmt.setString(50, NIL_STRING);
		else
			stmt.setString(50, tran.db.control_node);
		stmt.setString(51, tran.db.totals_group);
		pan = tran.db.pan;
		if ( insert )
		{
	        try
	        {
				// The reference is an HMAC-SHA256 digest from the encryption manager and is
				// computed on insert whether or not encryption applies; any failure here or in
				// encryption becomes XTmPanEncryptionError.
				tran.db.pan_reference  = 
					Config.encryption_manager.getPanReference(tran.db.pan, 
							EncryptionManager.DigestAlgorithm.HMAC_SHA256);
	
	    		if ( tran.db.pan != null && encrypt_sensitive_data ) {
	    			tran.db.pan_encrypted  = Config.encryption_manager.encryptPan(tran.db.pan );
	    			// The system setting picks between replacing the whole PAN with "*" and the
	    			// partial mask from FieldSensitizerPan.
	    			if( SystemProperties.shouldMaskPanCompletely()) {
	    				pan = "*";	    				
	    			} else {
	    				pan  = FieldSensitizerPan.maskOutPan(tran.db.pan);	    				
	    			}
	    			// Cached so update binds the same masked value without masking again.
	    			tran.mem.masked_pan = pan;
	    		}
	        }
	        catch(Exception x)
	        {
	        	throw new XTmPanEncryptionError(tran, x);  
	        }
		}
		else
		{
	        if ( encrypt_sensitive_data ) 
		    {
	        	// A cached mask wins; otherwise the mask is rebuilt with the same rule as on
	        	// insert.
	        	if ( tran.mem.masked_pan != null) {
	        		pan  = tran.mem.masked_pan;
	        	} else if( SystemProperties.shouldMaskPanCompletely()) {
    				pan = "*";	    				
    			} else {
    				pan  = FieldSensitizerPan.maskOutPan(tran.db.pan);	    				
    			}
		    }
		}
		// A null PAN is stored as an empty string, which the loader maps back to null.
		stmt.setString(52, tran.db.pan == null ? "" : pan);
		stmt.setString(53, tran.db.tran_type);
		stmt.setString(54, tran.db.from_account);
		stmt.setString(55, tran.db.to_account);
		stmt.setDouble(56, getDouble(tran.db.amount_tran_requested));
		stmt.setDouble(57, getDouble(tran.db.amount_tran_approved));
		stmt.setDouble(58, getDouble(tran.db.amount_tran_final));
		stmt.setDouble(59, getDouble(tran.db.amount_cash_requested));
		stmt.setDouble(60, getDouble(tran.db.amount_cash_approved));
		stmt.setDouble(61, getDouble(tran.db.amount_cash_final));
		stmt.setString(62, tran.db.gmt_date_time);
		stmt.setString(63, tran.db.time_local);
		stmt.setString(64, tran.db.date_local);
		stmt.setString(65, tran.db.expiry_date);
		stmt.setString(66, tran.db.merchant_type);
		stmt.setString(67, tran.db.pos_entry_mode);
		stmt.setString(68, tran.db.pos_condition_code);
		stmt.setString(69, tran.db.pos_pin_capture_code);
		stmt.setString(70, tran.db.auth_id_rsp_length);
		stmt.setDouble(71, getDouble(tran.db.fee_tran_net));
		stmt.setDouble(72, getDouble(tran.db.fee_tran_proc));
		stmt.setString(73, tran.db.acquiring_inst);
		stmt.setString(74, tran.db.forwarding_inst);
		stmt.setString(75, tran.db.desensitized_track2);
		stmt.setString(76, tran.db.ret_ref_no);
		stmt.setString(77, tran.db.auth_id_rsp);
		stmt.setString(78, tran.db.rsp_code_req_rsp);
		stmt.setString(79, tran.db.rsp_code_cmp);
		stmt.setString(80, tran.db.rsp_code_rev);
		stmt.setString(81, tran.db.service_restriction_code);
		stmt.setString(82, tran.db.card_acceptor_term_id);
		stmt.setString(83, tran.db.card_acceptor_id_code);
		stmt.setString(84, tran.db.card_acceptor_name_loc);
		stmt.setString(85, tran.db.additional_rsp_data);
		stmt.setString(86, tran.db.currency_code_tran);
		setNullableDouble(stmt, 87, tran.db.amount_available);
		setNullableDouble(stmt, 88, tran.db.ledger_balance);
		stmt.setString(89, tran.db.auth_life_cycle);
		stmt.setString(90, tran.db.authorizing_inst);
		stmt.setString(91, tran.db.extended_payment_code);
		stmt.setString(92, tran.db.payee);
		stmt.setString(93, tran.db.receiving_inst);
		stmt.setString(94, tran.db.account_id_1);
		stmt.setString(95, tran.db.account_id_2);
		stmt.setString(96, tran.db.pos_data_code);
		stmt.setString(97, tran.db.pos_data);
		stmt.setString(98, tran.db.service_station_data);
		stmt.setString(99, tran.db.auth_reason);
		stmt.setString(100, tran.db.auth_type);
		stmt.setString(101, tran.db.check_data);
		stmt.setString(102, tran.db.msg_reason_code_req_in);
		stmt.setString(103, tran.db.msg_reason_code_req_out);
		stmt.setString(104, tran.db.msg_reason_code_rev);
		stmt.setString(105, tran.db.msg_reason_code_adv);
		stmt.setString(106, tran.db.terminal_owner);
		stmt.setString(107, tran.db.pos_geographic_data);
		stmt.setString(108, tran.db.sponsor_bank);
		stmt.setString(109, tran.db.address_verification_data);
		stmt.setString(110, tran.db.address_verification_result);
		// The four abort fields are bound together only when abort_time is set; otherwise all four
		// are NULL even if reason, state or code have values.
		if (tran.db.abort_time != null)
		{
			stmt.setTimestamp(111, tran.db.abort_time);
			stmt.setInt(112, tran.db.abort_reason);
			stmt.setInt(113, tran.db.abort_state);
			stmt.setString(114, tran.db.abort_rsp_code);
		}
		else
		{
			stmt.setNull(111, Types.TIMESTAMP);
			stmt.setNull(112, Types.INTEGER);
			stmt.setNull(113, Types.INTEGER);
			stmt.setNull(114, Types.VARCHAR);
		}
		stmt.setTimestamp(115, tran.db.in_req);
		stmt.setTimestamp(116, tran.db.in_req_rsp);
		stmt.setTimestamp(117, tran.db.in_cmp);
		stmt.setTimestamp(118, tran.db.in_cmp_rsp);
		stmt.setTimestamp(119, tran.db.in_adv);
		stmt.setTimestamp(120, tran.db.in_adv_rsp);
		stmt.setTimestamp(121, tran.db.in_rev);
		stmt.setTimestamp(122, tran.db.in_rev_rsp);
		stmt.setTimestamp(123, tran.db.in_recon_adv);
		stmt.setTimestamp(124, tran.db.in_recon_adv_rsp);
		stmt.setTimestamp(125, tran.db.in_activ_adv);
		stmt.setTimestamp(126, tran.db.in_activ_adv_rsp);
		stmt.setTimestamp(127, tran.db.in_notify_adv_rsp);
		stmt.setTimestamp(128, tran.db.out_req);
		stmt.setTimestamp(129, tran.db.out_req_rsp);
		stmt.setTimestamp(130, tran.db.out_cmp);
		stmt.setTimestamp(131, tran.db.out_cmp_rsp);
		stmt.setTimestamp(132, tran.db.out_adv);
		stmt.setTimestamp(133, tran.db.out_adv_rsp);
		stmt.setTimestamp(134, tran.db.out_rev);
		stmt.setTimestamp(135, tran.db.out_rev_rsp);
		stmt.setTimestamp(136, tran.db.out_recon_adv);
		stmt.setTimestamp(137, tran.db.out_recon_adv_rsp);
		stmt.setTimestamp(138, tran.db.out_activ_adv);
		stmt.setTimestamp(139, tran.db.out_activ_adv_rsp);
		stmt.setTimestamp(140, tran.db.out_notify_adv);
		stmt.setString(141, null);  // unused column
		stmt.setString(142, tran.db.card_seq_nr);
		
		// Parameter 143 carries the previous-number link only for transactions that join the
		// next/previous chain; insert sends the source node's original number and update sends
		// tran_nr_prev, with -1 sent as NULL in both.
		if(tran.shouldAppendToDbNextPrevTranChain()) {
			if(insert) {
				if(tran.mem.source_node_original_tran_nr == -1)
					stmt.setNull(143, Types.BIGINT);
				else
					stmt.setLong(143, tran.mem.source_node_original_tran_nr);
			} else {
				if(tran.db.tran_nr_prev == -1)
					stmt.setNull(143, Types.BIGINT);
				else
					stmt.setLong(143, tran.db.tran_nr_prev);				
			}
		} else {
			stmt.setNull(143, Types.BIGINT);
		}
		
		stmt.setString(144, tran.db.sink_node_acquiring_inst);
		stmt.setString(145, tran.db.sink_node_forwarding_inst);
		stmt.setDouble(146, getDouble(tran.db.fee_tran_original));
		stmt.setDouble(147, getDouble(tran.db.source_node_fee_original));
		stmt.setDouble(148, getDouble(tran.db.sink_node_fee_original));
		stmt.setString(149, null); // unused column
		stmt.setString(150, null); // unused column
		stmt.setString(151, tran.db.file_update_code);
		stmt.setString(152, tran.db.file_update_name);
		stmt.setString(153, tran.db.record_id );
		stmt.setString(154, tran.db.bank_details );
		stmt.setString(155, tran.db.payee_name_and_address);
		stmt.setString(156, tran.db.payer_account);

		/*
		 * ICC data is bound as a CLOB object instead of a String
		 */
		stmt.setObject(157, tran.db.icc_data_req, java.sql.Types.CLOB);
		// The response ICC data is taken as a string from the Tran and bound as a CLOB like the
		// request.
		stmt.setObject(158, tran.getResponseIccDataString(), java.sql.Types.CLOB);

		// Both structured-data strings are converted for storage, encrypted when
		// encrypt_sensitive_data is true.
		String structured_data_req = processStructuredDataBeforeStoring(tran, tran.db.structured_data_req, encrypt_sensitive_data);
		String structured_data_rsp = processStructuredDataBeforeStoring(tran, tran.db.structured_data_rsp, encrypt_sensitive_data);
		stmt.setObject(159, structured_data_req, java.sql.Types.CLOB);
		stmt.setObject(160, structured_data_rsp, java.sql.Types.CLOB);

		stmt.setString(161, tran.db.card_product);
		stmt.setString(162, tran.db.source_node_original_node);
		stmt.setString(163, tran.db.source_node_original_key);
		
		stmt.setString(164, tran.db.card_verification_result);
		stmt.setString(165, tran.db.secure_3d_result);
		stmt.setString(166, tran.db.desensitized_track1 );
		
		stmt.setDouble(167, getDouble(tran.db.source_node_amount_impact));
		stmt.setDouble(168, getDouble(tran.db.sink_node_amount_impact));
		stmt.setDouble(169, getDouble(tran.db.amount_tran_impact));
		stmt.setString(170, tran.db.orig_auth_date_settle_req);
		stmt.setString(171, tran.db.orig_auth_date_settle_rsp);
		stmt.setString(172, tran.db.issuer_network_id);
        
        // A null UCAF value is bound as an explicit VARCHAR NULL.
        if (tran.db.ucaf_data_req == null)
            stmt.setNull(173, Types.VARCHAR);
        else 
            stmt.setString(173, tran.db.ucaf_data_req);

		stmt.setString(174, tran.db.extended_tran_type);
		stmt.setString(175, tran.db.from_account_type_qualifier);
		stmt.setString(176, tran.db.to_account_type_qualifier);
		stmt.setString(177, tran.db.acquirer_network_id);
		stmt.setString(178, tran.db.sink_node_card_acceptor_id);
		stmt.setTimestamp(179, tran.db.source_node_batch_settlement_date);
		stmt.setTimestamp(180, tran.db.sink_node_batch_settlement_date);
		stmt.setString(181, tran.db.pan_encrypted);
		stmt.setString(182, tran.db.pan_reference);
		stmt.setString(183, tran.db.customer_id);
        // Extended data that serialises to blank text is stored as a NULL CLOB.
        String extended_data_str = processExtendedDataBeforeStoring(tran);
        if (extended_data_str == null) {
            stmt.setNull(184,java.sql.Types.CLOB);
        } else {
            stmt.setString(184, extended_data_str);
        }
		// The pre-auth amounts are bound directly, without the getDouble mapping used for other
		// amounts.
		stmt.setDouble(185, tran.db.amount_tran_pre_auth);
		stmt.setDouble(186, tran.db.sink_node_amount_tran_pre_auth);
		stmt.setDouble(187, tran.db.fee_tran_pre_auth);
		stmt.setDouble(188, tran.db.sink_node_fee_tran_pre_auth);
		
		// The actual network fields are bound only when a network id exists; then
		// credit_debit_conversion must not be null, since its persisted value is read.
		if (tran.db.network_id_actual != null) {
			stmt.setString(189, tran.db.network_id_actual);
			stmt.setString(190, tran.db.network_program_id_actual);
			stmt.setDouble(191, getDouble(tran.db.network_fee_actual));
			stmt.setShort(192, tran.db.credit_debit_conversion.getPersistedValue());
		} else {
			stmt.setNull(189, Types.VARCHAR);
			stmt.setNull(190, Types.VARCHAR);
			stmt.setNull(191, Types.DOUBLE);
			stmt.setNull(192, Types.TINYINT);
		}
        stmt.setString(193, tran.db.sink_node_card_acceptor_term_id);
        stmt.setString(194, tran.db.extended_card_acceptor_term_id);
        stmt.setString(195, tran.db.extended_card_acceptor_id);
		// In insert mode 143 already has an input value, so registering it as output makes it an
		// in/out parameter; 203 takes source-side retention data on insert and sink-side on
		// update.
		if (insert) {
			stmt.registerOutParameter(143, Types.BIGINT);
            stmt.setString(203, tran.db.source_node_retention_data);
		} else {
            stmt.setString(203, tran.db.sink_node_retention_data);
		}
		// false is stored as NULL, which the loader reads as 0 and so as false.
		if(!tran.db.suspended)
			stmt.setNull(196, Types.INTEGER);
		else
			stmt.setInt(196, 1);
		// Zero or negative numbers are stored as NULL and come back as -1 on reload.
		if(tran.db.customer_tran_nr <= 0)
			stmt.setNull(197, Types.BIGINT);
		else
			stmt.setLong(197, tran.db.customer_tran_nr);
		if(tran.db.external_tran_nr_next <= 0)
			stmt.setNull(198, Types.BIGINT);
		else
			stmt.setLong(198, tran.db.external_tran_nr_next);
		stmt.setString(199, tran.db.card_acceptor_phone_nr);
		stmt.setString(200, tran.db.dcc_status_code);
        stmt.setString(201, tran.db.correlation_id);
        stmt.setInt(202, tran.db.completion_state);
        
		// Fills parameters 204 to 212 with the normalization leg codes.
		bindLegsToStatementParameters(stmt, tran);
		
		// The baseline state is passed so the procedure sees the same before-state the leg codes
		// were computed from.
		stmt.setInt(213, tran.mem.original_state);
		
	
		// Builds two comma-joined name lists: control nodes in state 97 go to 214 and those in a
		// final state to 215; for names N1 and N2 in state 97 and "X,Y" final, 214 is "N1,N2" and
		// 215 is "X\,Y".
		if (tran.db.notification_trans != null) {
			
			StringBuilder control_nodes_state_97_buf = new StringBuilder();
			StringBuilder control_nodes_completed_buf = new StringBuilder();

			boolean first_97_item = true; 
			boolean first_completed_item = true;
			for (NotificationTran notification_tran : tran.db.notification_trans) {
				
				int state = notification_tran.getState();
				// Notifications in any other state are left out of both lists.
				if (Tran.State.isFinalState(state) || state == 97) {

					// escape backslashes and commas so the names can be joined with commas
					String control_node_name = notification_tran.getControlNodeName();
					// Backslashes are escaped before commas; in the other order the backslash
					// added before a comma would be doubled as well.
					control_node_name = control_node_name.replace("\\", "\\\\");
					control_node_name = control_node_name.replace(",", "\\,");
					
					if (state == 97) {
						if (first_97_item) {
							control_nodes_state_97_buf.append(control_node_name);
							first_97_item = false;
						} else {
							control_nodes_state_97_buf.append(",");
							control_nodes_state_97_buf.append(control_node_name);
						}
					} else {
						if (first_completed_item) {
							control_nodes_completed_buf.append(control_node_name);
							first_completed_item = false;
						} else {
							control_nodes_completed_buf.append(",");
							control_nodes_completed_buf.append(control_node_name);
						}
					}
				}
			}

			String control_nodes_state_97;
			// An empty list is bound as NULL rather than an empty string.
			if (control_nodes_state_97_buf.length() <= 0) {
				control_nodes_state_97 = null;
			} else {
				control_nodes_state_97 = control_nodes_state_97_buf.toString();
			}
			String control_nodes_completed;
			if (control_nodes_completed_buf.length() <= 0) {
				control_nodes_completed = null;
			} else {
				control_nodes_completed = control_nodes_completed_buf.toString();
			}
 
			stmt.setString(214, control_nodes_state_97);
			stmt.setString(215, control_nodes_completed);
		} else {
			stmt.setNull(214, Types.VARCHAR);
			stmt.setNull(215, Types.VARCHAR);
		}
		
		// With no transaction reference 216 is NULL; otherwise the reference's matching-references
		// string is bound.
		TransactionReference tran_ref = tran.db.getTranReference();
		if (tran_ref == null) {
			stmt.setNull(216, Types.VARCHAR);
		} else {
			stmt.setString(216, tran_ref.getMatchingReferences());
		}
		
		// The boxed value is unboxed only after the null check.
		Integer orig_tran_completion_state = tran.mem.original_tran_completion_state;
		if (orig_tran_completion_state == null) {
			stmt.setNull(217, Types.INTEGER);
		} else {
			stmt.setInt(217, orig_tran_completion_state);
		}
		
		// -1 means no source-side original number and is bound as NULL.
		if(tran.mem.source_node_original_tran_nr == -1)
			stmt.setNull(218, Types.BIGINT);
		else
			stmt.setLong(218, tran.mem.source_node_original_tran_nr);
		
		// Counting runs during binding, before execute, so it happens even when the later execute
		// fails.
		doFinalTranProcessingBeforeStoring(tran);
    }

	//--------------------------------------------------------------------------
	//	Do final transaction processing before storage
	//--------------------------------------------------------------------------
	private void doFinalTranProcessingBeforeStoring(Tran tran)
	{
		//---------------------------------------------------
		//	Count the transaction; any failure is only recorded as an event
		//---------------------------------------------------
		try {
			// Throwable is caught, so any counting failure, including an Error, is only recorded
			// with the transaction number and never stops the store.
			Config.tran_count_mgr.countTransaction(new TransactionData(new AuthorizingTranProxy(tran), tran.msg));
		} catch (Throwable e) {
			EventRecorder.recordEvent(new TranmgrTransactionCountingError(new AContext[]
			{ new ExceptionContext(e) }, new Object[]
			{ Long.toString(tran.db.tran_nr) }));
		}
	}
    //----------------------------------------------------------------------------------------
    private void bindLegsToStatementParameters(CallableStatement stmt, Tran tran)
    	throws SQLException
    {
		// Each leg starts null and is set only when the state moves from mem.original_state to
		// db.state across a threshold and the matching message timestamps are present; later
		// blocks overwrite earlier ones, so the last matching rule wins.
		Integer source_req_or_adv_leg = null;
		Integer source_cmp_leg = null;
		Integer sink_req_leg = null;
		Integer sink_cmp_leg = null;
		Integer sink_adv_leg = null;
		Integer sink_rev_leg = null;
		
		
		// inbound requests and advices
		if(tran.db.in_req != null)
		{
			// A request whose outbound response was seen counts as completed when the state leaves
			// 0 or 1; with no inbound response it counts as timed out when the state reaches 2 or
			// more from below 2.
			if( tran.db.out_req_rsp != null )
			{
				if( tran.mem.original_state <= 1 && tran.db.state > 1 )
				{
					source_req_or_adv_leg = NormalizationLegs._1_COMPLETED;
				}
			}
			else if( tran.db.in_req_rsp == null && tran.mem.original_state < 2 && tran.db.state >= 2 )	
			{
				source_req_or_adv_leg = NormalizationLegs._2_TIMED_OUT;
			}
		}
		
		// inbound completions
		if(tran.db.in_cmp != null && tran.mem.original_state <= 2 && tran.db.state > 2)
		{
			// States of 100 and above count as aborted in every block below.
			if(tran.db.state >= 100)
			{
				source_cmp_leg = NormalizationLegs._3_ABORTED; 
			}
			else if( tran.db.out_cmp_rsp != null)
			{
				source_cmp_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// inbound advices
		if(tran.db.in_adv != null && tran.mem.original_state < 4 && tran.db.state >= 4)
		{
			if(tran.db.state >= 100)
			{
				source_req_or_adv_leg = NormalizationLegs._3_ABORTED; 
			}
			else if( tran.db.out_adv_rsp != null)
			{
				source_req_or_adv_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// inbound reversals
		if(tran.db.in_rev != null && tran.mem.original_state < 4 && tran.db.state >= 4)
		{
			if(tran.db.state >= 100)
			{
				source_req_or_adv_leg = NormalizationLegs._3_ABORTED; 
			}
			else if( tran.db.out_rev_rsp != null)
			{
				source_req_or_adv_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// inbound reconciliation advices
		if(tran.db.in_recon_adv != null && tran.mem.original_state < 6 && tran.db.state >= 6)
		{
			if(tran.db.state >= 100)
			{
				source_req_or_adv_leg = NormalizationLegs._3_ABORTED; 
			}
			else if( tran.db.out_recon_adv_rsp != null)
			{
				source_req_or_adv_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// outbound auth requests
		if(tran.db.out_req != null && tran.mem.original_state <= 1 && tran.db.state > 1)
		{
			// State 4, or state 5 with a conceptual-timeout reversal, counts as timed out;
			// otherwise a response means completed, states 2, 98 and 99 mean timed out, and
			// anything else leaves the leg null.
			if(tran.db.state != 4 && (tran.db.state != 5 || !tran.db.conceptual_timeout_rev_indicated))
			{
				if( tran.db.in_req_rsp != null)
					sink_req_leg = NormalizationLegs._1_COMPLETED;
				else if(tran.db.state == 2 || tran.db.state == 98 || tran.db.state == 99)
					sink_req_leg = NormalizationLegs._2_TIMED_OUT;
			}
			else
				sink_req_leg = NormalizationLegs._2_TIMED_OUT;
		}
		// outbound completion requests
		if(tran.db.out_cmp !=null && tran.mem.original_state == 3 && tran.db.state > 3)
		{
			if(tran.db.state >= 100)
			{
				sink_cmp_leg = NormalizationLegs._3_ABORTED;
				// Aborting the completion also aborts the advice leg when an advice trace number
				// exists.
				if(tran.db.sink_node_adv_sys_trace!=null)
					sink_adv_leg = NormalizationLegs._3_ABORTED;
			}
			else if( tran.db.in_cmp_rsp != null)
			{
				sink_cmp_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// outbound advices
		if(tran.db.out_adv !=null && tran.mem.original_state <= 5 && tran.db.state > 5)
		{
			if(tran.db.state >= 100)
			{
				sink_adv_leg = NormalizationLegs._3_ABORTED;
			}
			else if( tran.db.in_adv_rsp != null)
			{
				sink_adv_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// outbound reversal
		if(tran.db.out_rev !=null && tran.mem.original_state <= 4 && tran.db.state > 4)
		{
			if(tran.db.state >= 100)
			{
				sink_rev_leg = NormalizationLegs._3_ABORTED; 
				// For draft capture 2 the advice leg is not aborted together with the reversal.
				if(tran.db.sink_node_adv_sys_trace!=null && tran.db.draft_capture != 2)
					sink_adv_leg = NormalizationLegs._3_ABORTED;
			}
			else if( tran.db.in_rev_rsp != null)
			{
				sink_rev_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// outbound reconciliation advices
		if(tran.db.out_recon_adv !=null && tran.mem.original_state <= 6 && tran.db.state > 6)
		{
			if(tran.db.state >= 100)
			{
				sink_adv_leg = NormalizationLegs._3_ABORTED;
			}
			else if( tran.db.in_recon_adv_rsp != null)
			{
				sink_adv_leg = NormalizationLegs._1_COMPLETED;
			}
		}
		// put messages in store and forward
		if(tran.mem.original_state <  3 && tran.db.state >= 3 && tran.db.state < 97)
		{
			if(tran.db.state == 3)
				sink_cmp_leg = NormalizationLegs._4_IN_STOREANDFORWARD;
			// The else belongs to the inner draft-capture test, so with no advice trace number the
			// advice leg is left unchanged here.
			if(tran.db.sink_node_adv_sys_trace != null)
				if ( tran.db.draft_capture == 2 && tran.db.sink_node_rev_sys_trace != null && tran.db.msg_type != 256)
					sink_adv_leg = NormalizationLegs._5_COMPLETED_NO_MSGS;
				else
					sink_adv_leg = NormalizationLegs._4_IN_STOREANDFORWARD;
			if( tran.db.sink_node_rev_sys_trace != null)
				sink_rev_leg = NormalizationLegs._4_IN_STOREANDFORWARD;
		}
		
		// draft capture mode 2
		if(tran.db.draft_capture == 2)
		{
			// For draft capture 2 a class-2 message with an advice trace number, coming from a
			// baseline of 2 or lower, completes without sending messages.
			if(tran.mem.original_state <= 2 && tran.db.msg_class == 2 && 
					tran.db.sink_node_adv_sys_trace != null)
				sink_adv_leg = NormalizationLegs._5_COMPLETED_NO_MSGS;

			else if ( tran.mem.original_state < 98 && tran.db.state == 98 )
			{
				// On entering state 98 the reversal leg completes when an advice trace exists;
				// without one it completes if the baseline was 4, or completes without messages
				// unless the baseline was 97.
				if ( tran.db.sink_node_adv_sys_trace != null )
				{
					if ( tran.db.sink_node_rev_sys_trace != null )
						sink_rev_leg = NormalizationLegs._1_COMPLETED;
				}
				else if ( tran.db.sink_node_rev_sys_trace != null )
				{
					if ( tran.mem.original_state == 4 )
						sink_rev_leg = NormalizationLegs._1_COMPLETED;
					else if ( tran.mem.original_state != 97 )
						sink_rev_leg = NormalizationLegs._5_COMPLETED_NO_MSGS;
				}
			}
		}
		
		// transition into state 99: legs that never sent a message are marked complete
		if( tran.mem.original_state < 99 && tran.db.state == 99 )
		{
			// Reversal and advice legs whose messages were never sent are marked complete without
			// messages.
			if ( tran.db.sink_node_rev_sys_trace != null && tran.db.out_rev == null) 
				sink_rev_leg = NormalizationLegs._5_COMPLETED_NO_MSGS;
			if ( tran.db.sink_node_adv_sys_trace != null && tran.db.out_adv == null && tran.db.out_recon_adv==null )
				sink_adv_leg = NormalizationLegs._5_COMPLETED_NO_MSGS;
		}
	
		// -1 tells the procedure no leg changed and -2 that at least one did; for example any
		// timed-out request leg makes it -2.
		Long tran_legs_nr = new Long(-1);
		if (source_req_or_adv_leg != null ||
			source_cmp_leg != null ||
			sink_req_leg != null ||
			sink_cmp_leg != null ||
			sink_adv_leg != null ||
			sink_rev_leg != null) {
			tran_legs_nr = new Long(-2);
		}
		
        // The legs partition is read from the shared partition info at binding time.
        stmt.setString(204, getTranViewPartitionTableInfo().getCurrentTranLegsPartition());
		setLegStmt(stmt, 205, tran_legs_nr);
		setLegStmt(stmt, 206, source_req_or_adv_leg);
		setLegStmt(stmt, 207, source_cmp_leg);
		setLegStmt(stmt, 208, sink_req_leg);
		setLegStmt(stmt, 209, sink_cmp_leg);
		setLegStmt(stmt, 210, sink_adv_leg);
		setLegStmt(stmt, 211, sink_rev_leg);
		setLegStmt(stmt, 212, (Integer)null);	// always bound as null
    }
    //----------------------------------------------------------------------------------------
    private void setLegStmt(CallableStatement stmt, int parameter, Long value) throws SQLException
    {
		// A null value is bound as a typed BIGINT NULL.
		if(value != null)
			stmt.setLong(parameter, value.longValue());
		else
			stmt.setNull(parameter, Types.BIGINT);
    }
    //----------------------------------------------------------------------------------------
    private void setLegStmt(CallableStatement stmt, int parameter, Integer value) throws SQLException
    {
		// A null leg is bound as a typed INTEGER NULL.
		if(value != null)
			stmt.setInt(parameter, value.intValue());
		else
			stmt.setNull(parameter, Types.INTEGER);
    }
    
	/**
	 * Null input gives null; an encryption provider is attached only when encrypting, and the
	 * storage form also depends on isAuthorizedForPeristUntilAuth; encryption-provider errors
	 * become XTmTranDataCryptographicError with the fixed code string passed as is.
	 */
	private String processStructuredDataBeforeStoring(Tran tran, String structured_data_str, boolean encrypt_sensitive_data) throws XTmTranDataCryptographicError {
		if (structured_data_str == null) {
			return null;
		}
		
		StructuredData structured_data = null;
		String storage_str = null;
		
		try {
			structured_data = new StructuredData();

			if(encrypt_sensitive_data) {
				structured_data.setEncryptionProvider(Config.encryption_manager.getExtendedHashtableEncryptionProviderForStorage());
			}
			structured_data.fromMsgString(structured_data_str);
			
			boolean authorized = tran.db.isAuthorizedForPeristUntilAuth();
			storage_str = structured_data.toStorageString(encrypt_sensitive_data, authorized); 

		} catch(XHashtableMessageDataInconsistent e) {
			// data that cannot be parsed is kept as it is
			return structured_data_str;
		} catch(ExtendedHashtableMessage.XEncryptionProviderError e) {
			throw new XTmTranDataCryptographicError(tran, "Structured Data", "127.22", e);
		}

		return storage_str;
	}
	
	/**
	 * Unlike storing, the retrieval provider is always attached, so stored text is decrypted
	 * whether or not it was encrypted; unparseable text is returned unchanged.
	 */
	private String processStructuredDataAfterRetrieval(Tran tran, String structured_data_str) throws Exception {
		if (structured_data_str == null) {
			return null;
		}
		
		StructuredData structured_data = null;
		String return_str = null;
		
		try {
			structured_data = new StructuredData();
			structured_data.setEncryptionProvider(Config.encryption_manager.getExtendedHashtableEncryptionProviderForRetrieval());
			structured_data.fromStorageString(structured_data_str);
			return_str = structured_data.toMsgString(); 
			
		} catch(XHashtableMessageDataInconsistent e) {
			// data that cannot be parsed is kept as it is
			return structured_data_str;
		} catch(ExtendedHashtableMessage.XEncryptionProviderError e) {
			throw new XTmTranDataCryptographicError(tran, "Structured Data", "127.22", e);
		}

		return return_str;
	}
    //-------------------------------------------------------------------------------------------
    private void validateTranNrPrev(Tran tran)
    {
    	// A previous number of 0, or one equal to the transaction's own number, means no
    	// predecessor; for tran_nr 500 with tran_nr_prev 500 the result is -1.
    	if(tran.db.tran_nr_prev == 0 || tran.db.tran_nr_prev == tran.db.tran_nr)   
    		tran.db.tran_nr_prev = -1;
    }
    //-------------------------------------------------------------------------------------------
    String processExtendedDataBeforeStoring(Tran tran) throws XXmlValidationFailed {
        ExtendedData extended_data = new ExtendedData();
        extended_data.putAdditionalPosDataCode(tran.db.additional_pos_data_code);
        extended_data.putExtendedResponseCodeReqRsp(tran.db.extended_response_code_req_rsp);
        extended_data.putExtendedResponseCodeRev(tran.db.extended_response_code_rev);
        extended_data.putExtendedResponseCodeAbort(tran.db.extended_response_code_abort);
        extended_data.putControlNodeNotifications(new NotificationTrans(tran.db.notification_trans).toXmlString());
        extended_data.putTransactionReference(tran.db.tran_reference);
        extended_data.putLateResponseCode(tran.db.late_rsp_code);
        extended_data.putOriginatingRemoteAddress(tran.db.originating_remote_address);
        extended_data.putLateEchoData(tran.db.late_echo_data);
        extended_data.putLateAuthIDRsp(tran.db.late_auth_id_rsp);
        // The three flags are put only when true, so false is expressed by leaving them out.
        if(tran.db.conceptual_timeout_rev_indicated)
            extended_data.putConceptualTimeoutRevIndicated(tran.db.conceptual_timeout_rev_indicated);
        if(tran.db.rev_queued_for_conceptual_timeout)
            extended_data.putRevQueuedForConceptualTimeout(tran.db.rev_queued_for_conceptual_timeout);
        if(tran.db.track2_absent_when_removed)
            extended_data.putTrack2AbsentWhenRemoved(tran.db.track2_absent_when_removed);
        extended_data.putResubmitAdvOriginalTranNr(tran.db.resubmit_adv_original_tran_nr);
        extended_data.putCVVAuthAvailability(tran.db.cvv_auth_availability);
        extended_data.putCVV2AuthAvailability(tran.db.cvv2_auth_availability);
        // Min and max network values are stored only when they differ from the actual ones; the
        // loader fills absent min or max back from the actual values, so equal values survive a
        // round trip without being stored twice.
        if(tran.db.network_id_actual != null && tran.db.network_program_id_actual != null) {
        	if(!tran.db.network_id_actual.equals(tran.db.network_id_min) || 
					!tran.db.network_program_id_actual.equals(tran.db.network_program_id_min)){
				extended_data.putNetworkIdMin(tran.db.network_id_min);
				extended_data.putNetworkProgramIdMin(tran.db.network_program_id_min);
				extended_data.putNetworkFeeMin(tran.db.network_fee_min);
        	}
        	if(!tran.db.network_id_actual.equals(tran.db.network_id_max) || 
					!tran.db.network_program_id_actual.equals(tran.db.network_program_id_max)){
				extended_data.putNetworkIdMax(tran.db.network_id_max);
				extended_data.putNetworkProgramIdMax(tran.db.network_program_id_max);
				extended_data.putNetworkFeeMax(tran.db.network_fee_max);
        	}
        }
        extended_data.putFromAccountTypeConverted(tran.db.from_account_type_converted);
        extended_data.putToAccountTypeConverted(tran.db.to_account_type_converted);
        extended_data.putCardHolderAuthMethodConverted(tran.db.card_holder_auth_method_converted);
        extended_data.putSinkNodeMappedSdTags(tran.db.sink_node_mapped_sd_tags);
        extended_data.putExternalProcessingInfo(tran.db.external_processing_info);
        extended_data.putServerID(tran.db.server_id);
        extended_data.putOriginalCardAcceptorNameLocation(tran.db.original_card_acceptor_name_location);
        
        String extended_data_str = extended_data.toMsgString();
        if (extended_data_str.trim().length() == 0) {
            return null;
        } else {
            return extended_data_str;
        }
    }
    //----------------------------------------------------------------------------------------
    void processExtendedDataAfterRetrieval(Tran tran, String extended_data_string) throws XXmlValidationFailed {

        // With no stored extended data nothing is touched, so the min and max network fields keep
        // whatever values they had before.
        if(extended_data_string == null)
            return;

        ExtendedData extended_data = new ExtendedData();
        
        extended_data.fromMsgString(extended_data_string);
        
        tran.db.additional_pos_data_code = extended_data.getAdditionalPosDataCode();
        tran.db.extended_response_code_req_rsp = extended_data.getExtendedResponseCodeReqRsp();
        tran.db.extended_response_code_rev = extended_data.getExtendedResponseCodeRev();
        tran.db.extended_response_code_abort = extended_data.getExtendedResponseCodeAbort();
        
        // The control-node notifications are rebuilt from their stored text into the transaction
        // list read by binding.
        NotificationTrans notification_trans = new NotificationTrans(extended_data.getControlNodeNotifications());
        tran.db.notification_trans = notification_trans.getTransactions();
        
        tran.db.tran_reference = extended_data.getTransactionReference();
        tran.db.late_rsp_code = extended_data.getLateResponseCode();
        tran.db.late_echo_data = extended_data.getLateEchoData();
        tran.db.late_auth_id_rsp = extended_data.getLateAuthIDRsp();
        tran.db.originating_remote_address = extended_data.getOriginatingRemoteAddress();
        tran.db.conceptual_timeout_rev_indicated = extended_data.getConceptualTimeoutRevIndicated();
        tran.db.rev_queued_for_conceptual_timeout = extended_data.getRevQueuedForConceptualTimeout();
        tran.db.track2_absent_when_removed = extended_data.getTrack2AbsentWhenRemoved();
        tran.db.resubmit_adv_original_tran_nr = extended_data.getResubmitAdvOriginalTranNr();
        tran.db.cvv_auth_availability = extended_data.getCVVAuthAvailability();
        tran.db.cvv2_auth_availability = extended_data.getCVV2AuthAvailability();
        tran.db.network_id_min = extended_data.getNetworkIdMin();
        tran.db.network_program_id_min = extended_data.getNetworkProgramIdMin();
        tran.db.network_fee_min = extended_data.getNetworkFeeMin();
        // Absent min values fall back to the actual network values read from columns 189 to 191,
        // which is why this runs after those columns.
        if(tran.db.network_id_min == null) {
			tran.db.network_id_min = tran.db.network_id_actual;
			tran.db.network_program_id_min = tran.db.network_program_id_actual;
			tran.db.network_fee_min = tran.db.network_fee_actual;
        }
        tran.db.network_id_max = extended_data.getNetworkIdMax();
        tran.db.network_program_id_max = extended_data.getNetworkProgramIdMax();
        tran.db.network_fee_max = extended_data.getNetworkFeeMax();
        if(tran.db.network_id_max == null) {
			tran.db.network_id_max = tran.db.network_id_actual;
			tran.db.network_program_id_max = tran.db.network_program_id_actual;
			tran.db.network_fee_max = tran.db.network_fee_actual;
        }
        tran.db.from_account_type_converted = extended_data.getFromAccountTypeConverted();
        tran.db.to_account_type_converted = extended_data.getToAccountTypeConverted();
        tran.db.card_holder_auth_method_converted = extended_data.getCardHolderAuthMethodConverted();
        tran.db.sink_node_mapped_sd_tags = extended_data.getSinkNodeMappedSdTags();
        tran.db.external_processing_info = extended_data.getExternalProcessingInfo();
        tran.db.server_id = extended_data.getServerID();
        tran.db.original_card_acceptor_name_location = extended_data.getOriginalCardAcceptorNameLocation();
    	
    }
    //----------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------

	class DeadlockOrObjNotFoundRetryManager extends TranMgrJdbcQueryRetryManager
	{
		/**
		 * True while the shared partition-list lock is held; releaseLocks clears it.
		 */
		private boolean has_acquired_lock = false;
		/**
		 * Grants one pass per call of shouldAttemptProcessing: each call uses it up, and only
		 * handleException turns it back on, so a pass that succeeds ends the loop.
		 */
		private boolean should_attempt_processing = true;

		/**
		 * The count is passed to the base retry manager, which handles every failure other than
		 * the first missing-object error.
		 */
		public DeadlockOrObjNotFoundRetryManager(int max_deadlock_retry_count)
		{
			super(max_deadlock_retry_count);
		}

		/**
		 * While the lock is held the base retry count is not consulted; for example a first pass
		 * through super fails with a missing object, the lock is taken, and the second pass runs
		 * without using up a base retry.
		 */
		@Override
		public boolean shouldAttemptProcessing()
		{
			if (!should_attempt_processing)
				return false;

			should_attempt_processing = false;
			if (has_acquired_lock)
				return true;
			else
				return super.shouldAttemptProcessing();
		}

		/**
		 * Only the first missing-object error takes the lock for a retry; any other error, or a
		 * second missing-object error while locked, releases the lock and goes to the base
		 * handler, which may rethrow.
		 */
		@Override
		public void handleException(SQLException sqlex) throws java.sql.SQLException
		{
			// on a missing object, retry once while holding the partition list lock
			if (isMissingObjectException(sqlex) && (!has_acquired_lock))
			{
				acquireLock();
				this.should_attempt_processing = true;
			}
			else
			{
				releaseLocks();
				super.handleException(sqlex);
				this.should_attempt_processing = true;
			}
		}

		/**
		 * Takes a shared lock on the partition-list mutex; with no partition info the lock flag
		 * stays false and nothing is locked.
		 */
		protected void acquireLock()
		{
			if (tran_view_partition_table_info != null)	{
				tran_view_partition_table_info.getPartitionListMutex().getSharedLock();
				has_acquired_lock = true;
			}
		}

		/**
		 * Does nothing when no lock is held, so isPresent can call it unconditionally in finally.
		 */
		public void releaseLocks()
		{
			if (has_acquired_lock && tran_view_partition_table_info != null)
			{
				tran_view_partition_table_info.getPartitionListMutex().release();
				has_acquired_lock = false;
			}
		}

		/**
		 * Which errors count as a missing object is decided by the default SQL exception handler.
		 */
		protected boolean isMissingObjectException(SQLException sqlex) throws SQLException
		{
			return JdbcManager.getDefaultSQLExceptionHandler().isMissingObjectException(sqlex);
		}
	}
    //----------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------
    private static class NormalizationLegs
    {
    	/**
    	 * Leg codes 1 to 5 bound to parameters 206 to 211; null in a leg means that leg did not
    	 * change.
    	 */
    	public static final Integer _1_COMPLETED = new Integer(1);
    	public static final Integer _2_TIMED_OUT = new Integer(2);
    	public static final Integer _3_ABORTED = new Integer(3);
    	public static final Integer _4_IN_STOREANDFORWARD = new Integer(4);
    	public static final Integer _5_COMPLETED_NO_MSGS = new Integer(5);
    }
}
