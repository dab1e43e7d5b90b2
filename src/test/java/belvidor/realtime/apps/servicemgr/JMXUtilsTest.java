package belvidor.realtime.apps.servicemgr;

import static belvidor.realtime.sdk.util.ToolRun.copyHome;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Properties;

import org.junit.Test;

/**
 * JMXUtils, run as its user runs it in a copy of the test home: enableInsecureJmx writes the JMX
 * settings of the Transaction Manager and the Service Manager, enableSecureJmx also makes their key
 * stores with the JDK's keytool (each trusting the other's certificate) and the SSL settings file,
 * and wrong arguments show the usage.
 */
public class JMXUtilsTest
{
    @Test
    public void enablesInsecureThenSecureJmx() throws Exception
    {
        // Each test uses its own copy of the home, so they share no properties files.
        File home = copyHome("jmx");
        File properties_dir = new File(home, "realtime/properties");

        run(home, "", 0, JMXUtils.class.getName(), "enableInsecureJmx", "47520", "47521");
        Properties tranmgr = load(new File(properties_dir, "tranmgr.properties"));
        assertEquals("47520", tranmgr.getProperty("com.sun.management.jmxremote.port"));
        assertEquals("false", tranmgr.getProperty("com.sun.management.jmxremote.ssl"));
        // The Transaction Manager takes the first port, the Service Manager the second.
        assertEquals("47521", load(new File(properties_dir, "servicemgr.properties")).getProperty("com.sun.management.jmxremote.port"));

        // keytool comes from the bin directory of the JVM running the test.
        String keytool_dir = new File(System.getProperty("java.home"), "bin").getPath();
        // Enabling secure JMX rewrites the ports and sets ssl to true in the same properties
        // files.
        String output = run(home, "", 0, JMXUtils.class.getName(), "enableSecureJmx", "47522", "47523", "t14secret", "30", keytool_dir);
        assertTrue(output, output.contains("Certificate was added to keystore"));
        tranmgr = load(new File(properties_dir, "tranmgr.properties"));
        assertEquals("47522", tranmgr.getProperty("com.sun.management.jmxremote.port"));
        assertEquals("true", tranmgr.getProperty("com.sun.management.jmxremote.ssl"));
        Properties ssl = load(new File(properties_dir, "jmx.properties"));
        // The password given as an argument is written to the SSL settings file.
        assertEquals("t14secret", ssl.getProperty("javax.net.ssl.keyStorePassword"));

        KeyStore server = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(new File(home, "realtime/jmx/certs/jmxserverkeystore.jks")))
        {
            server.load(in, "t14secret".toCharArray());
        }
        // The server store holds its own key and trusts the client's certificate.
        assertTrue(server.isKeyEntry("belvidorjmxserverkey"));
        assertTrue(server.isCertificateEntry("belvidorjmxclientkey"));
    }

    @Test
    public void showsTheUsageForWrongArguments() throws Exception
    {
        File home = copyHome("jmx-usage");
        // With a single port the arguments are wrong and the usage is shown, but the run still
        // exits with status 0.
        String output = run(home, "", 0, JMXUtils.class.getName(), "enableInsecureJmx", "47520");
        assertTrue(output, output.contains("postjava belvidor.realtime.apps.servicemgr.JMXUtils enableInsecureJmx <TransactionManagerJMXPort> <ServiceManagerJMXPort>"));
    }

    private static Properties load(File file) throws Exception
    {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file))
        {
            properties.load(in);
        }
        return properties;
    }
}
