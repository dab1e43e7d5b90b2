/*
 * Distributes a SystemInfo report as a zip archive whose bytes are encrypted with AES, and
 * restores such a file. compress builds the zip through the inherited zip helper. encryptReport
 * reads an archive in chunks of up to 1024 bytes, encrypts each chunk on its own and writes it as
 * a Base64 string record. decryptReport reads those records back until end of file and writes the
 * decrypted bytes in the same order. Both directions derive the AES key from a file name through
 * getKey, so the name used when decrypting must reduce to the same key string as the archive name
 * used when encrypting.
 */
package belvidor.realtime.apps.systeminfo.reportdistribution.distributors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import belvidor.realtime.apps.systeminfo.XReportDecryption;
import belvidor.realtime.apps.systeminfo.reportdistribution.XReportDistribution;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

import belvidor.realtime.sdk.util.convert.Base64;

public class ReportEmailer extends ACompressEncryptEmailReportDistributor
{
	/**
	 * getKey removes this marker, together with ".SystemInfo", by length from the end of a file
	 * name.
	 */
	private static final String UNIQUE_IDENTIFIER = ".ZA";
	@Override
	public String getUniqueIdentifier() {
		return UNIQUE_IDENTIFIER;
	}
	@Override
	public void convertArchiveToZip(String source_file_path,
			String destination_file_path) throws IOException {
		// decryptReport restores the exact bytes of the archive that was encrypted, so no format
		// change is needed here and the file is copied unchanged.
		Shell.copyFile(new File(source_file_path), new File(destination_file_path), null);
	}
	@Override
	public void decryptReport(File source_file, String destination_file_path)
			throws XReportDecryption {
		// The key comes from the name of the output file: for example "report.ZA.SystemInfo"
		// yields the key string "report.SystemInfo". The static overload does the actual work.
		File decrypted_file = new File (destination_file_path);
        String decrypted_filename = decrypted_file.getName();
        byte[] key = getKey(decrypted_filename);
        decryptReport(source_file, destination_file_path, key);
	}
	
