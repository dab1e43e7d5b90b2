package belvidor.realtime.sdk.card;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.security.SecureFileDeletionFactory;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
* This class loads full hotcard files.
* <p>
* When hotcard PANs are to be protected, the PANs are encrypted while the files are combined,
* and the combined file is securely deleted after loading.
* <p>
*@See FileLoader
*/
public class FullHotcardLoader extends FileLoader
{
   private belvidor.realtime.sdk.ipc.SecurityManager security_manager = null;
   
   /**
    * Overwritten in the constructor by the system setting; PANs are encrypted only when that
    * setting is on.
    */
   private boolean protect_hotcard_pans = true;

// =============================================================================
// Implementation
// =============================================================================

   /**
   *  Constructor.
   *  @param rootDir (String) name of the root directory where the institution specific directories with text files are located.
   *  @param vector (Vector) of the institutions whose files are to be downloaded.
   *  @param subSystem (String) specifying the type of file loaded.
   *  @param filePrefix (String) containing the original file prefix. The file extension '.txt' is appended.
   *  @param tablePrefix (String) containing the original table prefix.
   *  @param useBackup (boolean) Set to true if backup files may be used when the current files are not valid.
   */   
   public FullHotcardLoader(String rootDir
                           ,Vector vector
                           ,String subSystem
                           ,String filePrefix
                           ,String tablePrefix
                           ,boolean useBackup) throws Exception
   {
      this(rootDir, vector, subSystem, filePrefix, tablePrefix, useBackup, rootDir, "");
   }
   
   
   /**
   *  Constructor.
   *  @param rootDir (String) name of the root directory where the institution specific directories with text files are located.
   *  @param vector (Vector) of the institutions whose files are to be downloaded.
   *  @param subSystem (String) specifying the type of file loaded.
   *  @param filePrefix (String) containing the original file prefix. The file extension '.txt' is appended.
   *  @param tablePrefix (String) containing the original table prefix.
   *  @param useBackup (boolean) Set to true if backup files may be used when the current files are not valid.
   *  @param workingDir (String)working directory.
   *  @param nativeDir (String) specifying the native directory being used.
   */   
   public FullHotcardLoader(String rootDir
                           ,Vector vector
                           ,String subSystem
                           ,String filePrefix
                           ,String tablePrefix
                           ,boolean useBackup
                           ,String workingDir
                           ,String nativeDir) throws Exception
   {
      super(rootDir, vector, subSystem, filePrefix, tablePrefix, useBackup, workingDir, nativeDir);
      
      protect_hotcard_pans = SystemProperties.shouldProtectHotcardPans();
      if (protect_hotcard_pans)
      {
         try
         {
            this.security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
            // Fetching the current key up front makes a missing encryption key fail construction
            // instead of partway through a load.
            security_manager.getCurrentKey();
         }
         catch (XEncryptionKeyError e)
         {
            throw(e);
         }         
      }
   }
   
   @Override
   protected void appendFile(String file_name) throws Exception
   {
      if (!protect_hotcard_pans)
      {
         super.appendFile(file_name);
      } else
      {
	   	   if (this.security_manager == null)
	   	   {
	   	   	 throw new XSoftwareFailure("Security Manager not configured");
	   	   }
	   	   
		   // Encrypt the pans in the file as we go along
		   BufferedReader br = new BufferedReader(new FileReader(file_name));
		   
		   // The outer loop runs once: the inner loop reads to end of file, after which ready() is
		   // false.
		   while (br.ready())
		   {
				int comma_idx = 0;
				String line = br.readLine();
				String new_line = "";
				String clear_pan_str = "";
				String encrypted_pan_str = "";
				
				while (line != null)
				{
					// Blank lines are dropped, so the combined file can have fewer lines than the
					// source files.
					if (line.equalsIgnoreCase("")) 
					{
						line = br.readLine();
						continue;
					}
					// A line with no comma gives -1 here, and substring then throws, which aborts
					// the whole load.
					comma_idx = line.indexOf(",");
					// Get the clear pan
					clear_pan_str = line.substring(0, comma_idx);
					// Ask the module to encrypt the pan
					encrypted_pan_str = this.security_manager.encryptPan(clear_pan_str);
					// Replace the leading digits with the encrypted pan, marked by an "E"
					new_line = line.replaceFirst("^\\d{0,19}", "E" + encrypted_pan_str);
					// Every line is rewritten with CRLF whatever its original ending, so fileRows
					// counts one row per kept line.
					new_line = new_line + "\r\n";
					
					// Uses the platform default charset to turn the line into bytes.
					byte [] buf = new_line.getBytes();
		          	writer.write(buf, 0, buf.length);
					
					line = br.readLine();
				}
			}
   	   br.close();
       }	
   }
   
   /**
    * Securely deletes the given file when hotcard PANs are protected.
    */
   @Override
   protected void cleanUp(String filename)
   {
   	if (protect_hotcard_pans)
   	{
   		// The combined file holds encrypted PANs, so it is deleted through the secure deletion
   		// strategy rather than left in the working directory.
   		SecureFileDeletionFactory.getStrategy().deleteFile(new File(filename));
   	}
   }
   /**
    * Disposes of the security manager when hotcard PANs are protected.
    */
   @Override
    public void close()
   {
   	if (protect_hotcard_pans)
   	{
   		// security_manager is always set when protection is on, because the constructor throws
   		// otherwise.
   		security_manager.dispose();
   	}
   }	
}
