package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.util.Queue;

// -----------------------------------------------------------------------------------------

/** An empty queue regulator - does not perform any filtering. */
public class NullQueueRegulator extends QueueRegulator
{
   //--------------------------------------------------------------------------------------
   /** Constructor. */
   public NullQueueRegulator()
   {   
   }

   //--------------------------------------------------------------------------------------

   /**
     * Inspects an event and performs regulation on the queued objects to determine whether
     * the object must be discarded or not. This particular regulator does not discard any events.
     *
     * @param queue Queue under inspection
     * @param event Event under inspection.
     * @return <code>true</code> if the event is to discarded; <code>false</code> if it must not.
     * @throws Exception All exceptions indicate a severe failure and the implementor must consider
     *         carefully what exception type to throw.  
     */
   @Override
   public boolean shouldDiscardEvent(Queue queue, Object event) throws Exception
   {
      // No event is ever discarded, so the queue grows without any filtering.
      return false;
   }
}

// -----------------------------------------------------------------------------------------
