/*
 * Wraps a java.security.KeyStore and forwards each call to it, writing an audit row through the
 * keystore_at_log stored procedure after calls that delete, set or store entries, or that read a
 * certificate, chain, entry or key. The user name and the prefixed keystore name are captured once
 * in the constructor and reused by audit for every row. Each audited method calls the keystore
 * first and audits only after that call returns, so an operation that throws leaves no audit row.
 * Audit failures are recorded as events and are never passed back to the caller.
 */
package belvidor.realtime.sdk.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * AuditKeyStore is responsible for auditing related KeyStore activities to the
 * KeyStore_at_log table in the Belvidor database; the time stamp, host name, 
 * user name, action type and description of the action are recorded.
 *
 */
public class AuditKeyStore 
{
    // --------------------------------------------------------------------------------------------
    // Construction
    // --------------------------------------------------------------------------------------------

    private AuditKeyStore()
    {
    }

    /**
     * Constructs a AuditKeyStore with the specified keystore.
     */
    AuditKeyStore(KeyStore keystore, String keystore_name)
    {
         // The wrapped keystore is held by reference and never copied, so changes made here and
         // through any other reference to the same KeyStore object are the same changes.
         this.keystore = keystore;
         // Read once, with "Unknown" used when the property is unset, so every row from this
         // instance carries the same user even if the property changes later.
         user = System.getProperty("user.name", "Unknown");
         
         //  remove the full path to the keystore. The keystore name properties
         //  contain the full path we just want the filename
         int index = keystore_name.lastIndexOf(File.pathSeparatorChar);
         
         // The name is only cut when the character is found and is not the last one, so this step
         // never leaves an empty name. For example, in a 5-character name with the character at
         // index 4, index < 4 fails and the whole name is kept.
         if(index != -1 && index < (keystore_name.length() - 1))
         {
             // Keeps only the text after the last occurrence of the character.
             keystore_name = keystore_name.substring(index + 1);
         }

         // The prefix is joined directly to the name, so a name of main.jks is stored as
         // "(keystore)main.jks".
         this.keystore_name = audit_keystore_prefix + keystore_name;
    }

    // --------------------------------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------------------------------

    private KeyStore keystore;
    /**
     * Sent as the second procedure parameter on every audit row.
     */
    private String user;    
    /**
     * Sent as the third procedure parameter; it already includes the prefix.
     */
    private String keystore_name;
  
    private static final String audit_keystore_prefix = "(keystore)";
    
    /**
     * The nature of the action that was performed on the keystore. This is 
     * loosely based on CRUD, but more attuned towards what can happen to a 
     * keystore.
     */
    public static class ActionTypes
    {
        /**
         * These codes are the int first parameter of the procedure; the subclass adds ROLLBACK as
         * 4, so new codes must not reuse 0 to 4.
         */
        public static final int INSERT   = 0;
        public static final int UPDATE   = 1;
        public static final int DELETE   = 2;
        public static final int READ     = 3;
    }
    
    /**
     * The texts that end in ": " have the alias joined straight after them, e.g. DELETE_ENTRY +
     * "k1" gives "An entry was removed under the alias: k1".
     */
    public static class Descriptions    
    {
        public static final String STORE                = "The keystore was saved.";
        public static final String SET_KEY_ENTRY        = "A key was assigned to the alias: ";
        public static final String SET_ENTRY            = "A keystore entry was inserted under the alias: ";
        public static final String SET_CERTIFICATE_ENTRY= "A trusted certificate was assigned to the alias: ";
        public static final String DELETE_ENTRY         = "An entry was removed under the alias: ";
        public static final String GET_CERTIFICATE      = "A certificate was retrieved under the alias: ";
        public static final String GET_CERTIFICATE_CHAIN= "A certificate chain was retrieved under the alias: ";
        public static final String GET_ENTRY            = "A keystore entry was retrieved under the alias: ";
        public static final String GET_KEY              = "A key was retrieved under the alias: ";
        public static final String GET_PASSWORD         = "The password for the keystore was retrieved.";          
        public static final String CHANGE_PASSWORD      = "The password for the keystore was changed.";
    }
    
    // --------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------

    // --------------------------------------------------------------------------------------------
    // KeyStore delegate methods 
    // --------------------------------------------------------------------------------------------

    public Enumeration<String> aliases() throws KeyStoreException 
    {
        return this.keystore.aliases();        
    }

    public boolean containsAlias(String alias) throws KeyStoreException 
    {
        return this.keystore.containsAlias(alias);
    }

    public void deleteEntry(String alias) throws KeyStoreException 
    {
        this.keystore.deleteEntry(alias);
        // Runs only if the delete did not throw.
        audit(ActionTypes.DELETE, Descriptions.DELETE_ENTRY + alias);
    }

    public boolean entryInstanceOf(String alias, Class<? extends KeyStore.Entry> entryClass) throws KeyStoreException 
    {
        return this.keystore.entryInstanceOf(alias, entryClass);
    }

    public Certificate getCertificate(String alias) throws KeyStoreException 
    {
        Certificate cert =  this.keystore.getCertificate(alias);
        // Audited even when no such alias exists and KeyStore returns null, so a READ row does not
        // prove that a certificate was found.
        audit(ActionTypes.READ, Descriptions.GET_CERTIFICATE + alias);
        return cert;
    }

    public String getCertificateAlias(Certificate cert) throws KeyStoreException 
    {
        return this.keystore.getCertificateAlias(cert);
    }

