/*
 * Wraps a transaction in a HotcardNotification and runs it against the transaction's source node.
 */
package belvidor.realtime.apps.tranmgr;

public class TmHotcardNotifier
{
    public static void performNotification(Tran base_tran) throws Exception
    {
        HotcardNotification notification = new HotcardNotification(base_tran);
        notification.performNotification(base_tran.db.source_node);
    }
}
