// Stand-in for the IAIK iaik.x509.V3Extension class: base class of the X.509 v3 extension objects
// returned by X509Certificate.getExtension.
package iaik.x509;

public abstract class V3Extension
{
}
