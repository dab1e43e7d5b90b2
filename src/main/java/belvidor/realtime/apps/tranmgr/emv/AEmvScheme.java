package belvidor.realtime.apps.tranmgr.emv;

import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.CryptoCfg;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesCakGroup;
import belvidor.realtime.sdk.crypto.XCryptogramInvalid;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.XCustomClassParametersException;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;
import belvidor.realtime.sdk.xml.iccdata.BelvidorPrivateIccResponseData;

/**
 * The abstract class which serves as our abstraction of an EMV scheme. It
 * holds the scheme name, the DES CAK group and the custom class parameters,
 * validates the application cryptogram and the Terminal Verification Results
 * and updates the ICC request and response data.
 * <p>
 * Subclasses supply the scheme specific transaction data, the issuer
 * authentication data and the HSM EMV mode.
 * 
 * @see IccRequest
 * @see IccResponse
 */
public abstract class AEmvScheme 
{
      // ----------------------------------------------------------------------
      // Private.
      // ----------------------------------------------------------------------
      private final int    TVR_LENGTH                     = 5;
      
      /**
       * Name of the custom class parameter that holds the TVR bitmask as a hex string. init reads
       * it, and setTVRMask requires it to decode to exactly TVR_LENGTH bytes.
       */
      private final String TVR_BITMASK_PARAMETER_NAME     = "tvrbitmask";

      // ----------------------------------------------------------------------
      // Protected.
      // ----------------------------------------------------------------------
      protected final String DEFAULT_DERIVATION_KEY_INDEX = "";

      protected String name                               = null;

      protected DesCakGroup cak                           = null;

      protected CustomClassParameters custom_parameters   = null;

      /**
       * An all-zero mask has no bit in common with any TVR byte, so validateTvr never declines
       * until a mask is configured.
       */
      protected byte[] tvr_bitmask                        = {0x00, 0x00, 0x00, 0x00, 0x00};

      /**
       * HSM EMV modes.
       */
      protected static class HsmEmvMode
      {
            /**
             * These values reach the HSM as their decimal string form through
             * Integer.toString(getHsmEmvMode()), so renumbering them changes what the HSM is told.
             */
            public final static int VISA                = 0;

            public final static int MASTER_CARD_EUROPAY = 1;
      }
      
      /**
       * Authorization Response Codes.
       */
      public static class Arc
      {
            /**
             * Offline approved.
             */
            public static final String _Y1_OFFLINE_APPROVED = "Y1";
            /**
             * Offline declined.
             */
            public static final String _Z1_OFFLINE_DECLINED = "Z1";

            /**
             * Could not go online, approved.
             */
            public static final String _Y3_COULD_NOT_GO_ONLINE_APPROVED  = "Y3";

            /**
             * Could not go online, declined.
             */
            public static final String _Z3_COULD_NOT_GO_ONLINE_DECLINED  = "Z3";

            /**
             * Card authorization failed.
             */
            public static final String _Q1_CARD_AUTH_FAILED = "Q1";

            /**
             * ARQC invalid.
             */
            public static final String _Q2_ARQC_INVALID     = "Q2";

      }

      // ----------------------------------------------------------------------
      // Public methods.
      // ----------------------------------------------------------------------
      
      /**
       * Initializes the scheme, retrieving the cak group by name from the
       * crypto configuration, or from the {@link CryptoManager} if no
       * configuration is given.
       */
    public void init(String name, String cak_name, CustomClassParameters custom_parameters, CryptoCfg crypto_config) throws XBelvidor, SQLException
    {
        validateParameterNotNull("init", "name",     name);
        validateParameterNotNull("init", "cak_name", cak_name);
        
        // The cak group comes from the supplied crypto configuration when there is one, and
        // otherwise from the process-wide CryptoManager.
        DesCakGroup retrieved_cak = null;
        if (crypto_config == null)
        {
            retrieved_cak = CryptoManager.getCakGroup(cak_name);
        }
        else
        {
            retrieved_cak = crypto_config.getCakGroup(cak_name);
        }
        
        // The overload taking a DesCakGroup does the rest, so both public entry points end in the
        // same field setup and the same init() hook.
        this.init(name, retrieved_cak, custom_parameters, crypto_config);
    }

