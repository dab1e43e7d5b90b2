package belvidor.realtime.sdk.crypto;

/**
 *  Use this class to manipulate <i>Key-Working-PIN (KWP)</i> keys.
 * 
 *  <p>You may obtain a reference to an instance of this class by using either
 *  {@link CryptoManager#getDesKwp(String)} or {@link CryptoManager#getDesKwp()}.
 */

public class DesKwp extends DesKey
{
    /**
     *  The implementation used to perform operations with this key.
     */

    protected IDesKwpImpl impl;  

    protected DesKwp()
    {
        // Used when creating a new DesKwp key using a DesKwpKeyContents
    }
    
    protected DesKwp(IDesKwpImpl impl) throws XCrypto
    {
        super(impl); // Create a local reference to the implementation
        
        this.impl = impl;
    }
   
    
    protected DesKwp(IDesKwpImpl impl, DesKeyContents key_contents) throws XCrypto
    {
        super(impl, key_contents); // This will also call init(key_contents) 
                                   // and set the local contents reference.
        this.impl = impl;
             
        // init already runs this check from the base constructor, so it runs twice on this path.
        verifyIsTerminalOrZoneKey();
    }

    @Override
    protected void init(DesKeyContents key_contents) throws XCrypto
    {
        super.init(key_contents);
        
        verifyIsTerminalOrZoneKey();
    }

    // Public -------------------------------------------------------------------------------------

    /**
     *  Obtain this key's DesPinBlockFormat.
     *  @return                     The PIN format.
     */

    public PinBlockFormat getPinBlockFormat()
    {
        return getContents().getPinBlockFormat();
    }

    // API - Operations ---------------------------------------------------------------------------

    /**
     *  Translates a <i>PIN</i> block encrypted with <i>this</i> with the one using <code>dst_kwp</code>.
     * 
     *  <p>Note that <i>this</i> and <code>dst_kwp</code> must have the same single or double length and cannot be
     *  a triple length <i>DES-KWP</i>. (The {@link CryptoType} value of both keys must be the same.)
     * 
     *  @param enc_pin_block        The formatted PIN Block in hexadecimal. (Providing a value of <code>null</code> is not allowed.)
     *  @param dst_kwp              The <code>KWP</code> to use when re-encrypting the encrypted <i>PIN</i> block.
     *  @param pan                  The primary account number.
     *
     *  @throws XKeyEmpty           Neither <code>this</code> key nor <code>dst_kwp</code> could not be reloaded.
     *  @throws XDifferentKeyType   The parity types of the keys do not match or if one of the keys
     *                              is a triple length triple parity key.
     *  @throws XKeyAccess          The calling thread did not have access to the key to use it.
     *  @throws XPinTranslationFailed           The translation failed.
     *  @throws XKeySyncError       A sync error occurred, but the retry to fix it also failed.
     *  @throws XInvalidData        The <code>pan</code> parameter is null or empty.
     *  @throws XInvalidPan         The PAN contained less than 7 digits.
     *  @throws XNoSwap             Swapping keys is not supported.
     *  @throws XPinTranslationFailure The translation failed, but the problem does not appear to be a key synchronisation
     *                              issue.
     *  
     *  @return                     The newly encrypted PIN block string.
     */

    public String translatePin(String enc_pin_block, DesKwp dst_kwp, String pan) throws XCrypto
    {
        // An empty key gets one reload attempt before being treated as an error; the same applies
        // to dst_kwp below.
        if (isEmpty())
        {
            // Try to reload then verify once more:
            
            reload();
            
            if (isEmpty())
            {
                throw new XKeyEmpty(getContents().getName());
            }
        }
        
        if (dst_kwp.isEmpty())
        {
            // Try to reload then verify once more:
            
            dst_kwp.reload();
            
            if (dst_kwp.isEmpty())
            {
                throw new XKeyEmpty(dst_kwp.getContents().getName());
            }
        }
        
        String pin = null;
        String operation = "translate PIN";
        
        try
        {  
            // The inner try lets a possible sync error trigger one reload of both keys and a
            // single retry.
            try
            {
                pin = impl.translatePin(enc_pin_block, dst_kwp, pan, this, getConnection());
            }
            catch (XPossibleKeySyncError x1)
            {                
                // Reload and try once more:
                
                reload();
                // Both keys are reloaded because the sync error may come from either side of the
                // translation.
                dst_kwp.reload();
                            
                try
                {
                    pin = impl.translatePin(enc_pin_block, dst_kwp, pan, this, getConnection());
                }
                catch (XPossibleKeySyncError x2)
                {
                    XCrypto x = x2.getException();
                    
                    // With no underlying cause, the failure is treated as an invalid PIN block
                    // under this key's format.
                    if (x == null)
                    {
                        // Assume invalid PIN block:
                
                        x = new XInvalidPinBlock(getName(), getContents().getPinBlockFormat(), operation);
                    }
                    
                    // Parity and PIN block errors on the retry are reported as a translation
                    // failure naming both keys, keeping the original cause.
                    if (x instanceof XKeyParityError || x instanceof XInvalidPinBlock)
                    {
                        // This could be translation failure with key in either this or dst:
                        
                        XPinTranslationFailure x3 = 
                            new XPinTranslationFailure(this, dst_kwp, 
                                x2.getCommandCode(), x2.getResultCode());
                        
                        throw (XPinTranslationFailure)x3.initCause(x);
                    }
                    else
                    {
                        throw x;
                    }
                }            
            }    
        }
        catch (Exception e)
        {
            // Also handles exceptions thrown from the inner catch, so the retry outcome is
            // reported under the same operation name.
            handleException(e, operation);
        }
        
        return pin;
    }
}
