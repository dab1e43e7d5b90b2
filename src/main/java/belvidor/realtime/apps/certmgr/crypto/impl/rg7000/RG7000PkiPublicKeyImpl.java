package belvidor.realtime.apps.certmgr.crypto.impl.rg7000;

import iaik.asn1.CodingException;

import java.security.PublicKey;
import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.PkiHardwareKeyPairExtendedData;
import belvidor.realtime.sdk.crypto.PkiKey;
import belvidor.realtime.sdk.crypto.PkiPublicKey;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoOperationFailure;
import belvidor.realtime.sdk.crypto.impl.rg7000.CommandCode;
import belvidor.realtime.sdk.crypto.impl.rg7000.ErrorCode;
import belvidor.realtime.sdk.crypto.impl.rg7000.FieldName;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000Msg;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000PkiKeyPairCryptoValues;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000Request;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000Response;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * PKI public key related methods
 */
public class RG7000PkiPublicKeyImpl extends belvidor.realtime.sdk.crypto.impl.rg7000.RG7000PkiPublicKeyImpl 
{
	/**
	 * Load a PKI public key from certificate
	 * @param key The public key to load
	 * @throws XCrypto
	 */
	@Override
	public void loadFromCert( PkiPublicKey key ) throws XCrypto 
	{
		// RG7000 import public key from certificate (command code EO).

		boolean keyblock_lmk_id_config = RG7000Msg.isThalesKeyBlockLmkIdConfigured();

		String public_key_mac = null;

		// Only the first certificate in the chain is used. An empty chain fails here with an index
		// exception before anything is sent to the HSM.
		PublicKey public_key = key.getCertificateChain()[0]
		                                                .getCertificate()
		                                                .getPublicKey();

		byte public_key_bytes[] = null;
		try 
		{
			public_key_bytes = getEncodedPublicKey( public_key );
		} 
		catch ( CodingException e ) 
		{
			throw new XCryptoOperationFailure( e, key, "Load from certificate" );
		}
		// The DER bytes are converted to a String because the request fields are strings. The
		// modulus length below is still read from the original bytes, not from this string.
		String encoded_key = Transform.getString( public_key_bytes );

		RG7000Request req = new RG7000Request( CommandCode.EO_IMPORT_PUBLIC_KEY );
		req.putField( FieldName.PUBLIC_KEY_ENCODING, "02" ); //encoded with ASN.1 DER
		req.putField( FieldName.PUBLIC_KEY, encoded_key );
		
		// If LMK IDs are used, the 'message header' field can be used to specify the
		// Thales key block LMK ID to use for encrypting the key.
		// The request (command code EO) consists of:
		//	Field 1) MSG_HEADER.
		//	Field 2) PUBLIC_KEY_ENCODING (2). ASN1 encoded.
		//	Field 3) PUBLIC_KEY (variable).
		//  Field 4) LMK_ID (optional):
		//        	  field1: delimiter (~)
		//        	  field2: LMK id delimiter (%)
		//        	  field3: LMK id (nn: 00 --> 99)
		//        	  field4: delimiter (#)
		//        	  field5: mode of use (B: 1 byte)
		//        	  field6: key version number (00 - 2 bytes)
		//        	  field7: Exportability (S - 1 byte)
		//        	  field8: No Optional Blocks (00 - 2 bytes)
		// 
		// The message header carries the LMK type flag:
		// 	 '0' - old key block LMK type, '1' - new key block LMK type.
		String lmk_type_flag = "0"; 	// '0' - old key block LMK type.
		// Only this branch adds the optional LMK ID fields. Without the key block LMK ID
		// configuration the request carries just the header, the encoding and the key.
		if ( keyblock_lmk_id_config ) 
		{
			// '1' - new key block LMK type.             
			lmk_type_flag = "1";

			// field1: delimiter
			req.putField( FieldName.DELIMITER, "~" );
			// field2: LMK id delimiter
			req.putField( FieldName.LMK_ID_DELIMITER, "%" );
			// field3: LMK id (padded to 2 bytes)
			req.putField( FieldName.LMK_IDENTIFIER, Pack.resize( Integer
					.toString( RG7000Msg.getThalesKeyBlockLmkId() ), 2, '0', false ) );
			// field4: delimiter
			req.putField( FieldName.DELIMITER2, "#" );
			// field5: mode of use (B: 1 byte)
			req.putField( FieldName.MODE_OF_USE, "B" );
			// field6: key version number (00 - 2 bytes)
			req.putField( FieldName.KEY_VERSION_NUMBER, "00" );
			// field7: Exportability (S - 1 byte)
			req.putField( FieldName.EXPORTABILITY, "S" );
			// field8: No Optional Blocks (00 - 2 bytes)
			req.putField( FieldName.NR_OPTIONAL_BLOCKS, "00" );
		}

		// The header is set after the branch because the flag depends on it. The flag is
		// left-aligned and padded with '0' to the configured header length; with a length of 4,
		// "1" becomes "1000".
		req.putField( FieldName.MESSAGE_HEADER, Pack.resize( lmk_type_flag,
				RG7000Msg.getMsgHeaderLength(), '0', false ) );

		ICryptoConnection connection = key.getHardwareKeyPairContents()
		.getConnectionToHsmService();

		RG7000Response rsp = sendAndReceive( key, req, connection );
		processResponseAndErrorCode( key, "Load from certificate", req, rsp );
		// response:
		//	PUBLIC_KEY (variable)
		//	PUBLIC_KEY_MAC (only read if LMK ids are not configured)

		String public_key_encoded = rsp.getField( FieldName.PUBLIC_KEY );
		// The MAC field is read only without LMK IDs. In the key block response it is not read, so
		// the stored MAC stays null.
		if ( !keyblock_lmk_id_config ) 
		{
			public_key_mac = rsp.getField( FieldName.PUBLIC_KEY_MAC );
		} 
		else 
		{ 
			// LMK ID features on, ensure noone ever picks up the optional field
			public_key_mac = null;
		}

		int key_length;
		try 
		{
			// The key length comes from the certificate's modulus and not from the HSM response. A
			// decode failure is reported as the same load operation that failed.
			key_length = getModulusBitLength( public_key_bytes );
		} 
		catch ( CodingException e ) 
		{
			throw new XCryptoOperationFailure( e, key, "Load from certificate" );
		}

		RG7000PkiKeyPairCryptoValues crypto_values = new RG7000PkiKeyPairCryptoValues();

		crypto_values.putPublicKey( public_key_encoded );
		crypto_values.putPublicKeyMac( public_key_mac );

		// The crypto values and the key length are stored before the extended data. A failure in
		// that later step leaves the new values in place without the "TKB" marker.
		key.getHardwareKeyPairContents().setCryptoValues( crypto_values
				.toMsgString(), key_length );

		if ( keyblock_lmk_id_config ) 
		{
			// if LMK IDs are configured, mark this as a Thales keyblock
			PkiHardwareKeyPairExtendedData extended_data = key
			.getHardwareKeyPairContents().getExtendedData();
			// Existing extended data is reused so that its other entries are kept. New data is
			// created only when none exists yet.
			if ( extended_data == null ) 
			{
				extended_data = new PkiHardwareKeyPairExtendedData();
			}

			extended_data
			.putPublicKeyStorageScheme( "TKB" );

			key.getHardwareKeyPairContents().setExtendedData( extended_data );
		}
	}

