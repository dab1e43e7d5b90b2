/*
 * Runs an interactive console tool over the Belvidor keystore file and the realtime PKI database
 * tables, and also provides export, import and validation routines that other code can call. The
 * menu methods load the keystore from KeyStoreManager's path with the main password, change it,
 * and store it back to the same file. Exports start by clearing WORKING_DIR. They then write the
 * chosen entries into extracted_keystore.ks there under a package password, add the matching
 * database rows as CSV records and metadata to a KeystoreExportPackage, and call packageKepFile to
 * write the .kep into EXPORT_DIR. Imports run the other way: KeystoreExportPackage.read unpacks
 * into WORKING_DIR, then importCertificates and importKeys copy the entries while IOperation
 * callbacks write the database rows. The hex entry helpers share the hex_chars table, which is
 * filled at class load.
 */
package belvidor.realtime.sdk.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.ipc.CryptoAlgorithm;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.AuditKeyStore;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.security.TranAuditKeyStore;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Console utility and shared helpers for the Belvidor keystore. It loads, generates, deletes,
 * exports and imports keys and certificates, packages them as KeyStore Export Package (.kep)
 * files, and changes keystore passwords.
 */
public class KeyStoreUtils
{

    /**
     * Codes stored as the entry type of KEP metadata. importKeystore and validateKeystore treat
     * any other value as an error, and the import menus use it to pick out certificates or keys.
     */
    public static class KepEntryType
    {
        public static final int KEY = 1;
        public static final int CERTIFICATE = 2;
    }

    /**
     * Certificate subtypes, used both as KEP metadata subtypes and to choose the database table
     * and CSV file. EXTERNAL_LEGACY_CERTIFICATE marks an external certificate whose hardware_based
     * column is SQL NULL. Such a certificate is kept only in the database and is never written to
     * or read from a keystore in this class.
     */
    public static class CertificateType {
      public static final int ROOT_CERTIFICATE = 1;
      public static final int LOCAL_CERTIFICATE = 2;
      public static final int EXTERNAL_CERTIFICATE = 3;
      public static final int EXTERNAL_LEGACY_CERTIFICATE = 4;
    }

    /**
     * A DATA_ENCRYPTION_KEY is a BelvidorKey<n> alias with a matching pki_keys row. Every other
     * key is GENERAL_PURPOSE_KEY.
     */
    public static class KeyType {
      /**
       * These values are also written as KEP metadata subtypes, so changing them would break
       * packages that were already exported.
       */
      public static final int GENERAL_PURPOSE_KEY = 1;
      public static final int DATA_ENCRYPTION_KEY = 2;
    }
    
    /**
     *  Storage for valid hex password/key characters.
     */
    private static Hashtable<Character, Character> hex_chars = new Hashtable<Character, Character>(16);

    /**
     * Built once at class load from Shell.getBelvidorDirectory(). packageKepFile writes every .kep
     * file into this directory.
     */
    public static final String EXPORT_DIR =  Shell.getBelvidorDirectory() + File.separator + "realtime" +
                                                File.separator + "keystore" + File.separator + "export";
    
    /**
     * Scratch directory that holds extracted_keystore.ks while a package is built or read.
     * getDestinationExportKeystore reopens any keystore file already here, so each export and
     * import menu clears it first with clearWorkingDirectory.
     */
    public static final String WORKING_DIR =  Shell.getBelvidorDirectory() + File.separator + "realtime" + File.separator +
                                             "keystore" + File.separator + "working";
    
    /**
     * inputKepFilename uses this when an export filename is left blank, with the DateTime string
     * appended, so repeated default exports get distinct names.
     */
    private static final String DEFAULT_PACKAGE_FILENAME = "keystore_export_package";

    
    
    
    /**
     * Names of the CSV members inside a package, one per database table. The export methods add
     * records to them and the import and validation methods read them back.
     */
    static final String PKI_CA_ROOT_CERTS_FILE = "pki_ca_root_certs.csv";
    static final String PKI_LOCAL_CERTS_FILE = "pki_local_certs.csv";
    static final String PKI_EXTERNAL_CERTS_FILE = "pki_external_certs.csv";
    static final String CRYPTO_KEY_PAIRS_FILE = "crypto_pki_key_pairs.csv";
    static final String PKI_KEYS_FILE= "pki_keys.csv";

    
    /**
     * Fills hex_chars with the sixteen uppercase hex digits. isValidHex upper-cases its input
     * first, so lowercase a to f are accepted as well.
     */
    static
    {
        hex_chars.put (new Character('0'), new Character('0'));
        hex_chars.put (new Character('1'), new Character('1'));
        hex_chars.put (new Character('2'), new Character('2'));
        hex_chars.put (new Character('3'), new Character('3'));
        hex_chars.put (new Character('4'), new Character('4'));
        hex_chars.put (new Character('5'), new Character('5'));
        hex_chars.put (new Character('6'), new Character('6'));
        hex_chars.put (new Character('7'), new Character('7'));
        hex_chars.put (new Character('8'), new Character('8'));
        hex_chars.put (new Character('9'), new Character('9'));
        hex_chars.put (new Character('A'), new Character('A'));
        hex_chars.put (new Character('B'), new Character('B'));
        hex_chars.put (new Character('C'), new Character('C'));
        hex_chars.put (new Character('D'), new Character('D'));
        hex_chars.put (new Character('E'), new Character('E'));
        hex_chars.put (new Character('F'), new Character('F'));
    }

    
    /**
     *  This class is a utility class which provides an interface for 
     *  managing keys in the default keystore.
     *  
     *  Can be run with the following parameters
     *  -c generate a random password for the named keystore
     *  -r roll back the password of the named keystore
     */
    public static void main (String[] args) throws Exception
    {
        // Initialise the keystore manager to use the default provider.
        // This MUST be invoked BEFORE any other keystore methods/classes are initialised.
        KeyStoreManager.initialiseDefaultProvider();
        // check if no arguments passed
        if (args.length == 0)
        {
            // print header
            printHeader();
            // declare and set menu choice to dummy value
            int choice = 1;
            // continue displaying menu options until exit option is chosen
            while (choice != 14)
            {
                // array of the menu entries
                String[] options = new String[] {
                                                "Load Key",
                                                "Delete Key",
                                                "Import KeyStore",
                                                "Export KeyStore",
                                                "Validate KeyStore",
                                                "Change KeyStore Password",
                                                "Import Keys",
                                                "Export Key",
                                                "Export Keys according to prefix",
                                                "Import Certificates",
                                                "Export Certificate",
                                                "Generate Triple DES Key",
                                                "Generate AES-256 Key",
                                                "Exit"
                                               };
                // display the menu and get the users choice
                choice = KeyStoreUtils.displayOptions ("KeyStore Utils", options);
                // process the menu choice
                switch (choice)
                {
                    // Each case matches the 1-based position of the entry in options, so
                    // reordering the menu array means reordering these cases too.
                    case 1:
                        menuLoadKey();
                        break;
                    case 2:
                        menuDeleteKey();
                        break;
                    case 3:
                        menuImportKeyStore();
                        break;
                    case 4:
                        menuExportKeyStore();
                        break;
                    case 5:
                        menuValidateKeystore();
                        break;
                    case 6:
                        menuChangePassword();
                        break;
                    case 7:
                        menuImportKeys();
                        break;
                    case 8:
                        menuExportGeneralPurposeKey();
                        break;
                    case 9:
                        menuExportGeneralPurposeKeysWithPrefix();
                        break;
                    case 10:
                        menuImportCertificates();
                        break;
                    case 11:
                        menuExportCertificate();
                        break;
                    case 12:
                        menuGenerateKey("DESede");
                        break;
                    case 13:
                        menuGenerateKey("AES256");
                        break;
                    // Choice 14 (Exit) lands here, and the while condition then ends the loop.
                    // displayOptions only returns values from 1 to 14.
                    default:
                        break;
                }
            }
        }
        else if (args[0].equalsIgnoreCase("-c"))
        {
            // With -c and no keystore name, null is passed, and createPasswordFile reports that
            // instead of changing any password.
            createPasswordFile(args.length > 1 ? args[1] : null);
        }
        
        else if (args[0].equalsIgnoreCase("-r"))
        {
            // -r takes the keystore name from the second argument and passes it straight to
            // rollbackPasswordFile.
            rollbackPasswordFile(args[1]);
        }
        
        else
        {
            // Any other first argument is only reported, and main then returns without touching a
            // keystore.
            System.out.println ("Invalid argument [" + args[0] + "]");
        }
    }
    
    /**
     * Wraps KeyStoreManager.getMainKeyStorePassword so that callers get null, after a printed
     * stack trace, instead of an exception.
     */
    public static char[] getMainKeystorePassWord(){
        char[] password = null;
        try
        {
            password = KeyStoreManager.getMainKeyStorePassword();
        }
        catch (Exception e) { 
          System.out.println("Could not retrieve the main keystore password:");
          e.printStackTrace();
        }
        return password;
    }
    
    /**
     * Same wrapper as getMainKeystorePassWord, but for the bindings keystore password.
     */
    public static char[] getBindingsKeystorePassWord(){
        char[] password = null;
        try
        {
            password = KeyStoreManager.getBindingsKeyStorePassword();
        }
        catch (Exception e) { 
          System.out.println("Could not retrieve the bindings keystore password:");
          e.printStackTrace();
        }
        return password;
    }
    
    
    /**
     * Submenu loop. Choice 5 (Exit) has no case and ends the loop. Every other choice returns here
     * after its action, so several keys can be loaded in one visit.
     */
    private static void menuLoadKey() throws Exception
    {
        int choice = 1;
        
        while (choice != 5)
        {
            // array of the menu entries
            String[] options = new String[] {
                                            "Load Key Clear",
                                            "Load Key Components",
                                            "Load Triple DES Key",
                                            "Load AES-256 Key",
                                            "Exit",
                                           };

            choice = KeyStoreUtils.displayOptions ("Load Key", options);
            
            switch (choice) {
              case 1:
                  menuLoadKeyClear();
                  break;
              case 2:
                  menuLoadKeyComponents();
                  break;
              case 3:
                  menuLoadKeyForAlgorithm("DESede");
                  break;
              case 4:
                  menuLoadKeyForAlgorithm("AES256");
                  break;
            }
        } 
    }
    
    /**
     * Takes the whole key as one visible hex line, unlike the component and algorithm loaders, and
     * stores it with the algorithm name RAW under the main keystore password.
     */
    private static void menuLoadKeyClear() throws Exception
    {
        System.out.println ("---------- Load Key Clear ------------");

        // The instance is filled by the load call just below, and storeKeyStore at the end
        // overwrites the same file.
        AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
        
        FileInputStream fis = new FileInputStream (KeyStoreManager.getBelvidorKeyStorePathAndName());
        ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
        fis.close();
        
        String alias = readInputAsString ("Enter key alias");

        // Aliases must be unique. An existing alias stops the method before any key material is
        // typed, so no entry is ever overwritten here.
        if(ks.containsAlias(alias))
        {
            System.out.println();
            System.out.println("A key with the alias '"+ alias + "' already exists. Each key must have a unique alias.");
            return;
        }
        
        String hex_key = readInputAsString ("Enter hex representation of the key");
        // An empty line has to be rejected here, because isValidHex accepts an empty string: its
        // loop never runs.
        if (hex_key.length() == 0)
        {
            System.out.println();
            System.out.println ("Keys cannot be empty.");
            return;
        }
        // Every character must be in hex_chars after upper-casing. For example, 0a1B passes and 0G
        // fails.
        if(!isValidHex(hex_key.toUpperCase()))
        {
            System.out.println();
            System.out.println ("Keys must be entered as HEX characters.");
            return;
        }
        
        byte[] keyBytes = Transform.fromHexStringToHexData(hex_key.toUpperCase());
        
        // The entry records RAW rather than a cipher name, unlike menuLoadKeyForAlgorithm, which
        // stores DESede or AES256.
        Key key = new SecretKeySpec( keyBytes, "RAW");
        
        // The secret key entry is protected by the main keystore password itself and has no
        // certificate chain, so null is passed.
        ks.setKeyEntry(alias, key, KeyStoreManager.getMainKeyStorePassword(), null);

        // The keystore is written back to the file it was loaded from, using the main password
        // again.
        KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, new File(KeyStoreManager.getBelvidorKeyStorePathAndName()));
        
