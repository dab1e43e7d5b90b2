package belvidor.realtime.apps.activeactive.datamigration;

import belvidor.realtime.sdk.activelink.AMessageEncryptor;
import belvidor.realtime.sdk.datamigration.transformer.ASensitiveDataTransformer;
import belvidor.realtime.sdk.datamigration.transformer.XTransformException;

/**
 * Re-encrypts the sensitive data of message queue rows by decrypting with the security manager and
 * encrypting the clear bytes again.
 */
public class ActiveLinkMessageQueueDataTransformer extends ASensitiveDataTransformer 
{
  private AMessageEncryptor message_encryptor = null;
    
  /**
   * Constructs a new ActiveLinkMessageQueueDataTransformer object using the given <code>SecurityManager</code>. 
   */
  public ActiveLinkMessageQueueDataTransformer(belvidor.realtime.sdk.ipc.SecurityManager security_manager)
  {
    super(security_manager);

    // The encryptor must be built after super() has stored the security manager, because
    // getSecurityManager() supplies its keys.
    message_encryptor = new AMessageEncryptor.DefaultMessageEncryptor(getSecurityManager());
  }

  /**
   * Decrypts sensitive message data and re-encrypts it. 
   * 
   * @param data the encrypted data to be transformed. The type of object to be transformed should be a byte[]. 
   * @return the re-encrypted data, or null if null is passed in. 
   * @throws XTransformException if the type is not a byte[], or if an error occurred while transforming the data. 
   */
  @Override
  public Object transform(Object data) throws XTransformException
  { 
    // Null passes straight through, so empty columns stay null after migration.
    if (data == null)
    {
      return null;
    }
        
    byte[] byte_data = null; 
    if ( data instanceof byte[] )
    {
      byte_data = (byte[])data;
    }
    else
    {
      throw new XTransformException("This ATransformer does not support the type: " + data.getClass().getName());
    }
    
    // Any decrypt or encrypt failure is wrapped in XTransformException, the only checked exception
    // the transform contract allows.
    try
    {
      byte[] clear_byte_data = message_encryptor.decrypt(byte_data);
      return message_encryptor.encrypt(clear_byte_data);
    }
    catch(Exception e)
    {
      throw new XTransformException(e); 
    }
  }
}
