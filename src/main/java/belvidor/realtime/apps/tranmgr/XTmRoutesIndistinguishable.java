/*
 * Declines a transaction with response code "92" when two route candidates cannot be told apart,
 * recording an event with the routing group, the receiving institution ID and a readable
 * description of each candidate. getCandidateString builds each description from fixed parts plus
 * optional network details.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.card.Network;
import belvidor.realtime.sdk.card.NetworkProgram;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRoutingErrorRoutesIndistinguishable;

// ------------------------------------------------------------------------
// C l a s s e s 
// ------------------------------------------------------------------------


/**
 * This exception is thrown when two route candidates cannot be told apart.
 **/
class XTmRoutesIndistinguishable extends XTmDeclineTran
{
  // -----------------------------------------------------------------------
  // M e m b e r s 
  // -----------------------------------------------------------------------

  XTmRoutesIndistinguishable (RouteTranProxy route_tran_proxy, RouteCandidate first_candidate, RouteCandidate second_candidate)
  {
    //----------------------------------------------------------------
    // Chain up
    //----------------------------------------------------------------
    super.init (route_tran_proxy.getTran(), "92");

    // Each candidate gets its own description, and the two become the third and fourth event
    // parameters, in that order.
    String first_route = getCandidateString (first_candidate);
    String second_route = getCandidateString (second_candidate);

    //----------------------------------------------------------------
    // Set the event to be thrown
    //----------------------------------------------------------------
    AEventRecord event_record = new TranmgrDeclineRoutingErrorRoutesIndistinguishable
    (
      new String [] 
      { 
        route_tran_proxy.getRoutingGroup(),
        route_tran_proxy.getReceivingInstId(),
        first_route,
        second_route,
      }
    );

    super.setEventRecord (event_record);
  }

  /**
   * Builds a description of the route candidate for the event.
   **/
  private static String getCandidateString (RouteCandidate candidate)
  {
    // Card product, totals group and transaction group names are always included, and each part
    // ends with ", " so that the next part can be appended.
    String canididate_string = "card product (" + candidate.getCardProductName() + "), ";
    canididate_string += "totals group (" + candidate.getTotalsGroupName() + "), ";
    canididate_string += "transaction group (" + candidate.getTransactionGroupName() + "), ";

    // The extended transaction type is added only when the candidate has a transaction group, and
    // this part starts with an extra space.
    if (candidate.getTransactionGroup() != null)
    {
      canididate_string += " extended transaction type (" + candidate.getExtendedTransactionTypeName() + "), ";
    }

    // Network details appear only for candidates with a network program: the network name is
    // skipped when the program has no network, and the fee and priority are added only when
    // present.
    if (candidate.getNetworkProgram() != null)
    {
      NetworkProgram program = candidate.getNetworkProgram();
      Network network = program.getNetwork();
      if (network != null)
          canididate_string += "network (" + network.getName() + "), ";
      if (program != null)
          canididate_string += "network program (" + program.getName() + "), ";

      if (candidate.hasNetworkFee())
      {
        canididate_string += "network fee (" + candidate.getNetworkFee() + "), ";
      }

      Integer network_priority = candidate.findNetworkPriority();
      if (network_priority != null)
      {
        canididate_string += "network priority (" + network_priority + "), ";
      }
    }

    canididate_string += "BIN list supplier priority (" + (candidate.getPriority() == -1 ? "<none>" : candidate.getPriority()) + "), ";
    // The last part has no trailing separator, so the string ends with the supplier in
    // parentheses.
    canididate_string += "and bin list supplier (" + candidate.getCardScheme().getBinListSupplier() + ")";
    return canididate_string;
  }
}
