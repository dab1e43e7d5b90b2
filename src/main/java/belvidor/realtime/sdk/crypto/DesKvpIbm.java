package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * This class represents IBM PIN Verification Key (PVK) handles. IBM PVK's are
 * single or double length.
 */
public class DesKvpIbm extends DesKey {
	
	/**
	 * Set by initPinScheme or setIbmPinScheme. It stays null when the no-argument or impl-only
	 * constructor is used, and the PIN methods then fail when they call it.
	 */
	private IbmPinScheme pin_scheme;
	private IDesKvpIbmImpl impl;

	/**
	 * Constructor.
	 * 
	 */
	protected DesKvpIbm() {
	}

	/**
	 * Constructor.
	 * 
	 * @param impl Crypto provider implementation for this object.
	 * @throws XCrypto
	 */
	protected DesKvpIbm(IDesKvpIbmImpl impl) throws XCrypto {
		super(impl);
		this.impl = impl;
	}

	/**
	 * Constructor.
	 * @param impl Crypto provider implementation for this object.
	 * @param key_contents
	 *            Contents of the key.
	 * @param crypto_cfg
	 *            Instance of <code>CryptoCfg</code> that represents the SDK
	 *            crypto configuration.
	 * @throws XCrypto
	 */
	protected DesKvpIbm(IDesKvpIbmImpl impl, DesKeyContents key_contents, CryptoCfg crypto_cfg) throws XCrypto {
		super(impl, key_contents);
		this.impl = impl;
		// Must follow super(): initPinScheme reads the key contents that the super constructor
		// loaded.
		this.initPinScheme(crypto_cfg);
	}

	/**
	 * Loads this key object with the contents of the specified key.
	 * 
	 * The key is inspected to ensure it is from a supported key length. Only single and
	 * double length PVKs are valid for the IBM PIN method.
	 * 
	 * @param key_contents Contents of the key to load.
	 * @throws XKeyLengthError 
	 * 			Thrown if the key from which this object is to be instantiated is not 
	 * 			single or double length.
	 * @throws XCrypto
	 */
	protected void init(DesKeyContents key_contents) throws XCrypto {
		super.init(key_contents);
		// The length is checked after super.init, so the contents are already loaded when the
		// exception is thrown.
		if(key_contents.getLength() != DesKeyLength.SINGLE  && key_contents.getLength() != DesKeyLength.DOUBLE){
			throw(new XKeyLengthError(key_contents.getName(), key_contents.getLength(), DesKeyLengthSet.SINGLE_OR_DOUBLE,"instantiate"));
		}
	}

	/**
	 * Generates a PIN from the specified account number. 
	 * 
	 * This method can be used to generate a PIN to send to the cardholder via postal mail.
	 * No current offset is supplied. 
	 * The PAN is specified with the {@link Track2} format (containing the PAN).
	 * 
	 * The table used to decimalize the PIN value is taken from the IBM PIN scheme of this key. 
	 * 
	 * @param in_pin_length
	 *            Length of the PIN to generate.
	 * @param in_track2_or_pan
	 *            Track2 data or PAN of the customer
	 *            for whom the PIN is to be generated.
	 * @param out_new_pin_offset
	 *            Resultant offset.
	 * @param out_pin_in_clear
	 *            The generated PIN in clear form.
	 * 
	 * @throws XCrypto
	 *             The PIN generation failed.
	 */
	public void generatePin(int in_pin_length, String in_track2_or_pan, StringBuffer out_new_pin_offset, StringBuffer out_pin_in_clear) throws XCrypto {

		if (this.isEmpty()) {
			throw(new XKeyEmpty(this.getContents().getName()));
		}
		
		try {
			// A null current offset marks a fresh PIN with no prior offset.
			this.generatePin(in_pin_length, in_track2_or_pan, null, out_new_pin_offset, out_pin_in_clear);
		} catch (Exception e) {
			this.handleException(e, "generate PIN");
		}
	}

