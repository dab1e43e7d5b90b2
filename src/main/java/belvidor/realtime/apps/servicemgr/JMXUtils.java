/*
 * A command-line tool that sets up JMX remote access for the Transaction Manager and the Service
 * Manager. It writes properties files under the Belvidor directory and, for the secure setup,
 * builds keystores by running keytool through the shell. main picks one of four operations from
 * the first argument and the exact argument count, and prints usage when nothing matches. Every
 * shell step goes through executeCommand. Every failure is wrapped in JMXUtilException, whose
 * message carries its causes along, and main prints only that message. tranmgr.properties is read
 * back and merged, while servicemgr.properties is built from scratch and overwritten on each run.
 */
package belvidor.realtime.apps.servicemgr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Set;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XBelvidor;

public class JMXUtils
{
	/**
	 * getMessage appends " because " and the cause's message, so wrapping chains into one line.
	 * For example, a failed client keytool run in the secure setup prints "enabling secure JMX ...
	 * failed because client key creation failed because The command ... failed to complete because
	 * ...".
	 */
	private static class JMXUtilException extends XBelvidor
	{

		/**
		 * Kept here and returned by getMessage rather than handed to the superclass.
		 */
		private String message = null;

		public JMXUtilException(String message, Exception cause)
		{
			this.message = message;
			initCause(cause);
		}

