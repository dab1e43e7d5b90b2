package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.card.Network;
import belvidor.realtime.sdk.card.NetworkProgram;
import belvidor.realtime.sdk.card.PricingGroup;
import belvidor.realtime.sdk.card.TotalsGroup;
import belvidor.realtime.sdk.env.SystemProperties;

/**
 * A route candidate is essentially a potential route and the credit card with
 * which it may match for the transaction to be sent to the given destination
 * and network program. Multiple route candidates may exist with the same
 * card, should a card match a BIN range that supports more than one network/network program.
 * BIN ranges are grouped within card schemes.
 */
public class RouteCandidate
{

    static class CandidateType
    {

        public static final String DEFAULT = "ROUTING";
        public static final String ALCR = "ALCR";
    }

    private Route           route            = null;
    private CardScheme      card_scheme      = null;
    private TotalsGroup     totals_group     = null;
    private TransactionGroup  tran_group       = null;
    private int             priority         = Integer.MAX_VALUE;
    private String          extended_tran_type = null;
    private String          candidate_type   = null;
    private NetworkProgram  network_program  = null;
    private PricingGroup    pricing_group    = null;
    private double          network_fee;
    /*
     * Double.MIN_VALUE means no network fee
     */

    private EConversionType conversion_type  = EConversionType.NO_CONVERSION;

    RouteCandidate(Route route, 
                   CardScheme card_scheme, 
                   TotalsGroup totals_group, 
                   TransactionGroup tran_group, 
                   String extended_tran_type, 
                   int priority)
    {
        // Defaults to no network program, and no fee through the Double.MIN_VALUE marker.
        this(route, 
                card_scheme, 
                totals_group, 
                tran_group,
                extended_tran_type, 
                priority, 
                null, 
                Double.MIN_VALUE);
    }

    RouteCandidate(Route route, 
                   CardScheme card_scheme, 
                   TotalsGroup totals_group, 
                   TransactionGroup tran_group, 
                   String extended_tran_type, 
                   int priority, 
                   NetworkProgram network_program, 
                   double network_fee)
    {
        // Defaults to no pricing group.
        this(route, 
                card_scheme, 
                totals_group, 
                tran_group,
                extended_tran_type, 
                priority, 
                network_program, 
                network_fee, 
                null);
    }

    RouteCandidate(Route route, 
                   CardScheme card_scheme, 
                   TotalsGroup totals_group, 
                   TransactionGroup tran_group, 
                   String extended_tran_type, 
                   int priority, 
                   NetworkProgram network_program, 
                   double network_fee, 
                   PricingGroup pricing_group)
    {
        this.route = route;
        this.card_scheme = card_scheme;
        this.totals_group = totals_group;
        this.tran_group = tran_group;
        this.extended_tran_type = extended_tran_type;
        this.priority = priority;
        this.network_program = network_program;
        this.network_fee = network_fee;
        this.pricing_group = pricing_group;
    }

    public boolean hasNetworkFee()
    {
        // An exact compare against the Double.MIN_VALUE marker; a configured fee of 0.0 still
        // counts as a fee.
        return getNetworkFee() != Double.MIN_VALUE;
    }

