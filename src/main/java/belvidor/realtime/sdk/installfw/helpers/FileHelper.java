package belvidor.realtime.sdk.installfw.helpers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.NullProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.FilterSetCollection;

// TODO: Add JavaDoc
public class FileHelper
{
    
    // ///////////// //
    // Member Fields //
    // ///////////// //
    
    private static FileHelper file_helper = null;     /** Unique instance of the class (singleton) */
    
    
    // ////////////////// //
    // Constructors/Inits //
    // ////////////////// //
    
    protected FileHelper()
    {
    }
    
    
    // /////////////// //
    // Class Methods   //
    // /////////////// //
    
    /**
     * Returns the unique instance of this class (singleton).
     */
    public static FileHelper getInstance () {
        // Created on first call; every later call returns this same instance.
        if (file_helper == null) {
            file_helper = new FileHelper();
        }
        return file_helper;
    }
    
    
    // ///////////////// //
    // File Methods      //
    // ///////////////// //
    
    public void backupFile (File source, File target) throws IOException
    {
        // Delete backup file if it already exists
        if (target.exists()) {
            if (target.exists() && target.isFile()) {
                // Only a regular file is deleted. A directory at the target is left in place, and
                // opening it for output below then fails with an IOException.
                target.delete();
            }
        }
        
        // Create parent directories if necessary
        File target_parent = target.getParentFile();
        // The result of mkdirs is not checked. If the directories cannot be made, opening the
        // target stream below throws instead.
        if (target_parent != null && !target_parent.exists()) {
            target_parent.mkdirs();
        }
        
        // Copy file onto backup
        FileChannel source_channel = new FileInputStream(source).getChannel();
        FileChannel target_channel = new FileOutputStream(target).getChannel();
        try {
            long source_size = source_channel.size();
            long source_position = 0;
            while (source_position < source_size) {
                // transferTo may move fewer bytes than asked, so the position advances by the
                // count actually moved, at most 65536 per call. For example, a 150000-byte file
                // takes at least three calls: 65536 + 65536 + 18928.
                source_position += source_channel.transferTo(source_position, 65536L, target_channel);
            }
        } finally {
            source_channel.close();
            target_channel.close();
        }
    }
    
    public void copyFile (IProgressMonitor monitor,
                          File source, File destination, FilterSetCollection filtersets,
                          boolean overwrite, boolean preserve_last_modified)
        throws IOException
    {
        if (overwrite
         || !destination.exists()
         || (destination.lastModified() < source.lastModified()))
        {
            // Only a regular file is removed. A directory of that name stays, and the copy below
            // then fails when it opens the destination.
            if (destination.exists() && destination.isFile()) {
                destination.delete();
            }
        } else {
            return;
        }
        copyInputStream(monitor, new FileInputStream(source), destination, filtersets);
        if (preserve_last_modified) {
            long source_time = source.lastModified();
            // setLastModified rejects negative times, so a negative source time is replaced by the
            // current time.
            if (source_time < 0) {
                source_time = System.currentTimeMillis();
            }
            destination.setLastModified(source_time);
        }
    }
    
    public void copyFile (String source, String destination, boolean overwrite)
        throws IOException
    {
        // Copies with no progress reporting and no filter sets, and the destination keeps the time
        // of the copy.
        copyFile(new NullProgressMonitor(), new File(source), new File(destination), null, overwrite, false);
    }

    public void copyFile (IProgressMonitor monitor, String source_filename, String destination_filename,
                          FilterSetCollection filtersets, boolean overwrite, boolean preserve_last_modified)
        throws IOException
    {
        copyFile(monitor, new File(source_filename), new File(destination_filename),
                 filtersets, overwrite, preserve_last_modified);
    }
    
