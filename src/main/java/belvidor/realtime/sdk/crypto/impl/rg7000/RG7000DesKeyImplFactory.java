/*
 * Supplies the RG7000 implementation for each DES key type through the getters that the abstract
 * DES key factory declares. Each getter returns a static instance built once when the class loads.
 * As a result, every factory object, and every call on it, hands back the same implementation
 * object for a given key type. The getters do no work beyond returning their field.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.ADesKeyImplFactory;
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

/**
 * Class to create instances of the RG7000 DES key implementation classes.
 */
public class RG7000DesKeyImplFactory extends ADesKeyImplFactory
{	
	
	/**
	 * Constructor
	 */
	public RG7000DesKeyImplFactory()
	{
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesKekImpl()
	 */
	@Override public IDesKekImpl getIDesKekImpl()
	{
		// The KEK implementation imports, exports and generates key-encrypting keys. It is one
		// shared object, so all per-key data travels in the DesKey and connection arguments rather
		// than being held here.
		return kek;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesBdkImpl()
	 */
	@Override public IDesBdkImpl getIDesBdkImpl()
	{
		return bdk;
	}

	/*
	 * (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesBdkImplFor3Des()
	 */
	@Override public IDesBdkImpl getIDesBdkImplFor3Des() throws XCrypto
	{
		// This returns a different object from getIDesBdkImpl, so callers pick the triple-DES
		// variant by choosing which getter to call. The signature declares XCrypto, but returning
		// the field cannot throw it.
		return triple_des_bdk;
	}
	
	/**
	 * @return the CAK implementation
	 */
	@Override public IDesCakImpl getIDesCakImpl() 
	{
		return cak;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesEmkImpl()
	 */
	@Override public IDesEmkImpl getIDesEmkImpl()
	{
		return emk;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesEckImpl()
	 */
	@Override public IDesEckImpl getIDesEckImpl()
	{
		return eck;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesIpekImpl()
	 */
	@Override public IDesIpekImpl getIDesIpekImpl() throws XCrypto
		{
		return ipek;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesKvcImpl()
	 */
	@Override public IDesKvcImpl getIDesKvcImpl()
	{
		return kvc;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesKvpIbmImpl()
	 */
	@Override public IDesKvpIbmImpl getIDesKvpIbmImpl()
	{
		return kvp_ibm;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesKvpVisaImpl()
	 */
	@Override public IDesKvpVisaImpl getIDesKvpVisaImpl()
	{
		return kvp_visa;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesKwaImpl()
	 */
	@Override public IDesKwaImpl getIDesKwaImpl()
	{
		return kwa;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.crypto.ADesKeyImplFactory#getIDesKwpImpl()
	 */
	@Override public IDesKwpImpl getIDesKwpImpl()
	{
		return kwp;
	}

	//private member instance variables to cache instances of the relative key implementation classes
	private static IDesBdkImpl bdk = new RG7000DesBdkImpl();
	/**
	 * Static initializers run once when the class loads, so these instances exist before any
	 * constructor runs and are shared by all factory objects.
	 */
	private static IDesBdkImpl triple_des_bdk = new RG7000TripleDesBdkImpl();
	private static IDesCakImpl cak = new RG7000DesCakImpl();
	private static IDesEmkImpl emk = new RG7000DesEmkImpl();
	private static IDesEckImpl eck = new RG7000DesEckImpl();
	private static IDesIpekImpl ipek = new RG7000DesIpekImpl();
	/**
	 * RG7000DesKekImpl lazily creates its own helper for exporting non-terminal keys behind a
	 * synchronized getter. Sharing this single instance therefore also shares that helper across
	 * all callers and threads.
	 */
	private static IDesKekImpl kek = new RG7000DesKekImpl();
	private static IDesKeyImpl key = new RG7000DesKeyImpl();
	private static IDesKvcImpl kvc = new RG7000DesKvcImpl();
	private static IDesKwaImpl kwa = new RG7000DesKwaImpl();
	private static IDesKwpImpl kwp = new RG7000DesKwpImpl();
	private static IDesKvpIbmImpl kvp_ibm = new RG7000DesKvpIbmImpl();
	private static IDesKvpVisaImpl kvp_visa = new RG7000DesKvpVisaImpl();
	
}
