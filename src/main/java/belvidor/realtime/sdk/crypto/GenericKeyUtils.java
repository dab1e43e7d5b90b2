package belvidor.realtime.sdk.crypto;

import java.util.ArrayList;

import belvidor.realtime.sdk.env.AConsoleApp;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Console utility for HMAC keys; the constructor builds a single "HMAC Key (HMACK)" submenu under
 * the main menu and execute shows it.
 */
final class GenericKeyUtils extends AConsoleApp
{
	/**
	 * Read user input
	 * @param prompt prompt to display prior to user input
	 * @return user input
	 */
	public String readInputAsString(String prompt)
	{
		return super.readLine(prompt + ": ");
	}

	/**
	 * Read user input
	 * @param prompt prompt to display prior to user input
	 * @return user input
	 */
	protected int readInputAsInt(String prompt)
	{
		boolean success = false;
		int value = 0;
		
		while (!success)
		{
			try
			{
				// Integer.valueOf accepts an optional sign, so negative and zero values pass; only
				// non-numeric or out-of-int-range text is rejected.
				value = Integer.valueOf(readInputAsString(prompt));
				success = true;
			}
			catch(NumberFormatException e)
			{
				// The hint is appended once only, so repeated bad input does not grow the prompt,
				// e.g. "Length" becomes "Length (integer required)" and stays so.
				String inputHintMsg = " (integer required)";
				if(!prompt.endsWith(inputHintMsg))
					prompt = prompt + inputHintMsg; 
			}
		}
		
		return value;	
	}

	public void execute(String[] args)
	{
		// 1st display console app menu
		if (args.length == 0)
			super.display();
		
		// The process always exits with status 0 after the menu returns, including when arguments
		// were given and no menu was shown.
		System.exit(0);
	}
	
	protected static void printError(String msg)
	{
		System.out.println(msg);
	}

	protected static void printError(String msg, Exception e)
	{
		// Errors go to standard output, not standard error, so they appear in the same stream as
		// the menu.
		System.out.println(msg);
		e.printStackTrace(System.out);
	}

	/**
	 * Start the utility 
	 * @param args command line arguments
	 */
	public static void main(String[] args) 
	{
		new GenericKeyUtils().execute(args);
	}
	
	private GenericKeyUtils()
	{
		super("Generic Key Command Line Utility");
		
		// construct the main menu
		ArrayList<AMenuItem> mainMenuItems = new ArrayList<AMenuItem>();
		
		// construct the HMAC Key (HMACK) menu
		ArrayList<AMenuItem> hmackMenuItems = new ArrayList<AMenuItem>();
		// Menu order here is the order shown to the user.
		hmackMenuItems.add(new MenuItemClear(this));
		hmackMenuItems.add(new MenuItemGenerate(this));
		hmackMenuItems.add(new MenuItemLoadEncrypted(this));
		hmackMenuItems.add(new MenuItemLoadKeyByCopy(this));
		hmackMenuItems.add(new MenuItemExportUnderParent(this));
		hmackMenuItems.add(new MenuItemGenerateHash(this));
		hmackMenuItems.add(new MenuItemVerifyHash(this));
		mainMenuItems.add(new Menu("HMAC Key (HMACK)", "Operation:", hmackMenuItems));
		
		// construct the main menu and assign to the class member
		Menu main_menu = new Menu(null, "Key Types:", mainMenuItems);
		setMainMenu(main_menu);
	}

	private static class MenuItem extends AMenuItem
	{
        /**
         * Resolved once when MenuItem is first loaded, so every menu item shares one configuration
         * fetched at that time.
         */
        protected static CryptoCfg cryptoCfgManager = CryptoManager.getStaticConfiguration().getCryptoCfg();	

		/**
		 *  Enclosing instance of GenericKeyUtils
		 */
		protected GenericKeyUtils genericKeyUtils;

		/**
		 * Constructor
		 * @param title Title of menu item
		 * @param parent Enclosing instance of GenericKeyUtils
		 */
        protected MenuItem(String title, GenericKeyUtils parent)
		{
			super(title);
			genericKeyUtils = parent;
		} 
		
