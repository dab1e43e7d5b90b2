/*
 * Unchecked exception carrying the name of a library that failed to load plus the underlying
 * cause; it sets no message, so getMessage returns null and the name is reachable only through
 * getLibraryName.
 */
package belvidor.realtime.sdk.util;

public class XFailedToLoadDynamicLibrary extends RuntimeException
{
    //-------------------------------------------------------------------------------------------------------------------------
    // Instance Fields
    //-------------------------------------------------------------------------------------------------------------------------

    private String library_name;
          
    public XFailedToLoadDynamicLibrary(String library_name, java.lang.Throwable cause)
    {
        this.library_name = library_name;
        
        super.initCause(cause);
    }

    public String getLibraryName()
    {
        return this.library_name;
    }
}
