package belvidor.realtime.sdk.extract;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Enumeration;

import belvidor.realtime.apps.tranmgr.XBatchNotFound;

/**
 * The AReconEntityProxy class represents a reconciliation entity in the
 * database. A reconciliation entity is an entity that has relationships with
 * Batches. Often a reconciliation entity represents a merchant, but also
 * represents other entities that want to perform reconciliation with a batch.
 **/
public abstract class AReconEntityProxy
{
	public abstract int getId();

	public abstract java.util.Date getCurrentDate();
	public abstract void putCurrentDate( java.util.Date current_date );

	public abstract int getCurrentSysTrace();
	public abstract void putCurrentSysTrace( int current_sys_trace );
	
	public abstract void putId( int id );

	/**
	 * Batches are selected by settlement code.
	 */
	public abstract Enumeration getBatches( String settlement_code )
		throws SQLException;
		
	public abstract void putCurrentBatch( int current_batch_nr );
	
	/**
	 * The getBatch overloads select by java.sql.Date, by no argument, or by batch number. Each
	 * reports a missing batch with XBatchNotFound rather than by returning null.
	 */
	@SuppressWarnings("unchecked")
	public abstract ABatchProxy getBatch( Date reconciliation_date )
		throws XBatchNotFound, SQLException;
		
	@SuppressWarnings("unchecked")
	public abstract ABatchProxy getBatch()
		throws XBatchNotFound, SQLException;
		
	@SuppressWarnings("unchecked")
	public abstract ABatchProxy getBatch( int batch_nr )
		throws XBatchNotFound, SQLException;
		

}
