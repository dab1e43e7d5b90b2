package belvidor.realtime.apps.tranmgr.emv;

import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.XCryptogramInvalid;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

/**
 * Implementation of the EMV scheme for Visa.
 */
public class VisaEmvScheme extends AEmvScheme
{

  private static final String  VERSION_10 = "0A"; // in hex
  private static final String  ARQC_VALID = "2";
  private static final String  ARQC_INVALID = "1";
  private static final int  ISSUER_APPLICATION_DATA_LENGTH = 14;

  /**
   * We currently don't have any
   * configuration parameters.
   */
  @Override
  protected void init() throws XBelvidor
  {
     //do nothing
  }

  @Override
  public void validateEmvData(ATranProxy tran_proxy,
                   IccRequest iccreq,
                   IccResponse iccrsp)
    throws XBelvidor,
           SQLException
  {
    // default to the most positive result code before any validation.
    iccrsp.setCardAuthenticationResultsCode(ARQC_VALID);

    // without ICC request data no validation is possible.
    if (iccreq == null)
    {
      throw new XEmvSchemeDataMissing(this.getName(), "ICC Request Data");
    }

    // check validity of cryptogram (this is scheme specific)
    String issuerAppData = iccreq.getIssuerApplicationData();
    // Seven characters are enough to read the version byte at characters 4 to 6; the longer CVR
    // check at 14 characters happens later in formatEmvTranData and extractCVRResults.
    if (issuerAppData == null || issuerAppData.length() < 7)
    {
      throw new XEmvSchemeDataMissing(this.getName(), "ICC data IssuerApplicationData");
    }

    // Characters 4 and 5 are the third byte of the Issuer Application Data; the length check above
    // only makes sure these two characters exist.
    String cryptogramVersion = issuerAppData.substring(4, 6);

    if (!VERSION_10.equals(cryptogramVersion))
    {
      // Issuer Application Data does not contain cryptogram version number
      // 10 – can not validate cryptogram
      StringBuffer errMsg = new StringBuffer();
      errMsg.append("The cryptogram version '");
      errMsg.append(cryptogramVersion);
      errMsg.append("' (as indicated by the IssuerApplicationData) is not supported.");
      // The "40" is passed along as the suggested response code for an unsupported cryptogram
      // version.
      XEmvSchemeValidationFailed ex = new XEmvSchemeValidationFailed(this.getName(),
                                                                     errMsg.toString(),
                                                                     "40");
      throw ex;
    }
  } // validateEmvData

