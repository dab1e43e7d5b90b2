/*
 * Adapts a security manager to the ExtendedHashtableMessage encryption-provider interface. Encrypt
 * and decrypt each pass the string to the wrapped manager and rethrow its key errors as the
 * provider's own error type. The manager is set only in the constructor.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class SecurityManagerEncryptionProvider implements ExtendedHashtableMessage.IEncryptionProvider
{
	private belvidor.realtime.sdk.ipc.SecurityManager _security_manager = null;

	/**
	 * Wraps the provided Belvidor Security Manager Library to make it usable
	 * by the ExtendedHashtableMessage Subfield Encryption API.
	 * 
	 * @param security_manager
	 *            - instance of the security management library to use.
	 */
	public SecurityManagerEncryptionProvider(belvidor.realtime.sdk.ipc.SecurityManager security_manager)
	{
		// A null manager is refused here with an unchecked XSoftwareFailure, so a bad setup fails
		// when the provider is built rather than on the first encrypt or decrypt.
		if (security_manager == null)
		{
			throw new XSoftwareFailure("Security Manager instance is null.");
		}

		_security_manager = security_manager;
	}

	/**
	 * @see ExtendedHashtableMessage.IEncryptionProvider#encrypt(java.lang.String)
	 */
	public String encrypt(String value) throws ExtendedHashtableMessage.XEncryptionProviderError
	{
		if (_security_manager == null)
		{
			throw new XSoftwareFailure("Security Manager instance is null.");
		}

		try
		{
			return (_security_manager.encrypt(value));
		}
		catch (XEncryptionKeyError exception)
		{
			// Only XEncryptionKeyError is translated, and it is wrapped into the provider error;
			// other exceptions from the manager pass through unchanged.
			throw new ExtendedHashtableMessage.XEncryptionProviderError(exception);
		}
	}

	/**
	 * @see ExtendedHashtableMessage.IEncryptionProvider#decrypt(java.lang.String)
	 */
	public String decrypt(String cypher_text) throws ExtendedHashtableMessage.XEncryptionProviderError
	{
		if (_security_manager == null)
		{
			throw new XSoftwareFailure("Security Manager instance is null.");
		}

		try
		{
			// Uses the manager's decryptToString, so the plain text comes back as a String,
			// matching what encrypt accepts.
			return (_security_manager.decryptToString(cypher_text));
		}
		catch (XEncryptionKeyError exception)
		{
			throw new ExtendedHashtableMessage.XEncryptionProviderError(exception);
		}
	}
}
// EOF