	@Override
	protected void processErrorCode( PkiKey key, String operation, CommandCode command_code, ErrorCode error_code ) throws XCrypto 
	{
		// RG7000 specific error codes (e.g. from HW)

		if ( ErrorCode._00_NO_ERRORS.getValue().equals( error_code.getValue() ) ) 
		{
			// A "00" result returns at once, without consulting either the EO table or the base
			// class.
			return;
		} 
		else if ( CommandCode.EO_IMPORT_PUBLIC_KEY.equals( command_code )
				&& ImportPublicKeyErrorCodes.error_codes != null
				&& ImportPublicKeyErrorCodes.error_codes.containsKey( error_code
						.getValue() ) ) 
		{
			// The EO-specific codes are handled first, so they take priority over whatever the
			// base class maps for "03" and "04". Every other code falls through to the base class.
			throw XCryptoHsmFailure.getInternalHsmFailure( operation, command_code
					.getValue(), error_code.getValue(),
					ImportPublicKeyErrorCodes.error_codes.get( error_code
							.getValue() ) );
		}

		super.processErrorCode( key, operation, command_code, error_code );
	}


	// -------------- Static definitions ------------------------------------------------------------------------------
	// --------------------------------------------- Import Public Key Error Codes ------------------------------------
	public static class ImportPublicKeyErrorCodes 
	{

		// ---------- private variables and constants ------------------------------
		private static Hashtable<String, String> error_codes = new Hashtable<String, String>();

		// ---------- public constants and enums -----------------------------------

		public static final String _03_INVALID_PUBLIC_KEY_ENCODING_TYPE = "03";
		public static final String _04_PUBLIC_KEY_ENCODING_INVALID = "04";

		// ----------- static initializers -----------------------------------------

		static 
		{
			// These are the only codes in the table. Any other EO error code is left to the base
			// class.
			error_codes.put( _03_INVALID_PUBLIC_KEY_ENCODING_TYPE, "Invalid public key encoding type." );
			error_codes.put( _04_PUBLIC_KEY_ENCODING_INVALID, "Public key does not conform to encoding rules." );
		}
	}

}
