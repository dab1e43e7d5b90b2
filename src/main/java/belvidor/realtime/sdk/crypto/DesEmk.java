package belvidor.realtime.sdk.crypto;

/** 
 * This class represents an Encryption Master Key (EMK).
 * <P>
 * The currency-specific instance of the DesEmk class must be retrieved
 * using {@link CryptoCfg#create(DesKeyName, String)}
 * This class should NOT be created using 'new'.
 * <P>
 * To assist in developing new features requiring new methods, this class
 * extends AKey. The AKey methods have therefore become available for this
 * class which would otherwise not be the case. The methods provided by
 * AKey are declared final to prevent them from accidentally being
 * redeclared/overridden in this class. They will therefore not be 
 * documented by this class.
 * 
 * 
 * @see CryptoCfg#create 
 * @see CryptoCfg#getKeyNames(DesKeyType)
 * @see CryptoCfg#getKeyNames(DesKeyType, String)
 */
public class DesEmk extends DesKey {
//////////////////////////////////////////////////////////////////////
    // private members
    //////////////////////////////////////////////////////////////////////
    /** actual implementation. The super class only holds the contents
     * and details and does all the general (non-type-specific) processing */
    private IDesEmkImpl impl;
    
//////////////////////////////////////////////////////////////////////
    // constructors
    //////////////////////////////////////////////////////////////////////
    /**
     * default constructor.
     */
	protected DesEmk() {
	}
    
    /**
     * special constructor for type specific logic
     */    
    protected DesEmk(IDesEmkImpl impl) throws XCrypto {
    	// The impl is kept with its IDesEmkImpl type for the EMK-specific calls, while the super
    	// class holds it for the general key processing.
    	super(impl);
    	this.impl = impl;
    }
    
