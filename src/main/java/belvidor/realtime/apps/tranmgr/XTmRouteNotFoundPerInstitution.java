package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInstitutionRoutingError;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
 * Fail the transaction because no route was found for the receiving institution.
 **/
class XTmRouteNotFoundPerInstitution extends XTmDeclineTran
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  /**
   * @param route_tran_proxy contains the information about how the
   *          transaction was classed.
   **/
  XTmRouteNotFoundPerInstitution(RouteTranProxy route_tran_proxy)
  {
    // ----------------------------------------------------------------
    // Chain up
    // ----------------------------------------------------------------
    super.init(route_tran_proxy.getTran(), "92");

    // ----------------------------------------------------------------
    // Set the event to be thrown
    // ----------------------------------------------------------------
    AEventRecord event_record = new TranmgrDeclineInstitutionRoutingError(
        new String[] { route_tran_proxy.getRoutingGroup(), // the routing group
            route_tran_proxy.getReceivingInstId() });
    // The receiving institution ID is recorded as returned, even when null; unlike the general
    // route-not-found decline, no placeholder text is used. No contexts are attached.
    super.setEventRecord(event_record);
  }
}
