package belvidor.realtime.sdk.extract;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

import belvidor.realtime.sdk.jdbc.JdbcEnumeration;

/**
 * The BatchProxyEnumeration class represents a collection of BatchProxy
 * objects. This class implements java.util.Enumeration. That means that it has
 * two methods that allow us to treat it like an array, even though it really is
 * not!
 **/
public class BatchProxyEnumeration extends JdbcEnumeration
{
	private int    reconciliation_entity;
	private String settlement_code;

	/**
	 * The fields must be set before init(), because getStatement reads them.
	 */
	BatchProxyEnumeration( int reconciliation_entity, String settlement_code )
		throws Exception
	{
		this.reconciliation_entity = reconciliation_entity;
		this.settlement_code = settlement_code;

		init();
	}

	protected CallableStatement getStatement( Connection cn )
		throws Exception
	{
		CallableStatement stmt = null;
		stmt = cn.prepareCall("{call tm_recon_entity_get_batches (?, ?)}");
		stmt.setInt( 1, reconciliation_entity );
		stmt.setString( 2, settlement_code );
		return stmt;
	}

	protected Object newElement( ResultSet rs )
		throws Exception
	{
		try
		{
			return new BatchProxyImpl( rs );		
		}
		catch( XExtractBatchNotFound e )
		{
			// A row that BatchProxyImpl rejects becomes a null element instead of raising an
			// exception from the enumeration.
			return null;
		}
	}
}