        System.out.println("Key '"+ alias + "' was stored.");
    }
    
    /**
     * Builds a key from two hidden hex halves, each typed twice. The user chooses the total length
     * in hex digits.
     */
    private static void menuLoadKeyComponents() throws Exception
    {
        System.out.println ("---------- Load Key Components ------------");

        AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
        
        FileInputStream fis = new FileInputStream (KeyStoreManager.getBelvidorKeyStorePathAndName());
        ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
        fis.close();
        
        String alias = readInputAsString ("Enter key alias");
        
        if(ks.containsAlias(alias))
        {
            System.out.println();
            System.out.println("A key with the alias '"+ alias + "' already exists. Each key must have a unique alias.");
            return;
        }
        
        // length counts the hex digits of the whole key, not bytes. For example, 32 means two
        // 16-digit parts, which give 16 key bytes.
        int length = readInputAsInt ("Enter key length (even number)");
        
        // Together these checks keep length / 2 a whole number of at least 1, so 2 is the smallest
        // length accepted.
        if ( length < 2 )
        {
            System.out.println ("The key length must be at least 2");
            return;
        }
        else if ( length % 2 != 0 )
        {
            System.out.println ("The key length must be an even number");
            return;
        }
        
        System.out.println ("The key components need to be entered in two parts,\n" +
                            "with each part needing to be entered twice for confirmation.\n" +
                            "Note that no feedback will be shown while the key is being entered.\n");
            
        // inputAndConfirmKeyPart prints the reason and returns null if the two entries differ,
        // have the wrong length or are not hex. The method then stops without storing anything.
        String hex_key_1 = inputAndConfirmKeyPart ("first", length / 2, "key");

        if(hex_key_1 == null) return;

        String hex_key_2 = inputAndConfirmKeyPart ("second", length / 2, "key");

        if(hex_key_2 == null) return;

        // The halves are joined before decoding, so the first part supplies the leading bytes of
        // the key.
        byte[] keyBytes = Convert.fromHexStringToHexData(hex_key_1 + hex_key_2);

        Key key = new SecretKeySpec(keyBytes, "RAW");
        
        ks.setKeyEntry(alias, key, KeyStoreManager.getMainKeyStorePassword(), null);

        KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, new File(KeyStoreManager.getBelvidorKeyStorePathAndName()));
        
        System.out.println("Key '"+ alias + "' was stored.");
    }

    /**
     * Any algorithm other than DESede is handled as AES-256 for the prompts and length, but the
     * algorithm string passed in is still the one stored on the key.
     */
    private static void menuLoadKeyForAlgorithm(String algorithm) throws Exception
    {
        String alg_name;
        // half_length is the number of hex digits per part. DESede gives 2 x 24 = 48 digits, which
        // is 24 bytes. AES256 gives 2 x 32 = 64 digits, which is 32 bytes.
        int half_length;

        if (algorithm.equals("DESede"))
        {
            alg_name = "Triple DES";
            // the parts of the Triple DES keys are entered as 24 hex characters each.
            half_length = 24;
        }
        else
        {
            alg_name = "AES-256";
            // the parts of the AES keys are entered as 32 hex characters each.
            half_length = 32;
        }
        
        System.out.println ("---------- Load Key " + alg_name + " ------------");

        AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");

        FileInputStream fis = new FileInputStream (KeyStoreManager.getBelvidorKeyStorePathAndName());
        ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
        fis.close();

        String alias = readInputAsString ("Enter key alias");

        if(ks.containsAlias(alias))
        {
            System.out.println();
            System.out.println("A key with the alias '"+ alias + "' already exists. Each key must have a unique alias.");
            return;
        }

        System.out.println ("The " + alg_name + " key needs to be entered in two parts,\n" +
                            "with each part needing to be entered twice for confirmation.\n" +
                            "Note that no feedback will be shown while the key is being entered.\n");

        String hex_key_1 = inputAndConfirmKeyPart ("first", half_length, alg_name + " key");

        if(hex_key_1 == null) return;

        String hex_key_2 = inputAndConfirmKeyPart ("second", half_length, alg_name + " key");

        if(hex_key_2 == null) return;

        // decoding
        byte[] keyBytes = Convert.fromHexStringToHexData(hex_key_1 + hex_key_2);
        
        // convert bytes into the corresponding key
        Key key = new SecretKeySpec(keyBytes, algorithm);

        // store the key in the keystore
        ks.setKeyEntry(alias, key, KeyStoreManager.getMainKeyStorePassword(), null);

        // write out the new key store
        KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, new File(KeyStoreManager.getBelvidorKeyStorePathAndName()));

        System.out.println("Key '"+ alias + "' was stored.");
    }

    /**
     * The algorithm string picks the banner and is passed unchanged to
     * CryptoAlgorithm.generateKey. A value other than DESede or AES256 prints no banner.
     */
    private static void menuGenerateKey(String algorithm) throws Exception
    {
        if (algorithm.equals("DESede"))
        {
            System.out.println ("---------- Generate Triple DES Key ------------");
        }
        else if (algorithm.equals("AES256"))
        {
            System.out.println ("---------- Generate AES-256 Key ------------");
        }
        
        AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");

        FileInputStream fis = new FileInputStream (KeyStoreManager.getBelvidorKeyStorePathAndName());
        ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
        fis.close();

        String alias = readInputAsString ("Enter key alias");

        // The alias is checked before generating, so a duplicate costs no key generation and
        // leaves the keystore file untouched.
        if(ks.containsAlias(alias))
        {
            System.out.println();
            System.out.println("A key with the alias '"+ alias + "' already exists. Each key must have a unique alias.");
            return;
        }

        SecretKey key = CryptoAlgorithm.getInstance().generateKey(algorithm);
        
        ks.setKeyEntry(alias, key, KeyStoreManager.getMainKeyStorePassword(), null);

        KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, new File(KeyStoreManager.getBelvidorKeyStorePathAndName()));

        System.out.println("Key '"+ alias + "' was stored.");
    }

    /**
     * Uses the transactional keystore from KeyStoreManager instead of loading the file.
     * deleteEntry changes it, commit persists the change, and cleanup in the finally block runs on
     * every exit path, including the early returns.
     */
    private static void menuDeleteKey() throws Exception
    {
        int del_key_choice = 0;
        int number_of_options = 0;
        boolean do_listing = true;
        ArrayList<String> aliases = null;
        ArrayList<String> del_options = new ArrayList<String>();
        String alias_to_del = null;
        String header = " ---------- Deleting key entry ----------\n\n\n "
                + "Note: Data dependencies will not be checked when deleting key entries.\n"
                + " Ensure there is no data dependent on a key before it is removed.\n"
                + " Refer to the Realtime Framework User Guide for more information.\n";

        // aliases() is called straight after this, so the instance returned here must already be
        // loaded.
        TranAuditKeyStore keystore = KeyStoreManager.getInitializedDefaultTransactionKeyStore("belvidor.ks");

        aliases = Collections.list(keystore.aliases());
        // Aliases starting with BelvidorKey or BelvidorHashSalt are never offered for deletion,
        // whatever follows the prefix.
        Pattern belvidor_key_entry_pattern = Pattern.compile("^(BelvidorKey|BelvidorHashSalt).*$");
        
        for (String alias : aliases)
        {
            // Only non-Belvidor secret key entries are offered for deletion.
            // Belvidor key entries must not be deleted from the UI.
            if(keystore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class) &&
                    !belvidor_key_entry_pattern.matcher(alias).matches())
            {
                del_options.add(alias);
            }
        }
        
        try
        {
            // When nothing qualifies, the method returns inside the try, so the finally block
            // still cleans up the keystore.
            if(del_options.isEmpty())
            {
                System.out.println (" There are no key entries available for deletion.");
                return;
            }
            
            // Sorting before adding Exit keeps Exit last, so its 1-based number equals
            // number_of_options. With three deletable aliases, Exit is 4.
            Collections.sort(del_options);
            del_options.add("Exit");
            number_of_options = del_options.size();

            while (do_listing)
            {
                // getChoice keeps the value between 1 and number_of_options, so the list index
                // computed below is always in range.
                del_key_choice = KeyStoreUtils.getChoice(1, number_of_options, header,
                                                         del_options.toArray(new String[number_of_options]));
                
                if (del_key_choice == number_of_options)
                {
                    return;
                }

                // Menu numbers are 1-based, so choice 1 maps to del_options.get(0).
                alias_to_del = del_options.get(del_key_choice - 1);

                String confirm = readInputAsString("You are about to permanently delete the key with alias '" +
                                                   alias_to_del + "'.\n Do you wish to continue? (Y/N)");

                // Any answer other than y shows the list again rather than leaving. Only a
                // confirmed deletion or Exit ends the loop.
                if (confirm.toLowerCase().equalsIgnoreCase("y"))
                {
                    // Deletion comes before commit. A KeyStoreException from either call is
                    // reported below, and cleanup still runs.
                    keystore.deleteEntry(alias_to_del);
                    KeyStoreManager.commit(keystore);
                    System.out.println("The key with alias '" + alias_to_del + "' was successfully deleted.");
                    do_listing = false;
                }
            }
        }
        catch (KeyStoreException e)
        {
            // Only KeyStoreException is handled here. Other exceptions propagate to the caller
            // after cleanup has run.
            System.out.println (" An error occurred whilst attempting to delete the key with alias '" + alias_to_del +
                                "'. Please check the Event Log for more information.");
            return;
        }
        finally
        {
            KeyStoreManager.cleanup(keystore);            
        }
    }
    
    
    /**
     * Checks if the supplied filename is valid on the current system.
     * @param file_name Filename without extention.
     * @return True if the filename is valid. False otherwise.
     */
    private static boolean validateFilename(String file_name)
    {
      File test_file = new File(file_name);
      
      try {
        // getCanonicalPath throws IOException for names the file system cannot resolve. The path
        // it returns is discarded and no file is created.
        test_file.getCanonicalPath();
        return true;
      } catch (IOException e) {
        return false;
      }
    }
    
    /**
     * With export true, an empty answer becomes the default name and the name only has to resolve
     * as a path. With export false, directory, separator, name and .kep must already name an
     * existing file. The name is returned without the .kep that the checks append.
     */
    public static String inputKepFilename(boolean export, String directory)
    {
        String filename;
        // When exporting, the filename only has to be valid. When importing,
        // the KEP file has to exist in the given directory.
        
        String enter_filename_msg = "Enter the filename of the KeyStore Export Package (.kep) without its extension.";
        
        if(export)
        {
          enter_filename_msg += " Press enter to use the default filename.";
        }
        System.out.println(enter_filename_msg);
        
        filename = readInputAsString("Filename");
          
        // Only an empty first answer gets the default. String.replace with an empty target on an
        // empty string yields just the replacement, so filename becomes keystore_export_package
        // followed by the DateTime string.
        if(export && filename.equals(""))
        {
          String date_time = new DateTime().get("yyyyMMdd.HH'h'mm'.'SSS");
          filename = filename.replace("", DEFAULT_PACKAGE_FILENAME + date_time);
        }
        
        // Prompt user until a valid filename is entered
        while((filename.contains(".kep")))
        {
            // Any occurrence of .kep, not only a suffix, triggers this re-prompt.
            System.out.println("The filename should not have an extension.");
            filename = readInputAsString("Filename");
        }
        
        if(export)
        {
          // Re-prompts until the name resolves. For an export, the directory argument is not used.
          while (!validateFilename(filename))
          {
              System.out.println();
              System.out.println("Filename contains invalid characters.");
              filename = readInputAsString("Filename");
          }
        }
        else
        {
          // For an import, the loop ends only once the package file exists, so callers can rebuild
          // the same path and open it.
          while (!new File(directory + File.separator + filename + ".kep").exists())
          {
            System.out.println();
            System.out.println("Specified filename does not exist.");
            filename = readInputAsString("Filename");
          }
        }
                
        return filename;

    }
    
    /**
     * Lists eligible key aliases numbered from 1, then offers a wildcard search and Exit. It
     * returns the chosen alias, or null for Exit or a search with no match. alias_table maps
     * 0-based indices to aliases, so menu number n is alias_table.get(n - 1).
     */
    private static String chooseGeneralPurposeKeyAlias() throws Exception
    {
        int count = 0;
        int wildcard_count = 0;
        boolean found = false;
        int alias_key = 0;

        AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
        
        FileInputStream fis = new FileInputStream (KeyStoreManager.getBelvidorKeyStorePathAndName());
        ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
        fis.close();

        System.out.println();
        System.out.println("Available options:");
        System.out.println();

        Enumeration<String> en = ks.aliases();
        
        List<String> alias_list = new ArrayList<String>();
        Map<Integer, String> alias_table = new HashMap<Integer, String>();
        Map<Integer, String> wildcard_alias_table = new HashMap<Integer, String>();
        
        // Put all aliases into list
        while (en.hasMoreElements()) 
        {
          alias_list.add(en.nextElement());
        }
        
        // Sort an alphabetic listing of key aliases
        Collections.sort(alias_list);
        
        // Only key entries are kept, and of those it drops BelvidorKey followed by digits, the
        // exact alias BelvidorHashSalt, and entries holding a private key. The sort above makes
        // the numbering alphabetical.
        for(String alias_name : alias_list)
        {

          // Exclude Belvidor Key aliases and certificates from listing,
          // as they are not General Purpose Keys.
          if((!alias_name.matches("BelvidorKey[0-9]+") &&
              ks.isKeyEntry(alias_name) &&
              !ks.isCertificateEntry(alias_name)) && !(alias_name.matches("BelvidorHashSalt"))
              && !isValidLocalCertEntry(ks, alias_name))
          {
            // The post-increment stores the alias under the old count and prints the new one, so
            // the first alias is stored under 0 and shown as 1.
            alias_table.put(count++, alias_name);
            System.out.println(count + " " + alias_table.get(count-1));
          }
        }

        // After the list, count + 1 is the wildcard option and count + 2 is Exit. With three
        // aliases, 4 is the wildcard, 5 is Exit, and count ends at 5.
        count++;
        System.out.println();
        System.out.println(count + " " + "If the list is too long please select this option for a wildcard search.");
        count++;
        System.out.println(count + " " + "Exit");
        System.out.println();
        alias_key = readInputAsInt ("Please enter the number of the alias to be exported");
        System.out.println();

        // The search is a case-insensitive substring match over the already filtered aliases, not
        // a prefix match.
        if (alias_key == (count-1))
        {
          count = 0;
          String alias_wildcard = readInputAsString("Please enter an alias or prefix for the keys");
          
          // count walks the keys 0 to size - 1 of alias_table in sorted order, and the matches are
          // renumbered from 1 in wildcard_alias_table.
          while (!(count == alias_table.size()))
          {
            count++;

            if(alias_table.get(count-1).toLowerCase().contains(alias_wildcard.toLowerCase()))
            {
              wildcard_alias_table.put(wildcard_count, alias_table.get(count-1));
              wildcard_count++;
              found = true;
              System.out.println(wildcard_count + " " + wildcard_alias_table.get(wildcard_count-1));
            }
          }
          
          if(!found)
          {
            System.out.println("The portion of the alias that you entered does not match any alias in\n the keystore");
            return null;
          }
          else
          {
            // Exit in the filtered list is one past the last match. alias_table is then replaced
            // by the matches, so the shared selection code below uses the filtered numbering.
            wildcard_count++;
            System.out.println(wildcard_count + " " + "Exit");
            System.out.println();
            alias_table.clear();
            alias_table.putAll(wildcard_alias_table);
            count = wildcard_count;
            alias_key = readInputAsInt ("Please enter the number of the alias to be exported or " + count + " to exit");
            
            if (alias_key == count)
            {
              return null;
            }
          }   
        }
        
        
        // On both paths, count now holds the Exit number of the list that was last shown.
        if (alias_key == count)
        {
          return null;
        }

        // Any number with no table entry, such as 0 or one beyond Exit, re-prompts until a listed
        // alias or Exit is chosen.
        while(!alias_table.containsKey(alias_key-1))
        {
          alias_key = readInputAsInt ("The selected alias is not present in the keystore. Please choose again");
          if (alias_key == count)
          {
            return null;
          }
        }
        return alias_table.get(alias_key-1);
    }
    
    
    /**
     * Loads a fresh copy of the Belvidor keystore for a single lookup. menuExportCertificate
     * treats a false result as a legacy external certificate.
     */
    private static boolean isCertificateInBelvidorKeystore(String alias) throws Exception
    {
      AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
      
      FileInputStream fis = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());
      ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
      fis.close();
      
      return ks.isCertificateEntry(alias);
    }
    
    /**
     * Candidate aliases come from the table for the chosen type. Root names must also be
     * certificate entries in the keystore, and local names must be private key entries. External
     * names are listed from the database alone. An unknown type returns null before anything is
     * listed.
     */
    private static String chooseCertificateAlias(int certificate_type) throws Exception
    {
        Map<Integer, String> alias_table = new HashMap<Integer, String>();

        int count = 0;
        
        AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
        
        FileInputStream fis = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());
        ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
        fis.close();
        
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.createStatement();
            switch (certificate_type) { 
              // Root certificate
              case CertificateType.ROOT_CERTIFICATE:
                rs = stmt.executeQuery("SELECT ca_certificate FROM pki_ca_root_certs");
                break;
                
              // Local certificate
              case CertificateType.LOCAL_CERTIFICATE:
                rs = stmt.executeQuery("SELECT local_certificate FROM pki_local_certs");
                break;

              // External certificate
              case CertificateType.EXTERNAL_CERTIFICATE:
              case CertificateType.EXTERNAL_LEGACY_CERTIFICATE:
                rs = stmt.executeQuery("SELECT external_certificate FROM pki_external_certs");
                break;
              default: return null;
            }
            
            System.out.println();
            System.out.println("Available options:");
            System.out.println();
            
            // Column 1 is the alias column of whichever query ran, so all types share this loop.
            while (rs.next())
            {
              String alias = rs.getString(1);

              // If we're choosing a root or local certificate, check the keystore to ensure the alias exists
              if ((certificate_type == CertificateType.ROOT_CERTIFICATE && ks.isCertificateEntry(alias)) ||
                  (certificate_type == CertificateType.LOCAL_CERTIFICATE && isValidLocalCertEntry(ks, alias)) ||
                  (certificate_type == CertificateType.EXTERNAL_CERTIFICATE))
              {
                alias_table.put(count++, alias);
                System.out.println(count + " " + alias);
              }
            }
            
            // count becomes the Exit number. With two listed certificates, Exit is 3.
            count++;
            System.out.println(count + " " + "Exit");
            System.out.println();
            int alias_key = readInputAsInt ("Please enter the number of the alias to be exported");
            System.out.println();
                
            if (alias_key == count)
            {
              return null;
            }
            
            // Unlike the key chooser, this uses the numeric range, so any number from 1 to count -
            // 1 selects a listed alias.
            while(!(alias_key <= count && alias_key >= 1))
            {
              alias_key = readInputAsInt ("The selected alias is not present in the keystore. Please choose again");
              if (alias_key == count)
              {
                return null;
              }
            }
            return alias_table.get(alias_key-1);
        }
        finally
        {
          // The finally block releases the connection, statement and result set on every return,
          // including the null returns above.
          JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    
    /**
     * Determines whether the supplied alias refers to a valid local certificate.
     * 
     * @param ks The keystore the alias is contained in. 
     * @param alias The alias to check for validity. 
     * @return True if the alias is valid. False otherwise. 
     * @throws KeyStoreException Thrown if the keystore has not been initialised.
     * @throws NoSuchAlgorithmException Thrown if the algorithm used to retrieve
     *          the key is invalid.
     * @throws UnrecoverableKeyException Thrown if the key cannot be recovered
     *          using the supplied password.
     * @throws Exception Thrown if the password could not be retrieved.
     */
    private static boolean isValidLocalCertEntry(AuditKeyStore ks, String alias)
                           throws KeyStoreException, NoSuchAlgorithmException,
                                  UnrecoverableKeyException, Exception
    {
      // isKeyEntry is checked first, so getKey is only called for key entries. A secret key entry
      // gives false; only a private key counts as a local certificate.
      return ks.isKeyEntry(alias) && ks.getKey(alias, KeyStoreManager.getMainKeyStorePassword()) instanceof PrivateKey;
    }

    /**
     * Option 4 (Exit) falls to default and returns -1, which menuExportCertificate treats as
     * cancel. EXTERNAL_LEGACY_CERTIFICATE is never offered here; it is chosen later from the
     * keystore contents.
     */
    private static int chooseCertificateType() throws Exception
    {
      // array of the menu entries
      System.out.println();
      System.out.println("1. Root Certificate");
      System.out.println("2. Local Certificate");
      System.out.println("3. External Certificate");
      System.out.println("4. Exit");
      System.out.println();
      
      int certificate_type = -1;

      // Repeats until the answer is from 1 to 4. Non-numeric input is re-prompted inside
      // readInputAsInt.
      do {
        certificate_type = readInputAsInt("Please choose a certificate type to export from the list above - enter the\n number next to the certificate type");
      } while (certificate_type < 1 || certificate_type > 4);

      switch (certificate_type) {
        case 1: return CertificateType.ROOT_CERTIFICATE;
        case 2: return CertificateType.LOCAL_CERTIFICATE;
        case 3: return CertificateType.EXTERNAL_CERTIFICATE;
        default: return -1;
      }
    }
    
    /**
     * Adds each certificate to extracted_keystore.ks in WORKING_DIR and its database rows to the
     * package. An existing working keystore is reopened with the same password, so exportKeys can
     * follow and add to the same file. Legacy external certificates skip the keystore and are
     * exported only as CSV rows.
     */
    public static void exportCertificates(Map<String, Integer> certificates, String password,
                                           KeystoreExportPackage kep) throws Exception
    {
      String destination_path = WORKING_DIR + File.separator + "extracted_keystore.ks";
      AuditKeyStore destination_ks = null;

      destination_ks = getDestinationExportKeystore(destination_path, password);
      String[] aliases = certificates.keySet().toArray(new String[0]);

      for (int i = 0; i < aliases.length; i++)
      {
        String alias = aliases[i];

        int certificate_type = certificates.get(alias);
        // A local certificate carries its private key, so the key and chain are copied with the
        // package password protecting the entry. validateKeystore and importCertificates rely on
        // that.
        if(certificate_type == CertificateType.LOCAL_CERTIFICATE)
        {
          KeyStoreManager.exportKeyAndCertificateToKeyStore(alias, password, destination_ks);
        }
        else if(certificate_type != CertificateType.EXTERNAL_LEGACY_CERTIFICATE)
        {
          KeyStoreManager.exportCertificateToKeyStore(alias, destination_ks);
        }

        // The working keystore file is rewritten after each certificate, so a failure on a later
        // alias leaves the earlier ones already saved in it.
        KeyStoreManager.storeKeyStore(password.toCharArray(), destination_ks, new File(destination_path));

        // Metadata is added before the database rows are read. If a row is missing, the exception
        // ends the export before packageKepFile runs, so no .kep is written.
        kep.addMetadata(alias, KepEntryType.CERTIFICATE, certificate_type);

        // Both external subtypes read the same table. For a legacy certificate,
        // exportFromDbKeyPair still runs, but the null hardware_based field makes it return at
        // once.
        switch (certificate_type)
        {
          case CertificateType.ROOT_CERTIFICATE:
            exportFromDbCertificateRoot(alias, kep);
            break;

          case CertificateType.LOCAL_CERTIFICATE:
            exportFromDbCertificateLocal(alias, kep);
            break;

          case CertificateType.EXTERNAL_CERTIFICATE:
            exportFromDbCertificateExternal(alias, kep);
            break;
          case CertificateType.EXTERNAL_LEGACY_CERTIFICATE:
            exportFromDbCertificateExternal(alias, kep);
            break;
        }
      }
    }
    
    
    /**
     * Clears the working directory first, because getDestinationExportKeystore reopens an existing
     * extracted_keystore.ks and would otherwise add to an older export.
     */
    private static void menuExportGeneralPurposeKey() throws Exception
    {
      clearWorkingDirectory();

      System.out.println ("---------- Export Key ------------");
      String alias = chooseGeneralPurposeKeyAlias();

      if (alias != null)
      {
        System.out.println();
        String export_name = inputKepFilename(true, null);
        System.out.println();
        // The package password is typed as two hidden 16-digit hex parts, 32 digits in all. null
        // means the input failed, and nothing is exported.
        String password = inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

        if(password == null) return;

        try {
          // The package is created on WORKING_DIR, the same directory where exportKeys writes
          // extracted_keystore.ks.
          KeystoreExportPackage kep = new KeystoreExportPackage(KeyStoreUtils.WORKING_DIR);
          Map<String, Integer> keys = new HashMap<String, Integer>();
          // A single alias is exported as general purpose. The chooser hides BelvidorKey plus
          // digit aliases, which are the only ones getKeyType would class as data encryption keys.
          keys.put(alias, KeyType.GENERAL_PURPOSE_KEY);
          exportKeys(keys, password, kep);
          packageKepFile(export_name, kep);
        }
        catch (Exception e)
        {
          System.out.println("Could not export key: " + e.getMessage());
          e.printStackTrace();
        }
      }
    }
    
    
    /**
     * Reads the alias's pki_local_certs row and records it under PKI_LOCAL_CERTS_FILE, with the
     * database column names as headings, so isHardwareBased can later find hardware_based by name.
     */
    private static void exportFromDbCertificateLocal(String alias, KeystoreExportPackage kep) throws Exception
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String local_certificate = null;
        int ca_signed = 0;
        int certificate_type = 0;
        int hardware_based = 0;
        
        try
        {
            String sql = "SELECT local_certificate, ca_signed, certificate_type, hardware_based FROM"
                   + " pki_local_certs WHERE local_certificate = ?";
            
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, alias);
            rs = stmt.executeQuery();
            // A keystore entry with no matching row aborts the whole export through this
            // exception.
            if(!rs.next())
            {
                throw new Exception("Certificate '"+ alias + "' not found.");
            }
            local_certificate = rs.getString(1);
            ca_signed = rs.getInt(2);
            certificate_type = rs.getInt(3);
            hardware_based = rs.getInt(4);
            
            ResultSetMetaData meta_data = rs.getMetaData();
            String local_certificate_column = meta_data.getColumnName(1);
            String ca_signed_column = meta_data.getColumnName(2);
            String certificate_type_column = meta_data.getColumnName(3);
            String hardware_based_column = meta_data.getColumnName(4);
          
            // Commit comes after every value and column name has been copied out of rs, because
            // nothing is read from it afterwards.
            JdbcManager.commit(cn, stmt, rs);

            // Integer columns are stored as decimal text. importToDbCertificateLocal parses them
            // back with Integer.valueOf in this same order.
            String[] record = new String[] {local_certificate, Integer.toString(ca_signed), Integer.toString(certificate_type), Integer.toString(hardware_based)};
            String[] headings = new String[] {local_certificate_column, ca_signed_column, certificate_type_column, hardware_based_column};
            kep.addRecord(PKI_LOCAL_CERTS_FILE, alias, record, headings);
            
            // The same record and headings are passed on, so the key pair lookup only goes further
            // when this row's hardware_based is 1.
            exportFromDbKeyPair(alias, record, headings, kep);
            
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    
    
    /**
     * Follows the same pattern as the local export, but for pki_ca_root_certs, whose row holds
     * only the alias and hardware_based.
     */
    private static void exportFromDbCertificateRoot(String alias, KeystoreExportPackage kep) throws Exception
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String ca_certificate = null;
        int hardware_based = 0;
        
        try
        {
            String sql = "SELECT ca_certificate, hardware_based FROM"
                   + " pki_ca_root_certs WHERE ca_certificate = ?";
            
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, alias);
            rs = stmt.executeQuery();
            if(!rs.next())
            {
                throw new Exception("Certificate '"+ alias + "' not found.");
            }
            
            ca_certificate = rs.getString(1);
            hardware_based = rs.getInt(2);
            
            String ca_certificate_column = rs.getMetaData().getColumnName(1);
            String hardware_based_column = rs.getMetaData().getColumnName(2);
            
            JdbcManager.commit(cn, stmt, rs);
            
            // Index 1 holds hardware_based. importToDbCertificateRoot reads it back as the second
            // procedure parameter.
            String[] record = new String[] {ca_certificate, Integer.toString(hardware_based)};
            String[] headings = new String[] {ca_certificate_column, hardware_based_column};
            kep.addRecord(PKI_CA_ROOT_CERTS_FILE, alias, record, headings);
            
            exportFromDbKeyPair(alias, record, headings, kep);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    
    
    /**
     * Exports the crypto_pki_key_pairs row only for hardware-based certificates. For others it
     * returns before opening a connection. A hardware-based certificate with no key pair row makes
     * the export fail.
     */
    private static void exportFromDbKeyPair(String alias, String[] certificate, String[] headings, KeystoreExportPackage kep) throws Exception
    {
        if(!isHardwareBased(certificate, headings))
        {
          return;
        }

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String certificate_alias = null;
        int algorithm = 0;
        byte[] key_pair = null;
        int key_length = 0;
        String custom_algo_name = null;
        String extended_data = null;
        String hsm_type = null;

        try
        {
            String sql = "SELECT certificate_alias, algorithm, key_pair, "
              + "key_length, custom_algo_name, extended_data, hsm_type FROM"
              + " crypto_pki_key_pairs WHERE certificate_alias = ?";

            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, alias);
            rs = stmt.executeQuery();
            if(!rs.next())
            {
              throw new Exception("Key pair contents not found for hardware-based certificate '"+ alias + "'.");
            }

            certificate_alias = rs.getString(1);
            algorithm = rs.getInt(2);
            key_pair = rs.getBytes(3);
            key_length = rs.getInt(4);
            custom_algo_name = rs.getString(5);
            // wasNull maps a SQL NULL to a null field. importToDbKeyPair sends a null in these two
            // positions back as SQL NULL.
            if(rs.wasNull()) custom_algo_name = null;
            extended_data = rs.getString(6);
            if(rs.wasNull()) extended_data= null;
            hsm_type = rs.getString(7);

            ResultSetMetaData meta_data = rs.getMetaData();
            String certificate_alias_column = meta_data.getColumnName(1);
            String algorithm_column = meta_data.getColumnName(2);
            String key_pair_column = meta_data.getColumnName(3);
            String key_length_column = meta_data.getColumnName(4);
            String custom_algo_name_column = meta_data.getColumnName(5);
            String extended_data_column = meta_data.getColumnName(6);
            String hsm_type_column = meta_data.getColumnName(7);

            JdbcManager.commit(cn, stmt, rs);

            // The binary key_pair column is stored as Base64 text so that it fits in a CSV field.
            // importToDbKeyPair decodes it with Base64.base64ToByteArray.
            kep.addRecord(CRYPTO_KEY_PAIRS_FILE,
                          alias,
                          new String[] { certificate_alias,
                                         Integer.toString(algorithm),
                                         Base64.byteArrayToBase64(key_pair),
                                         Integer.toString(key_length),
                                         custom_algo_name,
                                         extended_data,
                                         hsm_type},
                          new String[] { certificate_alias_column,
                                         algorithm_column,
                                         key_pair_column,
                                         key_length_column,
                                         custom_algo_name_column,
                                         extended_data_column,
                                         hsm_type_column});
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    
    /**
     * Unlike the other certificate exports, hardware_based is read as nullable here. A SQL NULL
     * becomes a null field, which marks the row as legacy and stops exportFromDbKeyPair from going
     * further.
     */
    private static void exportFromDbCertificateExternal(String alias, KeystoreExportPackage kep) throws Exception
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String external_certificate = null;
        String serial_number = null;
        String signature = null;
        String hardware_based = null;
        
        try
        {
            String sql = "SELECT external_certificate, serial_number, signature, hardware_based FROM"
                   + " pki_external_certs WHERE external_certificate = ?";
            
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, alias);
            rs = stmt.executeQuery();
            if(!rs.next())
            {
                throw new Exception("Certificate '"+ alias + "' not found.");
            }
            
            external_certificate = rs.getString(1);
            serial_number = rs.getString(2);
            signature = rs.getString(3);
            // getInt returns 0 for SQL NULL, so wasNull is checked straight after it to tell a
            // stored 0 from NULL.
            hardware_based = Integer.toString(rs.getInt(4));
            if(rs.wasNull()) hardware_based= null;
            
            ResultSetMetaData meta_data = rs.getMetaData();
            String external_certificate_column = meta_data.getColumnName(1);
            String serial_number_column = meta_data.getColumnName(2);
            String signature_column = meta_data.getColumnName(3);
            String hardware_based_column = meta_data.getColumnName(4);
            
            JdbcManager.commit(cn, stmt, rs);
            
            String[] record = new String[] {external_certificate, serial_number, signature, hardware_based};
            String[] headings = new String[] {external_certificate_column, serial_number_column, signature_column, hardware_based_column};
            kep.addRecord(PKI_EXTERNAL_CERTS_FILE, alias, record, headings);

            exportFromDbKeyPair(alias, record, headings, kep);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    
    /**
     * Exports the pki_keys row of a BelvidorKey<n> alias. The alias must end in a number after
     * the BelvidorKey prefix, or getKeyNr throws NumberFormatException.
     */
    private static void exportFromDbDataEncryptionKey(String alias, KeystoreExportPackage kep) throws Exception
    {
      Connection cn = null;
      CallableStatement callable_stmt = null;
      ResultSet rs = null;

      int current_key_nr = 0;
      int current_state = 0;
      java.sql.Timestamp current_key_timestamp = null;
      String current_check_value = null;

      try
      {
        cn = JdbcManager.getRealtimeConnection();
        // pki_keys_get is a stored procedure called with the key number, for example 12 for
        // BelvidorKey12. Its first result row supplies the four values.
        callable_stmt = cn.prepareCall("{call pki_keys_get(?)}");
        callable_stmt.setInt(1, KeyStoreUtils.getKeyNr(alias));

        callable_stmt.execute();
        rs = callable_stmt.getResultSet();

        if(!rs.next())
        {
          throw new Exception("Key '"+ alias + "' not found.");
        }

        current_key_nr = rs.getInt(1);
        current_state = rs.getInt(2);
        current_key_timestamp = rs.getTimestamp(3);
        current_check_value = rs.getString(4);

        ResultSetMetaData meta_data = rs.getMetaData();

        String current_key_nr_column = meta_data.getColumnName(1);
        String current_state_column = meta_data.getColumnName(2);
        String current_key_timestamp_column = meta_data.getColumnName(3);
        String current_check_value_column = meta_data.getColumnName(4);

        JdbcManager.commit(cn, callable_stmt, rs);

        // The timestamp is written with Timestamp.toString, in the form yyyy-mm-dd hh:mm:ss
        // followed by fractional seconds, and importToDbDataEncryptionKey parses that text back.
        String[] record = new String[] {Integer.toString(current_key_nr), Integer.toString(current_state), 
                                        current_key_timestamp.toString(), current_check_value};
        String[] headings = new String[] {current_key_nr_column, current_state_column, 
                                          current_key_timestamp_column, current_check_value_column};

        kep.addRecord(PKI_KEYS_FILE, alias, record, headings);
      }
      finally
      {
        JdbcManager.cleanup(cn, callable_stmt, rs);
      }
    }
    
    
    /**
     * Exports every certificate and key in the Belvidor keystore, plus the legacy external
     * certificates that exist only in the database. Both passes write to the same working keystore
     * file.
     */
    public static void exportKeystore(String password,KeystoreExportPackage kep) throws Exception{

        // Source belvidor keystore.
        AuditKeyStore belvidor_ks = KeyStoreManager.getDefaultKeyStore(KeyStoreManager.getBelvidorKeyStorePathAndName());
        FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());
        belvidor_ks.load(belvidor_ks_io,KeyStoreManager.getMainKeyStorePassword());
        belvidor_ks_io.close();

        List<String> belvidor_ks_aliases = Collections.list(belvidor_ks.aliases());

        // Key / Certificates to include in export KeyStore Export Package.
        Map<String, Integer> certificates = new HashMap<String, Integer>();
        Map<String, Integer> keys = new HashMap<String, Integer>();

        // Include previous version certificates
        List<String> legacy_certificates = getExternalLegacyCertificates();
        // Legacy external certificates are collected from the database, because exportCertificates
        // never places them in a keystore.
        for(String next_legacy_certificate : legacy_certificates)
        {
            certificates.put(next_legacy_certificate, CertificateType.EXTERNAL_LEGACY_CERTIFICATE);
        }

        // Get the Belvidor keystore password.
        char[] belvidor_ks_password = KeyStoreManager.getMainKeyStorePassword();

        // Get the keys from the Belvidor keystore.
        for(String alias : belvidor_ks_aliases)
        {
            Key key = null;

            // Check the entry type.
            if(belvidor_ks.isKeyEntry(alias))
            {
                // Entries are read with the main keystore password, the same password the menus in
                // this class use when they store keys.
                key = belvidor_ks.getKey(alias, belvidor_ks_password);
            }

            // Certificates and private keys with a chain are exported as certificates, other keys as keys.
            if(belvidor_ks.getCertificate(alias) != null ||
               (key != null && key instanceof PrivateKey && belvidor_ks.getCertificateChain(alias) != null))
            {
              // getCertificateType throws if the alias is in none of the three certificate tables,
              // which aborts the whole export.
              int certificate_type = getCertificateType(alias);
              certificates.put(alias, certificate_type);
            }
            else if(key != null)
            {
                // getKeyType throws for a BelvidorKey alias with no pki_keys row, which also
                // aborts the export.
                int key_type = getKeyType(alias);
                keys.put(alias, key_type);
            }
        }
        
        // Export keystore with general purpose keys and certificates.
        exportCertificates(certificates, password, kep);
        // Certificates go first. exportCertificates creates the working keystore if it is absent,
        // and exportKeys reopens it with the same password and adds to it.
        exportKeys(keys, password, kep);
    }
    
    /**
     * Deletes each file directly inside WORKING_DIR, or creates the directory tree when it is
     * missing. File.delete fails on a non-empty subdirectory, which raises the exception and
     * leaves the directory partly cleared.
     */
    public static void clearWorkingDirectory() throws Exception
    {
      File folder = new File(WORKING_DIR);
      
      if(folder.exists())
      {
        File[] list_of_files = folder.listFiles();
        for (int i=0; i < list_of_files.length; i++)
        {
          boolean deleted = list_of_files[i].delete();
          if(!deleted) throw new Exception("Could not clear working directory.");
        }
      }
      else
      {
        folder.mkdirs();
      }    
    }
    
    private static void menuExportCertificate() throws Exception
    {
      clearWorkingDirectory();

      System.out.println ("---------- Export Certificate ------------");
      
      int certificate_type = chooseCertificateType();
      
      // -1 is the Exit choice from chooseCertificateType.
      if(certificate_type == -1) return;
      
      String alias = chooseCertificateAlias(certificate_type);

      if (alias != null)
      {        
        // Choose external certificate type based on its existence in the Belvidor keystore.
        if(certificate_type == CertificateType.EXTERNAL_CERTIFICATE && !isCertificateInBelvidorKeystore(alias))
        {
          // An external certificate that is absent from the Belvidor keystore can only come from
          // the database, so it is switched to the legacy subtype, which exportCertificates leaves
          // out of the keystore step.
          certificate_type = CertificateType.EXTERNAL_LEGACY_CERTIFICATE;
        }
        System.out.println();
        String export_name = inputKepFilename(true, null);
        System.out.println();

        String password = KeyStoreUtils.inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

        if(password == null) return;

        try
        {
          KeystoreExportPackage kep = new KeystoreExportPackage(KeyStoreUtils.WORKING_DIR);
          Map<String, Integer> certificates = new HashMap<String, Integer>();
          certificates.put(alias, certificate_type);
          exportCertificates(certificates, password, kep);
          packageKepFile(export_name, kep);
        }
        catch (Exception e)
        {
          System.out.println("Could not export certificate: " + e.getMessage());
          e.printStackTrace();
        }
      }
    }
    
    /**
     * Returns an empty map for an empty prefix or no matches, null when the user declines, and
     * otherwise the matching aliases typed as general purpose. The caller handles these three
     * outcomes differently.
     */
    private static Map<String, Integer> chooseGeneralPurposeKeyPrefix() throws Exception
    {
      AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
      
      FileInputStream fis = new FileInputStream (KeyStoreManager.getBelvidorKeyStorePathAndName());
      ks.load (fis, KeyStoreManager.getMainKeyStorePassword());
      fis.close();

      String prefix = readInputAsString("Please enter the prefix of the keys that you wish to export");
      Map<String, Integer> keys = new HashMap<String, Integer>();
      
      // An empty prefix would match every alias through startsWith, so the method returns at once
      // with no keys.
      if(prefix.equals(""))
      {
        return keys;
      }
      
      Enumeration<String> en = ks.aliases();
      
      while (en.hasMoreElements()) 
      {
        String next_alias = en.nextElement();

        // The match is a case-sensitive prefix. Any alias containing "Belvidor" is left out, and
        // so are certificate-only entries, because isKeyEntry is required.
        if(next_alias.startsWith(prefix) && ks.isKeyEntry(next_alias)
           && !next_alias.contains("Belvidor"))
        {
          keys.put(next_alias, KeyType.GENERAL_PURPOSE_KEY);
        }
      }
      if(keys.size() > 0)
      {
          System.out.println("The following keys will be imported:");

          // A HashMap's iteration order is unspecified, so this listing is not necessarily
          // alphabetical.
          for(String alias : keys.keySet())
          {
              System.out.println("\t" + alias);
          }

          System.out.println();
          String continue_import = readInputAsString("Please enter 'y' to continue or 'n' to abort");

          if(continue_import.equalsIgnoreCase("y"))
          {
              return keys;
          }
          else
          {
              return null;
          }
      }
      else
      {
          return keys;
      }
    }
    
    /**
     * Copies each key into extracted_keystore.ks in WORKING_DIR under the package password, adds
     * pki_keys rows for data encryption keys, and records metadata for every alias. The working
     * keystore is saved once, after the loop, unlike in exportCertificates. A failure partway
     * through therefore saves none of this call's keys to the file.
     */
    public static void exportKeys(Map<String, Integer> keys,
                                   String password, KeystoreExportPackage kep)
                               throws Exception
    {
        String destination_path = KeyStoreUtils.WORKING_DIR + File.separator + "extracted_keystore.ks";
        
        AuditKeyStore destination_ks = null;
        
        destination_ks = getDestinationExportKeystore(destination_path, password);
        String aliases[] = keys.keySet().toArray( new String[0]);
        
        for (String alias : aliases)
        {
            int key_type = keys.get(alias);

            // The package password is passed as the protection for the copied entry. importKeys
            // later reads the entry back with that same password.
            KeyStoreManager.exportKeyToKeyStore (alias, password, destination_ks);

            // Retrieve any data encryption key data from the database.
            switch (key_type) 
            {
              case KeyType.DATA_ENCRYPTION_KEY:
                exportFromDbDataEncryptionKey(alias, kep);
                break;

              case KeyType.GENERAL_PURPOSE_KEY:
                break;
            }

            // Metadata is written after the database export, so an alias whose pki_keys row is
            // missing never gets a metadata entry.
            kep.addMetadata(alias, KepEntryType.KEY, key_type);
        }
        
        KeyStoreManager.storeKeyStore(password.toCharArray(), destination_ks,  new File(destination_path));
    }
    
    
    private static void menuExportGeneralPurposeKeysWithPrefix() throws Exception
    {
      clearWorkingDirectory();

      System.out.println("---------- Export Keys According to Prefix ------------");                                   
      Map<String, Integer> keys = chooseGeneralPurposeKeyPrefix();

      // null means the user declined at the confirmation, so the method returns silently. An empty
      // map leads to the no-match message below.
      if(keys == null) return;

      if(keys.size() > 0)
      {
          System.out.println();
          String export_name = inputKepFilename(true, null);
          System.out.println();
          String password = KeyStoreUtils.inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

          if(password == null) return;

          try
          {
              KeystoreExportPackage kep = new KeystoreExportPackage(KeyStoreUtils.WORKING_DIR);
              exportKeys(keys, password, kep);
              packageKepFile(export_name, kep);
          }
          catch (Exception e)
          {
              System.out.println("Could not export keys: " + e.getMessage());
              e.printStackTrace();
          }
        }
      else
      {
          System.out.println();
          System.out.println("No aliases match the prefix specified. No keys were exported.");
      }
    }

    
    /**
     * Unlike the other export menus, failures here are not caught, so they propagate out of main
     * and end the program.
     */
    private static void menuExportKeyStore() throws Exception
    {
      clearWorkingDirectory();
      
      System.out.println("---------- Export KeyStore ------------");

      System.out.println();
      String export_name = inputKepFilename(true, null);
      System.out.println();
      String password = KeyStoreUtils.inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

      if(password == null) return;
      
      KeystoreExportPackage kep = new KeystoreExportPackage(KeyStoreUtils.WORKING_DIR);
      exportKeystore(password, kep);
      packageKepFile(export_name, kep);
    }
    
    /**
     * Works like the import side of inputKepFilename, but for .ks files. When it returns,
     * directory, separator, name and .ks name an existing file.
     */
    public static String inputKeystoreImportFilename(String directory)
    {
      System.out.println("Enter the filename of the KeyStore (.ks) that should be imported (without extension).");
      String filename = readInputAsString("Filename");
    
      // Prompt user until a valid filename is entered
      while((filename.contains(".ks")))
      {
          System.out.println("The filename should not have an extension.");
          filename = readInputAsString("Filename");
      }
      
      while (!new File(directory + File.separator + filename + ".ks").exists())
      {
        System.out.println();
        System.out.println("Specified filename does not exist.");
        filename = readInputAsString("Filename");
      }
      
      return filename;
    }
    
    public static String inputKepDirectory()
    {
          System.out.println("Enter the directory where the .kep file is located.");
          String directory = readInputAsString("Directory");
          // Backslashes are turned into the platform separator, so Windows-style paths still work
          // on other systems. On Windows the replace changes nothing.
          directory = directory.replace("\\", File.separator);

          while(!(new File(directory).isDirectory()))
          {
              System.out.println("This directory does not exist.");
              directory = readInputAsString("Directory");
              directory = directory.replace("\\", File.separator);
          }
          
          return directory;
    }
    
    /**
     * Uses the same prompt loop as inputKepDirectory; only the message, which refers to the .ks
     * file, differs.
     */
    public static String inputKeystoreImportDirectory()
    {
          System.out.println("Enter the directory where the .ks file is located.");
          String directory = readInputAsString("Directory");
          directory = directory.replace("\\", File.separator);

          while(!(new File(directory).isDirectory()))
          {
              System.out.println("This directory does not exist.");
              directory = readInputAsString("Directory");
              directory = directory.replace("\\", File.separator);
          }
          
          return directory;
    }
    
    /**
     * Reads keys from extracted_keystore.ks in WORKING_DIR, which KeystoreExportPackage.read must
     * have filled, and imports each one through KeyStoreManager.importKeyFromKeyStore. With
     * check_existance true, an alias already in the Belvidor keystore must be confirmed before it
     * is replaced. With false, it is passed on without asking.
     */
    public static void importKeys(Map<String, Integer> keys, String password, KeystoreExportPackage kep, boolean check_existance) throws Exception
    {

        // Check for the presence of the key entry in both the keystore export package and the Belvidor keystore.

        // Source Belvidor keystore.
        AuditKeyStore belvidor_ks = KeyStoreManager.getDefaultKeyStore(KeyStoreManager.getBelvidorKeyStorePathAndName());
        FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());
        belvidor_ks.load(belvidor_ks_io,KeyStoreManager.getMainKeyStorePassword());
        belvidor_ks_io.close();

        // The alias list is taken once, before the loop, so keys imported earlier in the same call
        // are not counted as existing.
        List<String> exisiting_aliases = Collections.list(belvidor_ks.aliases());

        // Source keystore packaged with the Keystore Export Package.
        String source_ks_path = KeyStoreUtils.WORKING_DIR + File.separator + "extracted_keystore.ks";
        AuditKeyStore source_ks = KeyStoreManager.getDefaultKeyStore(source_ks_path);
        FileInputStream source_ks_io = new FileInputStream(source_ks_path);
        // The extracted keystore is opened with the package password, so a wrong password makes
        // load fail before anything is imported.
        source_ks.load(source_ks_io,password.toCharArray());
        source_ks_io.close();

        // The each alias needs to be verified to exist in the keystore export package before the
        // import into the Belvidor keystore is performed.

        // Alias to match with the Kep contents.
        String[] aliases = keys.keySet().toArray(new String[0]);

        // Import the keys into the Belvidor keystore
        boolean replaced_key = false;

        for(String alias : aliases)
        {
            int key_type = keys.get(alias);
            
            // Get the key from the keystore packaged with the Keystore Export Package.
            Key key = source_ks.getKey(alias, password.toCharArray());

            // A metadata alias that is missing from the extracted keystore stops the import. Keys
            // handled earlier in the loop stay imported.
            if(key == null)
            {
                throw new Exception("The key '" + alias + "' does not exist in the keystore packaged with the KEP file.");
            }

            // Prompt the user on non-unique keys, only if it will replace a key.
            if(check_existance && exisiting_aliases.indexOf(alias) != -1)
            {
                String continue_input = readInputAsString("The key " + alias + "" +
                                                            " is not unique.\n" +
                                                            " Enter 'y' if you still wish to replace it otherwise enter any key\n" +
                                                            " to skip this key");

                if(continue_input.equalsIgnoreCase("y"))
                {
                    replaced_key = true;
                }
                else
                {
                    // Any answer other than y skips only this key, and the loop moves on to the
                    // next one.
                    continue;
                }
            }

            // Retrieve/Store any associated key data in/from the database.

            ImportKeyDbOperation db_import = new ImportKeyDbOperation();
            // The database step is wrapped in an IOperation and handed to importKeyFromKeyStore,
            // so that method decides when the step runs relative to the keystore change.
            db_import.alias = alias;
            db_import.key_type = key_type;
            db_import.kep = kep;

            KeyStoreManager.importKeyFromKeyStore (alias, source_ks, password, db_import);
        }

        // The restart notice is printed only when at least one existing key was replaced after
        // confirmation.
        if(replaced_key)
        {
            System.out.println();
            System.out.println("IMPORTANT: Please note that Transaction Manager or any affected services\n" +
                               " will need to be restarted.");
            System.out.println();
        }
    }

    /**
     * Holds the alias, type and package as fields, because performOperation does not use its
     * Object[] argument. Only data encryption keys need a database write; general purpose keys do
     * nothing here.
     */
    private static class ImportKeyDbOperation implements IOperation
    {
      public String alias;
      public int key_type;
      public KeystoreExportPackage kep;

      @Override
      public void performOperation(Object[] args) throws Exception {

        switch(key_type)
        {
          case KeyType.DATA_ENCRYPTION_KEY:
            importToDbDataEncryptionKey(alias, kep);
            break;

          case KeyType.GENERAL_PURPOSE_KEY:
            break;
        }
      } 
    }
    
    
    /**
     * Inserts the root certificate row through pki_ca_root_certs_add and commits it. Only then
     * does it import any key pair, which uses its own connection and transaction.
     */
    private static void importToDbCertificateRoot(String alias, KeystoreExportPackage kep) throws Exception
    {
        Connection cn = null;
        CallableStatement callable_stmt = null;
        
        try
        {
            String[] certificate = kep.getRecord(PKI_CA_ROOT_CERTS_FILE, alias);
            
            if(certificate == null)
            {
                throw new Exception("Certificate '"+ alias + "' not found in KEP file.");
            }
            
            cn = JdbcManager.getRealtimeConnection();
            callable_stmt = cn.prepareCall("{call pki_ca_root_certs_add(?, ?)}");
            callable_stmt.setString(1, certificate[0]);
            // certificate[1] is hardware_based as written by exportFromDbCertificateRoot.
            // Integer.valueOf throws NumberFormatException on a non-numeric field.
            callable_stmt.setInt(2, Integer.valueOf(certificate[1])); 
            
            callable_stmt.execute();
            JdbcManager.commit(cn, callable_stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, callable_stmt);
        }
        
        importToDbKeyPair(alias, CertificateType.ROOT_CERTIFICATE, kep);
        return;
    }
    
    
    private static void importToDbCertificateLocal(String alias, KeystoreExportPackage kep) throws Exception
    {
        Connection cn = null;
        CallableStatement callable_stmt = null;
        
        try
        {
            String[] certificate = kep.getRecord(PKI_LOCAL_CERTS_FILE, alias);
            
            if(certificate == null)
            {
                throw new Exception("Certificate '"+ alias + "' not found in KEP file.");
            }

            cn = JdbcManager.getRealtimeConnection();
            callable_stmt = cn.prepareCall("{call pki_local_certs_add(?, ?, ?, ?)}");
            // The parameters follow the CSV order set by exportFromDbCertificateLocal: alias,
            // ca_signed, certificate_type, hardware_based.
            callable_stmt.setString(1, certificate[0]);
            callable_stmt.setInt(2, Integer.valueOf(certificate[1])); 
            callable_stmt.setInt(3, Integer.valueOf(certificate[2]));
            callable_stmt.setInt(4, Integer.valueOf(certificate[3]));
            
            callable_stmt.execute();
            JdbcManager.commit(cn, callable_stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, callable_stmt);
        }
        
        
        importToDbKeyPair(alias, CertificateType.LOCAL_CERTIFICATE, kep);
        return;
    }
    
    /**
     * legacy true skips the key pair import, because legacy certificates never have a
     * hardware_based value of 1.
     */
    private static void importToDbCertificateExternal(String alias, KeystoreExportPackage kep, boolean legacy) throws Exception
    {
        Connection cn = null;
        CallableStatement callable_stmt = null;
        
        try
        {
            String[] certificate = kep.getRecord(PKI_EXTERNAL_CERTS_FILE, alias);
            
            if(certificate == null)
            {
                throw new Exception("Certificate '"+ alias + "' not found in KEP file.");
            }
            
            cn = JdbcManager.getRealtimeConnection();
            callable_stmt = cn.prepareCall("{call pki_ext_certs_add(?, ?, ?, ?)}");
            callable_stmt.setString(1, certificate[0]);
            callable_stmt.setString(2, certificate[1]);
            callable_stmt.setString(3, certificate[2]);
            // A null hardware_based field, the legacy marker, is sent as SQL NULL, so the row is
            // still legacy after import. getCertificateType and getExternalLegacyCertificates
            // depend on that NULL.
            if(certificate[3] != null)
            {
                callable_stmt.setInt(4, Integer.valueOf(certificate[3]));
            }
            else
            {
                callable_stmt.setNull(4, Types.INTEGER);
            }
            
            callable_stmt.execute();
            JdbcManager.commit(cn, callable_stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, callable_stmt);
        }
        
        if(!legacy)
        {
            importToDbKeyPair(alias, CertificateType.EXTERNAL_CERTIFICATE, kep);
        }
        return;
    }
    
    /**
     * Finds the certificate's CSV row from its type and imports the key pair only when that row
     * has hardware_based equal to 1. A hardware-based certificate with no key pair row makes the
     * import fail.
     */
    private static void importToDbKeyPair(String alias, int certificate_type, KeystoreExportPackage kep) throws Exception
    {
        // Both external subtypes map to the same CSV file, and an unknown type gives null.
        String csv_filename = getCertificateFilename(certificate_type);

        String[] certificate = kep.getRecord(csv_filename, alias);
        // Headings are needed because isHardwareBased finds the hardware_based column by name, not
        // by position.
        String[] headings = kep.getHeadings(csv_filename);
        
        if(certificate == null || headings == null)
        {
            throw new Exception("Certificate '"+ alias + "' not found in KEP file.");
        }
        
        if(!isHardwareBased(certificate, headings))
        {
          return;
        }
            
        Connection cn = null;
        CallableStatement callable_stmt = null;
        
        String[] key_pair = kep.getRecord(CRYPTO_KEY_PAIRS_FILE, alias);
        
        if(key_pair != null)
        {
            try
            {
                cn = JdbcManager.getRealtimeConnection();
                callable_stmt = cn.prepareCall("{call crypto_pki_key_pairs_persist(?, ?, ?, ?, ?, ?, ?)}");
                // Positions follow the order written by exportFromDbKeyPair: alias, algorithm, key
                // pair, key length, custom algorithm name, extended data, HSM type.
                callable_stmt.setString(1, key_pair[0]);
                callable_stmt.setInt(2, Integer.valueOf(key_pair[1]));
                // The key pair travels as Base64 text in the CSV and is decoded back to bytes
                // here.
                callable_stmt.setBytes(3, Base64.base64ToByteArray(key_pair[2]));
                callable_stmt.setInt(4, Integer.valueOf(key_pair[3]));

                if(key_pair[4] != null)                
                {
                  callable_stmt.setString(5, key_pair[4]);
                }
                else
                {
                  callable_stmt.setNull(5, Types.VARCHAR);
                }

                if(key_pair[5] != null)                
                {
                  callable_stmt.setString(6, key_pair[5]);
                }
                else
                {
                  callable_stmt.setNull(6, Types.VARCHAR);
                }

                callable_stmt.setString(7, key_pair[6]);

                callable_stmt.execute();
                JdbcManager.commit(cn, callable_stmt);
            }
            finally
            {
                JdbcManager.cleanup(cn, callable_stmt);
            }
        }
        else
        {
            throw new Exception("No key pair contents found for hardware-based certificate '" + alias +"' in KEP file");
        }
        
        return;

    }
    
    /**
     * Looks up the pki_keys record using the key number as text, for example 12 for BelvidorKey12,
     * and inserts it through pki_keys_add.
     */
    private static void importToDbDataEncryptionKey(String alias, KeystoreExportPackage kep) throws Exception
    {
        Connection cn = null;
        CallableStatement callable_stmt = null;
        ResultSet rs = null;

        String key_id = Integer.toString(KeyStoreUtils.getKeyNr(alias));
        
        String[] key = kep.getRecord(PKI_KEYS_FILE, key_id);

        // The stored timestamp text is parsed with this pattern, and the result is sent as a
        // Timestamp with the same millisecond value.
        SimpleDateFormat simple_date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        java.util.Date new_date = simple_date_format.parse(key[2]);
        
        
        try
        {
            cn = JdbcManager.getRealtimeConnection();
            callable_stmt = cn.prepareCall("{call pki_keys_add(?, ?, ?, ?)}");
            callable_stmt.setInt(1, Integer.valueOf(key[0]));
            callable_stmt.setInt(2, Integer.valueOf(key[1]));
            callable_stmt.setTimestamp(3, new Timestamp(new_date.getTime()));
            callable_stmt.setString(4, key[3]);
            
            callable_stmt.execute();

            JdbcManager.commit(cn, callable_stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, callable_stmt);
        }
    }
    
    /**
     * Splits the package metadata into certificates and keys, then imports certificates first and
     * keys second, both against the same extracted keystore and password. Any metadata type other
     * than certificate or key stops the import before anything is written.
     */
    public static void importKeystore(String password, KeystoreExportPackage kep, boolean check_existance) throws Exception
    {
        if(kep.metadata.isEmpty())
        {
            System.out.println("The Keystore Export Package does not contain any keys or certificates.");
            return;
        }
        
        Map<String, Integer> certificates = new HashMap<String, Integer>();
        Map<String, Integer> keys = new HashMap<String, Integer>();
        
        for(KeystoreExportPackage.MetadataEntry entry : kep.metadata)
        {
            if(entry.isType(KepEntryType.CERTIFICATE))
            {
                certificates.put(entry.alias, entry.subtype);
            }
            else if(entry.isType(KepEntryType.KEY))
            {
                keys.put(entry.alias, entry.subtype);
            }
            else
            {
                throw new Exception ("Unexpected KEP metadata entry for '" + entry.alias + "'");
            }
        }
        
        importCertificates(certificates, password, kep, check_existance);
        importKeys(keys, password, kep, check_existance);
    }

    
    /**
     * Replaces the Belvidor keystore file with the contents of the given .ks file. The result is
     * re-saved with the same password used to open it, and existing entries not in the source file
     * are lost.
     */
    static void importLegacyKeystore(char[] password, File legacy_keystore_file) throws Exception
    {
        AuditKeyStore ks = KeyStoreManager.getDefaultKeyStore(legacy_keystore_file.getName());

        FileInputStream fis = new FileInputStream(legacy_keystore_file);
        ks.load(fis, password);
        fis.close();
        
        File dest = new File(KeyStoreManager.getBelvidorKeyStorePathAndName());
        // The keystore is saved with the password used to open it, which menuImportKeyStore
        // supplies as the main keystore password, so the Belvidor keystore stays readable
        // afterwards.
        KeyStoreManager.storeKeyStore(password, ks, dest);
    }
    
    /**
     * Maps a certificate type to its CSV member. Both external subtypes share one file, and any
     * other value gives null.
     */
    public static String getCertificateFilename(int certificate_type)
    {
      switch (certificate_type) {
        case CertificateType.ROOT_CERTIFICATE: return PKI_CA_ROOT_CERTS_FILE;
        case CertificateType.EXTERNAL_CERTIFICATE: return PKI_EXTERNAL_CERTS_FILE;
        case CertificateType.EXTERNAL_LEGACY_CERTIFICATE: return PKI_EXTERNAL_CERTS_FILE;
        case CertificateType.LOCAL_CERTIFICATE: return PKI_LOCAL_CERTS_FILE;
        default: return null;
      }
    }
    
    
    /**
     * Imports each certificate from the extracted keystore into the Belvidor keystore, with its
     * database rows written by an ImportCertificateDbOperation. Legacy external certificates have
     * no keystore entry and go only to the database. With check_existance true, an alias counts as
     * existing if it is in the Belvidor keystore or is a legacy external certificate in the
     * database.
     */
    public static void importCertificates(Map<String, Integer> certificates, String password, KeystoreExportPackage kep, boolean check_existance) throws Exception
    {
        // Source Belvidor keystore.
        AuditKeyStore belvidor_ks = KeyStoreManager.getDefaultKeyStore(KeyStoreManager.getBelvidorKeyStorePathAndName());
        FileInputStream belvidor_ks_io = new FileInputStream(KeyStoreManager.getBelvidorKeyStorePathAndName());
        belvidor_ks.load(belvidor_ks_io,KeyStoreManager.getMainKeyStorePassword());
        belvidor_ks_io.close();

        List<String> exisiting_aliases = Collections.list(belvidor_ks.aliases());

        // Source keystore packaged with the Keystore Export Package.
        String source_ks_path = KeyStoreUtils.WORKING_DIR + File.separator + "extracted_keystore.ks";
        AuditKeyStore source_ks = KeyStoreManager.getDefaultKeyStore(source_ks_path);
        FileInputStream source_ks_io = new FileInputStream(source_ks_path);
        source_ks.load(source_ks_io,password.toCharArray());
        source_ks_io.close();

        String[] aliases = certificates.keySet().toArray( new String[0]);
        // Legacy certificates live only in the database, so a duplicate can only be detected by
        // looking there.
        List<String> external_legacy_Certificates = getExternalLegacyCertificates();
        
        boolean replaced_certificate = false;

        // Add the certificates into the keystore.
        for(int i = 0; i < aliases.length; i++)
        {
            String alias = aliases[i];
            
            int certificate_type = certificates.get(alias);

            if(check_existance && (exisiting_aliases.indexOf(alias) != -1 || 
                external_legacy_Certificates.indexOf(alias) != -1))
            {
            	String continue_input = readInputAsString("The certificate " + alias + "" +
	                                                        " is not unique.\n" +
	                                                        " Enter 'y' if you still wish to replace it otherwise enter any key\n" +
	                                                        " to skip this certificate");

                if(continue_input.equalsIgnoreCase("y"))
                {
                	replaced_certificate = true;
                }
                else
                {
                	continue;
                }
            }

            // Import non-legacy certificates into the Belvidor keystore.
            if(certificate_type != CertificateType.EXTERNAL_LEGACY_CERTIFICATE)
            {
                // Check that the certificate exists in the keystore packaged with the KEP file.

                Certificate cert = source_ks.getCertificate(alias);
                Certificate[] chain = source_ks.getCertificateChain(alias);
                
                // Local certificates are checked through their chain because they are stored as
                // private key entries. The other types must be plain certificate entries.
                if((certificate_type == CertificateType.LOCAL_CERTIFICATE && chain == null) ||
                    (certificate_type != CertificateType.LOCAL_CERTIFICATE && cert == null))
                {
                    throw new Exception("The certificate '" + alias + "" +
                                                        "' does not exist in the keystore packaged with the KEP file.");
                }

                ImportCertificateDbOperation db_import = new ImportCertificateDbOperation();
                db_import.alias = alias;
                db_import.certificate_type = certificate_type;
                db_import.kep = kep;

                // The package password is passed on, matching the password exportCertificates used
                // to protect local key entries.
                KeyStoreManager.importCertificateFromKeyStore (alias, source_ks, password, db_import);
            }
            // Store legacy certificate data in the database only.
            else
            {
              // Legacy certificates get no keystore step, and legacy true makes
              // importToDbCertificateExternal skip the key pair import.
              importToDbCertificateExternal(alias, kep, true);
            }
        }

        if(replaced_certificate)
        {
            System.out.println();
            System.out.println("IMPORTANT: Please note that Transaction Manager or any affected services\n" + 
            	               " will need to be restarted.");
            System.out.println();
        }        
    }

    /**
     * Runs the database insert that matches the certificate type. There is no legacy case because
     * importCertificates writes legacy certificates directly and never builds this operation for
     * them.
     */
    private static class ImportCertificateDbOperation implements IOperation
    {
      public String alias;
      public int certificate_type;
      public KeystoreExportPackage kep;

      @Override
      public void performOperation(Object[] args) throws Exception {

        switch(certificate_type)
        {
          case CertificateType.ROOT_CERTIFICATE:
            importToDbCertificateRoot(alias, kep);
            break;

          case CertificateType.LOCAL_CERTIFICATE:
            importToDbCertificateLocal(alias, kep);
            break;

          case CertificateType.EXTERNAL_CERTIFICATE:
            importToDbCertificateExternal(alias, kep, false);
            break;
        }
      } 
    }
    
    /**
     * Opens the destination keystore, creating it if necessary.
     * 
     * @param destination_path Path to the keystore. 
     * @param password Password used to open/save the keystore. 
     * @return Returns the opened keystore.
     * @throws Exception Thrown if the keystore could not be opened.
     */
    private static AuditKeyStore getDestinationExportKeystore(String destination_path, String password) throws Exception
    {
        AuditKeyStore destination_ks = null;
        
        if(new File(destination_path).exists())
        {
            // An existing file has to open with the same password, so all exports into one working
            // file must share a password. The export menus clear the directory first to remove
            // older files.
            destination_ks = KeyStoreManager.loadKeyStore(destination_path, password.toCharArray());
        }
        else
        {
            destination_ks = KeyStoreManager.createEmptyKeyStore(destination_path);
        }
        return destination_ks;
    }

    /**
     * Determines whether a certificate exists and retrieves its type.
     * 
     * @param alias Alias of the certificate.
     * @return CertificateType.ROOT_CERTIFICATE
     *          if the certificate is a root certificate.
     *          CertificateType.LOCAL_CERTIFICATE
     *          if the certificate is a local certificate
     *          CertificateType.EXTERNAL_CERTIFICATE
     *          if the certificate is a external certificate
     *          CertificateType.EXTERNAL_LEGACY_CERTIFICATE
     *          if the certificate is an external certificate without a hardware_based value
     * @throws Exception if there is no certificate with corresponding alias
     */
    public static int getCertificateType(String alias) throws Exception
    {
      Connection cn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      try
      {
        cn = JdbcManager.getRealtimeConnection();
        
        // The tables are tried in the order root, local, external, so an alias found in more than
        // one table is reported as the first match.
        stmt = cn.prepareStatement("SELECT 1 FROM pki_ca_root_certs WHERE ca_certificate = ?");
        stmt.setString(1, alias);
        rs = stmt.executeQuery();
        if(rs.next()) return CertificateType.ROOT_CERTIFICATE;
        
        stmt = cn.prepareStatement("SELECT 1 FROM pki_local_certs WHERE local_certificate = ?");
        stmt.setString(1, alias);
        rs = stmt.executeQuery();
        if(rs.next()) return CertificateType.LOCAL_CERTIFICATE;
        
        stmt = cn.prepareStatement("SELECT hardware_based FROM pki_external_certs WHERE external_certificate = ?");
        stmt.setString(1, alias);
        rs = stmt.executeQuery();
        
        if(rs.next())
        {
          // getInt returns 0 for SQL NULL, so 0 together with wasNull means NULL. Stored values of
          // 0 and 1 both mean a non-legacy external certificate.
          if(rs.getInt(1) == 0 && rs.wasNull())
          {
            return CertificateType.EXTERNAL_LEGACY_CERTIFICATE;
          }
          else
          {
            return CertificateType.EXTERNAL_CERTIFICATE;
          }
        }
      }
      finally
      {
        JdbcManager.cleanup(cn, stmt, rs);
      }
        
      
      // Reached only when no table holds the alias. The finally block has already released the
      // connection.
      throw new Exception("Certificate '" + alias + "' found in the keystore but was not present in the database.");
    }
    
    /**
     * Lists external certificate aliases whose hardware_based is SQL NULL, the same test
     * getCertificateType uses for the legacy subtype. The list may be empty.
     */
    private static List<String> getExternalLegacyCertificates() throws Exception
    {
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        List<String> legacy_certificates = new ArrayList<String>();
        
        try
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.createStatement();
            rs = stmt.executeQuery("SELECT external_certificate, hardware_based FROM pki_external_certs");
 
            while(rs.next())
            {
              String external_certificate = rs.getString(1);
              if(rs.getInt(2) == 0 && rs.wasNull())
              {
                legacy_certificates.add(external_certificate);
              }
            }
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        
        return legacy_certificates;
    }
    
    /**
     * Determines whether a key exists and retrieves its type.
     * 
     * @param alias Alias of the key.
     * @return KeyType.GENERAL_PURPOSE_KEY
     *          if the key is a general purpose key.
     *          KeyType.DATA_ENCRYPTION_KEY
     *          if the key is a data encryption key.
     * @throws Exception if there is no key with corresponding alias
     */
    public static int getKeyType(String alias) throws Exception
    {
      Connection cn = null;
      Statement stmt = null;
      ResultSet rs = null;

      try
      {
        cn = JdbcManager.getRealtimeConnection();
        stmt = cn.createStatement();

        // Only the alias prefix decides here. A non-Belvidor alias is general purpose without a
        // database lookup.
        if(!alias.startsWith("BelvidorKey"))
        {
          return KeyType.GENERAL_PURPOSE_KEY;
        }

        // An alias such as "BelvidorKeyX" with no numeric suffix throws NumberFormatException
        // here.
        int key_number = getKeyNr(alias);
        // The SQL text is built from an int parsed out of the alias, not from the alias string
        // itself.
        rs = stmt.executeQuery("SELECT 1 FROM pki_keys WHERE key_nr = " + key_number);

        if(rs.next())
        {
          return KeyType.DATA_ENCRYPTION_KEY;
        }

      }
      finally
      {
        JdbcManager.cleanup(cn, stmt, rs);
      }
      
      // A BelvidorKey alias with no pki_keys row reaches this throw after cleanup.
      throw new Exception("Belvidor Key '" + alias + "' found in the keystore but was not present in the database.");
    }
    
    /**
     * Gets the number of the current alias.
     *           
     * @param alias The alis string.
     * @return The key number.
     */
    public static int getKeyNr(String alias)
    {
      int key_nr = -1;
      
      if(alias != null)
      {
        // The number is everything after the prefix. For example, "BelvidorKey12" gives 12. The
        // prefix itself is not verified, and a null alias gives -1.
        key_nr = Integer.parseInt(alias.substring("BelvidorKey".length()));
      }
      
      return key_nr;
    }
    
    
    /**
     * Checks each metadata entry against the extracted keystore and the CSV records, prints the
     * first mismatch and returns false. Certificates need a CSV row, a keystore entry of the right
     * kind, and a key pair row when hardware-based. Keys need a keystore key, and data encryption
     * keys also need a pki_keys record. An empty metadata list returns true.
     */
    public static boolean validateKeystore(String password, KeystoreExportPackage kep) throws Exception
    {
      // Source keystore packaged with the Keystore Export Package.
      char[] char_password = password.toCharArray();

      String kep_ks_path = WORKING_DIR + File.separator + "extracted_keystore.ks";
      AuditKeyStore kep_ks = KeyStoreManager.getDefaultKeyStore(kep_ks_path);
      FileInputStream kep_ks_io = new FileInputStream(kep_ks_path);
      kep_ks.load(kep_ks_io, char_password);
      kep_ks_io.close();

      for(KeystoreExportPackage.MetadataEntry entry : kep.metadata)
      {
        String error_msg = "A metadata entry '" + entry.alias + "' does not correspond with the keystore and CSV contents of the KEP file.";
        if(entry.isType(KepEntryType.CERTIFICATE))
        {
          switch (entry.subtype) {
            case CertificateType.ROOT_CERTIFICATE: 

              String[] root_certificate = kep.getRecord(PKI_CA_ROOT_CERTS_FILE, entry.alias);

              if(root_certificate == null || kep_ks.getCertificate(entry.alias) == null)
              {
                System.out.println(error_msg);
                return false;
              }
              
              // The empty branch is the passing case: either the root certificate is not
              // hardware-based, or its key pair row is present. Otherwise the entry fails.
              if(!KeyStoreUtils.isHardwareBased(root_certificate, kep.getHeadings(PKI_CA_ROOT_CERTS_FILE)) ||
                  kep.getRecord(CRYPTO_KEY_PAIRS_FILE, entry.alias) != null)
              {
                
              }
              else
              {
                System.out.println(error_msg);
                return false;
              }
              
              break;
            
            case CertificateType.LOCAL_CERTIFICATE: 

              String[] local_certificate = kep.getRecord(PKI_LOCAL_CERTS_FILE, entry.alias);
              // getKey uses the package password, the protection given to local key entries when
              // they were exported.
              Key local_key = kep_ks.getKey(entry.alias, char_password);

              if(local_certificate == null || local_key == null || !(local_key instanceof PrivateKey)
                  || kep_ks.getCertificateChain(entry.alias) == null)
              {
                System.out.println(error_msg);
                return false;
              }
              
              // This is the same pass rule as for root certificates, applied to the local
              // certificate's row.
              if(!KeyStoreUtils.isHardwareBased(local_certificate, kep.getHeadings(PKI_LOCAL_CERTS_FILE)) ||
                  kep.getRecord(CRYPTO_KEY_PAIRS_FILE, entry.alias) != null)
              {
                
              }
              else
              {
                System.out.println(error_msg);
                return false;
              }
              
              break;
              
              
            case CertificateType.EXTERNAL_CERTIFICATE: 
            case CertificateType.EXTERNAL_LEGACY_CERTIFICATE: 

              String[] external_certificate = kep.getRecord(PKI_EXTERNAL_CERTS_FILE, entry.alias);

              if(external_certificate == null)
              {
                System.out.println("A metadata entry '" + entry.alias + "' does not have a corresponding CSV entry");
                return false;
              }

              // Legacy entries stop after the CSV check, because they never have a keystore entry
              // or a key pair row.
              if(entry.isSubtype(CertificateType.EXTERNAL_CERTIFICATE))
              {
                if(kep_ks.getCertificate(entry.alias) == null)
                {
                  System.out.println(error_msg);
                  return false;
                }

                // This is the same pass rule as for root and local certificates, applied to the
                // external row.
                if (!KeyStoreUtils.isHardwareBased(external_certificate, kep.getHeadings(PKI_EXTERNAL_CERTS_FILE)) ||
                    kep.getRecord(CRYPTO_KEY_PAIRS_FILE, entry.alias) != null)
                {

                }
                else
                {
                  System.out.println(error_msg);
                  return false;
                }
              }
              break;
            default:
              System.out.println("Unexpected certificate type encountered for metadata entry '" + entry.alias + "'");
              return false;
          }
        }
        else if(entry.isType(KepEntryType.KEY))
        {
          switch (entry.subtype) {
          case KeyType.DATA_ENCRYPTION_KEY:
              // The pki_keys record is looked up by key number as text, as in
              // importToDbDataEncryptionKey; BelvidorKey12 looks up 12.
              String[] data_encryption_key = kep.getRecord(PKI_KEYS_FILE, String.valueOf(KeyStoreUtils.getKeyNr(entry.alias)));
              if(data_encryption_key == null || kep_ks.getKey(entry.alias, char_password) == null)
              {
                System.out.println(error_msg);
                return false;
              }
              
              break;
            case KeyType.GENERAL_PURPOSE_KEY: 
              if(kep_ks.getKey(entry.alias, char_password) == null)
              {
                System.out.println(error_msg);
                return false;
              }
              break;

            default:
              System.out.println("Unexpected key type encountered for metadata entry '" + entry.alias + "'");
              return false;
          }
        }
        else
        {
          System.out.println("Unexpected metadata entry type encountered for '" + entry.alias + "'");
          return false;
        }
      }
      
      return true;
    }
    
    
    /**
     * Unpacks the chosen package into the cleared working directory, validates it, and lists its
     * contents by alias and kind. Errors are printed rather than thrown.
     */
    private static void menuValidateKeystore() throws Exception
    {
        //Directory and filename where the KEP file is located
        String kep_directory = inputKepDirectory();
        String kep_filename = inputKepFilename(false, kep_directory);
        
        System.out.println();
        
        String password = inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

        if(password == null) return;

        try
        {
            // The working directory is cleared only after the password has been entered, so
            // cancelling leaves earlier working files in place.
            clearWorkingDirectory();
            KeystoreExportPackage kep = KeystoreExportPackage.read(kep_directory + File.separator + kep_filename + ".kep", KeyStoreUtils.WORKING_DIR);
            
            if(kep.metadata.isEmpty())
            {
                System.out.println("The Keystore Export Package does not contain any certificates or keys");
                return;
            }
            
            if(!validateKeystore(password, kep))
            {
                System.out.println("This Keystore Export Package is invalid.");
                return;
            }
            
            System.out.println("This Keystore Export Package contains the following:");

            // The maps are keyed by alias, so each alias is printed once, and both external
            // subtypes are shown as external.
            Map<String, String> certificates = new HashMap<String, String>();
            Map<String, String> keys = new HashMap<String, String>();

            for(KeystoreExportPackage.MetadataEntry entry : kep.metadata)
            {
                if(entry.isType(KepEntryType.CERTIFICATE))
                {
                    switch (entry.subtype) {
                    case CertificateType.ROOT_CERTIFICATE: 
                      certificates.put(entry.alias, "root"); 
                      break;
                    case CertificateType.LOCAL_CERTIFICATE: 
                      certificates.put(entry.alias, "local");
                      break;
                    case CertificateType.EXTERNAL_CERTIFICATE:
                    case CertificateType.EXTERNAL_LEGACY_CERTIFICATE:
                      certificates.put(entry.alias, "external");
                      break;
                    default: throw new Exception("Unexpected metadata.");
                  }
                }
                else if(entry.isType(KepEntryType.KEY))
                {
                  switch (entry.subtype) {
                  case KeyType.GENERAL_PURPOSE_KEY: 
                    keys.put(entry.alias, "general purpose");
                    break;
                  case KeyType.DATA_ENCRYPTION_KEY: 
                    keys.put(entry.alias, "data encryption");
                    break;
                  default: throw new Exception("Unexpected metadata.");
                }
                }
            }

            if(!certificates.isEmpty())
            {
                System.out.println("Certificates:");
                for(String next_alias : certificates.keySet())
                {
                    System.out.println("\t" + next_alias + " [" + certificates.get(next_alias) + "]");
                }
            }

            if(!keys.isEmpty())
            {
                System.out.println("Keys:");
                for(String next_alias : keys.keySet())
                {
                    System.out.println("\t" + next_alias + " [" + keys.get(next_alias) + "]");
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Could not validate Keystore: "+ e.getMessage());
            e.printStackTrace();
        }
    }
    
    
    /**
     * Imports only the certificate entries of a package, after listing them and asking for
     * confirmation. check_existance is true, so existing aliases are confirmed one at a time.
     */
    private static void menuImportCertificates() throws Exception
    {
              
        try
        {
            // Choose source directory and filename for import certificate
            String import_direcory = inputKepDirectory();
            String import_filename = inputKepFilename(false, import_direcory);
            
            System.out.println();
            
            String password = inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

            if(password == null) return;

            clearWorkingDirectory();
            KeystoreExportPackage kep = KeystoreExportPackage.read(import_direcory + File.separator + import_filename + ".kep", KeyStoreUtils.WORKING_DIR);
            
            Map<String, Integer> certificates = new HashMap<String, Integer>();
            
            for(KeystoreExportPackage.MetadataEntry entry : kep.metadata)
            {
              // All four certificate types are passed to isSubtype, so any certificate entry with
              // a known subtype is kept.
              if(entry.isType(KepEntryType.CERTIFICATE) &&
                 entry.isSubtype(CertificateType.ROOT_CERTIFICATE, CertificateType.LOCAL_CERTIFICATE,
                     CertificateType.EXTERNAL_CERTIFICATE, CertificateType.EXTERNAL_LEGACY_CERTIFICATE))
              {
                certificates.put(entry.alias, entry.subtype);
              }
            }

            if(certificates.isEmpty())
            {
                System.out.println("The Keystore Export Package does not contain any certificates");
                return;
            }

            System.out.println("The following certificates will be imported:");
            for(String next_key : certificates.keySet())
            {
                System.out.println("\t" + next_key);
            }

            String continue_import = readInputAsString("Please enter 'y' to continue or 'n' to abort");

            if(!continue_import.equalsIgnoreCase("y"))
            {
                return;
            }
        
            importCertificates(certificates, password, kep, true);
            System.out.println("The KEP file '"+ import_filename + "' has been succesfully\n imported into the existing keystore.");
        }
        catch (Exception e)
        {
            System.out.println("Could not import KEP file: "+ e.getMessage());
            e.printStackTrace();
        }
    }
    
    
    private static void menuImportKeys() throws Exception
    {
        try
        {
            System.out.println("---------- Import Key(s) ------------");
            // Choose source directory and filename for import
            String import_direcory = inputKepDirectory();
            String import_filename = inputKepFilename(false, import_direcory);

            System.out.println();
            
            String password = inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

            if(password == null) return;

            clearWorkingDirectory();
            KeystoreExportPackage kep = KeystoreExportPackage.read(import_direcory + File.separator + import_filename + ".kep", KeyStoreUtils.WORKING_DIR);
            
            Map<String, Integer> keys = new HashMap<String, Integer>();
            for(KeystoreExportPackage.MetadataEntry entry : kep.metadata)
            {
              // Only general purpose keys are taken, so data encryption keys in the package, and
              // their pki_keys records, are not imported from this menu.
              if(entry.isType(KepEntryType.KEY) &&
                 entry.isSubtype(KeyType.GENERAL_PURPOSE_KEY))
              {
                keys.put(entry.alias, KeyType.GENERAL_PURPOSE_KEY);
              }
            }

            if(keys.isEmpty())
            {
                System.out.println("The Keystore Export Package does not contain any General Purpose Keys");
                return;
            }

            System.out.println("The following keys will be imported:");
            for(String next_key : keys.keySet())
            {
                System.out.println("\t" + next_key);
            }
            
            String continue_import = readInputAsString("Please enter 'y' to continue or 'n' to abort.");

            if(!continue_import.equalsIgnoreCase("y"))
            {
                return;
            }
            importKeys(keys, password, kep, true);
            
            System.out.println("The KEP file "+ import_filename + " has been succesfully\n imported into the existing keystore.");
        }
        catch (Exception e)
        {
            System.out.println("Could not import KEP file: "+ e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * The .kep option imports every metadata entry through importKeystore. The .ks option replaces
     * the Belvidor keystore file through importLegacyKeystore. Cancel, option 3, does nothing.
     */
    private static void menuImportKeyStore() throws Exception
    {
        System.out.println("---------- Import KeyStore ------------");
        
        // Print out filetype menu
        String options[] = new String[] {
            "KeyStore Export Package (.kep)",
            "KeyStore (.ks)",
            "Cancel"                                                     
           };
        
        int filetype_choice;
        
        try
        {
            filetype_choice = getChoice(1, 3, "Select the file type to import.", options);
        
            // Choose source directory and filename for import
            if(filetype_choice == 1)
            {
                String import_directory = inputKepDirectory();
                String import_filename = inputKepFilename(false, import_directory);
                
                File kep_file = new File(import_directory + File.separator + import_filename + ".kep");
                // inputKepFilename has already waited for this file to exist, so this check only
                // matters if the file disappears in the meantime.
                if(!kep_file.exists())
                {
                    System.out.println("Cannot find source KeyStore Export Package " + kep_file);
                    return;
                }
                
                System.out.println();
                
                String password = inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

                if(password == null) return;

                clearWorkingDirectory();
                KeystoreExportPackage kep = KeystoreExportPackage.read(import_directory + File.separator + import_filename + ".kep", KeyStoreUtils.WORKING_DIR);
                        
                // Import the keys.
                importKeystore(password, kep, true);
                System.out.println("The KEP file " + import_filename + " has been succesfully\n imported into the existing keystore.");
            }
            
            // Import Keystore option
            else if(filetype_choice == 2)
            {
                String import_directory = inputKeystoreImportDirectory();
                String import_filename = inputKeystoreImportFilename(import_directory);
                
                File ks_file = new File(import_directory + File.separator + import_filename + ".ks");
                if(ks_file.exists())
                {
                    // The .ks file must open with the current main keystore password, and it is
                    // saved back under that password.
                    importLegacyKeystore(KeyStoreManager.getMainKeyStorePassword(), ks_file);
                    System.out.println("The KS file " + import_filename + " has been succesfully\n imported into the existing keystore.");
                }
                else
                {
                    System.out.println("Cannot find source KeyStore " + ks_file);
                    return;
                }
            }
        }
        
        catch (Exception e)
        {
          System.out.println("Could not import KeyStore: "+ e.getMessage());
          e.printStackTrace();
          return;
        }
    }

    
    /**
     *  Prints out the options and asks for a selection
     *
     *  @return menu selection choice
     */
    private static int displayOptions (String msg, String[] options)
    {
        printSeparator();
        System.out.println (msg);
        System.out.println();
        // print out options
        System.out.println ("Available options:");
        System.out.println();
        for (int i = 0; i < options.length; i++)
        {
            System.out.println((i + 1) + ". " + options[i]);
        }
        System.out.println();
        int selection = readInputAsInt ("Enter selection");
        // Out-of-range numbers re-prompt with the valid range shown, so the returned value is
        // always between 1 and options.length.
        while (selection < 1 || selection > options.length)
        {
            selection = readInputAsInt ("Enter selection (1 - " + options.length + ")");
        }
        return selection;
    }

    /**
     *  Prints out prompt and reads an integer from the input.
     *  If a non-numeric input is entered then the prompt will
     *  be reprinted with a request for an integer
     *
     *  @param  prompt  prompt for input
     *
     *  @return integer
     */
    private static int readInputAsInt (String prompt)
    {
        // flag that indicates if an int has been read or not
        boolean success = false;
        int value = 0;

        // keep looping until an int has been read
        while (!success)
        {
            try
            {
                // try to get the input and convert it to an int
                value = Integer.valueOf (readInputAsString ( prompt));
                success = true;
            }
            // input is not a valid integer
            catch (NumberFormatException e)
            {
                // add integer required to prompt if not already
                if (!prompt.endsWith ("(integer required)"))
                    prompt += " (integer required)";
            }
        }
        return value;
    }

    /**
     *  Prints out prompt and reads data from the input
     *
     *  @param  prompt  prompt for input
     *
     *  @return the input string
     */
    private static String readInputAsString (String prompt)
    {
        System.out.print (prompt + ": ");
        try
        {
            BufferedReader reader = new BufferedReader (new InputStreamReader (System.in));
            // readLine returns null at end of input, and the catch block also returns null when
            // reading throws IOException.
            return reader.readLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  Prints out the program header
     */
    private static void printHeader()
    {
        System.out.println();
        System.out.println ("=============================================================================");
        System.out.println ("Belvidor Realtime Framework KeyStore Utils");
        System.out.println ("=============================================================================");
        System.out.println();
    }

    /**
     *  Print out a separator
     */
        private static void printSeparator()
        {
                System.out.println();
                System.out.println ("---------------------------------------------------------------------------");
                System.out.println();
        }
    
    /**
     * Asks which keystore to change, then either generates a random password or takes a 32-digit
     * hex password typed in two hidden parts. KeyStoreManager.changePassword performs the change,
     * and its boolean result is reported.
     */
    private static void menuChangePassword() throws Exception
    {
        System.out.println ("---------- Change KeyStore Password ------------");
        
        String keystore_name = getKeyStoreName();
        // null comes from choosing Exit, or from failed input for a custom name, and nothing is
        // changed.
        if (keystore_name == null)
        {
            return;
        }
        
        // The Key options for the changing a password
        String[] options = new String[] {
                "Generate a random KeyStore password",
                "Enter the KeyStore password",
               "Exit"
               };
        
        int password_choice = 0;
        password_choice = getChoice (1, 3, " Password Change Options", options);
        
        switch(password_choice)
        {
            case 1:
                generatePassword(keystore_name);
                break;
            case 2:
                boolean succeeded = true;
                
                try
                {
                    String password = inputSecureHex(SecureHexLength.DOUBLE_LENGTH, SecureHexType.PASSWORD);

                    // A null password means the hex entry failed and has already been reported, so
                    // no result message is printed.
                    if(password == null) return;

                    succeeded = KeyStoreManager.changePassword(password, keystore_name);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    succeeded = false;
                }
                
                displayPasswordChangeResult(succeeded, keystore_name);
                break;
            default:
                break;
        }
    }
    
    /**
     * Retrieves the users menu choice between 2 values.
     * 
     * @param min The lowest valid choice. 
     * @param max The highest valid choice. 
     * @param msg The description to display prior to the options. 
     * @param options The list of options to choose from. 
     * @return The index of the chosen menu item  
     */
    private static int getChoice(int min, int max, String msg, String[] options)
    {
        // displayOptions already limits the answer to 1 to options.length, so this loop only
        // repeats when min and max are narrower than the number of options.
        int choice = 0;
        
        // keep showing menu until a valid choice is entered
        while(!(choice >= min && choice <= max))
        {
            // display the menu
            choice = displayOptions (msg, options);
        }
        return choice;
    }
    

    /**
     * Options 1 and 2 give fixed file names, option 3 gives the typed name, and Exit leaves null.
     */
    private static String getKeyStoreName()
    {
        String keystore_name = null;
        // array of the menu entries
        String[] keystore_options = new String[] 
        {
         "Change the password for the Belvidor KeyStore", 
         "Change the password for the Bindings KeyStore",
         "Change the password for a custom KeyStore",
         "Exit"
        };

        int keystore_choice = getChoice(1, 4, " KeyStore Choice", keystore_options);
        
        switch(keystore_choice)
        {
            case 1:
                keystore_name = "belvidor.ks";
                break;
            case 2:
                keystore_name = "ds_bind_file.ks";
                break;
            case 3:
                keystore_name = readInputAsString("Enter the keystore name");
                break;
            default:
                break;
        }
        
        return keystore_name;
    }

    /**
     * The encoded bytes of a freshly generated DESede key are turned into text through Transform,
     * and the first 32 characters of that text become the new password.
     */
    private static void generatePassword(String keystore_name) throws Exception
    {
        SecretKey key = CryptoAlgorithm.getInstance().generateKey("DESede");
        byte[] bytes = key.getEncoded();
        String random_part = Transform.fromBinToHex(Transform.getString(bytes)).substring(0, 32);
        
        boolean succeeded = KeyStoreManager.changePassword(random_part, keystore_name);
        displayPasswordChangeResult(succeeded, keystore_name);
    }
    
    /**
     * Displays a success or error message depending on whether the password was successfully updated.
     * 
     * @param succeeded True if the password update has succeeded,
     *  false otherwise.
     * @param keystore_name The name of the keystore whose password is being updated.
     */
    private static void displayPasswordChangeResult(boolean succeeded, String keystore_name)
    {
        if (succeeded)
        {
            System.out.println("The password for keystore "+keystore_name+" was successfully changed.");
        }
        else
        {
            System.out.println("Could not change the password for keystore "+keystore_name+". The old password will remain in effect.");
        }
    }
    
    
    /**
     * Changes the password of a keystore to a randomly generated one.
     * @param keystore_name The name of the keystore whose password is changed.
     * @throws Exception 
     */
    private static void createPasswordFile(String keystore_name) throws Exception
    {
        if (keystore_name!=null)
        {
            generatePassword(keystore_name);
        }
        else
        {
            System.out.println("No keystore name provided.");
        }
    }

    
    /**
     * Reverts the keystore to it's original password.
     */
    private static void rollbackPasswordFile(String keystore_name)
    {
        boolean succeeded = true;
        
        try
        {
            // changePassword is given null instead of a new password on this rollback path. The
            // initial value of succeeded is always overwritten, either by the call or by the catch
            // block.
            succeeded = KeyStoreManager.changePassword(null, keystore_name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            succeeded = false;
        }
        
        displayPasswordChangeResult(succeeded, keystore_name);
    }

    
    /**
     * Writes the KEP file with the associated CSV files to the export directory,
     * with a .kep file extension.
     * 
     * @param export_name Name to give the .kep file. 
     * @param kep The KEP file and CSV files that should be packaged.
     * @see KeystoreExportPackage#write
     * @throws Exception Thrown if the package could not be written.
     */
    public static void packageKepFile(String export_name, KeystoreExportPackage kep) throws Exception
    {
        kep.write(export_name, EXPORT_DIR);
        
        System.out.println(export_name +".kep has been successfully created in: \n" + EXPORT_DIR);
    }
    
    
    /**
     * Finds the hardware_based column by heading name, ignoring case, and then requires that field
     * to equal the text 1. A missing column, a null field or 0 all give false. For example,
     * headings [ca_certificate, hardware_based] with record [root1, 1] give true.
     */
    public static boolean isHardwareBased(String[] certificate, String[] headings)
    {
        int hardware_field = -1;
        
        for(int i = 0; i < headings.length; i++)
        {
            if(headings[i].equalsIgnoreCase("hardware_based"))
            {
                hardware_field = i;
                break;
            }
        }
        
        return hardware_field >= 0 &&
               "1".equals(certificate[hardware_field]);
    }

    
    /**
     * Contains length constants for <code>inputSecureHex</code>.
     *  
     */
    public enum SecureHexLength
    {
        /**
         * DOUBLE_LENGTH means 32 hex digits and TRIPLE_LENGTH means 48. inputSecureHex asks for
         * each as two halves.
         */
        DOUBLE_LENGTH, TRIPLE_LENGTH
    }
    
    
    /**
     * Contains type constants for <code>inputSecureHex</code>.
     *  
     */
    public enum SecureHexType
    {
            KEY, PASSWORD
    }
    
    
    /**
     * Prompt the user to enter a key part or hex password in a secure manner i.e
     * the console does not display the characters while the user is typing
     * 
     * @param length The length of the hex string that we want to input.
     * @param type The type of secure hex string we're inputting.
     * @return String containing both key parts
     */
    public static String inputSecureHex(SecureHexLength length, SecureHexType type)
    {
        // System.console() is null when no interactive console is attached, for example when input
        // is redirected, so the method returns null instead of reading.
        Console console = System.console();

        if(console == null)
        {
            System.out.println("Please run this utility from a console.");
            return null;
        }
        
        int digits = 0;
        
        switch (length)
        {
            case DOUBLE_LENGTH:
                    digits = 32;
                    break;
            case TRIPLE_LENGTH:
                    digits = 48;
                    break;
        }

        String type_string = "";

        switch(type)
        {
            case KEY:
                type_string = "key";
                break;
            case PASSWORD:
                type_string = "password";
                break;
        }

        System.out.println("Enter the two parts of the " + digits +" digit HEX " + type_string + "."
                                    + " Each part needs to be entered twice for confirmation.");

        // Each part is half the total: 16 digits for DOUBLE_LENGTH, 24 for TRIPLE_LENGTH.
        String first_part = inputAndConfirmKeyPart ("first", digits/2, type_string);

        if(first_part == null) return null;

        String secondPart = inputAndConfirmKeyPart ("second", digits/2, type_string);

        if(secondPart == null) return null;

        // Both parts come back upper-cased from inputAndConfirmKeyPart, so the result is uppercase
        // hex of the full length.
        return first_part + secondPart;
    }
    
    /**
     * Requests and confirms the entry of the first/second part of a key or password.
     * 
     * @param part Indicates which part of the key is being entered.
     * @param digits The length of the key.
     * @param type_string The name of the key type being entered.
     * @return The key part if succesfully entered, null otherwise.
     */
    private static String inputAndConfirmKeyPart(String part, int digits, String type_string)
    {
        char[] part_1 = inputKeyPart("Enter the " + part +" " + digits + " digit HEX part of the " + type_string, digits, type_string);
        if(part_1 == null) return null;
        
        char[] part_2 = inputKeyPart("Re-enter the " + part + " " + digits + " digit HEX part of the " + type_string, digits, type_string);
        if(part_2 == null) return null;


        // The comparison is exact on the typed characters, so a and A differ, even though the part
        // that is returned is upper-cased.
        if(!(part_1 == null || part_2 == null) && String.valueOf(part_1).equals(String.valueOf(part_2)))
        {
            return String.valueOf(part_2).toUpperCase();
        }
        else
        {
            System.out.println("The first part and second part of the " + type_string + " does not match.");
            return null;
        }
    }
    
    /**
     * Retrieves a key part from the user.
     * 
     * @param display_string The message to display when prompting for the key part.
     * @param digits The length of the key part.
     * @return The key part entered.
     */
    private static char[] inputKeyPart(String display_string, int digits, String type_string)
    {
        System.out.println(display_string + ": ");

        // readPassword does not echo the input. It returns null at end of input, which is rejected
        // below along with a wrong length or non-hex text.
        char[] password = System.console().readPassword();
    
        if(password == null || password.length != digits || !isValidHex(String.valueOf(password)))
        {
            System.out.println("The " + type_string + " portion needs to be a valid " + digits + " digit HEX " + type_string +  ".");
            return null;
        }
        else
        {
            return password;
        }
    }
    
    /**
     * Determines whether the supplied value is a valid hex string.
     *
     * @param input The string to test.
     * @return True if the input is a valid hex string.
     *         False otherwise.
     */
    private static boolean isValidHex(String input)
    {
        input = input.toUpperCase();
        Character c = null;

        for(int i = 0; i < input.length(); i++)
        {
            // Each character is looked up in hex_chars after upper-casing. The first miss returns
            // false, and an empty string returns true.
            c = hex_chars.get(new Character(input.charAt(i)));
            if(c == null)
            {
                return false;
            }
        }

        return true;
    }
}