  /**
   * The authorization request cryptogram or AAC must be calculated using the following EMV tags:
   *
   * <pre>
   * 9F 02 Amount, Authorised
   * 9F 03 Amount, Other
   * 9F 1A Terminal Country Code
   * 95 Terminal Verification Results
   * 5F 2A Transaction Currency Code
   * 9A Transaction Date
   * 9C Transaction Type
   * 9F 37 Unpredictable Number
   * 82 Application Interchange Profile
   * 9F 36 Application Transaction Counter
   * 9F 10 Issuer Application Data
   * </pre>
   *
   * The result is padded with zero bytes to a multiple of 8 bytes.
   */
  @Override
  protected byte [] formatEmvTranData(IccRequest icc_request,
                           ATranProxy tran_proxy)
    throws XBelvidor
  {
    // store EMV data needed for AAC calculation in local variables (for
    // readability)
    String amount_auth = icc_request.getAmountAuthorized();
    String amount_other = icc_request.getAmountOther();
    String term_country_code = icc_request.getTerminalCountryCode();
    String term_ver_result = icc_request.getTerminalVerificationResult();
    String tran_curr_code = icc_request.getTransactionCurrencyCode();
    String tran_date = icc_request.getTransactionDate();
    String tran_type = icc_request.getTransactionType();
    String un = icc_request.getUnpredictableNumber();
    String app_interchange_prof = icc_request.getApplicationInterchangeProfile();
    String app_tran_counter = icc_request.getApplicationTransactionCounter();
    String issuer_app_data = icc_request.getIssuerApplicationData();

    // verify each field and content length is the same as the spec
    // Note: the verifyFieldPresentAndContentLength() will throw an
    // XEmvSchemeDataMissing exception if the field is missing
    //

    verifyFieldPresentAndContentLength(amount_auth,
                                       "Amount Authorized",
                                       12);

    // Amount Other is optional, so only its length is checked; when absent it is replaced by
    // twelve zeros before concatenation.
    verifyFieldContentsLength(amount_other,
                              "Amount Other",
                              12);

    verifyFieldPresentAndContentLength(term_country_code,
                                       "Terminal Country Code",
                                       3);

    verifyFieldPresentAndContentLength(term_ver_result,
                                       "Terminal Verification Results",
                                       10);

    verifyFieldPresentAndContentLength(tran_curr_code,
                                       "Transaction Currency Code", 3);

    verifyFieldPresentAndContentLength(tran_date,
                                       "Transaction Date", 6);

    verifyFieldPresentAndContentLength(tran_type,
                                       "Transaction Type", 2);

    verifyFieldPresentAndContentLength(un,
                                       "Unpredictable Number",
                                       8);

    verifyFieldPresentAndContentLength(app_interchange_prof,
                                       "Application Interchange Profile",
                                       4);

    verifyFieldPresentAndContentLength(app_tran_counter,
                                       "Application Transaction Counter",
                                       4);

    // Issuer Application Data may be absent here, but then extractCVRResults returns null and that
    // value is still passed to the hex conversion below.
    if (issuer_app_data != null
         && issuer_app_data.length() < ISSUER_APPLICATION_DATA_LENGTH)
    {
      // should be at least this length. if it's less, fail.
      throw new XEmvSchemeDataMissing(this.getName(),
                                      "Issuer Application Data: invalid length"
                                      + issuer_app_data.length());
    }

    // get CVR for the card vendor
    String card_ver_result = extractCVRResults(icc_request);

    // Zero pad the codes to 4 digits.
    term_country_code = Convert.resize(term_country_code, 4, '0', false);
    tran_curr_code = Convert.resize(tran_curr_code, 4, '0', false);

    // The concatenation order below is the order the cryptogram input is built in; reordering
    // changes every computed cryptogram.
    byte [] tmp = convertHexStringToBin(amount_auth);

    if (amount_other == null)
    {
      amount_other = Convert.resize("", 12, '0', true);
    }

    tmp = concatByteArray(tmp, convertHexStringToBin(amount_other));
    tmp = concatByteArray(tmp, convertHexStringToBin(term_country_code));
    tmp = concatByteArray(tmp, convertHexStringToBin(term_ver_result));
    tmp = concatByteArray(tmp, convertHexStringToBin(tran_curr_code));
    tmp = concatByteArray(tmp, convertHexStringToBin(tran_date));
    tmp = concatByteArray(tmp, convertHexStringToBin(tran_type));
    tmp = concatByteArray(tmp, convertHexStringToBin(un));
    tmp = concatByteArray(tmp, convertHexStringToBin(app_interchange_prof));
    tmp = concatByteArray(tmp, convertHexStringToBin(app_tran_counter));
    // Only the CVR slice of the Issuer Application Data goes into the input, not the whole field
    // listed in the method comment.
    tmp = concatByteArray(tmp, convertHexStringToBin(card_ver_result));

    // The data is always padded by 1 to 8 bytes, so a length already a multiple of 8 still gets a
    // full block of zeros; e.g. 37 bytes become 40 and 40 become 48.
    int formatted_data_len = tmp.length + (8 - tmp.length%8);
    byte [] formatted_data = new byte[formatted_data_len];
    System.arraycopy (tmp, 0, formatted_data, 0, tmp.length);
    //pad remaining with zero
    for(int i = tmp.length; i<formatted_data.length;i++)
    {
       formatted_data[i]=0;
    }

    return formatted_data;
  }

