/*
 * Runs card-security-value operations (CSC generate and verify, CVV generate and verify) and key
 * management for double-length DES keys by building an RG7000Request, sending it with
 * sendAndReceive and checking the reply with processResponseAndErrorCode before reading any result
 * field. Each CSC/CVV operation reads the key's DesKeyContents, rejects any length other than
 * DOUBLE and then chooses the key form to send: contents stored with NO_KEY_SCHEME hold it
 * directly in getValueUnderKsk, and otherwise getKeyUnderLmk is asked for it. loadEncrypted,
 * exportUnderParent and generate pass keys that have a storage scheme to the RG7000DesKeyImpl base
 * and issue their own pair commands only for NO_KEY_SCHEME keys. Results are written back into the
 * caller's DesKeyContents, so the passed DesKey carries the new value and check digits afterwards.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.CscAlgorithm;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvcImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoConfigError;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;

/**
 * Specialises the DES key base class for the CSC/CVV key pair, reusing its connection,
 * error-handling and key-scheme logic and overriding the parts that differ for double-length pair
 * keys.
 */
public class RG7000DesKvcImpl extends RG7000DesKeyImpl implements IDesKvcImpl
{
    /**
     * Returns three codes in a fixed order: index 0 is the 5-digit CSC, index 1 the 4-digit and
     * index 2 the 3-digit, read from the reply after error processing.
     */
    public String[] generateCsc(CscAlgorithm algorithm, String pan, String expiry_date,
        ServiceRestrictionCode service_code, DesKey key, ICryptoConnection connection) throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        verifyDesKeyContents( contents);

        // The length check runs before any request is built, so a single or triple length key
        // fails without touching the connection.
        if (contents.getLength() != DesKeyLength.DOUBLE)
        {
            throw new XKeyLengthError( contents.getName(), contents.getLength(),
                DesKeyLengthSet.ONLY_DOUBLE, "generate CSC");
        }

        // Resolving the flag early also rejects an unsupported algorithm before the key is fetched
        // or sent.
        String flag = getFlagFromCscAlgorithm( algorithm);

        String csck = contents.getValueUnderKsk();
        // Keys under a storage scheme do not hold the usable value in getValueUnderKsk, so it is
        // fetched through getKeyUnderLmk instead.
        if (contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            // retrieve the key under the HSM LMK
            csck = getKeyUnderLmk( contents);
        }


        RG7000Request req = new RG7000Request( CommandCode.RY_AMEX_CSC);
        
        // The same command code serves generation and verification; only the mode field tells them
        // apart.
        req.putField( FieldName.CSC_MODE, CSC_GENRATE_MODE);
        req.putField( FieldName.FLAG, flag);
        req.putField( FieldName.CSCK, csck);
        req.putField( FieldName.ACCOUNT_NUMBER, pan);
        req.putField( FieldName.EXPIRATION_DATE, expiry_date);
        // Only the enhanced algorithm sends the service code, so for the classic algorithm
        // service_code is never read and may be null.
        if (CscAlgorithm.ENHANCED_CSC.equals( algorithm))
        {
            req.putField( FieldName.SERVICE_CODE, service_code.toString());
        }

        RG7000Response rsp = sendAndReceive( key, req, connection);

        // Error processing must come before reading result fields, otherwise fields of a failed
        // reply would be returned as codes.
        processResponseAndErrorCode( req, rsp, contents);

        String csc_values[] = new String[3];
        csc_values[0] = rsp.getField( FieldName.CSC_5_DIGIT);
        csc_values[1] = rsp.getField( FieldName.CSC_4_DIGIT);
        csc_values[2] = rsp.getField( FieldName.CSC_3_DIGIT);
        
