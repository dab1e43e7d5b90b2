package belvidor.realtime.sdk.crypto;

/**
 * Represents VISA PVK (PIN Verification Key) handles.
 */
public class DesKvpVisa extends DesKey {

	private IDesKvpVisaImpl impl;

	/**
	 * Constructor.
	 *
	 */
	protected DesKvpVisa() {
	}

	/**
	 * Constructor.
	 * 
	 * @param	impl	Crypto provider implementation for this object.
	 * @throws XCrypto
	 */
	protected DesKvpVisa(IDesKvpVisaImpl impl) throws XCrypto {
		super(impl);
		this.impl = impl;
	}

	/**
	 * Constructor.
	 * 
	 * @param	impl	Crypto provider implementation for this object.
	 * @param	key_contents	Contents of the key.
	 * @throws XCrypto
	 */
	protected DesKvpVisa(IDesKvpVisaImpl impl, DesKeyContents key_contents) throws XCrypto {
		super(impl, key_contents);
		this.impl = impl;
	}

	/**
	 * Loads this key object with the contents of the specified key.
	 * 
	 * The key is inspected to ensure it is from a supported key length. Only double length 
	 * PVKs are valid for the VISA PIN method.
	 * 
	 * @param key_contents Contents of the key to load.
	 * @throws XKeyLengthError 
	 * 			Thrown if the key from which this object is to be instantiated is not 
	 * 			double length.
	 * @throws XCrypto
	 */
	protected void init(DesKeyContents key_contents) throws XCrypto  {
		super.init(key_contents);
		if(key_contents.getLength() != DesKeyLength.DOUBLE){
			throw(new XKeyLengthError(key_contents.getName(), key_contents.getLength(), DesKeyLengthSet.ONLY_DOUBLE,"instantiate"));
		}
	}

	/**
	 * Generates a PIN for the specified account number and PVK index.
	 * 
	 * This method can be used to generate a PIN to send to the Cardholder via postal mail.
	 * It will generate a PIN and produce the corresponding PVV.
	 * <br/>The specified PVK index must be a value between 0 and 6.
	 * 
	 * @param in_kvp_index
	 *            PVK Index (range 0-6).
	 * @param in_pan
	 *            PAN of the customer for whom the PIN is to be generated.
	 * @param out_pvv
	 *            Resultant PVV.
	 * @param out_pin_in_clear
	 *            Generated PIN in clear form.
	 * @throws XInvalidKeyIndex
	 * 			  Thrown when the specified key index was invalid.
	 * @throws XCrypto
	 *             The PIN generation failed.
	 * @throws XPossibleKeySyncError
	 * 			  Possible key synchronisation error.
	 */
	public void generatePin(int in_kvp_index, String in_pan, StringBuffer out_pvv, StringBuffer out_pin_in_clear) throws XCrypto, XPossibleKeySyncError {
		
		if (this.isEmpty()) {
			throw(new XKeyEmpty(this.getContents().getName()));
		}
		// verify parameters
		validateGeneratePinParameters(in_kvp_index, in_pan, out_pvv);
		
		// This overload makes no retry on a key sync error; it propagates to the caller, as the
		// throws clause declares.
		this.impl.generatePin(in_kvp_index, in_pan, out_pvv, out_pin_in_clear, this, getConnection());
	}

