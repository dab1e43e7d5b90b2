package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * The Card product table contains the relationship between the card product
 * definition and the accessible accounts, card types and profiles.
 */
class CardProduct
{
    /* 
     * The name of the product
     */
    private String card_name;
     
    /* 
     * The card type (one per card)
     */
    private CardType card_type;
       
    /*
     * The card profile that should be used with this card
     */ 
    private CardProfile card_profile;
    
    /*
     * Indicates whether a card is domestic or foreign
     */
    private boolean foreign;
    
    /* 
     * The attached accounts of this card, keyed by account type
     */
    private CaselessHashtable attached_accounts_by_account_type = 
        new CaselessHashtable();
    
    /*
     * This constructor is private, instances are only created in refresh
     */
    private CardProduct (
            String card_name, CardType card_type, 
            CardProfile card_profile, boolean foreign)
    {
        this.card_name     = card_name;
        this.card_type     = card_type;
        this.card_profile  = card_profile;
        this.foreign       = foreign;
    }
         
    /**
     * Returns the totals group associated with the account type
     * 
     * @param account_type
     * @return the totals group of the attached account
     */
    TotalsGroup getTotalsGroup (String account_type)
    {
        // account_type must have an attached account. For a type with none the lookup yields null
        // and the next line throws NullPointerException; use getAttachedAccount when the type may
        // be absent.
        AttachedAccount acc = 
            (AttachedAccount)attached_accounts_by_account_type.get (account_type);
        
        return acc.getTotalsGroup();
    }    
    
    
    /** Returns the card product name
     * 
     * @return the the card product name
     */
    String getCardProductName()
    {
        return card_name; 
    }
    
    /**
     * Returns the card type configuration for a card will be looked up from here
     * 
     * @return the card type 
     */
    CardType getCardType()
    {
        return card_type;
    }
    
    /**
     * Returns the card profile configuration for a card will be looked 
     * up from here
     * 
     * @return the card profile 
     */
    CardProfile getCardProfile()
    {
        return card_profile;
    }
        
    /**
     * Retrieves the attached account details configuration
     * 
     * @return the attached account determined by the account type  
     */
    AttachedAccount getAttachedAccount(String account_type)
    {
        return (AttachedAccount)attached_accounts_by_account_type.get (account_type);
    }
    
    /**
     * Retrieves the attached accounts configuration
     * 
     * @return the attached accounts
     */
    Enumeration getAttachedAccounts()
    {
        return attached_accounts_by_account_type.elements();
    }
    
    /**
     * Retrieves the number of attached account objects
     */
    int getAttachedAccountsCount ()
    {
        return attached_accounts_by_account_type.size(); 
    }

    /**
     * Retrieves all account types for which we have attached accounts
     */
    Enumeration getAttachedAccountTypes()
    {
        return attached_accounts_by_account_type.keys(); 
    }

    /**
     * Indicates whether this card product is restricted, i.e. its card type
     * does not belong to the given card set
     * 
     * @param card_set_name
     * @return true if this card product excluded
     */
    public boolean isRestricted(String card_set_name)
    {
        // True means this product is excluded, because its card type is outside the named card
        // set.
        return !card_type.doesCardTypeBelongTo(card_set_name);
    }
    
    /**
     * Returns true if this card is a foreign card
     */
    public boolean isForeign()
    {
        return foreign;                
    }
 
    /**
     * Sets the associated account types.
     * 
     * @param account_type_name is the non-numeric representation of the 
     *        account type (ie SAVINGS, CHEQUE, etc)
     */
    void setAttachedAccounts(String account_type_name, AttachedAccount attached_account)
    { 
        // A second account for the same type name replaces the first, so a product holds at most
        // one attached account per type.
        attached_accounts_by_account_type.put(account_type_name, attached_account);
    }
    
    /**
     * This method is called to reload the CardProduct collection
     */
    static CaselessHashtable refresh(
        Connection cn,
        CaselessHashtable card_types,
        CaselessHashtable card_profiles,
        CaselessHashtable account_profiles) throws SQLException, 
                                                   XCardProfileNotFound, 
                                                   XCardTypeNotFound
    {
        // Builds a fresh table of products keyed by card name from cp_get_cards. Each row's card
        // type and profile must already be in the given tables, so those tables have to be loaded
        // first. Products start with no attached accounts; accounts are added only through
        // setAttachedAccounts.
        CallableStatement   stmt            = null;
        ResultSet           rs              = null;
        CaselessHashtable   card_table      = new CaselessHashtable();
        CardType            card_type       = null;
        CardProduct         card_prod       = null;
        CardProfile         card_profile    = null;        
        String              card_type_name  = null;
        String              card_name       = null;
        String              card_profile_name = null;
        
        try
        {
            stmt = cn.prepareCall ("{call cp_get_cards}");

            // execute() returns false when the first result is an update count rather than rows;
            // the empty table is then returned.
            if (stmt.execute())
            {
                rs = stmt.getResultSet();
                
                // A card name that appears twice keeps the later row's product.
                while (rs.next())
                {  
                    // Columns are 1 card name, 2 card type name, 3 profile name and 4 foreign
                    // flag. Only a flag of 1 means foreign, and getInt gives 0 for SQL NULL, so a
                    // null flag reads as domestic.
                    card_name          = rs.getString(1);
                    card_type_name     = rs.getString(2);
                    card_profile_name  = rs.getString(3);

                    // The profile is checked before the type, so a row with both unknown reports
                    // XCardProfileNotFound.
                    card_type = (CardType)card_types.get(card_type_name);
                    card_profile = (CardProfile) card_profiles.get (card_profile_name);
                    
                    if (card_profile == null)
                    {
                        throw new XCardProfileNotFound (card_profile_name);
                    }
                    if (card_type == null)
                    {
                        throw new XCardTypeNotFound (card_type_name);
                    }
                    // new card
                    card_prod = new CardProduct(
                        card_name, 
                        card_type,
                        card_profile,
                        rs.getInt(4) == 1); 

                    // card pool
                    card_table.put (card_name, card_prod);
                }

            }
            
            return card_table;
        } 
        finally
        {
            // The result set is closed before its statement. Any exception raised while loading
            // still reaches the caller, and no table is returned.
            if (rs   != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

}