    /**
     * Initializes the scheme with the protected values.
     * <p>
     * This method also sets the configured TVR bitmask, if any, and then calls
     * {@link #init()} for subclass customization.
     */
    protected void init(String name, CustomClassParameters custom_parameters, CryptoCfg crypto_config) throws XBelvidor, SQLException
    {
        // The fields are set before the init() hook runs, so a subclass sees its name, parameters
        // and mask during its own initialization.
        this.name = name;
        this.custom_parameters = custom_parameters;
        if (this.custom_parameters != null)
        {
            final String tvr_bitmask_str = this.custom_parameters.getParameterValue(this.TVR_BITMASK_PARAMETER_NAME);
            // If the parameter is absent, the current mask is kept, which is all zeros on a fresh
            // instance. A configured value of the wrong length makes init throw.
            if (tvr_bitmask_str != null)
            {
                this.setTVRMask(tvr_bitmask_str);
            }
        }
        // The subclass hook runs last, after the TVR mask has been applied.
        this.init();
    }
      
      /**
       * Initializes the scheme for use in a transaction. This method allows for
       * a pre existing cak to be passed, so that it does not have to be
       * retrieved again.
       * @param cak_key
       * @param crypto_config
       * @throws XBelvidor
       */
      public void init(String name, DesCakGroup cak_key, CustomClassParameters custom_parameters, CryptoCfg crypto_config) throws XBelvidor, SQLException
      {
            // The cak is stored first because isInitialized needs both name and cak, and the
            // chained init sets the name.
            this.cak = cak_key;
            this.init(name, custom_parameters, crypto_config);
      }
      
      /**
       * A method that is called when we need to carry out any custom
       * initialization after the protected fields are set.
       * 
       * @throws XBelvidor
       */
      protected abstract void init() throws XBelvidor;
      
      /**
       * Returns if this current instance is initialized
       * 
       * @return
       */
      public boolean isInitialized()
      {
            // custom_parameters is not part of this test. A scheme with no parameters still counts
            // as initialized.
            return (this.name != null && this.cak != null);
      }
      
      /**
       * Returns the name of this scheme.
       * 
       * @return
       * @throws XEmvSchemeException
       */
      public String getName()
            throws XEmvSchemeException
      {
            if (!isInitialized())
            {
                  throw new XEmvSchemeNotInitialized();
            }
            return this.name;
      }
      
      /**
       * Returns the key used by this scheme
       * 
       * @return
       */
      public DesCakGroup getCakGroup()
      {
            if (!isInitialized())
            {
                  throw new XEmvSchemeNotInitialized();
            }
            return this.cak;
      }

      /**
       * Returns the CVR results, if found.
       * 
       * @param icc_req
       * @return
       */
      public String getCVRResults(final IccRequest icc_req)
            throws XBelvidor
      {
          return this.extractCVRResults(icc_req);
      }

      /**
       * Returns the TVR results, if found.
       * 
       * @param icc_req
       * @return
       */
      public String getTVRResults(final IccRequest icc_req)
            throws XBelvidor
      {
            String results = icc_req.getTerminalVerificationResult();
            // The TVR arrives as a hex string, so 5 bytes means 10 characters, for example
            // "0000008000". The length is halved with integer division.
            if (results == null || (results.length() / 2) != TVR_LENGTH)
            {
                  throw new XEmvSchemeDataMissing(getName(), "ICC data: Terminal Verification Results.");
            }
            return results;
      }

