package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Throw this exception when you are have failed to get a node specified in the properties file from the real-time config.
 */

public class XNodeNotFound extends XBelvidor
{
   /**
    * Carries no details about which node was missing.
    */
   protected XNodeNotFound()
   {}
}
