package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Context to construct part of the parameter part of event records that apply
 * to Amex CIDs.
 * <p>
 */
public class AmexCIDContext extends ANamedContext {

    /**
     * Kept apart from the base name so the sanitized form can be built from its length.
     */
    private String cid;

    /**
     * Constructs the context.
     * <p>
     * 
     * @param cid the Amex CID
     *            <p>
     * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
     */
    public AmexCIDContext(String cid) {
        super(cid);
        this.cid = cid;
    }

    /**
     * Converts the data of the context to a parameter string suitable for
     * inclusion in an event log record, masking the CID when sanitized.
     * <p>
     * 
     * @return formatted data
     */
    public String toParameterString(boolean sanitized) {
        // Unsanitized output is the base parameter string, built from the same CID that was passed
        // to the base constructor.
        if (!sanitized) {
            return toParameterString();
        }
        // There is no null guard here, so a null CID fails on length() when sanitized output is
        // requested.
        return Pack.resize("", cid.length(), '*', true);
    }

}
