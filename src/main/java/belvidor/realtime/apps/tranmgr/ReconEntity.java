package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ReconEntityContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrBatchNotFound;
import belvidor.realtime.sdk.jdbc.JdbcEnumeration;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
  * Represents an entity, or a source node, for transaction 
  * reconciliation.
  */

class ReconEntity
{
		
	/** Settlement entity ID. */
	private int settlement_entity_id;

	/** Current batch number. */
	private int current_batch = -1;

	/** Current batch date. */
	private java.util.Date current_date = null;

	/** Current batch date as an MMdd string. */
	private String current_date_settlement;
	
	/** Node associated with this reconciliation entity. */
	private Node node = null;
	
	/** Node name. */
	private String node_name = null;
	
	/** Acquirer. */		
	private String acquirer = null;
	
	/** Card acceptor. */		
	private String card_acceptor = null;
	
	/** Terminal ID. */
	private String term_id = null;
	
	private AContext context = null;
	
	private Hashtable batch_nr_to_batch_mapping = new Hashtable();
	
	private Hashtable batch_date_to_batch_mapping = new Hashtable();
	
	/**
	  * Construct.
	  * The settlement entity is identified by the node name and settlement date.
	  * @param	node node which ReconEntity belongs to.
	  * @param  settlement_date settlement entity settlement date.
	  * @throws XReconEntityNotFound ReconEntity not found.
	  * @throws XBatchNotFound batch associated with ReconEntity not found.
	  * @throws SQLException a SQL exception has occurred.
	  */
	public ReconEntity(Node node, java.util.Date settlement_date) throws XReconEntityNotFound, XBatchNotFound, java.sql.SQLException, Exception
	{
		Connection			cn = null;
		CallableStatement	stmt = null;
		
		this.node = node;
		this.node_name = node.getNodeName();
		
		// With no date given, the node's current settlement date is used. The value is also passed
		// to the dependant calendar advance below.
		if (settlement_date == null)
		{
			settlement_date = node.getCurrentSettlementDate();
		}
				
		try
		{
			cn = JdbcManager.getDefaultConnection();
			// The procedure returns the settlement entity ID for this node as output parameter 2.
			// get() then loads the current batch for that ID.
			stmt = cn.prepareCall("{call tm_settle_entity_ins_switch(?,?,?)}");
			stmt.setString(1, node_name);
			stmt.registerOutParameter(2, Types.INTEGER);
			stmt.setTimestamp(3, new java.sql.Timestamp(settlement_date.getTime())); // builds yyyy-mm-dd hh:mm:ss.sss
			stmt.execute();
			settlement_entity_id = stmt.getInt(2);
	
			JdbcManager.commit(cn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
		get();
		
		/* will compel any dependant node business calendars to
		   advance if necessary */
		Config.cutover_manager.advanceDependantBusinessCalendars(node, settlement_date);
	}

	/**
	  * Construct.
	  * The settlement entity is identified by the node name and an acquirer or card acceptor.
	  * @param	node node which ReconEntity belongs to.
	  * @param	is_acquirer <i>true</i> if acquirer_or_card_acceptor is an acquirer code;
	  *				<i>false</i> if acquirer_or_card_acceptor is a card acceptor.
	  * @param	acquirer_or_card_acceptor The settlement entity's			
	  *              card-acceptor or acquirer code, one acquirer or card-acceptor code per settlement entity.
	  * @param  settlement_date settlement entity settlement date.
	  * @throws XReconEntityNotFound ReconEntity not found.
	  * @throws XBatchNotFound batch associated with ReconEntity not found.
	  * @throws SQLException a SQL exception has occurred.
	  */
	public ReconEntity(Node node, boolean is_acquirer, String acquirer_or_card_acceptor, java.util.Date settlement_date) 
		throws XReconEntityNotFound, XBatchNotFound, java.sql.SQLException, Exception
	{
		Connection			cn = null;
		CallableStatement	stmt = null;
		
		this.node = node;
		this.node_name = node.getNodeName();
		
		if (settlement_date == null)
		{
			settlement_date = node.getCurrentSettlementDate();
		}
		
		try
		{
			cn = JdbcManager.getDefaultConnection();
			if (is_acquirer)
			{
				this.acquirer = acquirer_or_card_acceptor;
				stmt = cn.prepareCall("{call tm_settle_entity_ins_acquirer(?,?,?,?)}");
			}
			else
			{
				this.card_acceptor = acquirer_or_card_acceptor;
				stmt = cn.prepareCall("{call tm_settle_entity_ins_acceptor(?,?,?,?)}");
			}
			stmt.setString(1, node_name);
			stmt.setString(2, acquirer_or_card_acceptor);
			stmt.registerOutParameter(3, Types.INTEGER);
			stmt.setTimestamp(4, new java.sql.Timestamp(settlement_date.getTime())); // builds yyyy-mm-dd hh:mm:ss.sss
			stmt.execute();
			settlement_entity_id = stmt.getInt(3);
			JdbcManager.commit(cn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
		get();		
	}

	/**
	  * Construct.
	  * The settlement entity is identified by the node name, card acceptor and terminal id.
	  * @param	node node which ReconEntity belongs to.
	  * @param	card_acceptor The settlement entity's card acceptor (may be <i>null</i>)		
	  * @param	term_id terminal ID.
	  * @param  settlement_date settlement entity settlement date.
	  * @throws XBatchNotFound batch associated with ReconEntity not found.
	  */
	public ReconEntity(Node node, String card_acceptor, String term_id, java.util.Date settlement_date) throws XReconEntityNotFound, XBatchNotFound, java.sql.SQLException, Exception
	{
		Connection			cn = null;
		CallableStatement	stmt = null;
		
		this.node = node;
		this.node_name = node.getNodeName();
		this.card_acceptor = card_acceptor;
			
		this.term_id = term_id;
		
		if (settlement_date == null)
		{
			settlement_date = node.getCurrentSettlementDate();
		}
		
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call tm_settle_entity_ins_term(?,?,?,?,?)}");
			stmt.setString(1, node_name);
			stmt.setString(2, card_acceptor);
			stmt.setString(3, term_id);
			stmt.registerOutParameter(4, Types.INTEGER);
			stmt.setTimestamp(5, new java.sql.Timestamp(settlement_date.getTime())); // builds yyyy-mm-dd hh:mm:ss.sss
			stmt.execute();
			settlement_entity_id = stmt.getInt(4);
			
			JdbcManager.commit(cn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}		
		get();
	}
	
	/**
	  * Construct.
	  * The settlement entity is identified by its existing settlement entity ID.
	  * @param	node node which ReconEntity belongs to.
	  * @param	settlement_entity_id settlement entity ID.
	  * @param	acquirer The settlement entity's acquirer code.		
	  * @param	card_acceptor The settlement entity's card acceptor (may be <i>null</i>)		
	  * @param	term_id terminal ID.
	  * @throws XBatchNotFound batch associated with ReconEntity not found.
	  */
	public ReconEntity(Node node, int settlement_entity_id, String acquirer, String card_acceptor, String term_id)	throws XReconEntityNotFound, XBatchNotFound, java.sql.SQLException, Exception
	{		
		this.node = node;
		this.node_name = node.getNodeName();
		this.settlement_entity_id = settlement_entity_id;
		this.acquirer = acquirer;
		this.card_acceptor = card_acceptor;
		this.term_id = term_id;
		
		get();		
	}

	/**
	 * Builds the entity from values already known and makes no database call. current_date must
	 * not be null, because the MMdd string is derived from it here.
	 */
	ReconEntity(Node node, int settlement_entity_id, String acquirer, String card_acceptor, String term_id, int batch, java.util.Date date)	throws XReconEntityNotFound, XBatchNotFound, java.sql.SQLException, Exception
	{
		this.node = node;
		this.node_name = node.getNodeName();
		this.settlement_entity_id = settlement_entity_id;
		this.acquirer = acquirer;
		this.card_acceptor = card_acceptor;
		this.term_id = term_id;
		this.current_batch = batch;
		this.current_date = date;
		this.current_date_settlement = new DateTime(current_date).get("MMdd");
	}

	/**
	  * Advances batch.
	  * @param node parent of this recon entity.
	  * @param source_node_key key of node's unique source node.
	  * @param rsp_code response code.
	  * @param settlement_code iso-8583 settlement code.
	  * @param remote_totals remote totals for the completed batch.
	  * @param settlement_date new batch's settlement date.
	  * @param cutover_time date-time when this method was called.
	  */
	public synchronized void advanceBatch(Node node, String source_node_key, String rsp_code, String settlement_code, BatchTotals remote_totals, java.util.Date settlement_date, java.util.Date cutover_time) 
	{
		try
		{
			PerfMonManager.enterMethod("ReconEntity.advanceBatch");
	
			Connection			cn = null;
			CallableStatement	stmt = null;
			Batch               advanced_batch = null;
		
			if (cutover_time == null)
			{
				cutover_time = new java.util.Date();
			}
		
			// The batch is closed at cutover only when no business date source (external, source
			// or sink) drives batching. The same flag is passed to the procedure and decides
			// whether the cached previous batch gets an end time below.
			boolean close_batch = !node.useExternalBusinessDate() && !node.useSourceBusinessDate() && !node.useSinkBusinessDate();
		
			TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());	
			while (r_mgr.shouldAttemptProcessing())   
		    {			
			    try
			    {		        	
				    int col = 1;			        
				    cn = JdbcManager.getDefaultConnection();		        		        
				    stmt = cn.prepareCall("{call tm_batch_advance(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				    stmt.setString(col++, node_name);
				    stmt.setInt(col++, settlement_entity_id);		
				    stmt.setString(col++, source_node_key);
				    stmt.setString(col++, rsp_code);
				    stmt.setString(col++, settlement_code);
	                
					// remote host's batch totals
					if (remote_totals == null)
					{
						// A missing remote total is replaced by the null totals object, so each
						// amount below is sent as a value and never as SQL NULL.
						remote_totals = BatchTotals.NULL_BATCH_TOTALS;
					}
					// nullValue maps the Double.MIN_VALUE marker to -1 before the value is bound.
					stmt.setDouble(col++, nullValue(remote_totals.getNrCredits()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrCreditsDueToReversals()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrDebits()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrDebitsDueToReversals()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrTransfers()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrTransfersReversals()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrPayments()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrPaymentsDueToReversals()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrInquiries()));
					stmt.setDouble(col++, nullValue(remote_totals.getNrAuthorizations()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfCreditProcessingFees()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfCreditTransactionFees()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfDebitProcessingFees()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfDebitTransactionFees()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfCredits()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfCreditsDueToReversals()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfDebits()));
					stmt.setDouble(col++, nullValue(remote_totals.getAmountOfDebitsDueToReversals()));
					stmt.setDouble(col++, nullValue(remote_totals.getNetReconciliationAmount()));
				    
					stmt.setTimestamp(col++, new java.sql.Timestamp(settlement_date.getTime()));
					stmt.setTimestamp(col++, new java.sql.Timestamp(cutover_time.getTime()));
					stmt.setInt(col++, close_batch ? 1 : 0);
					// The last parameter (number 28) is only registered as an output; the advanced
					// batch is read from the result set and not from this value.
					stmt.registerOutParameter(col, Types.INTEGER);
				    stmt.executeQuery();
				    advanced_batch = new Batch(stmt.getResultSet());
		                
                    JdbcManager.commit(cn, stmt);
			    }
			    catch (java.sql.SQLException sql)
			    {
				    r_mgr.handleException(sql);	
			    }
			    finally
			    {
				    JdbcManager.cleanup(cn, stmt);
			    }
		    }
		    
		    // The retry loop swallows SQLExceptions through the retry manager, so a null batch
		    // here means every attempt failed. The failure is raised so the local batch number and
		    // date are left unchanged.
		    if (advanced_batch == null)
		    {
                throw new XSoftwareFailure("Failed to advance batch: " +
                    "Node=[" + node_name + "], " +
                    "Settlement Entity=[" + settlement_entity_id + "] " +
                    "Key=[" + source_node_key + "]");
            }
		
		    // The local batch number is bumped by one rather than read back from the procedure's
		    // result, so it stays in step with the database only while each successful
		    // tm_batch_advance call adds exactly one batch.
		    current_batch++;
            current_date = settlement_date;
        	current_date_settlement = new DateTime(current_date).get("MMdd");
	            
			/*
			  Close the batch we just moved out of, in the cache only.
			*/
	        if (close_batch)
	        {
				try
				{
					// The previous batch may already have been evicted and may not be in the
					// database. In that case there is nothing in the cache to close, so the
					// exception is ignored.
					getBatchByBatchNr(getPreviousBatchNr()).setEndTime(cutover_time); 
				}
				catch (XBatchNotFound e1)
				{
				}
			}			// only close the batch we just moved out of when neither external, source nor sink business date is used
	
	        // remove old cached batches to constrain memory use
	        Enumeration batches = new SnapshotEnumerator(batch_nr_to_batch_mapping, false);
	        while (batches.hasMoreElements())
	        {
		        Batch batch = (Batch)batches.nextElement();
		        // Evicts every cached batch more than two numbers behind the current one, so at
		        // most the current batch and the two before it survive. Example: with
		        // current_batch 10, batches 7 and lower are removed and 8, 9 and 10 remain. The
		        // snapshot enumerator lets entries be removed from the table while it is being
		        // walked.
		        if (batch.getNr() < current_batch - 2)
		        {
			        batch_nr_to_batch_mapping.remove(new Integer(batch.getNr()));
					batch_date_to_batch_mapping.remove(batch.getSettlementDateAsString());
				}
		    }
		   		
	        // Only the date map gets the new batch here; the number map is filled later, on the
	        // first getBatchByBatchNr for the new current number.
	        batch_date_to_batch_mapping.put(advanced_batch.getSettlementDateAsString(), advanced_batch);		        
		    
		    /* will compel any dependant node business calendars to
		       advance if necessary */
		    Config.cutover_manager.advanceDependantBusinessCalendars(node, settlement_date);				
		}
		catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		}
		finally
		{
			PerfMonManager.exitMethod("ReconEntity.advanceBatch");	
		}
	}

	/**
	  * @return	acquirer code.
	  */
	public String getAcquirer()
	{
		return acquirer;
	}
	
	/**
	  * Get a batch from the database, ignoring the cache.
	  * @param	batch_nr batch number to be retrieved.
	  * @return	batch.
	  * @throws XBatchNotFound no such batch.
	  * @throws SQLException a SQL exception has occurred.
	  */
	public synchronized Batch getBatchFromDatabase(int batch_nr) throws XBatchNotFound, java.sql.SQLException
	{
		if (batch_nr < 0)
		{
			throw new XBatchNotFound(settlement_entity_id);
		}
		
		try
		{
			Batch  batch = new Batch(settlement_entity_id, batch_nr);
			// Both cache entries are dropped before the fresh row is put in. This stops a stale
			// object from lingering under its old settlement date key.
			batch_nr_to_batch_mapping.remove(new Integer(batch_nr));
			batch_date_to_batch_mapping.remove(batch.getSettlementDateAsString());
			batch_nr_to_batch_mapping.put(new Integer(batch_nr), batch);		
			batch_date_to_batch_mapping.put(batch.getSettlementDateAsString(), batch);
		
			return batch;
		}
		catch (XBatchNotFound e1)
		{
			// remove
			batch_nr_to_batch_mapping.remove(new Integer(batch_nr));
			throw e1;
		}
	}
	
	/**
	  * Get a batch.
	  * @param	batch_nr batch number to be retrieved.
	  * @return	batch.
	  * @throws XBatchNotFound no such batch.
	  * @throws SQLException a SQL exception has occurred.
	  */
	public synchronized Batch getBatchByBatchNr(int batch_nr) throws XBatchNotFound, java.sql.SQLException
	{
		
		Batch  batch = (Batch)batch_nr_to_batch_mapping.get(new Integer(batch_nr));
		if (batch == null)
		{
			batch = new Batch(settlement_entity_id, batch_nr);
			batch_nr_to_batch_mapping.put(new Integer(batch_nr), batch);		
			batch_date_to_batch_mapping.put(batch.getSettlementDateAsString(), batch);
		}
		
		return batch;		
	}


	// gets the batch for an MMdd settlement date, advancing batches when the
	// date lies after the current batch date
	public synchronized Batch getBatchByDateSettlement(String date_settlement) throws Exception
	{
		/*
		 * Only supported for nodes using External, Source or Sink Business Date.
		 */
		if (!node.useExternalBusinessDate() && !node.useSourceBusinessDate() && !node.useSinkBusinessDate())
		{
			throw new XSoftwareFailure("ReconEntity.getBatchByDateSettlement(String) should not be called " +
									   "for recon entities which are associated to a node using a batch " +
									   "management type other than External, Source or Sink Business Date.");
		}
		
		if (date_settlement == null)
		{
			return getCurrentBatch();
		}
		
		// When the MMdd string matches the current batch date, the current batch is used directly,
		// without parsing the date or looking it up.
		if (date_settlement.equals(current_date_settlement)) // ie. today's transactions
		{
			return getCurrentBatch();
		}
		
		// The MMdd string is expanded to a full yyyyMMdd date by DateTime.getYYYYMMDD, and the
		// result is then compared with the current batch date.
		java.util.Date settlement_date = new DateTime("yyyyMMdd", DateTime.getYYYYMMDD(date_settlement)).toDate();
		
		Batch batch = (Batch)batch_date_to_batch_mapping.get(date_settlement);
		// A cached batch is reused only while it is open; a closed batch falls through to the date
		// comparisons below.
		if (batch != null && !batch.isClosed()) 
		{
			return batch;
		}
		
		if (settlement_date.equals(this.getCurrentBatchDate()))
		{
			return getCurrentBatch() ;
		}
		
		// settlement date lies before the current batch date
		else if (settlement_date.before(this.getCurrentBatchDate()))
		{
			// loop backwards from the current batch to find the open batch covering the settlement date
			int batch_nr = current_batch;
			Batch last_batch = null;
						
			// set loop vars		
			batch = getCurrentBatch();			
			java.util.Date batch_recon_date = batch.getSettlementDate();
			
			// Walks back one batch number at a time. It stops at the first batch that is missing,
			// closed, or whose settlement date is not after the requested date.
			do  // do...while
			{							
				last_batch = batch;
				batch_nr--;
				
				try
				{
					batch = getBatchByBatchNr(batch_nr);
					batch_recon_date = batch.getSettlementDate();
				}
				catch (XBatchNotFound e)
				{
					break;
				}																			
				
			} while (batch != null && !batch.isClosed() && settlement_date.before(batch_recon_date)); // end loop back
			
			
			// If the walk stopped on a missing or closed batch, or overshot to an earlier date
			// than requested, the last batch that passed the checks is used. This way a date
			// between two batch dates maps to the later open batch.
			if (batch == null || batch.isClosed() || settlement_date.after(batch_recon_date))
			{
				batch = last_batch;
			}
						
			// batch date falls within a range of batch dates
			return batch;
		}

		/*
		 * Settlement date lies after the current batch date: advance the batch.
		 */
		else
		{
			// The current batch's remote totals are handed only to the first batch created in this
			// call. Every later advance gets null totals, so the same totals are never booked
			// against two batches.
			boolean totals_used = false;
				
			/* 
				pre-create batches from current dte_settlement batch up to the
				settlement date in question when sink business date is being used,
				or when source business date is being used and pre-create 
				batches property is set hence for all management types 
				apart from LEGACY & INTERNAL
			*/			
			if ((SystemProperties.shouldPrecreateBatchesWhenUsingSinkBusinessDate() && node.useSinkBusinessDate() ||
				 
				 SystemProperties.shouldPrecreateBatches() && !node.useInternalBusinessDate() && !node.useLegacyBatchManagement()) &&
				
				getCurrentBatchDate().before(settlement_date)		
			   )
			{						
				// Pre-creating walks one calendar day at a time from the day after the current
				// batch date up to, but not including, the requested date. A batch is created only
				// for days that have none. Example: current date the 3rd and requested the 6th
				// gives checks for the 4th and 5th. The 6th itself is created by the advance that
				// follows.
				GregorianCalendar calendar = new GregorianCalendar();					
				calendar.setTime(this.getCurrentBatchDate());
				calendar.add(GregorianCalendar.DATE, 1);
				java.util.Date next_date = calendar.getTime();
				
				while (next_date.before(settlement_date))
				{
					try
					{					
						getBatchBySettlementDate(new DateTime(next_date).toSqlDate()); // check for existing batch
					}
					catch(XBatchNotFound e)
					{
						// doesn't yet exist so create 
						advanceBatch(node, null, null, null, totals_used ? null : getCurrentBatch().getRemoteTotals(), next_date, new java.util.Date());
						totals_used = true;
					}
					
					calendar.add(GregorianCalendar.DATE, 1);
					next_date = calendar.getTime();
				}
			}	
						
			// The final advance always runs with response code "00" and makes the requested date
			// the current batch.
			advanceBatch(node, null, "00", null, totals_used ? null : getCurrentBatch().getRemoteTotals(), settlement_date, new java.util.Date());
			if (!settlement_date.equals(current_date))
			{
				throw new XSoftwareFailure("Failed to advance batch: " +
					"Node=[" + node_name + "], " +
					"Settlement Entity=[" + settlement_entity_id + "] " +
					"Date Settlement=[" + date_settlement + "]");
			}
			return getCurrentBatch();
		}
	}
	
	/**
	  * Gets batch by settlement date.
	  * @param	date date of batch to be returned.
	  * @return	batch with date settlement.
	  * @throws (XBatchNotFound) no such batch.
	  * @throws (SQLException) a <code>SQLException</code> has occurred, <code>XBatchNotFound</code> will not be thrown.
	  */
	public synchronized Batch getBatchBySettlementDate(java.sql.Date date) throws XBatchNotFound, java.sql.SQLException
	{								
		return new Batch(settlement_entity_id, date);	
	}
	
	/**
	  * Gets all batches associated with this reconciliation Entity which
	  * have been advanced or closed with the given settlement code. 
	  *
	  * @param	settlement_code Used to specify a subset of batches which have
	  * been advanced (and closed) with the given settlement code. Or <i>null</i>
	  * to enumerate all batches.
	  * @return	enumeration of batches which have been advanced using the given settlement code.
	  * @throws SQLException a SQL exception has occurred.
	  */
	public synchronized Enumeration getBatches(String settlement_code) throws SQLException
	{
		try
		{
			return new BatchEnumeration(settlement_entity_id, settlement_code);
		}
		catch (SQLException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw new XSoftwareFailure(e);
		}							
	}
	
	/**
	  * @return	card acceptor code.
	  */
	public String getCardAcceptor()
	{
		return card_acceptor;
	}
	
	/**
	  * Gets the current (newest) batch.
	  * @return	current batch.
	  * @throws SQLException a SQL exception has occurred.
	  */
	public synchronized Batch getCurrentBatch() throws SQLException, XBatchNotFound
	{
		try
		{
			return getBatchByBatchNr(current_batch);							
		}
		catch (XBatchNotFound e)
		{
			// advance
			String      source_node_key = settlement_entity_id + ":" + new DateTime(0).get("MMddHHmmss");
			java.util.Date settlement_date = null;
					
			if (node.useLegacyBatchManagement())
			{
				GregorianCalendar calendar = new GregorianCalendar();
				// For legacy batch management the new settlement date is either tomorrow or twelve
				// hours from now, depending on the system property.
				if (SystemProperties.isLegacyNewSettleDateAlwaysTomorrow())
				{
					calendar.add(Calendar.DATE, 1);
				}
				else
				{
					calendar.add(Calendar.HOUR, 12); 
				}
				
				settlement_date = calendar.getTime();
			}
			else if (node.useExternalBusinessDate())
			{
				settlement_date = new java.util.Date();
			}
			else if (node.useInternalBusinessDate())
			{
				// this node has an internal calendar 
				settlement_date = Config.cutover_manager.getBusinessCalendar(node.getBusinessCalendarName()).getCurrentBusinessDate();
			}
			else if (node.useSinkBusinessDate())
			{
				settlement_date = new java.util.Date(); 
			}
			else if (node.useSourceBusinessDate())
			{
			    settlement_date = new java.util.Date();				
			}
			
			// Recovery advance used when the current batch row is missing. advanceBatch records
			// its own failures without throwing, so the lookup at the end may still throw
			// XBatchNotFound.
			advanceBatch(node, source_node_key, "00", null, BatchTotals.NULL_BATCH_TOTALS, settlement_date, new java.util.Date());
			// After the advance, current_batch - 1 is the batch number that was not found.
			EventRecorder.recordEvent(new TranmgrBatchNotFound(new AContext[]{new ExceptionContext(e), node.getAsContext(), getAsContext()}, new String[]{String.valueOf(current_batch - 1), "<unknown>"}));
			return getBatchByBatchNr(current_batch);
		}
	}
	
	/**
	  * @return	the current batch number.
	  */
	public synchronized int getCurrentBatchNr()
	{
		return current_batch;
	}
	
	/**
	  * @return the current batch date.
	  */
	public synchronized java.util.Date getCurrentBatchDate()
	{
		return current_date;
	}
	
	/**
	  * Get the settlement entity ID.
	  * @return	the settlement entity ID.
	  */
	public int getId()
	{
		return settlement_entity_id;
	}
	
	/**
	  * Get the settlement entity's key.
	  * @return	settlement entity's key.
	  */
	public ReconEntityKey getKey()
	{
		return new ReconEntityKey(acquirer, card_acceptor, term_id);
	}
	
	/**
	  * @return	parent's node name.
	  */
	public String getNodeName()
	{
		return node_name;
	}

	/**
	  * @return this entity's previous batch.
	  * @throws (SQLException) a SQL exception has occurred.
	  * @throws (XBatchNotFound) a batch does not exist for given batch nr.
	  */
	public synchronized Batch getPreviousBatch() throws SQLException, XBatchNotFound
	{
		// Batch 0 has no predecessor. Asking for batch -1 would fail anyway, but this throws
		// straight away.
		if (current_batch == 0)
		{
			throw new XBatchNotFound(getId(), current_batch - 1);
		}
		return getBatchByBatchNr(getPreviousBatchNr());
	}
	
	public int getPreviousBatchNr()
	{
		return current_batch - 1;
	}
	
	/**
	  * @return	settlement entity's terminal ID.
	  */
	public String getTermId()
	{
		return term_id;
	}

	void closeBatch(Batch batch, java.util.Date end_time) throws java.sql.SQLException
	{
		/*
		  Set the end time, making the batch non-current (i.e. historical).
		*/
		batch.setEndTime(end_time);
		
		Connection cn = null;
		CallableStatement stmt = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call tm_batch_close(?,?,?)}");
			stmt.setInt(1, getId());
			stmt.setInt(2, batch.getNr());
			stmt.setTimestamp(3, new Timestamp(end_time.getTime()));
			stmt.execute();
			JdbcManager.commit(cn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
		
		// free up cache		
		batch_date_to_batch_mapping.remove(batch.getSettlementDateAsString());
		batch_nr_to_batch_mapping.remove(new Integer(batch.getNr()));
	}
	

	synchronized AContext getAsContext() 
	{
		if (context == null)
		{
			context = new ReconEntityContext(String.valueOf(settlement_entity_id));
		}
		
		return context;
	}

	/**
	 * Allocates a trace number through the database under retry. It returns null when every retry
	 * fails, because the retry manager absorbs the exceptions.
	 */
	String getNextSysTraceNumber() throws java.lang.Exception
	{
		
		Connection			cn = null;		
		CallableStatement	stmt = null;
				
		String sys_trace = null;

		TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());	
		while (r_mgr.shouldAttemptProcessing())   
		{       
			try
			{
				cn = JdbcManager.getDefaultConnection();						 
				stmt = cn.prepareCall("{call tm_alloc_sys_trace(?,?)}");
				stmt.setInt(1, settlement_entity_id);
				stmt.registerOutParameter(2, Types.VARCHAR);
				stmt.execute();
				sys_trace = stmt.getString(2);
				
				JdbcManager.commit(cn, stmt);				
			}
			catch (java.sql.SQLException sql)
		    {
			    r_mgr.handleException(sql);	
		    }
			finally
			{
				JdbcManager.cleanup(cn, stmt);
			}
		} 	
		
		return sys_trace;
				
	}
	
	/**
	 * Loads the current batch number and date for settlement_entity_id and derives the MMdd
	 * string. It throws XReconEntityNotFound when the procedure returns no result set or no row.
	 */
	private void get() throws java.lang.Exception
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		TranMgrJdbcQueryRetryManager r_mgr = new TranMgrJdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());	
		while (r_mgr.shouldAttemptProcessing())   
		{       
			try
			{
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call tm_settle_entity_get(?)}");
				stmt.setInt(1, settlement_entity_id);
				if (!stmt.execute())
				{
					throw new XReconEntityNotFound();
				}
				rs = stmt.getResultSet();
				if (!rs.next())
				{
					throw new XReconEntityNotFound();
				}
				this.current_batch = rs.getInt(1);
				this.current_date = rs.getTimestamp(2);
				this.current_date_settlement = new DateTime(current_date).get("MMdd");
				
				JdbcManager.commit(cn, stmt, rs);				
		    }
			catch (java.sql.SQLException sql)
		    {
			    r_mgr.handleException(sql);	
		    }
			finally
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
		} 			
	}
	
	/**
	  * Represents a recon entity's key.
	  */
	public class ReconEntityKey
	{
		public String acquirer;
		public String card_acceptor;
		public String term_id;
		
		public ReconEntityKey(String acquirer, String card_acceptor, String term_id)
		{
			this.acquirer = acquirer;
			this.card_acceptor = card_acceptor;
			this.term_id = term_id;
		}
	}
	
	/**
	  * @param x value.
	  * @return the value, or -1 if value is <i>Double.MIN_VALUE</i>.
	  */
	private double nullValue(double x)
	{
		// Double.MIN_VALUE serves as the "no value" marker and is sent to the database as -1. Any
		// other value passes through unchanged.
		if (x == Double.MIN_VALUE)
		{
			return -1;
		}
		
		return x;
	}
	
	/**
	  * Allows batches to be enumerated.
	  */
	class BatchEnumeration extends JdbcEnumeration
	{
		private int reconciliation_entity;
		private String settlement_code;
		
		BatchEnumeration(int reconciliation_entity, String settlement_code) throws Exception
		{
			this.reconciliation_entity = reconciliation_entity;
			this.settlement_code = settlement_code;
			init();
		}
		protected CallableStatement getStatement(Connection cn) throws Exception
		{
			CallableStatement stmt = null;
			stmt = cn.prepareCall("{call tm_recon_entity_get_batches(?,?)}");
			stmt.setInt(1, reconciliation_entity);
			stmt.setString(2, settlement_code);
			return stmt;
		}
		protected Object newElement(ResultSet rs) throws Exception
		{
			try
			{
				return new Batch(rs);
			}
			catch (XBatchNotFound e)
			{
				// A row that cannot form a batch comes back as a null element and does not end the
				// enumeration.
				return null;
			}
		}
	}

	public int getBatchDateToBatchMappingSize()
	{
		return batch_date_to_batch_mapping.size();
	}
	
	public int getBatchNrToBatchMappingSize()
	{
		return batch_nr_to_batch_mapping.size();
	}
}
