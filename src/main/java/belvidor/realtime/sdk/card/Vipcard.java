/*
 * Looks up per-card authorization limits for a PAN through the stored function tm_vipcard_get on
 * the default JDBC connection. It exposes them as local and offline Limits plus an authorization
 * id response. get returns a filled Vipcard when the function's status is 0 and null otherwise, so
 * callers must handle null.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

final class Vipcard 
{
	private String pan = null;
	private String auth_id_rsp = null;
	private double local_auth_cash_limit = 0.0;
	private double local_auth_tran_auto_limit = 0.0;
	private double local_auth_intervene_limit = 0.0;
	private double offline_cash_limit = 0.0;
	private double offline_tran_auto_limit = 0.0;
	private double offline_tran_intervene_limit = 0.0;
	
	// Static method to get VIP card information 
	
	public static Vipcard get(String pan)
	throws SQLException
	{
		Connection cn = null;
		CallableStatement stmt = null;
		Vipcard vipcard = null;
		
		try 
		{
			cn = JdbcManager.getDefaultConnection();
			// Parameter 1 is the return status, 2 the PAN, 3 the authorization id, and 4 to 9 the
			// six limits in the order the fields are declared.
			stmt = cn.prepareCall("{?= call tm_vipcard_get(?,?,?,?,?,?,?,?)}");
			// register the return value	 
			stmt.registerOutParameter(1, java.sql.Types.INTEGER);
			// add pan as input parameter	
			stmt.setString(2, pan);
			
			// add additional output parameters	
			stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
			
			stmt.registerOutParameter(4, java.sql.Types.DOUBLE);
			stmt.registerOutParameter(5, java.sql.Types.DOUBLE);
			stmt.registerOutParameter(6, java.sql.Types.DOUBLE);
			stmt.registerOutParameter(7, java.sql.Types.DOUBLE);
			stmt.registerOutParameter(8, java.sql.Types.DOUBLE);
			stmt.registerOutParameter(9, java.sql.Types.DOUBLE);

			
			stmt.execute();
		
			// get the return value
			if(stmt.getByte(1)==0)
			{
				vipcard = new Vipcard();
			
				vipcard.auth_id_rsp = stmt.getString(3);
				vipcard.local_auth_cash_limit = stmt.getDouble(4);
				vipcard.local_auth_tran_auto_limit = stmt.getDouble(5);
				vipcard.local_auth_intervene_limit = stmt.getDouble(6);
				vipcard.offline_cash_limit = stmt.getDouble(7);
				vipcard.offline_tran_auto_limit = stmt.getDouble(8);
				vipcard.offline_tran_intervene_limit = stmt.getDouble(9);
			}

			JdbcManager.commit(cn, stmt);
		} finally 
		{
			// Runs in finally, so the connection and statement are released even when execute or
			// commit throws.
			JdbcManager.cleanup(cn, stmt);
		}
		return vipcard;
	}
	
	public String getAuthIdRsp()
	{
		return auth_id_rsp;
	}
	
	public Limits getAcceptorLocalLimits()
	{
		// Casting to long truncates toward zero, so a stored limit of 150.75 becomes 150.
		return new Limits((long)local_auth_cash_limit, (long)local_auth_tran_auto_limit, (long)local_auth_intervene_limit);
	}
	
	public Limits getAcceptorOfflineLimits()
	{
		return new Limits((long)offline_cash_limit, (long)offline_tran_auto_limit, (long)offline_tran_intervene_limit);
	}
}
