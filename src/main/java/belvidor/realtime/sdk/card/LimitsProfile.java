package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.CaselessHashtable;

/** Represents a class containing the usage limits for an account profile.
    <p>
    Note that this is an internal class. */
class LimitsProfile {
    // CLASS DATA AND ASSOCIATED ACCESSOR METHODS
    //
    // Account profile of this usage limit set.
    private AccountProfile acct_profile;
    
    /**
     * Set once by the private constructor; the class has no setters.
     */
    AccountProfile getAccountProfile() {
        return acct_profile;
    }
    
    // Usage limit class description.
    private LimitsClass limits_class;
    
    LimitsClass getLimitsClass() {
        return limits_class;
    }
    
    // Card Issuer local authorised limit usage limit parameteres.
    private Limits card_issuer_local_auth_limit;
    
    Limits getCardIssuerLocalAuthLimit() {
        return card_issuer_local_auth_limit;
    }

    // Card Issuer off-line usage limit parameteres.
    private Limits card_issuer_offline_limit;
    
    Limits getCardIssuerOfflineLimit() {
        return card_issuer_offline_limit;
    }
    
    // Card Acceptor local authorised limit usage limit parameteres.
    private Limits card_acceptor_local_auth_limit;
    
    Limits getCardAcceptorLocalAuthLimit() {
        return card_acceptor_local_auth_limit;
    }
    
    // Card Acceptor off-line usage limit parameteres.
    private Limits card_acceptor_offline_limit;
    
    Limits getCardAcceptorOfflineLimit() {
        return card_acceptor_offline_limit;
    }
    
    // Constructor.
    private LimitsProfile(
        AccountProfile acct_profile,
        LimitsClass  limits_class,
        Limits card_issuer_local_auth_limit, // Can be null.
        Limits card_issuer_offline_limit,    // Can be null.
        Limits card_issuer_on_us_limit,      // Can be null.
        Limits card_issuer_off_us_limit,     // Can be null.
        Limits card_acceptor_local_auth_limit,   // Can be null.
        Limits card_acceptor_offline_limit)      // Can be null.
    {
        this.acct_profile    = acct_profile;
        this.limits_class    = limits_class;
        this.card_issuer_local_auth_limit = card_issuer_local_auth_limit;
        this.card_issuer_offline_limit    = card_issuer_offline_limit;
        this.card_acceptor_local_auth_limit = card_acceptor_local_auth_limit;
        this.card_acceptor_offline_limit    = card_acceptor_offline_limit;
    }
    
    /** Retrieves all limit profiles. 
    
        @param cn Connection object. 
        
        @param account_profiles hashtable of all profiles indexed by name.
        
        @param limits_classes hashtable of all limit classes indexed by name.
        
        @param limits hashtable of all limits indexed by id.
        
        @throws SQLException
        
        @return Hashtable of all limit profiles indexed by limits class
                name.
        */
    static final CaselessHashtable refresh(
        Connection cn, CaselessHashtable account_profiles, 
        CaselessHashtable limits_classes, Hashtable limits) throws SQLException
    {
        CallableStatement stmt = null;
        ResultSet rs = null;
        
        // Keys are limits class names. A later row with the same class name replaces the earlier
        // entry in this table.
        CaselessHashtable limits_profile_table = new CaselessHashtable();
        
        String account_profile_name = null;
        String limits_class_name = null;
        int card_issuer_local_auth_limit_id;
        int card_issuer_offline_limit_id;
        int card_acceptor_local_auth_limit_id;
        int card_acceptor_offline_limit_id;
        AccountProfile account_profile = null;
        LimitsProfile limits_profile = null;
        LimitsClass limits_class = null;
        Limits card_issuer_local_auth_limit = null;
        Limits card_issuer_offline_limit = null;
        Limits card_acceptor_local_auth_limit = null;
        Limits card_acceptor_offline_limit = null;
        
        try {
            // Columns read by position: 1 account profile name, 2 limits class name, 3 and 4 card
            // issuer limit ids, 7 and 8 card acceptor limit ids.
            stmt = cn.prepareCall(
                "{call cp_get_limit_profiles}");
            
            if (stmt.execute()) {
                rs = stmt.getResultSet();
                
                // An empty result set, or a call that returns no result set, gives an empty table
                // rather than null.
                while (rs.next()) {
                    account_profile_name    = rs.getString(1);
                    limits_class_name = rs.getString(2);
                    
                    // getInt returns 0 for a SQL NULL, so a missing id is looked up as Integer 0.
                    // That lookup gives a null Limits unless 0 is a key in limits.
                    card_issuer_local_auth_limit_id 
                        = rs.getInt(3);
                    card_issuer_offline_limit_id 
                        = rs.getInt(4);
                    rs.getInt(5);
                    rs.getInt(6);
                    card_acceptor_local_auth_limit_id 
                        = rs.getInt(7);
                    card_acceptor_offline_limit_id 
                        = rs.getInt(8);
                    
                    // Lookup ignores case because account_profiles is a CaselessHashtable. An
                    // unknown name yields null.
                    account_profile = 
                        (AccountProfile)account_profiles.get(
                            account_profile_name);
                    limits_class = 
                        (LimitsClass)limits_classes.get(
                            limits_class_name);
                    
                    // The limits table is keyed by Integer id, so each int is boxed before the
                    // lookup.
                    card_issuer_local_auth_limit  
                        = (Limits)limits.get(new Integer(
                            card_issuer_local_auth_limit_id));
                    card_issuer_offline_limit  
                        = (Limits)limits.get(new Integer(
                            card_issuer_offline_limit_id));
                    card_acceptor_local_auth_limit  
                        = (Limits)limits.get(new Integer(
                            card_acceptor_local_auth_limit_id));
                    card_acceptor_offline_limit  
                        = (Limits)limits.get(new Integer(
                            card_acceptor_offline_limit_id));
                    
                    // The two nulls fill the constructor's on-us and off-us parameters. The
                    // constructor stores neither.
                    limits_profile = new LimitsProfile(account_profile,
                        limits_class, card_issuer_local_auth_limit, 
                        card_issuer_offline_limit, 
                        null, null,
                        card_acceptor_local_auth_limit, 
                        card_acceptor_offline_limit);
                    
                    // The profile is registered both here and on its account profile, under the
                    // same limits class name.
                    limits_profile_table.put(
                        limits_class_name, limits_profile);
                    // Throws NullPointerException when the account profile name had no match in
                    // account_profiles.
                    account_profile.addLimitsProfile(
                        limits_class_name, limits_profile);
                }
            }
            
            return(limits_profile_table);
        }
        finally {
            // The result set is closed before its statement. Both are closed even when the loop
            // throws.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
