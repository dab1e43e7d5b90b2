/*
 * Connects the MCM HSM to the hardware-based crypto factory. The message factory getter yields an
 * MCM message factory, while both PKI getters yield factories whose methods throw
 * operation-not-supported. Each call constructs a new object.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.mcm;

import belvidor.realtime.apps.certmgr.crypto.AHardwareBasedCryptoFactory;
import belvidor.realtime.apps.certmgr.crypto.APkiKeyImplFactory;
import belvidor.realtime.apps.certmgr.crypto.APkiKeyPairImplFactory;
import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.impl.mcm.McmMsgFactory;

public class McmCryptoFactory extends AHardwareBasedCryptoFactory {

	public McmCryptoFactory() {
	}

	/**
	 * {@inheritDoc}
	 */
	public AHsmMsgFactory getHsmMsgFactory() {
		return new McmMsgFactory();
	}

	/**
	 * {@inheritDoc}
	 */
	public APkiKeyImplFactory getPkiKeyImplFactory() {
		return new McmPkiKeyImplFactory();
	}

	/**
	 * {@inheritDoc}
	 */
	public APkiKeyPairImplFactory getPkiKeyPairImplFactory() {
		return new McmPkiKeyPairImplFactory();
	}
}
