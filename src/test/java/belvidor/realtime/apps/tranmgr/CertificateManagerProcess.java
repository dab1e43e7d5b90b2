package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.certmgr.CertificateManager;
import belvidor.realtime.sdk.env.BehindLicenceCheck;

/**
 * The Certificate Manager that the Transaction Manager's test gets its data encryption keys from,
 * in a JVM of its own: the processor set up as AppProcessor.initializeApp does after the licence
 * check, serving the key store named by its argument at the address of pki_certmgr_config. It
 * prints "Certificate Manager started" once it serves, and runs until it is killed. Run with
 * -Dbelvidor.env.dir=&lt;the test home&gt;:
 * java belvidor.realtime.apps.tranmgr.CertificateManagerProcess &lt;key store&gt;
 */
public class CertificateManagerProcess extends CertificateManager
{
    protected boolean processEvent(Object event)
    {
        return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
    }

    public static void main(String[] args) throws Exception
    {
        BehindLicenceCheck app = new BehindLicenceCheck("Certificate Manager", "1", CertificateManager.class.getName(), args[0]);
        try
        {
            app.start(new CertificateManagerProcess(), Long.MAX_VALUE);
        }
        catch (AssertionError e)
        {
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("Certificate Manager started");
    }
}
