package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Context to construct part of the parameter part of event records that apply
 * to CVVs.
 * <p>
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class CvvContext extends ANamedContext
{
   private String cvv;

   /**
    * Constructs the context.
    * <p>
    * 
    * @param cvv the CVV
    * 
    * <p><b>example</b>
    * <pre>
    * <code>
    * {@link EventRecorder}.recordEvent(...<b>new CvvContext("")</b>, ...);
    * </code>
    * </pre>
    * 
    * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
    */
   public CvvContext(String cvv)
   {
      super(cvv);
      // Kept separately so the masked form can match the CVV length.
      this.cvv = cvv;
   }

   /**
    * Converts the data of the context to a parameter string suitable for
    * inclusion into an event log record, masking the CVV when sanitized.
    * <p>
    * 
    * @return the formatted data
    */
   public String toParameterString(boolean sensitized)
   {
      if (!sensitized)
      {
         return toParameterString();
      } else {
         // Masks every character, e.g. "1234" becomes "****"; a null CVV fails on length() here.
         return Pack.resize("", cvv.length(), '*', true);
      }
   }

}
