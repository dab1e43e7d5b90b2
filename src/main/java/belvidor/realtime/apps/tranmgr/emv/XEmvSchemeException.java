package belvidor.realtime.apps.tranmgr.emv;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Signals that an error occurred in a given EMV scheme.
 */
public class XEmvSchemeException extends XBelvidor {
	
  private String  scheme_name = null;
	
  /**
   * Constructor.
   *
   * @param p_emvSchemeName The name of the EMV scheme.
   */
  public XEmvSchemeException(String p_emvSchemeName)
  {
    init(p_emvSchemeName);
  } // XEmvSchemeException
	
  /**
   * Return a description of the EMV scheme in which the exception occurred.
   *
   * @return The name of the scheme.
   */
  public String getEmvSchemeName()
  { 
    return scheme_name;
  } // getEmvSchemeName
	
  private void init(String p_emvSchemeName)
  {
    // A null scheme name is treated as a programming error and raises XSoftwareFailure instead of
    // building this exception.
    if (p_emvSchemeName == null) {
      String msg =
        "Constructor XEmvSchemeException() was called with a null "
      + "first parameter.";
      throw new XSoftwareFailure(msg);
    }

    scheme_name = p_emvSchemeName;
  } // init

} // XEmvSchemeException
