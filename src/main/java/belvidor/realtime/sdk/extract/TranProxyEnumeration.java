/*
 * Lists a batch's transactions as TranProxyImpl elements. The constructor stores the
 * reconciliation entity, batch number and all flag, then calls the parent's init. getStatement
 * supplies the stored-procedure call, and newElement builds each element from the result set.
 */
package belvidor.realtime.sdk.extract;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

import belvidor.realtime.sdk.jdbc.JdbcEnumeration;

/**
 * Enumerates the transactions of a batch.
 */
public class TranProxyEnumeration extends JdbcEnumeration {

    private int reconciliation_entity;
    private int batch_nr;
    private boolean all;

    /**
     * Create enumerator for enumerating table rows (transactions) applicable to a specified batch.
     */
    public TranProxyEnumeration(int reconciliation_entity, int batch_nr, boolean all) throws Exception {
        this.reconciliation_entity = reconciliation_entity;
        this.batch_nr = batch_nr;
        this.all = all;
        // The fields are assigned before init so that getStatement reads set values if init
        // reaches it.
        super.init();
    }

    @Override
    protected CallableStatement getStatement(Connection cn) throws Exception {
        CallableStatement stmt = null;

        // When all is true the call is tm_batch_get_trans; otherwise it is
        // tm_batch_get_trans_wf_upload. Both take the entity and then the batch number.
        if (all) {
            stmt = cn.prepareCall("{call tm_batch_get_trans (?, ?)}");
        } else {
            stmt = cn.prepareCall("{call tm_batch_get_trans_wf_upload (?, ?)}");
        }

        stmt.setInt(1, reconciliation_entity);
        stmt.setInt(2, batch_nr);

        return stmt;
    }

    @Override
    protected Object newElement(ResultSet rs) throws Exception {
        try {
            return new TranProxyImpl(rs);
        } catch (XExtractTranNotFound e) {
            return null;
        }
    }
}
