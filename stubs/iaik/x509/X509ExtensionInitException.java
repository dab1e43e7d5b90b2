// Stand-in for the IAIK iaik.x509.X509ExtensionInitException class: thrown when a certificate
// extension cannot be turned into its extension object.
package iaik.x509;

public class X509ExtensionInitException extends Exception
{
    public X509ExtensionInitException(String message)
    {
        super(message);
    }
}