	/**
	 * Generates a PIN from the specified account number and current offset. 
	 * 
	 * This method can be used to generate a PIN to send to the cardholder via postal mail.
	 * The PAN is specified with the {@link Track2} format (containing the PAN).
	 * 
	 * The table used to decimalize the PIN value is taken from the IBM PIN scheme of this key. 
	 * 
	 * @param in_pin_length
	 *            Length of the PIN to generate.
	 * @param in_track2_or_pan
	 *            Track2 data or PAN of the customer
	 *            for whom the PIN is to be generated.
	 * @param in_current_pin_offset
	 *            Current PIN offset value for this PAN. May be set to null.
	 * @param out_new_pin_offset
	 *            Resultant offset.
	 * @param out_pin_in_clear
	 *            The generated PIN in clear form.
	 * @throws XInvalidParameter
	 * 			  Thrown if the <code>in_pin_length</code> parameter is set to zero.
	 * @throws XCrypto
	 *             The PIN generation failed.
	 */
	public void generatePin(int in_pin_length, String in_track2_or_pan, String in_current_pin_offset, StringBuffer out_new_pin_offset, StringBuffer out_pin_in_clear)
			throws XCrypto {

		if (this.isEmpty()) {
			throw(new XKeyEmpty(this.getContents().getName()));
		}
		
		// verify parameters
		this.validateGeneratePinParameters(in_pin_length, in_track2_or_pan, out_new_pin_offset);

		// Parsed outside the try block, so a bad track 2 or PAN surfaces as XInvalidParameter
		// rather than through handleException.
		Track2 track2 = parseTrack2(in_track2_or_pan);
		
		// All three values come from the pin scheme for this key's HSM type, derived from the same
		// parsed track 2.
		String dec_table = this.pin_scheme.getDecimalizationTable(getContents().getHsmType(), track2);
		String val_data  = this.pin_scheme.getValidationData(getContents().getHsmType(), track2);
		String account_number  = this.pin_scheme.getAccountNumber(getContents().getHsmType(), track2);
		
		try {
			impl.generatePin(in_pin_length, account_number, in_current_pin_offset, dec_table, val_data, out_new_pin_offset, out_pin_in_clear, this, getConnection());
		} catch (Exception e) {
			this.handleException(e, "generate PIN");
		}
	}

	/**
	 * Generates a PIN.
	 * <br/>This version of the method uses the specified <code>in_kwp</code> key-encrypting-key to protect the PIN.

	 * @param in_pin_length
	 *            Length of the PIN to generate.
	 * @param in_track2_or_pan
	 *            Track2 data or PAN of the customer
	 *            for whom the PIN is to be generated.
	 * @param in_kwp
	 *            The PIN-block-protecting-key-encrypting-key(KPE).
	 * @param out_pin_offset
	 *            Resultant offset.
	 * @param out_pin_in_clear
	 *            The generated PIN in clear form.
	 * @param out_pin_block_under_kwp
	 *            The generated PIN block, encrypted using the
	 *            specified <code>in_kwp</code>.
	 * @throws XCrypto
	 *             The PIN generation failed.            
	 */
	public void generatePin(int in_pin_length, String in_track2_or_pan, DesKwp in_kwp, StringBuffer out_pin_offset, StringBuffer out_pin_in_clear, StringBuffer out_pin_block_under_kwp)
			throws XCrypto {
		
		if (this.isEmpty()) {
			throw(new XKeyEmpty(this.getContents().getName()));
		}
		// in_kwp is dereferenced here before the null check below, so a null in_kwp fails with a
		// NullPointerException rather than XInvalidParameter.
		if (in_kwp.isEmpty()) {
			throw(new XKeyEmpty(in_kwp.getContents().getName()));
		}

		// verify parameters
		this.validateGeneratePinParameters(in_pin_length, in_track2_or_pan, out_pin_offset);

		//verify PIN-block-protecting-key-encrypting-key
		verifyParameterNotNull("generatePin", "in_kwp", in_kwp);
		//verify out_pin_block_under_kwp
		verifyParameterNotNull("generatePin", "out_pin_block_under_kwp", out_pin_block_under_kwp);

		Track2 track2 = parseTrack2(in_track2_or_pan);
		
		String dec_table = this.pin_scheme.getDecimalizationTable(getContents().getHsmType(), track2);
		String val_data  = this.pin_scheme.getValidationData(getContents().getHsmType(), track2);
		String account_number  = this.pin_scheme.getAccountNumber(getContents().getHsmType(), track2);

		try {
			impl.generatePin(in_pin_length, account_number, dec_table, val_data, in_kwp, out_pin_offset, out_pin_in_clear, out_pin_block_under_kwp, this, getConnection());
		} catch (Exception e) {
			this.handleException(e, "generate PIN");
		}		
	}
	
