/*
 * Signals an illegal argument, carrying only the caller's text message.
 */
package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.util.XSoftwareFailure;

class XIllegalArgument extends XSoftwareFailure {

    public XIllegalArgument(String message) {
        super(message);
    }
}