    /**
     * special constructor for type specific logic
     */    
    protected DesEmk(IDesEmkImpl impl,  DesKeyContents key_contents) throws XCrypto {
    	super(impl, key_contents);
    	this.impl = impl;
    }
    
//////////////////////////////////////////////////////////////////////
    // public methods
    //////////////////////////////////////////////////////////////////////
	/** 
	 * This method is intended for BIC Mastercard and Visa EMV transactions.
	 * see implementation details at {@link IDesEmkImpl#calculateIntegrityValue}.
	 * @param emv_scheme_id             EMV CSR scheme ID<br>
	 *                                  "MASTERCARD": Mastercard EMV<br>
	 *                                  "VISA": Visa EMV
	 * @param pan                       Primary Account Number (PAN) or token.
	 * @param seq_num                   Zero padded (2 digit) card sequence number
	 *                                  (a maximum of 2 digits are allowed). See 
	 *                                  EMV design spec for allowed characters
	 * @param atc_or_random8bytes       Application Transaction Counter or
	 *                                  8 random bytes
	 * @param plaintext_message_data    Plaintext message data on which the
	 *                                  MAC is calculated
	 *                                  <P>
	 * @return calculated MAC on the specified plaintext message data
	 * @throws XInvalidParameter
	 *                                  <BR>if
	 *                                  either {@code pan}, 
	 *                                  {@code emv_scheme_id},
	 *                                  {@code atc_or_random8bytes} or
	 *                                  {@code plaintext_message_data} parameter
	 *                                  is invalid.
	 * @throws XInvalidMessage
	 *                                  <BR>if a message specific error has
	 *                                  occurred.
	 * @throws XInvalidSignature
	 *                                  <BR>if client is not authorized to access
	 *                                  the requested function.
	 * @throws XInvalidData
	 *                                  <BR>if the plaintext message specified
	 *                                  is invalid.
	 * @throws XInvalidCryptogram
	 *                                  <BR>if the supplied cryptogram was 
	 *                                  invalid. Contents of variable length 
	 *                                  field <i>s</i> or more than 2 trailing spaces
	 *                                  were found in the specified cryptogram
	 * @throws XCspConnectionsExhausted
	 *                                  <BR>if there are no more connections to
	 *                                  the server available from the CSP
	 * @throws XServerNotSpecified
	 *                                  <BR>if the key details do not contain a server
	 *                                  address/name, whether WS or CSP
	 * @throws XFailedToConnect
	 *                                  <BR>if the SDK could not connect to the CSP
	 *                                  server port
	 * @throws XConnectionLost
	 *                                  <BR>if the CSP connection was lost.
	 *                                  This could happen if the server has
	 *                                  been shut down in the middle of an
	 *                                  operation for example
	 * @throws XCspJNIMissing
	 *                                  <BR>if ICSS JNI was not installed,
	 * 									or the Init method was not successfully
	 * 									executed previously, or if Sync method was
	 * 									not called prior to this method being called
	 * @throws XNotSyncClass
	 *                                  <BR>if the specified member class does not
	 * 									implement ISync (overloaded method)
	 * @throws XInvalidServerResponse
	 *                                  <BR>if the Web Services server did not send
	 *                                  the expected response
	 * @throws XUnsupportedFunction
	 *                                  <BR>The function specified is not supported in
	 *                                  this version of the JNI   
	 * @throws XServerUnknown    
	 *                                  <BR>if the JNI does not recognise this server's
	 *                                  address/name 
	 * @throws XNotInitialised           
	 * 									<BR>if Init() has not been called prior to calling
	 * 									a method that requires it       
	 */
	public byte[] calculateIntegrityValue(String emv_scheme_id,
	                                      String pan,
	                                      String seq_num,
	                                      byte[] atc_or_random8bytes,
	                                      byte[] plaintext_message_data)
	                                      throws XCrypto { 
		                                      			  	        
		// The empty-key check runs before the parameter checks, so an empty key is reported even
		// when a parameter is also null.
		if (isEmpty()) {
			throw new XKeyEmpty(getContents().getName());
		}
	// verify parameters
		// emv_scheme_id, pan, atc_or_random8bytes and plaintext message data
	    verifyParameterNotNull("calculateIntegrityValue", "emv_scheme_id",
	    		               emv_scheme_id);
		// seq_num is not null-checked, and it is passed to the implementation as given.
		verifyParameterNotNull("calculateIntegrityValue", "pan", pan);
		verifyParameterNotNull("calculateIntegrityValue", "atc_or_random8bytes",
			                   atc_or_random8bytes);
	    verifyParameterNotNull("calculateIntegrityValue", "plaintext_message_data",
		                       plaintext_message_data);		
	
	// call implementation
	    byte[] mac = impl.calculateIntegrityValue(emv_scheme_id,
	    		                                  pan,
	    		                                  seq_num,
	    		                                  atc_or_random8bytes,
	    		                                  plaintext_message_data,
	    		                                  this,
	    		                                  getConnection());
		
		return mac;
	}
	
	/**
	 * This method is semantically the same as 
	 * {@link #calculateIntegrityValue(String, String, String, byte[], byte[])}
	 * but includes more generic parameters for master_key_derivation_method,
	 * session_key_derivation_method and diversification_data.
	 */
	public byte[] calculateIntegrityValue(String master_key_derivation_method, String session_key_derivation_method, String pan, String seq_num, byte[] diversification_data, byte[] plaintext_message_data) throws XCrypto {
            // Same order as the first overload: the key is checked first, then the parameters.
            // seq_num is again left unchecked.
            if (isEmpty()) {
                throw new XKeyEmpty(getContents().getName());
            }
            verifyParameterNotNull("calculateIntegrityValue", "master_key_derivation_method", master_key_derivation_method);
            verifyParameterNotNull("calculateIntegrityValue", "session_key_derivation_method", session_key_derivation_method);
            verifyParameterNotNull("calculateIntegrityValue", "pan", pan);
            verifyParameterNotNull("calculateIntegrityValue", "diversification_data", diversification_data);
            verifyParameterNotNull("calculateIntegrityValue", "plaintext_message_data", plaintext_message_data);
            byte[] mac = impl.calculateIntegrityValue(master_key_derivation_method, session_key_derivation_method, pan, seq_num, diversification_data, plaintext_message_data, this, getConnection());
            return mac;
	}
	