	//verify generatePin arguments
	private void validateGeneratePinParameters(int in_pin_length, String in_track2_or_pan, StringBuffer out_pin_offset) throws XCrypto{
		//check PIN length
		if (in_pin_length == 0) {
			// Only zero is rejected; the range of nonzero lengths is left to the impl.
			throw(new XInvalidParameter("generatePin", "in_pin_length", Integer.toString(in_pin_length)));
		}
		
		// verify track 2 / account number
		verifyParameterNotNull("generatePin", "in_track2_or_pan", in_track2_or_pan);
		// verify that a StringBuffer was supplied for out_new_pin_offset
		verifyParameterNotNull("generatePin", "out_new_pin_offset", out_pin_offset);
	}

	/**
	 * Generates a PIN offset from the given encrypted PIN block and PAN/Track2 data.
	 *
	 * @throws XInvalidPinBlock
	 * 			  The provided PIN block is invalid.
	 * @throws XCrypto
	 * 			  The PIN offset generation failed.
	 */
	public String generatePinOffset(String encrypted_pin_block, int pin_length, DesKwp kwp, String track2_or_pan)
			throws XCrypto {

		// Unlike the generatePin methods, this method tries one reload before treating an empty
		// key as an error.
		if (this.isEmpty()) {
			//attempt to refresh key
			reload();	
			if(isEmpty()) {
				throw(new XKeyEmpty(getContents().getName()));
			}
		}
		//verify that the key referenced by kwp is not empty
		if(kwp.isEmpty()) {
			//attempt to refresh key
			kwp.reload();
			if(kwp.isEmpty()) {
				throw(new XKeyEmpty(kwp.getContents().getName()));
			}
		}

		verifyParameterNotNull("generatePinOffset", "encrypted_pin_block", encrypted_pin_block);
		verifyParameterNotNull("generatePinOffset", "kwp", kwp);
		verifyParameterNotNull("generatePinOffset", "track2_or_pan", track2_or_pan);
		
		String offset = null;
		Track2 track2 = parseTrack2(track2_or_pan);
		String dec_table = this.pin_scheme.getDecimalizationTable(getContents().getHsmType(), track2);
		String val_data  = this.pin_scheme.getValidationData(getContents().getHsmType(), track2);
		String account_number  = this.pin_scheme.getAccountNumber(getContents().getHsmType(), track2);

		try {
			// The inner try handles a possible key sync error: both keys are reloaded and the call
			// is retried exactly once. Other errors go straight to handleException.
			try {
				offset = impl.generatePinOffset(encrypted_pin_block, pin_length, account_number, dec_table, val_data, kwp, this, getConnection());
			} 			
			catch(XPossibleKeySyncError x){
				// reload cached keys and reattempt
				kwp.reload();
				reload();
				try {
					offset = impl.generatePinOffset(encrypted_pin_block, pin_length, account_number, dec_table, val_data, kwp, this, getConnection());
				}
				//if we get another XPossibleKeySyncError, throw next exception in hierarchy or an XInvalidPinBlock
				catch(XPossibleKeySyncError x2){
					// If the second attempt also reports a sync error, its nested cause is
					// rethrown; if there is none, an invalid PIN block is reported.
					XCrypto y = x2.getException();
					if(y == null){
						y = new XInvalidPinBlock(this.getName(), this.getContents().getPinBlockFormat(), "generate PIN offset");
					}
					throw(y);
				}
			}
		} catch (Exception e) {
			this.handleException(e, "generate PIN offset");
		}
		
		return (offset);
	}

