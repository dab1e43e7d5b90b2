package belvidor.realtime.sdk.card;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
* This class holds all card configuration information.
*/
public class CardsConfiguration
{
// Collections....

    /**
     * BIN tree for fast BIN lookups.
     */
    private BinTree         bin_tree                  = null;
    
    /**
     * Holds all account profile objects.
     */
    private CaselessHashtable account_profile_table     = null;
    
    /**
     * Holds all account type objects.
     */
    private CaselessHashtable account_type_table        = null;
    
    /**
     * Holds all allowed card objects.
     */
    private CaselessHashtable allowed_card_table        = null;
    
    /**
     * Holds all allowed transaction objects.
     */
    private CaselessHashtable allowed_transaction_table = null;
    
    /**
     * Holds al attached account objects.
     */
    private CaselessHashtable attached_account_table    = null;
    
    /**
     * Holds all bin list supplier objects.
     */
    private CaselessHashtable bin_list_supplier_table   = null;
    
    /**
     * Holds all card product objects.
     */
    private CaselessHashtable card_product_table        = null;
    
    /**
     * Holds all card profile objects.
     */
    private CaselessHashtable card_profile_table        = null;
    
    /**
     * Holds all card set objects.
     */
    private CaselessHashtable card_set_table            = null;
    
    /**
     * Holds all card type objects.
     */
    private CaselessHashtable card_type_table           = null;
    
    /**
     * Holds all language objects.
     */
    private CaselessHashtable language_table            = null;
    
    /**
     * Holds all limits objects.
     */
    private Hashtable         limits_table              = null;
    
    /**
     * Holds all limits_class objects.
     */
    private CaselessHashtable limits_class_table        = null;
    
    /**
     * Holds al limits profile objects.
     */
    private CaselessHashtable limits_profile_table      = null;
    
    /**
     * Holds all totals group objects.
     */
    private CaselessHashtable totals_group_table        = null;
    
    /**
     * Holds all network objects.
     */
    private Map<String, Network>        network_table             = null;
    
    /**
     * Holds all network program objects.
     */
    private Map<String, NetworkProgram> network_program_table     = null;

    /**
     * Holds all pricing group objects.
     */
    private Map<String, PricingGroup> pricing_group_table        = null;

    /**
     * Lookups are case-insensitive because the table is a CaselessHashtable. All these getters
     * return null when the key is absent, and they throw NullPointerException if called before
     * refresh has filled the tables.
     */
    AccountProfile getAccountProfile(String acct_profile_name)
    {
        return (AccountProfile)account_profile_table.get(acct_profile_name);
    }
    
    
    AccountType getAccountType(String acct_type_code)
    {
        return (AccountType)account_type_table.get(acct_type_code);
    }
    
    
    /**
     * The key is built by AllowedCard.getKey, so lookups must combine card set and card type the
     * same way the refresh stored them.
     */
    AllowedCard getAllowedCard(String card_set, String card_type_name)
    {
        String key = AllowedCard.getKey(card_set, card_type_name);
        
        return (AllowedCard)allowed_card_table.get(key);
    }
    
    
    /**
     * The composite key must be formed exactly as AllowedTransaction.getKey forms it at load time,
     * or the lookup misses.
     */
    AllowedTransaction getAllowedTransaction(String account_profile, String transaction_type)
    {
        String key = AllowedTransaction.getKey(account_profile, transaction_type);
    
        return (AllowedTransaction)allowed_transaction_table.get(key);
    }
    
    
    AttachedAccount getAttachedAccount(String card_name, String account_profile_name)
    {
        return (AttachedAccount)attached_account_table.get(AttachedAccount.getKey(card_name, account_profile_name));
    }


    BinTree getBinTree()
    {
        return bin_tree;
    }


    BinListSupplier getBinListSupplier(String bin_list_supplier_name)
    {
        return (BinListSupplier)bin_list_supplier_table.get(bin_list_supplier_name);
    }
    
    
    CardProduct getCardProduct(String card_name)
    {
        return (CardProduct)card_product_table.get(card_name);
    }
    

