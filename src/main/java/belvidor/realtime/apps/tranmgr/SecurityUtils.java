/*
 * Runs an interactive console menu that creates, loads, lists, deletes, imports and exports
 * numbered DESede keys in the Realtime key store. It can also be run with one argument to generate
 * a key or a salt directly. Every key-creating path first inserts a row through the pki_keys_new
 * procedure and uses the returned number to build the alias "BelvidorKey<n>", so keystore entries
 * and pki_keys rows are paired by that number. The menus that change the keystore file load it
 * from getFilename(), change it, and write the whole file back. Deletion instead goes through an
 * initialised transaction key store that is committed and cleaned up by KeyStoreManager. Console
 * input is read line by line from System.in, except key halves, which are read without echo
 * through System.console().
 */
package belvidor.realtime.apps.tranmgr;

import iaik.security.cipher.DESParameterSpec;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.security.AuditKeyStore;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.security.TranAuditKeyStore;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.KeyStoreUtils;
import belvidor.realtime.sdk.util.KeystoreExportPackage;

/**
 * Console utility for the Realtime key store: generates, loads, deletes, imports and exports the
 * "BelvidorKey<n>" data encryption keys and creates the "BelvidorHashSalt" entry. Each key's
 * number comes from the pki_keys table, so keystore entries and database rows must stay in step.
 */
public class SecurityUtils
{
     /**
      * Entry point: no arguments gives the menu loop, "-g"/"--generate" generates one key, and
      * "-s" creates the salt. Any other first argument is only reported. Checked exceptions from
      * the menu actions are not caught here, so they end the program.
      */
     public static void main(String[] args)
	throws Exception
     {
          // Runs before any branch, so the menu and both command-line modes all work after this
          // provider setup.
          KeyStoreManager.initialiseDefaultProvider();
          
          // Starts at 1 rather than 6 so the menu loop runs at least once.
          int            choice      = 1;
          Connection     cn          = null;
          PreparedStatement stmt     = null;
          boolean        validated_user = true;
          
	  if (args.length == 0)
	  {
	      // Console mode
	      printHeader();	      
	      // Just doing this to prove that the user has adequate rights.
	      cn = JdbcManager.getDefaultConnection();
	      try     
	      {      
		  // The query result is discarded; the statement only proves that the default connection
		  // can read pki_keys before any menu is shown.
		  stmt = cn.prepareStatement("select * from pki_keys");
		  stmt.execute();
		  JdbcManager.commit(cn, stmt);
	      }
	      catch (SQLException e)
	      {
		// Any SQLException, whether from missing rights or an unreachable database, lands here and
		// leads to exit status 1.
		System.out.println("---------- Database Access Error ------------");
		System.out.println("Your user account does not have required");
		System.out.println("permissions or the database is unavailable.");
		validated_user = false;		
	      }
	      finally
	      {
		  // Runs whether or not the probe failed, so the connection and statement are released
		  // before the program exits.
		  JdbcManager.cleanup(cn, stmt);
	      }
	      
	      if (!validated_user)
		  System.exit(1);
	      
	      while (choice != 6)
	      {			
		// Array positions map to menu numbers 1 to 6; "Exit" must stay at position 6 because the
		// loop condition and the switch use that literal number.
		String[] options =
                  {
                       "Generate Key",
                       "Load Key in Clear",
                       "Delete Key",
                       "Import Keys",
                       "Export Key",
                       "Exit"
                  };

		// displayOptions only returns a value from 1 to options.length, so the switch needs no
		// default case, and 6 simply falls out and ends the loop.
		choice = displayOptions("Security Utils" , options);

		switch (choice)
		{
		    case 1 :
			menuGenerateKey();
		    break;

		    case 2 :
			menuLoadKeyInClear();
		    break;

		    case 3 :
			menuDeleteKey();
		    break;

		    case 4 :
			menuImportKeys();
		    break;

		    case 5 :
			menuExportKey();
		    break;
		}
	      }
	  }
	  else if (args[0].equalsIgnoreCase("-g") ||
	      args[0].equalsIgnoreCase("--generate"))
	  {
	      // The command-line modes skip the header and the database permission probe and go
	      // straight to the action.
	      menuGenerateKey();
	  }
	  else if (args[0].equalsIgnoreCase("-s"))
	      generateSalt();
	  else System.out.println("Invalid argument [" + args[0] + "]");
    }
     
