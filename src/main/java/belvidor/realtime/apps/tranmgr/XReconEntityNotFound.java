package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Should be thrown if a given reconcilation is not found in the 'realtime' configuration.
 */
public class XReconEntityNotFound extends XBelvidor
{
   /**
    * Carries no details about which entity was missing.
    */
   protected XReconEntityNotFound()
   {}
}
