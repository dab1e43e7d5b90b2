package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.DesKeyVariant;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XKeyDomainError;

/**
 * Importer/Exporter for DES Terminal Key keys.
 */
public class RG7000DesTmkTpkPvkImpl extends RG7000DesKeyImpl {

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
        
        // verify the input information
        DesKeyContents contents = key.getContents();
        verifyValueUnderParent(contents, key_under_parent);
        
        // get the parent information
        DesKeyContents parent_contents = contents.getParentKeyContents(false);
        // A terminal parent is rejected here, and again in loadEncryptedUnderZmk, so only
        // zone-parented keys are loaded.
        if (parent_contents.getDomain() == DesKeyDomain.TERMINAL) {
            throw new XKeyDomainError( DesKeyDomain.TERMINAL, DesKeyDomain.ZONE );
        }
        StringBuffer returned_check_digits = new StringBuffer();
        String parent_cryptogram = getKeyUnderLmk(parent_contents);
        DesKeyDomain parent_domain = parent_contents.getDomain();
        
        // Atallas require the atalla variant
        String atalla_variant = null;
        // The Atalla variant is only looked up for Atalla variant keys; for any other variant it
        // stays null.
        if (contents.getVariantType() == DesKeyVariant.ATALLA) {
            atalla_variant = getAtallaVariant(contents);
        }             
                
        // The direction to the HSM of how to interpret the key
        String key_under_zmk = prependKeySchemeZmkIndicator(key_under_parent, contents);
        
        // Load encrypted
        String key_under_lmk = loadEncryptedUnderZmk( key,
            key_under_zmk, parent_cryptogram,
            parent_domain, atalla_variant, contents.getVariantType(), 
            returned_check_digits, connection );
        // Fails before the contents are updated, so a check digit mismatch leaves the stored
        // values unchanged.
        verifyCheckDigits(check_digits, returned_check_digits.toString(),contents.getName());
         
