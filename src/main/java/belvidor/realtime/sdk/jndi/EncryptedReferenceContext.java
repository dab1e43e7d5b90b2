package belvidor.realtime.sdk.jndi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;

import javax.naming.NamingException;

import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.jndi.Bindings;

/**
 * This class provides an implementation of the required abstract methods of ReferenceContext except that the bindings stored therein
 * are always persisted with encryption and decrypted upon reading.
 * It assumes an encryption provider has been specified in the environment. The encryption provider class (implementing IEncryptionProvider)
 * must be specified in the context environment with name "belvidor.jndi.encryption.provider".
 */
public class EncryptedReferenceContext extends ReferenceContext
{
	/** The encryption provider to use for encrypting and decrypting the bindings file contents. */
	private IEncryptionProvider encryption_provider = null;

	/** The name of the environment property holding the IEncryptionProvider class name. */
	public static final String ENCRYPTION_PROVIDER = "belvidor.jndi.encryption.provider";

	/**
	 * Creates an instance of this class using the given base directory and environment.
	 * @param base_directory the base directory of the file system to be used
	 * @param environment the environment for the directory context
	 * @throws NamingException if any directory service naming error occur during initialisation
	 */
	public EncryptedReferenceContext(final File base_directory,
			final Hashtable<?, ?> environment) throws NamingException
	{
		// As the String constructor, which sets up the encryption provider from the environment.
		this(base_directory.getPath(), environment);
	}

	/**
	 * Creates an instance of this class using the given base directory and environment. The environment must contain
	 * the configuration property "belvidor.jndi.encryption.provider" specifying the IEncryptionProvider class that will be
	 * used to encrypt and decrypt binding data persisted to the backing store.
	 * @param base_directory the base directory of the file system to be used
	 * @param environment the environment for the directory context
	 * @throws NamingException if any directory service naming error occur during initialisation
	 */
	public EncryptedReferenceContext (final String base_directory,
			final Hashtable<?, ?> environment) throws NamingException
	{
		super (base_directory, environment);
		// Determine environment property holding the name of the encryption provider
		// class and instantiate an instance of it if present.
		String encryption_provider_class_name = null;
		// A null environment is handled the same as a missing property and ends in the
		// NamingException below.
		if (environment != null) //  Making the argument non-null is not enforced so could be null
		{
			encryption_provider_class_name = (String)environment.get(EncryptedReferenceContext.ENCRYPTION_PROVIDER);
		}
		if (encryption_provider_class_name == null)
		{
			throw new NamingException ("No encryption provider configured in the context environment.");
		}
		try
		{
		    // Uses the thread's context class loader, so the provider class must be visible to
		    // that loader, not just to this class's loader.
		    Class encryption_provider_class = Thread.currentThread().getContextClassLoader().loadClass(encryption_provider_class_name);
			encryption_provider = (IEncryptionProvider)encryption_provider_class.newInstance();
		}
		catch (Exception ex)
		{
			// initCause keeps the original loading or instantiation failure attached, because
			// NamingException has no constructor that takes a cause.
			throw (NamingException)new NamingException ("Encryption provider \"" + encryption_provider_class_name + "\" could not be" +
					" loaded. Reason: " + ex.getMessage()).initCause (ex);
		}
	}

	/**
	 * Reads bindings from the file specified.
	 * @param file the backing store containing the saved bindings in encrypted form
	 */
	@Override
	protected Bindings readBindingsFromFile(
			final File file) throws Exception
	{
		byte[] buffer;
		FileInputStream input_stream = null;
		try
		{
			long file_length = file.length();
			// Checked because the whole file is read into a single array, whose length is limited
			// to an int.
			if (file_length > Integer.MAX_VALUE)
			{
				throw new Exception ("Bindings file length exceeds maximum allowed number of bytes.");
			}
			buffer = new byte[(int)file_length];
			input_stream = new FileInputStream(file);
			// A single read() call is expected to fill the buffer. The count it returns is not
			// checked before the bytes are decrypted.
			input_stream.read(buffer);

			byte[] decrypted_data = encryption_provider.decrypt(buffer);

			// The XML is parsed only after the whole file has been decrypted, so a wrong provider
			// or key shows up as a decrypt or parse error.
			return (Bindings)XmlObjectFactory.fromXml(Bindings.class, new ByteArrayInputStream(decrypted_data));
		}
		finally
		{
			if (input_stream != null)
			{
				input_stream.close();
			}
		}
	}

	/**
	 * Writes bindings to the file specified.
	 * @param file the backing store used to store saved bindings
	 * @param bindings the bindings to save
	 */
	@Override
	protected void writeBindingsToFile(
			final File file,
			final Bindings bindings) throws Exception
	{
		ByteArrayOutputStream byte_stream = null;
		FileOutputStream file_stream = null;
		try
		{
			byte_stream = new ByteArrayOutputStream();
			// The bindings are serialised to memory first so the encrypted bytes can be written to
			// the file in one call.
			XmlObjectFactory.toXml(byte_stream, bindings, null, true);
			// The data is encrypted before the stream is opened, because opening it truncates the file.
			byte[] encrypted_data = encryption_provider.encrypt(byte_stream.toByteArray());
			file_stream = new FileOutputStream (file);
			file_stream.write(encrypted_data);
		}
		finally
		{
			if (file_stream != null)
			{
				file_stream.close();
			}
		}
	}
}
