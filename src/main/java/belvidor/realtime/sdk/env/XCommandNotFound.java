/*
 * Signals that a command was not found, carrying only the caller's message.
 */
package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.util.XSoftwareFailure;

class XCommandNotFound extends XSoftwareFailure {

    public XCommandNotFound(String message) {
        super(message);
    }
}
