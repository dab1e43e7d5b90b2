package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.ACryptoFactory;
import belvidor.realtime.sdk.crypto.ADesKeyImplFactory;
import belvidor.realtime.sdk.crypto.AGenericKeyImplFactory;
import belvidor.realtime.sdk.crypto.AHsmFunctionsImpl;
import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.APkiKeyImplFactory;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.XCrypto;

/**
 * RG7000 Crypto Factory. Factory is used from CryptoManager to create implementation objects
 * for the presented HsmType and protocol. 
 */
public class RG7000CryptoFactory extends ACryptoFactory {

	/** @see belvidor.realtime.sdk.crypto.ACryptoFactory#getGenericKeyImplFactory() */
	public AGenericKeyImplFactory getGenericKeyImplFactory() {
		// Each call returns a new instance; nothing is cached here.
		return new RG7000GenericKeyImplFactory();
	}

	/** @see belvidor.realtime.sdk.crypto.ACryptoFactory#getHsmMsgFactory() */
	public AHsmMsgFactory getHsmMsgFactory() {
		return new RG7000MsgFactory();
	}

	/** @see belvidor.realtime.sdk.crypto.ACryptoFactory#getDesKeyImplFactory() */
	public ADesKeyImplFactory getDesKeyImplFactory() {
		return new RG7000DesKeyImplFactory();
	}

	/** @see belvidor.realtime.sdk.crypto.ACryptoFactory#getHsmFunctionsImpl() */
	public AHsmFunctionsImpl getHsmFunctionsImpl() {
		return new RG7000HsmFunctionsImpl();
	}

	public APkiKeyImplFactory getPkiKeyImplFactory() {
		// Like the other getters, this creates a new RG7000 implementation on every call.
		return new RG7000PkiKeyImplFactory();
	}

	/**
	 * Get the type that this factory supports.
	 * @return the RACAL HSM Type
	 */
	public HsmType getHsmType() {
		// All the RG7000 implementations in this package report the RACAL type.
		return HsmType.RACAL;
	}
	
	/** @see belvidor.realtime.sdk.crypto.IHsmFunctions#getRtks(String) */	
	public DesRtks getRtks(String name) throws XCrypto {
	
		// The custom key named "RTKS" is cast to DesRtks; a different stored type makes the cast
		// fail.
		return (DesRtks)CryptoManager.getStaticConfiguration().getCustomDesKey(name, "CUSTOM DES KEY:RTKS");
	}
	
}
