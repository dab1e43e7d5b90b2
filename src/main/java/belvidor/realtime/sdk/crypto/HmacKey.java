package belvidor.realtime.sdk.crypto;

/**
 * HMAC Key interface for generating HMAC hashes.
 *   
 */
public class HmacKey extends GenericKey
{
    private IHmackImpl impl;
 
    protected HmacKey(IHmackImpl impl)
    {
        super(impl);
        this.impl = impl;
    }
    
	/**
	 * Both constructors keep impl in a typed field so HMAC calls go to IHmackImpl without casting.
	 */
	protected HmacKey(IHmackImpl impl, AKeyContents contents)
    {
        super(impl, contents);
        this.impl = impl;
    }

	/**
	 * Generate a full-length keyed HMAC hash
	 * @param data message data
	 * @return the generated HMAC hash
	 */
	public byte[] generateHmac(byte[] data) throws XCrypto
	{
		// An empty key is rejected here with its name before any HSM connection is taken.
		if (this.isEmpty())
		{
			throw new XKeyEmpty(getContents().getName());
		}

		return impl.generateHmac(data, this, getConnection());
	}
	
	/**
	 * Generate a truncated keyed HMAC hash.
	 * @param length length of hash.
	 * @return the generated HMAC hash
	 */
	public byte[] generateHmac(byte[] data, int length) throws XCrypto
	{
		if (this.isEmpty())
		{
			throw new XKeyEmpty(getContents().getName());
		}
		
		// The requested length goes to the implementation unchecked; its valid range is set there.
		return impl.generateHmac(data, length, this, getConnection());
	}

	/**
	 * Verify a keyed HMAC hash
	 * @return t/f for valid/invalid HMAC
	 */
	public boolean verifyHmac(byte[] data, byte[] hmac) throws XCrypto
	{
		if (this.isEmpty())
		{
			throw new XKeyEmpty(getContents().getName());
		}
		
		return impl.verifyHmac(data, hmac, this, getConnection());
	}
}
