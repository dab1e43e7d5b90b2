package belvidor.realtime.sdk.util.win32;

// ----------------------------------------------------------------------------------------
// Class Win32AccountNotFound
// --------------------------
//
/**
 * Exception thrown when a named user account does not exist.
 */
// ----------------------------------------------------------------------------------------

public class Win32AccountNotFound extends Win32ServiceException
{
   public Win32AccountNotFound (String name)
   {
      // The name appears in the message in quotes; null shows as "null".
      super ("The user account \"" + name + "\" does not exist.");
   }
}
