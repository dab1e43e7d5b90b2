package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * For adding data like keys, PAN, encrypted PIN, etc. that needs to be kept or given carefully.
 * <p>
 * Data marked as sensitive is masked in the parameter string when the system
 * is configured to desensitize event data.
 *
 * <b>examples</b>
 * <pre>
 * <code>
 *  //data marked as sensitive
 *  new {@link DataContext}(data, true);
 *
 *  //data not marked as sensitive
 *  new {@link DataContext}(data);
 * </code>
 * </pre>
 *
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 *
 */
public class DataContext
                                                                                                                       extends AContext
{
   /**
    * Used for null data, so data is never null and equals and hashCode can call it directly.
    */
   private static final String NULL_DATA_STRING = "NIL";

   private static final boolean DEFAULT_IS_SENSITIVE = false;

   private String data;

   private boolean is_sensitive = DEFAULT_IS_SENSITIVE;

   /**
    * Constructs the data context.
    * <p>
    *
    * @param data the interesting data
    *
    * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
    */
   public DataContext(String data)
   {
      this(data, DEFAULT_IS_SENSITIVE);
   }

   /**
    *
    * Constructs a context specifying whether the data is tagged to be
    * sensitive.
    *
    * @param data the data for interest
    * @param is_sensitive whether or not it is defined to be sensitive or not.
    */
   public DataContext(String data, boolean is_sensitive)
   {
      if (data == null)
      {
         data = NULL_DATA_STRING;
      }

      this.data         = data;
      this.is_sensitive = is_sensitive;
   }

   /**
    * Converts the data of the context to a parameter string suitable for
    * inclusion into an event log record.
    * <p>
    *
    * @return the formatted data
    */
   public String toParameterString()
   {
       // Masking applies only when the system setting asks for it and this datum was marked
       // sensitive; either one false returns the raw data.
       if (SystemProperties.shouldDesensitizeEventData() && is_sensitive) {
           try {
               return Pack.resize("", data.length(), '*', true);
           } catch (Exception ex) {
               EventRecorder.recordEvent(ex);
               // If masking fails, the exception is recorded and a three-asterisk mask is
               // returned, so the raw data is not leaked.
               return Pack.resize("", NULL_DATA_STRING.length(), '*', true);
           }
       } else {
           return data;
       }
   }

   public boolean equals(Object other)
   {
      if (!(other instanceof DataContext))
      {
         return false;
      }

      // Sensitivity is not part of equality, so sensitive and plain contexts with the same data
      // are equal.
      return data.equals(((DataContext) other).data);
   }

   public int hashCode()
   {
      return data.hashCode();
   }
}
