package belvidor.realtime.sdk.crypto;

/**
 * AHsmFunctionsImpl declares methods that must be implemented by the HSM
 * driver for access to generic HSM services. These services are
 * intended to be accessed through the HsmFunctions class. This is an
 * optional implementation for implementers.
 */
public abstract class AHsmFunctionsImpl
{
   /**
    * Load the weak pins.
    * 
    * @param hsm is an instance of HsmFunctions.
    * @param weak_pins are the weak pin values.
    * @param cn is a connection to an HSM.
    */
   public abstract void loadWeakPins (HsmFunctions hsm, String [] weak_pins, ICryptoConnection cn)
      throws XCrypto;     


   /**
    * isValidWeakPin methods checks a the length and format of the pin, 
    * can be overwritten if implementation as method of validating weak pins
    * 
    * @param weak_pin is the pin to verify.
    * @return boolean - true if pin is valid, otherwise false.
    */
   protected boolean isValidWeakPin (String weak_pin)
   {
      /* Check the length. */
      if ((weak_pin.length() < 4) || (weak_pin.length() > 12))
      {
         return false;
      }

      /* Sanity check to see that the pin is numeric. */
      try
      {
         // parseLong also accepts a leading sign, so "-123" or "+1234" passes. Twelve digits fit
         // easily within a long.
         Long.parseLong(weak_pin);
      }
      catch (NumberFormatException e)
      {
         return false;
      }

      return true;
   }   
}
