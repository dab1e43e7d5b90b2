package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoOperationFailureConfig;
import belvidor.realtime.sdk.eventrecorder.events.CryptoOperationFailureException;

/**
 * XCryptoOperationFailure is thrown when a crypto operation (e.g. encryption, 
 * translation etc.) fails.
 * <p> 
 * An operation failure may be due to an underlying comms failure, failure of the 
 * HSM - crypto module or operator error.
 * 
 */
public class XCryptoOperationFailure 
   extends XCrypto {

   /**
    * This constructor is for use with sub-classes where an underlying cause exists
    * or should be created by default. A default event record is set, which 
    * sub-classes may replace.
    */
   public XCryptoOperationFailure() {
      // Every instance starts with a default record, so setEventRecord always has one to replace,
      // and subclasses that set nothing still report something.
      super.setEventRecord (new CryptoOperationFailureException());
   }

   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key        The key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (XCryptoConfigError cause, DesKey key, String operation) { 
      // A null key gives null name and type, which the delegate reports as "<unknown>".
      this (cause, key == null ? null : key.getName(), 
            key == null ? null : key.getType().toString(), operation);
   }
   
   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key        The PKI key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (XCryptoConfigError cause, PkiKey key, String operation) { 
      // The name comes from a PKI key context built around the key.
      this (cause, key == null ? null : new CryptoPkiKeyContext (key).getName(),
            key == null ? null : key.getKeyTypeDescription(), operation);      
   }
   
   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key_name   The name of the key used in the operation.
    * @param  key_type   The type of the key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (XCryptoConfigError cause, String key_name, String key_type,
                                   String operation) { 
      // Null name, type and operation are each reported as "<unknown>", so the record never holds
      // null.
      key_name  = key_name == null  ? "<unknown>" : key_name;
      key_type  = key_type == null  ? "<unknown>" : key_type;
      operation = operation == null ? "<unknown>" : operation;
      initCause (cause);
      AEventRecord event_record = null;
      // Details are in the order operation, then key type.
      event_record = new CryptoOperationFailureConfig (new AContext[] { new CryptoKeyContext (key_name) }, 
                                                       new String[] { operation, key_type }); 
      super.setEventRecord (event_record);
   }
   
   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key        The key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (Exception cause, DesKey key, String operation) {
      this (cause,  key == null ? null : key.getName(), 
            key == null ? null : key.getType().toString(), operation);
   }
   
   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key        The key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (Exception cause, GenericKey key, String operation) { 
      this (cause,  key == null ? null : key.getContents().getName(), 
            key == null ? null : key.getContents().getType().toString(), operation);
   }
   
   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key        The key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (Exception cause, AKey key, String operation) { 
      // The key type is always reported as "<UNKNOWN>" for this key class; the name is null when
      // either the key or its contents is null.
      this (cause,  key == null ? null : (key.getContents() == null ? null : key.getContents().getName()),
            "<UNKNOWN>", operation);
   }

   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key        The PKI key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (Exception cause, PkiKey key, String operation) { 
      this (cause, key == null ? null : new CryptoPkiKeyContext (key).getName(),
            key == null ? null : key.getKeyTypeDescription(), operation);      
   }

   /**
    * Creates an exception instance with the specified cause. The cause can be 
    * accessed via the getCause() method.
    * 
    * @param  cause      The underlying cause.
    * @param  key_name   The name of the key used in the operation.
    * @param  key_type   The type of the key used in the operation.
    * @param  operation  The operation being performed at the time of failure.
    */
   public XCryptoOperationFailure (Exception cause, String key_name, String key_type,
                                   String operation) { 
      // Null name, type and operation are each reported as "<unknown>". This differs from the
      // config-cause constructor only in the event class it uses.
      key_name  = key_name == null  ? "<unknown>" : key_name;
      key_type  = key_type == null  ? "<unknown>" : key_type;
      operation = operation == null ? "<unknown>" : operation;
      initCause (cause);
      AEventRecord event_record = null;
      // Details are in the order operation, then key type.
      event_record = new CryptoOperationFailureException (new AContext[] { new CryptoKeyContext (key_name) }, 
                                                          new String[] { operation, key_type }); 
      super.setEventRecord (event_record);
   }
}
