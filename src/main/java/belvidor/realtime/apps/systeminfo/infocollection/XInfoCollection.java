/*
 * Exception for failures in information collection: the public constructors attach an
 * InfoCollectionFailed event record carrying the explanation and set the optional cause, while the
 * protected constructor sets neither.
 */
package belvidor.realtime.apps.systeminfo.infocollection;

import belvidor.realtime.sdk.eventrecorder.events.InfoCollectionFailed;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * general exception for information collection exceptions
 * 
 */
public class XInfoCollection extends XBelvidor {

    public XInfoCollection(String explanation) {
        this(explanation, null);
    }

    public XInfoCollection(String explanation, Throwable cause) {
        setEventRecord(new InfoCollectionFailed(new String[] { explanation }));
        initCause(cause);
    }

    protected XInfoCollection() {
    }
}
