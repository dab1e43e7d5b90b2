package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKwpImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;

/**
 * Importer/Exporter for DES Key With Parity keys
 */
public class RG7000DesKwpImpl extends RG7000DesTmkTpkPvkImpl implements IDesKwpImpl {
    /**
     * Sent as the maximum PIN length field in every PIN translation request, whatever the source
     * or destination key.
     */
    private static final String MAX_PIN_LENGTH = "12";
    /**
     * Created lazily by getDummy(), so it stays null until a zone key operation first needs it.
     */
    private DummyImpl des_key_impl;

    // ///////////////////////////////////////////////////////////////////////////////
    //
    // Public 
    //
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Loads an encrypted key into the crypto device.
     *
     * @param key_under_parent - the new key to be loaded into the crypto device.
     * @param check_digits - the check digits. Can be null.
     * @param key - Contents of the key to be loaded into the crypto
     * device.
     * @param connection - the connection to use for sending the request to the
     * crypto device.
     */
    public void loadEncrypted(String key_under_parent, String check_digits, DesKey key,
            ICryptoConnection connection) throws XCrypto {
        
        // The value under the parent is checked before the terminal branch, so a terminal key
        // passes this check twice once it reaches the superclass.
        DesKeyContents contents = key.getContents();
        verifyValueUnderParent( contents, key_under_parent );
        
        failIfParentIncompatibleWithHsmConfig( contents, "Import/Load Encrypted Value" );
        
        // Terminal keys take the TMK/TPK/PVK path, which accepts only a zone parent and rejects a
        // terminal one.
        if( contents.getDomain() == DesKeyDomain.TERMINAL ) {
            super.loadEncrypted(key_under_parent, check_digits, key, connection);
            return;
        }
        
        // Zone keys must have a zone parent; a terminal parent is rejected here before any request
        // reaches the device.
        DesKeyContents parent_contents = contents.getParentKeyContents(false);
        if( parent_contents.getDomain() != DesKeyDomain.ZONE ) {
            throw new XKeyDomainError( parent_contents.getName(), parent_contents.getDomain(), DesKeyDomain.ZONE, "parent key in load encrypted zone KWP");
        }
        
        // Zone keys are loaded through the plain DES key implementation.
        getDummy().loadEncrypted(key_under_parent, check_digits, key, connection);
    }
    
    /**
     * Export the requested key under its parent key. Zone keys are
     * exported through the plain DES key implementation.
     */
    public String exportUnderParent(DesKey key, ICryptoConnection connection) throws XCrypto {

        // The HSM configuration check runs for both domains before the key is exported through
        // either path.
        DesKeyContents contents = key.getContents();
        failIfParentIncompatibleWithHsmConfig( contents, "Export Under Parent Key" );
                
        // Zone keys bypass the terminal path, and with it the AE command used under a terminal
        // parent.
        if( contents.getDomain() == DesKeyDomain.ZONE ) {
            return exportZpkUnderParent( key, connection);
        }
        
        return super.exportUnderParent( key, connection );
    }
    
    /**
     * Generate a random key on the crypto device.
     * 
     * @param key - key to be generated.
     * @param connection - connection to be used.
     */
    public void generate( DesKey key, ICryptoConnection connection ) throws XCrypto {
        
        DesKeyContents contents = key.getContents();
        // Checked before the branch, so an incompatible parent fails for TPKs and ZPKs alike.
        failIfParentIncompatibleWithHsmConfig( contents, "Generate random value for key" );
        
        if( contents.getDomain() == DesKeyDomain.TERMINAL ) {
            // generate a TPK
            super.generate( key, connection );
        }
        else {
            // generate a ZPK
            generateZpk( key, connection );
        }
    }
    
