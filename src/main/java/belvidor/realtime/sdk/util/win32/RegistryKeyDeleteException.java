package belvidor.realtime.sdk.util.win32;

// ----------------------------------------------------------------------------------------
// Class RegistryKeyDeleteException
// --------------------------------
//
/**
 * Exception thrown when a subkey cannot be deleted.
 */
// ----------------------------------------------------------------------------------------

public class RegistryKeyDeleteException extends RegistryException
{
   // --------------------------------------------------------------------------------
   /**
    * See <b>RegistryException</b> for details.
    */
   // --------------------------------------------------------------------------------
   public RegistryKeyDeleteException ()
   {
   }

   // --------------------------------------------------------------------------------
   /**
    * See <b>RegistryException</b> for details.
    *
    * @param message    Exception description.
    */
   // --------------------------------------------------------------------------------
   public RegistryKeyDeleteException (String message)
   {
      // The message is passed unchanged to RegistryException.
      super (message);
   }
}
