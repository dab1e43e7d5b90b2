/*
 * Generates and verifies VISA PVVs for a PIN verification key on an RG7000 HSM, and exports that
 * key under its parent key. Each HSM operation builds an RG7000Request with a command code and
 * named fields, sends it through sendAndReceive on the verification key, and maps selected error
 * codes to results or exceptions. Both generatePin overloads create a random PIN and pass it to
 * the seven-argument generatePvv as pin_under_lmk, so no KWP is needed there. Export picks the TMK
 * path for a terminal-domain parent and the ZMK path otherwise; with no key scheme, each
 * 16-character half is exported on its own as a single-length key.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvpVisaImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyParityError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;
import belvidor.realtime.sdk.crypto.XWeakPin;
import belvidor.realtime.sdk.util.convert.Pack;

/*
 * RG7000 implementation of a VISA PIN verification key (PVV generation and verification).
 */
public class RG7000DesKvpVisaImpl extends belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl implements
        IDesKvpVisaImpl
{
    // -----------------------------------------------------------------------------------------------------------------

    public String exportUnderParent( DesKey key, ICryptoConnection connection )
            throws belvidor.realtime.sdk.crypto.XCrypto
    {
        // The parent check runs before any value is read or any HSM call is made, so an
        // incompatible configuration fails naming "Export Under Parent Key" as the operation.
        DesKeyContents contents = key.getContents();
        failIfParentIncompatibleWithHsmConfig( contents, "Export Under Parent Key" );

        // split the key into its two halves
        String kvp_under_ksk = contents.getValueUnderKsk();
        // The value under KSK must hold at least 32 characters or substring throws; characters
        // 0–15 form the first half and 16–31 the second.
        String kvp_a_under_ksk = kvp_under_ksk.substring( 0, 16 );
        String kvp_b_under_ksk = kvp_under_ksk.substring( 16, 32 );

        // the flow is different if the parent key is a terminal key
        String kvp_under_kek;
        DesKeyContents parent_contents = contents.getParentKeyContents( false );
        // The parent's domain picks the export command: TERMINAL goes through exportUnderTmk,
        // every other domain through exportUnderZmk.
        if( parent_contents.getDomain() == DesKeyDomain.TERMINAL )
        {
            // also different if the key has no key scheme - each half is exported separately
            if( contents.getStorageScheme() == NO_KEY_SCHEME )
            {
                // The clone keeps the original contents' parent so the export uses the same parent
                // key; its name suffix tells the two halves apart.
                belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp key1 = new belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp( this, key.getName()
                        + "_kvp_part_1", contents, parent_contents );
                // Length and value are overwritten so the clone describes only this half, not the
                // full double-length key.
                key1.getContents().setKeyLength( DesKeyLength.SINGLE );
                key1.getContents().setValueUnderKsk( kvp_a_under_ksk );
                // In this branch the storage scheme passed on is NO_KEY_SCHEME, as the enclosing
                // check requires.
                String kvp_a_under_kek = exportUnderTmk( key1, kvp_a_under_ksk, DesKeyLength.SINGLE,
                        DesKeyType.KVP, contents.getVariantType(), contents.getStorageScheme(), parent_contents,
                        connection );

                belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp key2 = new belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp( this, key.getName()
                        + "_kvp_part_2", contents, parent_contents );
                key2.getContents().setKeyLength( DesKeyLength.SINGLE );
                key2.getContents().setValueUnderKsk( kvp_b_under_ksk );
                String kvp_b_under_kek = exportUnderTmk( key2, kvp_b_under_ksk, DesKeyLength.SINGLE,
                        DesKeyType.KVP, contents.getVariantType(), contents.getStorageScheme(), parent_contents,
                        connection );

                // Halves are joined in the order first then second, so whoever imports the result
                // must split it at the same 16-character boundary.
                kvp_under_kek = kvp_a_under_kek + kvp_b_under_kek;
            }
            else
            {
                // normal export
                kvp_under_kek = exportUnderTmk( key, kvp_under_ksk, contents.getLength(), DesKeyType.KVP,
                        contents.getVariantType(), contents.getStorageScheme(), parent_contents, connection );
            }
        }
        else
        // parent key is a host key
        {
            // also different if the key has no key scheme - each half is exported separately
            if( contents.getStorageScheme() == NO_KEY_SCHEME )
            {
                belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp key1 = new belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp( this, key.getName()
                        + "_kvp_part_1", contents, parent_contents );
                key1.getContents().setKeyLength( DesKeyLength.SINGLE );
                key1.getContents().setValueUnderKsk( kvp_a_under_ksk );
                // Unlike the TMK path, exportUnderZmk takes no storage scheme argument.
                String kvp_a_under_kek = exportUnderZmk( key1, kvp_a_under_ksk, DesKeyLength.SINGLE, DesKeyType.KVP,
                        contents.getVariantType(), parent_contents, connection );

                belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp key2 = new belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKvpImpl.VolatileCloneDesKvp( this, key.getName()
                        + "_kvp_part_2", contents, parent_contents );
                key2.getContents().setKeyLength( DesKeyLength.SINGLE );
                key2.getContents().setValueUnderKsk( kvp_b_under_ksk );
                String kvp_b_under_kek = exportUnderZmk( key2, kvp_b_under_ksk, DesKeyLength.SINGLE, DesKeyType.KVP,
                        contents.getVariantType(), parent_contents, connection );

                kvp_under_kek = kvp_a_under_kek + kvp_b_under_kek;
            }
            else
            {
                // normal export
                kvp_under_kek = exportUnderZmk( key, kvp_under_ksk, contents.getLength(), DesKeyType.KVP,
                        contents.getVariantType(), parent_contents, connection );
            }
        }

        return kvp_under_kek;
    }

    public void generatePin( int in_kvp_index, String in_pan, StringBuffer out_pvv, StringBuffer out_pin_in_clear,
            DesKey key, ICryptoConnection connection ) throws belvidor.realtime.sdk.crypto.XCrypto
    {
        key.getContents();

        // This padded PAN feeds PIN generation and decryption; generatePvv is given the raw in_pan
        // and formats it itself.
        String pan = formatPan( in_pan, '0' );

        String encrypted_pin = generateRandomPin( pan, -1, key, connection );

        // generate the PVV using the random generated PIN
        String pvv = null;
        try
        {
            // Passing the generated PIN as pin_under_lmk with null block and null KWP skips both
            // the missing-KWP check and the PIN translation inside generatePvv.
            pvv = generatePvv( in_kvp_index, null, encrypted_pin, in_pan, null, key, connection );
        }
        catch( XPossibleKeySyncError x )
        {
            // The exception carried inside the sync-error wrapper is rethrown, so this method
            // never throws XPossibleKeySyncError itself.
            throw x.getException();
        }

        // decrypt the pin
        if( out_pin_in_clear != null )
        {
            // Decryption costs an extra HSM call and runs only when the caller passes a buffer for
            // the clear PIN.
            String clear_pin = decryptPin( key, encrypted_pin, pan, connection );
            // This overload appends without clearing, so text already in the caller's buffers
            // stays in front of the new values.
            out_pin_in_clear.append( clear_pin );
        }
        // out_pvv must not be null; it is written only after the PVV and optional clear PIN have
        // been obtained.
        out_pvv.append( pvv );
    }

    public void generatePin( int in_kvp_index, String pan, DesKwp kwp_for_output_pinblock, StringBuffer out_pvv,
            StringBuffer out_pin_in_clear, StringBuffer out_pin_block_under_kwp, DesKey key,
            ICryptoConnection connection ) throws belvidor.realtime.sdk.crypto.XCrypto
    {
        key.getContents();

        String formatted_pan = formatPan( pan, '0' );

        String encrypted_pin = generateRandomPin( formatted_pan, -1, key, connection );

        // convert the pin to the KWP
        kwp_for_output_pinblock.getContents();
        // The translation receives the unformatted pan, while generation and decryption use
        // formatted_pan.
        String output_pinblock = translatePinFromLmkToZpk( encrypted_pin, pan,
                kwp_for_output_pinblock, connection );

        // generate the PVV using the random generated PIN
        String pvv = null;
        try
        {
            pvv = generatePvv( in_kvp_index, null, encrypted_pin, pan, null, key, connection );
        }
        catch( XPossibleKeySyncError x )
        {
            throw x.getException();
        }

        // decrypt the pin
        if( out_pin_in_clear != null )
        {
            String clear_pin = decryptPin( key, encrypted_pin, formatted_pan, connection );
            // Buffers are emptied first, so a caller can reuse them across calls and get only the
            // new values.
            out_pin_in_clear.setLength( 0 );
            out_pin_in_clear.append( clear_pin );
        }

        // to the caller
        out_pvv.setLength( 0 );
        out_pvv.append( pvv );

        // set output pinblock
        out_pin_block_under_kwp.setLength( 0 );
        out_pin_block_under_kwp.append( output_pinblock );
    }

    public String generatePvv( int kvp_index, String encrypted_pin_block, String pan, DesKey kwp, DesKey kvp,
            ICryptoConnection connection ) throws belvidor.realtime.sdk.crypto.XCrypto, XPossibleKeySyncError
    {
        // With pin_under_lmk null the PIN block is always translated to LMK first, which needs a
        // KWP whenever a block is given.
        return generatePvv( kvp_index, encrypted_pin_block, null, pan, kwp, kvp, connection );
    }

    public String generatePvv( int kvp_index, String encrypted_pin_block, String pin_under_lmk, String pan, DesKey kwp,
            DesKey kvp, ICryptoConnection connection ) throws belvidor.realtime.sdk.crypto.XCrypto,
            XPossibleKeySyncError
    {
        DesKeyContents kwp_contents = null;
        if( kwp != null )
            kwp_contents = kwp.getContents();

        DesKeyContents kvp_contents = kvp.getContents();
        verifyDesKeyContents( kvp_contents );

        // format the pan
        String formatted_pan = formatPan( pan, '0' );

        String pvki = Integer.toString( kvp_index );
        // A PIN block without a KWP is rejected before any HSM call, since there is no key to
        // translate it with.
        if( (encrypted_pin_block != null) && (kwp_contents == null) )
            throw new belvidor.realtime.sdk.util.XInvalidInput(
                    "A KWP to decrypt the encrypted PIN block was not specified." );

        if( pin_under_lmk == null )
            pin_under_lmk = translatePinToLmk( encrypted_pin_block, pan, kwp, connection );

        // With no key scheme the stored KSK value is sent as-is; otherwise it is replaced by the
        // key under LMK.
        String pvk = kvp_contents.getValueUnderKsk();
        if( kvp_contents.getStorageScheme() != NO_KEY_SCHEME )
            pvk = getKeyUnderLmk( kvp_contents );

        // generate the PVV
        RG7000Request req = new RG7000Request( CommandCode.DG_GENERATE_VISA_PVV );
        req.putField( FieldName.PVK_PAIR, pvk );
        req.putField( FieldName.PIN, pin_under_lmk );
        req.putField( FieldName.ACCOUNT_NUMBER, formatted_pan );
        req.putField( FieldName.PVKI, pvki );

        RG7000Response rsp = sendAndReceive( kvp, req, connection );

        ErrorCode error_code = rsp.getErrorCode();
        // Error 86 is checked before processResponseAndErrorCode so an excluded PIN surfaces as
        // XWeakPin instead of the generic handling.
        if( error_code == ErrorCode._86_PIN_IN_EXCLUDED_PIN_TABLE )
        {
            throw new XWeakPin( kvp.getName(), FieldName.PIN.toString(), "generate PVV" );
        }

        try
        {
            // Key parity, invalid PIN block and PIN length errors are rethrown as
            // XPossibleKeySyncError carrying the command and error code, so callers can tell them
            // apart from other failures.
            processResponseAndErrorCode( req, rsp, kvp_contents );
            return rsp.getField( FieldName.PVV );
        }
        catch( XKeyParityError x )
        {
            x.setOperation( "generate PVV" );
            throw new XPossibleKeySyncError( req.getCommand().toString(), rsp.getErrorCode().toString(), x );
        }
        catch( XInvalidPinBlock x )
        {
            x.setOperation( "generate PVV" );
            throw new XPossibleKeySyncError( req.getCommand().toString(), rsp.getErrorCode().toString(), x );
        }
        catch( XPinLengthError x )
        {
            // The PIN length error is wrapped without setting an operation name, unlike the two
            // cases above.
            throw new XPossibleKeySyncError( req.getCommand().toString(), rsp.getErrorCode().toString(), x );
        }
    }

    public boolean verifyPin( int kvp_index, String encrypted_pin_block, String pan, String pvv, DesKey kwp,
            DesKey kvp, ICryptoConnection connection ) throws belvidor.realtime.sdk.crypto.XCrypto,
            XPossibleKeySyncError
    {
        // Both keys are dereferenced at once, so unlike generatePvv this method requires a
        // non-null KWP.
        DesKeyContents kwp_contents = kwp.getContents();
        DesKeyContents kvp_contents = kvp.getContents();

        verifyDesKeyContents( kwp_contents );
        verifyDesKeyContents( kvp_contents );
        // Checked before any formatting or HSM work, so mismatched storage schemes fail as "VISA
        // PIN verification".
        failIfIncompatibleStorageSchemes( kwp_contents, kvp_contents, "VISA PIN verification" );

        // The PAN is formatted according to the KWP's PIN block format, not with the fixed '0'
        // used during generation.
        pan = formatPan( pan, kwp_contents.getPinBlockFormat() );

        String pvki = Integer.toString( kvp_index );

        PinBlockFormat pin_block_format = kwp_contents.getPinBlockFormat();
        String pin_block_format_code = getRG7000PinBlockFormat( pin_block_format );
        // The KWP is always converted under LMK, while the PVK is converted only when it has a key
        // scheme.
        String kwp_under_lmk = getKeyUnderLmk( kwp_contents );
        String pvk_under_ksk = kvp_contents.getValueUnderKsk();
        if( kvp_contents.getStorageScheme() != NO_KEY_SCHEME )
            pvk_under_ksk = getKeyUnderLmk( kvp_contents );

        // verify the pin
        RG7000Request req = new RG7000Request( CommandCode.EC_VERIFY_INTERCHANGE_PIN_VISA );
        FieldName kwp_field = FieldName.ZPK;
        if( kwp_contents.getDomain() == DesKeyDomain.TERMINAL )
        {
            req = new RG7000Request( CommandCode.DC_VERIFY_TERMINAL_PIN_VISA );
            kwp_field = FieldName.TPK;
        }

        req.putField( kwp_field, kwp_under_lmk );
        req.putField( FieldName.PVK_PAIR, pvk_under_ksk );
        req.putField( FieldName.PIN_BLOCK, encrypted_pin_block );
        req.putField( FieldName.PIN_BLOCK_FORMAT_CODE, pin_block_format_code );
        req.putField( FieldName.ACCOUNT_NUMBER, pan );
        req.putField( FieldName.PVKI, pvki );
        req.putField( FieldName.PVV, pvv );

        RG7000Response rsp = sendAndReceive( kvp, req, connection );

        ErrorCode error_code = rsp.getErrorCode();
        // A verification failure and a zero PIN block both return false instead of throwing, and
        // are checked before processResponseAndErrorCode sees the response.
        if( error_code == ErrorCode._01_VERIFICATION_FAILURE )
        {
            return false;
        }
        else if( error_code == ErrorCode._88_ZERO_PIN_BLOCK )
        {
            return false;
        }

        try
        {
            // This variant also passes the PIN block format, unlike the call used for PVV
            // generation.
            processResponseAndErrorCode( req, rsp, kwp_contents.getPinBlockFormat(), kvp_contents );
            return true;
        }
        catch( XKeyParityError x )
        {
            x.setOperation( "verify VISA PIN" );
            throw new XPossibleKeySyncError( req.getCommand().toString(), rsp.getErrorCode().toString(), x );
        }
        catch( XInvalidPinBlock x )
        {
            x.setOperation( "verify VISA PIN" );
            throw new XPossibleKeySyncError( req.getCommand().toString(), rsp.getErrorCode().toString(), x );
        }
        catch( XPinLengthError x )
        {
            throw new XPossibleKeySyncError( req.getCommand().toString(), rsp.getErrorCode().toString(), x );
        }
    }

    @Override
    protected String getKeyUsage( DesKey key ) throws belvidor.realtime.sdk.crypto.XCrypto
    {
        // The same usage code is returned for every key; the key argument is not read.
        return "V2";
    }

    // -----------------------------------------------------------------------------------------------------------------

    private static final String EMPTY_OFFSET = Pack.resize( "", 12, '0', true );
}