	/**
	 * Generates a PIN.
	 * <br/>This version of the method uses the specified <code>in_kwp</code> key-encrypting-key to protect the PIN.
	 * 
	 * @param in_kvp_index
	 *            PVK Index (range 0-6).
	 * @param in_pan
	 *            PAN of the customer for whom the PIN is to be generated.
	 * @param in_kwp
	 *            The PIN-block-protecting-key-encrypting-key (KPE).
	 * @param out_pvv
	 *            Resultant PVV.
	 * @param out_pin_in_clear
	 *            The generated PIN in clear form.
	 * @param out_pin_block_under_kwp
	 *            The generated PIN block, encrypted using the
	 *            specified <code>in_kwp</code>.
	 * @throws XCrypto
	 *             The PIN generation failed.            
	 * @throws XPossibleKeySyncError
	 * 			  Possible key synchronisation error.
	 */
	public void generatePin(int in_kvp_index, String in_pan, DesKwp in_kwp, StringBuffer out_pvv, StringBuffer out_pin_in_clear, StringBuffer out_pin_block_under_kwp)
	throws XCrypto, XPossibleKeySyncError {

		if (this.isEmpty()) {
			throw(new XKeyEmpty(this.getContents().getName()));
		}
		// in_kwp is used before it is null-checked below, so a null value fails with a
		// NullPointerException first.
		if (in_kwp.isEmpty()) {
			throw(new XKeyEmpty(in_kwp.getContents().getName()));
		}

		// verify parameters
		validateGeneratePinParameters(in_kvp_index, in_pan, out_pvv);

		//verify PIN-block-protecting-key-encrypting-key
		verifyParameterNotNull("generatePin", "in_kwp", in_kwp);
		//verify out_pin_block_under_kwp
		verifyParameterNotNull("generatePin", "out_pin_block_under_kwp", out_pin_block_under_kwp);

		this.impl.generatePin(in_kvp_index, in_pan, in_kwp, out_pvv, out_pin_in_clear, out_pin_block_under_kwp, this, getConnection());	
	}

	//verify generatePin arguments
	private void validateGeneratePinParameters(int in_kvp_index, String in_pan, StringBuffer out_pvv) throws XCrypto{
		//check kvp_index
		verifyKvpIndex(in_kvp_index, "generate PIN");

		// verify pan / account number
		verifyParameterNotNull("generatePin", "in_pan", in_pan);

		// verify that a StringBuffer was supplied for out_pvv
		verifyParameterNotNull("generatePin", "out_pvv", out_pvv);
	}

	/**
	 * Generates the VISA PVV for the specified account number, PVK index and
	 * encrypted PIN.
	 * 
	 * <br/>The specified PVK index must be a value between 0 and 6.
	 * 
	 * @param kvp_index
	 *            The index of the PVK (range 0-6).
	 * @param pan
	 *            PAN of the customer for whom PVV value is to be generated.
	 * @param encrypted_pin_block
	 *            The encrypted PIN block containing the PIN.
	 * @param kwp
	 *            The <code>DesKwp</code> global key.
	 * @return The VISA PVV.
	 * 
	 * @throws XInvalidKeyIndex
	 * 			  Thrown when the specified key index was invalid.
	 * @throws XInvalidPinBlock
	 * 			  The provided PIN block is invalid.
	 * @throws XCrypto
	 *             PVV generation failed.
	 */
	public String generatePvv(int kvp_index, String pan, String encrypted_pin_block, DesKwp kwp) throws XCrypto { 

		// An empty key gets one reload attempt before XKeyEmpty is thrown.
		if (this.isEmpty()) {
			// attempt to refresh key
			reload();
			if (this.isEmpty()) {
				throw(new XKeyEmpty(getContents().getName()));
			}
		}
		// verify kwp
		if(kwp.isEmpty()) {
			//attempt to refresh key
			kwp.reload();
			if(kwp.isEmpty()) {
				throw(new XKeyEmpty(kwp.getContents().getName()));
			}
		}

		// The index must be 0 to 6 inclusive; for example, 7 throws XInvalidKeyIndex.
		verifyKvpIndex(kvp_index, "generate PVV");
		verifyParameterNotNull("generatePvv", "pan", pan);
		verifyParameterNotNull("encrypted_pin_block", "encrypted_pin_block", encrypted_pin_block);
		verifyParameterNotNull("kvp", "kwp", kwp);
		
		String pvv = null;

		// Only XPossibleKeySyncError is caught here. Other XCrypto errors propagate unchanged,
		// because there is no handleException wrapper in this method.
		try {
			pvv = impl.generatePvv(kvp_index, encrypted_pin_block, pan, kwp, this, getConnection());
		}
		//on failure, retry once to allow for key update scenarios
		catch(XPossibleKeySyncError x){
			//reload key and retry one more time in case of XPossibleKeySyncError
			kwp.reload();
			reload();
			try {
				pvv = impl.generatePvv(kvp_index, encrypted_pin_block, pan, kwp, this, getConnection());
			}
			//if we get another XPossibleKeySyncError, throw the next exception in hierarchy or and XInvalidPinBlock
			catch(XPossibleKeySyncError x2){
				// On a second sync error, the nested exception is thrown if present; otherwise an
				// XInvalidPinBlock naming the PVV operation is thrown.
				XCrypto y = x2.getException();
				if(y == null){
					y = new XInvalidPinBlock(this.getName(), this.getContents().getPinBlockFormat(), "generate PVV");
				}
				throw(y);
			}
		} 
		return(pvv);
	}

