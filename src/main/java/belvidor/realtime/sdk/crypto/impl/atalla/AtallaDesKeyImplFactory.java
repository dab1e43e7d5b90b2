/*
 * Supplies the Atalla implementation for each DES key role requested through ADesKeyImplFactory.
 * Each implementation is built once, in a static field, when the class is initialised. Every
 * getter then hands back that same shared object, so any state held inside one is seen by every
 * caller. The IPEK getter is the one exception, because it throws instead of returning.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.ADesKeyImplFactory;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IDesBdkImpl;
import belvidor.realtime.sdk.crypto.IDesCakImpl;
import belvidor.realtime.sdk.crypto.IDesEckImpl;
import belvidor.realtime.sdk.crypto.IDesEmkImpl;
import belvidor.realtime.sdk.crypto.IDesIpekImpl;
import belvidor.realtime.sdk.crypto.IDesKekImpl;
import belvidor.realtime.sdk.crypto.IDesKeyImpl;
import belvidor.realtime.sdk.crypto.IDesKvcImpl;
import belvidor.realtime.sdk.crypto.IDesKvpIbmImpl;
import belvidor.realtime.sdk.crypto.IDesKvpVisaImpl;
import belvidor.realtime.sdk.crypto.IDesKwaImpl;
import belvidor.realtime.sdk.crypto.IDesKwpImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

public class AtallaDesKeyImplFactory extends ADesKeyImplFactory {

	/**
	 * These static instances are shared by all factory instances, and each getter below returns
	 * one of them without creating a new one.
	 */
	private static IDesBdkImpl bdk = new AtallaDesBdkImpl();
	private static IDesCakImpl cak = new AtallaDesCakImpl();
	private static IDesEckImpl eck = new AtallaDesEckImpl();
	private static IDesEmkImpl emk = new AtallaDesEmkImpl();
	private static IDesKekImpl kek = new AtallaDesKekImpl();
	private static IDesKeyImpl key = new AtallaDesKeyImpl();
	private static IDesKvcImpl kvc = new AtallaDesKvcImpl();
	private static IDesKwaImpl kwa = new AtallaDesKwaImpl();
	private static IDesKwpImpl kwp = new AtallaDesKwpImpl();
	private static IDesKvpIbmImpl kvp_ibm = new AtallaDesKvpIbmImpl();
	private static IDesKvpVisaImpl kvp_visa = new AtallaDesKvpVisaImpl();
	
	@Override
	public IDesKekImpl getIDesKekImpl() {
		return kek;
	}

	@Override
	public IDesBdkImpl getIDesBdkImpl() {
		return bdk;
	}

	/**
	 * This returns the same BDK object as getIDesBdkImpl, so Atalla gives the 3DES request no
	 * separate handling.
	 */
	@Override
	public IDesBdkImpl getIDesBdkImplFor3Des() {
		return bdk;
	}

	@Override
	public IDesCakImpl getIDesCakImpl() throws XCrypto {
		return cak;
	}

	@Override
	public IDesEckImpl getIDesEckImpl() throws XCrypto {
		return eck;
	}

	@Override
	public IDesEmkImpl getIDesEmkImpl() throws XCrypto {
		return emk;
	}

	@Override
	public IDesKvcImpl getIDesKvcImpl() {
		return kvc;
	}

	@Override
	public IDesKvpIbmImpl getIDesKvpIbmImpl() {
		return kvp_ibm;
	}

	@Override
	public IDesKvpVisaImpl getIDesKvpVisaImpl() {
		return kvp_visa;
	}

	@Override
	public IDesKwaImpl getIDesKwaImpl() {
		return kwa;
	}

	@Override
	public IDesKwpImpl getIDesKwpImpl() {
		return kwp;
	}

	@Override
	public IDesIpekImpl getIDesIpekImpl() throws XCrypto {
		 // Asking for the IPEK implementation fails here, before any IPEK operation can be
		 // reached, matching the refusals inside AtallaDesIpekImpl.
		 throw XCryptoHsmFailure.getOperationNotSupported(
		   HsmType.ATALLA, "instantiating Initial PIN Encryption Key");
	}

}
