/*
 * Refuses to create PKI key implementations for Atalla HSMs. The public and private key getters
 * both throw an operation-not-supported failure tagged with the Atalla HSM type, so no key object
 * is ever returned.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.atalla;

import belvidor.realtime.apps.certmgr.crypto.APkiKeyImplFactory;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

//---------------------------------------------------------------------------------------------
public class AtallaPkiKeyImplFactory extends APkiKeyImplFactory {
	public IPkiPublicKeyImpl getIPkiPublicKeyImpl() throws XCrypto {
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "instantiating PKI public key");
	}

	public IPkiPrivateKeyImpl getIPkiPrivateKeyImpl() throws XCrypto {
		// This takes the same failure path as the public key getter and differs only in the
		// operation text.
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "instantiating PKI private key");
	}
}
