package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.util.XInvalidParameter;

public class GenericKey extends AKey
{    
    private IGenericKeyImpl impl;
    
    protected GenericKey()
    {
        impl = null;
    }
    
    /**
     *  Creates a new instance of {@link GenericKey}.
     * 
     *  @param  impl                        The implementation instance to use when performed key operations.
     */
    
    public GenericKey(IGenericKeyImpl impl)
    {
        init(impl);
    }
    
    /**
     *  Creates a new instance of {@link GenericKey}.
     * 
     *  @param impl                         The implementation instance to use when performed key operations.
     *  @param contents                     The key contents to use.
     */
    
    public GenericKey(IGenericKeyImpl impl, AKeyContents contents)
    {
        super(contents);
        init(impl);
    }
    
    protected void init(IGenericKeyImpl impl)
    {
        // The key cannot work without an implementation, so a null impl is rejected at
        // construction.
        verifyParameterNotNull("init", "impl", impl);
        this.impl = impl;
    }

    // Extended from AKey -------------------------------------------------------------------------
    
    @Override
    protected void closeKey()
    {
        impl.close();
    }

    @Override
    protected AKey createKey(AKeyContents keyContents) throws XCrypto
    {
        // The cast throws ClassCastException if the contents are not GenericKeyContents.
        GenericKeyContents genericKeyContents = (GenericKeyContents)keyContents;
        
        // The new key shares this key's implementation instance.
        return new GenericKey(impl, genericKeyContents);
    }

    @Override
    protected void encryptKeyUnderNewKsk() throws XCrypto
    {
        impl.encryptUnderNewKsk(this, getConnection());
    }

    @Override
    protected String exportKeyUnderParent() throws XCrypto
    {
        return impl.exportUnderParent(this, getConnection());
    }

    @Override
    protected void generateKey() throws XCrypto
    {
        impl.generate(this, getConnection());
    }

    @Override
    protected void loadClearKey(String keyInClear, String checkDigits) throws XCrypto
    {
        impl.loadClear(keyInClear, checkDigits, this, getConnection());
    }

    @Override
    protected void loadEncryptedKey(String keyUnderParent, String checkDigits) throws XCrypto
    {
        impl.loadEncrypted(keyUnderParent, checkDigits, this, getConnection());
    }

    @Override
    protected boolean mustExport(String keyValueUnderParent)
    {
        // Export is needed only when no value under the parent is held yet.
        if (keyValueUnderParent == null) return true;
        
        return false;
    }

    @Override
    public void copy(AKey copy) throws XCrypto
    {
        if (copy instanceof GenericKey)
        {
            copy((GenericKey)copy);
        }
        else
        {
            throw new XInvalidParameter("copy", "copy", "copy is not an instance of GenericKey");
        }
     }

    @Override
    public void copy(AKey copy, boolean shouldMigrate) throws XCrypto
    {
        if (copy instanceof GenericKey)
        {
            copy((GenericKey)copy, shouldMigrate);
        }
        else
        {
            throw new XInvalidParameter("copy", "copy", "copy is not an instance of GenericKey");
        }
    }
    
    /**
     *  Creates a copy of {@code this} key in {@code copy}.
     * 
     *  <p>Note that, if <i>volatile</i>, copied keys will still be <i>volatile</i>.
     * 
     *  @param  copy                            The key to copy to.
     * 
     *  @throws XKeyLoadFailure                 The key could not be loaded.
     *  @throws XDuplicateKey                   A key with the same name already exists.
     *  @throws XUpdateKeyFailure               The key could not be updated.
     */
    
    public void copy(GenericKey copy) throws XCrypto
    {
        copy(copy, false);
    }
    
    public void copy(GenericKey copy, boolean shouldMigrate) throws XCrypto
    {
        verifyParameterNotNull("copy", "copy", copy);
        
        GenericKeyContents thisContents = getContents();
        GenericKeyContents copyContents = copy.getContents();
        
        // The copy keeps its own name; every other field is taken from this key.
        copyContents.setParentName(thisContents.getParentName());        
        
        // Copy all field in key (except for name):
        
        copyContents.setValueUnderKsk(thisContents.getValueUnderKsk());
        copyContents.setValueUnderParent(thisContents.getValueUnderParent());        
        copyContents.setHsmType(thisContents.getHsmType());
        
        // Volatility is only ever set on the copy, never cleared, so a volatile target stays
        // volatile.
        if (thisContents.isVolatile()) copyContents.setVolatile();
        
        HashtableMessage thisExtendedData = thisContents.getExtendedData();
        HashtableMessage copyExtendedData = null;
        
        if (thisExtendedData != null)
        {
            copyExtendedData = new HashtableMessage();        
            // Extended data is copied through its message string so the two keys do not share one
            // HashtableMessage.
            copyExtendedData.fromMsgString(thisExtendedData.toMsgString());
        }  
        
        copyContents.setExtendedData(copyExtendedData);
        
        HashtableMessage thisConfigExtendedData = thisContents.getConfigExtendedData();
        HashtableMessage copyConfigExtendedData = null;
        
        if (thisConfigExtendedData != null)
        {
            copyConfigExtendedData = new HashtableMessage();            
            copyConfigExtendedData.fromMsgString(thisConfigExtendedData.toMsgString());
        }
        
        copyContents.setConfigExtendedData(copyConfigExtendedData);
        
        // Nothing is persisted until update runs, after all fields are set.
        copy.update(shouldMigrate);
    }
    
    @Override
    public GenericKeyContents getContents()
    {
        return (GenericKeyContents)super.getContents();
    }

    // Extended from Key --------------------------------------------------------------------------
    
    @Override
    public void notifyOperationCompleted(int elapsedTimeMillis)
    {
        CryptoCfgManager cryptoCfgManager = CryptoManager.getStaticConfiguration();
        cryptoCfgManager.notifyOperationCompletedListeners(this, elapsedTimeMillis);
    }
    
    @Override
    public void notifyOperationTimedOut()
    {
        CryptoCfgManager cryptoCfgManager = CryptoManager.getStaticConfiguration();
        cryptoCfgManager.notifyOperationTimeoutListeners(this);
    }    
    
}
