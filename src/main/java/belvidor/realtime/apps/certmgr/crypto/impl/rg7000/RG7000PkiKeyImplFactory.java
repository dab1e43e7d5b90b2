/*
 * Hands out one shared public key implementation and one shared private key implementation. Both
 * are created once, when the class loads, and are returned on every call, so all callers use the
 * same objects.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.rg7000;

import belvidor.realtime.apps.certmgr.crypto.APkiKeyImplFactory;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000PkiPrivateKeyImpl;

public class RG7000PkiKeyImplFactory extends APkiKeyImplFactory {

	/**
	 * The public key implementation comes from this package, while the private one comes from the
	 * SDK's RG7000 package.
	 */
	private static IPkiPublicKeyImpl public_key = new RG7000PkiPublicKeyImpl();
	private static IPkiPrivateKeyImpl private_key = new RG7000PkiPrivateKeyImpl();

	public IPkiPublicKeyImpl getIPkiPublicKeyImpl() throws XCrypto {
		return public_key;
	}

	public IPkiPrivateKeyImpl getIPkiPrivateKeyImpl() throws XCrypto {
		return private_key;
	}
}