	/**
	 * Verify the specified IBM PIN.
	 * 
	 * The table used to decimalize the PIN value is taken from the IBM PIN scheme of this key.
	 * 
	 * @param encrypted_pin_block
	 *            The PIN block.
	 * @param kwp
	 *            The <code>DesKwp</code>.
	 * @param track2_or_pan
	 *            The track 2 data or PAN of the card holder.
	 * @param pin_offset
	 *            Offset to the PIN.
	 * 
	 * @return <code>true</code> if the specified PIN is correct, else
	 *         <code>false</code>.
	 * 
	 * @throws XInvalidPinBlock
	 * 			  The provided PIN block is invalid.
	 * @throws XCrypto
	 *             An error occurred while attempting to verify the PIN.
	 */
	public boolean verifyPin(String encrypted_pin_block, DesKwp kwp, String track2_or_pan, String pin_offset) throws XCrypto {
		
		if (this.isEmpty()) {
			//attempt to refresh key
			reload();
			if(isEmpty()) {
				throw(new XKeyEmpty(getContents().getName()));
			}
		}
		// verify that the key referenced by kwp is not empty
		if(kwp.isEmpty()) {
			//attempt to refresh key
			kwp.reload();
			if(kwp.isEmpty()) {
				throw(new XKeyEmpty(kwp.getContents().getName()));
			}
		}
		//verify input parameters
		verifyParameterNotNull("verifyPin", "encrypted_pin_block", encrypted_pin_block);
		verifyParameterNotNull("verifyPin", "kwp", kwp);
		verifyParameterNotNull("verifyPin", "track2_or_pan", track2_or_pan);
		verifyParameterNotNull("verifyPin", "pin_offset", pin_offset);
				
		// Stays false if handleException returns without throwing.
		boolean valid = false;
		Track2 track2 = parseTrack2(track2_or_pan);
		String dec_table = this.pin_scheme.getDecimalizationTable(getContents().getHsmType(), track2);
		String val_data  = this.pin_scheme.getValidationData(getContents().getHsmType(), track2);
		String account_number  = this.pin_scheme.getAccountNumber(getContents().getHsmType(), track2);

		try {
			try {
				valid = impl.verifyPin(encrypted_pin_block, account_number, pin_offset, dec_table, val_data, kwp, this, getConnection());
			} catch(XPossibleKeySyncError x){
				// reload cached keys and reattempt
				kwp.reload();
				reload();
				try {
					valid = impl.verifyPin(encrypted_pin_block, account_number, pin_offset, dec_table, val_data, kwp, this, getConnection());
				}
				catch(XPossibleKeySyncError x2){
					XCrypto y = x2.getException();
					if(y == null){
						y = new XInvalidPinBlock(this.getName(), this.getContents().getPinBlockFormat(), "verify IBM PIN");
					}
					throw(y);
				}
			}	
		} catch(Exception e) {
			this.handleException(e, "verify IBM PIN");
		}
		return(valid);
	}
	
	//build the track2 structure
	private Track2 parseTrack2(String track2_or_pan){
		Track2 track2 = null;
		try{
			// Track2 accepts either full track 2 data or a bare PAN; a construction failure is
			// reported as an invalid parameter.
			track2 = new Track2(track2_or_pan);
		}
		catch(XFieldUnableToConstruct e){
			throw(new XInvalidParameter("parseTrack2", "track2_or_pan", track2_or_pan));
		}
		return(track2);
	}
	
	//initialize the pin scheme
	protected void initPinScheme(CryptoCfg crypto_cfg) throws XCrypto {
		this.verifyParameterNotNull("setContentsAndPinScheme", "crypto_cfg", crypto_cfg);
		
		DesKeyContents key_contents = this.getContents();
		String scheme_name = key_contents.getIbmPinSchemeName();
		// A named scheme is looked up in the configuration; a key with no scheme name gets a
		// default IbmPinScheme.
		if(scheme_name != null) {
			this.pin_scheme = crypto_cfg.getCustomIbmPinScheme(scheme_name);
		}
		else {
			this.pin_scheme = new IbmPinScheme();
		}
	}
	
	/**
	 * Set the {@link IbmPinScheme}.
	 * <br/>This method can be used to reset the <code>IbmPinScheme</code>, if it has been changed.
	 * 
	 * @param scheme 	the <code>IbmPinScheme</code> instance to be used.
	 * 
	 */
	public void setIbmPinScheme(IbmPinScheme scheme) {
		this.verifyParameterNotNull("setIbmPinScheme", "scheme", scheme);
		this.pin_scheme = scheme;
	}
}
