/*
 * Atalla implementation of the IPEK operations that refuses both of them: each overridden method
 * throws the exception built by XCryptoHsmFailure.getOperationNotSupported, so no request is ever
 * sent to the HSM. Everything else comes from AtallaDesKeyImpl.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesIpek;
import belvidor.realtime.sdk.crypto.EPkiPaddingMode;
import belvidor.realtime.sdk.crypto.EPkiSignatureHashAlgo;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesIpekImpl;
import belvidor.realtime.sdk.crypto.KeyBlockTemplate;
import belvidor.realtime.sdk.crypto.OAEPaddingConfig;
import belvidor.realtime.sdk.crypto.PkiPrivateKey;
import belvidor.realtime.sdk.crypto.PkiPublicKey;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

public class AtallaDesIpekImpl extends AtallaDesKeyImpl implements  IDesIpekImpl {
	
	public AtallaDesIpekImpl()
	{
		super();
	}
	
	/**
	 * Deriving an IPEK from a BDK and KSN is not supported.
	 */
	@Override
	public void derive(DesIpek key, ICryptoConnection connection)
			throws XCrypto {
		
		 // The exception is thrown here instead of being returned, so callers get an XCrypto and
		 // the key argument is left untouched.
		 throw XCryptoHsmFailure.getOperationNotSupported(
		   HsmType.ATALLA, "derive IPEK from specified BDK and KSN");
	}
	
	/**
	 * Exporting an IPEK under a public key is not supported.
	 */
	@Override
	public DesIpek.ExportedKeyData exportUnderPublicKey(
			PkiPublicKey public_key, 
			EPkiPaddingMode padding_mode,
			OAEPaddingConfig oaep_config, 
			KeyBlockTemplate key_block,
			EPkiSignatureHashAlgo hash_algo, 
			byte[] header_block,
			byte[] footer_block, 
			PkiPrivateKey private_key, 
			DesIpek key,
			ICryptoConnection connection) throws XCrypto {
		
		// No arguments are read or checked before the throw, so any null argument gives the same
		// not-supported failure.
		throw XCryptoHsmFailure.getOperationNotSupported(
				HsmType.ATALLA, "export IPEK under Public Key provided");
	}	
}
