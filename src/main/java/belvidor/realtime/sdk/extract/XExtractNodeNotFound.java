package belvidor.realtime.sdk.extract;

import belvidor.realtime.apps.tranmgr.XNodeNotFound;

/**
 * Thrown when a node cannot be found.
 */
public class XExtractNodeNotFound extends XNodeNotFound {}
