package belvidor.realtime.apps.tranmgr.tranprofile;

/**
 * Supplies contextual information about the transaction profile matching being
 * performed.
 * <p>
 * Instances of these objects are not thread-safe.
 */
public class TranMatchContext
{
    //##########################################################################
    //
    // MEMBER VARIABLE(S)
    //
    //##########################################################################
    
    /** The name of the matched transaction profile. */
    private String profileName = null;
    
    /** 
     * The name of the matched transaction profile filter, which is set
     * by {@linkplain #setTranProfileFilterName }.
     */
    private String filterName = null;
    
    /** 
     * The name of the matched rule plugin, which is set by
     * {@linkplain #setTranProfileFilterRulePluginName }. 
     */
    private String rulePluginName = null;
    
    /** 
     * The parameters of the matched profile rule plugin, which are set by 
     * {@linkplain #setTranProfileFilterRulePluginParams }.
     */
    private String rulePluginParams = null;
    
    /** Transaction data. */
    private TransactionData transactionData = null;

    //##########################################################################
    //
    // CONSTRUCTOR(S)
    //
    //##########################################################################
    
    /**
     * Creates a <tt>TranMatchContext</tt>.
     * 
     * @param profileName The name of the matched transaction profile.
     * @param transactionData The transaction data.
     */
    public TranMatchContext(String profileName, TransactionData transactionData)
    {
        // Only the profile name and transaction data are fixed at construction; the filter and
        // plugin details start null and are filled in by the setters.
        this.profileName = profileName;
        this.transactionData = transactionData; 
    }
    
    //##########################################################################
    //
    // METHOD(S)
    //
    //##########################################################################

    /**
     * Returns the name of the matched transaction profile.
     * 
     * @return The name of the matched transaction profile.
     */
    public String getTranProfileName()
    {
        return profileName;
    }
    
    /**
     * Returns the name of the matched filter for the transaction profile.
     * 
     * @return The name of the matched filter, or null if it has not yet been 
     * set.
     */
    public String getTranProfileFilterName()
    {
        return filterName;
    }
    
    /**
     * Returns the name of the matched rule plugin for the transaction profile.
     * 
     * @return The name of the matched rule plugin, or null if it has not yet
     * been set.
     */
    public String getTranProfileFilterRulePluginName()
    {
        return rulePluginName;
    }
    
    /**
     * Returns the parameters of the matched rule plugin for the transaction
     * profile.
     * 
     * @return The parameters of the matched rule plugin, or null if they have
     * not yet been set.
     */
    public String getTranProfileFilterRulePluginParams()
    {
        return rulePluginParams;
    }
    
    /**
     * Returns the transaction data.
     *  
     * @return The transaction data.
     */
    public TransactionData getTransactionData()
    {
        return transactionData;
    }
    
    /**
     * Sets the name of the matched filter for the transaction profile.
     * 
     * @param filterName The name of the matched transaction profile filter.
     */
    public void setTranProfileFilterName(String filterName)
    {
        // The setters overwrite the current state, so one instance reflects whichever filter and
        // plugin were set last; this is why it is not thread-safe.
        this.filterName = filterName;
    }
    
    /**
     * Sets the name of the matched rule plugin for the transaction profile.
     * 
     * @param rulePluginName The name of the matched rule plugin.
     */
    public void setTranProfileFilterRulePluginName(String rulePluginName)
    {
        this.rulePluginName = rulePluginName;
    }
    
    /**
     * Sets the parameters of the matched rule plugin for the transaction
     * profile.
     * 
     * @param rulePluginParams The parameters of the matched rule plugin.
     */
    public void setTranProfileFilterRulePluginParams(String rulePluginParams)
    {
        this.rulePluginParams = rulePluginParams;
    }
}
