package belvidor.realtime.sdk.jndi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Builds the initial context from PROVIDER_URL, which must be a "file:" URL naming the root
 * directory.
 */
public class ReferenceContextFactory implements InitialContextFactory {
    /**
     * Creates an initial context.
     * @param environment Environment used to access the naming system. If environment is null or does not 
           contain javax.naming.Context.PROVIDER_URL, then the URL "file:///" is used.
     *
     * @return ReferenceContext, which implements Context.
     */
    public Context getInitialContext(Hashtable <?, ?> environment) throws NamingException {
        String location = null;
        // PROVIDER_URL must be a String, or the cast fails.
        if(environment != null) location = (String)environment.get(Context.PROVIDER_URL);
        // The default is the file system root.
        if(location == null) location = "file:///";

        // The original environment table is passed on, not the converted path, so the new context
        // shares it.
        return constructReferenceContext(getFileNameFromUrlString(location), environment);
    } // end public Context getInitialContext(Hashtable environment) throws NamingException

    /**
     * Constructs an instance of ReferenceContext.  This method allows inherited classes to return instances other than ReferenceContext.  It does not perform any validation logic.<br>
     *
     * @param location the path of the context in the file system
     *
     * @param environment the environment of the context
     *
     * @return Context
     *
     * @exception NamingException if the context could not be created.
     */
    protected ReferenceContext constructReferenceContext(String location, Hashtable <?, ?> environment) throws NamingException { return new ReferenceContext(location, environment); } // end protected ReferenceContext constructReferenceContext(String location, Hashtable environment) throws NamingException

    /**
     * Extracts the file name from a "file" URL, decoding any %XX escapes and making the path absolute.
     * The domain and port elements of the URL are ignored.<br>
     *
     * @param url_string The URL of the file
     * 
     * @return A file name
     *
     * @exception InvalidNameException if the URL is invalid or does not use the "file" protocol
     */
    protected String getFileNameFromUrlString(String url_string) throws NamingException {
        URL url = null;
        String filename;
        
        // Any MalformedURLException is reported as InvalidNameException, with the original
        // exception as root cause.
        try { url = new URL(url_string); }
        catch(MalformedURLException e) {
            InvalidNameException ine = new InvalidNameException(url_string);
            ine.setRootCause(e);

            throw ine;
        } // end catch(MalformedURLException e) 

        // The protocol comparison is case-sensitive, apart from any normalisation done by URL
        // itself.
        if(!url.getProtocol().equals("file")) throw new InvalidNameException("Protocol \"" + url.getProtocol() + "\" is not supported.");
            
        filename = url.getFile();

        // the filename may use "/" as the path separator, so in the case when the current path separator isn't "/" then replace the "/" with the current path separator
        if(File.separatorChar != '/') filename = filename.replace('/',File.separatorChar);

        // Decoding happens after the separators are replaced, so an escaped "%2F" still decodes to
        // '/'.
        try {
            // see if it's necessary to decode the filename as the "java.net.URL.getFile()" doesn't do it.
            if(filename.indexOf('%') >= 0) filename = decodeUrl(filename);
        } // end try
        catch(MalformedURLException e) {
            InvalidNameException ine = new InvalidNameException();
            ine.setRootCause(e);

            throw ine;
        } // end catch(MalformedURLException e) 

        // An empty path is returned as is, and then ReferenceContext leaves its composite name
        // empty.
        if(filename.length() > 0) {
            // ensure the file is absolute
            File file = new File(filename);
            // This resolves against the working directory, and on Windows "/x" is not absolute, so
            // it gains the current drive.
            if(!file.isAbsolute()) filename = file.getAbsolutePath();
        } // end if(filename.length() > 0)

        return filename;
    } // end protected String getFileNameFromUrlString(String url_string) throws NamingException

    /**
     * Decodes a url so it's printable form. <br>
     *
     * @param url_string A URL string which should be decoded.
     *
     * @return String containing the decoded URL.
     *
     *
     * @exception MalformedURLException if the decoding fails.
     */
    protected String decodeUrl(String url_string) throws MalformedURLException {
        // replace %XX escapes with the character they represent
        StringBuffer buffer = new StringBuffer(url_string.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Consecutive escapes are collected as bytes and decoded as UTF-8, so a multi-byte UTF-8
        // sequence becomes one character. For example, "%41" becomes 'A'.
        for(int i = 0; i < url_string.length(); i++) {
            // check to see if the current character is a '%'
            if(url_string.charAt(i) == '%') {
                // increment the counter so it's on the next character
                i++;

                // substring throws when fewer than two characters follow the '%', and parseInt
                // throws on non-hex digits; both become MalformedURLException.
                try {
                    // parse the hex value
                    int char_value = Integer.parseInt(url_string.substring(i, i + 2), 16);

                    // collect the byte
                    bytes.write(char_value);

                    // increment the counter
                    i++;
                } // end try
                catch(Exception e) { throw new MalformedURLException("Invalid URL encoding for \"" + url_string + "\"."); } // end catch(Exception e) 

            } // end  if(url_string.charAt(i) == '%')
            else { flushBytes(bytes, buffer); buffer.append(url_string.charAt(i)); }
        } // end  for(int i = 0; i < url_string.length(); i++)

        flushBytes(bytes, buffer);

        // Text without any '%' comes back unchanged.
        return buffer.toString();
    } // end protected String decodeUrl(String url_string) throws MalformedURLException

    private static void flushBytes(ByteArrayOutputStream bytes, StringBuffer buffer) {
        buffer.append(new String(bytes.toByteArray(), Charset.forName("UTF-8")));
        bytes.reset();
    }
} // end public class ReferenceContextFactory implements InitialContextFactory