	/**
	 * Verifies a VISA PIN and PVV. If verification succeeds, the specified PVV value supplied was generated from the 
	 * specified PIN and Pan.
	 * <br/>The specified key index must be a value between 0 and 6.
	 *
	 * @param kvp_index	The PVK index.
	 * @param pan			The PAN of the customer.
	 * @param pvv			The specified PVV value to verify.
	 * @param encrypted_pin_block	The encrypted PIN block.
	 * @param kwp	The <code>DesKwp</code> global key.
	 * 
	 * @return	<code>true</code> if the specified PVV is valid, otherwise <code>false</code>.
	 *
	 * @throws XCrypto	PIN/PVV verification failed.
	 * @throws XInvalidKeyIndex Thrown when the specified key index was invalid.
	 * @throws XInvalidPinBlock The provided PIN block is invalid.
	 */	
	public boolean verifyPin(int kvp_index, String pan, String pvv, String encrypted_pin_block, DesKwp kwp) throws XCrypto {

		if (this.isEmpty()) {
			// attempt to refresh key
			reload();
			if (this.isEmpty()) {
				throw(new XKeyEmpty(getContents().getName()));
			}
		}
		//verify kwp
		if(kwp.isEmpty()) {
			//attempt to refresh key
			kwp.reload();
			if(kwp.isEmpty()) {
				throw(new XKeyEmpty(kwp.getContents().getName()));
			}
		}
		verifyKvpIndex(kvp_index, "verify PIN");
		verifyParameterNotNull("verifyPin", "pan", pan);
		verifyParameterNotNull("verifyPin", "pvv", pvv);
		verifyParameterNotNull("verifyPin", "encrypted_pin_block", encrypted_pin_block);
		verifyParameterNotNull("verifyPin", "kwp", kwp);

		// Assigned on every path that returns, since every failure path throws.
		boolean valid;

		try {
			valid = impl.verifyPin(kvp_index, encrypted_pin_block, pan, pvv, kwp, this, getConnection());
		}
		//on failure, retry once to allow for key update scenarios
		catch(XPossibleKeySyncError x){
			//reload key and retry one more time in case of XPossibleKeySyncError
			kwp.reload();
			reload();
			try {
				valid = impl.verifyPin(kvp_index, encrypted_pin_block, pan, pvv, kwp, this, getConnection());
			}
			//if we get another XPossibleKeySyncError, throw the next exception in hierarchy or and XInvalidPinBlock
			catch(XPossibleKeySyncError x2){
				XCrypto y = x2.getException();
				if(y == null){
					y = new XInvalidPinBlock(this.getName(), this.getContents().getPinBlockFormat(), "verify VISA PIN");
				}
				throw(y);
			}
		}

		return(valid);
	}


	//*******************************
	//AUXILIARY
	//*******************************
	
	//verify VISA KVP index range (0-6)
	protected void verifyKvpIndex(int kvp_index, String operation) throws XCrypto {
		// PVK indexes outside the inclusive range 0 to 6 are rejected; the bounds are also passed
		// into the exception for reporting.
		if(kvp_index < 0 || kvp_index > 6) {
			throw(new XInvalidKeyIndex(this.getName(), Integer.toString(kvp_index), "0", "6", operation));
		}
	}
}