        // store the encrypted forms and the check digits
        contents.setValueUnderKsk(key_under_lmk);
        // The value under the parent is stored as passed in, with any scheme prefix it carries.
        // The LMK form comes from the device.
        contents.setValueUnderParent(key_under_parent);
        contents.setCheckDigits(returned_check_digits.toString());
    }

    /**
     * Export the requested key under its parent key, using the TMK
     * path for a terminal parent and the ZMK path otherwise.
     */
    public String exportUnderParent(DesKey key, ICryptoConnection connection) throws XCrypto {
        
        DesKeyContents contents = key.getContents();
        
        // A terminal parent routes to the TMK export; any other domain routes to the zone export.
        DesKeyContents parent_contents = contents.getParentKeyContents(false); // false = verify just me
        if (parent_contents.getDomain() == DesKeyDomain.TERMINAL) {
            return exportUnderTmk( key, contents.getValueUnderKsk(), contents.getLength(), contents.getType(),
                    contents.getVariantType(), contents.getStorageScheme(), parent_contents, connection);
        }
        else {
            return exportUnderZmk( key, contents.getValueUnderKsk(), contents.getLength(), contents.getType(),
                contents.getVariantType(), parent_contents, connection );
        }
    }
    
    /**
     * Generate a random key on the crypto device. 
     * 
     * @param key - key to be generated.
     * @param connection - connection to be used.
     */
    public void generate( DesKey key, ICryptoConnection connection ) throws XCrypto {
        
        DesKeyContents contents = key.getContents();
        
       /*
        * If parent_name is not set in DesKeyContents, then this 
        * key is under LMK.
        */
        if( contents.getParentName() == null ) {
            // A key without a parent name is encrypted only under the LMK, so the base generation
            // is used.
            super.generate(key, connection);
            return;
        }
        
        DesKeyContents parent_contents = contents.getParentKeyContents(false);
        // HC generation is used only under a terminal parent in compatibility mode, with no 002
        // separation and no key block storage; every other case uses the base generation.
        if( parent_contents.getDomain() == DesKeyDomain.TERMINAL 
                && !RG7000DesKeyImpl.enforceKeyType002Separation()
                && RG7000DesKeyImpl.isUsingRg7000CompatibilityMode() 
                && contents.getStorageScheme() != RG7000DesKeyImpl.USE_TKB_FORMAT ) 
        {
            String current_key = prependKeySchemeLmkIndicator(parent_contents.getValueUnderKsk(),
                parent_contents.getLength());
            DesKeyLength length = contents.getLength();
            
            RG7000Request req = new RG7000Request();
            req.putField(FieldName.COMMAND_CODE,CommandCode.HC_GENERATE_TMK_TPK_PVK);
            req.putField(FieldName.CURRENT_TMK_TPK_PVK,current_key);
            // Single-length keys send no delimiter or scheme fields; double and triple keys append
            // the scheme options after ';'.
            if (length == DesKeyLength.DOUBLE || length == DesKeyLength.TRIPLE) {
                // key[';'] scheme_tmk_opt | scheme_lmk_opt [cvt_opt]
                req.putField(FieldName.DELIMITER,";");
                req.putField(FieldName.KEY_SCHEME_TMK,getKeySchemeZmk(contents));
                req.putField(FieldName.KEY_SCHEME_LMK,getKeySchemeLmk(length));
                req.putField(FieldName.KEY_CHECK_VALUE_TYPE,"1");
            }
            
            RG7000Response rsp = sendAndReceive(key,req,connection);
            processResponseAndErrorCode( req, rsp, contents );
            
            // Contains the key scheme indicator. Remove it.
            String new_key_under_current = removeKeySchemeIndicator(rsp.
                                getField(FieldName.NEW_KEY_UNDER_THE_CURRENT_KEY));
            String new_key_under_lmk = removeKeySchemeIndicator(rsp.
                                getField(FieldName.NEW_KEY_UNDER_LMK));
            
            // Set the new encrypted forms of the key in the key contents.
            contents.setValueUnderKsk(new_key_under_lmk);
            contents.setValueUnderParent(new_key_under_current);
            // Check digits are computed only after both encrypted forms have been stored in the
            // contents.
            generateCheckDigits(key,connection);
        }
        else {
            super.generate(key, connection);
        }
    }
    
    /**
     * Loads a key encrypted under a zone parent key.
     */
    protected String loadEncryptedUnderZmk( DesKey key, String key_under_parent, 
            String parent_under_lmk, DesKeyDomain parent_key_domain, String atalla_variant, 
            DesKeyVariant variant, StringBuffer out_check_digits, ICryptoConnection connection) 
            throws XCrypto 
    {
        // Guards direct callers: only a zone parent is accepted here.
        if ( parent_key_domain == DesKeyDomain.TERMINAL ) {
            throw new XKeyDomainError(DesKeyDomain.TERMINAL, DesKeyDomain.ZONE);
        }
        
        String key_under_parent_without_key_scheme = 
                                        removeKeySchemeIndicator(key_under_parent);

        // Null check digits are passed, so the caller verifies the digits after this returns,
        // using the value read from the key.
        super.loadEncrypted(key_under_parent_without_key_scheme, null, key, connection );
        
        // Return the check digits computed during the load.
        out_check_digits.append( key.getCheckDigits() );
        
        // The key, encrypted under the LMK
        return key.getValueUnderKsk();
    }

    /**
     * Exports the key under its zone parent key.
     */
    protected String exportUnderZmk( DesKey key, String value_under_ksk, DesKeyLength key_length, 
            DesKeyType key_type, DesKeyVariant variant, DesKeyContents parent_contents, 
            ICryptoConnection connection ) throws XCrypto 
    {
        return super.exportUnderParent( key, connection );
    }
    
    protected String exportUnderTmk( DesKey key, String value_under_ksk, DesKeyLength key_length, 
                        DesKeyType key_type, DesKeyVariant variant, int key_storage_scheme, 
                        DesKeyContents parent_contents, ICryptoConnection connection ) throws XCrypto 
    {
        
        // The terminal parent path refuses Atalla variant keys before any other check.
        if( variant == DesKeyVariant.ATALLA ) {
            throw XCryptoHsmFailure.getOperationNotSupported("Export with Atalla variant under terminal KEK");
        }

        // In RG7000 compatibility mode without key type separation and
        // without key blocks, translate with the AE command.
        if( !RG7000DesKeyImpl.enforceKeyType002Separation() 
                && RG7000DesKeyImpl.isUsingRg7000CompatibilityMode()
                && key.getContents().getStorageScheme() != RG7000DesKeyImpl.USE_TKB_FORMAT ) {
            String parent = getKeyUnderLmk( parent_contents );
            String key_under_ksk = prependKeySchemeLmkIndicator( value_under_ksk, key_length);

            // The current TMK/TPK/PVK field carries the parent; the key being exported goes in the
            // stored field.
            RG7000Request req = new RG7000Request(CommandCode.AE_TRANSLATE_TMK_TPK_PVK_FROM_LMK_TMK);
            req.putField(FieldName.CURRENT_TMK_TPK_PVK,parent);
            req.putField(FieldName.STORED_TMK_TPK_PVK,key_under_ksk);
            if (key_length == DesKeyLength.DOUBLE || key_length == DesKeyLength.TRIPLE) {
                // key[';'] scheme_tmk_opt | scheme_lmk_opt [cvt_opt]
                KeyScheme key_scheme_zmk = getKeySchemeZmk(key_length,variant);
                req.putField(FieldName.DELIMITER,";");
                req.putField(FieldName.KEY_SCHEME_TMK,key_scheme_zmk.toString());
                // The LMK key scheme field is always sent as "0" here, unlike HC generation, which
                // derives it from the key length.
                req.putField(FieldName.KEY_SCHEME_LMK,"0");
                req.putField(FieldName.KEY_CHECK_VALUE_TYPE,"1");
            }
            
            RG7000Response rsp = sendAndReceive(key, req, connection);
            processResponseAndErrorCode(req, rsp );
                    
            String key_under_parent = rsp.getField(FieldName.STORED_KEY_UNDER_THE_CURRENT_KEY);
            // The scheme indicator is removed, so callers get the bare cryptogram.
            key_under_parent = removeKeySchemeIndicator(key_under_parent);
            return key_under_parent;
        }
        // Keys outside compatibility mode, or using separation or key blocks, fall back to the
        // base export.
        return super.exportUnderParent(key, connection);
    }

    public boolean supportsThalesKeyBlocks() {
        return true;
    }
}
