package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Instances of this class act as crypto factories for those classes that
 * take advantage of the mechanisms exposed by this package.
 * <br><br>
 */
public abstract class ACryptoFactory
{

   /**
    * Returns an AHsmMsgFactory for the HSM driver.
    * 
    * @return An AHsmMsgFactory for the HSM driver.
    */
   public abstract AHsmMsgFactory getHsmMsgFactory();


   /**
    * Returns a factory for implementation classes of the IDesKey
    * interface.
    * 
    * @return A factory for implementation classes of the IDesKey
    * interface.
    */
   public abstract ADesKeyImplFactory getDesKeyImplFactory();



   /**
    * Returns a factory for implementation classes of the IHmackImpl
    * interface. This implementation is optional for implementer
    * @return A factory for implementation classes of the IHmackImpl
    * interface.
    */
   public AGenericKeyImplFactory getGenericKeyImplFactory()
   {
      // This default throws at call time instead of being abstract, so factories that do not
      // support it still compile.
      throw new XSoftwareFailure("Method not implemented");
   }

   /**
    * Returns the AHsmFunctionsImpl implementation for the HSM driver.
    * This implementation is optional for implementer
    * @return the AHsmFunctionsImpl implementation for the HSM driver.
    */
   public AHsmFunctionsImpl getHsmFunctionsImpl()
   {
      // This is the same optional-method pattern. Callers must expect XSoftwareFailure when the
      // driver does not supply it.
      throw new XSoftwareFailure("Method not implemented");
   }
   
   /**
    * Returns a factory for PKI implementation classes.
    * 
    * @return A factory for PKI implementation classes.
    *         This is optional for implementers.
    */
   public APkiKeyImplFactory getPkiKeyImplFactory()
   {
      // The PKI factory is optional too and throws unless it is overridden.
      throw new XSoftwareFailure("Method not implemented");
   }

}
