package belvidor.realtime.sdk.crypto;

/**
 * DES card authentication key for EMV cryptograms, ARPCs, dynamic CVV and CVC3. Unlike DesBdk, no
 * method here reloads an empty key or passes failures through handleException. Exceptions from the
 * checks or the impl reach the caller as they are.
 */
public class DesCak extends DesKey 
{
	/**
	 * Typed reference to the impl also given to DesKey. It stays null when the no-argument
	 * constructor is used.
	 */
	private IDesCakImpl impl;	
	
	protected DesCak()
	{
		
	}
	
	protected DesCak(IDesCakImpl impl) throws XCrypto
	{
		super(impl);
		this.impl = impl;
	}
	
	protected DesCak(IDesCakImpl impl, DesKeyContents key_contents) throws XCrypto
	{
		super(impl, key_contents);
		this.impl = impl;		
	}
	
	/**
	 * Method to Validate the Cryptogram with the Required Scheme
	 * @param cryptogram IN - ICC cryptogram
	 * @param emv_scheme_id  IN - EMV scheme identifier
	 * @param pan  IN - PAN/Token
	 * @param seq_num  IN - PAN sequence number / card sequence number
	 * @param atc  IN - ATC
	 * @param un  IN - Unpredictable Number
	 * @param tran_data IN - transaction data
	 * @param arc IN - ARC
	 * @return the ARPC
	 * @throws XCrypto
	 */
	public byte[] validateCryptogram (byte[] cryptogram, String emv_scheme_id, String pan, String seq_num, byte[] atc, byte[] un, byte[] tran_data, byte[] arc) throws XCrypto
	{
		// An empty key fails immediately, with no reload attempt. This check runs before any
		// argument check, so an empty key is reported even when arguments are null.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// Every argument except seq_num must be non-null. seq_num is passed through to the impl
		// unchecked.
		verifyParameterNotNull("validateCryptogram", "cryptogram", cryptogram);
		verifyParameterNotNull("validateCryptogram", "emv_scheme_id", emv_scheme_id);
		verifyParameterNotNull("validateCryptogram", "pan", pan);
		verifyParameterNotNull("validateCryptogram", "atc", atc);
		verifyParameterNotNull("validateCryptogram", "un", un);
		verifyParameterNotNull("validateCryptogram", "tran_data", tran_data);
		verifyParameterNotNull("validateCryptogram", "arc", arc);
			
		byte[] arpc = impl.validateCryptogram (cryptogram, emv_scheme_id, pan, seq_num, atc, un, tran_data, arc,this, getConnection());
		
		return arpc;		
	}

	
	/**
	 * Method to Validate the Cryptogram and then generate the Response for the Required Scheme
	 * @param cryptogram IN - ICC cryptogram
	 * @param arpc_generation_method  IN -  ARPC Generation Scheme 
	 * @param master_key_derivation_method  IN - Master Key Derivation Scheme
	 * @param session_key_derivation_method  IN - Session Key Derivation Scheme
	 * @param pan  IN - PAN/Token
	 * @param seq_num  IN - PAN sequence number / card sequence number
	 * @param diversification_data IN - diversification data
	 * @param tran_data IN - transaction data (used in the generation of cryptogram)
	 * @param arc_or_csu  IN - ARC/CSU
	 * @param auth_data IN - various, dependant on scheme
	 * @return the ARPC
	 * @throws XCrypto
	 */
	
	public byte[] validateCryptogram (byte[] cryptogram, String arpc_generation_method, String master_key_derivation_method,
									  String session_key_derivation_method, String pan, String seq_num,
                                      byte[] diversification_data, byte[] tran_data, byte[] arc_or_csu,
                                      byte[] auth_data) throws XCrypto
	{
		// Empty key fails immediately, before any argument is checked, and no reload is tried.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// seq_num and auth_data are not checked and may reach the impl as null. All other
		// arguments must be non-null.
		verifyParameterNotNull("validateCryptogram", "cryptogram", cryptogram);
		verifyParameterNotNull("validateCryptogram", "arpc_generation_method", arpc_generation_method);
		verifyParameterNotNull("validateCryptogram", "master_key_derivation_method", master_key_derivation_method);
		verifyParameterNotNull("validateCryptogram", "session_key_derivation_method", session_key_derivation_method);
		verifyParameterNotNull("validateCryptogram", "pan", pan);
		verifyParameterNotNull("validateCryptogram", "diversification_data", diversification_data);
		verifyParameterNotNull("validateCryptogram", "tran_data", tran_data);
		verifyParameterNotNull("validateCryptogram", "arc_or_csu", arc_or_csu);
		
		// The ARPC is whatever the impl returns. No further check is made here.
		byte[] arpc = impl.validateCryptogram (cryptogram, arpc_generation_method,
								master_key_derivation_method, session_key_derivation_method,
								pan, seq_num, diversification_data, tran_data, arc_or_csu, auth_data, this, getConnection());
		
		return arpc;
	}
	
