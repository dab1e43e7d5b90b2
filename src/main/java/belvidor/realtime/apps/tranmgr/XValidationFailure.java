/*
 * Keeps the exception that caused a validation failure so that callers can retrieve it later with
 * getOriginalException. No event record is set here.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XBelvidor;

/** Wraps the originally thrown exception.
  */
class XValidationFailure extends XBelvidor
{
  /*---------------------------------------------------------------------------*
    Constructor
    *---------------------------------------------------------------------------*/
  public XValidationFailure (Throwable original_exception)
  {
    // Stored as given, so null is accepted and getOriginalException then returns null.
    this.original_exception = original_exception;
  }

  /*---------------------------------------------------------------------------*
    METHOD:         getOriginalException
    *---------------------------------------------------------------------------*/
  public Throwable getOriginalException()
  {
    return original_exception;
  }

  private Throwable original_exception;
}