    public String getRoutingType()
    {
        return candidate_type;
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * A priority of -1 means no priority was configured; it must never be ranked as the highest
     * value.
     */
    public boolean isPriorityNull()
    {
        return priority == -1;
    }

    public boolean isDefaultRoutingGroup()
    {
        // Routing group "NIL" marks the catch-all default group.
        return "NIL".equals(route.getRoutingGroup());
    }

    public boolean isDefaultTranGroup()
    {
        // A null transaction group means the route applies to all transaction groups.
        return getTransactionGroup() == null;
    }

    public boolean isDefaultExtendedTranType()
    {
        // "NIL" marks a route that applies to every extended transaction type.
        return "NIL".equals(extended_tran_type);
    }

    public Route getRoute()
    {
        return route;
    }

    public CardScheme getCardScheme()
    {
        return card_scheme;
    }

    public TotalsGroup getTotalsGroup()
    {
        return totals_group;
    }

    public String getTotalsGroupName()
    {
        // Throws if the candidate was built with a null totals group.
        return totals_group.getTotalsGroupName();
    }

    public String getCardProductName()
    {
        if (card_scheme == null)
        {
            return "<none>";
        }
        return card_scheme.getCardProductName();
    }

    public TransactionGroup getTransactionGroup()
    {
        return tran_group;
    }

    public String getTransactionGroupName()
    {
        if (tran_group == null)
        {
            return "<none>";
        }
        return tran_group.getName();
    }

    public String getExtendedTransactionTypeName()
    {
        if (isDefaultExtendedTranType())
        {
            return "<All>";
        }
        return extended_tran_type;
    }

    public NetworkProgram getNetworkProgram()
    {
        return network_program;
    }

    public double getNetworkFee()
    {
        return network_fee;
    }

    /**
     * Returns null when there is no network program, no card scheme, or no network; callers must
     * treat null as "not on the supplier's priority list".
     */
    public Integer findNetworkPriority()
    {
        if (this.getNetworkProgram() != null && card_scheme != null)
        {
            Network network = this.getNetworkProgram().getNetwork();
            if (network != null)
            {
                return card_scheme.findBinListSupplierNetworkPriority(network.getId());
            }
        }
        return null;
    }

    public EConversionType getConversionType()
    {
        return conversion_type;
    }

    void setConversionType(EConversionType conversion_type)
    {
        this.conversion_type = conversion_type;
    }

    void setRoutingType(String routing_type)
    {
        candidate_type = routing_type;
    }

    /**
     * Any route whose destination is not the acquirer counts as an issuer sink.
     */
    public boolean hasIssuerSink()
    {
        return !getRoute().destinationIsAcquirer();
    }

    public boolean isSignedOnToRemote()
    {
        return getRoute().destinationIsSignedOn();
    }

    public boolean isIssuerConnected()
    {
        return card_scheme.isIssuerConnected();
    }

    /**
     * @return true if this route has a higher priority than the given route.
     */
    boolean hasHigherPriorityThan(RouteCandidate best_candidate)
    {
        // Exactly one side has a null priority (-1); the side with a real priority wins, whatever
        // its value.
        if (this.isPriorityNull() ^ best_candidate.isPriorityNull())
        {
            return !isPriorityNull();
        }
        // Neither side has a priority, so the -1 values must not be compared numerically; the
        // decision falls to network priority and specificity instead.
        if (this.isPriorityNull() && best_candidate.isPriorityNull())
        {
            return hasHigherNetworkPriorityThan(best_candidate);
        }
        // A lower value means a higher priority, so 2 beats 5; the Integer.MAX_VALUE default ranks
        // below any configured value.
        if (getPriority() < best_candidate.getPriority())
        {
            /*
             * Route that matched this transaction has a higher priority.
             */
            return true;
        }
        else if (getPriority() == best_candidate.getPriority())
        {
            /*
             * For equal priorities, compare network priority and route specificity.
             */
            return hasHigherNetworkPriorityThan(best_candidate);
        }
        else
        {
            return false;
        }
    }

    /**
     * This is used to determine whether this route is better than
     * the best matching route so far.
     */
    public boolean isBetterThan(RouteCandidate best_candidate)
    {

        // With no best candidate yet, any candidate wins, which makes the first candidate the
        // starting point for later comparisons.
        if (best_candidate == null)
        {
            /*
             * The first match is considered the best candidate
             */
            return true;
        }
        // Candidates are ranked in a fixed order: issuer sink, then issuer connected, then signed
        // on, then network fee, then priority, then network priority, then specificity. Each step
        // is consulted only when the one before it ties.
        return isBetterSinkNode(best_candidate);
    }

    /**
     * Compares issuer-side sink nodes (Issuer and Acquirer) of the two given routes, preferring issuer sinks.
     *
     * @return true if this route terminates at a better sink node than the best_candidate route.
     */
    private boolean isBetterSinkNode(RouteCandidate best_candidate)
    {
        /*
         * Route that matched this transaction connects at the issuer (v at acquirer) and the best route doesn't 
         * or vice versa
         */
        if (this.hasIssuerSink())
        {
            // When both sinks are at the issuer, the tie passes to the issuer-connected check.
            if (best_candidate.hasIssuerSink())
            {
                return isBetterIssuerConnected(best_candidate);
            }
            else
            {
                return true;
            }
        }
        else
        {
            if (best_candidate.hasIssuerSink())
            {
                return false;
            }
            else
            {
                // When neither sink is at the issuer, the tie also passes to the issuer-connected
                // check.
                return isBetterIssuerConnected(best_candidate);
            }
        }
    }

    /**
     * Compares issuer connected sink nodes of the two given routes
     * @return true if this route terminates at a better "is issuer connected" sink node than the best_candidate route.
     */
    private boolean isBetterIssuerConnected(RouteCandidate best_candidate)
    {
        // This reads the card scheme directly, so a candidate without a card scheme throws a
        // NullPointerException here.
        if (this.isIssuerConnected())
        {
            if (best_candidate.isIssuerConnected())
            {
                return isBetterSignedOn(best_candidate);
            }
            else
            {
                return true;
            }
        }
        else
        {
            if (best_candidate.isIssuerConnected())
            { 
                return false;
            }
            else
            {
                return isBetterSignedOn(best_candidate);
            }
        }
    }

    /**
     * Compares remote routes of the two given routes
     * @return true if this route to the remote node is better than the best_candidate route.
     */
    private boolean isBetterSignedOn(RouteCandidate best_candidate)
    {

        if (this.isSignedOnToRemote())
        {
            if (best_candidate.isSignedOnToRemote())
            {
                /*
                 * We have two routes that are both signed on to remote. Return based on network fee where possible
                 */
                return hasLowerNetworkFeeThan(best_candidate);
            }
            else
            {
                /*
                 * Only this route is signed on to remote.
                 */
                return true;
            }
        }
        else
        {
            if (best_candidate.isSignedOnToRemote())
            {
                /*
                 * Only best is signed on to remote.
                 */
                return false;
            }
            else
            {
                /*
                 * Neither is signed on to remote, return based on network fee where possible
                 */
                return hasLowerNetworkFeeThan(best_candidate);
            }
        }
    }

    /**
     * Compares network fees of the two given routes
     * @return true if this route has a lower network fee than the best_candidate route.
     */
    boolean hasLowerNetworkFeeThan(RouteCandidate best_candidate)
    {
        // A candidate built without a network fee holds Double.MIN_VALUE, the smallest positive
        // double and not a negative value; that value means no fee.
        boolean curr_netw_fee_exists = this.hasNetworkFee();
        boolean best_netw_fee_exists = best_candidate.hasNetworkFee();

        if (curr_netw_fee_exists && best_netw_fee_exists)
        {
            if (this.getNetworkFee() < best_candidate.getNetworkFee())
            {
                return true;
            }
            else if (this.getNetworkFee() > best_candidate.getNetworkFee())
            {
                return false;
            }
            else
            {
                /*
                 * If the network fees are equal, compare priority to resolve the ambiguity.
                 */
                return this.hasHigherPriorityThan(best_candidate);
            }

        }
        else if (curr_netw_fee_exists ^ best_netw_fee_exists)
        {
            /*                 
             * Network fees don't both exist. Return the route with the network fee. 
             */
            return curr_netw_fee_exists;
        }
        else
        {
            /*
             * If neither one has a network fee, compare priority to resolve the ambiguity.
             */
            return this.hasHigherPriorityThan(best_candidate);
        }
    }

    /**
     * Resolves either network conflicts, through priorities, or more specific.
     * 
     * @return true if this network priority is higher than the best network priority
     * 
     * @throws XCouldNotCompareRoutes if more than one route is equally good
     */
    boolean hasHigherNetworkPriorityThan(RouteCandidate best_candidate)
    {

        // Network priorities are only comparable within one BIN list supplier's list, so
        // candidates from different suppliers, or not on the list, go straight to the specificity
        // checks.
        if (card_scheme.getBinListSupplier().equals(best_candidate.getCardScheme().getBinListSupplier()))
        {
            /* 
             * only compare network priorities if they are part of the same bin list supplier's priority list
             */
            Integer curr_route_netw_priority = this.findNetworkPriority();
            Integer best_route_netw_priority = best_candidate.findNetworkPriority();

            /* if any of the two routes' cards is not associated with a network pogram for a network on this priority list, 
             * they could be considered equally finely specified */
            if (curr_route_netw_priority != null && best_route_netw_priority != null)
            {
                /* if they are both present in the bin list priority of their respective card product's bin list supplier, then compare them */
                if (curr_route_netw_priority.equals(best_route_netw_priority))
                {
                    return isMoreSpecific(best_candidate);
                }
                else
                {
                    // A lower number means a higher network priority, so priority 1 beats priority
                    // 3.
                    return curr_route_netw_priority < best_route_netw_priority;
                }
            }
            else
            {
                /* if one or both routes' cards was not present on the priority list, consider them comparably fine grained */ 
                return isMoreSpecific(best_candidate);
            }
        }
        else
        {
            /* if the two routes' card products have different bin list suppliers (e.g., as result of identifying a card and its alcrs in different bin lists),
             * consider them comparably fine grained */
            return isMoreSpecific(best_candidate);
        }
    }

    /**
     * Either returns a decision or throws XCouldNotCompareRoutes, which is unchecked, so callers
     * that rank candidates must catch it.
     */
    private boolean isMoreSpecific(RouteCandidate best_candidate) throws XCouldNotCompareRoutes
    {

        // This setting decides whether ties are broken on specificity at all; when it is off, the
        // branch below ranks routing group, then extended transaction type, then transaction
        // group.
        if (!SystemProperties.shouldPbrChooseMostSpecific())
        {
            /* If PBR should not choose most specific route, we can only resolve conflicts where one is the default */
            if (isDefaultRoutingGroup())
            {
                if (best_candidate.isDefaultRoutingGroup())
                {
                    /*
                     * Resolve further by looking at extended_tran_type.
                     */
                    return isMoreSpecificExtTranType(best_candidate);
                }
                else
                {
                    return false;
                }
            }
            else
            {
                if (best_candidate.isDefaultRoutingGroup())
                {
                    return true;
                }
                else
                {
                    /*
                     * Both are specific.  Compare on extended_tran_type.
                     */
                    return isMoreSpecificExtTranType(best_candidate);
                }
            }
        }

        /*
         * Equal, non-null priorities keep the current best candidate; anything else cannot be compared.
         */
        if (!isPriorityNull() && !best_candidate.isPriorityNull() && getPriority() == best_candidate.getPriority())
        {
            return false;
        }

        throw new XCouldNotCompareRoutes();
    }

    /*
     * Resolve on extended_tran_type
     */
    private boolean isMoreSpecificExtTranType(RouteCandidate best_candidate)
    {

        if (isDefaultExtendedTranType())
        {
            if (best_candidate.isDefaultExtendedTranType())
            {
                /*
                 * Resolve further by looking at TranGroup.
                 */
                return isMoreSpecificTranGroup(best_candidate);
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (best_candidate.isDefaultExtendedTranType())
            {
                return true;
            }
            else
            {
                /*
                 * Both are specific, resolve further by looking at TranGroups.
                 */
                return isMoreSpecificTranGroup(best_candidate);
            }
        }
    }

    /*
     * Resolve on TranGroup
     */
    private boolean isMoreSpecificTranGroup(RouteCandidate best_candidate)
    {

        if (isDefaultTranGroup())
        {
            if (best_candidate.isDefaultTranGroup())
            {
                // Both candidates use the default transaction group, so no level of the ordering
                // separates them and the caller must handle the exception.
                throw new XCouldNotCompareRoutes();
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (best_candidate.isDefaultTranGroup())
            {
                return true;
            }
            else
            {
                // Both name a transaction group; the groups are not compared with each other, so
                // the tie cannot be broken.
                throw new XCouldNotCompareRoutes();
            }
        }
    }

    public String getDestinationName()
    {
        return route.getDestinationName();
    }

    @Override
    public String toString()
    {
        String sep = ", ";
        // Reads the route's routing_group and draft_capture fields directly rather than through
        // accessors.
        String routing_decision = "totals group (" + getTotalsGroupName() + ")" + sep + "routing group (" + route.routing_group + ")"
                + sep + "draft capture (" + route.draft_capture + ")" + sep + "destination (" + getDestinationName() + ")" + sep;

        if (pricing_group != null)
        {
            routing_decision += "pricing group (" + pricing_group.getName()  + ")" +  sep;
        }

        NetworkProgram program = getNetworkProgram();
        if (program != null)
        {
            Network network = program.getNetwork();
            if (network != null)
            {
                routing_decision += "network (" + network.getName() + ")" + sep;
            }
            routing_decision += "network program (" + program.getName() + ")" + sep;

            if (this.hasNetworkFee())
            {
                routing_decision += "network fee (" + this.getNetworkFee() + ")" + sep;
            }
            Integer network_priority = this.findNetworkPriority();
            if (network_priority != null)
            {
                routing_decision += "network priority (" + network_priority + ")" + sep;
            }
        }

        if (this.hasIssuerSink())
        {
            routing_decision += "issuer sink" + sep;
        }
        else
        {
            routing_decision += "acquirer sink" + sep;
        }

        if (this.isIssuerConnected())
        {
            routing_decision += "issuer connected" + sep;
        }
        else
        {
            routing_decision += "issuer not connected" + sep;
        }

        if (this.isSignedOnToRemote())
        {
            routing_decision += "signed on" + sep;
        }
        else
        {
            routing_decision += "signed off" + sep;
        }
        // Unlike getCardProductName, these lines do not guard against a null card scheme and will
        // throw.
        routing_decision += "card product (" + card_scheme.getCardProductName() + ")" + sep;
        routing_decision += "BIN list supplier (" + card_scheme.getBinListSupplier() + ")" + sep;
        // The number printed here is the route priority from getPriority, not the network priority
        // printed above it.
        routing_decision += "BIN list supplier priority (" + this.getPriority() + ")";
        return routing_decision;
    }

    /**
     * Thrown when two route candidates are equally good and cannot be ranked.
     */
    @SuppressWarnings("serial")
    public static class XCouldNotCompareRoutes extends RuntimeException
    {
        /**
         * The constructor is package-private, so only classes in this package can raise this
         * exception.
         */
        XCouldNotCompareRoutes()
        {
        }
    }

}
