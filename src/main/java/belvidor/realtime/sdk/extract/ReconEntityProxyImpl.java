/*
 * Loads one settlement entity row from the database through a stored procedure and caches its id,
 * current batch, current date and current system trace in memory. Each constructor picks the
 * lookup key: node name alone, node plus card acceptor or acquirer, node plus card acceptor and
 * terminal, or the entity id itself. A constructor either fills the cached fields or throws, so a
 * built instance always holds a row that was found. The batch accessors then build batch proxies
 * from the cached entity id, and the put methods change only these cached fields, with nothing
 * here writing them back to the database.
 */
package belvidor.realtime.sdk.extract;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import belvidor.realtime.apps.tranmgr.XBatchNotFound;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Proxy.
 */
public class ReconEntityProxyImpl extends AReconEntityProxy {
    //
    // Attributes
    //

    private int settlement_entity_id;
    /**
     * The -1 start value is overwritten by every constructor that completes, because a lookup that
     * finds no row throws instead of returning.
     */
    private int current_batch = -1;
    private java.util.Date current_date = null;
    private int current_sys_trace;

    /**
     * Which of these identifying fields are set depends on the constructor used; the rest stay
     * null and their getters return null.
     */
    private String node_name = null;
    private String acquirer = null;
    private String card_acceptor_id = null;
    private String terminal_id = null;