	/** 
	 * This method is intended for UnionPay transactions.
	 * see implementation details at {@link IDesEmkImpl#calculateUnionPayIntegrityValue}.
	 * @param pan                       Primary Account Number (PAN) or token.
	 * @param seq_num                   Zero padded (2 digit) card sequence number
	 *                                  (a maximum of 2 digits are allowed). See 
	 *                                  EMV design spec for allowed characters.
	 * @param atc                       Application Transaction Counter
	 * @param plaintext_message_data    Plaintext message data on which the
	 *                                  MAC is calculated
	 *                                  <P>
	 * @return calculated MAC on the specified plaintext message data
	 * @throws XInvalidParameter
	 *                                  <BR>if
	 *                                  either {@code pan}, 
	 *                                  {@code atc} or 
	 *                                  {@code plaintext_message_data} parameter
	 *                                  is invalid.
	 * @throws XInvalidMessage
	 *                                  <BR>if a message specific error has
	 *                                  occurred.
	 * @throws XInvalidSignature
	 *                                  <BR>if client is not authorized to access
	 *                                  the requested function.
	 * @throws XInvalidData
	 *                                  <BR>if the plaintext message specified
	 *                                  is invalid.
	 * @throws XInvalidCryptogram
	 *                                  <BR>if the supplied cryptogram was 
	 *                                  invalid. Contents of variable length 
	 *                                  field <i>s</i> or more than 2 trailing spaces
	 *                                  were found in the specified cryptogram
	 * @throws XCspConnectionsExhausted
	 *                                  <BR>if there are no more connections to
	 *                                  the server available from the CSP
	 * @throws XServerNotSpecified
	 *                                  <BR>if the key details do not contain a server
	 *                                  address/name, whether WS or CSP
	 * @throws XFailedToConnect
	 *                                  <BR>if the SDK could not connect to the CSP
	 *                                  server port
	 * @throws XConnectionLost
	 *                                  <BR>if the CSP connection was lost.
	 *                                  This could happen if the server has
	 *                                  been shut down in the middle of an
	 *                                  operation for example
	 * @throws XCspJNIMissing
	 *                                  <BR>if ICSS JNI was not installed,
	 * 									or the Init method was not successfully
	 * 									executed previously, or if Sync method was
	 * 									not called prior to this method being called
	 * @throws XNotSyncClass
	 *                                  <BR>if the specified member class does not
	 * 									implement ISync (overloaded method)
	 * @throws XInvalidServerResponse
	 *                                  <BR>if the Web Services server did not send
	 *                                  the expected response
	 * @throws XUnsupportedFunction
	 *                                  <BR>The function specified is not supported in
	 *                                  this version of the JNI   
	 * @throws XServerUnknown    
	 *                                  <BR>if the JNI does not recognise this server's
	 *                                  address/name 
	 * @throws XNotInitialised           
	 * 									<BR>if Init() has not been called prior to calling
	 * 									a method that requires it       
	 */
	public byte[] calculateUnionPayIntegrityValue(String pan,
	                                      String seq_num,
	                                      byte[] atc,
	                                      byte[] plaintext_message_data)
	                                      throws XCrypto { 
		                                      			  	        
		// The empty-key check comes first. seq_num is not null-checked and is passed to the
		// implementation as given.
		if (isEmpty()) {
			throw new XKeyEmpty(getContents().getName());
		}
	// verify parameters
		// pan, atc and plaintext message data
		verifyParameterNotNull("calculateUnionPayIntegrityValue", "pan", pan);
		verifyParameterNotNull("calculateUnionPayIntegrityValue", "atc",
			                   atc);
	    verifyParameterNotNull("calculateUnionPayIntegrityValue", "plaintext_message_data",
		                       plaintext_message_data);		
	
	// call implementation
	    byte[] mac = impl.calculateUnionPayIntegrityValue(pan,
	    		                                  seq_num,
	    		                                  atc,
	    		                                  plaintext_message_data,
	    		                                  this,
	    		                                  getConnection());
		
		return mac;
	}
		
}
