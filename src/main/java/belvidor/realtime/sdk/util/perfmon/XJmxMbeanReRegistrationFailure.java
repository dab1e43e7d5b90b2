package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.MBeanReRegistrationFailure;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * This exception is to be thrown when a re-registration of an MBean with the 
 * JMX MBean server fails.
 */
class XJmxMbeanReRegistrationFailure
extends XBelvidor
{
   /**
    * Records an MBeanReRegistrationFailure event naming the counter under the current application
    * context, keeping the original error as the cause.
    */
   XJmxMbeanReRegistrationFailure(String counterName, Throwable t)
   {
      String[] params = { counterName };
      AContext[] context = { new ApplicationContext(App.getName()) };
      AEventRecord eventRecord = new MBeanReRegistrationFailure(context, params);
      super.setEventRecord(eventRecord);
      
      this.initCause(t);
   } // constructor
   
} // class XJmxMbeanReRegistrationFailure
