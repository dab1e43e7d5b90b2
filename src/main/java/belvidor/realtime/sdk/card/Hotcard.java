package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;

/**
 * This class is used to keep track of lost or stolen cards, i.e. hotcards.
 */
public final class Hotcard
{
	private String pan = null;
	private String card_seq_nr = null;
	private String rsp_code = null;
	private String auth_id_rsp = null;
	private String tel_nr = null;
	private DateTime last_used = null;
	
	/**
	 * Constructor.
	 * 
	 * @param pan
	 * @param card_seq_nr
	 * @param rsp_code
	 * @param auth_id_rsp
	 * @param tel_nr
	 */    
	public Hotcard(String pan, String card_seq_nr, String rsp_code, String auth_id_rsp, String tel_nr)
	{
	  this(pan, card_seq_nr, rsp_code, auth_id_rsp, tel_nr, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param pan
	 * @param card_seq_nr
	 * @param rsp_code
	 * @param auth_id_rsp
	 * @param tel_nr
	 * @param last_used 
	 */    
	public Hotcard(String pan, String card_seq_nr, String rsp_code, String auth_id_rsp, String tel_nr, DateTime last_used)
	{
	  this.pan          = pan;
	  this.card_seq_nr  = card_seq_nr;
	  this.rsp_code     = rsp_code;
	  this.auth_id_rsp  = auth_id_rsp;
	  this.tel_nr       = tel_nr;
	  this.last_used    = last_used;
	}
	
	/**
	 * Gets the hotcard corresponding to the given pan and card sequence number.
	 *  
	 * @param pan
	 * @param card_seq_nr
	 * @return The hotcard or null if it was not found
	 */   
	public static Hotcard get(String pan, String card_seq_nr) throws SQLException
	{
		Connection cn = null;
		CallableStatement stmt = null;
		Hotcard hotcard = null;
		
	    try
	    {
	        cn = JdbcManager.getDefaultConnection();
	        // Parameter 1 is the procedure return value; 0 means found, and parameters 4 to 6 then
	        // carry the response code, authorization id and telephone number.
	        stmt = cn.prepareCall("{?= call tm_hotcard_get(?,?,?,?,?)}");

	        stmt.registerOutParameter(1, Types.INTEGER);
	        stmt.setString(2, pan);
	        stmt.setString(3, card_seq_nr);
	        stmt.registerOutParameter(4, Types.VARCHAR);
	        stmt.registerOutParameter(5, Types.VARCHAR);
	        stmt.registerOutParameter(6, Types.VARCHAR);
	        stmt.execute();
	        
	        // Read with getByte although it is registered as INTEGER; only the value 0 is
	        // compared.
	        if (stmt.getByte(1) == 0)
	        	hotcard = new Hotcard(pan, card_seq_nr, stmt.getString(4), stmt.getString(5), stmt.getString(6));
	        
	        JdbcManager.commit(cn, stmt);
	    }
	    finally
	    {
	        JdbcManager.cleanup(cn, stmt);
	    }
	    
	    return hotcard;
	}
	
	
	/**
	 * Deletes the hotcard corresponding to the given pan and card sequence number.
	 *  
	 * @param pan
	 * @param card_seq_nr
	 */
	public static void delete(String pan, String card_seq_nr) throws SQLException
	{
	  Connection cn = null;
	  PreparedStatement stmt = null;
	  
	  try
	  {
	     cn = JdbcManager.getDefaultConnection();
	
	     if (card_seq_nr == null)
	     {
	        // A missing sequence number is stored as the literal "NIL", so a null here has to
	        // match that value to find the row.
	        card_seq_nr = "NIL";
	     }
		 
	     stmt = cn.prepareStatement("DELETE FROM tm_hotcards WHERE pan = ? AND seq_nr = ?");
	     stmt.setString(1, pan);
	     stmt.setString(2, card_seq_nr);
	    
	     stmt.executeUpdate();
	     
	     JdbcManager.commit(cn, stmt);
	  }
	  finally
	  {
	     JdbcManager.cleanup(cn, stmt);
	  }
	}
	
	/**
	 * Check if a hotcard corresponding to the given pan and card sequence number exists.
	 *  
	 * @param pan
	 * @param card_seq_nr
	 */
	public static boolean exists(String pan, String card_seq_nr) throws SQLException
	{
		if (get(pan, card_seq_nr) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Deletes this hotcard.
	 */
	public void delete()throws SQLException
	{
		// Goes through the static delete, so a null sequence number is also matched as "NIL".
		delete(pan, card_seq_nr);
	}

	/** 
	 * Inserts this hotcard.
	 */
	public void insert() throws SQLException
	{
		Connection cn = null;
		CallableStatement stmt = null;
		
	    try
	    {
	       cn = JdbcManager.getDefaultConnection();
	       // The null-to-"NIL" mapping used by delete is not applied here, and last_used is not
	       // stored.
	       stmt = cn.prepareCall("{call tm_hotcard_insert(?,?,?,?,?)}");
	       stmt.setString(1, pan);
	       stmt.setString(2, card_seq_nr);
	       stmt.setString(3, rsp_code);
	       stmt.setString(4, auth_id_rsp);
	       stmt.setString(5, tel_nr);
	       stmt.execute();
	       JdbcManager.commit(cn, stmt);
	    }
	    finally
	    {
	       JdbcManager.cleanup(cn, stmt);
	    }
	}
	
	/**
	 * Returns the rsp code used when a hotcard/pan attempts a transaction.
	 */
	public final String getRspCode()
	{
	  return rsp_code;
	}
	
	/**
	 * Sets the rsp code used when a hotcard/pan attempts a transaction.
	 */   
	public final void putRspCode(String new_rsp_code)
	{
	  rsp_code = new_rsp_code;
	}
	
	/**
	 * Gets the clear or encrypted pan.
	 */
	public final String getPan()
	{
	  return pan; 
	}
	
	/**
	 * Gets the card sequence number associated with the hotcard.
	 */   
	public final String getCardSeqNr()
	{
	  return card_seq_nr;
	}
	
	/**
	 * Gets the authorization id response.
	 */
	public final String getAuthIdRsp()
	{
	  return auth_id_rsp;
	}
	
	/**
	 * Sets the authorization id response.
	 */
	public final void putAuthIdRsp(String new_auth_id_rsp)
	{
	  auth_id_rsp = new_auth_id_rsp;
	}
	
	/**
	 * Gets the telephone number.
	 */   
	public final String getTelNr()
	{
	  return tel_nr;
	}
	
	/**
	 * Sets the telephone number of this hotcard.
	 */   
	public final void putTelNr(String new_tel_nr)
	{
	  tel_nr = new_tel_nr;
	}
	
	/**
	 * Gets the last_used date from the hotcard.
	 * 
	 * @return The last used date or null if it is not set
	 */
	public final DateTime getLastUsed()
	{
	  return last_used;
	}

	/**
	 * Sets the last_used date of the hotcard.
	 * 
	 * @param last_used The date when this hotcard was last used or null
	 */
	public final void setLastUsed(DateTime last_used)
	{
	  this.last_used = last_used;
	}

	
	/**
	 * Displays attributes of a Hotcard.
	 */
	@Override
	public String toString()
	{
	  // last_used is left out, and fields that are null are skipped.
	  String ret = "";
	
	  if (pan!=null)
	    ret += "pan = " + pan + " ";
	    
	  if (card_seq_nr!=null)
	    ret += "card_seq_nr = " + card_seq_nr + " ";
	
	  if (rsp_code!=null)
	    ret += "rsp_code = " + rsp_code + " ";
	    
	  if (auth_id_rsp!=null)
	    ret += "auth_id_rsp = " + auth_id_rsp + " ";
	
	  if (tel_nr!=null)
	    ret += "tel_nr = " + tel_nr + " ";
	
	  return(ret);
	}
}
