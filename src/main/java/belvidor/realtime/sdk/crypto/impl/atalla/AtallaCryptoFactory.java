/*
 * Supplies the Atalla implementations behind the generic crypto factory: a message factory, a DES
 * key factory, an HSM functions object and a PKI key factory. Each getter constructs a new object
 * on every call, and the class itself holds no state, so callers never share an instance through
 * it.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.ACryptoFactory;
import belvidor.realtime.sdk.crypto.ADesKeyImplFactory;
import belvidor.realtime.sdk.crypto.AHsmFunctionsImpl;
import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.APkiKeyImplFactory;

public class AtallaCryptoFactory extends ACryptoFactory
{
	//no constructors

	//---------------------------------------------------------------------------------------------
	public AHsmMsgFactory       getHsmMsgFactory       ()
	{
		// There is no caching here: two calls return two distinct message factories, and the other
		// getters below behave the same way.
		return new AtallaMsgFactory			();
	}
	
	//---------------------------------------------------------------------------------------------
	public ADesKeyImplFactory   getDesKeyImplFactory   ()
	{
		return new AtallaDesKeyImplFactory	();
	}

	//---------------------------------------------------------------------------------------------
	public AHsmFunctionsImpl    getHsmFunctionsImpl()
	{
		return new AtallaHsmFunctionsImpl	();
	}

	//---------------------------------------------------------------------------------------------
	public APkiKeyImplFactory   getPkiKeyImplFactory   ()
	{
		return new AtallaPkiKeyImplFactory();
	}
}
