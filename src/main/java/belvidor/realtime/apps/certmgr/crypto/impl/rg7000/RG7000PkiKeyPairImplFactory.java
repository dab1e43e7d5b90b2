/*
 * Returns one RG7000 key pair implementation, created when the class loads and shared by every
 * caller of the getter.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.rg7000;

import belvidor.realtime.apps.certmgr.crypto.APkiKeyPairImplFactory;
import belvidor.realtime.apps.certmgr.crypto.IPkiKeyPairImpl;
import belvidor.realtime.sdk.crypto.XCrypto;

public class RG7000PkiKeyPairImplFactory extends APkiKeyPairImplFactory {

	private static IPkiKeyPairImpl key_pair = new RG7000PkiKeyPairImpl();

	public IPkiKeyPairImpl getIPkiKeyPairImpl() throws XCrypto {
		return key_pair;
	}
}
