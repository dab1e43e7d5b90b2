package belvidor.realtime.sdk.security;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.BPWC1;
import belvidor.realtime.sdk.util.BPWC2;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.IOperation;
import belvidor.realtime.sdk.util.PWC1;
import belvidor.realtime.sdk.util.PWC2;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class KeyStoreManager
{
    private static final String PASSWORD_FILE_SUFFIX = "_pw";
    private static final String REALTIME_DIR = "realtime";
    private static final String KEYSTORE_DIR = "keystore";
    private static final String BACKUP_DIR = "backup";

    static private int password_change_state = 0;
    static private Hashtable<String, char[]> password_cache = new Hashtable<String, char[]>();
    static private Hashtable<String, String> keystore_pw_file_lookup = new Hashtable<String, String>();

    static private Object password_change_mutex = new Object();
    static private Hashtable<TranAuditKeyStore, KeyStoreTranState> ks_state = new Hashtable<TranAuditKeyStore, KeyStoreTranState>();
    static private Hashtable<TranAuditKeyStore, KeyStoreTranState> committed_ks_state = new Hashtable<TranAuditKeyStore, KeyStoreTranState>();

    static public class ResponseKeyStore
    {
        static public final String PASSWORD = "PASSWORD";
        static public final String PRIVATE_KEY = "PRIVATE_KEY";
        static public final String TRUSTED_CERTIFICATE = "TRUSTED_CERTIFICATE";
        static public final String KEYSTORE_NAME = "response_keystore";
    }
    
    static public class BelvidorKeyStore
    {
        static public final String NAME = "belvidor.ks";
        static public final String PW_NAME = "realtime.ks_pw";
        static public final String SALT_ALIAS = "BelvidorHashSalt";
        static public final String KEY_PREFIX = "BelvidorKey";
    }

    static public class BindingsKeyStore
    {
        static public final String NAME = "ds_bind_file.ks";
        static public final String PW_NAME = NAME + PASSWORD_FILE_SUFFIX;
        static public final String BINDINGS_ALIAS = "BelvidorDataSourceBindingsKey";
    }
    
    static public class LicenseKeyStore
    {
        static public final String NAME = "belvidor_license_public.ks";
        static public final String PUBLIC_KEY_NAME = "Belvidor License Public Key";
    }

    static public class IAIKProvider
    {
        static public final String CLASS_NAME = "iaik.security.provider.IAIK";
        static public final String NAME = "IAIK";
        static public final String KEYSTORE_TYPE = "IAIKKeyStore";
        static public final String TRIPLE_DES_ECB_NOPADDING = "DESede/ECB/NoPadding";
        static public final String TRIPLE_DES = "DESede";
        static public final String AES_ECB_NOPADDING = "AES256/ECB/NoPadding";
        static public final String AES = "AES256";
    }

    @SuppressWarnings("serial")
    public static class InvalidKeyStoreEntryException extends Exception
    {
        public InvalidKeyStoreEntryException(String message, Throwable cause)
        {
            super(message, cause);
        }

        public InvalidKeyStoreEntryException(String message)
        {
            super(message);
        }
    }

    /**
     * Creates, loads (loading a null keystore results in the creation of a new
     * empty keystore) and returns an empty Belvidor wrapper Keystore.
     * 
     * @return belvidor Keystore.
     * @exception NoSuchProviderException when the provider doesn't exist.
     * @exception KeyStoreException when there is a problem constructing or
     *            loading the KeyStore.
     * @exception Exception when a new Provider cannot be initialized.
     */
    static public AuditKeyStore createEmptyKeyStore(String destination_path) throws NoSuchProviderException,
            KeyStoreException, Exception
    {
        AuditKeyStore new_belvidor_keystore = KeyStoreManager.getDefaultKeyStore(destination_path);
        // Loading with a null stream gives an empty keystore. No file at destination_path is read.
        new_belvidor_keystore.load(null, null);

        return new_belvidor_keystore;
    }

    /**
     * Loads a belvidor wrapper keystore from a file and returns the loaded keystore.
     * 
     * @param path the path and file name of the keystore.
     * @param password the password for the keystore.
     * @return the loaded belvidor keystore.
     * @exception KeyStoreException when there is a problem constructing or loading the KeyStore.
     * @exception Exception when a new Provider cannot be initialized or the keystore is corrupt.
     */
    static public AuditKeyStore loadKeyStore(String path, char[] password) throws Exception
    {
        FileInputStream keystore_io = null;

        AuditKeyStore keystore = null;

        try
        {
            keystore = KeyStoreManager.getDefaultKeyStore(path);
            keystore_io = new FileInputStream(path);
            keystore.load(keystore_io, password);
        }
        finally
        {
            if (keystore_io != null)
            {
                keystore_io.close();
            }
        }

        return keystore;
    }

    /**
     * Takes a key from the Belvidor keystore and adds it under the same alias
     * to the destination keystore.
     * 
     * @param alias the alias for the key in the new keystore
     * @param password the password for the key
     * @param destination_ks the keystore to export the key to
     * @exception InvalidKeyStoreEntryException if the key which is being exported does not exist.
     * @exception KeyStoreException any other keystore related exceptions.
     */
    static public void exportKeyToKeyStore(String alias, String password, AuditKeyStore destination_ks)
            throws KeyStoreException, InvalidKeyStoreEntryException
    {
        boolean valid_alias = true;

        try
        {
            AuditKeyStore belvidor_ks = KeyStoreManager.getDefaultKeyStore(KeyStoreManager
                    .getBelvidorKeyStorePathAndName());
            FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());

            belvidor_ks.load(belvidor_ks_io, KeyStoreManager.getMainKeyStorePassword());
            belvidor_ks_io.close();

            // The key is read with the main keystore password, and below it is stored in the
            // destination under the caller's password.
            Key key = belvidor_ks.getKey(alias, KeyStoreManager.getMainKeyStorePassword());

            if (key != null)
            {
                destination_ks.setKeyEntry(alias, key, password.toCharArray(), null);
            }
            else
            {
                valid_alias = false;
            }
        }
        catch (Exception e)
        {
            throw new KeyStoreException("Could not export key '" + alias
                    + "' from the Belvidor keystore to the destination keystore.", e);
        }

        // This is thrown outside the try, so a missing alias gives InvalidKeyStoreEntryException,
        // not a wrapped KeyStoreException.
        if (!valid_alias)
        {
            throw new InvalidKeyStoreEntryException("The key '" + alias + "' is not a valid keystore entry.");
        }
    }

    /**
     * Takes a certificate from the Belvidor keystore and adds it under the 
     * same alias to the destination keystore.
     * 
     * @param alias the alias for the certificate in the new keystore
     * @param destination_ks the keystore to export the certificate to
     * @exception InvalidKeyStoreEntryException if the certificate which is being exported does not exist.
     * @exception KeyStoreException any other keystore related exceptions.
     */
    static public void exportCertificateToKeyStore(String alias, AuditKeyStore destination_ks)
            throws KeyStoreException, InvalidKeyStoreEntryException
    {
        boolean valid_alias = true;

        try
        {
            AuditKeyStore belvidor_ks = KeyStoreManager.getDefaultKeyStore(KeyStoreManager
                    .getBelvidorKeyStorePathAndName());
            FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());

            belvidor_ks.load(belvidor_ks_io, KeyStoreManager.getMainKeyStorePassword());
            belvidor_ks_io.close();

            Certificate cert = belvidor_ks.getCertificate(alias);

            if (cert != null)
            {
                destination_ks.setCertificateEntry(alias, cert);
            }
            else
            {
                valid_alias = false;
            }
        }
        catch (Exception e)
        {
            throw new KeyStoreException("Could not export certificate '" + alias
                    + "' from the Belvidor keystore to the destination keystore.", e);
        }

        if (!valid_alias)
        {
            throw new InvalidKeyStoreEntryException("The certificate '" + alias + "' is not a valid keystore entry.");
        }
    }

    /**
     * Takes a key and entire certificate chain from the Belvidor keystore 
     * and adds the entry under the same alias to the destination keystore.
     * 
     * @param alias the alias for the key in the new keystore
     * @param password the password for the key
     * @param destination_ks the keystore to export the key and certificate chain to
     * @exception InvalidKeyStoreEntryException if the key which is being exported does not exist.
     * @exception KeyStoreException any other keystore related exceptions.
     */
    static public void exportKeyAndCertificateToKeyStore(String alias, String password, AuditKeyStore destination_ks)
            throws KeyStoreException, InvalidKeyStoreEntryException
    {
        boolean valid_alias = true;

        try
        {
            AuditKeyStore belvidor_ks = KeyStoreManager.getDefaultKeyStore(KeyStoreManager
                    .getBelvidorKeyStorePathAndName());
            FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());

            belvidor_ks.load(belvidor_ks_io, KeyStoreManager.getMainKeyStorePassword());
            belvidor_ks_io.close();

            PrivateKey private_key = (PrivateKey) belvidor_ks.getKey(alias, KeyStoreManager.getMainKeyStorePassword());
            Certificate[] chain = belvidor_ks.getCertificateChain(alias);

            // Both the private key and its chain must be present. A key without a chain counts as
            // an invalid entry.
            if ((private_key != null) && (chain != null))
            {
                destination_ks.setKeyEntry(alias, private_key, password.toCharArray(), chain);
            }
            else
            {
                valid_alias = false;
            }
        }
        catch (Exception e)
        {
            throw new KeyStoreException("Could not export private key and certificate chain '" + alias
                    + "' from the Belvidor keystore to destination keystore.", e);
        }

        if (!valid_alias)
        {
            throw new InvalidKeyStoreEntryException("The key/certificate '" + alias + "' is not a valid keystore entry.");
        }
    }

    /**
     * Imports a certificate with all of its certificate chain from the 
     * source keystore into the Belvidor keystore.
     * 
     * @param alias the alias for the certificate (and chain) to be 
     *                   imported from the source keystore
     * @param source_ks the keystore to import the key and certificate 
     *                   chain from into the Belvidor keystore
     * @param key_password the password for the private key being imported
     *                   or null if only the certificate is being imported
     * @exception KeyStoreException any keystore related exceptions.
     */
    static public void importCertificateFromKeyStore(String alias, AuditKeyStore source_ks, String key_password,
            IOperation operation) throws KeyStoreException
    {
        TranAuditKeyStore belvidor_ks = null;

        try
        {
            // Holding a transactional keystore blocks a second acquisition of the same file until
            // cleanup runs in finally.
            belvidor_ks = KeyStoreManager.getInitializedDefaultTransactionKeyStore("belvidor.ks");

            FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());
            belvidor_ks.load(belvidor_ks_io, KeyStoreManager.getMainKeyStorePassword());
            belvidor_ks_io.close();

            Certificate cert = source_ks.getCertificate(alias);
            Certificate[] chain = source_ks.getCertificateChain(alias);

            if (chain != null)
            {
                // A certificate chain means a key entry. The private key is stored again under the
                // main keystore password, not under key_password. key_password must not be null
                // here.
                Key private_key = source_ks.getKey(alias, key_password.toCharArray());

                if (!(private_key instanceof PrivateKey))
                {
                    throw new Exception("Invalid key: expected a private key");
                }

                // The import requires a private key. Any other key type makes the whole import
                // fail.
                belvidor_ks.setKeyEntry(alias, private_key, KeyStoreManager.getMainKeyStorePassword(), chain);
            }
            else if (cert != null)
            {
                belvidor_ks.setCertificateEntry(alias, cert);
            }
            else
            {
                throw new Exception("The certificate '" + alias + "' does not exist");
            }
            
            // The commit comes before the operation. If the operation throws, revert clears the
            // commit and cleanup in finally restores the backup.
            commit(belvidor_ks);
            if (operation != null)
            {
                operation.performOperation(null);
            }
        }
        catch (Exception e)
        {
            if(belvidor_ks != null)
            {
                revert(belvidor_ks);
            }
            throw new KeyStoreException("Could not import certificate '" + alias + "' to the Belvidor keystore.", e);
        }
        finally
        {
            if (belvidor_ks != null)
            {
                cleanup(belvidor_ks);
            }
        }
    }

    /**
     * Imports a key from the source keystore into the Belvidor keystore.
     * 
     * @param alias the alias for the key to be imported from the source keystore
     * @param source_ks the keystore to import the key from into the Belvidor keystore
     * @param key_password the password for the key being imported
     * @exception KeyStoreException any keystore related exceptions.
     */
    static public void importKeyFromKeyStore(String alias, AuditKeyStore source_ks, String key_password,
            IOperation operation) throws KeyStoreException
    {
        TranAuditKeyStore belvidor_ks = null;

        try
        {
            belvidor_ks = KeyStoreManager.getInitializedDefaultTransactionKeyStore("belvidor.ks");

            FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());
            belvidor_ks.load(belvidor_ks_io, KeyStoreManager.getMainKeyStorePassword());
            belvidor_ks_io.close();

            Key key = source_ks.getKey(alias, key_password.toCharArray());

            if (key != null)
            {
                belvidor_ks.setKeyEntry(alias, key, KeyStoreManager.getMainKeyStorePassword(), null);
            }
            else
            {
                throw new Exception("The key '" + alias + "' does not exist");
            }

            commit(belvidor_ks);
            if (operation != null)
            {
                operation.performOperation(null);
            }
        }
        catch (Exception e)
        {
            if(belvidor_ks != null)
            {
                revert(belvidor_ks);
            }
            throw new KeyStoreException("Could not import key '" + alias + "' to the Belvidor keystore.", e);
        }
        finally
        {
            if (belvidor_ks != null)
            {
                cleanup(belvidor_ks);
            }
        }

    }

    static public void storeKeyStore(char[] password, AuditKeyStore new_belvidor_keystore, File dest)
            throws KeyStoreException, Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new_belvidor_keystore.store(baos, password);
        FileOutputStream fos = new FileOutputStream(dest);
        try
        {
            fos.write(baos.toByteArray());
        }
        finally
        {
            fos.close();
        }
    }

    static public char[] getMainKeyStorePassword() throws Exception
    {
        return getKeyStorePassword(BelvidorKeyStore.NAME);
    }

    static public char[] getBindingsKeyStorePassword() throws Exception
    {
        return getKeyStorePassword(BindingsKeyStore.NAME);
    }

    static public char[] getKeyStorePassword(String keystore_name) throws Exception
    {
        // The unsynchronized read is a fast path. On a miss the password is rebuilt under the
        // mutex. Two threads may both rebuild it, and they get the same value.
        char[] password = password_cache.get(keystore_name);
        if (password == null)
        {
            synchronized (password_change_mutex)
            {
                password = constructKeyStorePassword(keystore_name);
                password_cache.put(keystore_name, password);
            }
        }

        // Retrieval of the bindings keystore password is not audited.
        if (!BindingsKeyStore.NAME.equals(keystore_name))   
        {
            initialiseDefaultProvider();
            // The audit needs the default provider registered, so it is added to Security before
            // the wrapper keystore is built. The bindings keystore is skipped.
            getDefaultKeyStore(keystore_name).audit(3,
                    "The password for the keystore was retrieved.");
        }
        return password;
    }

    static public AuditKeyStore getKeyStore(String keystore_type, String provider, String keystore_name)
            throws NoSuchProviderException, KeyStoreException
    {
        KeyStore ks = KeyStore.getInstance(keystore_type, provider);
        return new AuditKeyStore(ks, keystore_name);
    }

    static public TranAuditKeyStore getInitializedTransactionKeyStore(String keystore_type, String provider,
            String keystore_name, String keystore_path) throws NoSuchProviderException, KeyStoreException
    {
        if (keystore_name == null)
        {
            throw new KeyStoreException("Unable to create Keystore 'null'");
        }

        if (keystore_path == null)
        {
            keystore_path = constructKeyStorePath(keystore_name);
        }

        // Only one transaction per keystore file may be open at a time. A match is found by
        // resolved path, not by name, so two names that point to the same file also collide.
        for (KeyStoreTranState tran_state : ks_state.values())
        {
            if (tran_state.getPath().equals(keystore_path))
            {
                throw new KeyStoreException("Attempted to acquire a second instance of KeyStore '" + keystore_name + "'.");
            }
        }

        File backup_keystore = null;
        KeyStoreTranState state_container = null;
        TranAuditKeyStore keystore = null;

        try
        {
            KeyStore ks = KeyStore.getInstance(keystore_type, provider);
            keystore = new TranAuditKeyStore(ks, keystore_name);

            FileInputStream fis = new FileInputStream(keystore_path);
            keystore.load(fis, getKeyStorePassword(keystore_name));
            fis.close();

            // The file name built here has to match the KeyStoreBackupFilter pattern: name, "_",
            // timestamp, "_", then the temp-file suffix. checkKeyStoreState depends on this to
            // find the backup.
            String time_stamp = new DateTime().get("_yyyy.MM.dd-HH.mm.ss_");
            backup_keystore = File.createTempFile(keystore_name + time_stamp, null,
                    new File(constructBackupKeyStoreFolderPath()));
            Shell.copyFile(new File(keystore_path), backup_keystore, null);

            state_container = new KeyStoreTranState(keystore_name, keystore_path, backup_keystore.getName());
        }
        catch (Exception e)
        {
            // On failure the backup is deleted and nothing is registered in ks_state, so a later
            // attempt on the same path is not blocked.
            if (backup_keystore != null)
            {
                backup_keystore.delete();
            }
            throw new KeyStoreException("Unable to retrieve Transactional KeyStore '" + keystore_name + "'", e);
        }

        // The keystore is registered only after its backup exists. commit, revert and cleanup look
        // up this entry and do nothing for keystores that are not registered.
        ks_state.put(keystore, state_container);
        return keystore;
    }

    /**
     * Returns a belvidor wrapper keystore.
     * 
     * @param provider the provider
     * @param keystore_name the file name of the keystore
     * @return the belvidor keystore.
     * @exception NoSuchProviderException when the provider doesn't exist.
     * @exception KeyStoreException when there is a problem constructing the KeyStore.
     */
    static public AuditKeyStore getDefaultTypeKeyStore(String provider, String keystore_name)
            throws NoSuchProviderException, KeyStoreException
    {
        return getKeyStore(IAIKProvider.KEYSTORE_TYPE, provider, keystore_name);
    }

    /**
     * Returns a belvidor wrapper keystore using the default keystore type and provider.
     * Will not initialise provider.
     * 
     * @param keystore_name the file name of the keystore
     * @return the belvidor keystore.
     * @exception NoSuchProviderException when the provider doesn't exist.
     * @exception KeyStoreException when there is a problem constructing the KeyStore.
     */
    static public AuditKeyStore getDefaultKeyStore(String keystore_name) throws NoSuchProviderException,
            KeyStoreException
    {
        return getKeyStore(IAIKProvider.KEYSTORE_TYPE, IAIKProvider.NAME, keystore_name);
    }

    /**
     * Returns a belvidor transactional keystore from the default keystore folder using the default keystore type and
     * provider. Will not initialise provider.
     * 
     * @param keystore_name the file name of the keystore
     * @return the loaded belvidor transactional keystore.
     * @exception NoSuchProviderException when the provider doesn't exist.
     * @exception KeyStoreException when there is a problem constructing or loading the KeyStore.
     */
    static public TranAuditKeyStore getInitializedDefaultTransactionKeyStore(String keystore_name)
            throws NoSuchProviderException, KeyStoreException
    {
        return getInitializedTransactionKeyStore(IAIKProvider.KEYSTORE_TYPE, IAIKProvider.NAME, keystore_name, null);
    }

    static public TranAuditKeyStore getInitializedDefaultTransactionKeyStore(String keystore_name, String keystore_path)
            throws NoSuchProviderException, KeyStoreException
    {
        return getInitializedTransactionKeyStore(IAIKProvider.KEYSTORE_TYPE, IAIKProvider.NAME, keystore_name,
                keystore_path);
    }

    static public Provider initialiseProvider(String provider_class_name) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException
    {
        Provider provider = (Provider) Thread.currentThread().getContextClassLoader().loadClass(provider_class_name)
                .newInstance();
        Security.addProvider(provider);
        return provider;
    }

    static public Provider initialiseDefaultProvider() throws ClassNotFoundException, InstantiationException,
            IllegalAccessException
    {
        return initialiseProvider(IAIKProvider.CLASS_NAME);
    }

    static public String getBelvidorKeyStorePathAndName()
    {
        return getKeyStorePathAndName(BelvidorKeyStore.NAME);
    }

    static public String getBelvidorKeyStorePasswordPathAndName()
    {
        return getKeyStorePathAndName(BelvidorKeyStore.PW_NAME);
    }

    static public String getBindingsKeyStorePathAndName()
    {
        return getKeyStorePathAndName(BindingsKeyStore.NAME);
    }

    static public String getKeyStorePathAndName(String keystore_name)
    {
        return constructKeyStorePath(keystore_name);
    }

    static String getBackupKeyStorePathAndName(String backup_name)
    {
        return constructBackupKeyStorePath(backup_name);
    }

    static public String getKeyStorePasswordFilePathAndName(String keystore_name)
    {
        return constructKeyStorePasswordPath(keystore_name);
    }

    static public boolean changePassword(String new_password_part, String keystore_name) throws Exception
    {
        if (keystore_name == null || keystore_name.length() == 0)
        {
            return false;
        }

        File backup_password_file = null;
        File password_file = null;
        char[] new_file_password = null;

        if (new_password_part != null)
        {
            new_file_password = new_password_part.toCharArray();
        }

        char[] old_file_password = getPasswordPortionFromFile(keystore_name);

        String password_file_name = constructKeyStorePasswordPath(keystore_name);

        password_file = new File(password_file_name);

        char[] old_password = getKeyStorePassword(keystore_name);

        String full_keystore_name = getKeyStorePathAndName(keystore_name);

        if (!new File(full_keystore_name).exists())
        {
            return false;
        }

        String time_stamp = new DateTime().get("_yyyy.MM.dd-HH.mm.ss_");
        // This backup is separate from the "_old" copy made in applyPasswordChange. It is deleted
        // only on success, so after a failed change it is left in the backup folder.
        File backup_keystore = File.createTempFile(keystore_name + time_stamp, null, new File(
                constructBackupKeyStoreFolderPath()));
        Shell.copyFile(new File(full_keystore_name), backup_keystore, null);

        // Back up the password file only if one exists.
        if(password_file.exists())
        {
            backup_password_file = File.createTempFile(password_file.getName() + time_stamp, null, new File(
                constructBackupKeyStoreFolderPath()));
            Shell.copyFile(password_file, backup_password_file, null);
        }

        // The jar part stays the same and only the file part changes. A null new_password_part
        // gives a password that is the jar part alone.
        char[] new_password = combineKeyStorePassword(keystore_name, getPasswordPortionFromJar(keystore_name), new_file_password);

        // Clean up any temporary files left by previous failed key stores.
        cleanFile(new File(full_keystore_name + "_tmp"), "an existing temporary keystore file.");

        boolean pwd_changed_successfully = false;
        // This holds the same mutex as getKeyStorePassword, so no password is rebuilt and cached
        // while the keystore and its password file are being swapped.
        synchronized (password_change_mutex)
        {
        	AuditKeyStore ks = getDefaultKeyStore(keystore_name);
            FileInputStream fis = new FileInputStream(full_keystore_name);
            ks.load(fis, old_password);
            fis.close();

            // Each key entry is encrypted under the keystore password. Keys must be re-set under
            // the new password before storing, or they could not be recovered afterwards.
            updateKeys(ks, old_password, new_password);

            // The new keystore is written to "_tmp" first, so the live file is untouched until
            // applyPasswordChange swaps it in.
            storeKeyStore(new_password, ks, new File(full_keystore_name + "_tmp"));

            try
            {
                applyPasswordChange(keystore_name, full_keystore_name, password_file_name, old_password, new_file_password);
                pwd_changed_successfully = true;
            }
            catch (Exception e)
            {
                pwd_changed_successfully = false;
            }

            if (!pwd_changed_successfully)
            {
                try
                {
                    rollbackPasswordChange(keystore_name, full_keystore_name, password_file_name, old_file_password);
                }
                catch (Exception e)
                {

                }

                // The cached password is kept, because the rollback restores the old password.
                return false;
            }
            
            // The cache is cleared only after success, so the next getKeyStorePassword rebuilds
            // the password from the new file part.
            password_cache.remove(keystore_name);
        }

        if (pwd_changed_successfully)
        {
            backup_keystore.delete();
            if (backup_password_file != null && backup_password_file.exists())
            {
                backup_password_file.delete();
            }
        }

        return true;
    }

    public static void clearKeyStorePasswordCache()
    {
        password_cache.clear();
    }

    static public void commit(TranAuditKeyStore keystore) throws KeyStoreException
    {
        if(keystore == null)
        {
            return;
        }
        
        KeyStoreTranState ksts = ks_state.get(keystore);
        if (ksts != null)
        {
            ksts.commitKeyStore(keystore);
            // Marking the keystore as committed is what makes cleanup discard the backup instead
            // of restoring it.
            committed_ks_state.put(keystore, ksts);
        }
    }

    static public void cleanup(TranAuditKeyStore keystore) throws KeyStoreException
    {
        if(keystore == null)
        {
            return;
        }
        
        // Removing the entry ends the transaction whatever the result, so the path can be acquired
        // again.
        KeyStoreTranState ksts = ks_state.remove(keystore);
        if (ksts != null)
        {
            // A keystore that was never committed, or was reverted after commit, is rolled back to
            // the transaction start, and its file is restored from the backup.
            if(!committed_ks_state.containsKey(keystore))
            {
                keystore.rollback(ksts.getStartDate());
                ksts.restoreBackup();
            }
            else
            {
                committed_ks_state.remove(keystore);
                ksts.removeBackup();
            }
        }
    }

    static public void revert(TranAuditKeyStore keystore)
    {
        if(keystore == null)
        {
            return;
        }
        
        KeyStoreTranState ksts = ks_state.get(keystore);
        if (ksts != null)
        {
            // Only the committed mark is cleared here. The actual restore happens later in
            // cleanup.
            committed_ks_state.remove(keystore);
        }
    }
    
    /**
     * Verifies whether a keystore is in a state that allows it to be opened.
     * Should the key store be discovered to be corrupted a XSoftwareFailure is thrown.
     * 
     * @param keystore_name the unique identifier for the key store.
     */
    static public void checkDefaultKeyStoreState(String keystore_name)
    {
        checkKeyStoreState(keystore_name, constructKeyStoreFolderPath());
    }
    
    /**
     * Verifies whether a keystore is in a state that allows it to be opened.
     * Should the key store be discovered to be corrupted a XSoftwareFailure is thrown.
     * 
     * @param keystore_name the unique identifier for the key store.
     * @param keystore_folder the folder where the keystore resides.
     */
    static public void checkKeyStoreState(String keystore_name, String keystore_folder)
    {
        String keystore_path = Shell.joinPaths(keystore_folder, keystore_name);
        File keystore = new File(keystore_path);

        if (keystore.exists())
        {
            // An existing file of zero length is taken as an interrupted write. A missing file is
            // left alone.
            if (keystore.length() == 0)
            {
                /* A 0 sized keystore is only restored when a single backup of it exists. */

                KeyStoreBackupFilter backup_filter = new KeyStoreBackupFilter(keystore_name);
                String backup_folder = constructBackupKeyStoreFolderPath();
                File directory = new File(backup_folder);

                // The listing is used only to drive the filter's counters. The returned array is
                // ignored.
                directory.listFiles(backup_filter);
                if (!backup_filter.encounteredBackup())
                {
                    /* No backup so this is ok. */
                    return;
                }
                else if (backup_filter.getNumberOfBackups() > 1)
                {
                    throw new XSoftwareFailure("Failed to automatically recover corrupted KeyStore '" + keystore_name
                            + "' as multiple KeyStore backup file candidates are present in '" + backup_folder + "'. "
                            + "Manual recovery is required.");
                }

                /* Replace the file and rollback */
                String backup_keystore_path = Shell.joinPaths(backup_folder, backup_filter.getBackupName());
                try
                {
                    File backup_keystore = new File(backup_keystore_path);
                    Shell.copyFile(backup_keystore, new File(keystore_path), null);
                    backup_keystore.delete();
                    // The backup date from the file name is used as the rollback point for the
                    // transaction's recorded changes.
                    new TranAuditKeyStore(null, keystore_name).rollback(backup_filter.getBackupDate());
                }
                catch (IOException e)
                {
                    throw new XSoftwareFailure("Failed to automatically recover corrupted KeyStore '" + keystore_name
                            + "'. Unable to restore KeyStore backup file '" + backup_keystore_path + "'. "
                            + "Manual recovery is required.");
                }
            }
        }
    }

    private static String constructKeyStorePath(String keystore_name)
    {
        return Shell.joinPaths(constructKeyStoreFolderPath(), keystore_name);
    }

    private static String constructBackupKeyStorePath(String backup_name)
    {
        return Shell.joinPaths(constructBackupKeyStoreFolderPath(), backup_name);
    }

    private static String constructKeyStoreFolderPath()
    {
        return Shell.joinPaths(Shell.getBelvidorDirectory(), REALTIME_DIR, KEYSTORE_DIR);
    }

    private static String constructBackupKeyStoreFolderPath()
    {
        return Shell.joinPaths(constructKeyStoreFolderPath(), BACKUP_DIR);
    }

    private static String constructKeyStorePasswordPath(String keystore_name)
    {
        String keystore_pw_name;

        // The lookup is filled lazily on first use. Names that are not in it fall back to the name
        // plus "_pw".
        if (keystore_pw_file_lookup.isEmpty())
        {
            populatekeystorePWFileLookup();
        }

        keystore_pw_name = keystore_pw_file_lookup.get(keystore_name);

        
        if (keystore_pw_name == null)
        {
            keystore_pw_name = keystore_name + PASSWORD_FILE_SUFFIX;
        }

        return Shell.joinPaths(Shell.getBelvidorDirectory(), REALTIME_DIR, KEYSTORE_DIR, keystore_pw_name);
    }

    static private char[] constructKeyStorePassword(String keystore_name) throws IOException, FileNotFoundException
    {
        char[] jar_password = getPasswordPortionFromJar(keystore_name);
        char[] file_portion = getPasswordPortionFromFile(keystore_name);
        char[] full_password = combineKeyStorePassword(keystore_name, jar_password, file_portion);
        return full_password;
    }

    static private char[] getPasswordPortionFromFile(String keystore_name) throws IOException, FileNotFoundException
    {
        String password_file_name = constructKeyStorePasswordPath(keystore_name);
        String password = null;
        char[] file_password = null;
        File password_file = new File(password_file_name);

        if (password_file.exists())
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(password_file)));
            // Only the first line is read, so line breaks are never part of the file part.
            password = br.readLine();
            br.close();
        }

        // A missing file, or an empty one, gives null. The password is then the jar part alone.
        if (password != null)
        {
            file_password = password.toCharArray();
        }

        return file_password;
    }

    static private char[] getPasswordPortionFromJar(String keystore_name)
    {
        char[] combined_password = null;
        char[] pw1;
        char[] pw2;

        if (BindingsKeyStore.NAME.equals(keystore_name))
        {
            pw1 = BPWC1.getValue();
            pw2 = BPWC2.getValue();
        }
        else
        {
            pw1 = PWC1.getValue();
            pw2 = PWC2.getValue();
        }

        // The jar part is pw1 followed by pw2. The bindings keystore uses its own pair.
        combined_password = new char[pw1.length + pw2.length];
        System.arraycopy(pw1, 0, combined_password, 0, pw1.length);
        System.arraycopy(pw2, 0, combined_password, pw1.length, pw2.length);
        return combined_password;
    }

    static private char[] combineKeyStorePassword(String keystore_name, char[] jar_password, char[] file_password)
    {
        char[] constructed_password = null;

        if (file_password != null)
        {
            constructed_password = new char[jar_password.length + file_password.length];
            System.arraycopy(jar_password, 0, constructed_password, 0, jar_password.length);
            System.arraycopy(file_password, 0, constructed_password, jar_password.length, file_password.length);
        }
        else
        {
            // With no file part, the jar array itself is returned, not a copy.
            constructed_password = jar_password;
        }

        return constructed_password;
    }

    static private void updateKeys(AuditKeyStore ks, char[] old_password, char[] new_password)
            throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException
    {
        Enumeration<String> en = ks.aliases();

        while (en.hasMoreElements())
        {
            String curr_alias = en.nextElement();
            if (ks.isKeyEntry(curr_alias))
            {
                Key curr_key = ks.getKey(curr_alias, old_password);
                ks.setKeyEntry(curr_alias, curr_key, new_password, ks.getCertificateChain(curr_alias));
            }
        }
    }

    static private boolean applyPasswordChange(String keystore_name, String full_keystore_name,
            String password_file_name, char[] old_password, char[] new_password) throws IOException, XSoftwareFailure
    {
        // The state written here is what rollbackPasswordChange reads to decide how much to undo.
        password_change_state = PasswordChangeState.INIT;

        File new_file = new File(full_keystore_name + "_tmp");
        File old_file = new File(full_keystore_name + "_old");

        cleanFile(old_file, "an existing backup keystore file");
        File current_file = new File(full_keystore_name);
        Shell.copyFile(current_file, old_file, null);
        // From here on the live keystore is being replaced, so any later failure, the copy below
        // included, has to restore the "_old" copy.
        password_change_state = PasswordChangeState.REPLACED_KEYSTORE;
        // Between this delete and the next copy no keystore file exists under the live name. A
        // crash here leaves only the "_old" and "_tmp" copies.
        current_file.delete();

        Shell.copyFile(new_file, current_file, null);

        File password_file = new File(password_file_name);
        if (new_password != null)
        {
            if (!password_file.exists())
            {
                if (!password_file.createNewFile())
                {
                    throw new XSoftwareFailure("Could not create the password file.");
                }
            }

            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(password_file)));
            bw.write(new_password);
            // The state is set before the writer is closed. If close fails, the rollback still
            // rewrites the password file.
            password_change_state = PasswordChangeState.CHANGED_IN_FILE;
            bw.close();
        }
        else
        {
            if (password_file.exists())
            {
                if (!password_file.delete())
                {
                    throw new XSoftwareFailure("Could not remove the password file.");
                }
            }
        }

        // Reset so that a later failed change on another keystore does not roll back steps that
        // this successful change left.
        password_change_state = PasswordChangeState.INIT;

        new_file.delete();
        // These are deleted only after every step has succeeded, because the rollback needs the
        // "_old" copy.
        old_file.delete();

        return true;
    }

    static private void rollbackPasswordChange(String keystore_name, String full_keystore_name,
            String password_file_name, char[] old_password) throws IOException, FileNotFoundException
    {
        File current_file = new File(full_keystore_name);

        /* Note that we intentionally use case without break statement. */
        switch (password_change_state)
        {
            case PasswordChangeState.INIT:
                return;
            case PasswordChangeState.CHANGED_IN_FILE:
                File password_file = new File(password_file_name);
                // When old_password is null the file is left as written. The keystore is still
                // restored below.
                if (password_file.exists() && old_password != null)
                {
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(password_file)));
                    bw.write(old_password);
                    bw.close();
                }
            case PasswordChangeState.REPLACED_KEYSTORE:
                File old_file = new File(full_keystore_name + "_old");
                current_file.delete();
                // The "_old" copy was written by applyPasswordChange before the live keystore was
                // deleted, so this restores the keystore contents from before the change.
                Shell.copyFile(old_file, current_file, null);
                break;
        }
    }

    static private void cleanFile(File file, String file_descr) throws XSoftwareFailure
    {
        if (file.exists())
        {
            if (!file.delete())
            {
                throw new XSoftwareFailure("Could not delete " + file_descr + ".");
            }
        }
    }

    static private void populatekeystorePWFileLookup()
    {
        keystore_pw_file_lookup.put(BelvidorKeyStore.NAME, BelvidorKeyStore.PW_NAME);
        keystore_pw_file_lookup.put(BindingsKeyStore.NAME, BindingsKeyStore.PW_NAME);
    }

    static private class PasswordChangeState
    {
        static public final int INIT = 0;
        static public final int REPLACED_KEYSTORE = 1;
        static public final int CHANGED_IN_FILE = 2;
    }

    /**
     * Implementation of the FilenameFilter interface. Used in determining if
     * there is a KeyStore backup in the specified directory.
     */
    static private class KeyStoreBackupFilter implements FilenameFilter
    {
        private DateTime backup_date = null;
        private String keystore_name = null;
        private String backup_name = null;
        private int backup_count = 0;

        public KeyStoreBackupFilter(String keystore_name)
        {
            this.keystore_name = keystore_name;
        }

        public DateTime getBackupDate()
        {
            return backup_date;
        }

        public boolean encounteredBackup()
        {
            return backup_count != 0;
        }

        public int getNumberOfBackups()
        {
            return backup_count;
        }

        public String getBackupName()
        {
            return backup_name;
        }

        public boolean accept(File dir, String name)
        {
            // Backup names are the keystore name, a time stamp and the temporary file suffix.
            Pattern pattern = Pattern.compile("^(\\Q"+keystore_name+"\\E)_(\\d{4}\\.\\d{2}\\.\\d{2}-\\d{2}\\.\\d{2}\\.\\d{2})_(\\d*\\.tmp)$");
            Matcher matcher = pattern.matcher(name);
            
            if (matcher.find())
            {
                try
                {
                    // A name that matches the pattern but has a date that cannot be parsed is not
                    // counted as a backup.
                    backup_date = new DateTime("yyyy.MM.dd-HH.mm.ss", matcher.group(2));
                    backup_name = name;
                    // Each accepted name replaces backup_name and backup_date. They are used only
                    // when exactly one backup matched.
                    backup_count++;
                    return true;
                }
                catch (ParseException e)
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
    }
    
    static public void storeBindingsKey(Key key, boolean overwrite) throws Exception
    {
        initialiseDefaultProvider();
        
        String key_store_path = KeyStoreManager.getBindingsKeyStorePathAndName();
        KeyStore ks = KeyStore.getInstance(IAIKProvider.KEYSTORE_TYPE, IAIKProvider.NAME);        
        FileInputStream fis = new FileInputStream(key_store_path);
        try
        {
            ks.load(fis, KeyStoreManager.getBindingsKeyStorePassword());
        }
        finally
        {
            fis.close();
        }

        String KEY_ALIAS = BindingsKeyStore.BINDINGS_ALIAS;
        if(ks.containsAlias(KEY_ALIAS))
        {
            if(!overwrite)
            {
                throw new Exception("A key with the alias \"" + KEY_ALIAS + "\" already exists. Each key must have a "
                        + "unique alias.");
            }
            // The existing entry is removed before the new key is set, and only when overwrite is
            // true.
            ks.deleteEntry(KEY_ALIAS);
        }
        ks.setKeyEntry(KEY_ALIAS, key, KeyStoreManager.getBindingsKeyStorePassword(), null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ks.store(baos, KeyStoreManager.getBindingsKeyStorePassword());
        FileOutputStream fos = new FileOutputStream(key_store_path);
        try
        {
            fos.write(baos.toByteArray());
        }
        finally
        {
            fos.close();
        }
    }
}
