/*
 * Distributes a SystemInfo report as a WinZip AES-encrypted zip and turns such a file back into a
 * plain zip. encryptReport adds every file under the report directory, recursively through
 * addAllInDir, to an AesZipFileEncrypter, using a password that getKey derives from the archive
 * name. decryptReport extracts each file entry into a fixed temporary directory, zips that
 * directory into the destination with the inherited zip helper, and clears it again. Both
 * directions initialise the default keystore provider through KeyStoreManager before any AES work.
 */
package belvidor.realtime.apps.systeminfo.reportdistribution.distributors;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypter;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import belvidor.realtime.apps.systeminfo.XReportDecryption;
import belvidor.realtime.apps.systeminfo.reportdistribution.XReportDistribution;
import belvidor.realtime.apps.systeminfo.reportdistribution.crypto.AESDecrypterIAIK;
import belvidor.realtime.apps.systeminfo.reportdistribution.crypto.AESEncrypterIAIK;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.convert.Pack;

public class WinZipAESReportEmailer extends ACompressEncryptEmailReportDistributor 
{
	/**
	 * Read directly by the static decryptReport, which has no instance on which to call
	 * getUniqueIdentifier, to name its temporary directory.
	 */
	private static String UNIQUE_IDENTIFIER = ".WZA";
	@Override
	public String getUniqueIdentifier() {
		return UNIQUE_IDENTIFIER;
	}
	@Override
	public void convertArchiveToZip(String source_file_path,
			String destination_file_path) throws IOException {
		// decryptReport already writes a plain zip to its destination, so conversion is a straight
		// copy.
		Shell.copyFile(new File(source_file_path), new File(destination_file_path), null);
	}
	@Override
	public void decryptReport(File source_file, String destination_file_path)
			throws XReportDecryption {
		File decrypted_file = new File (destination_file_path);
        String decrypted_filename = decrypted_file.getName();
        // The password comes from the output name: for example "report.WZA.SystemInfo" becomes
        // "report.SystemInfo" before resizing.
        String key = getKey(decrypted_filename);
        decryptReport(source_file, destination_file_path, key);
	}
	
	/**
	 * Package-visible overload that takes an explicit password; the result is an unencrypted zip
	 * of the extracted entries at destination_file_path.
	 */
	static void decryptReport(File source_file, String destination_file_path, String key) throws XReportDecryption
	{
	    try
        {
            KeyStoreManager.initialiseDefaultProvider();
        }
        catch (Exception e)
        {
            throw new XReportDecryption(
        		"Could not decrypt \"" 
        		+ source_file.getName() 
        		+ "\": Failed to initialize the "
            	+ "default keystore provider.", 
                e);
        }
        
        // location of temporary decryption directory ...
        String os_temp_dir = Shell.getTempDirectory();
        if(os_temp_dir == null)
        {
            throw new XReportDecryption("Failed to locate OS specific temporary directory.");
        }        
        
        // Every call uses the same directory, named "systeminfo.temp.WZA" under the OS temp
        // directory, and empties it before use, so leftovers from an earlier run never end up in
        // the new archive.
        String temp_dir_path = Shell.joinPaths(os_temp_dir, "systeminfo.temp" + UNIQUE_IDENTIFIER);
        File temp_dir = new File(temp_dir_path);
        // exists is checked first because mkdir returns false for a directory that already exists;
        // the isDirectory check then rejects a plain file at that path.
        if (!temp_dir.exists() && !temp_dir.mkdir())
        {
            throw new XReportDecryption(
            	"Failed to create temporary decryption directory \"" 
            	+ temp_dir_path + "\".");
        }
        if (!temp_dir.isDirectory())
        {
            throw new XReportDecryption(
            	"Temporary decryption path \"" 
            	+ temp_dir_path + "\" is not a direcrtory.");
        }
        if(!clearDirectory(temp_dir))
        {
            throw new XReportDecryption(
            	"Unable to clear temporary decryption directory \"" 
            	+ temp_dir_path + "\".");
        }
        
        AesZipFileDecrypter decrypter;
        try
        {
            decrypter = new AesZipFileDecrypter (source_file, new AESDecrypterIAIK());
        }
        catch (IOException e)
        {
            throw new XReportDecryption
            (
                "Failed to open the encrypted file \"" 
                + source_file.getName() + "\" for reading.",
                e
            );
        }
        try
        {
	        List<ExtZipEntry> entry_list;
	        try
	        {
	            entry_list = decrypter.getEntryList();
	        }
	        catch(IOException e)
	        {
	            throw new XReportDecryption
	            (
	                "Failed to fetch the list of entries from encrypted file \"" 
	                + source_file.getName() + "\".", e);
	        }
	        // Only file entries are extracted; directory entries are skipped.
	        for (ExtZipEntry entry : entry_list)
	        {
	            if (!entry.isDirectory())
	            {
	                String filename = entry.getName();
	                File target_file = 
	                    new File
	                    (
	                        Shell.joinPaths(temp_dir_path, filename)
	                    );
	                try
	                {
	                    // Both paths are resolved canonically and the target must lie below the
	                    // temporary directory, so an entry name such as "../x" resolves outside it
	                    // and is refused. Appending File.separator stops a sibling such as
	                    // "systeminfo.temp.WZA2" from passing the prefix test.
	                    if (!target_file.getCanonicalPath().startsWith(
	                        temp_dir.getCanonicalPath() + File.separator))
	                    {
	                        throw new IOException("Entry \"" + filename
	                            + "\" lies outside the temporary decryption directory.");
	                    }
	                    decrypter.extractEntryWithTmpFile(entry, target_file, key);
	                }
	                catch (Exception e)
	                {
	                    throw new XReportDecryption
	                    (
	                        "Failed to decrypt and extract \""
	                        + filename + "\".",
	                        e
	                    );
	                }
	            }
	        }
        }
        finally
        {
            // The decrypter is closed whether or not extraction succeeded, and before the
            // temporary files are zipped.
            try
            {
                decrypter.close();
            }
            catch (IOException ioe)
            {
                throw new XReportDecryption
                (
                    "Failed to close the encrypted SystemInfo report file \"" 
                    + source_file.getName() + "\".", ioe);
            }
        }
        
        try 
        {
        	// Repackages the extracted files as a plain zip, passing temp_dir_path as the base
        	// directory.
        	zip(destination_file_path, getFileList(temp_dir_path), temp_dir_path);
        }
        catch (IOException e)
        {
            throw new XReportDecryption("The report e-mailer could not create the archive file \""
                            + destination_file_path + "\".", e);
        }
        
        // The decrypted files are removed once the zip exists. If an earlier step throws, this
        // clean-up is skipped, but the next call clears the directory first.
        if(!clearDirectory(temp_dir))
        {
            throw new XReportDecryption(
            	"Unable to clear temporary decryption directory \"" 
            	+ temp_dir_path + "\".");
        }
	}
	
