package belvidor.realtime.sdk.support;

import java.io.IOException;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SupportEmailAddressError;
import belvidor.realtime.sdk.eventrecorder.events.SupportMailerExcessiveRunningTime;
import belvidor.realtime.sdk.eventrecorder.events.SupportMailerSendTimeout;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/*
    THIS CLASS USES THE FOLLOWING SYSTEM PROPERTIES:
        belvidor.support.mail_batch_delay,
        belvidor.support.mail_batch_size,
        belvidor.support.max_failed_emails,
        belvidor.support.smtp_from_name, and
        belvidor.support.smtp_send_timeout
    VALUES LOADED FROM THE DATABASE OVERRIDE THOSE SET AT THE JVM LEVEL.
*/

/**
 * Sends out the pending support emails held in the support_email_log table.
 *
 */
public class SendMail {

    /** This class encapsulate a single record in the support_email_config table. */
    private class SMTPServerInfo {        
        // -  server address
        public String e_server;    
        // -  from mail address
        public String e_from;
    }
    
    /** This class encapsulate a single record in the support_email_log table. */
    private class SMTPEmailInfo {
        // -  msg number
        public int e_nr;
        public String e_to;           
        // -  msg subject
        public String e_subject;   
        // - msg body
        public String e_body;
        //  - msg date/time
        public String e_datetime;
        //  - associated event number
        public int event_nr;
    }

    /**
     * Encapsulates information on a single failed email.
     */
    private class SMTPEmailInfoFailureDetails extends SMTPEmailInfo {
        /** Encapsulates the failure. */
        public Exception e_exception;

        /** Sole constructor. */
        public SMTPEmailInfoFailureDetails(SMTPEmailInfo info, Exception e) {
            e_nr = info.e_nr;
            e_to = info.e_to;
            e_subject = info.e_subject;
            e_body = info.e_body;
            event_nr = info.event_nr;
            e_exception = e;
        }

        /** Gives a general overview of the failure details for logging/debugging purposes. */
        public String toString() {
            return
                "\n" +
                "To: " + e_to + "\n" +
                "Subject: " + e_subject + "\n" +
                "Original Event Nr: " + event_nr + "\n" +
                "Body: " + e_body + "\n" +
                "Error condition: " + e_exception.toString() + "\n"; 
        }
    }
        
    
    /** Constants. */
    // Default interval to delay a batch
    private static final int DEFAULT_MAIL_BATCH_DELAY = 10; 
    // Default batch size
    private static final int DEFAULT_MAIL_BATCH_SIZE = 1;
    // Default maximum number of failed mails (ie. mails that fail to send)
    private static final int DEFAULT_MAX_FAILED_EMAILS = 10;
    // Default smtp send timeout (300000 = 5 minutes).
    private static final int DEFAULT_SMTP_SEND_TIMEOUT = 5 * 60 * 1000;
    // This is the default "sent from" name
    private static final String DEFAULT_SMTP_FROMNAME = "Belvidor Support Infrastructure";
    // if we take longer than this to get our emails out, warn
    private static final long WARN_TIMEOUT = 5 * 60 * 1000;

    /** Attribute definitions */
    // Holds the smtp server configuration (the first configured row).
    private SMTPServerInfo smtp_serv = null;

    /** The size of each batch to send out to the mail server. */
    private int mail_batch_size;

    /** The amount of time to delay between batches. */
    private int mail_batch_delay;
    
    /** The name used in the "sent by" section of the email headers. */
    private String smtp_from_name;
    
    // Maximum number of failed mails allowed before we bail out.
    private int max_failed_emails;

    // Exception object associated with last unsuccessful mail send.
    // The value of this object is useful only if SendMail.sendmail() 
    // returns "false".
    private Exception last_send_exception = null;

    // when we send email, we can stall things for a long time. It would be good to know if
    // we have been at it a while.
    private boolean warn_timeout_tripped = false;

    // the maximum interval that we will wait to send an email before timing out
    private int smtp_send_timeout; 

