package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRoutingError;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------

/**
* Declines a transaction for which no route could be found.
**/
class XTmRouteNotFound extends XTmDeclineTran
{
  // -----------------------------------------------------------------------
  // M e m b e r s 
  // -----------------------------------------------------------------------

  XTmRouteNotFound (RouteTranProxy route_tran_proxy, String totals_group, String tran_groups)
  {
    //----------------------------------------------------------------
    // Chain up
    //----------------------------------------------------------------
    super.init (route_tran_proxy.getTran(), "92");

    String totals_group_error;

    // A null or empty totals group is replaced by readable text, so the event never shows a blank
    // value.
    if (totals_group == null || totals_group.equals (""))
    {
      totals_group_error = "no totals group configured for this BIN";
    }
    else
    {
      totals_group_error = totals_group;
    }

    String receiving_inst;

    // Only null is replaced here; an empty receiving institution ID is recorded as it is.
    if (route_tran_proxy.getReceivingInstId() != null)
    {
      receiving_inst = route_tran_proxy.getReceivingInstId();
    }
    else
    {
      receiving_inst = "no receiving instituion ID in field 100";
    }

    //----------------------------------------------------------------
    // Set the event to be thrown
    //----------------------------------------------------------------
    AEventRecord event_record = new TranmgrDeclineRoutingError 
    (
      new String [] 
      { 
        totals_group_error,                 // the totals group 
        route_tran_proxy.getRoutingGroup(), // the routing group
        receiving_inst,                     // the institution ID
        tran_groups                         // the transaction groups
      }
    );
    // The array order fixes which value fills each event parameter: totals group, routing group,
    // institution, then transaction groups.
    super.setEventRecord (event_record);
  }

}
