package belvidor.realtime.sdk.security;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.util.OsPipe;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Deletes the file in a secure manner using an external tool whose command
 * was supplied using the system properties.<br/>
 */
public class ExternalSecureFileDeleteStrategy extends ASecureFileDeleteStrategy {

    /**
     * This holds the tokens of the configured command. The file marker stays in place here and is
     * only replaced per file in deleteFile.
     */
    private String[] delete_commands = null;

    // this is the marker that would have to be used in the 
    // secure_file_deletion_util_command system property.
    private static final String FILE_MARKER = "%";
    
    /**
     * A good command must meet all of the following requirements to be
     * considered good:
     * 1) The specified executable must exist.
     * 
     * @param command - the command used for the external deletion of the file.
     */
    public ExternalSecureFileDeleteStrategy(String command) {
        
        // A null command would fail inside the tokenizer, so it is rejected earlier with a clearer
        // message.
        if (command == null)
        {
            throw new IllegalArgumentException(
                    "Invalid (null) argument specified for the "
                            + "secure external file delete command.");
        }
        
        processCommand(command);
                
        // Only the first token, the executable, is checked for existence; its arguments are not
        // checked.
        if (!validateCommand())
        {
            throw new XSoftwareFailure(
                    "The secure delete command for an external utility is " 
                            + "invalid. The command is: " + command);
        }                
        return;
    }

    /**
     * This will process the command that is passed to the method.  The 
     * command that is supplied must be explicit in the actual command that
     * will be executed.  For example: "cmd.exe /c del myfile.txt" instead of
     * "del". This is because a secure delete utility does not have it's own 
     * shell.  The utility command line is what will be executed.
     * @param command
     */
    private void processCommand(String command)
    {
        List<String> tokens = 
            QuotationStringHelper.quotationTokenize(command);
        
        this.delete_commands = 
            tokens.toArray(new String[0]);
                
        return;
    }

        
    /**
     * This will validate the delete command.
     * @return false if this command is bad or true if the command is good.
     */
    private boolean validateCommand()
    {
        // A command that is blank or a single space tokenizes to nothing and is rejected here.
        if (this.delete_commands.length == 0)
        {
            return false;
        }
            
        // the exec is the first token.
        String file_path = this.delete_commands[0];
        
        // A quoted executable path such as "\"C:\\Program Files\\x.exe\"" is unquoted before the
        // existence check.
        if (file_path.charAt(0) == '\"' && 
                file_path.charAt(file_path.length() - 1) == '\"')
        {
            // remove the quotations, it will not work with the file object.
            file_path = file_path.substring(1, file_path.length() - 1);
        }
            
        // check if the exec exists.
        File exec_file = new File(file_path);
        
        // Relative paths are resolved against the current working directory.
        return exec_file.exists();
                    
    }



    /**
     * @see ASecureFileDeleteStrategy#deleteFile(File)
     */
    @Override
    public void deleteFile(File file) {
        
        // A missing file is treated as already deleted, and no command is run.
        if (!file.exists())
        {
            return;
        }
        
        String file_path = 
            file.getAbsolutePath();
        
        // Tokens equal to "%" are replaced by the absolute path; if there is no marker, the path
        // is appended as the last argument.
        String[] delete_commands_with_filename = 
            QuotationStringHelper.replaceMarker(
                    this.delete_commands, FILE_MARKER, file_path);
        
        OsPipe pipe = null;
        String std_out = "";
        String std_err = "";
        
        try 
        {        
            pipe = new OsPipe(delete_commands_with_filename);
        
            OsPipe.StreamGobbler outputGobbler = new OsPipe.StreamGobbler(
                    pipe.getInputStream());
            OsPipe.StreamGobbler errorGobbler = new OsPipe.StreamGobbler(
                    pipe.getErrorStream());
                    
            // Both streams are drained on their own threads so a process that fills a pipe buffer
            // cannot block before it exits.
            errorGobbler.start();
            outputGobbler.start();
            //  block until the process sends an end of file signal        
            pipe.close();
            outputGobbler.join();
            errorGobbler.join();
        
            std_out = outputGobbler.getBuffer();
            std_err = errorGobbler.getBuffer();

            // Success needs both a zero exit code and the file actually gone; a tool that exits 0
            // but leaves the file behind still counts as a failure.
            if (pipe.exitValue() != 0 || file.exists())
            {
                throw new Exception
                    ("\nStandard output stream: " + std_out +
                            "\nStandard error stream: " + std_err + 
                            "\n Process exit value: " + pipe.exitValue());                        
            }

         }
        catch (Exception e)
        {
            // rebuild the command string for this error message.
            String delete_command = "";
            // The message is built from the tokens with the marker still in place, not from the
            // command that actually ran with the file path.
            for (int i = 0; i < this.delete_commands.length; i++)
            {
                // this is not great, the original command must be captured 
                // before replacing the file marker.
                if (i == this.delete_commands.length - 1)
                {
                    delete_command += this.delete_commands[i];                    
                }
                else
                {
                    delete_command += this.delete_commands[i] + " ";
                }
            }
            
            // Every failure, including an exception from starting the process, is reported as
            // XSecureFileDeleteFailure carrying the original message.
            throw new XSecureFileDeleteFailure(
                    "Secure File deletion using an externally configured tool has failed. " +
                    "\nThe external command executed was [" + delete_command + "]. " +
                    "\nOriginal error message: " + e.getMessage());                                    
        }
        
        return;
    }

    

