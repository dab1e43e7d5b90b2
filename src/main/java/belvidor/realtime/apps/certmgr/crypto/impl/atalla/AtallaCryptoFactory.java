/*
 * Supplies the Atalla parts of the hardware-based crypto factory. Each getter builds a new object
 * on every call: a message factory for HSM requests, plus key and key-pair factories whose methods
 * only throw.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.atalla;

import belvidor.realtime.apps.certmgr.crypto.AHardwareBasedCryptoFactory;
import belvidor.realtime.apps.certmgr.crypto.APkiKeyImplFactory;
import belvidor.realtime.apps.certmgr.crypto.APkiKeyPairImplFactory;
import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.impl.atalla.AtallaMsgFactory;

public class AtallaCryptoFactory extends AHardwareBasedCryptoFactory {

	public AtallaCryptoFactory() {
	}

	/**
	 * A fresh instance is returned on each call, and nothing is cached.
	 */
	public AHsmMsgFactory getHsmMsgFactory() {
		return new AtallaMsgFactory();
	}

	public APkiKeyImplFactory getPkiKeyImplFactory() {
		return new AtallaPkiKeyImplFactory();
	}

	public APkiKeyPairImplFactory getPkiKeyPairImplFactory() {
		return new AtallaPkiKeyPairImplFactory();
	}

}
