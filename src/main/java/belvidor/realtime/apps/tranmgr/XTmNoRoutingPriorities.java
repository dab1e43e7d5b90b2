/*
 * Declines a transaction with response code "92" when two routing candidates cannot be ordered by
 * priority. The event records the routing group, the receiving institution and a text summary of
 * each candidate.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRoutingErrorNoPriorities;

class XTmNoRoutingPriorities extends XTmDeclineTran
{
    XTmNoRoutingPriorities (RouteTranProxy route_tran_proxy, 
                            RouteCandidate first_candidate, 
                            RouteCandidate second_candidate)
    {
        super.init (route_tran_proxy.getTran(), "92");

        // Each summary reads like " card product (P), totals group (T), transaction group (G) and
        // bin list supplier (B)", with a leading space. Both candidates and their card schemes
        // must be non-null, or building the text throws.
        String first_route = " card product (" + first_candidate.getCardScheme().getCardProductName() + "), totals group (" + 
                             first_candidate.getTotalsGroupName() + "), transaction group (" + 
                             first_candidate.getTransactionGroupName() + ")" + " and bin list supplier (" + 
                             first_candidate.getCardScheme().getBinListSupplier() + ")",
               second_route = " card product (" + second_candidate.getCardScheme().getCardProductName() + "), totals group (" + 
                             second_candidate.getTotalsGroupName() + "), transaction group (" + 
                             second_candidate.getTransactionGroupName() + ")" + " and bin list supplier (" + 
                             second_candidate.getCardScheme().getBinListSupplier() + ")";
        
        // The details are ordered routing group, receiving institution, first route, then second
        // route.
        AEventRecord event_record = new TranmgrDeclineRoutingErrorNoPriorities (new String []
            {
                route_tran_proxy.getRoutingGroup(), route_tran_proxy.getReceivingInstId(), first_route, second_route
            });

        super.setEventRecord (event_record);
    }
}
