/*
 * Rejects PKI key pair creation for MCM HSMs: its single getter throws an operation-not-supported
 * failure with the MCM HSM type, so callers must handle the exception rather than receive an
 * implementation.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.mcm;

import belvidor.realtime.apps.certmgr.crypto.APkiKeyPairImplFactory;
import belvidor.realtime.apps.certmgr.crypto.IPkiKeyPairImpl;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

//---------------------------------------------------------------------------------------------
public class McmPkiKeyPairImplFactory extends APkiKeyPairImplFactory {

	/**
	 * {@inheritDoc}
	 */
	public IPkiKeyPairImpl getIPkiKeyPairImpl() throws XCrypto {
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "instantiating PKI public/private key pair");
	}

}
