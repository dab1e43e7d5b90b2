package belvidor.realtime.sdk.util.win32;

// ----------------------------------------------------------------------------------------
// Class RegistryValueDeleteException
// ----------------------------------
//
/**
 * Exception thrown when a value cannot be deleted.
 */
// ----------------------------------------------------------------------------------------

public class RegistryValueDeleteException extends RegistryException
{
   // --------------------------------------------------------------------------------
   /**
    * See <b>RegistryException</b> for details.
    */
   // --------------------------------------------------------------------------------
   public RegistryValueDeleteException ()
   {
   }

   // --------------------------------------------------------------------------------
   /**
    * See <b>RegistryException</b> for details.
    *
    * @param message    Exception description.
    */
   // --------------------------------------------------------------------------------
   public RegistryValueDeleteException (String message)
   {
      // The message is passed unchanged to RegistryException.
      super (message);
   }
}