    CardProfile getCardProfile(String card_profile_name)
    {
        return (CardProfile)card_profile_table.get(card_profile_name);
    }
    
    
    CardSet getCardSet(String card_set_name)
    {
        return (CardSet)card_set_table.get(card_set_name);
    }
    
    
    CardType getCardType(String card_type_name)
    {
        return (CardType)card_type_table.get(card_type_name);
    }
    
    
    Language getLanguage(String code)
    {
        return (Language)language_table.get(code);
    }
    
    
    /**
     * limits_table is a plain Hashtable keyed by Integer, so the int is boxed. Unlike the
     * string-keyed tables, there is no case folding here.
     */
    Limits getLimits(int limit_id)
    {
        return (Limits)limits_table.get(new Integer(limit_id));
    }
    
    
    LimitsClass getLimitsClass(String limits_class)
    {
        return (LimitsClass)limits_class_table.get(limits_class);
    }
    
    
    LimitsProfile getLimitsProfile(String limits_profile)
    {
        return (LimitsProfile)limits_profile_table.get(limits_profile);
    }
     
    
    /**
     * Unlike most getters in this class, this one is public. It returns null for an unknown totals
     * group.
     */
    public TotalsGroup getTotalsGroup(String totals_group)
    {
        return (TotalsGroup)totals_group_table.get(totals_group);
    }
    
    
    /**
     * Get the pricing group for a given name.
     * Returns null if no pricing group found.
     */
    public PricingGroup getPricingGroup(String pricing_group_name)
    {
    	// This is a plain Map, so matching is case-sensitive, unlike the CaselessHashtable-backed
    	// lookups.
    	return pricing_group_table.get(pricing_group_name);
	}
    
    
    /**
    * Get a network object.
    * This is used to get the name for a particular network.
    * @param network_id      the id to get network object for.
    * @return the network object for the given id.
    */
    public Network getNetwork(String network_id)
    {
        // Null is rejected explicitly instead of being passed to the map. An unknown id still
        // returns null.
        if (network_id == null)
        {
            throw new XInvalidParameter("getNetwork", "network_id", "null");
        }
        
        return network_table.get(network_id);
    }
    

    /**
    * Get a network program object.
    * This is used to get the name for a particular program.
    * @param program_id      the id to get network program object for.
    * @return the network program object for the given id.
    */
    public NetworkProgram getNetworkProgram(String program_id)
    {
        // As in getNetwork, a null id throws while an unknown id returns null.
        if (program_id == null)
        {
            throw new XInvalidParameter("getNetworkProgram", "program_id", "null");
        }

        return network_program_table.get(program_id);
    }
    
    /**
     * Used to create a card result object from the given input parameters.
     * 
     * @param pan the PAN.
     * @param expiry_date the expiry date or null for no expiry.
     * @param account_type the account type.
     * @return the card result for the given input parameters.
     * @exception belvidor.realtime.sdk.card.XCardNotFound thrown if the card was not found.
     * @exception belvidor.realtime.sdk.card.XCardAccountNotFound thrown if the selected account was not found.
     * @see #createCardResult(String, String)
     */
    public CardResult createCardResult(String pan, String expiry_date, String account_type) throws XCardNotFound, XCardAccountNotFound
    {
		// The CardResult constructor does the lookup against this configuration, and it is what
		// throws XCardNotFound or XCardAccountNotFound.
		return new CardResult(this, pan, expiry_date, account_type);
	}
    