	/**
	 * Package-visible overload that takes an explicit key. It reads the records written by
	 * encryptReport, each a writeUTF length-prefixed Base64 string holding one encrypted chunk,
	 * and writes each decrypted chunk to the target in order.
	 */
	static void decryptReport(File source_file, String destination_file_path, byte[] key) throws XReportDecryption
	{
        File target_file = new File(destination_file_path);
        String decrypted_filename = target_file.getName();
        // An existing target is not deleted here; opening it with FileOutputStream below truncates
        // it.
        if (!target_file.exists())
        {
            try
            {
                target_file.createNewFile();
            }
            catch (IOException e)
            {
                throw new XReportDecryption
                (
                    "Failed to create the decrypted file \"" 
                    + decrypted_filename + "\".",
                    e
                );
            }
        }
        DataOutputStream dops;
        try
        {
            dops = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(target_file)));
        }
        catch (FileNotFoundException e)
        {
            throw new XReportDecryption
            (
                "Could not open the decrypted file \"" + decrypted_filename
                + "\" for writing.",
                e
            );
        }
        DataInputStream dips;
        try
        {
            dips = new DataInputStream(new BufferedInputStream(new FileInputStream(source_file)));
        }
        catch (FileNotFoundException e)
        {
            throw new XReportDecryption
            (
                "Could not open the encrypted file \"" + source_file.getName() + "\" for reading.", e);
        }
        try
        {
            // Each readUTF returns one record. The loop has no exit other than an exception, and
            // the EOFException raised after the last record is the normal way out.
            while (true)
            {
                // Chunks were encrypted independently, so each record decrypts on its own with
                // doFinal and the plain bytes are simply concatenated.
                dops.write(decryptData(dips.readUTF(), key));
            }
        }
        catch (EOFException e)
        {
            //do nothing
        }
        catch (IOException e)
        {
            throw new XReportDecryption
            (
                "Failed to write decrypted data to \"" + decrypted_filename
                + "\".",
                e
            );
        }
        catch (GeneralSecurityException e)
        {
            throw new XReportDecryption
            (
                "Failed to decrypt data from \"" + source_file.getName()
                + "\".",
                e
            );
        }
        finally
        {
            // The output is closed first so that buffered plaintext is flushed. The input is
            // closed in the nested finally so it is released even if closing the output throws.
            if (dops != null)
            {
                try
                {
                    dops.close();
                }
                catch (IOException e)
                {
                    throw new XReportDecryption
                    (
                        "Failed to close decrypted file \""
                        + decrypted_filename + "\".",
                        e
                    );
                }
                finally
                {
                    if (dips != null)
                    {
                        try
                        {
                            dips.close();
                        }
                        catch (IOException e)
                        {
                            throw new XReportDecryption
                            (
                                "Failed to close encrypted file \"" 
                                + source_file.getName() +  "\".",
                                e
                            );
                        }
                    }
                }
            }
        }
    }

	/**
	 * Builds the zip archive; an IOException from the inherited zip helper is rewrapped as
	 * XReportDistribution naming the archive.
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
	
	/**
	 * Reads the archive in chunks of up to 1024 bytes and writes each chunk as one record:
	 * AES-encrypted, Base64-encoded, then written with writeUTF, which prefixes a two-byte length.
	 * Base64 keeps the text ASCII, so writeUTF stores one byte per character and stays far below
	 * its 65535-byte limit. A 2500-byte archive gives three records, from chunks of 1024, 1024 and
	 * 452 bytes.
	 */
	@Override
	protected void encryptReport ( 
	        String archive_filename, 
	        String encrypted_filename)
	        throws XReportDistribution 
	{
	    // A single message serves every failure in this method, with the cause attached.
	    String error_message = 
	        "Failed to encrypt the SystemInfo report '"
	        + archive_filename + "' as '" + encrypted_filename + "'.";
	    // Missing parent directories are created first so that FileOutputStream can open the
	    // target.
	    File target_file = new File (encrypted_filename);
	    
	    // Does destination directory exist?
	    new File (target_file.getParent()).mkdirs();
	    
	    // Create file if it doesn't exist
	    if (!target_file.exists())
	    {
	        try
	        {
	            target_file.createNewFile();
	        }
	        catch (IOException ioe)
	        {
	            throw new XReportDistribution (error_message, ioe);
	        }
	    }
	    
	      
            byte[] buf = new byte[1024];
		    DataOutputStream dops = null;
		    BufferedInputStream bips = null;
		    
	    	
        try 
        {
        	
        	dops = new DataOutputStream
	        (
	            new BufferedOutputStream (new FileOutputStream (encrypted_filename))
	        );
        	
	        File source_file = new File (archive_filename);
	        bips = new BufferedInputStream(new FileInputStream (source_file));
	       
	        String source_filename = source_file.getName();
	        
	        // The key depends on the archive name, so decryption must be given an output name that
	        // reduces to the same key string.
	        byte[] key = getKey(source_filename);
	        int bytes_read;
	        // read returns -1 at end of file, which ends the loop; a short read produces a shorter
	        // final chunk.
	        while( (bytes_read = bips.read(buf)) > 0 )
	        {
	        	try
		        {
		            // Arrays.copyOf trims the buffer to the bytes actually read, so leftover bytes
		            // from the previous chunk are never encrypted.
		            dops.writeUTF(encryptData(Arrays.copyOf(buf, bytes_read), key));
		        }
		        catch (GeneralSecurityException gse)
		        {
		            throw new XReportDistribution
		            (
		                error_message, gse
		            );
		        }
		        
	        }
        }
        catch (IOException ioe)
        {
            throw new XReportDistribution (error_message, ioe);
        }
        finally
        {
            if (dops != null) 
	        {
	            try 
	            {
	                dops.close();
	            } 
	            catch (IOException ioe)
	            {
	                throw new XReportDistribution(error_message, ioe);
	            }finally
	            {
	            	try{
	            		 if (bips != null)
	            		 {
	            			 bips.close();
	            		 }
	            	}catch (IOException ioe)
	                {
	                    throw new XReportDistribution(error_message, ioe);
	                }
	            }
	            
	        }

        }
        
	}
	
	
	/**
	 * Drops as many trailing characters as identifier + ".SystemInfo" contains, without checking
	 * that the name really ends with them, and then appends ".SystemInfo". A name shorter than
	 * that suffix makes substring throw StringIndexOutOfBoundsException. The string then goes
	 * through Pack.resize with length 16 and fill character 'F', and Transform.getData turns it
	 * into the key bytes.
	 */
	private byte[] getKey(String filename) {
		String suffix = this.getUniqueIdentifier() + ".SystemInfo";
		String key_string = filename.substring(0, filename.length()- suffix.length()) + ".SystemInfo";
		return Transform.getData(Pack.resize(key_string, 16, 'F', true));
	}
	
	/**
	 * Encrypts one chunk with a fresh cipher using the provider's default transformation for "AES"
	 * and returns it as Base64 text. A key length that AES does not accept fails in init with an
	 * InvalidKeyException, which is a GeneralSecurityException.
	 */
	private static String encryptData(byte[] data, byte[] key_data) throws GeneralSecurityException 
	{
		SecretKeySpec skey_spec = new SecretKeySpec(key_data, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skey_spec);
		byte[] encrypted_data = cipher.doFinal(data);
		return Base64.byteArrayToBase64(encrypted_data);
	}
	
	/**
	 * Inverse of encryptData: decodes the Base64 record and decrypts it with the same key. A
	 * padding or key mismatch surfaces as a GeneralSecurityException from init or doFinal.
	 */
	private static byte[] decryptData(String data, byte[] key_data) throws GeneralSecurityException, IOException
	{
		byte[] decoded_data = Base64.base64ToByteArray(data);
		
		SecretKeySpec skey_spec = new SecretKeySpec(key_data, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skey_spec);
		return cipher.doFinal(decoded_data);
	}
	
}
