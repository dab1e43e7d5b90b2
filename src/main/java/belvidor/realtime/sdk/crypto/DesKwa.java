package belvidor.realtime.sdk.crypto;

/**
 *  Use this class to manipulate <i>Key-Working-Authentication (KWA)</i> keys.
 * 
 *  <p>You may obtain a reference to an instance of this class by using either
 *  {@link CryptoManager#getDesKwa(String)} or {@link CryptoManager#getDesKwa()}.
 */

public class DesKwa extends DesKey
{
    /**
     *  The implementation used to perform operations with this key.
     */

    protected IDesKwaImpl impl;  

    /**
     * Leaves impl null; it must be set before any operation is called.
     */
    protected DesKwa()
    {
        // Used when creating a new DesKwa key using a DesKwaKeyContents
    }
    
    protected DesKwa(IDesKwaImpl impl) throws XCrypto
    {
        super(impl); // Create a local reference to the implementation
        
        this.impl = impl;
    }
   
    
    protected DesKwa(IDesKwaImpl impl, DesKeyContents key_contents) throws XCrypto
    {
        // The base constructor calls init, which is overridden below, so the terminal-or-zone
        // check runs here before impl is assigned.
        super(impl, key_contents); // This will also call init(key_contents) 
                                   // and set the local contents reference.
        this.impl = impl;
    }

    @Override
    protected void init(DesKeyContents key_contents) throws XCrypto
    {
        super.init(key_contents);
        
        // Restricts KWA keys to terminal or zone keys whenever contents are loaded.
        verifyIsTerminalOrZoneKey();
    }

    
    // API - Operations ---------------------------------------------------------------------------

    /**
     *  Performs a <i>HSM Authenticate</i> command on the supplied data.
     *  This command requires a 3DES DUKPT or Master Session key, not single DES.
     *   	
     *  @param data         Input block (whose length must be a multiple of {@code 16} hexadecimal digits using
     *                      {@code 2-key-3DES}.
     *  @return             A 4 digit MAC-result.
     *  @throws             XPossibleKeySyncError A possible sync error in the key has occurred.
     *  @throws             XKeyParityError The DesKey had an invalid parity.
     *  @throws             XDataLength {@code data} is empty or its length is invalid.
     *
     */

    public String authenticate(byte[] data) throws XCrypto
    {
        // Unlike DesKwp.translatePin, an empty key is not reloaded here; the call fails at once.
        if (isEmpty())
        {
            throw new XKeyEmpty(getContents().getName());
        }

        String mac = null;

        try
        {
            verifyParameterNotNull("authenticate", "data", data);

            mac = impl.authenticate(data, this, getConnection());
        }
        catch (Exception e)
        {
            // Null data and implementation failures are both routed through handleException; mac
            // stays null if it does not throw.
            handleException(e, "authenticate");
        }

        return mac;
    }

    /**
     *  Verify that a MAC on the supplied data computed with a DES or DukPt key
     *  is correct.
     *  This command requires a 3DES DUKPT or Master Session key, not single DES.
     *
     *  @param data             Byte array containing the original data over which the MAC was
     *                          generated.
     *  @param mac              A <code>String</code> of 4 MAC digit to be checked.
     *  @return                 <code>true</code> if the MAC is correct, <code>false</code> otherwise.
     *  @throws                 XKeyParityError The DesKey had an invalid parity.
     */

    public boolean verifyMAC(byte[] data, String mac) throws XCrypto
    {
        if (isEmpty())
        {
            throw new XKeyEmpty(getContents().getName());
        }

        // Stays false when handleException returns, so an error never reports the MAC as valid.
        boolean is_mac_valid = false;

        try
        {
            // Verify data is not null
            verifyParameterNotNull("verifyMAC", "data", data);
            // Verify mac is not null
            verifyParameterNotNull("verifyMAC", "mac", mac);
            is_mac_valid = impl.verifyMAC(data, this, mac, getConnection());
        }
        catch (Exception e)
        {
            handleException(e, "verify Mac");
        }

        return is_mac_valid;
    }

    /**
     *  Returns the maximum data size supported when performing MAC operations.
     *                      
     *  @return                         The maximum data size supported when performing MAC operations.
     */

    public int maxDataSize() throws XCrypto
    {
        return impl.maxDataSize(this, getConnection());
    }
}
