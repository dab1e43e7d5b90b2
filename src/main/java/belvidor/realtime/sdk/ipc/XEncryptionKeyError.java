/*
 * Base of the encryption-key exceptions: both constructors end in one that builds an
 * IpcEncryptionKeyError record from the message and links the cause when one is given.
 */
package belvidor.realtime.sdk.ipc;

/**
 * Super class of EncryptionKey related exceptions.
 */
public class XEncryptionKeyError extends belvidor.realtime.sdk.util.XBelvidor {

  public XEncryptionKeyError(String msg) {
    this(msg, null);
  }

  public XEncryptionKeyError(String msg, Throwable cause) {
	  belvidor.realtime.sdk.eventrecorder.AEventRecord event = new belvidor.realtime.sdk.eventrecorder.events.IpcEncryptionKeyError(new Object[] {msg});

      // A null cause leaves the cause unset, so subclasses can still call initCause themselves.
      if (cause != null) {
        initCause(cause);
  	  event.addContext(new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(cause));
      }

    super.setEventRecord(event);
  }

}
