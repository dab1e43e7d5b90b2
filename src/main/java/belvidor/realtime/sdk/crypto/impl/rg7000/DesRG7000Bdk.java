/*
 * Computes MACs with a triple-DES base derivation key through the RG7000 custom BDK
 * implementation. The public constructor uses one shared implementation instance, and the
 * protected one accepts a caller's instance. authenticate reloads an empty key once and then hands
 * the KSN data, this key and its connection to the implementation.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesBdk;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XKeyEmpty;

/**
 * A custom Base Derivation Key class backed by the RG7000 triple-DES BDK implementation.
 * 
 * 
 */
public class DesRG7000Bdk extends DesBdk
{
	public static final String UNIQUE_NAME = "CUSTOM DES KEY:RG7000BDK";
	
	/**
	 * Every key built with the public constructor shares this single implementation instance.
	 */
	private static RG7000TripleDesCustomBdkImpl static_impl = new RG7000TripleDesCustomBdkImpl();
	private RG7000TripleDesCustomBdkImpl impl;
	
	public DesRG7000Bdk() throws XCrypto
	{
		super(static_impl);
		impl = static_impl;
	}

	protected DesRG7000Bdk(RG7000TripleDesCustomBdkImpl impl) throws XCrypto
	{
		super(impl);
		this.impl = impl;
	}

	public String authenticate(String ksn_descriptor, String key_serial_nr, byte[] data) throws XCrypto
	{
		if (isEmpty())
		{                                                                           
			// The key is reloaded only once; if it is still empty afterwards, XKeyEmpty is thrown
			// with the key's name.
			reload();

			if (isEmpty())
			{
				throw new XKeyEmpty(getContents().getName());
			}
		}

		String mac = null;

		try
		{                                	
			mac = impl.authenticate(ksn_descriptor, key_serial_nr, data, this, getConnection());                               
		}
		catch (Exception e)                                                     
		{
			// If handleException returns instead of throwing, mac is still null and null is
			// returned.
			handleException(e, "authenticate MAC with derived IPEK");                
		}

		return mac;
	}
}