        return csc_values;
    }
    
    /**
     * Returns the single CVV field from the reply; unlike CSC, the service code is always sent, so
     * service_code must not be null here.
     */
    public String generateCvv(String pan, String expiry_date,
        ServiceRestrictionCode service_code, DesKey key, ICryptoConnection connection) throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        verifyDesKeyContents( contents);

        if (contents.getLength() != DesKeyLength.DOUBLE)
        {
            throw new XKeyLengthError( contents.getName(), contents.getLength(),
                DesKeyLengthSet.ONLY_DOUBLE, "generate CVV");
        }

        String cvk = contents.getValueUnderKsk();
        if (contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            // retrieve the key under the HSM LMK
            cvk = getKeyUnderLmk( contents);
        }

        RG7000Request req = new RG7000Request( CommandCode.CW_GENERATE_VISA_CVV);
        
        req.putField( FieldName.CVK_AB, cvk);
        req.putField( FieldName.PRIMARY_ACCOUNT_NUMBER, pan);
        req.putField( FieldName.EXPIRATION_DATE, expiry_date);
        req.putField( FieldName.SERVICE_CODE, service_code.toString());

        RG7000Response rsp = sendAndReceive( key, req, connection);

        processResponseAndErrorCode( req, rsp, contents);

        return rsp.getField( FieldName.CVV);
    }
    
    /**
     * Any of csc_5, csc_4 or csc_3 may be null; each is replaced by an all-F string of its own
     * length before being sent, and one verdict per length is returned in the same 5, 4, 3 order
     * as generateCsc.
     */
    public boolean[] verifyCsc(CscAlgorithm algorithm, 
                               String pan, 
                               String expiry_date,
                               ServiceRestrictionCode service_code, 
                               String csc_5,
                               String csc_4,
                               String csc_3,
                               DesKey key, 
                               ICryptoConnection connection) throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        verifyDesKeyContents( contents);

        if (contents.getLength() != DesKeyLength.DOUBLE)
        {
            throw new XKeyLengthError( contents.getName(), contents.getLength(),
                DesKeyLengthSet.ONLY_DOUBLE, "verify CSC");
        }
        
        // provide default values if csc parameter is null
        String msg_csc_5 = ((csc_5 != null) ? csc_5 : "FFFFF");
        // Each default matches the length of its code, for example a null csc_4 is sent as four F
        // characters.
        String msg_csc_4 = ((csc_4 != null) ? csc_4 : "FFFF");
        String msg_csc_3 = ((csc_3 != null) ? csc_3 : "FFF");

        String flag = getFlagFromCscAlgorithm( algorithm);

        String csck = contents.getValueUnderKsk();
        if (contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            // retrieve the key under the HSM LMK
            csck = getKeyUnderLmk( contents);
        }

        RG7000Request req = new RG7000Request( CommandCode.RY_AMEX_CSC);
        
        req.putField( FieldName.CSC_MODE, CSC_VERIFY_MODE);
        req.putField( FieldName.FLAG, flag);
        req.putField( FieldName.CSCK, csck);
        req.putField( FieldName.ACCOUNT_NUMBER, pan);
        req.putField( FieldName.EXPIRATION_DATE, expiry_date);
        if (CscAlgorithm.ENHANCED_CSC.equals( algorithm))
        {
            req.putField( FieldName.SERVICE_CODE, service_code.toString());
        }
        // The three candidate codes are always sent, in 5, 4, 3 order, after the fields shared
        // with generation.
        req.putField( FieldName.CSC_5_DIGIT, msg_csc_5);
        req.putField( FieldName.CSC_4_DIGIT, msg_csc_4);
        req.putField( FieldName.CSC_3_DIGIT, msg_csc_3);

        RG7000Response rsp = sendAndReceive( key, req, connection);

        processResponseAndErrorCode( req, rsp, contents);

        // An entry is true only when its verification field equals CSC_VALID; any other value, or
        // a missing field, gives false because equals is called on the constant.
        boolean[] csc_valid = new boolean[3];
        csc_valid[0] = (CSC_VALID.equals( rsp.getField( FieldName.CSC_5_DIGIT_VERIFICATION)) ? true : false);
        csc_valid[1] = (CSC_VALID.equals( rsp.getField( FieldName.CSC_4_DIGIT_VERIFICATION)) ? true : false);
        csc_valid[2] = (CSC_VALID.equals( rsp.getField( FieldName.CSC_3_DIGIT_VERIFICATION)) ? true : false);

        return csc_valid;
    }

    public boolean verifyCvv(String pan, String expiry_date,
        ServiceRestrictionCode service_code, String cvv, DesKey key, ICryptoConnection connection) throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        verifyDesKeyContents( contents);

        if (contents.getLength() != DesKeyLength.DOUBLE)
        {
            throw new XKeyLengthError( contents.getName(), contents.getLength(),
                DesKeyLengthSet.ONLY_DOUBLE, "verify CVV");
        }

        String cvk = contents.getValueUnderKsk();
        if (contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            // retrieve the key under the HSM LMK
            cvk = getKeyUnderLmk( contents);
        }

        RG7000Request req = new RG7000Request( CommandCode.CY_VERIFY_VISA_CVV);

        req.putField( FieldName.CVK_AB, cvk);
        req.putField( FieldName.CVV, cvv);
        req.putField( FieldName.PRIMARY_ACCOUNT_NUMBER, pan);
        req.putField( FieldName.EXPIRATION_DATE, expiry_date);
        req.putField( FieldName.SERVICE_CODE, service_code.toString());

        RG7000Response rsp = sendAndReceive( key, req, connection);

        // A verification-failure error code is an ordinary negative answer, so it is tested before
        // processResponseAndErrorCode and returns false without raising an error.
        if( rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
        {
            return false;
        }
        else
        {
            // if an HSM exception is thrown throw XCrypto 
            processResponseAndErrorCode( req, rsp, contents);
            // Reaching here means processResponseAndErrorCode returned normally, which is taken as
            // a matching CVV.
            return true;            
        }
    }

    /**
     * Imports a pair received under its parent zone key: it checks the supplied value and parent,
     * translates the pair to LMK form, verifies the supplied check digits against the HSM's and
     * only then stores value, parent value and check digits in the contents.
     */
    public void loadEncrypted( String key_under_parent, String check_digits,
        DesKey key, ICryptoConnection connection) throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        verifyValueUnderParent( contents, key_under_parent);
        failIfParentIncompatibleWithHsmConfig( contents, "Import/Load Encrypted Value");

        // Parent and configuration checks run before the length check, so their errors take
        // priority.
        if (contents.getLength() != DesKeyLength.DOUBLE)
        {
            throw new XKeyLengthError( contents.getName(), contents.getLength(),
                DesKeyLengthSet.ONLY_DOUBLE, "load encrypted");
        }        

        if (contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            // keys stored under a key scheme are handled by the base implementation
            super.loadEncrypted( key_under_parent, check_digits, key, connection);
            return;
        }

        // retrieve the parent from the HSM under the HSM LMK
        //
        String zmk = getKeyUnderLmk( contents.getParentKeyContents( false));

        RG7000Request req = new RG7000Request( CommandCode.AW_TRANSLATE_CVK_PAIR_FROM_ZMK_LMK);

        req.putField( FieldName.ZMK, zmk);        
        req.putField( FieldName.CVK_AB, key_under_parent);
        // The variant is set from the key's own contents so the translated pair matches how it is
        // used elsewhere.
        req.setAtallaVariant( contents, getAtallaVariant( contents));

        RG7000Response rsp = sendAndReceive( key, req, connection);

        // if an HSM exception is thrown we throw XCrypto 
        processResponseAndErrorCode( req, rsp, contents);

        String cvk_under_lmk = rsp.getField( FieldName.CVK_AB);
        // The scheme indicator is stripped so the stored value has the plain form that
        // NO_KEY_SCHEME keys keep in getValueUnderKsk.
        cvk_under_lmk = removeKeySchemeIndicator( cvk_under_lmk);

        String hsm_check_value = rsp.getField( FieldName.KEY_CHECK_VALUE);
        // Check digits are compared before any field of contents is written.
        verifyCheckDigits( check_digits, hsm_check_value, contents.getName());

        // store everything back
        contents.setValueUnderKsk( cvk_under_lmk);
        contents.setValueUnderParent( key_under_parent);
        // A 12-character check value is split into two 6-character halves, e.g. 012345678901
        // becomes 012345 678901; values of any other length are stored as returned.
        if (hsm_check_value.length() == 12)
        {
            // split the 12 character check value with a space char in the middle
            hsm_check_value = hsm_check_value.substring( 0, 6) + " " + hsm_check_value.substring( 6, 12);          
        }
        contents.setCheckDigits( hsm_check_value);
    }    

    /**
     * Returns the pair encrypted under its parent zone key, without the key scheme indicator;
     * nothing in contents is changed.
     */
    public String exportUnderParent( DesKey key, ICryptoConnection connection) throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        failIfParentIncompatibleWithHsmConfig( contents, "Export Under Parent Key");

        if (contents.getLength() != DesKeyLength.DOUBLE)
        {
            throw new XKeyLengthError( contents.getName(), contents.getLength(),
                                       DesKeyLengthSet.ONLY_DOUBLE, "export under parent");
        }

        // A parent in the terminal domain is rejected; only a zone parent is accepted for this
        // export.
        if (contents.getParentKeyContents().getDomain() == DesKeyDomain.TERMINAL)
        {
            String name = contents.getParentKeyContents().getName();
            throw new XKeyDomainError( name, DesKeyDomain.TERMINAL, DesKeyDomain.ZONE, "Export Under Parent Key");
        }
        
        if (contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            // keys stored under a key scheme are handled by the base implementation
            return super.exportUnderParent( key, connection);
        }

        // we now know the key is stored under KSK
        String key_under_lmk = contents.getValueUnderKsk();

        // retrieve the parent from the HSM under the HSM LMK
        // 
        String zmk = getKeyUnderLmk( contents.getParentKeyContents( false));

        RG7000Request req = new RG7000Request( CommandCode.AU_TRANSLATE_CVK_PAIR_FROM_LMK_ZMK);

        req.putField( FieldName.ZMK, zmk);
        req.putField( FieldName.CVK_AB, key_under_lmk);
        req.setAtallaVariant( contents, getAtallaVariant( contents));
        // The delimiter precedes the optional trailing fields, so it must be written before the
        // key scheme and check value type fields.
        req.putField( FieldName.DELIMITER, ";");  
        req.putField( FieldName.KEY_SCHEME_ZMK, getKeySchemeZmk( contents));
        // The LMK scheme and check value type are fixed literals, while the ZMK scheme comes from
        // getKeySchemeZmk for this key.
        req.putField( FieldName.KEY_SCHEME_LMK, "0");
        req.putField( FieldName.KEY_CHECK_VALUE_TYPE, "1");

        RG7000Response rsp = sendAndReceive( key, req, connection);

        // if an HSM exception is thrown throw XCrypto 
        processResponseAndErrorCode( req, rsp, contents);

        String cvk_under_parent = rsp.getField( FieldName.CVK_AB);
        cvk_under_parent = removeKeySchemeIndicator( cvk_under_parent);

        return cvk_under_parent;
    }

    /**
     * Creates a random pair; for NO_KEY_SCHEME keys it stores the returned pair value and both
     * check values joined by a space, the same two-part format loadEncrypted produces.
     */
    public void generate( DesKey key, ICryptoConnection connection) throws XCrypto
    {
        DesKeyContents contents = key.getContents();
        failIfParentIncompatibleWithHsmConfig( contents, "Generate random value for key");

        if (contents.getLength() != DesKeyLength.DOUBLE)
        {
            throw new XKeyLengthError( contents.getName(), contents.getLength(),
                                       DesKeyLengthSet.ONLY_DOUBLE, "generate");
        }

        if (contents.getStorageScheme() != RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            // The terminal-domain parent check applies only on the storage-scheme path, and only
            // when a parent name is set, so keys without a parent skip it.
            if( contents.getParentName() != null && contents.getParentKeyContents().getDomain() == DesKeyDomain.TERMINAL)
            {
    	        String name = contents.getParentKeyContents().getName();
    	        throw new XKeyDomainError( name, DesKeyDomain.TERMINAL, DesKeyDomain.ZONE, "Generate random value for key");
            }
            
            // keys stored under a key scheme are handled by the base implementation
            super.generate( key, connection);
            return;
        }

        // The generate command carries no fields beyond its code.
        RG7000Request req = new RG7000Request( CommandCode.AS_GENERATE_CVK_PAIR);

        RG7000Response rsp = sendAndReceive( key, req, connection);

        // if an HSM exception is thrown throw XCrypto 
        processResponseAndErrorCode( req, rsp, contents);

        contents.setValueUnderKsk( rsp.getField( FieldName.CVK_AB_PAIR)); 

        String check_value = rsp.getField( FieldName.CVK_A_CHECK_VALUE);            
        // Example: check values AAAAAA and BBBBBB are stored as "AAAAAA BBBBBB".
        check_value = check_value + " " + rsp.getField( FieldName.CVK_B_CHECK_VALUE);
        contents.setCheckDigits( check_value); 
    }

    /**
     * Re-encrypts the key under a new KSK; a NO_KEY_SCHEME double key is handled as two
     * single-length halves, each re-encrypted by the base implementation and then joined back.
     */
    public void encryptUnderNewKsk( DesKey key, ICryptoConnection crypto_connection) throws XCrypto
    {
        DesKeyContents key_contents = key.getContents();
        // keys that are not double length are handled by the base implementation
        if (!DesKeyLength.DOUBLE.equals( key_contents.getLength()))
        {
            super.encryptUnderNewKsk( key, crypto_connection);
            return;
        }

        if (key_contents.getStorageScheme() == NO_KEY_SCHEME)
        {
            // re-encrypt each half as a single length key and join the results
            String val_under_ksk_double = key_contents.getValueUnderKsk();

            // The first 16 characters are the left half and the rest the right half, so a
            // 32-character value splits into two 16-character values.
            String val_under_ksk_left = val_under_ksk_double.substring( 0, 16);
            String val_under_ksk_right = val_under_ksk_double.substring( 16);               
            
            key.getContents().setVolatile();
            // Each half is worked on in a copy named with a prefix, e.g. a key named CVK1 gives
            // left_CVK1 and right_CVK1, so the original is not changed until both halves succeed.
            DesKey left_key = key.copy( "left_" + key.getName(), true);
            DesKeyContents left_key_contents = left_key.getContents();
            left_key_contents.setKeyLength( DesKeyLength.SINGLE);
            left_key_contents.setValueUnderKsk( val_under_ksk_left);
            super.encryptUnderNewKsk( left_key, crypto_connection);
            
            DesKey right_key = key.copy( "right_" + key.getName(), true);
            DesKeyContents right_key_contents = right_key.getContents();
            right_key_contents.setKeyLength( DesKeyLength.SINGLE);
            right_key_contents.setValueUnderKsk( val_under_ksk_right);
            super.encryptUnderNewKsk( right_key, crypto_connection);
            
            // Values are joined left then right, and check digits are joined with a space,
            // matching the two-part format used by generate.
            String new_val_under_ksk = (left_key_contents.getValueUnderKsk() + right_key_contents.getValueUnderKsk());
            String new_check_digits = (left_key_contents.getCheckDigits() + " " + right_key_contents.getCheckDigits());
            key_contents.setValueUnderKsk( new_val_under_ksk);
            key_contents.setCheckDigits( new_check_digits);
        }
        else
        {
            super.encryptUnderNewKsk( key, crypto_connection);
        }
    }
    
    /**
     * Maps the algorithm to the flag field: CLASSIC_CSC gives "0", ENHANCED_CSC gives "2", and any
     * other value raises XCryptoConfigError naming the algorithm value.
     */
    protected String getFlagFromCscAlgorithm( CscAlgorithm algorithm) throws XCrypto
    {
        String flag;
        if (CscAlgorithm.CLASSIC_CSC.equals( algorithm))
        {
            flag = "0";
        }
        else if (CscAlgorithm.ENHANCED_CSC.equals( algorithm))
        {
            flag = "2";
        }
        else
        {
            throw new XCryptoConfigError( "Invalid CSC algorithm specified: " + algorithm.value);
        }
        return flag;
    }
    
    /**
     * Builds a new DesKeyContents from the source's name, parent name, both values, check digits,
     * check value, length, type, parity, domain, PIN block format, HSM type and variant type, with
     * the boolean argument fixed to true.
     */
    protected DesKeyContents partiallyCopyContents( DesKeyContents key_contents) throws XCrypto
    {
        DesKeyContents copy_contents = 
            new DesKeyContents( key_contents.getName(),
                 key_contents.getParentName(), 
                 key_contents.getValueUnderKsk(), 
                 key_contents.getValueUnderParent(), 
                 key_contents.getCheckDigits(), 
                 key_contents.getCheckValue(), 
                 key_contents.getLength(), 
                 key_contents.getType(), 
                 key_contents.getParity(), 
                 key_contents.getDomain(), 
                 key_contents.getPinBlockFormat(),
                 true,
                 key_contents.getHsmType(),
                 key_contents.getVariantType()
                 ); 
        
        return copy_contents;
    }

    protected String getKeyUnderLmk( DesKey key) throws XCrypto
    {
        // double length keys without a key scheme already hold the value under the LMK
        DesKeyContents contents = key.getContents();
        if (DesKeyLength.DOUBLE.equals( contents.getLength())
            && contents.getStorageScheme() == RG7000DesKeyImpl.NO_KEY_SCHEME)
        {
            return contents.getValueUnderKsk();
        }
        // All other keys (other lengths, or any storage scheme) are resolved by the base
        // implementation.
        return super.getKeyUnderLmk( key);
    }
    
    /**
     * Returns the same key type code for every key, whatever its contents.
     */
    protected String getRG7000KeyType( DesKey key) throws XCrypto
    {
        return "402";
    }

    /**
     * Reports support for key blocks unconditionally.
     */
    public boolean supportsThalesKeyBlocks()
    {
        return true;
    }
    
    /**
     * Returns the same key usage code for every key.
     */
    protected String getKeyUsage( DesKey key) throws XCrypto
    {
        return "C0";
    }

    /**
     * Mode values written to CSC_MODE, selecting generation in generateCsc and verification in
     * verifyCsc.
     */
    public static final String CSC_GENRATE_MODE = "3";
    public static final String CSC_VERIFY_MODE = "4";
    /**
     * Value of a CSC verification field that verifyCsc treats as a match.
     */
    public static final String CSC_VALID = "0";
    
}
