package belvidor.realtime.sdk.extract;

import belvidor.realtime.apps.tranmgr.XBatchNotFound;

/**
 * Thrown when a batch cannot be found.
 */
public class XExtractBatchNotFound extends XBatchNotFound {}
