package belvidor.realtime.apps.tranmgr.emv;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Indicates that the init() method for an EMVScheme
 * class was probably not called.
 */
public class XEmvSchemeNotInitialized extends XSoftwareFailure {

  /**
   * Package-private, so only classes in this package can raise it.
   */
  XEmvSchemeNotInitialized()
  {
    super("The EMV scheme instance was not initialized. It should be initialized with a call to init().");
  }

} // XEmvSchemeNotInitialized
