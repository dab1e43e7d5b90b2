package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.MBeanRegistrationFailure;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * This exception is to be thrown when a registration of an MBean with the 
 * JMX MBean server fails.
 */
class XJmxMbeanRegistrationFailure
extends XBelvidor
{
   /**
    * Records an MBeanRegistrationFailure event naming the counter under the current application
    * context, keeping the original error as the cause.
    */
   XJmxMbeanRegistrationFailure(String counterName, Throwable t)
   {
      String[] params = { counterName };
      AContext[] context = { new ApplicationContext(App.getName()) };
      AEventRecord eventRecord = new MBeanRegistrationFailure(context, params);
      super.setEventRecord(eventRecord);
      
      this.initCause(t);
   } // constructor
   
} // class XJmxMbeanRegistrationFailure
