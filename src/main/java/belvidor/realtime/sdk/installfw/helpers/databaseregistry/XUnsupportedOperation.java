/*
 * Unchecked exception whose message describes an operation that is not supported.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

public class XUnsupportedOperation extends RuntimeException {
    
    
    public XUnsupportedOperation (String message) {
        super (message); 
    }
}
