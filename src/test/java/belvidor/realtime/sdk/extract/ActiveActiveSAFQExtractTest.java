package belvidor.realtime.sdk.extract;

import static belvidor.realtime.sdk.util.ToolRun.query;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.tranmgr.TranmgrRun;
import belvidor.realtime.sdk.activelink.AMessageEncryptor;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;

/**
 * ActiveActiveSAFQExtract, run as its user runs it against the stand-in database (aa_get_msg,
 * src/main/sql/70_maintenance.sql): a store-and-forward message kept in aa_msg_q as an active link
 * keeps it (its storage form encrypted under the Certificate Manager's data key, queued through
 * aa_q_msg) is printed decrypted; a message number that is not in the queue is reported as not
 * found, and the tool still waits for its key press before it ends.
 */
public class ActiveActiveSAFQExtractTest
{
    /**
     * Every row this test queues carries this id; the finally block deletes by it.
     */
    private static final int QUEUE_ID = 47720;

    @Test
    public void printsAnEncryptedMessageDecrypted() throws Exception
    {
        // the Certificate Manager that SecurityManager gets the data key from (a run's turn: its ports and pki_certmgr_config are shared)
        TranmgrRun run = new TranmgrRun();
        AMessageEncryptor.DefaultMessageEncryptor encryptor = null;
        try
        {
            run.startCertificateManager();
            ActiveActiveMessage msg = new ActiveActiveMessage();
            msg.putMsgType(ActiveActiveMessage.MsgType._0001_REMOTE_MSG);
            msg.putField(ActiveActiveMessage.Bit._007_ENTITY_ID, "t14 ENTITY");
            byte[] storage_msg = msg.toStorageMsg(true);
            // as PersistentQueue.storeAndForward keeps it
            encryptor = new AMessageEncryptor.DefaultMessageEncryptor();
            byte[] data = encryptor.encrypt(storage_msg);
            // The procedure answers the new message number, which the tool is then given.
            String nr = query("CALL aa_q_msg(?, ?, ?, ?, ?, NULL, 0)", QUEUE_ID, "t14 ENTITY", msg.getMsgType(), msg.getExtMsgType(), data);
            // The stored bytes must not contain the plain entity id, so the row holds only the
            // encrypted form.
            assertTrue("stored in the clear", !query("SELECT HEX(short_data) FROM aa_msg_q WHERE message_nr = ?", nr).contains("74313420454E54495459"));

            // The newline is the key press the tool waits for; without it the run would not end.
            String output = run(TestHome.use(), "\n", 0, ActiveActiveSAFQExtract.class.getName(), nr);
            assertTrue(output, output.contains("AA Message Data (" + nr + ")\n  Message Nr: " + nr + "\n  Queue Id: " + QUEUE_ID + "\n  State: 0\n  Entity Id: t14 ENTITY\n"));
            // The length printed is that of the decrypted storage form, not of the encrypted data.
            assertTrue(output, output.contains("  Data Length: " + storage_msg.length + "\n"));
            // The entity id must appear after the Data label, which shows the data was printed
            // decrypted.
            assertTrue(output, output.indexOf("t14 ENTITY", output.indexOf("  Data: ")) > 0);
        }
        finally
        {
            // encryptor stays null if the Certificate Manager or the message failed before it was
            // made.
            if (encryptor != null)
            {
                encryptor.close();
            }
            update("DELETE FROM aa_msg_q WHERE queue_id = ?", QUEUE_ID);
            run.stop();
        }
    }

    @Test
    public void reportsAMessageThatIsNotInTheQueue() throws Exception
    {
        // A missing message still ends with status 0 after the key press; the exception is
        // printed, not thrown.
        String output = run(TestHome.use(), "\n", 0, ActiveActiveSAFQExtract.class.getName(), "2147483000");
        assertTrue(output, output.contains("Exception :"));
        assertTrue(output, output.contains(XExtractActiveActiveMessageNotFound.class.getName()));
    }
}