    //
    // Construction
    //
    //--------------------------------------------------------------------------
    public ReconEntityProxyImpl(
            String node_name
    ) throws XExtractReconEntityNotFound, SQLException {
        //
        // Set values
        //
        this.node_name = node_name;
        //
        // messages
        //
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        // The finally block runs cleanup whether the lookup succeeds, finds nothing, or fails with
        // a SQLException, so the connection, statement and result set are handed back on every
        // path.
        try {
            //
            // connect
            //
            cn = JdbcManager.getDefaultConnection();
            //
            // run proc
            //
            stmt = cn.prepareCall("{call tm_settle_entity_get_with_node(?)}");
            stmt.setString(1, this.node_name);
            // execute() returns false when the first result is an update count rather than a
            // result set; that case is treated the same as no matching entity.
            if (!stmt.execute())
                throw new XExtractReconEntityNotFound();
            //
            // get values
            //
            rs = stmt.getResultSet();
            // Only the first row is read; any further rows the procedure returns are ignored.
            if (!rs.next())
                throw new XExtractReconEntityNotFound();

            // Columns are read by position, so the procedure's column order (id, batch, date,
            // trace) must match these indexes.
            this.settlement_entity_id = rs.getInt(1);
            this.current_batch = rs.getInt(2);
            this.current_date = rs.getTimestamp(3);
            this.current_sys_trace = rs.getInt(4);

            // Commit happens only after all four values are read, so a failure while reading skips
            // it and goes straight to cleanup.
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    //--------------------------------------------------------------------------
    public ReconEntityProxyImpl(
            String node_name
            , boolean is_card_acceptor_granularity
            , String card_acceptor_or_acquirer
    ) throws XExtractReconEntityNotFound, SQLException {
        //
        // Set values
        //
        this.node_name = node_name;
        //
        // messages
        //
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            //
            // connect
            //
            cn = JdbcManager.getDefaultConnection();
            //
            // run proc
            //
            String param2;
            // The flag picks both the procedure and which field keeps the second argument. For
            // example, with the flag true and "CA01", card_acceptor_id becomes "CA01" and acquirer
            // stays null.
            if (is_card_acceptor_granularity) {
                stmt = cn.prepareCall("{call tm_settle_entity_get_w_ca(?,?)}");
                this.card_acceptor_id = card_acceptor_or_acquirer;
                param2 = card_acceptor_or_acquirer;
            } else {
                stmt = cn.prepareCall("{call tm_settle_entity_get_w_acq(?,?)}");
                this.acquirer = card_acceptor_or_acquirer;
                param2 = card_acceptor_or_acquirer;
            }
            stmt.setString(1, this.node_name);
            // param2 gets the same value in both branches; only the procedure called differs.
            stmt.setString(2, param2);
            if (!stmt.execute())
                throw new XExtractReconEntityNotFound();
            //
            // get values
            //
            rs = stmt.getResultSet();
            if (!rs.next())
                throw new XExtractReconEntityNotFound();

            // Same positional column layout as the node-only lookup: id, batch, date, trace.
            this.settlement_entity_id = rs.getInt(1);
            this.current_batch = rs.getInt(2);
            this.current_date = rs.getTimestamp(3);
            this.current_sys_trace = rs.getInt(4);

            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    //--------------------------------------------------------------------------
    public ReconEntityProxyImpl(
            String node_name
            , String card_acceptor_id_code
            , String terminal_id
    ) throws XExtractReconEntityNotFound, SQLException {
        //
        // Set values
        //
        this.node_name = node_name;
        // These fields are set before the query runs, so the values passed to the procedure are
        // the ones the getters later return.
        this.card_acceptor_id = card_acceptor_id_code;
        this.terminal_id = terminal_id;
        //
        // messages
        //
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            //
            // connect
            //
            cn = JdbcManager.getDefaultConnection();
            //
            // run proc
            //
            stmt = cn.prepareCall("{call tm_settle_entity_get_w_term_id(?,?,?)}");
            stmt.setString(1, this.node_name);
            stmt.setString(2, this.card_acceptor_id);
            stmt.setString(3, this.terminal_id);
            // A false result from execute() or an empty result set both end in
            // XExtractReconEntityNotFound.
            if (!stmt.execute())
                throw new XExtractReconEntityNotFound();
            //
            // get values
            //
            rs = stmt.getResultSet();
            if (!rs.next())
                throw new XExtractReconEntityNotFound();

            this.settlement_entity_id = rs.getInt(1);
            this.current_batch = rs.getInt(2);
            this.current_date = rs.getTimestamp(3);
            this.current_sys_trace = rs.getInt(4);

            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }
    //--------------------------------------------------------------------------
    public ReconEntityProxyImpl(
            int settlement_entity_id
    ) throws XExtractReconEntityNotFound, SQLException {
        //
        // Set values
        //
        node_name = null;
        // The id is known up front, and node_name is left null here, so getNodeName returns null
        // for instances built this way.
        this.settlement_entity_id = settlement_entity_id;
        //
        // messages
        //
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            //
            // connect
            //
            cn = JdbcManager.getDefaultConnection();
            //
            // run proc
            //
            stmt = cn.prepareCall("{call tm_settle_entity_get(?)}");
            stmt.setInt(1, this.settlement_entity_id);
            if (!stmt.execute())
                throw new XExtractReconEntityNotFound();
            //
            // get values
            //
            rs = stmt.getResultSet();
            if (!rs.next())
                throw new XExtractReconEntityNotFound();

            // The id is not returned by this procedure, so the columns shift by one: batch is
            // column 1, date 2, trace 3.
            this.current_batch = rs.getInt(1);
            this.current_date = rs.getTimestamp(2);
            this.current_sys_trace = rs.getInt(3);

            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    //
    // Operations
    //
    //--------------------------------------------------------------------------
    public String getAcquirer() {
        return this.acquirer;
    }
    //--------------------------------------------------------------------------
    @Override
    public ABatchProxy
    getBatch(
    ) throws XBatchNotFound, SQLException {
        // Each call builds a new proxy from the cached entity id; no batch proxy is kept on this
        // instance.
        return new BatchProxyImpl(
                this.settlement_entity_id
        );
    }
    //--------------------------------------------------------------------------
    @Override
    public ABatchProxy
    getBatch(
            int batch_nr
    ) throws XBatchNotFound, SQLException {
        // Looks up a batch by its number within this entity, independent of the cached current
        // batch.
        return new BatchProxyImpl(
                this.settlement_entity_id
                , batch_nr
        );
    }
    //--------------------------------------------------------------------------
    @Override
    public ABatchProxy
    getBatch(
            java.sql.Date date
    ) throws XBatchNotFound, SQLException {
        // Looks up a batch of this entity by its date.
        return new BatchProxyImpl(
                this.settlement_entity_id
                , date
        );
    }

    @Override
    public Enumeration
    getBatches(
            String settlement_code
    ) throws SQLException {
        try {
            // A SQLException is rethrown unchanged so callers can handle database errors, while
            // any other exception from building the enumeration is wrapped in XSoftwareFailure.
            return new BatchProxyEnumeration(
                    this.settlement_entity_id
                    , settlement_code
            );
        } catch (SQLException se) {
            throw se;
        } catch (Exception e) {
            throw new XSoftwareFailure(e);
        }
    }
    //--------------------------------------------------------------------------
    public String getCardAcceptor() {
        return this.card_acceptor_id;
    }
    //--------------------------------------------------------------------------
    public ABatchProxy
    getCurrentBatch(
    ) throws SQLException, XBatchNotFound {
        // Uses the cached current_batch, so after putCurrentBatch this returns the batch set
        // there, not the one last read from the database.
        return new BatchProxyImpl(
                this.settlement_entity_id
                , this.current_batch
        );
    }
    //--------------------------------------------------------------------------
    @Override
    public java.util.Date
    getCurrentDate() {
        // Returns the cached date as read at construction or last set through putCurrentDate.
        return this.current_date;
    }
    //--------------------------------------------------------------------------
    @Override
    public int
    getCurrentSysTrace() {
        return this.current_sys_trace;
    }
    //--------------------------------------------------------------------------
    @Override
    public int
    getId() {
        return this.settlement_entity_id;
    }
    //--------------------------------------------------------------------------
    public String getNodeName() {
        return this.node_name;
    }
    //--------------------------------------------------------------------------
    public String getTermId() {
        return this.terminal_id;
    }
    //--------------------------------------------------------------------------
    @Override
    public void
    putCurrentBatch(
            int batch_number
    ) {
        // Updates only the in-memory value read later by getCurrentBatch; the database row is left
        // unchanged.
        this.current_batch = batch_number;
    }
    //--------------------------------------------------------------------------
    @Override
    public void
    putCurrentDate(
            java.util.Date date
    ) {
        this.current_date = date;
    }
    //--------------------------------------------------------------------------
    @Override
    public void
    putCurrentSysTrace(
            int sys_trace
    ) {
        this.current_sys_trace = sys_trace;
    }
    //--------------------------------------------------------------------------
    @Override
    public void
    putId(
            int id
    ) {
        // Changing the id redirects every later getBatch, getBatches and getCurrentBatch call to
        // the new entity, while the other cached fields keep the values loaded for the old one.
        this.settlement_entity_id = id;
    }
    //--------------------------------------------------------------------------
}
