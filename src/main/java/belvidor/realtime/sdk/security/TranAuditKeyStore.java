package belvidor.realtime.sdk.security;

import java.security.KeyStore;

import belvidor.realtime.sdk.util.DateTime;

/**
 * TranAuditKeyStore is responsible for auditing related KeyStore activities to the
 * KeyStore_at_log table in the Belvidor database; the time stamp, host name, 
 * user name, action type and description of the action are recorded.  In
 * addition, to normal AuditKeyStore functionality, it will also audit rollbacks
 * that occur at the specified time.
 *
 */
public class TranAuditKeyStore extends AuditKeyStore
{
    // --------------------------------------------------------------------------------------------
    // Construction
    // --------------------------------------------------------------------------------------------

    /**
     * Constructs a TranAuditKeyStore with the specified keystore.
     */
    TranAuditKeyStore(KeyStore keystore, String keystore_name)
    {
        super(keystore, keystore_name);
    }

    // --------------------------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------------------------

    /**
     * The nature of the action that was performed on the keystore. This is 
     * loosely based on CRUD, but more attuned towards what can happen to a 
     * keystore.
     */
    public class ActionTypes
    {
        /**
         * The value 4 continues after AuditKeyStore.ActionTypes READ = 3. Inside this class the
         * unqualified name ActionTypes resolves to this nested class, not the inherited one.
         */
        public static final int ROLLBACK = 4;
    }
    
    public class Descriptions
    {
        public static final String ROLLBACK_CHANGES = "A rollback has taken place that has reverted all changes " +
                "to the KeyStore since ";
    }
    
    // --------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Creates an audit record in the KeyStore_at_log table for the
     * date since which the changes were reverted.
     * @param start_of_tran date since which all changes to the KeyStore were reverted.
     */
    void rollback(DateTime start_of_tran)
    {
        // The date string is appended straight after "since ".
        this.audit(ActionTypes.ROLLBACK, Descriptions.ROLLBACK_CHANGES 
                + start_of_tran.get("d MMM yyyy HH:mm:ss z"));
    }
}