    public void copyInputStream (IProgressMonitor monitor, InputStream resource_stream, File destination,
                                 FilterSetCollection filtersets)
        throws IOException
    {
        // A null filter set collection and an empty one both take the byte-for-byte path.
        boolean has_filtersets = (filtersets != null && filtersets.getSize() > 0);
        
        // Create parent path if it does not exist yet
        File destination_parent = destination.getParentFile();
        if (destination_parent != null && !destination_parent.exists()) {
            destination_parent.mkdirs();
        }
        
        // Start writing to destination file
        monitor.startTask("Copying \"" + destination.getPath() + "\"", 1);
        if (has_filtersets) {
            // Copy file line by line, applying the filter sets to each line
            BufferedReader reader = new BufferedReader(new InputStreamReader(resource_stream), 65536);
            BufferedWriter writer = new BufferedWriter(new FileWriter(destination), 65536);
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    writer.write(filtersets.replaceAll(line));
                    writer.newLine();
                }
            } finally {
                // Closing the reader also closes resource_stream, so in both branches the caller's
                // stream is closed once the copy returns.
                close(reader);
                close(writer);
            }
        } else {
            // Copy file as is
            FileOutputStream file_output_stream = new FileOutputStream(destination);
            try {
                long total_bytes_copied = 0;
                int bytes_read = 0;
                byte[] block = new byte[65536];
                bytes_read = resource_stream.read(block);
                // read returns -1 at end of stream. With a 65536-byte buffer it never returns 0,
                // so the loop ends only at end of stream.
                while (bytes_read > 0) {
                    file_output_stream.write(block, 0, bytes_read);
                    total_bytes_copied += bytes_read;
                    bytes_read = resource_stream.read(block);
                }
            } finally {
                close(resource_stream);
                close(file_output_stream);
            }
        }
        monitor.done();
    }
    
    
    public void copyInputStream (IProgressMonitor monitor,
                                 String resource, String destination,
                                 FilterSetCollection filtersets, ClassLoader class_loader)
        throws IOException
    {
        // getResourceAsStream returns null for a resource it cannot find. That null then fails
        // inside copyInputStream with a NullPointerException.
        copyInputStream(monitor, class_loader.getResourceAsStream(resource), new File(destination), filtersets);
    }
    
    public boolean deleteFile (File file)
    {
        if (file.exists()) {
            // A file that does not exist counts as deleted, so false only means that delete itself
            // failed, for example on a non-empty directory.
            return file.delete();
        } else {
            return true;
        }
    }
    
    public boolean doesFileExist (File file)
    {
        return file.exists();
    }
    
    public boolean doesFileExist (String path)
    {
        // normalize throws a RuntimeException for a relative path, so this overload throws rather
        // than return false for one.
        return normalize(path).exists();
    }
    
    /**
     * Convert the passed file URI to a local file path.
     * @param   uri   The file URI to convert.
     * @return  The local file path constructed from the file URI.
     */
    public String fromURI (String uri)
    {
        URL url = null;
        try {
            // A malformed URL leaves url null and ends in the same IllegalArgumentException as a
            // non-file protocol.
            url = new URL(uri);
        } catch (MalformedURLException e) {}
        if (url != null && "file".equals(url.getProtocol())) { //$NON-NLS-1$
            StringBuffer buffer = new StringBuffer(url.getHost());
            if (buffer.length() > 0) {
                buffer.insert(0, File.separatorChar).insert(0, File.separatorChar);
            }
            String file = url.getFile();
            // Any query part after '?' is dropped from the path.
            int postition = file.indexOf('?');
            buffer.append(postition < 0 ? file : file.substring(0, postition));
            uri = buffer.toString().replace('/', File.separatorChar);
            // On Windows only (path separator ';'): "file:/C:/dir" first yields "\C:\dir", and the
            // leading separator is stripped to give "C:\dir".
            if (File.pathSeparatorChar == ';' && uri.startsWith("\\") && uri.length() > 2 //$NON-NLS-1$
                && Character.isLetter(uri.charAt(1)) && uri.lastIndexOf(':') > -1)
            {
                uri = uri.substring(1);
            }
            // Percent-decoding runs after the separator conversion, so an encoded "%2F" stays '/'
            // in the result.
            return decodeUri(uri);
        }
        throw new IllegalArgumentException("Invalid URL protocol."); //$NON-NLS-1$
    }
    
    /**
     * Determine whether the passed filename is an absolute path.
     * @param   filename  Filename to check.
     * @return  True if the filename is an absolute path, false if it is not.
     */
    public boolean isAbsolutePath (String filename)
    {
        // Variable names for readability
        String file_separator = File.separator;
        
        // Any path that begins with the file separator character is absolute
        if (filename.startsWith(file_separator)) {
            // filename must not be null.
            return true;
        }
        
        // If the platform is DOS, any path that starts with a drive letter is absolute
        if (PlatformHelper.getInstance().isFamily(PlatformHelper.Family.DOS)
         || PlatformHelper.getInstance().isFamily(PlatformHelper.Family.DOS))
        {
            // Only a letter followed by a colon is checked, so "C:" and "C:dir" also count as
            // absolute.
            if (filename.length() >= 2
             && Character.isLetter(filename.charAt(0))
             && filename.charAt(1) == ':')
            {
                return true;
            }
        }
        
        // Path is not absolute
        return false;
    }

    /**
     * Return the absolute path of the passed filename. This method is a wrapper around
     * <code>File.getAbsolutePath()</code>.
     * @param   path  Path to determine the absolute path for.
     * @return  Absolute path of the passed path.
     */
    public String getAbsolutePath (String path)
    {
        return new File(path).getAbsolutePath();
    }


    /**
     * Replace any occurrance of a search string with the specified replacement oin a
     * path string.
     * @param  path          Path to do replacement on
     * @param  search_regex  Search string, matched as literal text
     * @param  replacement   Replace string
     * @return               Path with any occurrances of the search expression replace by the replace string
     */
    public String replaceInPath(String path, String search_regex, String replacement)
    {
        // Uppercase drive letters to ensure that all comparisons work as they should
        if (path.matches("[a-zA-Z]:\\\\.*")) {
            // The drive letter is uppercased in the path, the search string and the replacement
            // alike, so "c:\app" and "C:\app" match each other.
            path = path.substring(0, 1).toUpperCase() + path.substring(1);
        }
        if (search_regex.matches("[a-zA-Z]:\\\\.*")) {
            search_regex = search_regex.substring(0, 1).toUpperCase() + search_regex.substring(1);
        }
        if (replacement.matches("[a-zA-Z]:\\\\.*")) {
            replacement = replacement.substring(0, 1).toUpperCase() + replacement.substring(1);
        }

        // The search string is matched as literal text, so the brackets, dots and plus signs of
        // a path are not taken as regular expression syntax
        search_regex = Pattern.quote(search_regex);

        // Replace any occurrance of '\' with '\\'
        replacement = replacement.replaceAll("\\\\", "\\\\\\\\");

        // Change any occurrance of '$' in the replacement with some special character as it gets replace with regular
        // expression marker
        replacement = replacement.replaceAll("\\$", "__XXX__");
        // Example: path "c:\app\bin", search "C:\app", replacement "D:\new" gives "D:\new\bin".
        path    = path.replaceAll(search_regex, replacement);

        // Return the '$' signs that were there in the first place
        path    = path.replaceAll("__XXX__", "\\$");

        // RETURNs
        return path;
    }
    
    
    /**
     * Normalize the special characters in the passed path.
     * @param   path  Path to normalize.
     * @return  Normalized path.
     */
    public File normalize (String path)
    {
        // Variable names for readability
        String normalized_path = path;
        String root = null;

        // Convert slashes to file separator character
        normalized_path = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
        // The colon is looked up in the original path. Replacing separators does not shift any
        // index, so the position is also valid in normalized_path.
        int colon_pos = path.indexOf(':');
        
        // Check to make sure that path is absolute
        if (!isAbsolutePath(normalized_path))
        {
            // A relative path is rejected with an unchecked RuntimeException, not an IOException.
            throw new RuntimeException("\"" + normalized_path + "\" is not an absolute path.");
        }
        
        // Determine if the path starts with a drive letter on DOS, or the platform is NetWare
        boolean contains_drive_letter =
            PlatformHelper.getInstance().isFamily(PlatformHelper.Family.DOS)
                && normalized_path.length() >= 2
                    && Character.isLetter(normalized_path.charAt(0))
                    && normalized_path.charAt(1) == ':'
                || PlatformHelper.getInstance().isFamily(PlatformHelper.Family.NETWARE);
        
        // If the path has a drive designation, eliminate double separator chars
        if (contains_drive_letter)
        {
            // Work on the path with '\' as separator
            char[] path_array = normalized_path.replace('/', '\\').toCharArray();
            
            // Extract root string
            StringBuffer root_buffer = new StringBuffer();
            // Everything before the colon is uppercased into the root. For example, "c:/dir//x"
            // gets the root "C:\".
            for (int i = 0; i < colon_pos; i++)
            {
                root_buffer.append(Character.toUpperCase(path_array[i]));
            }
            root_buffer.append(':');
            // A bare "C:" gets the root "C:" with no trailing separator.
            if (normalized_path.length() > colon_pos + 1)
            {
                root_buffer.append(File.separatorChar);
            }
            root = root_buffer.toString();
            
            // Resolve double file separator chars
            StringBuffer path_buffer = new StringBuffer();
            for (int i = colon_pos + 1; i < path_array.length; i++)
            {
                // Keeps a backslash only when the previous character is not one, so runs collapse:
                // "\a\\\b" becomes "\a\b".
                if (path_array[i] != '\\' || (path_array[i] == '\\' && path_array[i - 1] != '\\'))
                {
                    path_buffer.append(path_array[i]);
                }
            }
            normalized_path = path_buffer.toString().replace('\\', File.separatorChar);
        }
        else
        {
            // A path here is absolute, so it starts with a separator. A second leading separator
            // is kept in the root, as for "//host/share".
            if (path.length() == 1)
            {
                root = File.separator;
                normalized_path = "";
            }
            else if (path.charAt(1) == File.separatorChar)
            {
                root = File.separator + File.separator;
                normalized_path = path.substring(2);
            }
            else
            {
                root = File.separator;
                normalized_path = normalized_path.substring(1);
            }
        }
        
        // Walk the path stack and normalize appropriately
        Stack path_stack = new Stack();
        // The root sits at the bottom of the stack. A ".." never removes it; trying to throws
        // below.
        path_stack.push(root);
        StringTokenizer path_tok = new StringTokenizer(normalized_path, File.separator);
        while (path_tok.hasMoreTokens())
        {
            String token = path_tok.nextToken();
            if (token.equals("."))
            {
                continue;
            }
            else if (token.equals(".."))
            {
                // A size below 2 means only the root is left, so ".." would climb above it.
                if (path_stack.size() < 2)
                {
                    throw new RuntimeException("Unable to resolve path \"" + path + "\".");
                }
                path_stack.pop();
            }
            else
            {
                path_stack.push(token);
            }
        }
        
        // Stringify
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < path_stack.size(); i++)
        {
            // Elements from index 2 on get a separator, because the root already ends with one.
            // Example: ["/", "usr", "lib"] gives "/usr/lib".
            if (i > 1)
            {
                buffer.append(File.separatorChar);
            }
            buffer.append(path_stack.elementAt(i));
        }
        normalized_path = buffer.toString();
        
        // RETURN: DOS'ified path
        if (contains_drive_letter)
        {
            normalized_path = normalized_path.replace('/', '\\');
        }
        return new File(normalized_path);
    }

    /**
     * Method will remove a leading path in <code>path</code>
     * that is a substring of <code>leading_path</code> and
     * return the rest of the <code>path</code>.
     * @param leading_path the leading path.
     * @param path the full path.
     * @return a string containing the remaining path of <code>path</code>.
     */
    public String removeLeadingPath(File leading_path, File path)
    {
        String leading_pathname = normalize(leading_path.getAbsolutePath()).getAbsolutePath();
        String pathname = normalize(path.getAbsolutePath()).getAbsolutePath();
    
        if (leading_pathname.equals(pathname))
        {
            return "";
        }
        // Ensure that only whole path elements are matched
        if (! leading_pathname.endsWith(File.separator))
        {
            leading_pathname += File.separator;
        }
        if (pathname.startsWith(leading_pathname))
        {
            return pathname.substring(leading_pathname.length());
        }
    
        // When path is not under leading_path, the whole normalized path is returned.
        return pathname;
    }
    
    /**
     * Resolve a file relative to another one.
     * @param   file     Relative file.
     * @param   filename Name of the file to resolve.
     * @return  Resolved file.
     */
    public File resolveFile (File file, String filename)
    {
        filename = filename.replace('/', File.separatorChar);
        filename = filename.replace('\\', File.separatorChar);
        if (isAbsolutePath(filename)) {
            return normalize(filename);
        } else if (file == null) {
            return new File(filename);
        } else {
            // file is always treated as a directory. For example, base "/opt/app" with
            // "../lib/x.jar" gives "/opt/lib/x.jar".
            File abs_file = new File(file.getAbsolutePath());
            StringTokenizer filename_tok = new StringTokenizer(filename, File.separator);
            while (filename_tok.hasMoreTokens()) {
                String token = filename_tok.nextToken();
                if (token.equals("..")) {
                    abs_file = abs_file.getParentFile();
                    if (abs_file == null) {
                        // ".." above the filesystem root throws a RuntimeException.
                        throw new RuntimeException("The specified file or path \"" + filename + "\" is invalid"
                                                 + " relative to \"" + file.getPath() + "\"");
                    }
                } else if (token.equals(".")) {
                    continue;
                } else {
                    abs_file = new File(abs_file, token);
                }
            }
            return new File(abs_file.getAbsolutePath());
        }
    }

    
    // //////////////////// //
    // Internal Methods      //
    // //////////////////// //
    
    protected void close (Reader reader)
    {
        // These close helpers swallow close failures, so a close in a finally block does not
        // replace an exception already being thrown.
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {/*swallow*/}
    }
    
    protected void close (InputStream stream)
    {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {/*swallow*/}
    }
    
    protected void close (Writer writer)
    {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {/*swallow*/}
    }
    
    protected void close (OutputStream stream)
    {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {/*swallow*/}
    }
    
    /**
     * Convert the passed string from URL-encoded format to a string
     * @param  uri    URI to convert from URL format to actual string format
     * @return        Decoded URL
     */
    protected String decodeUri(String uri)
    {
        // Out as is if it is not encoded
        if (uri.indexOf('%') == -1) {
            return uri;
        }

        // Variables for readability purposes
        StringBuffer        buffer    = new StringBuffer();
        CharacterIterator   character_iter   = new StringCharacterIterator(uri);
        for (char c = character_iter.first(); c != CharacterIterator.DONE; c = character_iter.next()) {
            if (c == '%') {
                // Unsigned ordinary URL string value
                int ordinary;

                // Get first character
                char c_next = character_iter.next();
                if (c_next != CharacterIterator.DONE) {
                    ordinary = Character.digit(c_next, 16);

                    // Add second digit; an incomplete escape is dropped
                    char c_next_next = character_iter.next();
                    if (c_next_next != CharacterIterator.DONE) {
                        // Two hex digits form one char. For example, "%20" is 2*16+0 = 32, a
                        // space.
                        ordinary = (ordinary << 4) + Character.digit(c_next_next, 16);
                        buffer.append((char) ordinary);
                    }
                }
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
    
}
