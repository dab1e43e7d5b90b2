package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Warning exception thrown when an error is found in the configured routing scenario and  
 * candidate card schemes.
 * <!--
 *    A superclass for all exceptions associated with card schemes and standard routing.
 * -->
 */
public class XTmRouteConfigError extends XTmConfigError
{
   /** 
    * Creates this exception with an event record.  
    * @param event_record the provided event record
    */
   public XTmRouteConfigError (AEventRecord event_record)
   {
      super (event_record);
   }
}
