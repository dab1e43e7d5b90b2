/*
 * Exception for a failed transaction lookup; the protected constructor passes the source node and
 * transaction reference straight to XTmTranNotFound.
 */
package belvidor.realtime.sdk.extract;

import belvidor.realtime.apps.tranmgr.XTmTranNotFound;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;

/**
 * Thrown when a transaction cannot be found.
 */
public class XExtractTranNotFound extends XTmTranNotFound {
    public XExtractTranNotFound() {
    }

    protected XExtractTranNotFound(String sourceNode, TransactionReference tranRef) {
        super(sourceNode, tranRef);
    }
}