	/**
	 * Method to Generate ARPC Based on the Scheme without Validating the Cryptogram
	 * @param cryptogram IN - ICC cryptogram
	 * @param emv_scheme_id  IN - EMV scheme identifier
	 * @param pan  IN - PAN/Token
	 * @param seq_num  IN - PAN sequence number / card sequence number
	 * @param atc  IN - ATC
	 * @param un  IN - Unpredictable Number
	 * @param arc IN - ARC
	 * @return the ARPC
	 * @throws XCrypto
	 */
	public byte[] generateArpc (byte[] cryptogram, String emv_scheme_id, String pan, String seq_num, byte[] atc, byte[] un, byte[] arc) throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
	
		// This overload takes no transaction data. seq_num is the only argument not checked for
		// null.
		verifyParameterNotNull("generateArpc", "cryptogram", cryptogram);
		verifyParameterNotNull("generateArpc", "emv_scheme_id", emv_scheme_id);
		verifyParameterNotNull("generateArpc", "pan", pan);
		verifyParameterNotNull("generateArpc", "atc", atc);
		verifyParameterNotNull("generateArpc", "un", un);
		verifyParameterNotNull("generateArpc", "arc", arc);		
		
		// The ARPC is produced without validating the cryptogram first.
		byte[] arpc = impl.generateARPC (cryptogram, emv_scheme_id, pan, seq_num, atc, un, arc, this, getConnection());
	
