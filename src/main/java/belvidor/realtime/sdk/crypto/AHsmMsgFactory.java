package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * AHsmMsgFactory is the interface for providing HSM0 command
 * processing and other synchronous message classes. It is in essence
 * a bunch of new* factory methods for message-related classes and a
 * few simple utility methods. This is required for any Cryptx
 * implementer that implements an HSM protocol other than HSM0.
 */
public abstract class AHsmMsgFactory
{
   /**
    * Returns a new IHsmMessage instance containing the specified
    * message data. Throws XBelvidor if the specified message data
    * does not constitute a valid request. Must be implemented.
    * 
    * @return   The IHsmMessage instance containing the specified message data.
    * @param data The request message data bytes.
    * @exception  XBelvidor  If the specified message data does not constitute a valid request message. 
    */
   public abstract IHsmMessage newRequest (byte [] data)
      throws XBelvidor;


   /** 
    * Returns a new IHsmMessage instance containing the specified
    * message data. Throws XBelvidor if the specified message data
    * does not constitute a valid response. Must be implemented.
    * 
    * @return The IHsmMEssage instance containing the specified message data.
    * @param data The response message data bytes.
    * @exception  XBelvidor  If the specified message data does not constitute a valid response message. 
    */
   public abstract IHsmMessage newResponse (byte [] data)
      throws XBelvidor;


   /** 
    * Aid with processing multi part messages. Returns the specified response message bytes to be
    * sent back to the client via the HsmManager. The default implementation
    * simply returns response.toMsg(). Implementations that support multi-part
    * responses may return null until the complete response has been received.
    * Optional for implementers
    * 
    * @return The byte response message data.
    * @param response  The current response message part received.
    * @param original_request  The original request message.
    */
   public byte[] getResponseData (IHsmMessage response, IHsmMessage original_request)
      throws XBelvidor
   {
      // The default treats each response as complete. Multi-part implementations may return null
      // until every part has arrived.
      return response.toMsg();
   }


   /**
    * Returns a IHsmMessage instance to be returned to the client via
    * the HsmManager when a request times out. Must be implemented.
    * 
    * @param request The original request instance that timed out.
    * @return The IHsmMessage response instance that must be returned.
    * @exception  XBelvidor  If a problem occurs while creating the request.
    */
   public abstract IHsmMessage newTimeoutResponse (IHsmMessage request)
      throws XBelvidor;


   /**
    * Returns a IHsmMessage instance to be returned to the client via
    * the HsmManager when the request capacity is overflowed. Must be
    * implemented.
    * 
    * @param request The original request instance that overflowed the HSM.
    * @return The IHsmMessage response instance that must be returned.
    * @exception  XBelvidor  If a problem occurs while creating the 
    * request.
    */
   public abstract IHsmMessage newCapacityErrorResponse (IHsmMessage request)
      throws XBelvidor;


   /**
    * Returns a IHsmMessage instance of an echo request. Normally
    * implemented but is not required. If states are used your
    * implementaion must only returh a non-null instance when the HSM in
    * its functional state. If no poll request is created then the
    * HsmManager will simply check to see if the connection to the HSM
    * is up. This may not be sufficieint in some cases. Must be implemented
    * It may simply return null, but this is not recommended.
    * 
    * @return IHsmMessage instance of an echo request.
    * @exception  XBelvidor  If a problem occurs while creating the request.
    */
   public abstract IHsmMessage newPollRequest()
      throws XBelvidor;


   /**
    * Returns a new detailed request instance containing the specified
    * message data.
    */
   public abstract IHsmMessage newDetailedRequest (byte [] data)
      throws XBelvidor;


   /**
    * Returns a new detailed response instance containing the specified
    * message data.
    */
   public abstract IHsmMessage newDetailedResponse (byte [] data)
      throws XBelvidor;


   /**
    * Return true if the specified response indicates that the HSM is
    * now successfully set up (keys loaded, etc.). Must be implemented
    * 
    * @param instance  the hsm response message instance
    * @return boolean to indicate if the message is a success
    */
   public abstract boolean isSuccessfulSetupResponse (IHsmMessage instance);


   /**
    * Return true if the specified response indicates that the HSM is
    * now functional and is ready to receive requests. Return false if
    * it indicates that it is no longer functional and should no longer
    * receive requests (pending setup again). Must be implemented.
    * 
    * @param instance the hsm response message instance
    * @return boolean set true if response is a success
    */
   public abstract boolean isSuccessfulPollResponse (IHsmMessage instance);


   /**
    * Return the identifier of the key that the specified command
    * manages. The key identifier will only be used for logging
    * purposes. Must be implemented
    * 
    * @param request the hsm request message instance
    * @exception  XBelvidor  If a problem occurs while getting the key 
    */
   public abstract String getKey (IHsmMessage request)
      throws XBelvidor;


   /**
    * Return the unique name of the key that the specified response
    * deals with, or null if the specified response does not deal with
    * a key (such as POLL, etc.). Sets the key on the message
    * 
    * @param response   the hsm response message instance
    * @return String unique name of the key that the specified response deals with
    * @exception  XBelvidor  If a problem occurs while creating the request.
    */
   public abstract String setKey (IHsmMessage response)
      throws XBelvidor;


   /**
    * Optional for implementers
    * 
    * @param response the hsm response message instance
    * @return boolean true if response is multi part
    */
   public boolean isMultiPartResponse (IHsmMessage response)
      throws XBelvidor
   {
      // By default no response is multi-part, which matches the default getResponseData.
      return false;
   }


   /**
    * Return the time category of the command that is represented by
    * the specified message instance. The value returned needs to be
    * one of those categories defined by the static inner class
    * AHsmMsgFactory->TimeCategory. Must be implemented.
    * 
    * @param request the hsm request message instance
    * @return one of the TimeCategory values
    */
   public abstract int getCommandTimeCategory (IHsmMessage request)
      throws XBelvidor;


   /**
    * Command request categories for command time adjustment and logging.
    */
   public static class TimeCategory
   {
      /** Normal short command */
      public final static int SHORT = 0;

      /** Normal longer command */
      public final static int LONG = 1;

      /** 
       * A user controlled command.
       */
      public final static int MANUAL = 2;
   }
}
