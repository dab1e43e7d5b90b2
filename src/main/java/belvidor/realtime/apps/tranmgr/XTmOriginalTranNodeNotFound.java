/*
 * Reports that the node for an original transaction could not be found. The event records the
 * transaction, the node type, the switch key and a node context whose class matches the type. One
 * constructor takes the source or sink node name from the transaction record according to a flag,
 * and the other takes the name and type directly. Both constructors finish in setEvent.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNodeNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

public class XTmOriginalTranNodeNotFound extends XBelvidor
{
   // CONSTANTS
   //
   static final String SOURCE = "Source";
   static final String SINK = "Sink";
   static final String CONTROL = "Control";

   protected XTmOriginalTranNodeNotFound (Tran tran, String switch_key, boolean is_source_node)
   {
      String node_type;
      String node_name;
            
      // A true flag selects tran.db.source_node; a false flag selects tran.db.sink_node.
      if (is_source_node)
      {
         node_type = SOURCE;
         node_name = tran.db.source_node;
      }
      else
      {
         node_type = SINK;
         node_name = tran.db.sink_node;
      }

      setEvent (tran, node_name, switch_key, node_type);
   }

   XTmOriginalTranNodeNotFound (Tran tran, 
                                String node_name,
	                        String switch_key, 
                                String node_type)
   {
      setEvent (tran, node_name, switch_key, node_type);
   }

	 
   /**
    * Type strings are compared by reference with ==. Only the SOURCE, SINK and CONTROL constants,
    * or identical interned literals, select the specific contexts, and any other string gets a
    * plain NodeContext. For CONTROL the detail text says "Sink", but the context added is a
    * ControlNodeContext.
    */
   private void setEvent (Tran tran, String node_name, String switch_key, String node_type)
   {
      AEventRecord event_record = 
        new TranmgrNodeNotFound (
                new AContext []{new TransactionContext (tran.db)},
                new String []{ node_type == CONTROL ? SINK : node_type, switch_key});
    
      if (node_type == SOURCE)
      {
         event_record.addContext (new SourceNodeContext (node_name));
      }
      else if (node_type == SINK)
      {
         event_record.addContext (new SinkNodeContext (node_name));
      }
      else if (node_type == CONTROL)
      {
         event_record.addContext (new ControlNodeContext (node_name));
      }
      else
      {
         event_record.addContext (new NodeContext (node_name));
      }

      super.setEventRecord (event_record);    
   }
}
