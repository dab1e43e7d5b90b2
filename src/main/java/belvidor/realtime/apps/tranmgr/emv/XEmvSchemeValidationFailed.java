package belvidor.realtime.apps.tranmgr.emv;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrEmvValidationFailed;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * Signal that EMV scheme validation failed.
 */
public class XEmvSchemeValidationFailed extends XEmvSchemeException {

  private String  rsp_code = null;
  /**
   * EMV Schemes which use this error should specify an approiate response
   * code.
   *
   * @param p_emvSchemeName The name of the EMV scheme which failed.
   * @param p_reason The reason the validation failed.
   * @param p_rspCode A suggested reponse code for this error.
   * @throws XInputParameterError
   */
  public XEmvSchemeValidationFailed(String p_emvSchemeName,
                                    String p_reason,
                                    String p_rspCode)
    throws XInputParameterError
  {
    super(p_emvSchemeName);

    // create event record for this event.
    AEventRecord eventRecord = new TranmgrEmvValidationFailed(
                               new String[] { p_emvSchemeName, p_reason });
    super.setEventRecord(eventRecord);
    // The response code is stored as given and may be null; getResponseCode returns it unchanged.
    rsp_code = p_rspCode;
  }

  /**
   * @return An approiate reponse code for this exception as specified in the
   * constructor.
   */
  public String getResponseCode()
  {
    return rsp_code;
  }

} // XEmvSchemeValidationFailed
