package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineDCCProviderRoutingError;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* Fail the transaction because no route was found for its DCC provider.
**/
class XTmRouteNotFoundPerDCCProvider extends XTmDeclineTran
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  /**
   * @param routeTranProxy contains the information about how the transaction
   *  was classed.
   **/
  XTmRouteNotFoundPerDCCProvider (RouteTranProxy routeTranProxy)
  {
    // Declined with response code "92", the same code the other route-not-found declines use.
    super.init (routeTranProxy.getTran(), "92");

    // Contexts identify the source node and the transaction. The values are the routing group,
    // then the DCC provider routing ID, with no substitute text for null.
    AEventRecord eventRecord = new TranmgrDeclineDCCProviderRoutingError (
        new AContext []
        {
          new NodeContext(routeTranProxy.getSourceNodeName()),
          new TranInfoContext (routeTranProxy.getTran().db)
        },
        new String []
        {
          routeTranProxy.getRoutingGroup(), // the routing group
          routeTranProxy.getDCCProviderRoutingId()
        });
    super.setEventRecord (eventRecord);
  }
}
