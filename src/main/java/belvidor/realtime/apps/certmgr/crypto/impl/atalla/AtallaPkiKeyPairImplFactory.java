/*
 * Declines PKI key pair support for Atalla HSMs: its only getter throws an operation-not-supported
 * failure that names the Atalla HSM type and the key pair operation, and it never returns an
 * implementation.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.atalla;

import belvidor.realtime.apps.certmgr.crypto.APkiKeyPairImplFactory;
import belvidor.realtime.apps.certmgr.crypto.IPkiKeyPairImpl;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

//---------------------------------------------------------------------------------------------
public class AtallaPkiKeyPairImplFactory extends APkiKeyPairImplFactory {
	public IPkiKeyPairImpl getIPkiKeyPairImpl() throws XCrypto {
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "instantiating PKI public/private key pair");
	}
}
