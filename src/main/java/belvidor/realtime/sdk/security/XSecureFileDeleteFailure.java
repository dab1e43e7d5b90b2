package belvidor.realtime.sdk.security;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Thrown when the file could not be deleted in a secure manner.<br/>
 */
public class XSecureFileDeleteFailure extends XSoftwareFailure {

    /**
     * Constructs a XSecureFileDeleteFailure with the specified error message
     * that indicates the failure when attempting to delete a file securely.
     *
     * @param   message   the error message to be displayed.
     */
    public XSecureFileDeleteFailure
                (String message) {
        // Only the message is passed on; no cause is attached.
        super(message);
    }
}
