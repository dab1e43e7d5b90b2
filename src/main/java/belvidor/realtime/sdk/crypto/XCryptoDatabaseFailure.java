package belvidor.realtime.sdk.crypto;

import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoDatabaseAccessFailure;

/**
 * A Belvidor RealtiME SDK Crypto exception which may be thrown when there is
 * a database access failure.
 * <p> 
 * This is mainly meant to provide a high level exception whose cause
 * will be an SQL exception. 
 * 
 */
public class XCryptoDatabaseFailure 
   extends XCryptoOperationFailure {


   /**
    * Public Constructor.
    *
    * @param  e          The exception that caused the database access to fail.
    * @param  operation  The operation that was being performed at the time of failure.
    * 
    */
   public XCryptoDatabaseFailure (SQLException e, String operation) {
      
      // A null exception is allowed: the cause stays null and no exception context is added.
      initCause (e);
      // A null operation is reported as "<unknown>" so the detail array never holds null.
      AEventRecord event_record = new CryptoDatabaseAccessFailure (new String[] { operation == null ? "<unknown>" : operation });
      if (e != null) {
         event_record.addContext (new ExceptionContext(e));   
      }
      super.setEventRecord (event_record);
   }
}
