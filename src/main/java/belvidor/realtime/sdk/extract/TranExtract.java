package belvidor.realtime.sdk.extract;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.jdbc.StatementResultSetIterator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Helper class to extract reconciliation entities and transactions from Belvidor Realtime.
 */
public class TranExtract {
    /**
     * Retrieves the reconciliation entities of a node, according to the reconciliation
     * granularity configured for that node.
     *
     * @param node  The node name.
     * @return An enumeration of the node's reconciliation entities.
     */
    public static Enumeration<AReconEntityProxy> getReconEntities(String node) throws XExtractNodeNotFound, XSoftwareFailure, SQLException {
        // The caller owns no JDBC resources; everything opened here is released in the finally
        // block, including when the node is not found.
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        Vector<AReconEntityProxy> entities = new Vector<AReconEntityProxy>();
        String query = "";

        try {
            // Get recon granularity.
            cn = JdbcManager.getDefaultConnection();
            // The node's configured granularity decides which stored procedure lists its entities,
            // so it must be read before the second call.
            stmt = cn.prepareCall("{call tm_get_settle_granularity (?)}");
            stmt.setString(1, node);
            rs = stmt.executeQuery();
            // An empty result means the node has no settlement configuration, reported as not
            // found rather than as a software failure.
            if (!rs.next()) {
                throw new XExtractNodeNotFound();
            }
            int recon_granularity = rs.getInt(1);
            
            // The first statement and result set are closed here because the variables are reused
            // for the second call, and cleanup in finally only sees the last ones.
            if (rs != null) {
  	          rs.close();
  	        }
  	        if (stmt != null) {
  	          stmt.close();
  	        }

            // Retrieve recon entities.
            switch (recon_granularity) {
            case TranExtract.ReconGranularity.TERMINAL: 
                query = "{call tm_get_term_settle_entities (?)}";
                break;
            case TranExtract.ReconGranularity.CARD_ACCEPTOR:
                query = "{call tm_get_cardacc_settle_entities (?)}";
                break;
            case TranExtract.ReconGranularity.ACQUIRER:
                query = "{call tm_get_acqr_settle_entities (?)}";
                break;
            case TranExtract.ReconGranularity.SWITCH:
                query = "{call tm_get_switch_settle_entities (?)}";
                break;
            // A granularity outside 0 to 3 cannot be mapped to a procedure, so the lookup stops
            // instead of running an empty query.
            default:
                throw new XSoftwareFailure("Unknown reconciliation granularity (" + recon_granularity + ") configured for node '" + node + '"');
            }
            stmt = cn.prepareCall(query);
            stmt.setString(1, node);
            rs = stmt.executeQuery();
            // Each row holds only an entity id in column 1; an empty result gives an empty
            // enumeration, not an exception.
            while (rs.next()) {
                entities.addElement(new ReconEntityProxyImpl(rs.getInt(1)));
            }
            JdbcManager.commit(cn, stmt, rs);
        } catch (SQLException se) {
            throw se;
        } catch (XExtractNodeNotFound nf) {
            throw nf;
        } catch (Exception e) {
            throw new XSoftwareFailure(e);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // The enumeration is built after cleanup, so it holds only proxies and no open JDBC
        // objects.
        return entities.elements();
    }

    /**
     * These overloads only pick a ReconEntityProxyImpl constructor; any lookup and the not-found
     * failure come from that constructor.
     */
    public static AReconEntityProxy getReconEntity(String node) throws SQLException, XExtractReconEntityNotFound {
        return new ReconEntityProxyImpl(node);
    }

    public static AReconEntityProxy getReconEntity(String node, boolean is_card_acceptor_granularity, String card_acceptor_or_acquirer) throws SQLException, XExtractReconEntityNotFound {
        return new ReconEntityProxyImpl(node, is_card_acceptor_granularity, card_acceptor_or_acquirer);
    }

    public static AReconEntityProxy getReconEntity(String node, String card_acceptor_id_code, String card_acceptor_term_id) throws SQLException, XExtractReconEntityNotFound {
        return new ReconEntityProxyImpl(node, card_acceptor_id_code, card_acceptor_term_id);
    }

    public static AReconEntityProxy getReconEntity(int recon_entity_id) throws SQLException, XExtractReconEntityNotFound {
        return new ReconEntityProxyImpl(recon_entity_id);
    }

    public static ABatchProxy getBatch(int recon_entity_id, int batch_nr) throws XExtractBatchNotFound, SQLException {
        return new BatchProxyImpl(recon_entity_id, batch_nr);
    }
    
    /**
     * Search the transaction log table to extract information about this transaction (tm_batch).
     * @param tran_nr   transaction number
     * @return ATranProxy object
     */
    @Deprecated
    public static ATranProxy getTran(int tran_nr) throws XExtractTranNotFound, SQLException, Exception {
        // This int overload uses the default connection while the long overload uses the realtime
        // connection, though both call the same procedure.
        Connection          cn      = null;
        CallableStatement   stmt    = null;
        ResultSet           rs      = null;

        JdbcQueryRetryManager   r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        TranExtractProxyImpl    impl  = null;
        // Each pass opens a fresh connection; the retry manager decides from handled SQLExceptions
        // whether another attempt is made, and a success ends the loop.
        while (r_mgr.shouldAttemptProcessing()) {
            try {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call tm_batch_get_tran_with_tran_nr (?)}");
                stmt.setInt(1, tran_nr);
                rs = null;
                // execute returns false when the procedure gives no result set, so rs stays null
                // and the proxy constructor gets null.
                if (stmt.execute()) {
                    rs = stmt.getResultSet();
                }                
                // The proxy is built before commit, while the result set is still open, because
                // cleanup in finally closes it.
                impl = new TranExtractProxyImpl(rs);
                JdbcManager.commit(cn, stmt, rs);
            } catch (SQLException sql) {
                r_mgr.handleException(sql);
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }
        // If every retry fails, impl may still be null, depending on how the retry manager ends
        // the loop.
        return impl;
    }

    /**
     * Search the transaction log table to extract information about this transaction (tm_batch).
     * @param tran_nr   transaction number
     * @return ATranProxy object
     */
    public static ATranProxy getTran(long tran_nr) throws XExtractTranNotFound, SQLException, Exception {
        Connection          cn      = null;
        CallableStatement   stmt    = null;
        ResultSet           rs      = null;

        JdbcQueryRetryManager   r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        TranExtractProxyImpl    impl  = null;
        while (r_mgr.shouldAttemptProcessing()) {
            try {
                // Unlike the other lookups here, this one reads through the realtime connection.
                cn = JdbcManager.getRealtimeConnection();
                stmt = cn.prepareCall("{call tm_batch_get_tran_with_tran_nr (?)}");
                stmt.setLong(1, tran_nr);
                rs = null;
                if (stmt.execute()) {
                    rs = stmt.getResultSet();
                }                
                impl = new TranExtractProxyImpl(rs);
                JdbcManager.commit(cn, stmt, rs);
            } catch (SQLException sql) {
                r_mgr.handleException(sql);
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }
        return impl;
    }

    /**
     * Search the transaction log table to extract information about this transaction (tm_batch).
     * @param source_node               The source node name
     * @param source_node_switch_key    The source node switch key, to be matched
     * @return  ATranProxy object
     */
    public static ATranProxy getTran(String source_node, String source_node_switch_key)
        throws XExtractTranNotFound, SQLException, Exception {
        return getTran(source_node, source_node_switch_key, false);
    }

    /**
     * Search the transaction log table to extract information about this transaction (tm_batch).
     * @param source_node               The source node name
     * @param source_node_switch_key    The source node switch key, to be matched
     * @param  search_in_archive	true to also search in the archive.
     * @return  ATranProxy object
     */
    public static ATranProxy getTran(String source_node, String source_node_switch_key, boolean search_in_archive)
        throws XExtractTranNotFound, SQLException, Exception {
        Connection          cn      = null;
        CallableStatement   stmt    = null;
        ResultSet           rs      = null;

        JdbcQueryRetryManager   r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        TranExtractProxyImpl    impl  = null;
        while (r_mgr.shouldAttemptProcessing()) {
            try {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call tm_batch_get_tran_w_src_node (?,?,?)}");
                stmt.setString(1, source_node);
                stmt.setString(2, source_node_switch_key);
                // The procedure takes the archive flag as an integer, 1 to include the archive and
                // 0 for live data only.
                stmt.setInt(3, (search_in_archive ? 1 : 0));
                rs = null;
                if (stmt.execute()) {
                    rs = stmt.getResultSet();
                }
                impl = new TranExtractProxyImpl(rs);
                JdbcManager.commit(cn, stmt, rs);
            } catch (SQLException sql) {
                r_mgr.handleException(sql);
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }
        return impl;
    }

    /**
     * Search the transaction log table to extract information about this transaction (tm_batch).
     * @param source_node           The source node name
     * @param transaction_reference A reference to the transaction. This must contain at least one original
     *                              transaction reference.
     * @param security_manager      A SecurityManager, passed to the returned ATranProxy.
     * @return  ATranProxy object
     */
    public static ATranProxy getTran(String source_node, TransactionReference transaction_reference,
    		belvidor.realtime.sdk.ipc.SecurityManager security_manager)
                   throws XInvalidInput, XExtractTranNotFound, SQLException, Exception {
        return getTran(source_node, transaction_reference, security_manager, false);
    }

    /**
     * Search the transaction log table to extract information about this transaction (tm_batch).
     * @param source_node           The source node name
     * @param transaction_reference A reference to the transaction. This must contain at least one original
     *                              transaction reference.
     * @param security_manager      A SecurityManager, passed to the returned ATranProxy.
     * @param  search_in_archive	true to also search in the archive.
     * @return  ATranProxy object
     */
    public static ATranProxy getTran(String source_node, TransactionReference transaction_reference, 
    		belvidor.realtime.sdk.ipc.SecurityManager security_manager, boolean search_in_archive)
                   throws XInvalidInput, XExtractTranNotFound, SQLException, Exception {
        // User contract validation.
        Parameters.requireNonNull(security_manager, "security_manager");
        Parameters.requireNonNull(source_node, "source_node");
        Parameters.requireNonNull(transaction_reference, "transaction_reference");
        // We do not force prioritization.  That is left to the user to specify.
        String original_tran_ref_str = transaction_reference.getOriginalReferences();
        // The procedure matches on original references only, so a reference without any cannot
        // find a transaction.
        if (original_tran_ref_str == null) {
            throw new XInvalidInput("Parameter 'transaction_reference' must contain at least one original transaction reference.");
        }
        boolean prioritize_tran_refs = 
         transaction_reference.areOriginalReferencesPrioritized();

        Connection          cn      = null;
        CallableStatement   stmt    = null;
        ResultSet           rs      = null;

        JdbcQueryRetryManager   r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        TranExtractProxyImpl    impl  = null;
        while (r_mgr.shouldAttemptProcessing()) {
            try {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call tm_batch_get_tran_w_tran_ref(?,?,?,?)}");
                stmt.setString(1, source_node);
                stmt.setString(2, original_tran_ref_str);
                stmt.setInt(3, (prioritize_tran_refs ? 1 : 0));
                stmt.setInt(4, (search_in_archive ? 1 : 0));
                rs = null;
                if (stmt.execute()) {
                    rs = stmt.getResultSet();
                }
                // Here a missing result set is reported as not found for this node and reference,
                // instead of reaching the proxy constructor.
                if (rs == null) {
                    throw new XExtractTranNotFound(
                     source_node, transaction_reference);
                }                
                impl = new TranExtractProxyImpl(rs, security_manager);
                JdbcManager.commit(cn, stmt, rs);
            } catch (SQLException sql) {
                r_mgr.handleException(sql);
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }
        return impl;
    }

    /**
     * Searches back for a series of approved financial requests and advices with a matching PAN. 
     * <p>
     * <b>Notes:</b><br/>
     *  <li>
     *  The <i>card_acceptor_id_code</i> must be exactly 15 characters long and the <i>terminal_id</i>,
     *  if given, exactly 8 characters, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *	The <i>message_classes</i> parameter must be comprised of at least one element, 
     * 	each of which must be 1 or 2, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *	The <i>max_age_of_trans_hint</i> is only a hint to the system.
     *  </li>
     * @param pan                       The PAN.
     * @param source_node               The source node name.
     * @param card_acceptor_id_code     The card acceptor id code.
     * @param terminal_id               The terminal id, or null.
     * @param message_classes           An array of message classes (1 or 2).
     * @param amount                    Desired amount, or null.
     * @param max_age_of_trans_hint     The maximum age (number of days) of the oldest ATranProxy to look for, as a hint to the system.
     * @param number_trans_to_retrieve  The maximum number of transactions to retrieve.
     * @param security_manager          A SecurityManager used to obtain the PAN reference.
     * @return  the list of matching transactions.
     */
    public static List<ATranProxy> getApprovedFinRequestsAndAdvices(String pan,
                                                                    String source_node,
                                                                    String card_acceptor_id_code,
                                                                    String terminal_id,
                                                                    int[] message_classes,
                                                                    Double amount,
                                                                    Integer max_age_of_trans_hint,
                                                                    int number_trans_to_retrieve,
                                                                    belvidor.realtime.sdk.ipc.SecurityManager security_manager)
    throws XInvalidInput, XExtractNoMatchingTrans, SQLException, Exception {
        // Overloads without acquirer or transaction types pass null for both and default
        // search_in_archive to false; every path ends in the full version.
        return getApprovedFinRequestsAndAdvices(pan,
                                                source_node,
                                                card_acceptor_id_code,
                                                terminal_id,
                                                null,
                                                message_classes,
                                                null,
                                                amount,
                                                max_age_of_trans_hint,
                                                number_trans_to_retrieve,
                                                security_manager,
                                                false);
    }

    /**
     * Searches back for a series of approved financial requests and advices with a matching PAN. 
     * <p>
     * <b>Notes:</b><br/>
     *  <li>
     *  The <i>card_acceptor_id_code</i> must be exactly 15 characters long and the <i>terminal_id</i>,
     *  if given, exactly 8 characters, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *	The <i>message_classes</i> parameter must be comprised of at least one element, 
     * 	each of which must be 1 or 2, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *	The <i>max_age_of_trans_hint</i> is only a hint to the system.
     *  </li>
     * @param pan                       The PAN.
     * @param source_node               The source node name.
     * @param card_acceptor_id_code     The card acceptor id code.
     * @param terminal_id               The terminal id, or null.
     * @param message_classes           An array of message classes (1 or 2).
     * @param amount                    Desired amount, or null.
     * @param max_age_of_trans_hint     The maximum age (number of days) of the oldest ATranProxy to look for, as a hint to the system.
     * @param number_trans_to_retrieve  The maximum number of transactions to retrieve.
     * @param security_manager          A SecurityManager used to obtain the PAN reference.
     * @param  search_in_archive	true to also search in the archive.
     * @return  the list of matching transactions.
     */
    public static List<ATranProxy> getApprovedFinRequestsAndAdvices(String pan,
                                                                    String source_node,
                                                                    String card_acceptor_id_code,
                                                                    String terminal_id,
                                                                    int[] message_classes,
                                                                    Double amount,
                                                                    Integer max_age_of_trans_hint,
                                                                    int number_trans_to_retrieve,
                                                                    belvidor.realtime.sdk.ipc.SecurityManager security_manager,
                                                                    boolean search_in_archive)
    throws XInvalidInput, XExtractNoMatchingTrans, SQLException, Exception {
        return getApprovedFinRequestsAndAdvices(pan,
                                                source_node,
                                                card_acceptor_id_code,
                                                terminal_id,
                                                null,
                                                message_classes,
                                                null,
                                                amount,
                                                max_age_of_trans_hint,
                                                number_trans_to_retrieve,
                                                security_manager,
                                                search_in_archive);
    }
    
    /**
     * Searches back for a series of approved financial requests and advices with a matching PAN. 
     * <p>
     * <b>Notes:</b><br/>
     *  <li>
     *  The <i>card_acceptor_id_code</i> must be exactly 15 characters long and the <i>terminal_id</i>,
     *  if given, exactly 8 characters, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *  The <i>message_classes</i> parameter must be comprised of at least one element, 
     *  each of which must be 1 or 2, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *  The <i>max_age_of_trans_hint</i> is only a hint to the system.
     *  </li>
     * @param pan                       The PAN.
     * @param source_node               The source node name.
     * @param card_acceptor_id_code     The card acceptor id code.
     * @param terminal_id               The terminal id, or null.
     * @param acquirer_id               The acquirer id.
     * @param message_classes           An array of message classes (1 or 2).
     * @param transaction_types         A list of transaction types.
     * @param amount                    Desired amount, or null.
     * @param max_age_of_trans_hint     The maximum age (number of days) of the oldest ATranProxy to look for, 
     *                                  as a hint to the system.
     * @param number_trans_to_retrieve  The maximum number of transactions to retrieve.
     * @param security_manager          A SecurityManager used to obtain the PAN reference.
     * @return The list of matching transactions.
     */
    public static List<ATranProxy> getApprovedFinRequestsAndAdvices(String pan,
                                                                    String source_node,
                                                                    String card_acceptor_id_code,
                                                                    String terminal_id,
                                                                    String acquirer_id,
                                                                    int[] message_classes,
                                                                    List<String> transaction_types,
                                                                    Double amount,
                                                                    Integer max_age_of_trans_hint,
                                                                    int number_trans_to_retrieve,
                                                                    belvidor.realtime.sdk.ipc.SecurityManager security_manager)
            throws XInvalidInput, XExtractNoMatchingTrans, SQLException, Exception {
        
        return getApprovedFinRequestsAndAdvices(pan,
                                                source_node,
                                                card_acceptor_id_code,
                                                terminal_id,
                                                acquirer_id,
                                                message_classes,
                                                transaction_types,
                                                amount,
                                                max_age_of_trans_hint,
                                                number_trans_to_retrieve,
                                                security_manager,
                                                false);
    }

    /**
     * Searches back for a series of approved financial requests and advices with a matching PAN. 
     * <p>
     * <b>Notes:</b><br/>
     *  <li>
     *  The <i>card_acceptor_id_code</i> must be exactly 15 characters long and the <i>terminal_id</i>,
     *  if given, exactly 8 characters, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *  The <i>message_classes</i> parameter must be comprised of at least one element, 
     *  each of which must be 1 or 2, or a <belvidor.realtime.sdk.util.XInvalidInput/> will be thrown.
     *  </li>
     *  <li>
     *  The <i>max_age_of_trans_hint</i> is only a hint to the system.
     *  </li>
     * @param pan                       The PAN.
     * @param source_node               The source node name.
     * @param card_acceptor_id_code     The card acceptor id code.
     * @param terminal_id               The terminal id, or null.
     * @param acquirer_id               The acquirer id.
     * @param message_classes           An array of message classes (1 or 2).
     * @param transaction_types         A list of transaction types.
     * @param amount                    Desired amount, or null.
     * @param max_age_of_trans_hint     The maximum age (number of days) of the oldest ATranProxy to look for, 
     *                                  as a hint to the system.
     * @param number_trans_to_retrieve  The maximum number of transactions to retrieve.
     * @param security_manager          A SecurityManager used to obtain the PAN reference.
     * @param  search_in_archive		true to also search in the archive.  
     * @return The list of matching transactions.
     */
    public static List<ATranProxy> getApprovedFinRequestsAndAdvices(String pan,
                                                                    String source_node,
                                                                    String card_acceptor_id_code,
                                                                    String terminal_id,
                                                                    String acquirer_id,
                                                                    int[] message_classes,
                                                                    List<String> transaction_types,
                                                                    Double amount,
                                                                    Integer max_age_of_trans_hint,
                                                                    int number_trans_to_retrieve,
                                                                    belvidor.realtime.sdk.ipc.SecurityManager security_manager,
                                                                    boolean search_in_archive)
                                                                        throws XInvalidInput, XExtractNoMatchingTrans, SQLException, Exception {

        // acquirer_id and transaction_types are accepted but not passed on to
        // getTransactionsWithPan.
        Parameters.requireNonNull(security_manager, "security_manager");

        // Convert message_classes to list of ISO MTIs.
        Parameters.requireNonNull(message_classes, "message_classes");

        if (message_classes.length == 0) {
            throw new XInvalidInput("Parameter 'message_classes' may not be empty.");
        }
        // Each message class expands to four MTIs, so the list is sized to four per class, for
        // example classes {1, 2} give 8 MTIs.
        List<Integer> message_types = new ArrayList<Integer>(message_classes.length * 4);
        for (int idx = 0; idx < message_classes.length; idx++) {
            // Only classes 1 and 2 are accepted; duplicates in the array are not removed, so {1,
            // 1} sends the four class 1 MTIs twice.
            if (message_classes[idx] == 1) {
                // MTIs 0100, 0101, 0120, 0121.
                message_types.add(Integer.valueOf(0x0100));
                message_types.add(Integer.valueOf(0x0101));
                message_types.add(Integer.valueOf(0x0120));
                message_types.add(Integer.valueOf(0x0121));
            } else if (message_classes[idx] == 2) {
                // MTIs 0200, 0201, 0220, 0221.
                message_types.add(Integer.valueOf(0x0200));
                message_types.add(Integer.valueOf(0x0201));
                message_types.add(Integer.valueOf(0x0220));
                message_types.add(Integer.valueOf(0x0221));
            } else {
                throw new XInvalidInput("Parameter 'message_classes' may only include values 1 or 2.");
            }
        }

        // Get approved response codes.
        List<String> response_codes = Iso8583.RspCode.getApprovalCodes();

        // Amount type for approved requests & advices is always 2.
        int amount_type = 2;

        return getTransactionsWithPan(
         pan,
         source_node,
         card_acceptor_id_code,
         terminal_id,
         message_types,
         response_codes,
         amount,
         amount_type,
         max_age_of_trans_hint,
         number_trans_to_retrieve,
         security_manager,
         search_in_archive);
    }

    /***
     * Searches back for a series of declined financial requests with a matching PAN. 
     * <p>
     * <b>Notes:</b><br/>
     * <li>
     * The <i>message_classes</i> parameter must be comprised of at least one element, 
     * each of which must be 1 or 2, or a <belvidor.realtime.sdk.util.XInvalidInput/> is thrown.
     * </li>
     * <li>
     * The <i>response_codes</i> parameter must be comprised of at least one element, none of which may be
     * an approval response code, or a <belvidor.realtime.sdk.util.XInvalidInput/> is thrown.
     * </li>
     * <li>
     * The <i>max_age_of_trans_hint</i> is only a hint to the system.
     * </li>
     * @param pan PAN
     * @param source_node  source node name
     * @param card_acceptor_id_code card acceptor identification code
     * @param terminal_id terminal id, or null
     * @param message_classes array of message classes (1 or 2)
     * @param response_codes response codes
     * @param amount amount, or null
     * @param max_age_of_trans_hint maximum age (number of days) of the oldest ATranProxy to look for, as a hint to the system
     * @param number_trans_to_retrieve maximum number of transactions to be retrieved
     * @param security_manager  A SecurityManager used to obtain the PAN reference.
     * @return list of ATranProxy
     * @throws belvidor.realtime.sdk.util.XInvalidInput
     * @throws belvidor.realtime.sdk.extract.XExtractNoMatchingTrans
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     */
    public static List<ATranProxy> getDeclinedFinRequests(String pan,
                                                          String source_node,
                                                          String card_acceptor_id_code,
                                                          String terminal_id,
                                                          int[] message_classes,
                                                          List<String> response_codes,
                                                          Double amount,
                                                          Integer max_age_of_trans_hint,
                                                          int number_trans_to_retrieve,
                                                          belvidor.realtime.sdk.ipc.SecurityManager security_manager) 
                                                              throws XInvalidInput, XExtractNoMatchingTrans, SQLException, Exception {
        return getDeclinedFinRequests(
                pan,
                source_node,
                card_acceptor_id_code,
                terminal_id,
                message_classes,
                response_codes,
                amount,
                max_age_of_trans_hint,
                number_trans_to_retrieve,
                security_manager,
                false);
    }

    /***
     * Searches back for a series of declined financial requests with a matching PAN. 
     * <p>
     * <b>Notes:</b><br/>
     * <li>
     * The <i>message_classes</i> parameter must be comprised of at least one element, 
     * each of which must be 1 or 2, or a <belvidor.realtime.sdk.util.XInvalidInput/> is thrown.
     * </li>
     * <li>
     * The <i>response_codes</i> parameter must be comprised of at least one element, none of which may be
     * an approval response code, or a <belvidor.realtime.sdk.util.XInvalidInput/> is thrown.
     * </li>
     * <li>
     * The <i>max_age_of_trans_hint</i> is only a hint to the system.
     * </li>
     * @param pan PAN
     * @param source_node  source node name
     * @param card_acceptor_id_code card acceptor identification code
     * @param terminal_id terminal id, or null
     * @param message_classes array of message classes (1 or 2)
     * @param response_codes response codes
     * @param amount amount, or null
     * @param max_age_of_trans_hint maximum age (number of days) of the oldest ATranProxy to look for, as a hint to the system
     * @param number_trans_to_retrieve maximum number of transactions to be retrieved
     * @param security_manager  A SecurityManager used to obtain the PAN reference.
     * @param  search_in_archive	true to also search in the archive.
     * @return list of ATranProxy
     * @throws belvidor.realtime.sdk.util.XInvalidInput
     * @throws belvidor.realtime.sdk.extract.XExtractNoMatchingTrans
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     */
    public static List<ATranProxy> getDeclinedFinRequests(String pan,
                                                          String source_node,
                                                          String card_acceptor_id_code,
                                                          String terminal_id,
                                                          int[] message_classes,
                                                          List<String> response_codes,
                                                          Double amount,
                                                          Integer max_age_of_trans_hint,
                                                          int number_trans_to_retrieve,
                                                          belvidor.realtime.sdk.ipc.SecurityManager security_manager,
                                                          boolean search_in_archive) 
                                                              throws XInvalidInput, XExtractNoMatchingTrans, SQLException, Exception {
        Parameters.requireNonNull(security_manager, "security_manager");

        // Convert message_classes to list of ISO MTIs.
        Parameters.requireNonNull(message_classes, "message_classes");
        if (message_classes.length == 0) {
            throw new XInvalidInput("Parameter 'message_classes' may not be empty.");
        }
        // Declined searches use only request MTIs, two per class, since advices are not included.
        List<Integer> message_types = new ArrayList<Integer>(message_classes.length * 2);
        for (int idx = 0; idx < message_classes.length; idx++) {
            if (message_classes[idx] == 1) {
                // MTIs 0100, 0101.
                message_types.add(Integer.valueOf(0x0100));
                message_types.add(Integer.valueOf(0x0101));
            } else if (message_classes[idx] == 2) {
                // MTIs 0200, 0201.
                message_types.add(Integer.valueOf(0x0200));
                message_types.add(Integer.valueOf(0x0201));
            } else {
                throw new XInvalidInput("Parameter 'message_classes' may only include values 1 or 2.");
            }
        }

        // Validate response codes.
        if (response_codes != null) {
            for (int idx = 0; idx < response_codes.size(); idx++) {
                // Any approval code makes the whole call fail, so a declined search can never
                // return approved transactions.
                if (Iso8583.RspCode.isApprove(response_codes.get(idx))) {
                    throw new XInvalidInput(
                     "Parameter 'response_codes' may not include an approval response code( " +
                     response_codes.get(idx) + ").");
                }
            }
        }

        // Amount type for declined requests is always 1.
        int amount_type = 1;

        return getTransactionsWithPan(
         pan,
         source_node,
         card_acceptor_id_code,
         terminal_id,
         message_types,
         response_codes,
         amount,
         amount_type,
         max_age_of_trans_hint,
         number_trans_to_retrieve,
         security_manager,
         search_in_archive);
    }

    private static List<ATranProxy>
     getTransactionsWithPan(String pan,
                            String source_node,
                            String card_acceptor_id_code,
                            String terminal_id,
                            List<Integer> message_types,
                            List<String> response_codes,
                            Double amount,
                            int amount_type,
                            Integer max_age_of_trans_hint,
                            int number_trans_to_retrieve,
                            belvidor.realtime.sdk.ipc.SecurityManager security_manager,
                            boolean search_in_archive)
                                throws XInvalidInput, XExtractNoMatchingTrans, SQLException, Exception {
        // This method repeats the checks its callers make, because it also validates inputs they
        // pass straight through, such as pan and the id codes.
        Parameters.requireNonNull(security_manager, "security_manager");
        
        Parameters.requireNonNull(pan, "pan");
        
        Parameters.requireNonNull(source_node, "source_node");
        
        Parameters.requireNonNull(card_acceptor_id_code, "card_acceptor_id_code");
        // The card acceptor id must be exactly 15 characters and, if given, the terminal id
        // exactly 8, for example "12345678"; other lengths are rejected before any query.
        if (card_acceptor_id_code.length() != 15) {
            throw new XInvalidInput("Parameter 'card_acceptor_id_code' must comprise exactly 15 characters.");
        }
        if (terminal_id != null && terminal_id.length() != 8) {
            throw new XInvalidInput("Parameter 'terminal_id' must comprise exactly 8 characters.");
        }

        Parameters.requireNonNull(message_types, "message_types");
        if (message_types.size() == 0) {
            throw new XInvalidInput("Parameter 'message_types' may not be empty.");
        }
        
        Parameters.requireNonNull(response_codes, "response_codes");
        if (response_codes.size() == 0) {
            throw new XInvalidInput("Parameter 'response_codes' may not be empty.");
        }

        if ((amount_type != AmountType.APPROVED) && (amount_type != AmountType.REQUESTED)) {
            throw new XInvalidInput("Parameter 'amount_type' must be 1 (requested) or 2 (approved).");
        }

        // A null hint means no age limit; zero is allowed, only negative values are rejected.
        if ((max_age_of_trans_hint != null) && (max_age_of_trans_hint >= 0) == false) {
            throw new XInvalidInput("Parameter 'max_age_of_trans_hint' must not be a negative integer.");
        }

        // The limit must be at least 1; it also sizes the result list.
        if (number_trans_to_retrieve <= 0) {
            throw new XInvalidInput("Parameter 'number_trans_to_retrieve' must be a positive integer.");
        }

        // Build CSV message types and response codes.
        // With CSV values, any number of items can be set.     
        StringBuilder msg_types_builder = new StringBuilder();
        // Joined without spaces or a trailing comma, for example 256,257,288,289 for class 1.
        for (int idx = 0; idx < message_types.size(); idx++) {
            msg_types_builder.append(message_types.get(idx));
            if (idx < message_types.size() - 1) {
                msg_types_builder.append(",");
            }
        }
        
        StringBuilder rsp_codes_builder = new StringBuilder();
        for (int idx = 0; idx < response_codes.size(); idx++) {
            rsp_codes_builder.append(response_codes.get(idx));
            if (idx < response_codes.size() - 1) {
                rsp_codes_builder.append(",");
            }
        }

        Connection con = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        JdbcQueryRetryManager retry_manager = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        // The list is created once and cleared on each attempt so that rows from a failed attempt
        // are not kept.
        List<ATranProxy> tran_list = new ArrayList<ATranProxy>(number_trans_to_retrieve);

        while (retry_manager.shouldAttemptProcessing()) {
            // Clear for repeated use as the JDBC process may have failed half way through processing.
            tran_list.clear();

            try {
                con = JdbcManager.getDefaultConnection();
                stmt = con.prepareCall("{call tm_batch_get_trans_with_pan(?,?,?,?,?,?,?,?,?,?,?)}");
    
                // PAN reference. 
                stmt.setString(1, security_manager.getPanReference(pan));
                stmt.setString(2, source_node);
                stmt.setString(3, card_acceptor_id_code);
    
                // Terminal id.
                if (terminal_id != null) {
                    stmt.setString(4, terminal_id);
                } else {
                    // A null terminal id is sent as SQL NULL so the procedure can treat the
                    // terminal as unspecified.
                    stmt.setNull(4, Types.VARCHAR); // Not specified.
                }
    
                stmt.setString(5, msg_types_builder.toString());
                stmt.setString(6, rsp_codes_builder.toString());
    
                // Amount must be optional hence a sql_null is passed in the case of null.
                if (amount != null) {
                    stmt.setDouble(7, amount);
                } else {
                    stmt.setNull(7, Types.DOUBLE);
                }

                stmt.setInt(8, amount_type);
                
                if (max_age_of_trans_hint != null) {
                    stmt.setInt(9, max_age_of_trans_hint);
                } else {
                    stmt.setNull(9, Types.INTEGER);
                }
                stmt.setInt(10, number_trans_to_retrieve);
                stmt.setInt(11, ((search_in_archive) ? 1 : 0));
    
                // The iterator skips to the first real result set, which may not be the first
                // result the procedure returns.
                StatementResultSetIterator stmt_iter = new StatementResultSetIterator(stmt);
                if (stmt_iter.hasMoreResultSets()) {
                    rs = stmt_iter.nextResultSet();
                }

                // Throwing SQLException here sends a missing result set through the retry manager
                // like any other database failure.
                if (rs == null) {
                    throw new SQLException("ResultSet is null after executing stored procedure 'tm_batch_get_trans_with_pan'.");
                }
                
                try {
                    // The loop has no row check of its own; the proxy constructor throws
                    // XExtractTranNotFound when no row is left, and that ends the loop.
                    while (true) {
                        TranExtractProxyImpl tran = new TranExtractProxyImpl(rs, security_manager);
                        tran_list.add(tran);
                    }
                } catch (XExtractTranNotFound ex) {
                    // No action is required when this exception is thrown.
                    // This exception indicates that no more rows are left.
                }

                JdbcManager.commit(con, stmt, rs);
    
            } catch (SQLException sql) {
                // Process the exception.
                retry_manager.handleException(sql);
            } finally {
                JdbcManager.cleanup(con, stmt, rs);
            }
        }

        // No match, whether from an empty result or from failed retries, is reported as an
        // exception, never as an empty list.
        if (tran_list.isEmpty()) {
            throw new XExtractNoMatchingTrans(
                    pan,
                    source_node,
                    card_acceptor_id_code,
                    terminal_id,
                    msg_types_builder.toString(),
                    rsp_codes_builder.toString(),
                    amount,
                    amount_type);
        }

        return tran_list;
    }

    /**
     * Values must match the amount_type the stored procedure expects: 1 requested, 2 approved.
     */
    private static class AmountType {
        private static final int REQUESTED = 1;
        private static final int APPROVED = 2;
    }

    /**
     * ReconGranularity constants.
     */
    public static class ReconGranularity {
        public static final int TERMINAL = 0;
        public static final int CARD_ACCEPTOR = 1;
        public static final int ACQUIRER = 2;
        public static final int SWITCH = 3;

        /**
         * Gets a string representation of the recon granularity.
         *
         * @param recon_granularity
         * @return  A string representation of the recon granularity.
         */
        public static String getString(int recon_granularity) {
            switch (recon_granularity) {
            case ReconGranularity.TERMINAL:
                return "TERMINAL";
            case ReconGranularity.CARD_ACCEPTOR:
                return "CARD_ACCEPTOR";
            case ReconGranularity.ACQUIRER:
                return "ACQUIRER";
            // SWITCH is shown as "NODE", not as its constant name.
            case ReconGranularity.SWITCH:
                return "NODE";
            default:
                // An unknown value is a software failure rather than a default string.
                throw new XSoftwareFailure();
            }
        }
    }

}
