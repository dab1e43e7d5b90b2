package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Context to construct part of the parameter part of event records that apply
 * to CVV2s.
 * <p>
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class Cvv2Context extends ANamedContext
{
   private String cvv2;

   /**
    * Constructs the context.
    * <p>
    * 
    * @param cvv2 the CVV2
    * 
    * <p><b>example</b>
    * <pre>
    * <code>
    * {@link EventRecorder}.recordEvent(...<b>new Cvv2Context("")</b>, ...);
    * </code>
    * </pre>
    * 
    * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
    */
   public Cvv2Context(String cvv2)
   {
      super(cvv2);
      // Kept separately so the masked form can match the CVV2 length.
      this.cvv2 = cvv2;
   }

   /**
    * Converts the data of the context to a parameter string suitable for
    * inclusion into an event log record, masking the CVV2 when sanitized.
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
         // Masks every character, e.g. "123" becomes "***"; a null CVV2 fails on length() here.
         return Pack.resize("", cvv2.length(), '*', true);
      }
   }

}