    /**
     * Builds a triple length DESede key from two 24 hex character halves typed at the console (48
     * hex characters, 24 bytes). The key gets a new number from the database and is stored in the
     * keystore under "BelvidorKey" plus that number.
     */
    private static void menuLoadKeyInClear()
	throws Exception
    {
	System.out.println("---------- Load Key in Clear ------------");
	
	// The keystore is read from the file here and the whole file is rewritten by storeKeyStore, so
	// any entries written by another process between these two steps are overwritten.
	AuditKeyStore  ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
	FileInputStream fis =  new FileInputStream(getFilename());
	ks.load(fis, KeyStoreManager.getMainKeyStorePassword());
	fis.close();
	
	System.out.println("The triple length key needs to be entered in two parts,\n" +
	                   "with each part needing to be entered twice for confirmation.\n" +
	                   "Note that no feedback will be shown while the password is being entered.\n");
	
	// A null half means the console was missing, the input was invalid, or the two entries did not
	// match; the load stops before anything is written to the database or keystore.
	String hex_key_1 = getKeyPart("first");
	if (hex_key_1 == null) return;
	String hex_key_2 = getKeyPart("second");
	if (hex_key_2 == null) return;
	// The first half becomes the leading 24 hex characters and the second half the trailing 24, so
	// entering the halves in swapped order produces a different key.
	byte[] keyBytes = Convert.fromHexStringToHexData(hex_key_1 + hex_key_2); 
	Key key = new SecretKeySpec(keyBytes, "DESede");
	Timestamp date = new Timestamp(System.currentTimeMillis());
	// The database row is created before the keystore entry because its returned number is needed
	// to name the alias.
	int key_nr = storeKey(date, generateCheckValue(key));
	
	// Stored as a secret key entry protected by the main keystore password, with no certificate
	// chain.
	ks.setKeyEntry("BelvidorKey" + key_nr, key, 
	    KeyStoreManager.getMainKeyStorePassword(), null);
	
	KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, new File(getFilename()));
	