	/**
	 * Wraps failures of the inherited zip helper in XReportDistribution; encryptReport in this
	 * class does not read the archive built here.
	 */
	@Override
	protected void compress(String archive_filename,
			List<String> filenames_to_compress, String base_dir)
			throws XReportDistribution {
		try 
        {
			zip(archive_filename, filenames_to_compress, base_dir);
        }
        catch (IOException e)
        {
            throw new XReportDistribution
            ("The report e-mailer could not create the archive file \""
                            + archive_filename + "\".",
                e);
        }
	}
	
	/*
         * Encrypts the contents of the report directory into a WinZip AES archive
         */
        @Override
        protected void encryptReport(String archive_filename, String encrypted_filename)
                throws XReportDistribution 
        {
            // Initialise the default keystore provider
            try
            {
                KeyStoreManager.initialiseDefaultProvider();
            }
            catch (Exception e)
            {
                throw new XReportDistribution(
                    "Could not encrypt the SystemInfo report directory: "
                        + "Failed to initialize the default keystore provider.", e);
            }

            // Create the output stream.
            File target = new File(encrypted_filename);
            AESEncrypter encrypter = new AESEncrypterIAIK();
            AesZipFileEncrypter zip_file = null;
            try
            {
                zip_file = new AesZipFileEncrypter(target, encrypter);
            }
            catch (IOException e)
            {
                throw new XReportDistribution( 
                    "Could not encrypt the SystemInfo report directory: "
                        + "Failed to write file \""
                        + encrypted_filename + "\".", e);
            }

            // Do the encryption
            File source = new File(getReportDirectoryPath());
            // Entries come from the report directory returned by getReportDirectoryPath, not from
            // the archive. archive_filename only supplies the name from which getKey derives the
            // password, so decryption must be given a destination name that reduces to the same
            // key string.
            try
            {
                addAllInDir(source, null, getKey(new File(archive_filename).getName()), zip_file);
            }
            catch (UnsupportedEncodingException uee)
            {
                throw new XReportDistribution(
                    "Could not encrypt the SystemInfo report directory: Failed to encode "
                        + "contents of the directory \"" + source + "\".", uee);
            }
            catch (IOException ioe)
            {
                throw new XReportDistribution(
                    "Could not encrypt the SystemInfo report directory: Failed to add directory \""
                        + source + "\".", ioe);
            }
            finally
            {
                // zip_file is non-null here, because a failed constructor already threw before
                // this try began.
                try
                {
                    zip_file.close();
                }
                catch (IOException ioe)
                {
                    throw new XReportDistribution(
                        "Failed to close the encrypted SystemInfo report file \""
                            + encrypted_filename + "\".", ioe);
                }
            }
        }
        
        /**
         * Performs the same name reduction as ReportEmailer but with ".WZA", without checking that
         * the suffix is really present, and uses the resized string itself as the zip password
         * instead of turning it into bytes. A name shorter than the suffix makes substring throw.
         */
        private String getKey(String filename) {
    		String suffix = this.getUniqueIdentifier() + ".SystemInfo";
    		String key_string = filename.substring(0, filename.length()- suffix.length()) + ".SystemInfo";
    		return Pack.resize(key_string, 16, 'F', true);
    	}

        /**
         * Walks source depth first and adds each regular file under its path relative to the top
         * directory. Top-level files keep their bare name, since prefix is null on the first call,
         * and nested files get the joined path, for example "logs/app.txt". Directories are never
         * added as entries, so an empty subdirectory leaves no trace in the archive.
         */
        private static void addAllInDir(File source, String prefix, String key,
         AesZipFileEncrypter zip_file) throws IOException, UnsupportedEncodingException
        {
            String name;
            for (String file : source.list())
            {
                if(prefix == null)
                {
                    name=file;
                }
                else
                {
                    name = Shell.joinPaths(prefix, file);
                }
                
                File cur_file = new File(Shell.joinPaths(source.getPath(),file));
                if(cur_file.isDirectory())
                {
                    addAllInDir(cur_file, name, key, zip_file);
                }
                else
                {
                    zip_file.add(name, new FileInputStream(cur_file), key);
                }
            }
        }
	
}
