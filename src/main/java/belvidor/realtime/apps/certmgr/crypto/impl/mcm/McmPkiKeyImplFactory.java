/*
 * Refuses PKI key implementation requests for MCM HSMs. The public and private key getters both
 * throw an operation-not-supported failure tagged with the MCM HSM type and a description of the
 * attempted step.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.mcm;

import belvidor.realtime.apps.certmgr.crypto.APkiKeyImplFactory;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

//---------------------------------------------------------------------------------------------
public class McmPkiKeyImplFactory extends APkiKeyImplFactory {

	/**
	 * {@inheritDoc}
	 */
	public IPkiPublicKeyImpl getIPkiPublicKeyImpl() throws XCrypto {
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "instantiating PKI public key");
	}

	/**
	 * {@inheritDoc}
	 */
	public IPkiPrivateKeyImpl getIPkiPrivateKeyImpl() throws XCrypto {
		// This matches the public key getter and differs only in the operation text.
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "instantiating PKI private key");
	}
}