  @Override
  protected String createIssuerAuthenticationData(String arpc, String arc)
    throws XBelvidor
  {

    // A missing ARPC or ARC gives no issuer authentication data rather than an error.
    if (arpc == null || arc == null)
    {
      return null;
    }

    // the ARPC should be exactly 8 bytes (16 hex characters). If the ARPC
    // is anything else, then we have a software programming problem.
    if (arpc.length() != 16)
    {
      throw new XSoftwareFailure("The Visa EMV scheme implementation "
                                 + "received an ARPC of invalid length: "
                                 + arpc.length());
    }

    // The ARPC is already hex while the ARC is converted to hex first, so the result is 16 hex
    // characters followed by the hex form of the ARC.
    return arpc + Convert.fromBinToHex(arc);
  }

    @Override
    public String extractCVRResults(IccRequest icc_req)
      throws XBelvidor
    {
      String issuer_app_data = icc_req.getIssuerApplicationData();

      if (issuer_app_data != null)
      {
        if (issuer_app_data.length() < ISSUER_APPLICATION_DATA_LENGTH )
        {
          throw new XEmvSchemeDataMissing(this.getName(),
                                       "Issuer Application Data: invalid length"
                                       + issuer_app_data.length());
        }

        // Characters 6 to 13 are the four bytes after the version byte, giving an 8-character CVR.
        return issuer_app_data.substring(6, 14);
      }
      return null;
    }

    @Override
    public int getHsmEmvMode()
    {
      return 0;
    }

    @Override
    public String getDerivationKeyIndex(String iad)
     {
       // Note: This is Visa specific
       //
       // the key derivation index is the second byte of the Issuer Application
       // Data, i.e. hex characters 2 to 4.
       //
       if (iad != null && iad.length() >= 4)
       {
         String derivationKey = iad.substring(2, 4);
         return derivationKey;
       }
               // An empty index is returned when the data is null or shorter than four characters;
               // callers get no exception.
               return "";  // some default value
     }

  @Override
    /**
     * Handle visa specific logic.
     * Calls super class first.
     */
  protected void handleCryptogramValidationFailure(ATranProxy tran,
                                                   IccRequest icc_req,
                                                   IccResponse icc_rsp,
                                                   XCryptogramInvalid ex)
    {
      // The superclass runs first, so this code overrides whatever results code it may set.
      super.handleCryptogramValidationFailure(tran, icc_req, icc_rsp, ex);
      // Note, ARQC can have the following values,
      //        1 - ARQC unsuccessful        <--- this one
      //        2 - ARQC successful
      icc_rsp.setCardAuthenticationResultsCode(ARQC_INVALID);
    }

  /**
   * First verify that the field contents are not null, and then the length
   * of the field contents.
   *
   * @param contents The contents of the field
   * @param field_name The name of the field (used in error messages)
   * @param length The expected field length
   */
  protected void verifyFieldPresentAndContentLength(String contents,
                                                    String field_name,
                                                    int length)
            throws XBelvidor
  {
    // Presence is checked first because the length check accepts null silently.
    verifyFieldPresent(contents, field_name);
    verifyFieldContentsLength(contents, field_name, length);
  }

  /**
   * Verify the length of the given field contents. If the contents is null
   * then we cannot verify anything.
   *
   * @param contents The contents of the field
   * @param field_name The name of the field (used in error messages)
   * @param length The expected field length
   */
  private void verifyFieldContentsLength(String contents,
                                         String field_name,
                                         int length)
          throws XBelvidor
  {
    // don't verify anything if field does not exist
    if(contents == null)
    {
      return;
    }

    // The length must match exactly, not just reach a minimum; a wrong length is reported as
    // missing data.
    if(contents.length() != length)
    {
      throw new XEmvSchemeDataMissing(this.getName(), field_name + " invalid length: "
                                      + contents.length());
    }
  }

  /**
   * Verify that the field is present.
   *
   * @param contents The contents of the field
   * @param field_name The name of the field (used in error messages)
   */
  private void verifyFieldPresent(String contents, String field_name)
          throws XBelvidor
  {
    if (contents == null)
    {
      throw new XEmvSchemeDataMissing(this.getName(), field_name);
    }
  }


} // VisaEmvScheme
