package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * thrown when the SplitSink object encountered a broad group of unexpected problems.
 */
public class XSplitSink extends XBelvidor {
    /**
     * Sets no event record itself; subclasses must set one in their constructors.
     */
    XSplitSink() {}
}
