package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
* Represents a UI function that was requested by a user via the web user interface and is to be executed by the real-time tran mgr. These functions are stored in the database and NOT passed in
* from real-time at runtime.
*/
public class UIFunctionContainer
{
   /**
    * Builds a function record without the requesting user's domain and id; getUserDomain and
    * getUserId then return null.
    */
   public UIFunctionContainer(int function_nr, int function_type, String issuer_name, String pan, String seq_nr, String expiry_date, String data, Timestamp date_logged)
   {
      this.function_nr = function_nr;
      this.function_type = function_type;
      this.issuer_name = issuer_name;
      this.pan = pan;
      this.seq_nr = seq_nr;
      this.expiry_date = expiry_date;
      this.data = data;
      this.date_logged = date_logged;
   }

   /**
    * Builds a function record that also carries the domain and id of the web UI user who requested
    * it.
    */
   public UIFunctionContainer(int function_nr, int function_type, String issuer_name, String pan, String seq_nr, String expiry_date, String data, Timestamp date_logged, String user_domain, String user_id)
   {
      this.function_nr = function_nr;
      this.function_type = function_type;
      this.issuer_name = issuer_name;
      this.pan = pan;
      this.seq_nr = seq_nr;
      this.expiry_date = expiry_date;
      this.data = data;
      this.date_logged = date_logged;
      this.user_domain = user_domain;
      this.user_id = user_id;
   }

   /**
    * @return Returns the date_logged.
    */
   public Timestamp getDateLogged()
   {
      return date_logged;
   }

   /**
    * @return Returns the data.
    */
   public String getData()
   {
      return data;
   }

   /**
    * @return Returns the expiry_date.
    */
   public String getExpiryDate()
   {
      return expiry_date;
   }

   /**
    * @return Returns the function_nr.
    */
   public int getFunctionNr()
   {
      return function_nr;
   }

   /**
    * @return Returns the function_type.
    */
   public int getFunctionType()
   {
      return function_type;
   }

   /**
    * @return Returns the issuer_name.
    */
   public String getIssuerName()
   {
      return issuer_name;
   }

   /**
    * @return Returns the pan.
    */
   public String getPan()
   {
      return pan;
   }

   /**
    * @return Returns the User domain of the user who made the request in the web UI.
    */
   public String getUserDomain()
   {
      return user_domain;
   }

   /**
    * @return Returns the Username of the user who made the request in the web UI.
    */
   public String getUserId()
   {
      return user_id;
   }

   /**
    * @return Returns the seq_nr.
    */
   public String getSeqNr()
   {
      return seq_nr;
   }

   /**
    * Set the outcome of processing this Function. NB This method ACTUALLY performs the database operation and updates the
    * database immediately.
    *
    * @param new_state State to set. See the UIFunctionState constants.
    */
   public void setProcessingOutcome(int new_state) throws SQLException
   {
      // Both start null so the finally block can clean up whatever was acquired before a failure,
      // including when getting the connection itself throws.
      Connection cn = null;
      CallableStatement stmt = null;

      try
      {
         cn = JdbcManager.getDefaultConnection();

         // The procedure takes the function number first and the new state second; the state is
         // one of the UIFunctionState values.
         stmt = cn.prepareCall("{call tm_ui_functions_to_tm_update(?,?)}");
         stmt.setInt(1, function_nr);
         stmt.setInt(2, new_state);
         // execute() returns true only when the first result is a result set. The update procedure
         // must return none, so a result set is treated as a software failure and nothing is
         // committed.
         if (stmt.execute())
         {
            throw new XSoftwareFailure("Stored proc tm_ui_functions_to_tm_update return an UNEXPECTED resultset.");
         }
         // Commits only after the call succeeded; any exception skips the commit and goes straight
         // to cleanup.
         JdbcManager.commit(cn, stmt);
      }
      finally
      {
         // Runs on success and on failure, so the connection and statement are released even when
         // the call or the commit throws.
         JdbcManager.cleanup(cn, stmt);
      }
   }

   /**
    * Values matched against getFunctionType() to pick a handler in UIFunctionHandlerFactory. Each
    * value may be claimed by only one handler.
    */
   public static final class UIFunctionType
   {
      // OBJECT TYPES
      public static final int HOTCARD_NOTIFICATION                     = 0x01;
      public static final int CARD_MANAGEMENT_UPDATE_LOAD_NOTIFICATION = 0x02;
      public static final int CARD_MANAGEMENT_UPDATE_DATA_NOTIFICATION = 0x03;
   }

   /**
    * Outcome codes written back through setProcessingOutcome. A new record starts as
    * NOT_YET_PROCESSED (0).
    */
   public static final class UIFunctionState
   {
      // Used by the database for the outcome of a function processing
      public static final int NOT_YET_PROCESSED     = 0;
      public static final int FORMAT_ERROR          = 1;
      public static final int PROCESSED_BY_TM_SUCCESS = 2;
      public static final int PROCESSED_BY_TM_FAILURE = 3;
   }

   // Instance data
   private int function_nr;
   private int function_type;
   private String issuer_name;
   private String pan;
   private String seq_nr;
   private String expiry_date;
   private String data;
   private Timestamp date_logged;
   private String user_domain;
   private String user_id;
}
