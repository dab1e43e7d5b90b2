package belvidor.realtime.sdk.extract;

import belvidor.realtime.apps.tranmgr.XReconEntityNotFound;

/**
 * Thrown when a recon entity cannot be found.
 */
public class XExtractReconEntityNotFound extends XReconEntityNotFound {}