    public Certificate[] getCertificateChain(String alias) throws KeyStoreException 
    {
        Certificate[] cert_chain = this.keystore.getCertificateChain(alias);
        // As with getCertificate, a missing alias gives null and the read is still logged.
        audit(ActionTypes.READ, Descriptions.GET_CERTIFICATE_CHAIN + alias);
        return cert_chain;
    }

    public Date getCreationDate(String alias) throws KeyStoreException 
    {        
        return this.keystore.getCreationDate(alias);
    }

    public KeyStore.Entry getEntry(String alias, KeyStore.ProtectionParameter protParam)
        throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException 
    {
        KeyStore.Entry entry = this.keystore.getEntry(alias, protParam);
        audit(ActionTypes.READ, Descriptions.GET_ENTRY + alias);
        return entry;
    }

    public Key getKey(String alias, char[] password) 
        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException 
    {
        // Only the alias goes into the row; the password is used for the lookup and is never
        // written to the audit.
        Key key = this.keystore.getKey(alias, password);
        audit(ActionTypes.READ, Descriptions.GET_KEY + alias);
        return key;
    }

    /**
     * Static and forwards to KeyStore, so it needs no instance and writes no audit.
     */
    public static String getDefaultType() 
    {
        return KeyStore.getDefaultType();
    }

    public Provider getProvider() 
    {
        return this.keystore.getProvider();   
    }

    public String getType() 
    {
        return this.keystore.getType();
    }

    public boolean isCertificateEntry(String alias) throws KeyStoreException 
    {
        return this.keystore.isCertificateEntry(alias);
    }

    public boolean isKeyEntry(String alias) throws KeyStoreException 
    {
        return this.keystore.isKeyEntry(alias);
    }

    public void load(InputStream stream, char[] password)
        throws IOException, NoSuchAlgorithmException, CertificateException 
    {
        // Loading is not audited; neither load overload calls audit.
        this.keystore.load(stream, password);
    }

    public void load(KeyStore.LoadStoreParameter param)
        throws IOException, NoSuchAlgorithmException, CertificateException 
    {
        this.keystore.load(param);
    }

    public void setCertificateEntry(String alias, Certificate cert) throws KeyStoreException 
    {
        this.keystore.setCertificateEntry(alias, cert);
        // Logged as INSERT even when the alias already existed and KeyStore replaced its entry.
        audit(ActionTypes.INSERT, Descriptions.SET_CERTIFICATE_ENTRY + alias);
    }

    public void setEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
    throws KeyStoreException 
    {
        this.keystore.setEntry(alias, entry, protParam);
        audit(ActionTypes.INSERT, Descriptions.SET_ENTRY + alias);
    }

    public void setKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException 
    {
        this.keystore.setKeyEntry(alias, key, chain);
        // Both setKeyEntry overloads write the same action code and description, so the audit does
        // not show which form was used.
        audit(ActionTypes.INSERT, Descriptions.SET_KEY_ENTRY + alias);
    }

    public void setKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException 
    {
        this.keystore.setKeyEntry(alias, key, password, chain);
        audit(ActionTypes.INSERT, Descriptions.SET_KEY_ENTRY + alias);
    }

    public int size() throws KeyStoreException 
    {
        return this.keystore.size();
    }

    public void store(OutputStream stream, char[] password)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException
    {
         this.keystore.store(stream, password);
         // Both store overloads log UPDATE with the same fixed text, with no alias appended.
         audit(ActionTypes.UPDATE, Descriptions.STORE);
    }

    public void store(KeyStore.LoadStoreParameter param)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException 
    {
        this.keystore.store(param);
        audit(ActionTypes.UPDATE, Descriptions.STORE);
    }

    /**
     * Creates an audit record through the keystore_at_log procedure in the 
     * Belvidor database.
     * 
     * @param action_type this specifies the action type performed on the
     * keystore and as such can be one of INSERT, UPDATE, DELETE or READ.
     * @param description the description of the action type.
     */
    void audit(int action_type, String description)
    {
        // The outer try catches an SQLException from getting the connection, preparing, executing,
        // committing or cleanup, so a failure in any of these steps ends up in the event recorder.
        try 
        {
            Connection cn = null;
            PreparedStatement stmt = null;            
            
            try 
            {
                cn = JdbcManager.getDefaultConnection();
                // prepareCall returns a CallableStatement, which extends PreparedStatement, so it
                // can be held in this variable; the four placeholders are bound by position below.
                stmt = cn.prepareCall("{call keystore_at_log(?,?,?,?)}");

                // The parameter order must match the procedure: action code, user, keystore name,
                // description.
                stmt.setInt(1, action_type);
                stmt.setString(2, user);
                stmt.setString(3, keystore_name);
                stmt.setString(4, description);
                stmt.execute();

                // Commit comes only after execute succeeds; if execute throws, the commit is
                // skipped but the finally block still releases the connection and statement.
                JdbcManager.commit(cn, stmt);
            } 
            finally
            {
                // Cleanup also runs when the connection could not be obtained, in which case cn
                // and stmt are still null.
                JdbcManager.cleanup(cn, stmt);
            }
        } 
        catch (SQLException sql_e)
        {                  
            // The exception is recorded and not thrown again, so the keystore operation that
            // called audit still returns normally even when no audit row was written.
            EventRecorder.recordEvent(sql_e);
        }
    }
        
};
