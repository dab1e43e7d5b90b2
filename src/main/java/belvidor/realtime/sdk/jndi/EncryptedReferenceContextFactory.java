package belvidor.realtime.sdk.jndi;

import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * A {@link ReferenceContextFactory} that constructs {@link EncryptedReferenceContext} instances.
 */
public class EncryptedReferenceContextFactory extends ReferenceContextFactory
{
	/**
	 * Constructs and instantiates the {@link EncryptedReferenceContext} instance.
	 * @param path_string the <code>String</code> specifying the path to the directory containing the bindings files for this context.
	 * @param environment the environment to be used - may be null.
	 */
	@Override
	protected ReferenceContext constructReferenceContext(
			final String path_string,
			final Hashtable<?, ?> environment) throws NamingException
	{
		// The String-path constructor is used because it is the one that loads the encryption
		// provider, and it throws if the environment does not name one.
		return new EncryptedReferenceContext(path_string, environment);
	}
}
