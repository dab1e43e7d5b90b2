package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Should be thrown if an unexpected / unhandled pipe line position occures
 */
public class XExternalProcessingPipelinePositionFailure extends XSoftwareFailure
{
   /**
    * Construct an XExternalProcessingPipelinePositionFailure
    */
   public XExternalProcessingPipelinePositionFailure(int pipelinePos)
   {
      // For example, a pipelinePos of 7 gives "Unexpected pipeline position: 7", which becomes the
      // single detail of the failure record.
      String msgStr = "Unexpected pipeline position: " + pipelinePos;
      String[] detail = { msgStr };
      setEventRecord(new SoftwareFailureDescription(detail));   
   }
}
