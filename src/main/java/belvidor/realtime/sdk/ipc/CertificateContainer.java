package belvidor.realtime.sdk.ipc;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Class used to contain a certificate with an associated alias.
 */
public class CertificateContainer implements Cloneable {

	/**
	 * A certificate.
	 */
	private X509Certificate certificate;

	/**
	 * The certificate's alias.
	 */
	private String alias;

	/**
	 * Creates a certificate container for the supplied certificate and alias.
	 * @param certificate a certificate; may not be <code>null</code>.
	 * @param certificate_alias the certificate's alias.
	 */
	public CertificateContainer(X509Certificate certificate,
			String certificate_alias) {
		// The check runs before any field is set, so a container never holds a null certificate.
		// equals, hashCode and clone depend on that.
		verifyParameterNotNull("certificate", certificate);
		this.certificate = certificate;
		alias = certificate_alias;
	}

	/**
	 * Returns a reference to the contained certificate object.
	 * @return a reference to the contained certificate object.
	 * <b>Note:</b>This method is thread safe.
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Returns a reference to the certificate alias.
	 * @return a reference to the certificate alias.
	 * <b>Note:</b>This method is thread safe.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Determines if the supplied object has the same alias and certificate as
	 * this object.
	 * @param other_object the object to be compared
	 * @return true if the supplied object has the same alias and certificate as
	 * this object; false otherwise.
	 * <b>Note:</b>This method is thread safe.
	 */
	public boolean equals(Object other_object) {
		// instanceof is false for null, so a null argument also returns false here.
		if (!(other_object instanceof CertificateContainer)) {
			return false;
		}
		CertificateContainer other_cert = (CertificateContainer) other_object;

		// check equality of aliases
		if (alias == null) {
			// Two null aliases count as equal.
			if (other_cert.alias != null) {
				return false;
			}
		} else {
			if (!alias.equals(other_cert.alias)) {
				return false;
			}
		}

		// now check equality of certificates
		return certificate.equals(other_cert.certificate);
	}

	/**
	 * Returns a hash code for this object.
	 * @return a hash code for this object.
	 * <b>Note:</b>This method is thread safe.
	 */
	public int hashCode() {
		// Only the certificate is hashed. Containers that are equal always share a certificate, so
		// this stays consistent with equals. Entries that differ only by alias get the same hash.
		return certificate.hashCode();
	}

	/**
	 * Returns a deep copy of this object.
	 * @return a deep copy of this object.
	 * <b>Note:</b>This method is thread safe.
	 */
	public Object clone() {
		CertificateContainer clone = null;

		try {
			// super.clone copies the alias reference as it is. Only the certificate is rebuilt
			// below.
			clone = (CertificateContainer) super.clone();

			// deep copy the certificate if it is not null
			if (certificate != null) {
				// the certificate is expected to be an iaik certificate
				if (!(certificate instanceof X509Certificate)) {
					throw new XSoftwareFailure(
							"The certificates currently used "
									+ "by the SDK and Certificate Manager "
									+ "should be instaces of "
									+ "iaik.x509.X509Certificate.");
				}

				try {
					// Rebuilding from the encoded form gives the clone its own certificate object.
					// If parsing fails, the clone keeps the reference copied by super.clone.
					clone.certificate = new X509Certificate(certificate
							.getEncoded());
				} catch (CertificateException e) {
					// the encoding comes from an existing certificate, so
					// this is ignored
				}
			}
		} catch (CloneNotSupportedException e) {
			// does not occur since this class implements Cloneable
		}
		return clone;
	}

	/**
	 * Verifies that the supplied parameter is not null and throws a detailed
	 * XInvalidInput exception if it is.
	 * @param parameter_name the exact name of the parameter
	 * @param parameter the parameter under consideration
	 */
	private void verifyParameterNotNull(String parameter_name, Object parameter) {
		if (parameter == null) {
			throw new XInvalidInput("The parameter '" + parameter_name
					+ "' may not be NULL");
		}
	}
}
