package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Should be thrown when no event handler could be found for an incomming request
 */
public class XEventHandlerNotFound extends XBelvidor
{
   /**
    * The message type is kept so callers can report which request went unhandled.
    */
   private int msg_type;

   /**
    *  Constructor
    *
    *  @param msg_type
    *         The message type that could not be handled
    */
   protected XEventHandlerNotFound(int msg_type)
   {
      this.msg_type = msg_type;
   }

   /**
    * Get the message type that was not handled.
    */
   public int getUnhandledMsgType()
   {
      return this.msg_type;
   }
}
