package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineAIDRoutingError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* Fail the transaction because no route was found for its application identifier.
**/
class XTmRouteNotFoundPerAID extends XTmDeclineTran
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  /**
   * @param routeTranProxy contains the information about how the transaction
   *  was classed.
   **/
  XTmRouteNotFoundPerAID (RouteTranProxy routeTranProxy)
  {
    super.init (routeTranProxy.getTran(), "92");

    String AID = getApplicationID(routeTranProxy);

    // The source node and transaction info go in as contexts; the routing group and AID are
    // positional values.
    AEventRecord eventRecord = new TranmgrDeclineAIDRoutingError (
        new AContext []
        {
          new NodeContext(routeTranProxy.getSourceNodeName()),
          new TranInfoContext (routeTranProxy.getTran().db)
        },
        new String []
        {
          routeTranProxy.getRoutingGroup(), // the routing group
          AID
        });
    super.setEventRecord (eventRecord);
  }

  /**
   * Returns the request's application identifier, or "UNKNOWN" when the ICC data, its request or
   * the identifier is absent, or when reading them throws XBelvidor. Never returns null.
   */
  private String getApplicationID(RouteTranProxy routeTranProxy)
  {
    String UNKNOWN = "UNKNOWN";
    AuthorizingTranProxy authTranProxy = routeTranProxy.tran.getAuthorizingTranProxy();
    try
    {
      IccData iccData = authTranProxy.getRequestIccData();
      if (iccData == null)
        return UNKNOWN;
      IccRequest iccRequest = iccData.getIccRequest();
      if (iccRequest == null)
        return UNKNOWN;
      String aid = iccRequest.getApplicationIdentifier();
      if (aid == null)
        return UNKNOWN;
      // Resized to a fixed 32 characters with '0' as the fill, so the event always carries the
      // same width.
      return Pack.resize(aid, 32, '0', true);
    }
    catch (XBelvidor x)
    {
      return UNKNOWN;
    }
  }
}
