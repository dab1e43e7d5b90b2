package belvidor.realtime.sdk.support;

import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import belvidor.realtime.TestHome;

/**
 * SendMail, run as its user runs it against the stand-in database (support_email_config,
 * support_email_log and sf_get_pending_supp_emails, src/main/sql/70_maintenance.sql): it sends
 * each pending support e-mail, with the event's entity, interface and parameters put into its
 * body, to every recipient through the SMTP server of support_email_config and deletes it. The
 * SMTP client connects to the SMTP port (25) of the server, so the tool runs in a network namespace
 * of its own (unshare), where the port is the namespace's: with SubEthaSMTP's Wiser there
 * (SendMailWithSmtpServer), or with nothing listening, when each send fails. Without a configured
 * server it refuses to send the pending e-mails.
 */
public class SendMailTest
{
    @After
    public void removeTheTestsMail() throws Exception
    {
        // Runs after every test, failed or not, and removes only rows marked by the t14 names.
        // configureServer and refusesToSendWithoutAServer both need support_email_config empty, so
        // a config row left behind would break the next test.
        update("DELETE FROM support_email_log WHERE e_to LIKE '%@t14.example%'");
        update("DELETE FROM support_email_config WHERE e_from = 'support@t14.example'");
        update("DELETE FROM sf_supp_evt_log WHERE supported_entity = 'T14 App'");
    }

    @Test
    public void sendsThePendingMailToEachRecipientAndDeletesIt() throws Exception
    {
        configureServer();
        update("INSERT INTO sf_supp_evt_log (supported_entity, interface_name, event_id, param_1, logged) VALUES ('T14 App', 'T14 Interface', 1, 'disk full', NOW(3))");
        String event_nr = query("SELECT MAX(event_nr) FROM sf_supp_evt_log WHERE supported_entity = 'T14 App'");
        // %e, %i and %1 take the event's entity, interface and param_1. The two addresses, split
        // at ';', each get a mail of their own. query answers a String, so event_nr is passed as a
        // Long.
        update("INSERT INTO support_email_log (e_to, e_subject, e_body, e_datetime, event_nr) VALUES ('ops@t14.example;oncall@t14.example', 'T14 event', 'Entity %e on %i: %1', NOW(), ?)", Long.valueOf(event_nr));
        // event_nr 0 ties the mail to no event, so its body goes out as written.
        update("INSERT INTO support_email_log (e_to, e_subject, e_body, e_datetime, event_nr) VALUES ('ops@t14.example', 'T14 notice', 'Nothing more.', NOW(), 0)");

        // A new directory for each run, so that mail-n.eml files from another run cannot match.
        File dir = Files.createTempDirectory(TestHome.dir().toPath(), "sendmail").toFile();
        String output = runInOwnNetwork(0, SendMailWithSmtpServer.class.getName(), dir.getPath());
        assertTrue(output, output.contains("SMTP Server: 127.0.0.1, From: Belvidor Support Infrastructure <support@t14.example>"));
        assertTrue(output, output.contains("Completed."));

        String first = mail(dir, 1);
        // Mails 1 and 2 are the first row's two recipients, in the order of e_to. Mail 3 is the
        // second row.
        assertTrue(first, first.startsWith("To-envelope: ops@t14.example\n"));
        assertTrue(first, first.contains("Subject: T14 event"));
        assertTrue(first, first.contains("From: Belvidor Support Infrastructure <support@t14.example>"));
        assertTrue(first, first.contains("Entity T14 App on T14 Interface: disk full"));
        assertTrue(mail(dir, 2), mail(dir, 2).startsWith("To-envelope: oncall@t14.example\n"));
        assertTrue(mail(dir, 3), mail(dir, 3).contains("Subject: T14 notice"));
        // Each sent mail's row is deleted.
        assertEquals("0", query("SELECT COUNT(*) FROM support_email_log WHERE e_to LIKE '%@t14.example%'"));
    }

