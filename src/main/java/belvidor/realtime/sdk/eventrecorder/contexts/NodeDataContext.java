package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Context for node data in event records. The data is masked in sanitized
 * parameter strings when the system is configured to desensitize node data.
 * <p>
 */
public class NodeDataContext extends ANamedContext
{
   private String data;

   /**
    * Constructs the context.
    * <p>
    *
    * @param data the node data
    *             <p>
    *
    */
   public NodeDataContext(String data)
   {
      super(data);
      this.data = data;
   }

   public String toParameterString(boolean sanitized)
   {
      // Masking needs both a sanitized request and the system setting to desensitize node data.
      boolean is_sensitive = SystemProperties.shouldDesensitizeNodeData();

      if (sanitized && is_sensitive)
      {
         // Masks every character, matching the length of the data; null data throws here.
         return Pack.resize("", data.length(), '*', true);
      }

      return toParameterString();
   }

}