      /**
       * Sets the TVR bitmask from a hex string. A <code>null</code> mask clears
       * the bitmask. A TVR byte that has any bit in common with the mask causes
       * the transaction to be declined.
       * @param mask
       */
      public void setTVRMask(String mask)
            throws XBelvidor
      {
            if (mask == null)
            {
                  this.tvr_bitmask = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00};
            }
            else
            {
                  tvr_bitmask = this.convertHexStringToBin(mask);
                  if (tvr_bitmask.length != TVR_LENGTH)
                  {
                          throw new XCustomClassParametersException("The TVR bitmask is not the correct length.");
                  }
            }
      }

      /**
       * Returns the custom parameters associated with the scheme.
       * 
       * @return the custom parameters.
       * @throws XEmvSchemeException
       *           If scheme is not initialized.
       * 
       */
      protected CustomClassParameters getCustomParameters()
            throws XEmvSchemeException
      {
            if (!isInitialized())
            {
                  throw new XEmvSchemeNotInitialized();
            }
            return this.custom_parameters;
      }

      /**
       * Validates the EMV data of the transaction and the application
       * cryptogram, and updates the ICC response with the ARPC.
       * <p>
       * @param icc_req
       * @param icc_rsp
       * @param tran
       * @throws XEmvSchemeValidationFailed If scheme validation failed.
       * @throws SQLException
       */
      public void authorizeEmvTran(IccRequest icc_req, IccResponse icc_rsp, ATranProxy tran)
            throws XBelvidor, SQLException
      {
            validateParameterNotNull(icc_req, "authorizeEmvTran", "icc_req");
            validateParameterNotNull(icc_rsp, "authorizeEmvTran", "icc_rsp");
            validateParameterNotNull(tran,    "authorizeEmvTran", "tran");

            if (!isInitialized())
            {
                throw new XEmvSchemeNotInitialized();
            }

            // The ARPC is built for an approved response code here. Decline paths leave this
            // method by an exception.
            String final_rsp_code = "00";
            String arpc = null;
            
            try
            {
                // The cryptogram and TVR checks run before the response is touched. A failure here
                // leaves icc_rsp without issuer authentication data.
                arpc = this.validateEmvDataAndCalculateArpc(tran, icc_req, icc_rsp);
                this.updateIccResponseWithARPC(icc_req, icc_rsp, this.extractPan(tran), this.extractPanSeqNum(tran), arpc, final_rsp_code);

                // Stand-in values 2 and 3 mean the transaction was approved
                // offline or on timeout, so the ARC is set to Y3.
                boolean offline_or_timeout_standin_performed = 
                         (   tran.getStandIn() == 2
                          || tran.getStandIn() == 3);

                if (offline_or_timeout_standin_performed)
                {
                     icc_req.setAuthorizationResponseCode(Arc._Y3_COULD_NOT_GO_ONLINE_APPROVED);
                }
            }
            // Covers Application Cryptogram invalid
            catch (XCryptogramInvalid e)
            {
                // handleCryptogramValidationFailure has already set the ARC (Q2 by default) before
                // XCryptogramInvalid reaches this point. This block maps the failure to response
                // code 59.
                final_rsp_code = "59";
                XEmvSchemeValidationFailed xesvf = new XEmvSchemeValidationFailed(getName(), "Application Cryptogram invalid", final_rsp_code);
                xesvf.initCause(e);
                throw xesvf;
            }
            // All other scheme validation failures
            catch (XEmvSchemeValidationFailed e)
            {
              // This covers the TVR bitmask decline, which carries response code 02, and any
              // failure thrown by a subclass's validateEmvData. The ARC is forced to Z3 before
              // rethrowing.
              icc_req.setAuthorizationResponseCode(Arc._Z3_COULD_NOT_GO_ONLINE_DECLINED);
              final_rsp_code = e.getResponseCode(); 
              throw e;
            }
        }

    /**
     * Updates the icc_rsp message object with the response code, the issuer
     * authentication data built from the ARPC and the application transaction
     * counter.
     * 
     */
    protected void updateIccResponseWithARPC(IccRequest icc_req, IccResponse icc_rsp, String pan, String pan_seq_num, String arpc, String rsp_code)
            throws XBelvidor, SQLException
    {
        this.validateParameterNotNull(icc_req, "updateIccResponse", "icc_req");
        this.validateParameterNotNull(icc_rsp, "updateIccResponse", "icc_rsp");
        this.validateParameterNotNull(pan, "updateIccResponse", "pan");
        this.validateParameterNotNull(arpc, "updateIccResponse", "arpc");
        this.validateParameterLength(rsp_code, "updateIccResponse", "rsp_code", 2);

        if (!this.isInitialized())
        {
            throw new XEmvSchemeNotInitialized();
        }

        // Existing Belvidor private response data is reused so that only its response code is
        // replaced. A new object is created only when none is present.
        BelvidorPrivateIccResponseData post_rsp_data = icc_rsp.getBelvidorPrivateIccResponseData();

        if (post_rsp_data == null)
        {
            post_rsp_data = new BelvidorPrivateIccResponseData();
        }
        post_rsp_data.setResponseCode(rsp_code);
        icc_rsp.setBelvidorPrivateIccResponseData(post_rsp_data);
        // The ARPC must be hex here. Subclasses build the scheme-specific issuer authentication
        // data from it and the 2-character response code.
        icc_rsp.setIssuerAuthenticationData(this.createIssuerAuthenticationData(arpc, rsp_code));
        // The ATC is copied back from the request unchanged.
        icc_rsp.setApplicationTransactionCounter(icc_req.getApplicationTransactionCounter());
    }

      /**
       * Generates the ARPC and updates the icc_rsp message object with it.
       * 
       */
      public void updateIccResponse(ATranProxy tran, IccRequest icc_req, IccResponse icc_rsp, String pan, String pan_seq_num, String rsp_code)
            throws XBelvidor, SQLException
      {
            validateParameterNotNull(icc_req, "updateIccResponse", "icc_req");
            validateParameterNotNull(icc_rsp, "updateIccResponse", "icc_rsp");
            validateParameterNotNull(pan, "updateIccResponse", "pan");
            validateParameterLength(rsp_code, "updateIccResponse", 
                  "rsp_code", 2);

            // This path generates an ARPC for the given response code without validating the
            // cryptogram, unlike authorizeEmvTran.
            byte[] arpc = this.generateArpc(icc_req, icc_rsp, pan, pan_seq_num, rsp_code);
            // The binary ARPC is hex encoded because updateIccResponseWithARPC and
            // createIssuerAuthenticationData take it as a hex string.
            final String arpc_hex = Convert.getString(Convert.fromBinDataToHexData(arpc));
            
            this.updateIccResponseWithARPC(icc_req, icc_rsp, pan, pan_seq_num, arpc_hex, rsp_code);
      }
      
    /**
     * Updates the received IccRequest message object. If offline or timeout
     * stand-in was performed, the Authorization Response Code is set to Y3 for
     * an approved response code, or to Z3 otherwise, unless it is Q2.
     * 
     */
    public IccRequest updateIccRequest(final ATranProxy tran, IccRequest icc_req, String rsp_code)
            throws XBelvidor
    {
        validateParameterNotNull(icc_req, "updateIccRequest", "icc_req");
        validateParameterNotNull(rsp_code, "updateIccRequest", "rsp_code");

        boolean offline_or_timeout_standin_performed = 
             (tran.getStandIn() == 2 || tran.getStandIn() == 3);
        // Only "00" counts as approved. Any other code takes the decline branch.
        if (rsp_code.equals("00"))
        {
            if (offline_or_timeout_standin_performed)
            {
                icc_req.setAuthorizationResponseCode(Arc._Y3_COULD_NOT_GO_ONLINE_APPROVED);
            }
            return icc_req;
        }

        String arc = icc_req.getAuthorizationResponseCode();

        if (!Arc._Q2_ARQC_INVALID.equals(arc) && offline_or_timeout_standin_performed)
        {
                icc_req.setAuthorizationResponseCode(Arc._Z3_COULD_NOT_GO_ONLINE_DECLINED);
        }
        return icc_req;
    }
      
      // ----------------------------------------------------------------------
      // Various.
      // ----------------------------------------------------------------------
      /**
       * Hook for scheme specific validation of the EMV data. Does nothing by
       * default.
       * 
       * @throws SQLException
       */
      protected void validateEmvData(ATranProxy tran, IccRequest icc_req, IccResponse icc_rsp) 
            throws XBelvidor, SQLException {
    	  
      }
      
      /**
       * Validates the EMV data and the cryptogram, checks the TVR against the
       * bitmask and returns the ARPC as a hex string.
       * 
       * @return
       * @throws SQLException
       */
      protected String validateEmvDataAndCalculateArpc(ATranProxy tran, final IccRequest icc_req, final IccResponse icc_rsp)
            throws XBelvidor, SQLException
      {
            // Scheme-specific validation runs before any HSM call, so its failures do not reach
            // the cryptogram check.
            this.validateEmvData(tran, icc_req, icc_rsp);
    	  
            byte[] cryptogram  = null;
            byte[] atc         = null;
            byte[] un          = null;
            byte[] tran_data   = null;
          
            byte[] arpc        = null;
            String rsp_code    = null;
            
            byte[] tvr;

            try
            {
                  cryptogram = this.extractCryptogram(icc_req);
                  atc        = this.extractAtc(icc_req);
                  un         = this.extractUn(icc_req);

                  String pan = this.extractPan(tran);
                  String pan_seq_num  = this.extractPanSeqNum(tran);
                  tran_data  = this.formatEmvTranData(icc_req, tran);

                  try
                  {
                      // The default ARC bytes, "00" unless overridden, go to the HSM as the
                      // response code that the ARPC is computed over.
                      rsp_code = this.getDefaultArcString();
                      // The derivation key index comes from the issuer application data. By
                      // default it is an empty string whatever the input.
                      arpc = cak.validateCryptogram(this.getDerivationKeyIndex(icc_req.getIssuerApplicationData()), cryptogram,
                                                    Integer.toString(this.getHsmEmvMode()), pan,
                                                    pan_seq_num, atc, un, tran_data, rsp_code.getBytes());
                  }
                  catch (XCryptogramInvalid e)
                  {
                      // The hook runs before the rethrow so it can set the ARC that
                      // authorizeEmvTran leaves in place when it maps this failure to 59.
                      this.handleCryptogramValidationFailure(tran, icc_req, icc_rsp, e);
                      throw e;
                  }
              }
            catch (XFieldUnableToConstruct e)
            {
                // Failing to build the scheme transaction data is treated as a software failure,
                // not as missing card data.
                throw new XSoftwareFailure(e);
            }

            // Validate the TVR bitmask.

            try
            {
            	  // The TVR is checked only after the cryptogram has passed, so an invalid
            	  // cryptogram is reported ahead of a TVR decline.
            	  tvr = convertHexStringToBin(icc_req.getTerminalVerificationResult());
            }
            catch (Exception e)
            {
                // Any decoding error is reported as missing TVR data, the same as a null or
                // wrong-length value.
                throw new XEmvSchemeDataMissing(getName(), "ICC data: Terminal Verification Results.");
            }

            if (tvr == null || tvr.length != TVR_LENGTH)
            {
                throw new XEmvSchemeDataMissing(getName(), "ICC data: Terminal Verification Results.");
            }
            this.validateTvr(tvr);
            return Convert.getString(Convert.fromBinDataToHexData(arpc));
        }

      /**
       * Simple validator for the bitmask
       * 
       * @param tvr Not null
       * @throws XBelvidor
       */
      private void validateTvr(byte[] tvr) throws XBelvidor
      {
    	  for (int index = 0; index < TVR_LENGTH; index++) {
        	   // A TVR byte is declined when it shares any bit with the mask. For example, TVR
        	   // byte 0x80 with mask byte 0x80 declines with code 02, while mask byte 0x40 lets it
        	   // pass.
        	   if ((tvr[index] & tvr_bitmask[index]) != 0) {
        		   throw new XEmvSchemeValidationFailed(getName(), 
        				   "The Terminal Verification Results indicated that the transactions should be declined.", 
        				   "02");
        	   }      
          }
      }
      
    /**
     * A method that formats the transaction data in the scheme specific
     * format.
     * <p>
     * This data is used in the validation of the cryptogram.
     * @param icc_req
     * @param tran
     * @return
     * @throws XBelvidor
     */
      protected abstract byte[] formatEmvTranData(final IccRequest icc_req, final ATranProxy tran ) 
          throws XBelvidor;
  
      /**
       * Not supported; always throws an <code>XSoftwareFailure</code>.
       * 
       * @param pan
       * @param pan_seq_num
       * @return
       */
      public final byte[] formatPanPanSeqNum(String pan, String pan_seq_num)
      {
           // This method is final, so no subclass can replace this behavior.
           throw new XSoftwareFailure("Call to AEmvScheme.formatPanPanSeqNum()");
      }

      /**
       * Creates the <code>Issuer Authentication Data</code> in the scheme
       * specific format from the hex encoded ARPC and the response code.
       * 
       * @param arpc
       * @param rsp_code
       * @return the issuer authentication data
       * @throws XBelvidor
       */
	  protected abstract String createIssuerAuthenticationData(String arpc, String rsp_code) 
	    throws XBelvidor;
	
	public abstract int getHsmEmvMode();

      /**
       * Returns the derivation key index passed to the HSM, an empty string by
       * default.
       * 
       */
      public String getDerivationKeyIndex(String iad)
      {
            // Subclasses override this to pick a key index from the issuer application data.
            return DEFAULT_DERIVATION_KEY_INDEX;
      }
      
      /**
       * Returns the default arc response code String
       */
      protected String getDefaultArcString()
      {
            return "00";
      }
      
    /**
     * A method called when the cryptogram validation fails. By default it
     * sets the Authorization Response Code to Q2 (ARQC invalid).
     * 
     */
    protected void handleCryptogramValidationFailure(ATranProxy tran, IccRequest icc_req, IccResponse icc_rsp, XCryptogramInvalid exception)
    {
        icc_req.setAuthorizationResponseCode(Arc._Q2_ARQC_INVALID);
    }

    /**
     * Generates the ARPC with the cak from the cryptogram, ATC and
     * unpredictable number of the ICC request.
     * 
     * @return The ARPC
     * @throws XBelvidor
     * @throws SQLException
     */
    protected byte[] generateArpc(IccRequest icc_req, IccResponse icc_rsp, String pan, String pan_seq_num, String rsp_code)
          throws XBelvidor, SQLException
    {
      // Response codes must be exactly 2 characters, because their bytes are fed to the HSM for
      // the ARPC.
      if (rsp_code == null || rsp_code.length() != 2)
      {
          throw new XInputParameterError("generateArpc", "rsp_code", rsp_code);
      }
      
        byte[] cryptogram  = null;

        byte[] atc         = null;

        byte[] un          = null;

        byte[] arpc        = null;

            cryptogram = this.extractCryptogram(icc_req);

            atc = this.extractAtc(icc_req);

            un  = this.extractUn(icc_req);

            // The same key index, mode and inputs as in validation are used, minus the transaction
            // data.
            arpc = cak.generateArpc(this.getDerivationKeyIndex(icc_req.getIssuerApplicationData()), cryptogram,
                    Integer.toString(this.getHsmEmvMode()), pan,
                    pan_seq_num, atc, un, rsp_code.getBytes());

      return arpc;
    }
      
      
      // ----------------------------------------------------------------------
      // Field extracts and modifications.
      // ----------------------------------------------------------------------
      /**
       * Extracts the pan from a given transaction.
       * 
       * @param tran Not null - the transaction proxy.
       * @throws XEmvSchemeDataMissing If cannot find it.
       * 
       */
      public String extractPan(ATranProxy tran)
            throws XBelvidor
      {
            String pan = tran.getPan();
            if (pan == null)
            {
                  // The reason names fields 2 and 35, since the PAN may come from either.
                  throw new XEmvSchemeDataMissing(getName(), "2 or 35 - PAN or Track 2");
            }
            return pan;
      }

      /**
       * Extracts the pan sequence number, which is the card sequence number of
       * the transaction.
       * 
       * @param tran
       * @throws XBelvidor
       * @return String: the pan sequence number.
       */
      public String extractPanSeqNum(ATranProxy tran)
            throws XBelvidor
      {
            // This is not checked for null. Whatever the proxy returns is passed on to the HSM
            // call.
            return tran.getCardSeqNr();
      }
      
      /**
       * Gets the cryptogram from the ICC request, converted from hex to binary
       * form.
       * 
       * @param icc_data_request iccdata request.
       * @throws XEmvSchemeDataMissing If cannot find it.
       */
      public byte[] extractCryptogram(IccRequest icc_data_request)
            throws XBelvidor
      {
            String tmp = icc_data_request.getCryptogram();

            // The cryptogram must be 16 hex characters, which is 8 bytes.
            if (tmp == null || tmp.length() != 16)
            {
                  throw new XEmvSchemeDataMissing(getName(), "ICC Data: Cryptogram");
            }
            return Convert.fromHexDataToBinData(Convert.getData(tmp));
      }
      
      /**
       * Get the application transaction counter.
       * 
       * @param icc_req
       * @return
       * @throws XEmvSchemeDataMissing If cannot find it.
       */
      public byte[] extractAtc(IccRequest icc_req)
            throws XBelvidor
      {
            String tmp = icc_req.getApplicationTransactionCounter();
            if (tmp == null)
            {
                  throw new XEmvSchemeDataMissing(getName(), "ICC Data: Application Transaction Counter");
            }
            return Convert.fromHexDataToBinData(Convert.getData(tmp));
      }

      /**
       * Extracts the cvr results.
       * 
       * @param icc_req
       * @return CVR or <code>null</code>, if none. Always <code>null</code> by
       *         default.
       * @throws XBelvidor
       */
      public String extractCVRResults(final IccRequest icc_req)
          throws XBelvidor
      {
          // By default no CVR is available. Subclasses with CVR support override this.
          return null;
      }
      
      /**
       * Get the un
       * 
       * @param icc_req
       * @throws XEmvSchemeDataMissing If cannot find it.
       */
      protected byte[] extractUn(IccRequest icc_req)
            throws XBelvidor
      {
            String tmp = icc_req.getUnpredictableNumber();
            if (tmp == null)
            {
                  throw new XEmvSchemeDataMissing(getName(), "ICC Data: Unpredictable Number");
            }
            return Convert.fromHexDataToBinData(Convert.getData(tmp));
      }

      
      /**
       * Extracts the authorisation response code.
       * 
       * @param icc_req
       * @return
       * @throws XBelvidor
       */
      protected String extractArc(final IccRequest icc_req)
          throws XBelvidor
      {
          String tmp = icc_req.getAuthorizationResponseCode();
          if (tmp == null)
          {
              throw new XEmvSchemeDataMissing(getName(), "IccData: Authorization Response Code");
          }
          return tmp;
      }

      // ---------------------------------------------------------------------
      // Utils.
      // ---------------------------------------------------------------------
      private void validateParameterNotNull(Object parameter, String method_name, String parameter_name) throws XInputParameterError
      {
        if (parameter == null)
        {
            throw new XInputParameterError(method_name, parameter_name, "null");
        }
      }

      private void validateParameterLength(String parameter, String method_name, String parameter_name, int length) throws XInputParameterError
      {
        // A null value is reported as "null" before the length is checked.
        this.validateParameterNotNull(parameter, method_name, parameter_name);
        
        if (parameter.length() != length)
        {
            throw new XInputParameterError(method_name, parameter_name, parameter);
        }
      }
      
      
      /**
       * Converts a Hex String into a byte[]
       * @param hex
       * @return
       */
      protected byte[] convertHexStringToBin(String hex)
      {
            if (hex == null)
            {
                  // A null input passes through as null, so callers must check the result.
                  return null;
            }
            return Convert.fromHexDataToBinData(Convert.getData(hex));
      }

      /**
       * Concatenates 2 byte arrays
       * @param one
       * @param two
       * @return
       */
      protected byte[] concatByteArray(byte[] one, byte[] two)
      {
        byte[] result  = null;
        
        // When one side is null the other array itself is returned, not a copy.
        if (one == null && two == null)
        {
            return null;
        }
        
        if (one == null)
        {
            return two;
        }
        if (two == null)
        {
            return one;
        }

        // The result holds one's bytes followed by two's. For example, 2 bytes plus 3 bytes gives
        // a 5-byte array.
        result = new byte[one.length + two.length];
        System.arraycopy(one, 0, result, 0, one.length);
        System.arraycopy(two, 0, result, one.length, two.length);

        return result;
      }

}
