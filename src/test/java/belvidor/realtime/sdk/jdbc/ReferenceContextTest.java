package belvidor.realtime.sdk.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.BinaryRefAddr;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belvidor.realtime.sdk.jndi.EncryptedReferenceContext;
import belvidor.realtime.sdk.jndi.IEncryptionProvider;
import belvidor.realtime.sdk.jndi.ReferenceContext;
import belvidor.realtime.sdk.jndi.XEncryptionProviderError;

/**
 * A data source bound through JdbcManager's JNDI environment (EncryptedReferenceContext) is written
 * encrypted to the ".bindings" file of the bindings directory, and is looked up again from that file.
 * A reference with a binary address is looked up again with the address's bytes. Through the context
 * factory JdbcManager hands to Quartz, an entry that is not a data source is looked up as it is bound.
 */
public class ReferenceContextTest
{
	/**
	 * Encrypts the bindings with AES under a fixed key. Stands in for DataSourceBindingsEncryptionProvider,
	 * which needs the IAIK provider and the bindings key store.
	 */
	public static class AesEncryptionProvider implements IEncryptionProvider
	{
		private static final SecretKeySpec key = new SecretKeySpec ("0123456789abcdef".getBytes (StandardCharsets.US_ASCII), "AES");

		public byte[] encrypt (byte[] plaintext) throws XEncryptionProviderError
		{
			return apply (Cipher.ENCRYPT_MODE, plaintext);
		}

		public byte[] decrypt (byte[] encrypted_text) throws XEncryptionProviderError
		{
			return apply (Cipher.DECRYPT_MODE, encrypted_text);
		}

		private static byte[] apply (int mode, byte[] data) throws XEncryptionProviderError
		{
			try
			{
				Cipher cipher = Cipher.getInstance ("AES/ECB/PKCS5Padding");
				cipher.init (mode, key);
				return cipher.doFinal (data);
			}
			catch (Exception e)
			{
				throw new XEncryptionProviderError ("AES failed", e);
			}
		}
	}

	/**
	 * Decrypts as AesEncryptionProvider does but cannot encrypt, as a provider whose key is not at hand.
	 */
	public static class DecryptOnlyEncryptionProvider extends AesEncryptionProvider
	{
		public byte[] encrypt (byte[] plaintext) throws XEncryptionProviderError
		{
			throw new XEncryptionProviderError ("No key to encrypt with");
		}
	}

	@Rule
	public TemporaryFolder temp_folder = new TemporaryFolder();

	@After
	public void tearDown()
	{
		JdbcManager.setContextEnvironment (null);
	}

	@Test
	public void testDataSourceIsLookedUpFromEncryptedBindingsFile() throws Exception
	{
		File bindings_dir = temp_folder.newFolder ("datasources");
		// JdbcManager takes the bindings directory from this property (else from the Belvidor directory).
		System.setProperty ("belvidor.jdbc.datasource.bindings", bindings_dir.getPath());

		// No initial context factory is given, so JdbcManager adds EncryptedReferenceContextFactory and the
		// data source object factories; the provider URL is set too in case JdbcManager was loaded earlier.
		Properties environment = new Properties();
		environment.put (Context.PROVIDER_URL, "file:" + bindings_dir.getPath());
		environment.put (EncryptedReferenceContext.ENCRYPTION_PROVIDER, AesEncryptionProvider.class.getName());
		JdbcManager.setContextEnvironment (environment);

		DataSource datasource = DataSourceFactory.getJtdsSQLServerDataSource ("Test data source", "dbhost", 1433, "realtime", "rtuser", "rtsecret");
		DataSourceBinder.getInstance().bindDataSource ("realtime", datasource);

		File bindings_file = new File (bindings_dir, ".bindings");
		assertTrue (bindings_file.length() > 0);
		String stored = new String (Files.readAllBytes (bindings_file.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse (stored.contains ("dbhost"));
		assertFalse (stored.contains ("rtsecret"));

		Object found = new InitialContext (JdbcManager.getContextEnvironment()).lookup ("realtime");

		assertTrue (found instanceof JtdsDataSource);
		JtdsDataSource found_datasource = (JtdsDataSource)found;
		assertEquals ("dbhost", found_datasource.getServerName());
		assertEquals (1433, found_datasource.getPortNumber());
		assertEquals ("realtime", found_datasource.getDatabaseName());
		assertEquals ("rtuser", found_datasource.getUser());
		assertEquals ("rtsecret", found_datasource.getPassword());
	}

	@Test
	public void bindingsFileIsKeptWhenTheBindingsCannotBeEncrypted() throws Exception
	{
		File bindings_dir = temp_folder.newFolder ("datasources");
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put (EncryptedReferenceContext.ENCRYPTION_PROVIDER, AesEncryptionProvider.class.getName());
		DataSource datasource = DataSourceFactory.getJtdsSQLServerDataSource ("Test data source", "dbhost", 1433, "realtime", "rtuser", "rtsecret");
		new EncryptedReferenceContext (bindings_dir.getPath(), environment).bind ("realtime", datasource);
		File bindings_file = new File (bindings_dir, ".bindings");
		byte[] saved = Files.readAllBytes (bindings_file.toPath());

		environment.put (EncryptedReferenceContext.ENCRYPTION_PROVIDER, DecryptOnlyEncryptionProvider.class.getName());
		try
		{
			new EncryptedReferenceContext (bindings_dir.getPath(), environment).bind ("other", datasource);
			fail ("the bindings were saved although they could not be encrypted");
		}
		catch (NamingException expected)
		{
		}

		assertArrayEquals (saved, Files.readAllBytes (bindings_file.toPath()));
	}

	@Test
	public void aBinaryAddressIsLookedUpWithItsBytes() throws Exception
	{
		File bindings_dir = temp_folder.newFolder ("bindings");
		byte[] bytes = { 0, 1, 13, (byte)0xff };
		Reference reference = new Reference ("java.lang.Object");
		reference.add (new BinaryRefAddr ("key", bytes));
		new ReferenceContext (bindings_dir.getPath(), null).bind ("binary", reference);

		Reference found = (Reference)new ReferenceContext (bindings_dir.getPath(), null).lookup ("binary");

		assertArrayEquals (bytes, (byte[])found.get ("key").getContent());
	}

	@Test
	public void anEntryThatIsNotADataSourceIsLookedUpThroughJdbcManagersContextFactory() throws Exception
	{
		File bindings_dir = temp_folder.newFolder ("datasources");
		Properties environment = new Properties();
		environment.put (Context.PROVIDER_URL, "file:" + bindings_dir.getPath());
		environment.put (EncryptedReferenceContext.ENCRYPTION_PROVIDER, AesEncryptionProvider.class.getName());
		JdbcManager.setContextEnvironment (environment);
		Reference reference = new Reference ("java.lang.String");
		reference.add (new StringRefAddr ("queue", "AuthQueue"));
		JdbcManager.getInitialContext().bind ("queue", reference);

		Hashtable<String, String> quartz_environment = new Hashtable<String, String>();
		quartz_environment.put (Context.INITIAL_CONTEXT_FACTORY, JdbcManager.getInitialContextFactory());
		Object found = new InitialContext (quartz_environment).lookup ("queue");

		assertEquals ("AuthQueue", ((Reference)found).get ("queue").getContent());
	}
}
