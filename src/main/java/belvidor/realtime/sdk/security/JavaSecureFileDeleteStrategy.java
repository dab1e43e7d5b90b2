package belvidor.realtime.sdk.security;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

/**
 * Deletes the file in a secure manner.<br/>
 * <br/>
 * The method to secure delete is to open the file for read/write with
 * every write going synchronously to the file system. Then to 
 * overwrite the file content with bogus data, thus reducing the chances of 
 * the old data ever being recovered. Finally, the file will be deleted.<br/>
 */
public class JavaSecureFileDeleteStrategy extends ASecureFileDeleteStrategy {

    // The rws file access mode means reading and writing with the file system
    // to be in synch.
    private static final String file_access_mode = "rws";

    /**
     * @see ASecureFileDeleteStrategy#deleteFile(File)
     */
    @Override
    public void deleteFile(File file) {
        
        
        // A missing file is not an error; the method simply returns without doing anything.
        if (!file.exists())
        {
            // there is nothing to do in a file that does not exist.
            return;
        }
        
        RandomAccessFile raf = null;
        
        try
        {
            try
            {
                // In "rws" mode every write is synchronously pushed to storage before the delete
                // happens.
                raf = 
                    new RandomAccessFile(file, file_access_mode);
                
                // The existing file length is overwritten in 4096-byte blocks; the file is not
                // extended.
                overwriteStream(
                        raf, raf.length(), 4096);
            }
            finally
            {   
                // The file is closed before the delete, because some platforms will not delete a
                // file that is still open.
                if (raf != null)
                {
                    raf.close();
                }

                // always attempt to delete it.
                if (!file.delete())
                {
                    // Because the delete sits in the finally block, a failed delete can replace an
                    // IOException thrown by the overwrite.
                    throw new IOException("The file cannot be deleted.");
                }
            }
        }
        catch (IOException ioe)
        {
            throw new XSecureFileDeleteFailure(
                    "An error has occurred while trying to delete the file '" 
                            + file.getAbsolutePath() + "' " +
                            "securely. Original error message: " + ioe.getMessage());
        }
        
        return;
    }

    /**
     * Obscures the file content by overwriting it with random data.
     * @param output_stream stream that will be overwritten.
     * @param max_length how long max to write the stream.
     * @param block_size how much bogus data must be written at a time.
     * @throws IOException
     */
    protected void overwriteStream(
            DataOutput output_stream, 
            long max_length, 
            int block_size) 
    throws IOException {
        SecureRandom random = new SecureRandom();
        byte[] data = new byte[block_size];        
        // A single random block is generated once and reused for every write.
        random.nextBytes(data);
        long pos = 0;
        int len;
        
        while (pos < max_length)
        {
            // The final write is cut down to the remaining length. For example, 10000 bytes are
            // written as 4096, 4096 and 1808.
            len = 
                (int) Math.min((max_length - pos), block_size);                
            
            output_stream.write(data, 0, len);
            pos += len;
        }

        return;
    }
    
    
}
