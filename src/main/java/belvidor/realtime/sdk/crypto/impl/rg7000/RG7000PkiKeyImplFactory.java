package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.APkiKeyImplFactory;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;

/**
 * PKI key implementation factory for the RG7000. The key implementations keep no per-call state,
 * so one public and one private key implementation are shared by every factory instance.
 */
public class RG7000PkiKeyImplFactory extends APkiKeyImplFactory {

	/**
	 * Created once when the class loads. Every call on every factory instance returns these same
	 * two objects, so they serve all keys and threads at once.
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
