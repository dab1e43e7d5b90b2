package belvidor.realtime.sdk.support;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * SendMail with the SMTP server of its host: SubEthaSMTP's Wiser on 127.0.0.1 at the SMTP port, 25,
 * where SendMail's SMTP client connects (run in a network namespace of its own, so that the port is
 * the namespace's). Each mail that the server receives is written, once SendMail has ended, to
 * &lt;dir&gt;/mail-&lt;n&gt;.eml, after a line with its envelope recipient.
 * java -Dbelvidor.env.dir=&lt;home&gt; belvidor.realtime.sdk.support.SendMailWithSmtpServer &lt;dir&gt;
 */
public class SendMailWithSmtpServer
{
    public static void main(String[] args) throws Exception
    {
        File dir = new File(args[0]);
        Wiser server = new Wiser();
        // Bound to the loopback at 25, the port SendMail's client connects to. The namespace has
        // no other interface.
        server.setHostname("127.0.0.1");
        server.setPort(25);
        server.getServer().setBindAddress(InetAddress.getLoopbackAddress());
        server.start();
        // The mails are written in a shutdown hook, which also runs when the JVM is ended by
        // System.exit. Code after SendMail.main would not run then.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            List<WiserMessage> messages = server.getMessages();
            try
            {
                for (int i = 0; i < messages.size(); i++)
                {
                    byte[] data = messages.get(i).getData();
                    // One line with the envelope recipient goes before the raw message, since the
                    // message's own headers may name every recipient.
                    byte[] recipient = ("To-envelope: " + messages.get(i).getEnvelopeReceiver() + "\n").getBytes("UTF-8");
                    byte[] file = new byte[recipient.length + data.length];
                    System.arraycopy(recipient, 0, file, 0, recipient.length);
                    System.arraycopy(data, 0, file, recipient.length, data.length);
                    // Numbered from 1 in the order the server received them.
                    Files.write(new File(dir, "mail-" + (i + 1) + ".eml").toPath(), file);
                }
            }
            catch (Exception e)
            {
                // A failed write is printed, and the server is still stopped.
                e.printStackTrace();
            }
            server.stop();
        }));
        SendMail.main(new String[0]);
    }
}
