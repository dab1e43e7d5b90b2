package belvidor.realtime.sdk.crypto;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Use this class to manipulate keys as a group of <code>KVP</code>s.
 * <p>
 *
 * A <em>key-group</em> will dictate whether an instance of this class is created with a single
 * <code>KVP</code> instance or a group of them. You do not have to worry about this as the
 * {@link CryptoManager} will determine the appropriate action.
 * <p>
 *
 * The indexes used as parameters will correspond with those determined by the key-group
 * configuration. Thus, providing an index which has not been configured will result in an error.
 * <p>
 *
 * You may obtain a reference to an instance of this class by using one of the following methods on
 * the {@link CryptoManager} class:
 * <p>
 *
 * <ol>
 *   <li>{@link CryptoManager#getDesKvpGroup(String)}.
 *   <li>{@link CryptoManager#getDesKvpGroup()}.
 * </ol>
 */
public class DesKvpVisaGroup extends ADesKeyGroup
{
    /**
     *  Stores key index matched to key instance.
     */
    private Hashtable indexed_kvps;
    
    /**
     *  Holds {@link DesKvpVisa} reference when {@link #indexed_kvps} is <code>null</code>.
     */
    private DesKvpVisa single_kvp; 
    
    /**
     *  Creates an instance of a {@link DesKvpVisaGroup} key.
     * 
     *  @param  key_group_name              The key group name as configured using the Keys Manager.
     *
     *  @throws XKeyConfigError             The key was not found, or the key type is not {@link DesKeyType#KVP}.
     *                                      This is thrown if one of the following occurs:
     *      
     *                                      <ol>
     *                                          <li>An error occurred while retrieving the key group.
     *                                          <li>An error occurred while trying to retrieve any member key name.
     *                                          <li>A member key name was found, but the name's length was invalid.
     *                                      </ol>
     *                                      
     *  @throws XKeyEmpty                   The key group did not have any member key names.
     * 
     *  @deprecated                         Use {@link #DesKvpVisaGroup(String, CryptoCfg)}.
     */
    
    @Deprecated
    protected DesKvpVisaGroup(String key_group_name) throws XCrypto
    {
        this(key_group_name, CryptoManager.getStaticConfiguration().getCryptoCfg());
    }
    
    /**
     *  Creates an instance of a {@link DesKvpVisaGroup} key.
     * 
     *  @param  key_group_name              The key group name as configured using the Keys Manager.
     *
     *  @param  crypto_cfg                  The crypto configuration.
     *
     *  @throws XKeyConfigError             The key was not found, or the key type is not {@link DesKeyType#KVP}.
     *                                      This is thrown if one of the following occurs:
     *      
     *                                      <ol>
     *                                          <li>An error occurred while retrieving the key group.
     *                                          <li>An error occurred while trying to retrieve any member key name.
     *                                          <li>A member key name was found, but the name's length was invalid.
     *                                      </ol>
     *                                      
     *  @throws XKeyEmpty                   The key group did not have any member key names.
     */
    
    protected DesKvpVisaGroup(String key_group_name, CryptoCfg crypto_cfg) throws XCrypto
    {
        // A name unknown as a group falls back to a single KVP of the same name; any other init
        // failure propagates unchanged.
        try
        {
            init(key_group_name);
        }
        catch (XKeyUnknown e)
        {   
            // Might be simple key
            
            single_kvp = crypto_cfg.getKvpVisa(key_group_name);
        }
                        
        // Verify key type, but allow simple KVPs to get through this check.
        
        if ((getType() != DesKeyType.KVP) && (single_kvp == null))
        {
            // Reached only for a real group whose type is not KVP; a single KVP skips this because
            // its group type was never set.
            XKeyTypeError x = 
                new XKeyTypeError(key_group_name, DesKeyType.KVP, getType());
            
            throw new XKeyGroupConfigError(key_group_name, x);
        }    
            
        // Single-KVP instances leave indexed_kvps null, which getDesKvpVisa and close rely on to
        // tell the two modes apart.
        if (single_kvp != null) return;    // Already retrieved simple KVP
        
        Hashtable index_name_pairs = retrieveMemberKeyNames();
        
        // A configured group with no members is rejected here rather than failing later on every
        // lookup.
        if (index_name_pairs.size() == 0)
        {
            throw new XKeyEmpty(key_group_name);
        }
                        
        Enumeration indexes = index_name_pairs.keys();
        
        // Keys are the index values from the group configuration, so lookups must use the same
        // string form, such as "3".
        indexed_kvps = new Hashtable();
        
        for ( ; indexes.hasMoreElements(); )
        {
            Object index = indexes.nextElement();
                        
            DesKvpVisa key = crypto_cfg.getKvpVisa((String)index_name_pairs.get(index));
            
            indexed_kvps.put(index, key);
        }          
    }
     
    /**
     *  Returns the {@link DesKvpVisa} key at the given index.
     * 
     *  @param key_index                    The index corresponding to the {@link DesKvpVisa} key 
     *                                      to obtain.
     *                                      
     *  @return                             The {@link DesKvpVisa} key.
     *  
     *  @throws XInvalidParameter           <code>key_index</code> is null.
     *  @throws XInvalidData                No entry was found for <code>key_index</code>.
     */
    
    public DesKvpVisa getDesKvpAtIndex(String key_index) throws XCrypto
    {          
        if (key_index == null)
        {
            throw new XInvalidParameter("getDesKvpAtIndex", "key_index", "null");
        }
        
        // Only valid for group instances; on a single-KVP instance indexed_kvps is null and this
        // lookup cannot succeed.
        DesKvpVisa kvp = (indexed_kvps == null) ? null : (DesKvpVisa)indexed_kvps.get(key_index);
        
        if (kvp == null)
        {
            throw new XInvalidData(getName(), "KVP index", 
                "key with index " + key_index + " was not found", "find indexed KVP");
        }
        
        return kvp;
    }
    
    /**
     *  Performs a {@link DesKvpVisa#generatePin(int, String, StringBuffer, StringBuffer)}
     *  operation using the configured key at the <code>in_kvp_index</code> key index.
     * 
     *  @param in_kvp_index                 The index of the KVP to use for the PIN generation.
     *  @param in_pan                       The pan to use.
     *  @param out_pvv                      A buffer to containing the initial PVV based on the KVP.
     *  @param out_pin_in_clear             A buffer to containing the initial PIN based on the KVP.
     *  @throws XPinAttemptExceeded         The maximum number of attempts has been used up.
     *  @throws XKeySyncError               A possible sync error in the key occurred.
     *  @throws XKeyParityError             The key had an invalid parity.
     *  @throws XInvalidPan                 The PAN contained less than 7 digits.
     *  
     */

    public void generatePin(int in_kvp_index,
                            String in_pan,  
                            StringBuffer out_pvv,  
                            StringBuffer out_pin_in_clear) throws XCrypto
    {
        try
        {
            // The index is range checked even for a single KVP, so 0 to 6 applies in both modes.
            verifyKvpIndex(in_kvp_index, "generate PIN");
            
            // The int index is turned into its decimal string to match the configured member index
            // keys, for example 2 becomes "2".
            DesKvpVisa kvp = getDesKvpVisa(Integer.toString(in_kvp_index));
            
            kvp.generatePin(in_kvp_index, in_pan, out_pvv, out_pin_in_clear);
        }
        catch (Exception e)
        {
            // Any failure, including the range check, is passed to handleException with the
            // operation name for reporting.
            handleException(e, "generate PIN");
        }
    }

    /**
     *  Performs a {@link DesKvpVisa#generatePin(int, String, DesKwp, StringBuffer, StringBuffer, StringBuffer)}
     *  operation using the configured key at the <code>in_kvp_index</code> key index.
     * 
     *  @param in_kvp_index                 The index of the KVP to use for the PIN generation.
     *  @param in_pan                       The pan to use.
     *  @param in_kwp                       The KWP used to format the PIN.
     *  @param out_pvv                      A buffer to containing the initial PVV based on the KVP.
     *  @param out_pin_in_clear             A buffer to containing the initial PIN based on the KVP.
     *  @param out_pin_block_under_kwp      A buffer containing an encrypted PIN block using the 
     *                                      <code>in_kwp</code>.
     *  @throws XPinAttemptExceeded         The maximum number of attempts has been used up.
     *  @throws XKeySyncError               A possible sync error in the key occurred.
     *  @throws XKeyParityError             The key had an invalid parity.
     *  @throws XInvalidPan                 The PAN contained less than 7 digits.
     */

    public void generatePin(int in_kvp_index, 
                            String in_pan, 
                            DesKwp in_kwp, 
                            StringBuffer out_pvv, 
                            StringBuffer out_pin_in_clear, 
                            StringBuffer out_pin_block_under_kwp) throws XCrypto
    {
        try
        {
            verifyKvpIndex(in_kvp_index, "generate PIN");
            
            DesKvpVisa kvp = getDesKvpVisa(Integer.toString(in_kvp_index));
            
            kvp.generatePin(in_kvp_index, in_pan, in_kwp, out_pvv, 
                out_pin_in_clear, out_pin_block_under_kwp);            
        }
        catch (Exception e)
        {
            handleException(e, "generate PIN");
        }
    }

    /**
     *  Performs a {@link DesKvpVisa#generatePvv(int, String, String, DesKwp)} operation
     *  using the configured key at the <code>kvp_index</code> key index.
     * 
     *  @param kvp_index                	The index of the KVP to use for the PVV generation.    
     *  @param pan                          The pan to use.
     *  @param encrypted_pin_block			The PIN block to use.
     *  @param kwp							The KWP to use.
     *  @return                             The generated PVV.
     *  @throws XInvalidPan                 The PAN contained less than 7 digits.
     */

    public String generatePvv(int kvp_index, 
                              String pan, 
                              String encrypted_pin_block, 
                              DesKwp kwp) throws XCrypto
    {
        // Stays null if handleException returns without throwing.
        String pvv = null;
        
        try
        {
            verifyKvpIndex(kvp_index, "generate PVV");
            
            DesKvpVisa kvp = getDesKvpVisa(Integer.toString(kvp_index));
            
            pvv = kvp.generatePvv(kvp_index, pan, encrypted_pin_block, kwp);            
        }
        catch (Exception e)
        {
            handleException(e, "generate PVV");
        }

        return pvv;
    }

    /**
     *  Performs a {@link DesKvpVisa#verifyPin(int, String, String, String, DesKwp)}
     *  operation using the configured key at the <code>kvp_index</code> key index.
     * 
     *  @param kvp_index                    The index of the KVP to use for the PIN verification.
     *  @param pan                          The pan to use.
     *  @param pvv                          The PVV to use.
     *  @param encrypted_pin_block			The PIN block to use.
     *  @param kwp                          The KWP to use.
     *  @return                             <code>true</code> if the PIN was confirmed, 
     *                                      <code>false</code> otherwise.
     *  @throws XInvalidPan                 The PAN contained less than 7 digits.
     */
    
    public boolean verifyPin(int kvp_index, 
                             String pan, 
                             String pvv, 
                             String encrypted_pin_block, 
                             DesKwp kwp) throws XCrypto
    {
        // Stays false if handleException returns without throwing, so a failure never reads as a
        // confirmed PIN.
        boolean result = false;
        
        try
        {
            verifyKvpIndex(kvp_index, "verify PIN");
            
            DesKvpVisa kvp = getDesKvpVisa(Integer.toString(kvp_index));
            
            result = kvp.verifyPin(kvp_index, pan, pvv, encrypted_pin_block, kwp);
        }
        catch (Exception e)
        {
            handleException(e, "verify PIN");
        }

        return result;
    }

    /**
     *  Release the resources used by this Key. <p>
     */

    @Override
    public void close()
    {
        // Exactly one of single_kvp or indexed_kvps is set after construction, so only one branch
        // has keys to close.
        if (single_kvp != null)
        {
            single_kvp.close();
        }
        else
        {        
            for (Enumeration enumeration = indexed_kvps.elements(); enumeration.hasMoreElements(); )
            {
                ((DesKvpVisa)enumeration.nextElement()).close();
            }
        }
    }

    // Private ------------------------------------------------------------------------------------

    private void verifyKvpIndex(int kvp_index, String operation) throws XCrypto
    {
        // Accepts indexes 0 through 6 inclusive; 7 or -1 is rejected before any key is looked up.
        if (kvp_index < 0 || kvp_index > 6)
        {
            throw new XInvalidData(getName(), "KVP index", 
                "index (" + kvp_index + ") is not between 0 and 6", operation);
        }
    }
    
    private DesKvpVisa getDesKvpVisa(String index) throws XCrypto
    {
        // In single-KVP mode the index is ignored and the one KVP serves every valid index.
        if (indexed_kvps == null) return single_kvp;
        
        return getDesKvpAtIndex(index);
    }
}