        // prompt user for a key name and get the hmac key from db 
        protected HmacKey getHmacKeyFromUser(String keyNameReq) throws XCrypto
        {
            HmacKey hmacKey;
            do
            {
                String hmacKeyName = getKeyNameFromUser(keyNameReq);
                hmacKey = getHmacKeyFromDb(hmacKeyName);
            }
            // Loops until a key is found or the user declines; a null return means the user gave
            // up and callers skip the operation.
            while (hmacKey == null 
            		&& genericKeyUtils.readYesNo("Invalid Key Name, retry? (Y)es/(N)o: "));

            return hmacKey;
        }

        protected HmacKey getHmacKeyFromUser()  throws XCrypto
        {
        	// pass null argument to get default label in getKeyNameFromUser()
        	return getHmacKeyFromUser(null);
        }
        
        protected HmacKey getHmacKeyFromDb(String keyName) throws XCrypto
        {
            HmacKey hmacKeyRetrieved = null;
         
			// Empty or null names are never looked up; an unknown key name yields null rather than
			// an exception.
			if ( keyName != null && keyName.length() > 0)
			{
				try
				{
					hmacKeyRetrieved = cryptoCfgManager.getHmacKey(keyName);
				}
				catch (XKeyUnknown xku)
				{
					hmacKeyRetrieved = null;
				}
			}
            
            return hmacKeyRetrieved;
        }
        
        protected String getKeyNameFromUser(String keyNameReq)
        {
        	String hmacKeyNameRetrieved = "";    
        	
    		// Re-prompts until a non-empty name is given; whitespace-only input is accepted as a
    		// name.
    		do
    		{
    			hmacKeyNameRetrieved = genericKeyUtils.readInputAsString(
    					"Please enter the " + ((keyNameReq == null || keyNameReq.trim().isEmpty() ? "" :  keyNameReq + " ") + "Key Name"));
    		}
    			while ( hmacKeyNameRetrieved == null || hmacKeyNameRetrieved.length() <= 0);
    
    		return hmacKeyNameRetrieved;
        }

        // prompt user for hex string
        protected byte[] getHexStringFromUser(String prompt)
        {
            String inputString = null;
            boolean validInputReceived = false;
            
            //until valid input received
            while(!validInputReceived)
            {
                // get hex string from user
                inputString = genericKeyUtils.readInputAsString(prompt);
                
                // check if hex string is valid, if so break and return it, else print error message and then iterate again
                if(inputString.matches("^[\\da-fA-F]+$") && (inputString.length() % 2) == 0)
                {
                    validInputReceived = true;
                }
                else
                {
                    genericKeyUtils.println("\nInvalid input data, data must be a sequence of hexadecimal characters and must have an even length");                    
                }
            }
            
            return Transform.fromHexStringToHexData(inputString);
        }        
	}

	private static class MenuItemClear extends MenuItem
	{
		public MenuItemClear(GenericKeyUtils parent)
		{
			super("Clear", parent);
		}
		
		public void itemSelected() throws XConsoleAppException
		{
			try
			{	
				// Retrieve key from Db
				HmacKey hmack = getHmacKeyFromUser();
				
				// only perform clear if key in db
				if (hmack != null)
				{
					// clear the key, forcing an update to DB
					hmack.clear(true);
				}
			} 
			catch (XCrypto e) 
			{
				printError("ERROR: Clearing of HMAC key failed!", e);
			}
		}
	}
	
	private static class MenuItemGenerate extends MenuItem
	{
		public MenuItemGenerate(GenericKeyUtils parent)
		{
			super("Generate", parent);
		}
		
		public void itemSelected() throws XConsoleAppException
		{
			try
			{
				// Retrieve key from Db
				HmacKey hmack = getHmacKeyFromUser();
				
				// only perform generation if key in db
				if (hmack != null)
				{
					// generate the key, forcing an update to DB
					hmack.generate(true);
				}
			} 
			catch (XCrypto e) 
			{
				printError("ERROR: Generation of HMAC key failed!", e);
			}
		}
	}
	
	private static class MenuItemLoadEncrypted extends MenuItem
	{
		public MenuItemLoadEncrypted(GenericKeyUtils parent)
		{
			super("Load encrypted", parent);
		}
		