		return arpc;
	}
	
	/**
	 * Method to Generate ARPC Based on the Scheme without Validating the Cryptogram
	 * @param cryptogram IN - ICC cryptogram
	 * @param arpc_generation_method  IN -  ARPC Generation Scheme 
	 * @param master_key_derivation_method  IN - Master Key Derivation Scheme
	 * @param session_key_derivation_method  IN - Session Key Derivation Scheme
	 * @param pan  IN - PAN/Token
	 * @param seq_num  IN - PAN sequence number / card sequence number
	 * @param diversification_data IN - diversification data
	 * @param arc_or_csu IN - ARC/CSU
	 * @param auth_data IN - various, dependant on scheme
	 * @return the ARPC
	 * @throws XCrypto
	 */
	public byte[] generateArpc (byte[] cryptogram, String arpc_generation_method, String master_key_derivation_method,
									  String session_key_derivation_method, String pan, String seq_num, byte[] diversification_data,
									  byte[] arc_or_csu, byte[] auth_data) throws XCrypto 	
	{	
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
	
		// seq_num and auth_data may be null. The rest, including diversification_data, must be
		// present.
		verifyParameterNotNull("generateArpc", "cryptogram", cryptogram);
		verifyParameterNotNull("generateArpc", "arpc_generation_method", arpc_generation_method);
		verifyParameterNotNull("generateArpc", "master_key_derivation_method", master_key_derivation_method);
		verifyParameterNotNull("generateArpc", "session_key_derivation_method", session_key_derivation_method);
		verifyParameterNotNull("generateArpc", "pan", pan);
		verifyParameterNotNull("generateArpc", "diversification_data", diversification_data);
		verifyParameterNotNull("generateArpc", "arc_or_csu", arc_or_csu);	
		
		byte[] arpc = impl.generateARPC (cryptogram, arpc_generation_method,
				master_key_derivation_method, session_key_derivation_method,
				pan, seq_num, diversification_data, arc_or_csu, auth_data, this, getConnection());
	
		return arpc;					
	}
	
	/**
	 * Method to Generate ARPC Based on the Scheme
	 * @param cryptogram IN - ICC cryptogram
	 * @param emv_scheme_id  IN - EMV scheme identifier
	 * @param pan  IN - PAN/Token
	 * @param seq_num  IN - PAN sequence number / card sequence number
	 * @param atc  IN - ATC
	 * @param un  IN - Unpredictable Number
	 * @param tran_data IN - transaction data
	 * @param arc IN - ARC
	 * @return the ARPC
	 * @throws XCrypto
	 */
	public byte[] generateArpc (byte[] cryptogram, String emv_scheme_id, String pan, String seq_num, byte[] atc, byte[] un, byte[] tran_data, byte[] arc) throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
	
		// Same as the overload without tran_data, except that tran_data is also required here.
		// seq_num stays optional.
		verifyParameterNotNull("generateArpc", "cryptogram", cryptogram);
		verifyParameterNotNull("generateArpc", "emv_scheme_id", emv_scheme_id);
		verifyParameterNotNull("generateArpc", "pan", pan);
		verifyParameterNotNull("generateArpc", "atc", atc);
		verifyParameterNotNull("generateArpc", "un", un);
		verifyParameterNotNull("generateArpc", "tran_data", tran_data);
		verifyParameterNotNull("generateArpc", "arc", arc);		
		
		byte[] arpc = impl.generateARPC (cryptogram, emv_scheme_id, pan, seq_num, atc, un, tran_data, arc, this, getConnection());
	
		return arpc;
	}
	

	
	/**
	 * Method to Generate ARPC Based on the Scheme
	 * @param cryptogram IN - ICC cryptogram
	 * @param arpc_generation_method  IN -  ARPC Generation Scheme 
	 * @param master_key_derivation_method  IN - Master Key Derivation Scheme
	 * @param session_key_derivation_method  IN - Session Key Derivation Scheme
	 * @param pan  IN - PAN/Token
	 * @param seq_num  IN - PAN sequence number / card sequence number
	 * @param diversification_data IN - diversification data
	 * @param tran_data IN - transaction data
	 * @param arc_or_csu  IN - ARC/CSU
	 * @param auth_data IN - various, dependant on scheme
	 * @return the ARPC
	 * @throws XCrypto
	 */
	
	public byte[] generateArpc (byte[] cryptogram, String arpc_generation_method, String master_key_derivation_method,
									  String session_key_derivation_method, String pan, String seq_num,
                                      byte[] diversification_data, byte[] tran_data, byte[] arc_or_csu,
                                      byte[] auth_data) throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// seq_num and auth_data are optional. The other eight arguments must be non-null.
		verifyParameterNotNull("generateArpc", "cryptogram", cryptogram);
		verifyParameterNotNull("generateArpc", "arpc_generation_method", arpc_generation_method);
		verifyParameterNotNull("generateArpc", "master_key_derivation_method", master_key_derivation_method);
		verifyParameterNotNull("generateArpc", "session_key_derivation_method", session_key_derivation_method);
		verifyParameterNotNull("generateArpc", "pan", pan);
		verifyParameterNotNull("generateArpc", "diversification_data", diversification_data);
		verifyParameterNotNull("generateArpc", "tran_data", tran_data);
		verifyParameterNotNull("generateArpc", "arc_or_csu", arc_or_csu);
		
		byte[] arpc = impl.generateARPC (cryptogram, arpc_generation_method,
				master_key_derivation_method, session_key_derivation_method,
				pan, seq_num, diversification_data, tran_data, arc_or_csu, auth_data, this, getConnection());
		
		return arpc;		
	}
	
	/**
	 * Method to Validate the Visa Dynamic CVV
	 * @param pan IN - PAN
	 * @param expiry_date IN - Expiry Date
	 * @param src IN - Service Restrictions Code
	 * @param atc IN  - ATC
	 * @param dcvv IN - Dynamic CVV
	 * @return true if validation successful or false otherwise
	 * @throws XCrypto
	 */
	public boolean validateVisaDynamicCvv(String pan, String expiry_date, byte[] src, byte[]atc, byte[] dcvv)throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// All five inputs are required. There is no optional argument in this check.
		verifyParameterNotNull("validateVisaDynamicCvv", "pan", pan);
		verifyParameterNotNull("validateVisaDynamicCvv", "expiry_date", expiry_date);
		verifyParameterNotNull("validateVisaDynamicCvv", "src", src);
		verifyParameterNotNull("validateVisaDynamicCvv", "atc", atc);
		verifyParameterNotNull("validateVisaDynamicCvv", "dcvv", dcvv);
		
		// A false result is returned as is. Only errors raised by the impl or the null checks
		// surface as exceptions.
		return impl.validateVisaDynamicCvv(pan, expiry_date, src, atc, dcvv, this, getConnection());					
	}
	
	/**
	 * Method to Validate the PAYPASS CVC3.
	 * @param version IN - Version
	 * @param pan IN  - PAN/Token
	 * @param seq_nr IN  - PAN sequence number / card sequence number
	 * @param ivcvc3 IN - IVCVC3
	 * @param track_data IN  - Track data
	 * @param un IN  - Unpredictable Number 
	 * @param atc IN  - ATC
	 * @param cvc3  IN - CVC3
	 * @return verification result
	 * @throws XCrypto
	 */	
	public boolean validatePayPassCvc3(byte[] version, String pan, byte[] seq_nr, 
									    byte[] ivcvc3, byte[] track_data, byte[] un, byte[] atc, String cvc3) throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// Unlike the cryptogram methods, the sequence number is required here. All eight inputs
		// must be non-null.
		verifyParameterNotNull("validatePayPassCvc3", "version", version);
		verifyParameterNotNull("validatePayPassCvc3", "pan", pan);
		verifyParameterNotNull("validatePayPassCvc3", "seq_nr", seq_nr);
		verifyParameterNotNull("validatePayPassCvc3", "ivcvc3", ivcvc3);
		verifyParameterNotNull("validatePayPassCvc3", "track_data", track_data); 
		verifyParameterNotNull("validatePayPassCvc3", "un", un); 		
		verifyParameterNotNull("validatePayPassCvc3", "atc", atc);
		verifyParameterNotNull("validatePayPassCvc3", "cvc3", cvc3);
		
		return impl.validatePayPassCvc3(version, pan, seq_nr,ivcvc3, track_data,un,atc, cvc3, this, getConnection());
	}
	
	/**
	 * Validates the ExpressPay Cryptogram
	 * @param pan  IN - PAN/Token
	 * @param cryptogram IN - ICC cryptogram
	 * @param seq_nr IN - Sequence number (may be null)
	 * @param tran_data IN - transaction data
	 * @return result of validation
	 * @throws XCrypto
	 */
	public boolean validateExpressPayCryptogram(String pan, byte[] cryptogram,String seq_nr,byte[] tran_data) throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// seq_nr is optional and not checked. pan, cryptogram and tran_data must be present.
		verifyParameterNotNull("validateExpressPayCryptogram", "pan", pan);
		verifyParameterNotNull("validateExpressPayCryptogram", "cryptogram", cryptogram);
		verifyParameterNotNull("validateExpressPayCryptogram", "tran_data", tran_data);
		
		return impl.validateExpressPayCryptogram(pan, cryptogram, seq_nr, tran_data, this, getConnection());
	}	
	
	/**
	 * Validates the UnionPay Cryptogram
	 * @param cryptogram IN - ICC cryptogram
	 * @param pan  IN - PAN/Token
	 * @param seq_num IN - Sequence number (may be null)
	 * @param atc IN - Application transaction counter
	 * @param un IN - Unpredictable Number
	 * @param tran_data IN - transaction data
	 * @param arc IN - Authorization Response Code
	 * @return the ARPC
	 * @throws XCrypto
	 */
	public byte[] validateUnionPayCryptogram(byte[] cryptogram, String pan, String seq_num, byte[] atc, byte[] un, byte[] tran_data, byte[] arc) throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// seq_num may be null. All other inputs must be present.
		verifyParameterNotNull("validateUnionPayCryptogram", "cryptogram", cryptogram);
		verifyParameterNotNull("validateUnionPayCryptogram", "pan", pan);
		verifyParameterNotNull("validateUnionPayCryptogram", "atc", atc);
		verifyParameterNotNull("validateUnionPayCryptogram", "un", un);		
		verifyParameterNotNull("validateUnionPayCryptogram", "tran_data", tran_data);
		verifyParameterNotNull("validateUnionPayCryptogram", "arc", arc);

		// Returns the impl's ARPC rather than a boolean, so the caller gets the response value
		// from the same call.
		return impl.validateUnionPayCryptogram(cryptogram, pan, seq_num, atc, un, tran_data, arc, this, getConnection());
	}
	
	/**
	 * Generates the UnionPay ARPC
	 * @param cryptogram: ICC cryptogram
	 * @param pan: The PAN field of ISO message.
	 * @param seq_num: Sequence number of the card (may be null).
	 * @param atc: Application transaction counter
	 * @param un: Unpredictable Number
	 * @param arc: Authorization Response Code             
	 * @return the ARPC
	 * @throws XCrypto
	 */
	public byte[] generateUnionPayARPC(byte[] cryptogram, String pan, String seq_num, byte[] atc, byte[] un, byte[] arc) throws XCrypto
	{
		// Empty key fails immediately, before argument checks, with no reload.
		if (isEmpty())
			throw new XKeyEmpty (getContents().getName());
		
		// seq_num is optional. The cryptogram, PAN, ATC, unpredictable number and ARC are
		// required.
		verifyParameterNotNull("generateUnionPayARPC", "cryptogram", cryptogram);
		verifyParameterNotNull("generateUnionPayARPC", "pan", pan);
		verifyParameterNotNull("generateUnionPayARPC", "atc", atc);
		verifyParameterNotNull("generateUnionPayARPC", "un", un);		
		verifyParameterNotNull("generateUnionPayARPC", "arc", arc);

		// No transaction data is taken, and no cryptogram validation is done before the ARPC is
		// built.
		byte[] arpc = impl.generateUnionPayARPC(cryptogram, pan, seq_num, atc, un, arc, this, getConnection());
		
		return arpc;
	}
}// END OF CLASS
