/*
 * Builds keystore passwords and opens keystores with the IAIK provider during installation.
 * getBelvidorKeyStore checks that the Belvidor keystore file exists, asks
 * constructKeyStorePassword for its password, and hands both to getKeyStore. Each password is a
 * built-in portion chosen by keystore name, followed by the first line of a password file under
 * the Belvidor directory when that file gives one. The static lookup table of password file names
 * is filled only inside the first getInstance call, so the mapped password paths are used only
 * after an instance has been obtained that way.
 */
package belvidor.realtime.reserved.installfw.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.BPWC1;
import belvidor.realtime.sdk.util.BPWC2;
import belvidor.realtime.sdk.util.PWC1;
import belvidor.realtime.sdk.util.PWC2;

public class KeyStoreHelper
{
    private static final String PASSWORD_FILE_SUFFIX = "_pw";
    private static final String REALTIME_DIR = "realtime";
    private static final String KEYSTORE_DIR = "keystore";

//---------------------------------------------------------------
//  static data

    private static final Hashtable<String, String> keystorePwFileLookup = new Hashtable<String, String>();

//---------------------------------------------------------------
// Singleton class

    private static KeyStoreHelper keyStoreHelper = null;

/*------------------------------------------------------------------------------------------------*\
    member data    
\*------------------------------------------------------------------------------------------------*/

    private Project project = null;

/*------------------------------------------------------------------------------------------------*\
    construction  
\*------------------------------------------------------------------------------------------------*/

    protected KeyStoreHelper(Project project)
    {
        // The project is kept only for getProject; none of the password or keystore methods read
        // it.
        this.project = project;
    }

//---------------------------------------------------------------
//  getInstance

    public static KeyStoreHelper getInstance(Project project) 
    {
        // The first call fixes the instance and its project; later calls return that same instance
        // and ignore their project argument.
        if (keyStoreHelper == null)
        {
            // The ds_bind_file.ks entry gives the same name the suffix rule would, so only the
            // belvidor.ks entry changes the resulting path.
            keystorePwFileLookup.put("belvidor.ks", "realtime.ks_pw");
            keystorePwFileLookup.put("ds_bind_file.ks", "ds_bind_file.ks_pw");
            
            keyStoreHelper = new KeyStoreHelper(project);
        }

        return keyStoreHelper;
    }

    public	char[]	getBelvidorKeyStorePassword()	throws Exception
    {
    	return constructKeyStorePassword("belvidor.ks");
    }
    public	KeyStore	getKeyStore(String keyStoreFileName, char[] password)	throws Exception
    {
    	// Asking for the type by provider name throws NoSuchProviderException when no IAIK
    	// provider is registered, before any file is opened.
    	KeyStore	keyStore = KeyStore.getInstance("IAIKKeyStore", "IAIK");
        // A missing path makes this constructor throw FileNotFoundException; getBelvidorKeyStore
        // checks existence first so it can report that case its own way.
        FileInputStream fis = new FileInputStream(keyStoreFileName);
        try
        {
            keyStore.load(fis, password);
        }
        finally
        {
            // Closing in finally releases the file even when load fails, for example with an
            // IOException on a wrong password.
            fis.close();
        }
        return	keyStore;
    }

	public	KeyStore	getBelvidorKeyStore()	throws Exception
	{
        String	belvidorKeyStoreFileName = KeyStoreManager.getBelvidorKeyStorePathAndName();
		// Checking here turns a missing file into an InstallException with code 1, wrapping a
		// KeyStoreException that names the path, instead of the bare FileNotFoundException
		// getKeyStore would raise.
		if 	(!new File(belvidorKeyStoreFileName).exists())
		{
		    throw new InstallException("Unable to access the Belvidor KeyStore.", 
		    		1,
                    new KeyStoreException("The Belvidor KeyStore file, '" + belvidorKeyStoreFileName + "',"
                            + " does not exist"));
		}

		char[]	belvidorKeyStorePassword = getBelvidorKeyStorePassword();
		return	getKeyStore(belvidorKeyStoreFileName, belvidorKeyStorePassword); 
	}

    /*------------------------------------------------------------------------------------------------*\
        protected and private methods
    \*------------------------------------------------------------------------------------------------*/

    protected Project   getProject()
    {
        return project;
    }

