/*
 * Looks up the key-pair contents for a certificate alias through a stored procedure, retrying SQL
 * errors under a retry manager, and builds hardware-based contents from the returned row. The
 * first column is a status: -1 means the alias is unknown and 1 means hardware-based. Any other
 * status ends in a software failure.
 */
package belvidor.realtime.apps.certmgr.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.PkiHardwareKeyPairExtendedData;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoDatabaseFailure;
import belvidor.realtime.sdk.crypto.XKeyPairUnknown;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/*-
 * Retrieves the contents required to instantiate the implementation
 * of a particular key pair.
 *
 */
public class CmsPkiKeyPairContents {
	/**
	 * Retrieve the PKI key pair contents for a particular certificate alias.
	 * 
	 * @param certificate_alias Certificate alias.
	 * @return The PKI key pair contents for a particular certificate alias.
	 * @throws XKeyPairUnknown If there is no PKI key pair contents for the provided certificate alias.
	 * @throws XCrypto If there is an error retrieving the PKI key pair contents from the database.
	 */
	public static APkiKeyPairContents retrieve(String certificate_alias) throws XCrypto 
	{
		// Rejected before any connection is opened.
		if (certificate_alias == null)
	        throw new XInvalidInput("Parameter 'certificate_alias' may not be null.");

	      // The retry limit comes from the OLTP query retry property, and the loop below reruns
	      // the whole call on each attempt.
	      JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
	      Connection cn = null;
	      CallableStatement c_stmt = null;
	      ResultSet rs = null;
	      boolean is_hardware_based = false;
	      int db_cert_type = -1;
	      String db_key_pair = null;
	      int db_algorithm = 0;
	      int db_key_length = -1;
	      String db_extended_data = null;
	      String db_hsm_type = null;
	      String db_custom_algo_name = null;
	      // Each attempt opens a fresh connection and statement, so nothing from a failed attempt
	      // is reused.
	      while (r_mgr.shouldAttemptProcessing())
	      {
	          try
	          {
	              try
	              {
	                  cn = JdbcManager.getDefaultConnection();
	                  c_stmt = cn.prepareCall("{call crypto_pki_key_pairs_get(?)}");
	                  c_stmt.setString(1, certificate_alias);
	                  rs = c_stmt.executeQuery();
	                  // An empty result set counts as a software failure; an unknown alias is
	                  // reported through the status column, not through a missing row.
	                  if (!rs.next())
	                  {
	                      throw new XSoftwareFailure("The result set returned by stored proc" + 
	                                                 "crypto_pki_key_pairs_get must contain one row.");
	                  }
	                  int return_value = rs.getInt(1);
	                  // A status of -1 ends the lookup at once with XKeyPairUnknown, and the
	                  // finally block still releases the resources.
	                  if (return_value == -1)
	                      throw new XKeyPairUnknown(certificate_alias);
	                  is_hardware_based = return_value == 1;
	                  if (is_hardware_based)
	                  {
	                      // Columns 2 to 8 are read only for hardware rows, and the defaults above
	                      // stay in place otherwise.
	                      db_cert_type = rs.getInt(2);
	                      db_algorithm = rs.getInt(3);
	                      // The key-pair column is fetched as bytes and turned into a String by
	                      // Transform.
	                      db_key_pair = Transform.getString(rs.getBytes(4));
	                      db_key_length = rs.getInt(5);
	                      db_custom_algo_name = rs.getString(6);
	                      db_extended_data = rs.getString(7);
	                      db_hsm_type = rs.getString(8);
	                  }  
	                  // The commit comes before cleanup, so the call's transaction is closed
	                  // before the connection is released.
	                  JdbcManager.commit(cn, c_stmt, rs);
	              }
	              finally
	              {
	                  // Runs on success and on every exception, so the connection is freed before
	                  // the next attempt or the exit.
	                  JdbcManager.cleanup(cn, c_stmt, rs);
	              }
	          }
	          catch (SQLException e)
	          {
	              try
	              {
	                  // If the retry manager rethrows, the error is wrapped with the alias; if it
	                  // returns, the loop decides whether to try again.
	                  r_mgr.handleException(e);
	              }
	              catch (SQLException e2)
	              {
	                  throw new XCryptoDatabaseFailure(e2, "Retrieve local certificate '" + 
	                                                   certificate_alias + "'");
	              }                
	          }        
	      }

	      if (is_hardware_based)
	      {
	          PkiHardwareKeyPairExtendedData extended_data = null;
	          // A null column leaves extended_data null instead of creating an empty object.
	          if (db_extended_data != null)
	          {
	              extended_data = new PkiHardwareKeyPairExtendedData();
	              extended_data.fromMsgString(db_extended_data);
	          }
	          // For example, cert type 0 gives true and any other value, such as 1, gives false.
	          boolean is_local_key_pair = db_cert_type == 0;
	          PkiHardwareKeyPairContents key_pair_contents = new PkiHardwareKeyPairContents(
	              certificate_alias, false, db_algorithm, db_key_length, db_custom_algo_name, 
	              HsmType.getFromValue(db_hsm_type), extended_data, db_key_pair, 
	              null, is_local_key_pair);                                                           
	          return key_pair_contents;
	      }
	      else
	      {
	          // Reached for any status other than -1 and 1, for example 0.
	          throw new XSoftwareFailure("Software-based key pairs not supported yet.");
	      }    
	  }
}
