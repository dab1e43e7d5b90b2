package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Context to construct part of the parameter string for event records that can
 * be correlated with a particular java.lang.Throwable (i.e.:
 * java.lang.Exception/java.lang.Error) instance.
 * <p>
 * <p>
 * <b>example</b>
 * <pre>
 * {@link EventRecorder}.recordEvent(..., new ExceptionContext(throwable), ...);
 * </pre>
 * <p>
 *
 * @see java.lang.Throwable java.lang.Exception java.lang.Error
 */
public class ExceptionContext
                                                                                                                       extends AContext
{
   private Throwable throwable;

   /**
    * Constructs the context based on the given underlying exception.
    * <p>
    *
    * @param exception the exception that needs to be reported (non-null)
    * <p>
    * @throws NullPointerException if exception is null
    * <p>
    * @see java.lang.Throwable
    */
   public ExceptionContext(Throwable exception)
   {
      if (exception == null)
      {
         throw new NullPointerException(
                  "Cannot construct an ExceptionContext with a null argument.");
      }

      this.throwable = exception;
   }

   public Throwable getException() {
       return this.throwable;
   }

   /**
    * Set just before the trace is formatted; a true flag with no cached string means formatting
    * threw earlier.
    */
   private boolean cache_flag = false;

   private String cached_param_string;

   /**
    * Converts the data of the context to a parameter string suitable for
    * inclusion into an event log record.
    * <p>
    *
    * @return the formatted data
    */
   public String toParameterString()
   {
      // Return the class name (only) if we have hit an exception-handling error
      if (cache_flag && (cached_param_string == null))
      {
         // After a failed format, only the class name is returned, e.g. "[java.io.IOException]",
         // and formatting is not tried again.
         return "[" + throwable.getClass().getName() + "]";
      }

      // Flag that the string is calculated from now
      if (cached_param_string == null)
      {
         // Setting the flag before formatting is what lets a throwing format be detected on the
         // next call.
         cache_flag = true;
         cached_param_string = Format.toStackBackTrace(throwable);
      }

      return cached_param_string;
   }

   /**
    * Tests whether the given object is equal to this one.
    * <p>
    *
    * @param other the object to be tested
    * <p>
    * @return true <b>iff</b> the two objects are equivalent
    */
   public boolean equals(Object other)
   {
      if ((other != null) && (other instanceof ExceptionContext))
      {
         // Uses the throwable's equals, which for most throwables is identity.
         return throwable.equals(((ExceptionContext) other).throwable);
      }

      return false;
   }

   /**
    * Given a particular hash-code for this object.
    * <p>
    *
    * @return the hash-code for this object.
    */
   public int hashCode()
   {
      return throwable.hashCode();
   }
}