		public void itemSelected() throws XConsoleAppException
		{
			try
			{
				// Retrieve key from Db
				HmacKey hmack = getHmacKeyFromUser();
				
				// only perform load if key in db
				if (hmack != null)
				{
					String encryptedKey = genericKeyUtils.readInputAsString("Please enter the encrypted key");

					// load the key, forcing an update to DB
					hmack.loadEncrypted(encryptedKey, true);
				}
			} 
			catch (XCrypto e) 
			{
				printError("ERROR: Load of encrypted HMAC key failed!", e);
			}
		}
	}
	
	private static class MenuItemLoadKeyByCopy extends MenuItem
	{
		public MenuItemLoadKeyByCopy(GenericKeyUtils parent)
		{
			super("Load by copying a key", parent);
		}
		
		public void itemSelected() throws XConsoleAppException
		{
			// Declared outside the try so the already-exists message can name the destination.
			String copyName = null;
			boolean hmacKey_valid = false;
			try
			{
				// Retrieve key from Db
				HmacKey hmacKeyToCopy = getHmacKeyFromUser("Source");

				if (hmacKeyToCopy != null)
				{
					copyName = getKeyNameFromUser("Destination");

					// copy the key under the destination name
					hmacKeyToCopy.copy(copyName);
				}
			} 
			catch (XKeyAlreadyExists e)
			{
				printError("ERROR: Copying HMAC key failed." +
						"  Key with name '" + copyName + "' already exists", e);
			}
			catch (XBelvidor e)
			{
				printError("ERROR: Copying HMAC key failed!", e);
			}
		}
	}
	
	private static class MenuItemExportUnderParent extends MenuItem
	{
		public MenuItemExportUnderParent(GenericKeyUtils parent)
		{
			super("Get key value under parent (export)", parent);
		}
		
		@Override
		public void itemSelected() throws XConsoleAppException
		{
			try
			{
				// get the key
				HmacKey hmack = getHmacKeyFromUser();

				if (hmack != null)
				{					
					String valueUnderParent = hmack.getValueUnderParent();

					// A null value means the key has no value under a parent to show; this is not
					// treated as an error.
					if (valueUnderParent == null)
						genericKeyUtils.println("\nValue under parent not available.");
					else
						genericKeyUtils.println("\nValue under parent: " + valueUnderParent);
				}
			}
			catch (XCrypto e)
			{
				printError("ERROR: Retrieval of HMAC key's value under parent failed!", e);
			}
		}
	}

	private static class MenuItemGenerateHash extends MenuItem
	{
		public MenuItemGenerateHash(GenericKeyUtils parent)
		{
			super("Generate hash", parent);
		}
		
		@Override
		public void itemSelected() throws XConsoleAppException
		{
			// Message data and length are gathered before the key is chosen, so a bad key name is
			// only found after these inputs.
			byte[] msg_data = getHexStringFromUser("Please provide message data to generate the hash over");
			int length = genericKeyUtils.readInputAsInt("Please enter required length of hash"); 

			try
			{
				// get the key
				HmacKey hmack = getHmacKeyFromUser();

				if (hmack != null)
				{					
					genericKeyUtils.println("\n" + Transform.getString(Transform.fromBinDataToHexData(hmack.generateHmac(msg_data, length))));
				}
			}
			catch (XCrypto e)
			{
				printError("ERROR: Generation of HMAC failed!", e);
			}
		}
	}

	private static class MenuItemVerifyHash extends MenuItem
	{
		public MenuItemVerifyHash(GenericKeyUtils parent)
		{
			super("Verify hash", parent);
		}
		
		@Override
		public void itemSelected() throws XConsoleAppException
		{
			// Stays false when no key is chosen or verification throws, so those cases also print
			// "HMAC is invalid".
			boolean hashValid = false;
			byte[] msg_data = getHexStringFromUser("Please provide message data to generate the hash over");
			byte[] hash_data = getHexStringFromUser("Please provide hash value data");

			try
			{
				// get the key
				HmacKey hmack = getHmacKeyFromUser();

				if (hmack != null)
				{					
					hashValid = hmack.verifyHmac(msg_data, hash_data);
				}
			}
			catch (XCrypto e)
			{
				printError("ERROR: Verification of HMAC key failed!", e);
			}
			
			genericKeyUtils.println("\n" + (hashValid ? "HMAC is valid" : "HMAC is invalid"));
		}
	}
}
