package belvidor.realtime.sdk.crypto;

/**
 * A DES KEK key.
 */
public class DesKek extends DesKey
{
	private IDesKekImpl impl;
		
	protected DesKek()
	{}
	
	protected DesKek(IDesKekImpl impl) throws XCrypto
	{
		super(impl);
		this.impl = impl; // store implementation specific interface
	}

	protected DesKek(IDesKekImpl impl, DesKeyContents key_contents) throws XCrypto
	{
		super(impl, key_contents);
		this.impl = impl; // store implementation specific interface
	}

	@Override
	protected void init(DesKeyContents key_contents) throws XCrypto
	{
		super.init(key_contents);
		// A KEK must be a terminal or zone key; other keys fail initialisation.
		verifyIsTerminalOrZoneKey();
	}
}