    /**
     * Initialize.
     *
     */
    private void init() throws SQLException {
        loadProperties();

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement
                ("select e_server, e_from from support_email_config");
            rs = stmt.executeQuery();
            // Every row is read, but only the first one becomes smtp_serv; later rows are ignored
            // apart from being fetched.
            while (rs.next()) {
                SMTPServerInfo x = new SMTPServerInfo();
                x.e_server = rs.getString(1);
                x.e_from = rs.getString(2);
                // smtp_serv is only set while it is still null, so init() keeps the first server
                // row seen. That holds only for the first call on an instance.
                if (smtp_serv == null) {
                    smtp_serv = x;
                    String from_name = (smtp_from_name == null) ? "" : smtp_from_name;
                    System.out.println("SMTP Server: " + x.e_server + ", From: " + from_name + " <" + x.e_from + ">");
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /**
     * Loads the system properties that govern the behaviour of this application.
     */
    private void loadProperties() throws SQLException {
        // make sure the properties are loaded
        Properties properties = SystemProperties.loadFromDatabase("Support SMTP", false);
        //then copy them all in to system properties
        String[] keys = {
            "belvidor.support.mail_batch_delay",
            "belvidor.support.mail_batch_size",
            "belvidor.support.max_failed_emails",
            "belvidor.support.smtp_from_name",
            "belvidor.support.smtp_send_timeout"
        };
        // Only keys that the database actually holds are copied, so a value set at the JVM level
        // survives when the database has no row for it. Where both exist, the database value
        // replaces the JVM one in System properties before the getAsInt/getAsString reads below.
        for (String key : keys) {
            if (properties.containsKey(key)) {
                System.getProperties().put(key, properties.get(key));
            }
        }

        // now get the mail batch delay
        mail_batch_delay = SystemProperties.getAsInt("belvidor.support.mail_batch_delay", DEFAULT_MAIL_BATCH_DELAY);

        // now get the mail batch size
        mail_batch_size = SystemProperties.getAsInt("belvidor.support.mail_batch_size", DEFAULT_MAIL_BATCH_SIZE);

        // now get the max failed emails
        max_failed_emails = SystemProperties.getAsInt("belvidor.support.max_failed_emails", DEFAULT_MAX_FAILED_EMAILS);

        // now get the smtp from name
        smtp_from_name = SystemProperties.getAsString("belvidor.support.smtp_from_name", DEFAULT_SMTP_FROMNAME);

        // now get the smtp sent timeout
        smtp_send_timeout = SystemProperties.getAsInt("belvidor.support.smtp_send_timeout", DEFAULT_SMTP_SEND_TIMEOUT);
    }
    
    /**
     * Checks whether support email is configured.
     *
     * @return true if an SMTP server is configured, false if none is configured and no mail is pending.
     * @throws Exception if mail is pending but no SMTP server is configured.
     */
    private boolean shouldSend() throws Exception  {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        
        try {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call sf_get_pending_supp_emails}");
            // One row is enough here, because the only question is whether any mail is pending at
            // all.
            stmt.setMaxRows(1);
            rs = stmt.executeQuery();
     
            // With no server configured, having pending mail is an error that makes main exit with
            // 1. With no server and no pending mail, the run counts as a success and nothing is
            // sent.
            if (smtp_serv == null) {
                if (rs.next()) {
                    System.err.println("SMTP server not configured properly.");
                    throw new Exception("SMTP server not configured properly.");
                }
                System.err.println("No action needed. Support email not active.");
                return false;
            }
            
            JdbcManager.commit(cn, stmt, rs);
        } catch (SQLException e) {
            System.err.println("Failure while validating Support Configuration.");
            throw e;
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        
        return true;
    }

    /**
     * Send the pending mail in batches and return the status.
     *
     * @return true if all the mail was successfully sent (or there was nothing to do), false otherwise
     */
    private boolean sendPendingMail() throws Exception {

        long start_time = System.currentTimeMillis();
        
        try {
            init();
        } catch (SQLException sqle) {
            System.err.println("Failure while retrieving Support Information.");
            throw sqle;
        }
        // When shouldSend() returns false, there is nothing to do, and that counts as success
        // rather than failure.
        if (shouldSend() == false) {
            return true;
        }
        
        System.out.println("Sending out Support emails...");
        // keep track of number of failed email attempts
        int num_failed_emails = 0;
        Vector failed_emails = new Vector();
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        // The loop stops in two cases: a batch comes back empty, or max_failed_emails is reached.
        boolean mail_outstanding = true;
        
        while (mail_outstanding) {
            // ids of the processed mails, removed from the log after each batch
            StringBuffer mail_ids_to_delete = new StringBuffer();
            
            try {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call sf_get_pending_supp_emails}");
                // Each pass asks the procedure again and takes at most mail_batch_size rows. The
                // batch's rows are deleted before the next pass, so the next call should return
                // the mails that have not been handled yet.
                stmt.setMaxRows(mail_batch_size);
                rs = stmt.executeQuery();
                int number_processed = 0;
                // The mail_outstanding test stops the batch part-way through once the failure
                // limit is hit. Rows not read yet stay in the log for a later run.
                while (rs.next() && mail_outstanding) {
                    SMTPEmailInfo x = new SMTPEmailInfo();
                    x.e_nr = rs.getInt(1);
                    x.e_to = rs.getString(2);           
                    x.e_subject = rs.getString(3);   
                    x.e_body = rs.getString(4);
                    x.e_datetime = rs.getString(5);
                    x.event_nr = rs.getInt(6);
                    // Substitution runs on the body before the date line is put in front of it, so
                    // only the stored body text is rewritten.
                    x.e_body = Support.populateSubstitutionVariables(x.event_nr, x.e_body);           
                    System.out.println("SMTP Info: " + x.e_nr + ", To: " + x.e_to);
                    // The text sent is the stored date/time, a blank line, then the body.
                    if (sendmail(smtp_serv.e_server, smtp_serv.e_from, x.e_to, x.e_subject, (x.e_datetime+"\n\n"+x.e_body))==false)  {

                        // Problem sending email.  Add to list of failures for subsequent disposal
                        System.err.println("failed");
                        failed_emails.addElement
                            (new SMTPEmailInfoFailureDetails(x, getLastSendMailException()));
                        num_failed_emails++;
                        
                        // If we have reached max number of failed sends, then don't send anymore mail at this time
                        if (num_failed_emails == max_failed_emails) {
                            System.err.println
                                ("Maximum number of failures reached (" + max_failed_emails +
                                 "). Consider adjusting the property \"" + 
                                 "belvidor.support.max_failed_emails" + "\".");
                            mail_outstanding = false;
                        }
                        
                    } else {
                        System.out.println("success");
                    }
                    // Failed mails are also queued for deletion. A failure is reported once
                    // through the SupportEmailAddressError event and is not retried on a later
                    // run.
                    mail_ids_to_delete.append( x.e_nr );
                    mail_ids_to_delete.append( ", " );
                    number_processed++;
                    long now = System.currentTimeMillis();
                    // The warning is raised at most once per run, the first time elapsed time
                    // reaches WARN_TIMEOUT (5 minutes). The check only runs after a mail has been
                    // handled, so one slow send can overrun it by up to smtp_send_timeout.
                    if(now - start_time >= WARN_TIMEOUT && !warn_timeout_tripped){
                        EventRecorder.recordEvent(new SupportMailerExcessiveRunningTime(new String[]{String.valueOf(WARN_TIMEOUT/(60 * 1000))}));
                        warn_timeout_tripped=true;
                    }
                }

                // no more pending mail was picked up, so stop
                if(number_processed == 0){
                    mail_outstanding=false;
                }

                JdbcManager.commit(cn, stmt, rs);
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
                // These are nulled so the delete block below, which hands the same variables to
                // commit and cleanup, does not act on the already-closed statement and result set.
                cn = null;
                stmt = null;
                rs = null;
            }

            if(mail_ids_to_delete.length() > 0){
                try {
                    cn = JdbcManager.getDefaultConnection();
                    String ids_to_delete = mail_ids_to_delete.toString();
                    // The trailing ", " is two characters long and is cut off. For example, "12,
                    // 15, " becomes "12, 15".
                    removeRows(cn,ids_to_delete.substring(0,ids_to_delete.length() - 2));
                    JdbcManager.commit(cn, stmt, rs);
                } finally {
                    JdbcManager.cleanup(cn, stmt, rs);
                }
            }

            // No delay is taken after the last batch. The value goes straight to Thread.sleep, so
            // it is in milliseconds; the default of 10 gives 10 ms between batches.
            if(mail_outstanding) {
                try {
                    Thread.sleep(mail_batch_delay);
                } catch (InterruptedException ie){
                }
            }
        }

        System.out.println("Completed.");
        
        // Any single failure makes the whole run return false, even when every other mail was
        // sent.
        if (num_failed_emails > 0) { 
            // record error that we encountered some permanent failures
            String [] msgs = new String[2];
            msgs[0] = Integer.toString(num_failed_emails);
            msgs[1] = getFormattedEmailErrors(num_failed_emails, failed_emails);
            EventRecorder.recordEvent(new SupportEmailAddressError(msgs));
            return false;
        }
        
        return true;
    }
        

    /**
     * Create a String representation of the email errors described in failed_emails.
     *
     * @param num_failed_emails - # of elements in failed_emails
     * @param failed_emails - A Vector of SendMail.SMTPEmailInfoFailureDetails objects
     */
    private String getFormattedEmailErrors(int num_failed_emails, Vector failed_emails) {
        int i;
        int zero_count = 0;
        SMTPEmailInfoFailureDetails info;
        String return_string = "";
        // num_failed_emails is assumed to equal failed_emails.size(), and sendPendingMail keeps
        // the two in step.
        for (i=0; i<num_failed_emails; i++) {
            info = (SMTPEmailInfoFailureDetails) failed_emails.elementAt(i);
            // An event_nr of 0 means the mail has no linked event. Such mails are counted rather
            // than listed; for example, two of them give " unspecified (2 emails)".
            if (info.event_nr != 0) {
                return_string =  (return_string + info.event_nr + ";  ");
            } else {
                zero_count++;
            }
        }
        if (zero_count > 0) {
            return_string = (return_string + " unspecified (" + zero_count + " emails)");
        }
        
        return return_string;
    }
            
    /**
     * Sends an email.
     *
     * @param e_server the smtp mail server to use
     * @param e_from the mail from address
     * @param e_to the mail to address
     * @param e_subject subject
     * @param e_body body 
     *
     * @return true if the send succeeded, false if an error occurred 
     * (the exception is then available from getLastSendMailException()).
     */
    private boolean sendmail(
        String e_server,
        String e_from,
        String e_to,
        String e_subject,
        String e_body)
    {
        // This is cleared first so that getLastSendMailException() only reports the failure from
        // this call.
        last_send_exception = null;
        
        boolean ok = true;
        SMTPClient client = new SMTPClient();
                
        try {
            Properties props = System.getProperties();
            // This writes mail.smtp.host into the JVM-wide System properties. SMTPClient below
            // connects to e_server directly.
            props.put("mail.smtp.host", e_server);
            
            String e_from_address = smtp_from_name + " <" + e_from + ">";

            // replace semicolons with comma
            e_to = e_to.replace(';',',');

            SimpleSMTPHeader header = new SimpleSMTPHeader(e_from_address, e_to, e_subject);
            
            client.connect(e_server);
            checkReply(client);
            
            // log in to the smtp server
            client.login();
            
            // From address goes here.
            client.setSender(e_from);
            
            // We are supporting multiple recipients.
            String to_array[] = e_to.split(",");
            
            // Add each recipient individually.
            for (String address : to_array) {
                // The split pieces are not trimmed, so an address written as "a, b" reaches the
                // server with a leading space.
                client.addRecipient(address);
                checkReply(client);
            }
            
            Writer writer = client.sendMessageData();
            if (writer == null) {
                throw new IOException("Error occurred while trying to send email.");
            }
            
            // The Content-Type line goes out ahead of the generated header block, so it becomes
            // one of the message's own header lines.
            writer.write("Content-Type: text/plain; charset=\"UTF-8\"");
            writer.write("\n");
            writer.write(header.toString());
            writer.write("\n");
            writer.write(e_body);
            writer.close();

            // Completing the DATA command is handed to a separate thread so that a stalled server
            // cannot hold this call for longer than smtp_send_timeout.
            SMTPSendMailThread.sendMail(client, smtp_send_timeout);
            
            client.logout();
            client.disconnect();
            
        } catch (IOException e) {
            // Only IOException is caught here; any other exception reaches sendPendingMail and
            // then main, which exits with 1.
            if (client.isConnected()) {
                try {
                    client.disconnect();
                }  catch (IOException f) {
                    // do nothing
                }
            }
            System.err.println(e.toString());
            ok = false;
            // attach the last exception
            last_send_exception = e;
        }
        
        return ok;
    }
    
    private void checkReply(SMTPClient client) throws IOException {
        // Any reply that is not a 2xx completion is treated as a failure. The connection is
        // dropped first and then the error is raised to sendmail's handler.
        if (!SMTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException("Error occured while connecting to the mail server.");
        }
    }
    
    /**
     * Helper methods encapsulating a thread whose sole purpose is sending an email.
     */
    private static class SMTPSendMailThread extends Thread {

        private SMTPClient client;
        private IOException last_exception;
        private boolean send_completed = false;
        
        /**
         * private constructor.
         * @param client containing all the email details
         */
        private SMTPSendMailThread(SMTPClient client) {
            this.client = client;
            this.last_exception = null;
            this.send_completed = false;
        }
        
        /**
         * {@inheritDoc}
         */
        public void run() {
            try {
                // Now we wait for a response
                if (!client.completePendingCommand()) {
                    System.err.println("Error occurred while trying to send email.");
                    last_exception = new IOException("Error occurred while trying to send email.");
                }
            }  catch (IOException e) {
                System.err.println(e.toString());
                last_exception = e;
            }
            // The flag is set and notify is sent while holding the monitor that sendMail waits on.
            // If the thread finishes before wait() starts, sendMail's check of send_completed
            // still sees the true value.
            synchronized (this) {
                send_completed = true;
                this.notify();
            }
        }
        
        public static void sendMail(SMTPClient client, int timeout) throws IOException {
            SMTPSendMailThread smtp_mailer_thread = new SMTPSendMailThread(client);
            // The lock is taken before start(), so run() cannot notify until this thread is inside
            // wait(). That prevents a lost wakeup.
            synchronized (smtp_mailer_thread) {
                smtp_mailer_thread.start();
                try {
                    // The timeout is in milliseconds, and a value of 0 would mean waiting with no
                    // limit. An interrupt just ends the wait early.
                    smtp_mailer_thread.wait(timeout);
                } catch (InterruptedException e) {
                }

                // On a timeout, an event and a log line are produced and an IOException is
                // thrown, so sendmail disconnects the client instead of logging out and the
                // call counts as a failure.
                if (!smtp_mailer_thread.send_completed) {
                    EventRecorder.recordEvent(new SupportMailerSendTimeout());
                    System.err.println("Failure sending support email. Aborting.");
                    throw new IOException("Timed out while trying to send email.");
                }

                if (smtp_mailer_thread.last_exception != null) {
                    throw smtp_mailer_thread.last_exception;
                }
            }
        }
    }
    
    /**
     * Returns the exception from sendmail() if it was unsuccessful, otherwise returns null.
     *
     * @return - Exception (null if last call to sendmail() was successful
     */
    private Exception getLastSendMailException() {
        return last_send_exception;
    }

    /**
     * Delete all rows in the support_email_log table whose e_nr is one of comma delimited 
     * list of values.
     *
     * @param list_ids_to_delete
     */
    private void removeRows(Connection cn, String list_ids_to_delete) throws SQLException {
        PreparedStatement stmt = null;
        
        // The ids are put straight into the SQL text. They come only from rs.getInt values joined
        // with ", ".
        stmt = cn.prepareStatement("delete from support_email_log where e_nr in (" + list_ids_to_delete + ")");
        stmt.executeUpdate();
        stmt.close();
    }
    
    public static void main(String[] args) {
        // The scribe has to be registered before any event is recorded, including the timeout and
        // error events raised during sending.
        EventRecorder.register(new EventLogScribe("Support Infrastructure"));

        SendMail x = new SendMail();
        boolean success = false;

        try {
            success = x.sendPendingMail();
        } catch (Throwable e) {
            e.printStackTrace();
            System.err.println(e.toString());
            System.exit(1);
        }

        if (success) {
          System.exit(0);
        } else {
          System.exit(1);
        }
    }
}