    /**
     * Used to create a card result object from the given input parameters.
     * 
     * @param pan the PAN.
     * @param expiry_date the expiry date or null for no expiry.
     * @return the card result for the given input parameters.
     * @exception belvidor.realtime.sdk.card.XCardNotFound thrown if the card was not found.
     * @see #createCardResult(String, String, String)
     */
    public CardResult createCardResult(String pan, String expiry_date) throws XCardNotFound
    {
		return new CardResult(this, pan, expiry_date);
	}
    
    
    /**
    * Get all matching BIN's for the given PAN.
    * @param pan the Primary Account Number.
    * @param expiry_date the expiry date for this card. If this parameter is null then it will be ignored.
    * @return a list of candidate matches for the given PAN.
    */
    BinCandidate[] getBinMatches(String pan, String expiry_date)
    {
        // Null is returned when nothing matches at all. When every match is excluded, the result
        // is an empty array instead of null, so callers must handle both cases.
        CaselessHashtable matches = bin_tree.getBinMatches(pan, expiry_date);
        
        if (matches.isEmpty()) return null;
        
        Enumeration  e          = matches.elements();
        BinCandidate bin        = null;
        Vector       v          = new Vector();
        
        // Candidates are taken in hashtable enumeration order, so the order of the returned array
        // is not defined.
        while (e.hasMoreElements())
        {
            bin = (BinCandidate)e.nextElement();
            
            // Excluded BINs are dropped here, so every caller of getBinMatches sees only
            // non-excluded candidates.
            if (!bin.isExcluded())
            {
                v.addElement(bin);
            }
        }
    
        BinCandidate candidates[] = new BinCandidate[v.size()];
        v.copyInto(candidates);
        
        return candidates;
    }
    
    
    /**
    * Finds the manually configured bin matching the given pan and expiry date.
    * Returns null if no bin could be found.
    * 
    * Excluded BINs are not included in search.
    * 
    * @param pan the pan to find matching bin for.
    * @param expiry_date the expiry date of the card. Can be null.
     * @return the first manually configured bin candidate, or null.
    */
    BinCandidate getManuallyConfiguredBinMatch(String pan, String expiry_date)
    {
        // Because the matches come from a hashtable enumeration, "first" means the first in that
        // unspecified order, not the most specific BIN.
        BinCandidate[] bins = getBinMatches(pan, expiry_date);
    
        if (bins == null) return null;
        
        for (int i = 0; i < bins.length; i++)
        {
            // The isExcluded check repeats the filter already applied in getBinMatches and is kept
            // as a guard.
            if (bins[i].isManuallyConfigured() && !bins[i].isExcluded()) return bins[i];
        }
    
        return null;
    }
    
    
    /**
    * Refreshed all card configuration information.
    * This method should be invoked if there are any changes made to any card related configuration.
    * 
    * @exception java.lang.Exception thrown if there is any error performing the refresh.
    */
    public void refresh() throws Exception
    {
        // A SecurityManager is created and disposed only for this refresh. The finally block
        // disposes it even when the refresh throws.
        SecurityManager security_manager = null;
        
        try
        {
            security_manager = new SecurityManager();
            
            refresh(security_manager);
        }
        finally
        {
            if (security_manager != null)
            {
                security_manager.dispose();
                security_manager = null;
            }
        }
    }

    
    /**
    * Refreshed all card configuration information.
    * This method should be invoked if there are any changes made to any card related configuration.
    * 
    * @exception java.lang.Exception thrown if there is any error performing the refresh.
    */
    public void refresh(SecurityManager security_manager) throws Exception
    {
        Connection cn = null;

        try
        {    
            // All tables are read over a single connection and committed together at the end.
            cn = JdbcManager.getDefaultConnection();
            
            //  Note that the ordering of the following calss is important. We must refresh child collections
            //  first so that the bin tree can populate all bin list references.
            
            // Refresh account type.
            account_type_table = AccountType.refresh(cn);
    
            // Refresh account profile.
            account_profile_table = AccountProfile.refresh(cn, account_type_table);
            
            // Refresh allowed transaction.
            allowed_transaction_table = AllowedTransaction.refresh(cn, account_profile_table);
            
            // Refresh card types.
            card_type_table = CardType.refresh(cn);
            
            // Refresh card sets.
            card_set_table = CardSet.refresh(cn);
            
            // Refresh card profile.
            card_profile_table = CardProfile.refresh(cn);
    
            // Refresh card product.
            card_product_table = CardProduct.refresh(cn, card_type_table, card_profile_table, account_profile_table);

            // Refresh network and network programs.
            network_table = Network.refresh(cn);
            // Network programs are resolved against the network table that was just loaded, so
            // networks must be refreshed first.
            network_program_table = NetworkProgram.refresh(cn, network_table);

            // Refresh BIN list suppliers.
            bin_list_supplier_table = BinListSupplier.refresh(cn);
            
            // Refresh bin tree. This includes all BIN lists, BINs and ranges.
            bin_tree = BinTree.populateTree(cn, card_product_table, bin_list_supplier_table, network_program_table, security_manager);
            
            // Refresh allowed cards.
            allowed_card_table = AllowedCard.refresh(cn, card_set_table, card_type_table);
            
            // Refresh languages.
            language_table = Language.refresh(cn);
            
            // Refresh Limits
            limits_table = Limits.refresh(cn);
            
            // Refresh Limits Class
            limits_class_table = LimitsClass.refresh(cn);
            
            // Refresh Limits Profile
            limits_profile_table = LimitsProfile.refresh(cn, account_profile_table, limits_class_table, limits_table);
            
            // Refresh Totals Group
            totals_group_table = TotalsGroup.refresh(cn);
            
            //  Refresh Attached Account
            attached_account_table = AttachedAccount.refresh(cn, card_product_table, account_profile_table, totals_group_table);
            
            //  Refresh the pricing group table.
            pricing_group_table = PricingGroup.refresh(cn); 
            
            //  Refresh the pricing group rule table.
            //  This needs to be done after the pricing group refresh.
            PricingGroupRule.refresh(cn, pricing_group_table, network_table, network_program_table);
        
            // The commit ends the read transaction before cleanup releases the connection.
            JdbcManager.commit(cn);
        }
        finally
        {
            JdbcManager.cleanup(cn);
        }
    }


}
