package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * DES key used to generate and verify card security codes (CSC/CVV).
 */
public class DesKvc extends DesKey {

	/**
	 * Set only by the constructors that take an impl; an instance made with the no-argument
	 * constructor has none until a subclass or caller supplies one.
	 */
	private IDesKvcImpl  impl;
	
	/**
	 * Constructor.
	 *
	 */
	protected DesKvc() {
	}

	/**
	 * Constructor.
	 * 
	 * @param	impl	Crypto provider implementation for this object.
	 * @throws XCrypto
	 */
	protected DesKvc(IDesKvcImpl impl) throws XCrypto {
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
	protected DesKvc(IDesKvcImpl impl, DesKeyContents key_contents) throws XCrypto {
		super(impl, key_contents);
		this.impl = impl;
	}

	/**
	 * Generates a CVC/CVV/CSC.
	 * <br/>If the key is undefined, then an XKeyEmpty exception is thrown.     
	 *
	 * @param	algorithm	The algorithm to use for generating the CSC.
	 * @param	pan			PAN (Primary Account Number).
	 * @param	expiry_date		Expiry date (4 characters).
	 * @param	service_code		The service code data (required for the enhanced CSC algorithm).
	 * 
	 * @return The three CSC/CVV values.
	 * 
	 * @throws XCrypto
	 *						Problem generating the CVC/CVV. 
	 * 
	 */
	public String[] generateCsc(final CscAlgorithm algorithm, final String pan, final String expiry_date, final ServiceRestrictionCode service_code) throws XCrypto {

		// The empty-key check runs before the try block, so XKeyEmpty is thrown directly and does
		// not go through handleException.
		if (this.isEmpty()) {
			throw(new XKeyEmpty(getContents().getName()));
		}
		// Stays null if handleException returns without throwing.
		String[] csc_values = null;

		try {
			verifyParameterNotNull("generateCsc", "algorithm", algorithm);  
			verifyParameterNotNull("generateCsc", "pan", pan);            
			this.verifyExpiryDate("generateCsc", "expiry_date", expiry_date);  
			// The service code is required only for the enhanced algorithm; other algorithms
			// accept null.
			if(CscAlgorithm.ENHANCED_CSC.equals(algorithm)) {
				verifyParameterNotNull("generateCsc", "service_code", service_code);
			}
			csc_values = this.impl.generateCsc(algorithm, pan, expiry_date, service_code, this, getConnection());
		}
		catch (Exception e) {
			this.handleException(e, "generate CSC");
		}
		return(csc_values);
	}

	/**
	 * Generates a CVV.
	 * <br/>If the key is undefined, then an XKeyEmpty exception is thrown.     
	 *
	 * @param	pan			PAN (Primary Account Number).
	 * @param	expiry_date		Expiry date (4 characters).
	 * @param	service_code		The service code data.
	 * 
	 * @return The CVV value.
	 * 
	 * @throws XCrypto
	 *						Problem generating the CVV. 
	 * 
	 */
	public String generateCvv(final String pan, final String expiry_date, final ServiceRestrictionCode service_code) throws XCrypto {

		// Thrown before the try block, so XKeyEmpty bypasses handleException.
		if (this.isEmpty()) {
			throw(new XKeyEmpty(getContents().getName()));
		}
		String cvv = null;

		try {
			verifyParameterNotNull("generateCvv", "pan", pan);            
			this.verifyExpiryDate("generateCvv", "expiry_date", expiry_date);  
			// Unlike generateCsc, the service code is always required for CVV generation.
			verifyParameterNotNull("generateCvv", "service_code", service_code);
			cvv = this.impl.generateCvv(pan, expiry_date, service_code, this, getConnection());
		}
		catch (Exception e) {
			this.handleException(e, "generate CVV");
		}
		return(cvv);
	}

	/**
	 * Verifies an existing CSC/CVV. 
	 * <br/>If the key is undefined, then an XKeyEmpty exception is thrown.     
	 *
	 * @param	algorithm	The algorithm to use for verifying the CSC.
	 * @param	pan					PAN (Primary Account Number).
	 * @param	expiry_date			Expiry date (4 characters).
	 * @param	service_code		The service code data (required for the enhanced CSC algorithm).
	 * @param	csc_5				The CSC_5 value  
	 * @param	csc_4				The CSC_4 value 
	 * @param	csc_3				The CSC_3 value 						
	 * 
	 * @return The verification result for each of the specified CSCs/CVVs.
	 * 
	 * @throws XCrypto
	 *						Problem verifying the CVC/CVV. 
	 * 
	 */
	public boolean[] verifyCsc(final CscAlgorithm algorithm, final String pan, final String expiry_date, final ServiceRestrictionCode service_code, final String csc_5, final String csc_4, final String csc_3) throws XCrypto {

		if (this.isEmpty()) {
			throw(new XKeyEmpty(getContents().getName()));
		}
		// All three results default to false, so a failure that handleException does not rethrow
		// reports every value as not verified.
		boolean[] valid = {false, false, false};
		
		try {
			verifyParameterNotNull("verifyCsc", "algorithm", algorithm);         
			verifyParameterNotNull("verifyCsc", "pan", pan);            
			this.verifyExpiryDate("verifyCsc", "expiry_date", expiry_date);  
			// The CSC values themselves are not null-checked; the impl receives them as given.
			if(CscAlgorithm.ENHANCED_CSC.equals(algorithm)) {
				verifyParameterNotNull("verifyCsc", "service_code", service_code);
			}
			
			valid = this.impl.verifyCsc(algorithm, pan, expiry_date, service_code, csc_5, csc_4, csc_3, this, getConnection());
		}
		catch (Exception e) {
			this.handleException(e, "verify CSC");
		}
		return(valid);
	}

	/**
	 * Verifies an existing CVV. 
	 * <br/>If the key is undefined, then an XKeyEmpty exception is thrown.     
	 *
	 * 
	 * @param	pan					PAN (Primary Account Number).
	 * @param	expiry_date			Expiry date (4 characters).
	 * @param	service_code		The service code data.
	 * @param	cvv					The CVV value
	 * 
	 * @return <code>true</code> if the specified CVV is valid, or <code>false</code> if not.
	 * 
	 * @throws XCrypto
	 *						Problem verifying the CVV. 
	 * 
	 */
	public boolean verifyCvv(final String pan, final String expiry_date, final ServiceRestrictionCode service_code, final String cvv) throws XCrypto{

		if (this.isEmpty()) {
			throw(new XKeyEmpty(getContents().getName()));
		}
		// Stays false if verification fails and handleException does not rethrow.
		boolean valid = false;
		
		try {
			verifyParameterNotNull("verifyCvv", "pan", pan);            
			this.verifyExpiryDate("verifyCvv", "expiry_date", expiry_date);  
			verifyParameterNotNull("verifyCvv", "service_code", service_code);
			verifyParameterNotNull("verifyCvv", "cvv", cvv);
			valid = this.impl.verifyCvv(pan, expiry_date, service_code, cvv, this, getConnection());
		}
		catch (Exception e) {
			this.handleException(e, "verify CVV");
		}
		return(valid);
	}
	
	//******************************************************************************************************************************
	//AUXILIARY
	//******************************************************************************************************************************
	
	//verify that the expiry is not null and has a length of 4  
	protected void verifyExpiryDate(final String method_name, final String parameter_name, final String expiry_date) {
		// Rules for the expiry date: it must be non-null and exactly four characters. The content
		// is not checked, so "12AB" passes.
		if(expiry_date == null) {
			throw(new XInvalidParameter(method_name, parameter_name, "null"));
		}
		if(expiry_date.length() != 4) {
			throw(new XInvalidParameter(method_name, parameter_name, expiry_date));
		}
	}
}