    /**
     * The helper class that is used for splitting a string on spaces, but
     * also taking into account spaces within quotations.  The objective is 
     * to make each token that is separated by spaces and quotations.  For 
     * example: <i>a "b c" d</i> gives the tokens <i>a</i>, <i>"b c"</i> and
     * <i>d</i>.<br/>
     * quotation is applied when a text span is detected that spans 2 
     * quotation marks (").
     *
     */
    static class QuotationStringHelper {
        
        /**
         * Splits passed in String on whitespace and quotations.
         * 
         * Implementation: the string is searched for text spanned by 2 
         * quotation marks. If these are found, then the part of the 
         * string before the quotations is passed to this method to return
         * the tokens.  Then the text within the quotations, including the
         * quotation marks, is added as a single token.  Then the rest of the
         * string is passed to this method to get the tokens.  The listed
         * order of tokens is maintained.  Without quotations the string is
         * split on whitespace.
         *
         * @param data - underlying data to convert
         * @return set of tokens including space sensitivity
         */
        public static List<String> quotationTokenize(String data)
        {
            if (data == null)
            {
                throw new XInvalidInput(
                        "Invalid null argument provided to the method "
                          + "QuotationStringHelper.quotationTokenize(String).");
            }
            
            List<String> tokens = new ArrayList<String>();
                
            // Only "" and a single space return early; longer whitespace strings fall through and
            // yield no tokens from the tokenizer.
            if (        data.equals("") 
                    ||  data.equals(" ")) 
            {
                return tokens;
            }
            
            int index = 0; 
            
            // get the location of the quotation marks.
            int first_dbl_quotation = 
                data.indexOf('"', index);
            
            // A quote in the last position cannot open a span, so it is tokenized as an ordinary
            // character.
            if (   first_dbl_quotation != -1 
                && data.length() > (first_dbl_quotation + 1))
            {
                // we found a quotation.  They have to be even.
                int matching_quotation = 
                    data.indexOf('"', first_dbl_quotation + 1);
            
                // With an odd number of quotes, the unmatched quote is split on whitespace with
                // the rest of the text.
                if (matching_quotation != -1)
                {
                    // add all data between the quotations
                    
                    if (first_dbl_quotation != 0)
                    {
                        // there is something before the quotations.
                        
                        List<String> prefix_tokens = 
                            quotationTokenize(
                                    data.substring(0, first_dbl_quotation));
                        
                        tokens.addAll(prefix_tokens);
                    }
                    
                    // The quoted span keeps its quote marks, so "a \"b c\" d" gives a, "\"b c\""
                    // and d.
                    tokens.add(data.substring(
                            first_dbl_quotation, matching_quotation + 1));
                    
                    // add anything after the matching quotation.
                    if (data.length() > (matching_quotation + 1))
                    {
                        List<String> suffix_tokens = 
                            quotationTokenize(data.substring(
                                    matching_quotation + 1, data.length()));
                        tokens.addAll(suffix_tokens);
                    }
                    
                    return tokens;                
                }
            }
            
            // break it up into tokens.
            
            StringTokenizer tokenizer = new StringTokenizer(data);
            
            while (tokenizer.hasMoreTokens()) {
                tokens.add(tokenizer.nextToken());
            }
            
        // Plain text is split on whitespace by StringTokenizer's default delimiters.
        return tokens;
        }


        /**
         * A string array is passed to this method.  The elements equal to the
         * marker are replaced with the replacement supplied.  If the marker
         * is not found, then the replacement is just appended to the end of 
         * the array.
         * @param data
         * @param marker
         * @param replacement - the value to replace the marker with.
         * @return the array with the marker replaced.
         */
        public static String[] replaceMarker(
                    String[] data, String marker, String replacement) {
            
            if (data == null || marker == null || replacement == null)
            {
                throw new XInvalidInput(
                        "Invalid null argument provided to the method "
                          + "QuotationStringHelper.replaceMarker(String[], "
                          + "String, String).");
            }
            
            List<String> final_data = new ArrayList<String>();
            
            boolean marker_substituted = false;
            // look for the marker in each string object in the array.
            for (int i = 0; i < data.length; i++)
            {
                // Only whole tokens equal to the marker are replaced; a marker inside a longer
                // token such as "x%" is left unchanged.
                if (data[i].equals(marker))
                {
                    final_data.add(replacement);
                    marker_substituted = true;
                }
                else
                {
                    final_data.add(data[i]);                    
                }
            }
            
            // This runs when the marker is absent, including when data is empty, and then the
            // replacement becomes the last argument.
            if (!marker_substituted)
            {
                final_data.add(replacement);
            }
            
            return   final_data.toArray(new String[0]);
         }
    
    
    
    }


    
    
    
}
