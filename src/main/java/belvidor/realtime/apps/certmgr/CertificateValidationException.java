package belvidor.realtime.apps.certmgr;

import java.security.cert.CertificateException;

/**
* Exception thrown when a given certificate is not valid.
* Current implementation does nothing more than wrap the cause of a 
* {@link CertificateException}. 
*/
public class CertificateValidationException extends CertificateException 
{
  public CertificateValidationException( CertificateException ex ) 
  {
    // Only the given exception's cause is chained; the exception itself and its message are not
    // kept, and a null cause leaves none.
    initCause( ex.getCause() );
  }
}
