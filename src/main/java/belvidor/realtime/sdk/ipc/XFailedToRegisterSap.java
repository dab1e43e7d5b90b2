/*
 * Reports a Sap that could not be registered by attaching an IpcFailedToRegisterSap event record
 * to the exception. The constructors differ only in what goes with the message: no context, a
 * SapContext, an ExceptionContext, or both. The no-argument constructor sets no record.
 */
package belvidor.realtime.sdk.ipc;

/**
 * This exception is thrown when a Sap couldn't be registered.
 */
public class XFailedToRegisterSap extends belvidor.realtime.sdk.util.XBelvidor {

  public XFailedToRegisterSap() {
  }
    
  /**
   * Constructor.
   */
  public XFailedToRegisterSap(String message) 
  {
	  belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcFailedToRegisterSap(new String[] {message});
    super.setEventRecord(event);
  }

  /**
   * Constructor.
   */
  public XFailedToRegisterSap(String sap, String message) 
  {
	  // Here sap is the Sap's name as a string rather than a Sap object, and SapContext is built
	  // from that string, as in XFailedToCreateSap.
	  belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcFailedToRegisterSap(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap)}, new String[] {message});
  	super.setEventRecord(event);
  }

  /**
   * Constructor.
   */
  public XFailedToRegisterSap(String message, Throwable cause) 
  {
    // Java allows initCause only once per throwable, and a second call throws
    // IllegalStateException, so the cause is linked here and nowhere else in this class.
    super.initCause(cause);
	belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcFailedToRegisterSap(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(cause)}, new String[] {message});
    super.setEventRecord(event);
  }

  /**
   * Constructor.
   */
  public XFailedToRegisterSap(String sap, String message, Throwable cause) 
  {
    super.initCause(cause);
	// The Sap context goes before the exception context in the array.
	belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcFailedToRegisterSap(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap), new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(cause)}, new String[] {message});
    super.setEventRecord(event);
  }
}