	System.out.println("Key number " + key_nr + " was stored and set as the current key.");
    }
    
    private static String getKeyPart(String part_descr)
	throws Exception
    {
	// System.console() is null when input or output is redirected, so key halves can only be
	// entered from an interactive terminal.
	Console console = System.console();
	if (console == null)
	{
	    System.out.println("Please run this utility from a console.");
	    return null;
	}
	
	System.out.println("Enter the " + part_descr + " key portion as 24 HEX characters:");
       
	// readPassword suppresses echo, and it returns null at end of input, which then fails the
	// check below.
	char[] password_1 = console.readPassword();
	
	// Both the length and the hex check must pass; for example, 23 characters, or 24 characters
	// containing a "G", are rejected at once, before any confirmation is asked for.
	if (password_1 != null && password_1.length == 24 && 
	    Validator.isValidHex(String.valueOf(password_1)))
	{
	}
	else 
	{
	     System.out.println("The key portion needs to be 24 HEX characters.");
	     return null;
	}
	
	System.out.println("Re-enter the " + part_descr + " key portion to confirm:");
	char[] password_2 = console.readPassword();

	// Both entries are compared as strings; on a mismatch both are discarded, and the caller
	// abandons the whole load rather than asking again.
	if (String.valueOf(password_1).equals(String.valueOf(password_2)))
	    return String.valueOf(password_2);
	else
	{
	    System.out.println("The key portions do not match.");
	    return null;
	}
    }
    
    private static int getCurrentKeyNr()
    throws SQLException
    {
       Connection       cn     = null;
       PreparedStatement stmt   = null;
       ResultSet        rs     = null;
       int              current_key_nr = -1;
       try
       {
          cn   = JdbcManager.getDefaultConnection();
          // pki_keys_get is called with an SQL NULL argument, and the first column of its first
          // row is read as the current key number.
          stmt = cn.prepareCall("{call pki_keys_get(?)}");
          stmt.setNull(1, java.sql.Types.INTEGER);
          stmt.execute();
          rs = stmt.getResultSet();
          // If no row comes back the result stays -1, which matches no real key, so no key is
          // marked or protected as current.
          if (rs.next())
             current_key_nr = rs.getInt(1);
          JdbcManager.commit(cn, stmt, rs);
       }
       finally
       {
          JdbcManager.cleanup(cn, stmt, rs);
       }
       return current_key_nr;
    }
	
     private static void menuGenerateKey()
	throws Exception
     {
          System.out.println("---------- Generate Key ------------");

          AuditKeyStore  ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
          FileInputStream fis =  new FileInputStream(getFilename());
          ks.load(fis, KeyStoreManager.getMainKeyStorePassword());
          fis.close();

          // The IAIK provider is named explicitly, so generation fails if that provider is not
          // registered.
          KeyGenerator keyGen = KeyGenerator.getInstance("DESede", "IAIK");
          SecretKey key = keyGen.generateKey();
          Timestamp date = new Timestamp(System.currentTimeMillis());
          // Uses the same numbering path as loading a key in clear, so generated and loaded keys
          // share one sequence of key numbers.
          int key_nr = storeKey(date, generateCheckValue(key));

          ks.setKeyEntry("BelvidorKey" + key_nr, key, 
              KeyStoreManager.getMainKeyStorePassword(), null);

          KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, new File(getFilename()));

          System.out.println("Key number " + key_nr + " was generated and set as the current key.\n");
          System.out.println("Note:\n1. If Transaction Manager is configured to perform hotcard checking\n" +
                             "   as well as protect hotcard PANs, the Hotcard Migration Utility should\n" +
                             "   be run. Otherwise, hotcard checking will cease to function correctly.\n" +
                             "2. If Transaction Manager is configured to protect BINs, these need to be\n" +
                             "   migrated to the new key before the console can be used to search for\n" +
                             "   specific BINs.\n" +
                             "Refer to the Realtime Framework User Guide for more information.");
     }
     
     /**
      * Creates the salt entry only once. An existing "BelvidorHashSalt" is never replaced, so
      * values hashed with it stay reproducible.
      */
     private static void generateSalt()
	throws Exception
     {
	System.out.println("---------- Generating salt ------------");

	AuditKeyStore  ks = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
	FileInputStream fis =  new FileInputStream(getFilename());
	ks.load(fis, KeyStoreManager.getMainKeyStorePassword());
	fis.close();

	// A non-null key under the fixed alias means a salt already exists, and the method stops
	// before generating anything.
	if (ks.getKey("BelvidorHashSalt", KeyStoreManager.getMainKeyStorePassword()) != null)
	{
	    System.out.println("Salt already exists so no action will be taken.");
	    return;
	}

	// The salt is a DESede secret key generated like a data key, but it has no database row or
	// number and is kept under a fixed alias.
	KeyGenerator keyGen = KeyGenerator.getInstance("DESede", "IAIK");
	SecretKey key = keyGen.generateKey();

	ks.setKeyEntry("BelvidorHashSalt", key, 
	    KeyStoreManager.getMainKeyStorePassword(), null);

	KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, new File(getFilename()));

	System.out.println("Salt was generated and stored.");
     }
   
   private static int storeKey(Timestamp creation, String check_value)
   throws Exception
   {
      Connection       cn     = null;
      CallableStatement stmt  = null;
      int              key_nr = -1;

      try
      {
         cn   = JdbcManager.getDefaultConnection();
         // The first two parameters are inputs (creation time and check value), and the third is
         // an output that returns the new key number.
         stmt = cn.prepareCall("{call pki_keys_new(?,?,?)}");
         stmt.setTimestamp(1, creation);
         stmt.setString(2, check_value);
         stmt.registerOutParameter(3, java.sql.Types.INTEGER);
         stmt.execute();
         key_nr = stmt.getInt(3);
         JdbcManager.commit(cn, stmt);
      }
      finally
      {
         JdbcManager.cleanup(cn, stmt);
      }

      // This check is reached only after the call succeeded; a returned -1 is treated as failure,
      // and the exception stops the caller before it writes any keystore entry.
      if (key_nr == -1) throw new RuntimeException("Key not found!");
      else return key_nr;
   }

   private static void removeKeyFromDB(int key_nr)
   throws SQLException
   {
      Connection       cn     = null;
      CallableStatement stmt  = null;

      try
      {
         // Uses getRealtimeConnection, while the other database methods here use
         // getDefaultConnection.
         cn   = JdbcManager.getRealtimeConnection();
         stmt = cn.prepareCall("{call pki_keys_delete(?)}");
         stmt.setInt(1, key_nr);
         stmt.execute();
         JdbcManager.commit(cn, stmt);
      }
      finally
      {
         JdbcManager.cleanup(cn, stmt);
      }
   }

   /**
    * Derives a short value to store with the key row: it encrypts an 8-byte block of zeros with
    * the key and returns only the last six characters of the hex text.
    */
   private static String generateCheckValue(Key key) throws Exception
   {
      byte[] bytes   = new byte[] {0,0,0,0,0,0,0,0};
      byte[] iv      = new byte[] {0,0,0,0,0,0,0,0};
      SecureRandom                secure_random     = new SecureRandom();
      Cipher                      triple_des        = Cipher.getInstance("DESede",
                                                                             "IAIK");
      AlgorithmParameters         alg_params        = AlgorithmParameters.getInstance(
                                                                             "DESede", "IAIK");

      // Only the IV is supplied to the parameter spec; it is all zeros, so the same key always
      // yields the same check value.
      alg_params.init(new DESParameterSpec(null, null,iv));
      triple_des.init(Cipher.ENCRYPT_MODE, key, alg_params, secure_random);
      byte[] encrypted = triple_des.update(bytes);
      String hex = Convert.toStringHex(encrypted);

      // For a hex string of length n this keeps the characters from n-6 to the end; for example,
      // with 16 characters it keeps positions 10 to 15.
      return hex.substring(hex.length() - 6);
   }
   
   /**
    * Lists only aliases that match "BelvidorKey" followed by digits and returns the one chosen,
    * or null for Exit. Menu numbers start at 1 and map to alias_table keys starting at 0.
    */
   private static String chooseDataEncryptionKeyAlias() throws Exception
   {
      int count = 0;
      int alias_key = 0;
      AuditKeyStore keystore = null;
      keystore = 
         KeyStoreManager.getDefaultKeyStore("belvidor.ks");
      FileInputStream fis =  new FileInputStream(getFilename());
      keystore.load(fis, KeyStoreManager.getMainKeyStorePassword());
      fis.close();
      
      printSubHeader();
      
      Enumeration<String>        en = keystore.aliases();
      ArrayList<String>          alias_list  = new ArrayList<String>();
      Map<Integer, String>       alias_table    = new HashMap<Integer, String>();
          
      while (en.hasMoreElements())
      {
         alias_list.add(en.nextElement());          
      }
               
      // Sort in alphabetical order.
      Collections.sort(alias_list); 
      
      for(String alias_name: alias_list)
      {
         // The pattern requires digits after the prefix, so "BelvidorHashSalt" and any alias such
         // as "BelvidorKeyX" are never offered.
         if (alias_name.matches("BelvidorKey[0-9]+"))
         {
            // count is post-incremented, so the printed number is 1-based while the table key is
            // count-1.
            alias_table.put(count++,  alias_name);
            System.out.println(count+ ".\t" + alias_table.get(count-1) +
            		"\t\t" + keystore.getCreationDate(alias_name).toString());
         }
      }
      
      // After the loop count equals the number of listed keys, so adding one gives the Exit
      // number. Example: with aliases BelvidorKey1, BelvidorKey10 and BelvidorKey2 in that
      // alphabetical order, Exit is 4, and entering 3 returns alias_table.get(2), which is
      // "BelvidorKey2".
      count++;
      System.out.println(count + ". Exit");  
      System.out.println();
      
      alias_key = readInputAsInt("Please enter the number of the alias to be exported");
      
      // With no matching keys, Exit is 1 and any other number keeps the user in the re-prompt loop
      // below until 1 is entered.
      if (alias_key == count) return null;
      
      while( !alias_table.containsKey(alias_key-1))
      {
         alias_key = readInputAsInt("The selected alias is not present in the keystore. " +
         		"Please choose again");
         if (alias_key == count) return null;
      }
      
      return alias_table.get(alias_key-1);      
      
   }

   
   /**
    * Maps menu numbers starting at 1 to key numbers for secret key entries whose alias starts with
    * "BelvidorKey", ordered from oldest to newest. Returns null when there are none; the caller
    * treats null as nothing to delete.
    */
   private static Hashtable<Integer, Integer> mapAndDisplayRealtimeKeys(TranAuditKeyStore keystore)
   throws Exception
   {
      Hashtable<Integer, Integer> key_map = new Hashtable<Integer, Integer>();
      ArrayList<String>  aliases                         = 
         Collections.list(keystore.aliases());
      Pattern            belvidor_key_entry_pattern     = 
         Pattern.compile("^(BelvidorKey).*$");          
      
      ArrayList<String>          belvidor_aliases       = new ArrayList<String>();
      ArrayList<Date>            pos_alias_dates         = new ArrayList<Date>();
      
      // Find all key entries beginning with "BelvidorKey" and store both the
      // alias names and their creation timestamps in parallel lists.
      for (String alias : aliases) 
      { 
         // Only secret key entries count, so other entry types with a matching alias are skipped.
         if (keystore.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class))
         {
            // Unlike the export menu, this pattern accepts any text after "BelvidorKey";
            // KeyStoreUtils.getKeyNr below must then extract a number from the alias.
            if (belvidor_key_entry_pattern.matcher(alias).matches())
            {
               belvidor_aliases.add(alias);
               pos_alias_dates.add(keystore.getCreationDate(alias));
            }
         }
      }

      if ( !belvidor_aliases.isEmpty() )
      {
         KeyInfo[] keys = new KeyInfo[belvidor_aliases.size()];
         
         for (int i = 0; i < belvidor_aliases.size(); i++)
         {
            keys[i] = new KeyInfo(belvidor_aliases.get(i),  pos_alias_dates.get(i));
         }
        
         // Orders the keys oldest first using KeyInfo.compareTo; Arrays.sort on objects is stable,
         // so keys with equal dates keep their alias order.
         Arrays.sort(keys);
         
         int i = 0;
         
         for(int j = 0; j < keys.length; j++)
         {
            i++;
            // Menu number i maps to the key number parsed from the alias, so the caller deletes by
            // key number, not by menu position.
            int key_nr = KeyStoreUtils.getKeyNr(keys[j].getAlias());
            key_map.put(i, key_nr);
            // The current key is queried from the database once for every listed key, and it is
            // marked with [*].
            int current_key_nr = getCurrentKeyNr();
            
            if (key_nr == current_key_nr)
            {
               System.out.println( i + ".\t" + keys[j].getAlias() + " [*]" + 
                    "\t" + keys[j].getCreationDate().toString());
            }
            else
            {  
               System.out.println(i + ".\t" + keys[j].getAlias() + 
                   "\t\t" + keys[j].getCreationDate().toString());      
            }
         }
         
         // The Exit number is always the map size plus one; menuDeleteKey relies on this to
         // recognise Exit.
         System.out.println(i + 1 + ".\t" + "Exit");
      }
      else 
      {
         System.out.println(" There are no key entries available for deletion.");
         return null; 
      }
      return key_map;     
   }

   private static class KeyInfo implements Comparable<KeyInfo> 
   {
      private String alias        = null;
      private Date   creation_date = null;

      public KeyInfo(String alias, Date creation_date) 
      {          
         this.alias        = alias;
         this.creation_date = creation_date;
      }

      /**
       * Returns -1, 0 or 1 from the creation dates alone; the alias plays no part, so two keys
       * created at the same moment compare as equal.
       */
      public int compareTo(KeyInfo other) 
      {
         // Sort in ascending order (older dates first).
         Date another_key_date = other.getCreationDate();

         if ( creation_date.compareTo(another_key_date) < 0  )
            return -1;
         if ( creation_date.compareTo(another_key_date) > 0  )
            return 1;
         else return 0;
      }
      
      public String getAlias()
      { 
         return alias; 
      }
      
      public Date getCreationDate() 
      { 
         return creation_date;   
      }
   }
   
   /** Calls KeyStoreUtils to retrieve key(s) and metadata, and writes this
    * to the directory KeyStoreUtils.WORKING_DIR in a compressed .kep file.
    * @throws Exception
    */
	private static void menuExportKey() throws Exception
	{
		// The working directory is emptied before any prompt, even if the user then picks Exit.
		KeyStoreUtils.clearWorkingDirectory();
		System.out.println("---------- Export Key ------------");
		
		// Choose which key(s) to export.
		String alias = chooseDataEncryptionKeyAlias();
		if (alias == null)
			return;
		System.out.println();
		String export_name = KeyStoreUtils.inputKepFilename(true, null);
		System.out.println();
		// A null password aborts the export before any files are written.
		String password = KeyStoreUtils.inputSecureHex(KeyStoreUtils.SecureHexLength.DOUBLE_LENGTH,KeyStoreUtils.SecureHexType.PASSWORD);
		if (password == null)
			return;

		// Read the keystore and export the desired key(s).
		try
		{
			// Create a new KeystoreExportPackage object and perform export
			KeystoreExportPackage kep = new KeystoreExportPackage(KeyStoreUtils.WORKING_DIR);
			Map<String, Integer> keys = new HashMap<String, Integer>();
			
			// Exactly one alias is exported, tagged with subtype 2, the same value that the import
			// menu filters on through isSubtype(2).
			keys.put(alias, 2);

			// Write exported key(s) and metadata to working directory, and package as a kep
			KeyStoreUtils.exportKeys(keys, password, kep);
			// Packaging reads the files that exportKeys has just written to the working directory,
			// so these two calls must stay in this order.
			KeyStoreUtils.packageKepFile(export_name, kep);
		}
		catch (Exception e)
		{
			// Failures are printed here rather than thrown, so the menu loop in main continues
			// after a failed export.
			System.out.println("Could not export key: " + e.getMessage());
			e.printStackTrace();
		}
	}

    /** Retrieves a kep file from user-specified directory, imports this into
     *  the working directory, and loads the contents to the keystore.
     * @throws Exception
     */
    private static void menuImportKeys() throws Exception
    {    
       try
       {
          System.out.println("---------- Import Keys ------------");
          String import_direcory = KeyStoreUtils.inputKepDirectory();
          String import_filename = KeyStoreUtils.inputKepFilename(false,  import_direcory);
          System.out.println();
          String password = KeyStoreUtils.inputSecureHex(KeyStoreUtils.SecureHexLength.DOUBLE_LENGTH,
             KeyStoreUtils.SecureHexType.PASSWORD);
          if (password == null) return;
          // Cleared only once a password has been given, just before the package is unpacked into
          // the same directory.
          KeyStoreUtils.clearWorkingDirectory();
    
          // Read the keystore and import the desired key(s).
          KeystoreExportPackage kep = 
             KeystoreExportPackage.read(import_direcory + File.separator + import_filename + ".kep",
                   KeyStoreUtils.WORKING_DIR);

           Map<String, Integer>      keys      = new HashMap<String, Integer>(); 
           // Only metadata entries of subtype 2 are collected; other entries in the package are
           // ignored.
           for (KeystoreExportPackage.MetadataEntry entry: kep.metadata)
           {
              if (entry.isSubtype(2))
                 keys.put(entry.alias, 2);
           }
        
           if (keys.isEmpty())
           {
              System.out.println("The Keystore Export Package does not contain"
                 + "any Data Encryption Keys");
              return;
           }
        
           System.out.println("The following keys will be imported:");
           // The keys are listed in HashMap order, which need not match the order in the package.
           for (String next_key: keys.keySet())
              System.out.println("\t" + next_key);
           
           String continue_import = readInputAsString("Please enter 'y' to continue or 'n' to abort.");
           
           // Only "y" in any case continues; unlike the delete confirmation, "yes" aborts here.
           if (!continue_import.equalsIgnoreCase("y"))
              return;
           
           KeyStoreUtils.importKeys(keys, password, kep, true);
           System.out.println("The selected keys have been imported succesfully into the existing keystore.");
       
       }
       catch (Exception e)
       {
          System.out.println("Could not import keys: " + e.getMessage());
          e.printStackTrace();
       }
    }

    
   private static void menuDeleteKey()
   throws Exception
   {
      TranAuditKeyStore keystore = null;
      // Uses the initialised transaction key store rather than loading the file directly; changes
      // reach storage only through KeyStoreManager.commit, and the finally block always releases
      // the store.
      keystore = 
         KeyStoreManager.getInitializedDefaultTransactionKeyStore("belvidor.ks");
           
      boolean do_listing = true;
      boolean reselection = false;
      printSubHeader();
                  
      // A null map means no matching entries were found, and the method then does nothing further
      // apart from cleanup.
      Hashtable<Integer, Integer> map = mapAndDisplayRealtimeKeys(keystore);
      
      int key_nr_delete = -1;
      
      try
      {
         if (map != null)
         {
            System.out.println("\n Note: Data dependencies will not be checked when deleting key entries.\n" +
                               " Ensure there is no data dependent on a key before it is removed.\n" +
                               " Refer to the Realtime Framework User Guide for more information.\n");

            System.out.println();
            System.out.println("* - indicates current key, and cannot be deleted.");
            
            while (do_listing)
            {            
               int menu_option_selection = -1;
            
               if (!reselection)
               {
                  menu_option_selection = readInputAsInt("Enter selection");
               }
               else
               { 
                  System.out.println();
                  menu_option_selection = readInputAsInt("Enter a new selection");
               }
            
               // Valid choices run from 1 to map.size()+1; the extra value is the Exit entry
               // printed by mapAndDisplayRealtimeKeys.
               while ( ( menu_option_selection < 1 ) || (menu_option_selection > map.size() + 1) )
               {
                  menu_option_selection = readInputAsInt("Enter selection (1 - " + (map.size() + 1) +")");
               }
            
               // Exits the menu.
               if (menu_option_selection == map.size() + 1)
                  return; 
            
               key_nr_delete = map.get(menu_option_selection);

               // The current key number is queried again here, so the current key is refused even
               // if the listing shown earlier was out of date.
               if ( key_nr_delete == getCurrentKeyNr())
               {
                  System.out.println("The active key cannot be deleted.");
                  reselection = true;
               }
               else
               {
                  String input = readInputAsString("You are about to permanently delete the key with alias \"BelvidorKey" + 
                                                     key_nr_delete + "\"  \n Do you wish to continue? (Y/N) ");
                               
                  // Accepts "y" or "yes" in any case; any other answer returns to selection.
                  if (input.equalsIgnoreCase("y") ||input.equalsIgnoreCase("yes"))               
                  {
                     // The database row is removed first, then the keystore entry is deleted and
                     // committed; if the keystore step throws, the row has already been removed.
                     removeKeyFromDB(key_nr_delete);
                     keystore.deleteEntry("BelvidorKey" + key_nr_delete);
                     System.out.println("The Realtime key with alias \"BelvidorKey"+key_nr_delete+
                                        "\" was successfully deleted.");
                     KeyStoreManager.commit(keystore);
                     do_listing = false;
                  }
                  else
                     reselection = true;
               }
            }
         }
      }
      catch (KeyStoreException e )
      {
         // Only KeyStoreException is reported here; an SQLException from removeKeyFromDB or
         // getCurrentKeyNr is not caught and propagates out of the menu.
         System.out.println(" An error occurred whilst attempting to delete the key with alias "+
               "\"BelvidorKey" + key_nr_delete + "\". Please check the Event Log for more information.");
      }
      finally
      {
         KeyStoreManager.cleanup(keystore);
      }
   }
   
   private static int displayOptions(String msg, String[] options)
   {
      printSeparator();
      System.out.println(msg);
      System.out.println();
      System.out.println("Available options:");
      System.out.println();
      for (int i = 0; i < options.length; i++)
         System.out.println(i + 1 + ". " + options[i]);

      System.out.println();

      int selection = readInputAsInt("Enter selection");

      // Keeps asking until the number is within the range of listed options, so callers may rely
      // on a value from 1 to options.length.
      while ( ( selection < 1 ) || ( selection > options.length) )
      {
         selection = readInputAsInt("Enter selection (1 - " + options.length + ")");
      }

      return selection;
   }
   
   private static int readInputAsInt(String prompt)
   {
      boolean success = false;
      int value = 0;
      
      while (!success)
      {
         try
         {
            // A line that is not a whole integer, including an empty line, raises
            // NumberFormatException and causes the prompt to be asked again.
            value = Integer.valueOf(readInputAsString(prompt));
            success = true;
         }
         catch (NumberFormatException e)
         {
            // The hint is appended only once; after two bad entries the prompt is still "Enter
            // selection (integer required)".
            if (!prompt.endsWith("(integer required)"))
               prompt += " (integer required)";
         }
      }      
      return value;
   }
   
   private static String readInputAsString(String prompt)
   {
      System.out.print("" + prompt + ": ");
      try
      {
         // A new reader over System.in is created on every call and reads one line.
         BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            return reader.readLine();
      }
      catch (IOException e)
      {
         // In the unlikely event of this happening, an Exception will be thrown 
         // at a later stage due to a null value being returned.
         e.printStackTrace();
         // Callers get null back here as well as at end of input, when readLine itself returns
         // null.
         return null;
      }
   }
   
   private static void printHeader()
   {
      System.out.println();
      System.out.println("=============================================================================");
      System.out.println("Belvidor Realtime Framework Security Utils");
      System.out.println("=============================================================================");
      System.out.println();
   }
 
   private static void printSubHeader()
   {
      System.out.println();
      System.out.println("------------------------ Keys currently in the system: ----------------------");
      System.out.println();
      System.out.println("=============================================================================");
      System.out.println("\tKey alias:   \t\tDate of creation:");
      System.out.println("=============================================================================");
   }
   
   private static void printSeparator()
   {
      System.out.println();
      System.out.println("---------------------------------------------------------------------------");
      System.out.println();
   }
 
   public static String getFilename()
   {
      // Every load and store of the keystore file in this class goes through this one path.
      return KeyStoreManager.getBelvidorKeyStorePathAndName();
   }
}