    @Test
    public void putsAnInterfaceNameWithADollarSignIntoTheMail() throws Exception
    {
        configureServer();
        // The name holds a '$', which java.util.regex replacements treat as a group reference. The
        // mail must show it as written.
        update("INSERT INTO sf_supp_evt_log (supported_entity, interface_name, event_id, logged) VALUES ('T14 App', 'T14 Interface (US$)', 1, NOW(3))");
        String event_nr = query("SELECT MAX(event_nr) FROM sf_supp_evt_log WHERE supported_entity = 'T14 App'");
        update("INSERT INTO support_email_log (e_to, e_subject, e_body, e_datetime, event_nr) VALUES ('ops@t14.example', 'T14 dollar', 'Entity %e on %i', NOW(), ?)", Long.valueOf(event_nr));

        File dir = Files.createTempDirectory(TestHome.dir().toPath(), "sendmail").toFile();
        runInOwnNetwork(0, SendMailWithSmtpServer.class.getName(), dir.getPath());
        assertTrue(mail(dir, 1), mail(dir, 1).contains("Entity T14 App on T14 Interface (US$)"));
    }

    @Test
    public void reportsAFailedSendAndDropsTheMail() throws Exception
    {
        configureServer();
        update("INSERT INTO support_email_log (e_to, e_subject, e_body, e_datetime, event_nr) VALUES ('ops@t14.example', 'T14 unsent', 'Nobody listens.', NOW(), 0)");

        // Nothing listens on port 25 in the new namespace, so each send is refused and the tool
        // exits with 1.
        String output = runInOwnNetwork(1, SendMail.class.getName());
        assertTrue(output, output.contains("Connection refused"));
        assertTrue(output, output.contains("failed"));
        // The failed mail's row is deleted as well, so it is not sent again.
        assertEquals("0", query("SELECT COUNT(*) FROM support_email_log WHERE e_to LIKE '%@t14.example%'"));
    }

    @Test
    public void refusesToSendWithoutAServer() throws Exception
    {
        // The refusal depends on support_email_config having no row.
        assertEquals("0", query("SELECT COUNT(*) FROM support_email_config"));
        update("INSERT INTO support_email_log (e_to, e_subject, e_body, e_datetime, event_nr) VALUES ('ops@t14.example', 'T14 kept', 'No server.', NOW(), 0)");

        String output = run(1, SendMail.class.getName());
        assertTrue(output, output.contains("SMTP server not configured properly."));
        // The pending mail stays for a later run.
        assertEquals("1", query("SELECT COUNT(*) FROM support_email_log WHERE e_to LIKE '%@t14.example%'"));
    }

    private static void configureServer() throws Exception
    {
        // There must be no other server row, so the tool uses this one.
        assertEquals("0", query("SELECT COUNT(*) FROM support_email_config"));
        update("INSERT INTO support_email_config (e_server, e_from) VALUES ('127.0.0.1', 'support@t14.example')");
    }

    /** The tool in a network namespace with only its loopback (the database is reached by its socket). */
    private static String runInOwnNetwork(int exit_value, String... main) throws Exception
    {
        // $0 and $1 are the classpath and the home, passed to sh -c after the script. A new
        // network namespace starts with lo down. exec makes java's exit value the process's.
        StringBuilder command = new StringBuilder("ip link set lo up && exec java -cp \"$0\" -Dbelvidor.env.dir=\"$1\"");
        for (String argument : main)
        {
            command.append(' ').append(argument);
        }
        File out = File.createTempFile("sendmail", ".txt", TestHome.dir());
        Process p = new ProcessBuilder("unshare", "--net", "sh", "-c", command.toString(), TestHome.classpath(), TestHome.use().getPath())
                .redirectErrorStream(true).redirectOutput(out).start();
        // Closing its standard input lets a tool that reads it see end of input rather than wait.
        p.getOutputStream().close();
        // After 120 s the tool is killed and the test fails, naming the file with its output.
        if (!p.waitFor(120, TimeUnit.SECONDS))
        {
            p.destroyForcibly();
            throw new AssertionError(main[0] + " still running after 120 s, see " + out);
        }
        String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertEquals(output, exit_value, p.exitValue());
        return output;
    }

    private static String mail(File dir, int n) throws Exception
    {
        // SMTP lines end in CRLF. Replacing them lets the assertions use "\n".
        return new String(Files.readAllBytes(new File(dir, "mail-" + n + ".eml").toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }
}