    private	static	char[]	constructKeyStorePassword(String keystoreName)
        throws 
    		IOException, 
    		FileNotFoundException
    {
		char[]	jarPortion;
		char[]	filePortion;
    	char[]	password;
   
        // The jar portion always forms the start of the result; the file portion, if there is one,
        // is appended after it.
        jarPortion = getPasswordPortionFromJar(keystoreName);
        filePortion = getPasswordPortionFromFile(keystoreName);
    
        password = combineKeyStorePassword(jarPortion, filePortion);
        
        return	password;
    }
    
    /**
     * The keystore name selects which pair of built-in values is joined. Only "ds_bind_file.ks"
     * uses the BPWC pair; every other name, including "belvidor.ks", uses the PWC pair.
     */
    private	static	char[]	getPasswordPortionFromJar(String keystoreName)
    {
    	char[]	pw1;
    	char[]	pw2;
    	char[]	combinedPassword = null;
    	
        if ("ds_bind_file.ks".equals(keystoreName))
        {
            pw1 = BPWC1.getValue();
            pw2 = BPWC2.getValue();
        }
        else
        {
            pw1 = PWC1.getValue();
            pw2 = PWC2.getValue();
        }

        // The two values are concatenated: with pw1 of length 3 and pw2 of length 4 the result has
        // length 7 and pw2 starts at index 3.
        combinedPassword = new char[pw1.length + pw2.length];
        
        System.arraycopy(pw1, 0, combinedPassword, 0, pw1.length);
        System.arraycopy(pw2, 0, combinedPassword, pw1.length, pw2.length);
        
        return	combinedPassword;
    }
    
    private	static	char[]	getPasswordPortionFromFile(String keystoreName)
            throws 
        		IOException,
        		FileNotFoundException
    {
        BufferedReader  br;
        String          passwordFileName = constructKeyStorePasswordPath(keystoreName);
        String          password = null;
        char[]          filePassword = null;

        File    		passwordFile = new File(passwordFileName);
        
        // A missing file leaves password null, and so does an empty file, because readLine returns
        // null at end of stream; both make the result null.
        if (passwordFile.exists())
        {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(passwordFile)));
            // Only the first line is used, without its line terminator; an empty first line gives
            // an empty array rather than null, so the combined password is then the jar portion
            // followed by nothing.
            password = br.readLine();
            br.close();
        }
        
        if (password != null)
        {
            filePassword = password.toCharArray();
        }
    	
    	return	filePassword;
    }
    
    private	static	char[]	combineKeyStorePassword(
    		char[]	jarPassword,
    		char[]	filePassword)
    {
    	char[]	combinedPassword = null;

    	// A null file portion means the file was missing or empty; an empty array still takes this
    	// branch. For example a 7-char jar portion and a 5-char file line give a 12-char password.
    	if (filePassword != null)
        {
            combinedPassword = new char[jarPassword.length + filePassword.length];

            System.arraycopy(jarPassword, 0, combinedPassword, 0, jarPassword.length);
            System.arraycopy(filePassword, 0, combinedPassword, jarPassword.length, filePassword.length);
        }
        else
        {
            //  The file portion of the password was not found,
            //  so the jar portion alone is used as the password.
            combinedPassword = jarPassword;
        }

        return	combinedPassword;
    }
    
/*------------------------------------------------------------------------------------------------*\
    utility methods
\*------------------------------------------------------------------------------------------------*/

    private static String constructKeyStorePasswordPath(String keystoreName)
    {
        // Keystores named in the lookup table use their mapped file name. For example,
        // "belvidor.ks" maps to "realtime.ks_pw", not "belvidor.ks_pw". Any other name gets the
        // "_pw" suffix appended.
        String keyStorePasswordFileName = keystorePwFileLookup.get(keystoreName);
        if (keyStorePasswordFileName == null)
        {
            keyStorePasswordFileName = keystoreName + PASSWORD_FILE_SUFFIX;
        }

        // The password file is always looked up under <belvidor dir>/realtime/keystore, whatever
        // directory the keystore itself is in.
        return Shell.joinPaths(
                        Shell.getBelvidorDirectory(), 
                        REALTIME_DIR,
                        KEYSTORE_DIR,
                        keyStorePasswordFileName
            );
    }

}
