/*
 * Connects the RG7000 HSM to the hardware-based crypto factory. Its PKI factories return working
 * implementations rather than throwing. Each getter builds a new factory per call, but those
 * factories hand out static, shared implementation instances.
 */
package belvidor.realtime.apps.certmgr.crypto.impl.rg7000;

import belvidor.realtime.apps.certmgr.crypto.AHardwareBasedCryptoFactory;
import belvidor.realtime.apps.certmgr.crypto.APkiKeyImplFactory;
import belvidor.realtime.apps.certmgr.crypto.APkiKeyPairImplFactory;
import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000MsgFactory;

public class RG7000CryptoFactory extends AHardwareBasedCryptoFactory {

	public RG7000CryptoFactory() {
	}

	/**
	 * {@inheritDoc}
	 */
	public AHsmMsgFactory getHsmMsgFactory() {
		return new RG7000MsgFactory();
	}

	/**
	 * {@inheritDoc}
	 */
	public APkiKeyImplFactory getPkiKeyImplFactory() {
		return new RG7000PkiKeyImplFactory();
	}

	/**
	 * {@inheritDoc}
	 */
	public APkiKeyPairImplFactory getPkiKeyPairImplFactory() {
		return new RG7000PkiKeyPairImplFactory();
	}
}
