/*
 * Describes one route: a destination that is either a single sink node or a sink node group, plus
 * a draft capture mode and a routing group. The constructor rejects a route with neither or both
 * destinations by throwing a route configuration error, then picks a destination strategy. Callers
 * reach the destination only through that strategy. A single node is returned as is, while a group
 * hands out its members round-robin, preferring signed-on nodes, then connected ones, then
 * disconnected ones.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.ArrayList;

import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeGroupContext;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class Route
{

    /* ------------------------------------------------------------------------ *\
       Types
    \* ------------------------------------------------------------------------ */

    public static class DraftCapture
    {
        /**
         * Holds only constants and static helpers, so it is never instantiated.
         */
        private DraftCapture() {}

        public static final int ONLINE             =  0;
        public static final int STORE_AND_FORWARD  =  1;
        public static final int PAPER              =  2;
        public static final int BATCH_UPLOAD       =  3;
        
        /**
         * Any value other than the four codes throws XSoftwareFailure.
         */
        public static String    getString           (int x)
        {
            switch (x)
            {
                case DraftCapture.ONLINE             : return "ONLINE";
                case DraftCapture.STORE_AND_FORWARD  : return "STORE AND FORWARD";
                case DraftCapture.PAPER              : return "PAPER";
                case DraftCapture.BATCH_UPLOAD       : return "BATCH UPLOAD";
            }
            throw new XSoftwareFailure();
        }  

        /**
         * Equal modes match, and ONLINE and STORE_AND_FORWARD are interchangeable. For example
         * (0,1) and (2,2) are valid, while (1,2) and (0,3) are not.
         */
        public static boolean  validCombination (int draft_capture_one, int draft_capture_two)
        {
            if (draft_capture_one == draft_capture_two)
                return true;
            else if (       (draft_capture_one == DraftCapture.ONLINE            || draft_capture_one == DraftCapture.STORE_AND_FORWARD) 
                         && (draft_capture_two == DraftCapture.ONLINE            || draft_capture_two == DraftCapture.STORE_AND_FORWARD))
                return true;
            else
                return false;
        }
    } 

    abstract static class ADestinationStrategy
    {
        public abstract String      getDestinationName ();
        public abstract boolean     isAcquirer         ();
        public abstract boolean     isSignedOn         ();
        public abstract SinkNode    getSinkNode        ();
    }

    static class SinkNodeDestinationStrategy extends ADestinationStrategy
    {
        private SinkNode    sink_node;

        public SinkNodeDestinationStrategy(SinkNode sink_node)
        {
            this.sink_node = sink_node;
        }

        public String   getDestinationName ()   { return sink_node.getNodeName(); }
        public boolean  isAcquirer         ()   { return sink_node.isAcquirer();  }
        public boolean  isSignedOn         ()   { return sink_node.isSignedOn();  }
        public SinkNode getSinkNode        ()   { return sink_node;               }
    }

    /**
     * Picks one member of a group per getSinkNode call, remembering the previous pick and the
     * status bucket it came from.
     */
    static class SinkNodeGrpDestinationStrategy extends ADestinationStrategy
    {
        private enum EBucketType
        {
               /**
                * UNCLASSIFIED is only the starting value and means no node has been picked yet.
                */
               SIGNED_ON
             , CONNECTED
             , DISCONNECTED
             , UNCLASSIFIED
        }

        private SinkNodeGroup            sink_node_grp            = null;
        private ArrayList <SinkNode>     sink_nodes_in_grp        = null;
        private ArrayList <SinkNode>     signed_on_sink_nodes     = new ArrayList<SinkNode>();
        private ArrayList <SinkNode>     connected_sink_nodes     = new ArrayList<SinkNode>();
        private ArrayList <SinkNode>     disconnected_sink_nodes  = new ArrayList<SinkNode>();

        /**
         * Together with last_bucket_type_selected, this carries the round-robin position from one
         * call to the next.
         */
        private SinkNode                 last_sink_node_selected  = null;
        private EBucketType              last_bucket_type_selected= EBucketType.UNCLASSIFIED;

        public SinkNodeGrpDestinationStrategy(SinkNodeGroup sink_node_grp)
        {
            this.sink_node_grp = sink_node_grp;
            this.sink_nodes_in_grp = this.sink_node_grp.getSinkNodes();
        }

        public String   getDestinationName ()   { return sink_node_grp.getName();   }
        public boolean  isAcquirer         ()   { return sink_node_grp.isAcquirer(); }
        public boolean  isSignedOn         ()   { return sink_node_grp.isSignedOn(); } 
        public SinkNode getSinkNode        ()   { return selectNextSinkNodeInGrp();  }

        /**
         * Synchronized because the bucket lists and last-pick fields are shared instance state
         * rebuilt on every call.
         */
        private synchronized SinkNode selectNextSinkNodeInGrp()
        {
            ArrayList <SinkNode> last_bucket_selected = null;

            /*
            ** 1. Bucket the sink nodes into their relavant buckets
            */
            signed_on_sink_nodes.clear();
            // Buckets are rebuilt from live node status on every call, so a status change takes
            // effect at the next pick.
            connected_sink_nodes.clear();
            disconnected_sink_nodes.clear();
            for (SinkNode sink_node : sink_nodes_in_grp)
            {
                if (sink_node.isSignedOn())
                    signed_on_sink_nodes.add(sink_node);
                else if (sink_node.isConnected())
                    connected_sink_nodes.add(sink_node);
                else
                    disconnected_sink_nodes.add(sink_node);
            }

            /*
            ** 2. Determine the last bucket from which a sink node was selected
            */
            switch (last_bucket_type_selected)
            {
                // In the UNCLASSIFIED case no branch matches, last_bucket_selected stays null, and
                // the first node of the chosen bucket is returned.
                case SIGNED_ON: 
                    last_bucket_selected = signed_on_sink_nodes;
                    break;
                case CONNECTED:
                    last_bucket_selected = connected_sink_nodes;
                    break;
                case DISCONNECTED: 
                    last_bucket_selected = disconnected_sink_nodes;
                    break;
            }

            /*
            ** 3. Determine the current bucket from which we will select the sink node
            */
            if (signed_on_sink_nodes.size () > 0)
            {
                // The highest-priority non-empty bucket wins; disconnected nodes are used only
                // when no member is signed on or connected.
                last_sink_node_selected = selectNextSinkNodeInBucket (signed_on_sink_nodes, last_bucket_selected);
                last_bucket_type_selected = EBucketType.SIGNED_ON;
            }
            else if (connected_sink_nodes.size () > 0)
            {
                last_sink_node_selected = selectNextSinkNodeInBucket (connected_sink_nodes, last_bucket_selected);
                last_bucket_type_selected = EBucketType.CONNECTED;
            }
            else 
            {
                // If the group has no sink nodes at all, every bucket is empty and get(0) throws
                // IndexOutOfBoundsException.
                last_sink_node_selected = selectNextSinkNodeInBucket (disconnected_sink_nodes, last_bucket_selected);
                last_bucket_type_selected = EBucketType.DISCONNECTED;
            }

            /*
            ** 4. Return the selected sink node
            */
            return last_sink_node_selected;
        }

        /**
         * Round-robin continues only when the pick stays in the same status bucket; otherwise
         * selection restarts at the first node of the bucket.
         */
        private SinkNode selectNextSinkNodeInBucket (ArrayList <SinkNode> current_bucket, ArrayList <SinkNode> last_bucket)
        {
            int index;

            /*
            ** If the last_bucket is null, no sink node was selected previously.
            ** In such a case, simply select the 1st sink node
            */
            if (last_bucket == null)
                return current_bucket.get(0);

            /*
            ** If the current bucket is the last bucket that was used for selection of the sink node
            ** find the index of the last_sink_node_selected in the current bucket
            */
            if (current_bucket.equals (last_bucket))
            {
                // For bucket [A,B,C], a previous pick of B gives C, and a previous pick of C wraps
                // to A.
                index = current_bucket.indexOf (last_sink_node_selected);
                if (index > -1)
                    return current_bucket.get ((index + 1) % current_bucket.size());
                else
                {
                    // The previous pick has left this bucket, so the next node whose name sorts
                    // after it is taken. For example, if B went offline and the bucket is [A,C], C
                    // is chosen.
                    for (SinkNode sink_node : current_bucket)
                        if (sink_node.getNodeName().compareTo(last_sink_node_selected.getNodeName()) > 0) 
                            return sink_node; 

                     // No name sorts after the previous pick, so selection wraps to the first
                     // node.
                     return current_bucket.get(0);
                }
            }
            else
                return current_bucket.get(0);
        }
    }

    /* ------------------------------------------------------------------------ *\
       Member data
    \* ------------------------------------------------------------------------ */
       
    protected SinkNode              sink_node         =  null;
    protected SinkNodeGroup         sink_node_grp     =  null;
    protected String                routing_group     =  null;
    /**
     * One of the DraftCapture codes.
     */
    protected int                   draft_capture     =  0;
    /**
     * Set by the checking constructor; the protected no-argument constructor leaves it null.
     */
    protected ADestinationStrategy  destination_strategy = null;

    /**
     * Shown as "<All>" in the route error messages.
     */
    public static final String DEFAULT_ROUTING_GROUP        = "NIL";                                
    public static final String DEFAULT_TRAN_GROUP           = "NIL";
    public static final String DEFAULT_EXTENDED_TRAN_TYPE   = "NIL";

    /* ------------------------------------------------------------------------ *\
       Constructors
    \* ------------------------------------------------------------------------ */
       
    protected Route() 
    { 
    }

    /**
     * Exactly one of sink_node and sink_node_grp must be non-null; neither throws
     * XTmRouteNoDestination, and both throws XTmRouteDestinationOverload.
     */
    Route  (SinkNode sink_node, SinkNodeGroup sink_node_grp, int draft_capture, String routing_group)
        throws XTmRouteConfigError
    {
        this.sink_node      = sink_node;
        this.sink_node_grp  = sink_node_grp;
        this.draft_capture  = draft_capture;
        this.routing_group  = routing_group;

        if (this.sink_node == null) 
        {
            if (this.sink_node_grp == null)
                throw new XTmRouteNoDestination (DEFAULT_ROUTING_GROUP.equals(this.routing_group) ? "<All>" : this.routing_group,
                                                 DraftCapture.getString(this.draft_capture).toLowerCase());
        }
        else if (this.sink_node_grp != null) 
            throw new XTmRouteDestinationOverload (   new SinkNodeContext      (this.sink_node.getNodeName()) 
                                                    , new SinkNodeGroupContext (this.sink_node_grp.getName()) 
                                                    , DEFAULT_ROUTING_GROUP.equals(this.routing_group) ? "<All>" : this.routing_group,
                                                      DraftCapture.getString(this.draft_capture).toLowerCase());
        // Reached only with exactly one destination set, so the strategy lookup never meets the
        // neither case from here.
        destination_strategy = getDestinationStrategy (this.sink_node, this.sink_node_grp);
    }

    /* ------------------------------------------------------------------------ *\
       Methods
    \* ------------------------------------------------------------------------ */

    public String       getDestinationName         ()   { return destination_strategy.getDestinationName(); }
    public boolean      destinationIsAcquirer      ()   { return destination_strategy.isAcquirer();         }
    public boolean      destinationIsSignedOn      ()   { return destination_strategy.isSignedOn();         }
    /**
     * These two checks read the fields directly rather than going through the strategy.
     */
    public boolean      destinationIsSinkNode      ()   { return (sink_node != null);                       }
    public boolean      destinationIsSinkNodeGroup ()   { return (sink_node_grp != null);                   }
    /**
     * For a group, every call advances the round-robin, so two calls can return different nodes.
     */
    public SinkNode     getSinkNode                ()   { return destination_strategy.getSinkNode();        }
    public int          getDraftCapture            ()   { return draft_capture;                             }
    public String       getRoutingGroup            ()   { return routing_group;                             }
    
    /**
     * Builds a line with the current date, routing group, numeric draft capture code and
     * destination name, separated by tabs.
     */
    public String toString()
    {
        String      routing_decision = 
              "Route :" 
            + "\n" + (new DateTime()).toDate().toString()
            + "\t" + routing_group 
            + "\t" + draft_capture  
            + "\t" + getDestinationName();

        return routing_decision;            
    }

    /**
     * A sink node takes precedence over a group; XSoftwareFailure is thrown when neither is given.
     */
    private static ADestinationStrategy getDestinationStrategy (SinkNode sink_node, SinkNodeGroup sink_node_grp)
    {
        if (sink_node != null)
            return new SinkNodeDestinationStrategy(sink_node);
        else if (sink_node_grp != null)
            return new SinkNodeGrpDestinationStrategy(sink_node_grp);
        else
            throw new XSoftwareFailure ("No route destination strategy could be determined as "
                                       +"neithera sink node nor a sink node group was configured as a destination "
                                       +"for the route.");
    }
}