		@Override
		public String getMessage()
		{
			if (getCause() != null)
			{
				return message + " because " +getCause().getMessage();
			}
			else
			{
				return message;
			}
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Turns a certificate path into a keytool alias by taking the file name and dropping its last
	 * extension. For example, "/tmp/partner.a.cer" becomes "partner.a.cer" and then "partner.a",
	 * while "partnercert", which has no dot, is returned unchanged.
	 */
	private static String createAlias (String clientCertificateFilename) throws JMXUtilException
	{
		try
		{
			String alias = new File (clientCertificateFilename).getName();
			if (!alias.contains ("."))
			{
				return alias;
			}

			return alias.substring (0, alias.lastIndexOf ("."));
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("key alias creatio failed", e);
		}
	}

	/**
	 * Generates jmxclientkeystore.jks holding the alias BelvidorJMXClientKey with CN "clientuser".
	 * The key and the store share one password.
	 */
	private static void createClientKey (String keyToolLocation, String clientKeyStorePassword, int certificate_validity) throws JMXUtilException
	{
		try
		{
			createKey (keyToolLocation, clientKeyStorePassword, certificate_validity, "BelvidorJMXClientKey", "jmxclientkeystore.jks", "clientuser");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("client key creation failed", e);
		}
	}

	/**
	 * Deletes the whole certs directory tree and recreates it empty, so each secure setup starts
	 * from new keystores. Any keys and certificates from an earlier run are lost.
	 */
	private static void createKeystoreLocation()
	{
		deleteFile (new File (Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime","jmx","certs")));
		new File (Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime","jmx","certs")).mkdirs();
	}

	private static void createServerKey (String keyToolLocation, String serverKeyStorePassword, int certificate_validity) throws JMXUtilException
	{
		try
		{
			// The server certificate's CN is the local host name. A failure to resolve it is
			// wrapped like a keytool failure.
			createKey (keyToolLocation, serverKeyStorePassword, certificate_validity, "BelvidorJMXServerKey", "jmxserverkeystore.jks", InetAddress.getLocalHost().getHostName());
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("server key creation failed", e);
		}
	}

	/**
	 * Builds a single keytool -genkey command with an RSA key, the given validity and a dname
	 * holding only the CN. The keytool and keystore paths are quoted so that paths with spaces
	 * stay one argument.
	 */
	private static void createKey (String keyToolLocation, String keyStorePassword, int certificate_validity, String alias, String keystoreName, String cn) throws JMXUtilException
	{
		executeCommand ("\"" + Shell.joinPaths (keyToolLocation, "keytool") + "\" -genkey -validity " + certificate_validity + " -alias " + alias + " -keyalg RSA -keypass " + keyStorePassword + " " +
				"-storepass " + keyStorePassword + " -keystore \"" + Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", keystoreName) + "\" -dname \"cn="+cn+"\"");
	}

	/**
	 * Deletes depth-first, removing children before their directory, because File.delete only
	 * removes a directory once it is empty.
	 */
	private static void deleteFile (File file)
	{
		if (file.isDirectory())
		{
			File[] fileList = file.listFiles();
			for (File fileFromList : fileList)
			{
				deleteFile (fileFromList);
			}
		}
		file.delete();
	}

	/**
	 * Merges into the existing tranmgr.properties, so unrelated keys there are kept. The Service
	 * Manager gets a new Properties object, so any other keys in servicemgr.properties are dropped
	 * when the file is written.
	 */
	private static void enableInsecureJMX (String transactionManagerJRMPPort, String serviceManagerJRMPPort) throws JMXUtilException
	{
		try
		{
			Properties properties = readTransactionManagerProperties();
			Properties serviceManagerProperties = new Properties();

			System.out.println ("Writing tranmgr.properties and servicemgr.properties files...");

			String transactionManagerPropertiesFileName = Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties", "tranmgr.properties");
			String serviceManagerPropertiesFileName = Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties", "servicemgr.properties");

			properties.put ("belvidor.perfmon.jmx.enable", "true");
			properties.put ("com.sun.management.jmxremote.port", transactionManagerJRMPPort);
			serviceManagerProperties.put ("com.sun.management.jmxremote.port", serviceManagerJRMPPort);
			properties.put ("com.sun.management.jmxremote.local.only", "false");
			serviceManagerProperties.put ("com.sun.management.jmxremote.local.only", "false");
			properties.put ("com.sun.management.jmxremote.authenticate", "false");
			serviceManagerProperties.put ("com.sun.management.jmxremote.authenticate", "false");
			properties.put ("com.sun.management.jmxremote.ssl", "false");
			serviceManagerProperties.put ("com.sun.management.jmxremote.ssl", "false");

			// These SSL keys may remain in tranmgr.properties from an earlier secure setup, since
			// that file is read back in. The Service Manager file needs no removal because it is
			// rebuilt.
			properties.remove ("com.sun.management.jmxremote.registry.ssl");
			properties.remove("com.sun.management.jmxremote.ssl.need.client.auth");
			properties.remove("com.sun.management.jmxremote.ssl.config.file");

			System.out.println ("Saving tranmgr.properties and servicemgr.properties files...");

			writePropertiesToFile (properties, transactionManagerPropertiesFileName);
			writePropertiesToFile (serviceManagerProperties, serviceManagerPropertiesFileName);
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("enabling insecure JMX for Transaction Manager and Service Manager failed", e);
		}
	}

	/**
	 * The order matters. The certificate exchange needs both keystores to exist first. The server
	 * keystore ends up trusting the client certificate and the client keystore trusts the server
	 * certificate, which is what ssl.need.client.auth=true depends on. The properties are written
	 * only after the keystores they point to are in place.
	 */
	private static void enableSecureJMX (String transactionManagerJRMPPort, String serviceManagerJRMPPort, String password, int certificate_validity, String keyToolLocation) throws JMXUtilException
	{
		try
		{
			createKeystoreLocation();
			createServerKey (keyToolLocation, password, certificate_validity);
			createClientKey (keyToolLocation, password, certificate_validity);
			exportClientKeyAndImportIntoServerKeyStore (keyToolLocation, password);
			exportServerKeyAndImportIntoClientKeyStore (keyToolLocation, password);

			Properties properties = readTransactionManagerProperties();
			Properties serviceManagerProperties = new Properties();

			String jmxPropertiesFileName = Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties", "jmx.properties");
			String transactionManagerPropertiesFileName = Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties", "tranmgr.properties");
			String serviceManagerPropertiesFileName = Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties", "servicemgr.properties");

			properties.put ("belvidor.perfmon.jmx.enable", "true");
			properties.put ("com.sun.management.jmxremote.port", transactionManagerJRMPPort);
			properties.put ("com.sun.management.jmxremote.local.only", "false");
			properties.put ("com.sun.management.jmxremote.authenticate", "false");
			properties.put ("com.sun.management.jmxremote.ssl", "true");
			properties.put ("com.sun.management.jmxremote.registry.ssl", "false");
			properties.put ("com.sun.management.jmxremote.ssl.need.client.auth", "true");
			// Backslashes are doubled because writePropertiesToFile writes values raw, and the
			// properties format reads a backslash as an escape. For example, C:\b\jmx.properties
			// is written as C:\\b\\jmx.properties and loads back as the original path.
			properties.put ("com.sun.management.jmxremote.ssl.config.file", jmxPropertiesFileName.replace ("\\", "\\\\"));

			writePropertiesToFile (properties, transactionManagerPropertiesFileName);
			Properties sslProperties = new Properties();

			sslProperties.put ("javax.net.ssl.keyStore", new String (Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxserverkeystore.jks")).replace (File.separator, File.separator+File.separator));
			// The keystore password is stored as plain text in jmx.properties, which is why that
			// file's owner and permissions are narrowed below.
			sslProperties.put ("javax.net.ssl.keyStorePassword", password);
			sslProperties.put ("javax.net.ssl.trustStore", new String (Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxserverkeystore.jks")).replace (File.separator, File.separator+File.separator));
			sslProperties.put ("javax.net.ssl.trustStorePassword", password);

			writeSSLProperties (sslProperties);

			//set owner to the current user and permissions to 600 (Unix)
			//set ACL entry to the current user (Windows)
			String belvidorUser = System.getProperty ("user.name");
			// On Windows, /inheritance:r strips inherited entries and /grant:r replaces existing
			// grants, leaving the JVM's user with read and write only. On other systems, chmod 600
			// gives the same owner-only read and write.
			if (Shell.isWindows())
			{
				executeCommand ("icacls \"" + jmxPropertiesFileName + "\" /setowner " + belvidorUser);
				executeCommand ("icacls \"" + jmxPropertiesFileName + "\" /inheritance:r");
				executeCommand ("icacls \"" + jmxPropertiesFileName + "\" /grant:r " + belvidorUser + ":(r,w)");
			}
			else
			{
				executeCommand ("chown " + belvidorUser + " \"" + jmxPropertiesFileName + "\"");
				executeCommand ("chmod 600 \"" + jmxPropertiesFileName + "\"");
			}

			// The Service Manager gets the same SSL settings and points to the same
			// jmx.properties, so both processes use the one server keystore.
			serviceManagerProperties.put ("com.sun.management.jmxremote.port", serviceManagerJRMPPort);
			serviceManagerProperties.put ("com.sun.management.jmxremote.local.only", "false");
			serviceManagerProperties.put ("com.sun.management.jmxremote.authenticate", "false");
			serviceManagerProperties.put ("com.sun.management.jmxremote.ssl", "true");
			serviceManagerProperties.put ("com.sun.management.jmxremote.registry.ssl", "false");
			serviceManagerProperties.put ("com.sun.management.jmxremote.ssl.need.client.auth", "true");
			serviceManagerProperties.put ("com.sun.management.jmxremote.ssl.config.file", jmxPropertiesFileName.replace ("\\", "\\\\"));

			System.out.println ("Saving tranmgr.properties and servicemgr.properties files...");

			writePropertiesToFile (serviceManagerProperties, serviceManagerPropertiesFileName);

		}
		catch (Exception e)
		{
			throw new JMXUtilException ("enabling secure JMX for Transaction Manager and Service Manager failed", e);
		}
	}

	/**
	 * Prints the command, a blank line, and the trimmed stdout and stderr that ExecuteCommandLine
	 * joins with a space. The exit status is not examined here. A command that runs but fails
	 * shows up only in the printed output, and only exceptions thrown while running it become a
	 * JMXUtilException.
	 */
	private static void executeCommand (String command) throws JMXUtilException
	{
		try
		{
			System.out.println (command);
			System.out.println();
			String outcome = ExecuteCommandLine.executeCommand (command);
			System.out.println (outcome);
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("The command " + command + " failed to complete", e);
		}
	}

	/**
	 * Exports the client certificate in PEM form (-rfc) to BelvidorJMXClient.cer, then imports
	 * that file into the server keystore under the same alias. The export must run first because
	 * the import reads the file, and -noprompt skips keytool's trust confirmation.
	 */
	private static void exportClientKeyAndImportIntoServerKeyStore (String keyToolLocation, String password) throws JMXUtilException
	{
		try
		{
			executeCommand ("\"" + Shell.joinPaths (keyToolLocation, "keytool") + "\" -export -rfc -keystore \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxclientkeystore.jks")+"\" -storepass "+password+" -alias BelvidorJMXClientKey -file \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "BelvidorJMXClient.cer")+"\"");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("client key export failed", e);
		}

		try
		{
			executeCommand ("\"" + Shell.joinPaths (keyToolLocation, "keytool") + "\" -import -trustcacerts -keystore \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxserverkeystore.jks")+"\" -storepass "+password+" -alias BelvidorJMXClientKey -file \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "BelvidorJMXClient.cer")+"\" -noprompt");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("client key import failed", e);
		}
	}

	/**
	 * Writes the server certificate to a file the caller chooses. The parameter order (password,
	 * file, keytool location) matches the argument order main passes.
	 */
	private static void exportServerKey (String password, String serverCertificateFilename, String keyToolLocation) throws Exception
	{
		try
		{
			executeCommand ("\"" + Shell.joinPaths (keyToolLocation, "keytool") + "\" -export -rfc -keystore \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxserverkeystore.jks")+"\" -storepass "+password+" -alias BelvidorJMXServerKey -file \""+serverCertificateFilename+"\"");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("server key export failed", e);
		}
	}

	/**
	 * Mirrors the client exchange: the server certificate goes to BelvidorJMXServer.cer and is
	 * then imported into the client keystore.
	 */
	private static void exportServerKeyAndImportIntoClientKeyStore (String keyToolLocation, String password) throws JMXUtilException
	{
		try
		{
			executeCommand ("\"" +Shell.joinPaths (keyToolLocation, "keytool")+"\" -export -rfc -keystore \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxserverkeystore.jks")+"\" -storepass "+password+" -alias BelvidorJMXServerKey -file \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "BelvidorJMXServer.cer")+"\"");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("server key export failed", e);
		}

		try
		{
			executeCommand ("\"" + Shell.joinPaths (keyToolLocation, "keytool") +"\" -import -trustcacerts -keystore \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxclientkeystore.jks")+"\" -storepass "+password+" -alias BelvidorJMXServerKey -file \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "BelvidorJMXServer.cer")+"\" -noprompt");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("server key import failed", e);
		}
	}

	/**
	 * Deletes any entry under the derived alias before importing, so importing a certificate file
	 * with the same name replaces the earlier one. Because executeCommand ignores exit status, a
	 * -delete for an alias that is not present only prints keytool's error, and the import still
	 * runs.
	 */
	private static void importClientKeyIntoServerKeyStore (String password, String clientCertificateFilename, String keyToolLocation) throws JMXUtilException
	{
		try
		{
			executeCommand ("\"" + Shell.joinPaths (keyToolLocation, "keytool") +"\" -delete -keystore \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxserverkeystore.jks")+"\" -storepass "+password+" -alias "+createAlias (clientCertificateFilename) +" -noprompt");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("Unable to delete client key with same alias from server keystore", e);
		}

		try
		{
			executeCommand ("\"" + Shell.joinPaths (keyToolLocation, "keytool") + "\" -import -trustcacerts -keystore \""+Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "jmx", "certs", "jmxserverkeystore.jks")+"\" -storepass "+password+" -alias "+createAlias (clientCertificateFilename) +" -file \""+clientCertificateFilename+"\" -noprompt");
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("Unable to import client key int server keystore", e);
		}
	}

	/**
	 * Operation names are compared case-insensitively, and the argument count includes the
	 * operation itself. For example, "enableSecureJmx 9010 9011 pw 365 /jdk/bin" has 6 arguments.
	 * Any other count falls through to the usage text, and errors are printed rather than
	 * rethrown.
	 */
	public static void main (String[] args)
	{
		try
		{
			CommandLineArgs commandLineArgs = new CommandLineArgs (args);
			String operation = commandLineArgs.getUnnamedArgAsString (0);

			if ("enableSecureJmx".equalsIgnoreCase (operation) && commandLineArgs.getNumberOfUnnamedArgs() == 6)
			{
				enableSecureJMX (commandLineArgs.getUnnamedArgAsString (1), commandLineArgs.getUnnamedArgAsString (2), commandLineArgs.getUnnamedArgAsString (3), commandLineArgs.getUnnamedArgAsInt (4 , "Certificate Validity Period is invalid" ), commandLineArgs.getUnnamedArgAsString (5));
				return;
			}

			if ("enableInsecureJmx".equalsIgnoreCase (operation) && commandLineArgs.getNumberOfUnnamedArgs() == 3)
			{
				enableInsecureJMX (commandLineArgs.getUnnamedArgAsString (1), commandLineArgs.getUnnamedArgAsString (2));
				return;
			}

			if ("exportServerCertificate".equalsIgnoreCase (operation) && commandLineArgs.getNumberOfUnnamedArgs() == 4)
			{
				exportServerKey (commandLineArgs.getUnnamedArgAsString (1), commandLineArgs.getUnnamedArgAsString (2), commandLineArgs.getUnnamedArgAsString (3));
				return;
			}

			if ("importTrustedClientCertificate".equalsIgnoreCase (operation) && commandLineArgs.getNumberOfUnnamedArgs() == 4)
			{
				importClientKeyIntoServerKeyStore (commandLineArgs.getUnnamedArgAsString (1), commandLineArgs.getUnnamedArgAsString (2), commandLineArgs.getUnnamedArgAsString (3));
				return;
			}

			printUsage();
		}
		catch (Exception e)
		{
			System.out.println (e.getMessage());
		}
	}

	/**
	 * The usage lines list the same four operations and argument orders that main accepts.
	 */
	private static void printUsage()
	{
		System.out.println ("postjava belvidor.realtime.apps.servicemgr.JMXUtils enableInsecureJmx <TransactionManagerJMXPort> <ServiceManagerJMXPort>");
		System.out.println();
		System.out.println ("OR");
		System.out.println();
		System.out.println ("postjava belvidor.realtime.apps.servicemgr.JMXUtils enableSecureJmx <TransactionManagerJMXPort> <ServiceManagerJMXPort>  <keystorepassword> <certificatevalidityperiod> <keytoollocation>");
		System.out.println();
		System.out.println ("OR" );
		System.out.println();
		System.out.println ("postjava belvidor.realtime.apps.servicemgr.JMXUtils importTrustedClientCertificate <keystorepassword> <trusted client certifice file name> <keytoollocation>" );
		System.out.println();
		System.out.println ("OR" );
		System.out.println();
		System.out.println ("postjava belvidor.realtime.apps.servicemgr.JMXUtils exportServerCertificate <keystorepassword> <server certificate file name> <keytoollocation>" );
	}

	/**
	 * Creating the properties directory here also lets the later writes of tranmgr.properties,
	 * servicemgr.properties and jmx.properties succeed on a first run. A missing
	 * tranmgr.properties yields an empty Properties object rather than an error.
	 */
	private static Properties readTransactionManagerProperties() throws JMXUtilException
	{
		FileInputStream fis = null;
		try
		{
			File fileLocation = new File (Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties"));
			fileLocation.mkdirs();

			File file = new File(Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties", "tranmgr.properties"));
			Properties properties = new Properties();

			if (file.exists())
			{
				fis = new FileInputStream (file);
				properties.load (fis);
			}

			return properties;
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("Unable to read Transaction Manager properties file", e);
		}
		finally
		{
			if (fis != null)
			{
				try {
					fis.close();
				} catch (IOException ioe) {
					// A close failure is wrapped and thrown from finally, which replaces any
					// exception already leaving the try block.
					throw new JMXUtilException ("error occurred while to closing the FileInputStream", ioe);
				}
			}
		}
	}

	/**
	 * Writes each entry as key=value with no escaping, which is why callers double backslashes
	 * themselves. Line order follows the set stringPropertyNames returns, not insertion order, and
	 * FileWriter replaces any existing file contents.
	 */
	private static void writePropertiesToFile (Properties properties, String fileName) throws JMXUtilException
	{
		BufferedWriter bufferedWriter = null;

		try
		{
			bufferedWriter = new BufferedWriter (new FileWriter (fileName));

			Set<String> keys = properties.stringPropertyNames();
			for (String key : keys)
			{
				bufferedWriter.write (key + "=" + properties.getProperty (key));
				bufferedWriter.newLine();
			}
			
			bufferedWriter.flush();
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("Unable to properties file", e);
		}
		finally
		{
			try
			{
				if (bufferedWriter != null) 
				{
					bufferedWriter.close();
				}
			}catch (IOException ioe) {
				throw new JMXUtilException ("error occured while to closing the BufferedWriter", ioe);
			}
		}
	}

	/**
	 * Writes to the same jmx.properties path that both managers' ssl.config.file entries point to.
	 */
	private static void writeSSLProperties (Properties properties) throws JMXUtilException
	{
		try
		{
			writePropertiesToFile (properties, Shell.joinPaths (Shell.getBelvidorDirectory(), "realtime", "properties", "jmx.properties"));
		}
		catch (Exception e)
		{
			throw new JMXUtilException ("Unable to write SSL properties", e);
		}
	}
}