    /**
     * @param enc_pin_block - The encrypted PIN block to translate.
     * @param dst_kwp - information about the key that we are encrypting the
     * PIN block under (the destination zone PEK).
     * @param pan - the PAN. used to format the PIN block.
     * @param key - the source PEK (terminal or zone).
     * @param connection - the crypto connection to use.
     * @return encPinBlock - the encrypted PIN block under the dst_kwp.
     */
    public String translatePin(String enc_pin_block, DesKey dst_kwp, String pan, DesKey key,
            ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError { 
        String operation = "translate PIN";
        
        DesKeyContents dst_kwp_contents = dst_kwp.getContents();
        DesKeyContents contents = key.getContents();
        // Both keys are verified before any domain or format check, so a malformed key fails
        // before a request is built.
        verifyDesKeyContents( dst_kwp_contents );
        verifyDesKeyContents( contents );
        
        failIfIncompatibleStorageSchemes( dst_kwp_contents, contents, "PIN Translation" );
        
        // The destination must be a zone key; a terminal destination is rejected before any
        // request is sent.
        if( dst_kwp_contents.getDomain() == DesKeyDomain.TERMINAL ) {
            throw new XKeyDomainError(dst_kwp.getName(), DesKeyDomain.TERMINAL, 
                    DesKeyDomain.ZONE, operation );
        }
        
        // Format the PAN appropriately
        String formatted_pan;
        // If either side uses VISA_4, the PAN is formatted for VISA_4 for both blocks, because the
        // request carries only one account number field.
        if( dst_kwp_contents.getPinBlockFormat() == PinBlockFormat.VISA_4 ||
                contents.getPinBlockFormat() == PinBlockFormat.VISA_4 ) {
            formatted_pan = formatPan( pan, PinBlockFormat.VISA_4 );
        } else {
            formatted_pan = formatPan( pan, '0');
        }
        
        String src_pin_block_format = getRG7000PinBlockFormat( contents.getPinBlockFormat() );
        String dst_pin_block_format = getRG7000PinBlockFormat( dst_kwp_contents.getPinBlockFormat() );
        String maximum_pin_length = MAX_PIN_LENGTH;
        String src_kwp = getKeyUnderLmk( contents );
        String dst_kwp_str = getKeyUnderLmk( dst_kwp_contents );
        FieldName src_kwp_field = FieldName.SOURCE_ZPK;
        // Defaults to the ZPK-to-ZPK command; it is replaced below when the source key is a
        // terminal key.
        RG7000Request req = new RG7000Request( CommandCode.CC_TRANSLATE_PIN_FROM_ZPK_ZPK );
        // A terminal source needs the TPK command and the SOURCE_TPK field instead of SOURCE_ZPK.
        if( contents.getDomain() == DesKeyDomain.TERMINAL ) {
            req = new RG7000Request( CommandCode.CA_TRANSLATE_PIN_FROM_TPK_ZPK );
            src_kwp_field = FieldName.SOURCE_TPK;
        }
        
        req.putField(src_kwp_field,src_kwp);
        req.putField(FieldName.DESTINATION_ZPK,dst_kwp_str);
        req.putField(FieldName.MAXIMUM_PIN_LENGTH,maximum_pin_length);
        req.putField(FieldName.SOURCE_PIN_BLOCK,enc_pin_block);
        req.putField(FieldName.SOURCE_PIN_BLOCK_FORMAT,src_pin_block_format);
        req.putField(FieldName.DESTINATION_PIN_BLOCK_FORMAT,dst_pin_block_format);
        req.putField(FieldName.ACCOUNT_NUMBER,formatted_pan);
        
        RG7000Response rsp = sendAndReceive(key, req, connection);
        ErrorCode error_code = rsp.getErrorCode();
        
        // A zero PIN block response returns the destination block directly, without the normal
        // error processing.
        if (error_code == ErrorCode._88_ZERO_PIN_BLOCK) {
            return rsp.getField(FieldName.DESTINATION_PIN_BLOCK);
        }
        // Parity, invalid PIN block and PIN length errors are rethrown as possible key sync
        // errors, so callers can treat them as mismatched keys.
        try {
            processResponseAndErrorCode(req, rsp, contents);
            return rsp.getField(FieldName.DESTINATION_PIN_BLOCK);
        }
        catch (XKeyParityError x) {x.setOperation(operation);
            throw new XPossibleKeySyncError(req.getCommand().toString(),
                                        rsp.getErrorCode().toString(),x);
        }
        catch (XInvalidPinBlock x) {x.setOperation(operation);
            throw new XPossibleKeySyncError(req.getCommand().toString(),
                                    rsp.getErrorCode().toString(),x);
        }
        catch (XPinLengthError x) {
            throw new XPossibleKeySyncError(req.getCommand().toString(),
                                    rsp.getErrorCode().toString(),x);
        }
    }    
    
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // Package 
    //
    // ///////////////////////////////////////////////////////////////////////////////
    
    /**
     * Exports a zone key through the plain DES key implementation.
     */
    String exportZpkUnderParent(DesKey key, ICryptoConnection connection) throws XCrypto {
        // Delegates to the inner RG7000DesKeyImpl subclass so that its key type and usage
        // overrides apply.
        return getDummy().exportUnderParent(key, connection);
    }
    
    // /////////////////////////////////////////////////////////////////////////////
    //
    // Protected 
    //
    // /////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a random ZPK.
     */
    protected void generateZpk( DesKey key, ICryptoConnection connection ) throws XCrypto {
        getDummy().generate(key, connection);
    }  
    
    /**
     * Always uses atalla variant 1.
     * 
     * @param contents the key contents.
     */
    protected String getAtallaVariant( DesKeyContents contents ) {
        return "1";
    }
    
    /**
     * RTKS custom keys and other keys both get 001 in the zone domain. Outside it, they get 90D or
     * 70D when key type 002 separation is enforced, and 002 otherwise.
     */
    protected String getRG7000KeyType( DesKey key ) throws XCrypto {
        DesKeyContents contents = key.getContents();
        DesKeyType type = contents.getType();
        DesKeyDomain domain = contents.getDomain();
        
        if( type == DesKeyType.CUSTOM  &&
                "CUSTOM DES KEY:RTKS".equals(contents.getCustomClassUniqueName()) ) 
        {
            if( domain == DesKeyDomain.ZONE ) {
                return "001";
            }

            if( RG7000DesKeyImpl.enforceKeyType002Separation() ) {
                return "90D";
            }
            return "002";
        }
        // not RTKS
        if( domain == DesKeyDomain.ZONE ) {
            return "001";
        }
        if( RG7000DesKeyImpl.enforceKeyType002Separation() ) {
            return "70D";
        }
        return "002";
    }
    
    /**
     * Zone keys always get 72. Terminal RTKS keys get 73, and other terminal keys get 71.
     */
    protected String getKeyUsage( DesKey key ) throws XCrypto {
        
        DesKeyContents contents = key.getContents();
        
        if( contents.getType() == DesKeyType.CUSTOM  &&
                "CUSTOM DES KEY:RTKS".equals(contents.getCustomClassUniqueName()) ) 
        {
            if( contents.getDomain() == DesKeyDomain.ZONE ) {
                return "72";
            }
             return "73";
             
        }
        // not RTKS
        if( contents.getDomain() == DesKeyDomain.ZONE ) {
            return "72";
        }
        return "71";
    }    
    
    /**
     * Synchronized so that concurrent callers share a single instance instead of racing to create
     * two.
     */
    private synchronized DummyImpl getDummy() {
        if( des_key_impl == null ) {
            des_key_impl = new DummyImpl();
        }
        return des_key_impl;
    }
    
    /**
     * Reuses the plain DES key logic for zone keys, with the same variant, key type and usage
     * rules as the outer class, so those rules must be changed in both places together.
     */
    private class DummyImpl extends RG7000DesKeyImpl {
        
        /**
         * Always uses atalla variant 1.
         * 
         * @param contents the key contents.
         */
        protected String getAtallaVariant( DesKeyContents contents ) {
            return "1";
        }
        
        protected String getRG7000KeyType( DesKey key ) throws XCrypto {
            DesKeyContents contents = key.getContents();
            DesKeyType type = contents.getType();
            DesKeyDomain domain = contents.getDomain();
            
            if( type == DesKeyType.CUSTOM  &&
                    "CUSTOM DES KEY:RTKS".equals(contents.getCustomClassUniqueName()) ) 
            {
                if( domain == DesKeyDomain.ZONE ) {
                    return "001";
                }

                if( RG7000DesKeyImpl.enforceKeyType002Separation() ) {
                    return "90D";
                }
                return "002";
            }
            // not RTKS
            if( domain == DesKeyDomain.ZONE ) {
                return "001";
            }
            if( RG7000DesKeyImpl.enforceKeyType002Separation() ) {
                return "70D";
            }
            return "002";
        }
        
        protected String getKeyUsage( DesKey key ) throws XCrypto {
            
            DesKeyContents contents = key.getContents();
            
            if( contents.getType() == DesKeyType.CUSTOM  &&
                    "CUSTOM DES KEY:RTKS".equals(contents.getCustomClassUniqueName()) ) 
            {
                if( contents.getDomain() == DesKeyDomain.ZONE ) {
                    return "72";
                }
                 return "73";
                 
            }
            // not RTKS
            if( contents.getDomain() == DesKeyDomain.ZONE ) {
                return "72";
            }
            return "71";
        }        
    }
}
