package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TmCardAcceptorInvalidConfig;

/**
 * Thrown if an application is launched with an invalid card acceptor configuration.
 */
class XTmCardAcceptorInvalidConfig extends XTmConfigError
{
   public XTmCardAcceptorInvalidConfig(String reason)
   {
      // The given reason becomes the single detail of the configuration error record.
      super(new TmCardAcceptorInvalidConfig(
            new String[] { reason }));
   }
}
