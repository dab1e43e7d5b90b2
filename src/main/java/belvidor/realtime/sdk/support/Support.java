package belvidor.realtime.sdk.support;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKvpIbm;
import belvidor.realtime.sdk.crypto.DesKvpVisaGroup;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyUnknown;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.LegacySupportFramework;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Support team functionality.
 * 
 * @deprecated Support in applications based on the Belvidor Realtime SDK has been redesigned
 * and this class should no longer be used. Please see the EventRecorder class for the
 * recommended way of logging Support events.
 */
@Deprecated
public final class Support
{
    public static final String  BelvidorSdkInterface         = "BelvidorSdk";

    public static class Severity
    {
        public static final byte CRITICAL                 = 1;
        public static final byte SUSPECT                  = 2;
        public static final byte INFO                     = 0;

        Severity()
        {
        }
    }

    public static class VerifyCardResult
    {
        public static final byte SUCCESS                  = 0;
        public static final byte INVALID_CARD             = 1;
        public static final byte INVALID_PIN              = 2;

        VerifyCardResult()
        {
        }
    }

    public static class PinMethod
    {
        public static final byte NO_PIN                   = 0;
        public static final byte PIN_IN_CLEAR             = 1;
        public static final byte ENCRYPTED_PIN            = 2;

        PinMethod()
        {
        }
    }
    
    /**
     * These event ids are negative, and logEvent uses a negative id to recognise SDK events. Other
     * event ids must stay non-negative, or their interface name is replaced.
     */
    public static class BelvidorSdkEvent
    {
        /** Connected to transaction manager. */
        public static final byte CONNECTED_TO_TRANMANAGER           = -1;
        /** Disconnected from transaction manager. */
        public static final byte DISCONNECTED_FROM_TRANMANAGER      = -2;
        /** Connected to remote node. */
        public static final byte CONNECTED_TO_REMOTE_NODE           = -3;
        /** Disconnected from remote node.  */
        public static final byte DISCONNECTED_FROM_REMOTE_NODE      = -4;

        BelvidorSdkEvent()
        {
        }
    }

    /**
     * Event categories.
     */
    public static class EventCategory
    {
        /** General event category.  */
        public static final byte GENERAL                = 0;
        /** Security event category.  */
        public static final byte SECURITY               = 1;
        /** Media replenishment event.  */
        public static final byte MEDIA_REPLENISHMENT    = 2;
        /** Supplies replenishment event.  */
        public static final byte SUPPLIES_REPLENISHMENT = 3;

        EventCategory()
        {
        }
    }
    
    /**
     * Message parameter details.
     */
    public static class MessageParams
    {
        /** The maximum number of message parameters supported.  */
        public static final byte MAX_NUMBER_PARAMETERS = 100;
    }

    /*
     * ################################ PRIVATE METHODS ################################
     */
    
    /**
     * Generate callable Statement.
     * 
     * @param cn 
     *      The connection.
     * @param stored_proc_name 
     *      The name of the stored procedure.
     * @param return_wanted 
     *      Indicates if a return value is wanted.
     * @param num_params 
     *      The number of parameters.
     * @return
     *      The callable statement based on specified parameters.
     * @throws SQLException
     */
    private static CallableStatement genPrepStatement(  Connection cn, String stored_proc_name,
                                                        boolean return_wanted, int num_params  ) 
        throws SQLException
    {
        // Capacity is an estimate: each parameter after the first adds ",?" (two characters). For
        // example, 3 parameters with a return value give "{?=call name(?,?,?)}".
        StringBuffer stmt = new StringBuffer( 50 + (num_params*2) );
        if ( return_wanted )
            stmt.append( "{?=call " );
        else
            stmt.append( "{call " );
        stmt.append( stored_proc_name );
        // With zero or negative parameter counts no parentheses are written, giving "{call name}".
        if ( num_params > 0 )
        {
            stmt.append( "(?" );
            // The loop starts at 1 because the first marker was appended with the opening
            // parenthesis.
            for ( int i = 1; i < num_params; i++ )
                stmt.append( ",?" );
            stmt.append( ")" );
        }
        stmt.append( "}" );
        return( cn.prepareCall( stmt.toString() ) );
    }
    
    /**
     * Replaces the substitution variables in a message with the details and parameters of a logged event.
     * @param event_nr 
     *                 The number of the event of interest.
     * @param message
     *                 The message containing the substitution variables.
     * @return
     *                 The message with the substitution variables replaced.
     * @throws SQLException
     */
    static String populateSubstitutionVariables(int event_nr, String message) throws SQLException
    {
        java.sql.Connection cn        = null;
        java.sql.PreparedStatement stmt      = null;
        java.sql.ResultSet         rs        = null;
        String qry  = null;
        String result = message;
        
        try
        {
            qry =   
                    "select interface, entity " +
                    "from support_event_log " + 
                    "where event_nr=" + event_nr
                    ;
            cn = JdbcManager.getDefaultConnection(); 
            stmt = cn.prepareStatement(qry);
            rs = stmt.executeQuery();
            // The line separator is substituted before the row check, so "%n" is replaced even
            // when no event row exists. replaceAll treats "%n" as a regular expression, which
            // matches it literally. A null message throws NullPointerException here, after the
            // query has run.
            result = message.replaceAll("%n", java.lang.System.getProperty("line.separator"));
            if (rs.next())
            {
                // Null interface or entity columns become empty strings rather than the text
                // "null".
                result = result.replace("%i", (rs.getString(1) == null) ? "" : rs.getString(1));
                result = result.replace("%e", (rs.getString(2) == null) ? "" : rs.getString(2));
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            // Each query uses its own connection. The variables are cleared so the second query
            // starts from a fresh connection and statement.
            JdbcManager.cleanup(cn, stmt, rs); cn = null; stmt = null; rs = null;
        }
        
        try
        {
            qry =   
                    "select msg_param_nr, msg_param_value " +
                    "from support_event_log_params " + 
                    "where event_nr=" + event_nr
                    ;
            cn = JdbcManager.getDefaultConnection(); 
            stmt = cn.prepareStatement(qry);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                int num = rs.getInt(1);
                // Only parameter numbers 1 to 100 are substituted, matching
                // MessageParams.MAX_NUMBER_PARAMETERS. Rows with other numbers are ignored.
                if ((num > 0) && (num <= 100)) result = result.replace("%"+num, rs.getString(2));
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs); cn = null; stmt = null; rs = null;
        }
        
        return(result);
    }

    /**
     * Log an event.
     * 
     * @param application_name 
     *              The name of the application being run
     * @param interface_name 
     *              The name of the calling interface.
     * @param event_id 
     *              The event ID being logged.
     * @param msg_params 
     *              Optional message parameters.
     * @param entity 
     *              The name of the entity for which the event is logged.
     * @param team_id 
     *              The ID of the team to which the event applies.
     * @return the corresponding event severity integer
     * @throws SQLException
     *              If there is a DB error while trying to  log the event
     * @throws XSupportConfigError
     *              If no severity can be found for the specified event
     * @deprecated Support in applications based on the Belvidor Realtime SDK has been redesigned
     * and this class should no longer be used. Please see the EventRecorder class for the
     * recommended way of logging Support events.
     */
    @Deprecated
    public static int logEvent( String application_name, String interface_name, int event_id,
                                String[] msg_params, String entity, int team_id  ) 
        throws SQLException, XSupportConfigError
    {
        java.sql.Connection          cn     = null;
        java.sql.CallableStatement   stmt   = null;
        int                          severity = -1;
        long                         new_event_nr = -1;

        // If empty params
        if ( msg_params == null )
            msg_params = new String[0];

        // For every 10 initial parameters we will have one more block
        int padded_params_length    = (msg_params.length / 10);
        // If there is a remainder we will need one more block
        if ( msg_params.length == 0 || (msg_params.length % 10) > 0 )
            padded_params_length++;

        // The block count is kept before the slot count is multiplied by ten. Each block carries
        // ten message parameters and at least one block is always sent: 0 or 3 parameters give 1
        // block (10 slots), 10 give 1, 11 give 2 (20 slots), 25 give 3 (30 slots).
        int blocks_left = padded_params_length;

        java.sql.CallableStatement[] block_stmt = new java.sql.CallableStatement[padded_params_length];

        // We will need 10 parameter slots per block
        padded_params_length *= 10;

        // Slots past the caller's parameters stay null, so a partly filled block sends nulls in
        // its unused positions.
        String[] padded_msg_params = new String[padded_params_length];

        int i;
        for ( i=0; i < msg_params.length; i++ )
            padded_msg_params[i] = msg_params[i];

        JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        while ( r_mgr.shouldAttemptProcessing() )
        {
            try
            {
                // Each attempt gets a new connection and re-sends every block from the first, so a
                // retry after a partial failure calls sf_supp_evt_log again.
                cn = JdbcManager.getDefaultConnection();

                // The 23 positions, in order, are: interface, event id, message parameters 1 to
                // 10, entity, team id, three -1 placeholders, the application name twice, another
                // -1, the event number and severity outputs, and the additional-info bytes.
                // Reordering any set call breaks this mapping.
                stmt = genPrepStatement( cn, "sf_supp_evt_log", false, 23);

                // The first statement is kept in the array so the commit and cleanup loops treat
                // it like every later block.
                block_stmt[0] = stmt;

                // Set input parameters
                stmt.setString(1, interface_name);
                stmt.setInt(2, event_id);

                // The first block always binds ten values through setString, nulls included, even
                // when fewer parameters were passed.
                for ( i=0; i < 10; i++ )
                    stmt.setString(3+i, padded_msg_params[i]);

                stmt.setString(13, entity);
                stmt.setInt(14, team_id);
                
                stmt.setInt(15, -1);                   // No severity given
                stmt.setInt(16, -1);                   // No category given
                
                stmt.setInt(17, -1);                   // No action succeeded given
                stmt.setString(18, application_name);
                stmt.setString(19, application_name);
                stmt.setInt(20, -1);

                // Register output parameters
                stmt.registerOutParameter(21, java.sql.Types.BIGINT);
                stmt.registerOutParameter(22, java.sql.Types.INTEGER);
                stmt.setBytes(23, null);              // No additional info
                stmt.execute();

                // The generated event number must be read before any further block is sent,
                // because each extra block is attached to it.
                new_event_nr = stmt.getLong(21);
                severity     = stmt.getInt(22);

                // A negative severity means no severity is configured for this interface and event
                // id. This XSupportConfigError is not an SQLException, so it leaves the retry loop
                // at once. The finally block still releases the statements, and nothing has been
                // committed by then.
                if ( severity < 0 )
                    throw new XSupportConfigError(interface_name, event_id);

                // Process remaining param blocks (if any)
                int offset = 11;
                // Extra blocks start at parameter number 11 and advance by ten (11, 21, 31).
                // Offset is 1-based, so block i reads array slots offset-1 to offset+8, for
                // example slots 10 to 19 for the second block. With a single block this loop sends
                // nothing.
                for ( i=1; i < blocks_left; i++ )
                {
                    stmt = genPrepStatement( cn, "sf_supp_evt_log_add_params", false, 12);
                    block_stmt[i] = stmt;

                    stmt.setLong(1, new_event_nr);
                    stmt.setInt(2, offset);
                    for ( int j=0; j < 10; j++ )
                    {
                        // Unlike the first block, unused slots here are bound with an explicit
                        // VARCHAR null.
                        if ( padded_msg_params[j+(offset-1)] != null )
                            stmt.setString(3+j, padded_msg_params[j+(offset-1)]);
                        else
                            stmt.setNull(3+j, java.sql.Types.VARCHAR);
                    }

                    stmt.execute();

                    offset += 10;
                }
                // Commit updates/inserts
                for ( i=0; i < block_stmt.length; i++ )
                    JdbcManager.commit(cn, block_stmt[i]);
            }
            catch ( SQLException sqle ) { r_mgr.handleException(sqle); continue; }
            finally
            {
                // Statements not prepared in an attempt stay null and are skipped. Cleanup runs
                // for every prepared block, whether the attempt succeeded or failed.
                for ( i=0; i < block_stmt.length; i++ )
                    if ( block_stmt[i] != null )
                        JdbcManager.cleanup(cn, block_stmt[i]);
                cn = null; stmt = null;
            }
        }
        
        // Record event
        AEventRecord event = new LegacySupportEvent(entity, interface_name, event_id, msg_params);
        // The EventRecorder copy is made only after the database loop. It carries the caller's
        // parameters without padding, or an empty array when null was passed.
        EventRecorder.recordEvent(event);
        
        return( severity );
    }

    /**
     * Log an event.
     * 
     * @param application_name 
     *              The name of the application being run
     * @param interface_name 
     *              The name of the calling interface.
     * @param event_id 
     *              The event ID being logged.
     * @param msg_param_1 
     *              Optional message parameter 1.
     * @param msg_param_2 
     *              Optional message parameter 2.
     * @param msg_param_3 
     *              Optional message parameter 3.
     * @param entity 
     *              The name of the entity for which the event is logged.
     * @param team_id 
     *              The ID of the team to which the event applies.
     * @return the corresponding event severity integer
     * @throws SQLException
     *              If there is a DB error while trying to  log the event
     * @throws XSupportConfigError
     *              If no severity can be found for the specified event
     * @deprecated Support in applications based on the Belvidor Realtime SDK has been redesigned
     * and this class should no longer be used. Please see the EventRecorder class for the
     * recommended way of logging Support events.
     */
    @Deprecated
    public static int logEvent( String application_name, String interface_name, int event_id,
                                String msg_param_1, String msg_param_2, String msg_param_3, 
                                String entity, int team_id  ) 
        throws SQLException, XSupportConfigError
    {
        // There are always three slots, possibly null, so this path sends exactly one block.
        String[] msg_params = new String[] {msg_param_1, msg_param_2, msg_param_3 };

        return( logEvent( application_name, interface_name, event_id, msg_params, entity, team_id) );
    }

    /**
     * Log an event.
     * 
     * @param interface_name 
     *              The name of the calling interface.
     * @param event_id 
     *              The event ID being logged.
     * @param msg_param_1 
     *              Optional message parameter 1.
     * @param msg_param_2 
     *              Optional message parameter 2.
     * @param msg_param_3 
     *              Optional message parameter 3.
     * @param entity 
     *              The name of the entity for which the event is logged.
     * @param team_id 
     *              The ID of the team to which the event applies.
     * @return the corresponding event severity integer
     * @throws SQLException
     *              If there is a DB error while trying to  log the event
     * @throws XSupportConfigError
     *              If no severity can be found for the specified event
     * @deprecated Support in applications based on the Belvidor Realtime SDK has been redesigned
     * and this class should no longer be used. Please see the EventRecorder class for the
     * recommended way of logging Support events.
     */
    @Deprecated
    public static int logEvent( String interface_name, int event_id,
                                String msg_param_1, String msg_param_2, String msg_param_3, 
                                String entity, int team_id  ) 
        throws SQLException, XSupportConfigError
    {
        // When no application name is set, the interface name stands in for it.
        String   application_name = App.getName();
        if ( application_name == null )
            application_name = interface_name;

        // If a belvidor psdk event
        if ( event_id < 0 )
            interface_name = "RealtimeSDK";

        // By this point any negative event id has had its interface replaced by "RealtimeSDK",
        // while the application name was taken from the original interface.
        return( logEvent(application_name, interface_name, event_id, msg_param_1, msg_param_2, 
                         msg_param_3, entity, team_id) );
    }
    
    /**
     * Respond to an existing event.
     * 
     * @param event_nr 
     *                  The number of the event being responded to.
     * @param close_event 
     *                  Indicates if the event should be closed.
     * @param operator 
     *                  The operator who performed the response.
     * @param additional_info 
     *                  The description of the response.
     * @return 
     *                  True if successful.
     * @throws SQLException
     *                  If there is a DB error while trying to  perform the response.
     * @deprecated Support in applications based on the Belvidor Realtime SDK has been redesigned
     * and this class should no longer be used. Please see the EventRecorder class for the
     * recommended way of logging Support events.
     */
    @Deprecated
    public static boolean respondToEvent( long event_nr, boolean close_event,
                                          String operator, String additional_info ) 
        throws SQLException
    {
        java.sql.Connection          cn     = null;
        java.sql.CallableStatement   stmt   = null;

        // If empty params
        if ( operator == null || additional_info == null )
            return( false );

        // This line is reached only when operator and additional_info are both non-null. A null in
        // either returns false without touching the database.
        JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        while ( r_mgr.shouldAttemptProcessing() )
        {
            try
            {
                cn = JdbcManager.getDefaultConnection();

                stmt = genPrepStatement( cn, "sf_supp_respond_to_evt", false, 4);

                // Set input parameters
                stmt.setLong(1, event_nr);
                // The close flag is passed as the integer 1 or 0.
                stmt.setInt(2, (close_event? 1: 0));
                stmt.setString(3, operator );
                stmt.setString(4, additional_info );

                stmt.execute();

                JdbcManager.commit(cn, stmt);
            }
            catch ( SQLException sqle ) { r_mgr.handleException(sqle); continue; }
            finally
            {
                JdbcManager.cleanup( cn, stmt ); cn = null; stmt = null;
            }
        }
        
        // Record event
        AEventRecord event = new LegacySupportEvent(null, null, 0, null);
        // The recorded event carries no entity, interface, id or parameters, so at most an
        // application context is attached.
        EventRecorder.recordEvent(event);

        return( true );
    }


    /**
     * Closes all opened and in progress events matching specified criteria
     * 
     * @param interface_name 
     *                  The name of the interface.
     * @param entity 
     *                  The name of the entity.
     * @param operator 
     *                  The operator who performed the action.
     * @return 
     *                  True if successful
     * @throws SQLException
     *                  If there is a DB error
     * @deprecated Support in applications based on the Belvidor Realtime SDK has been redesigned
     * and this class should no longer be used. Please see the EventRecorder class for the
     * recommended way of logging Support events.
     */
    @Deprecated
    public static boolean closeEvents( String interface_name, String entity, String operator ) 
        throws SQLException
    {
        java.sql.Connection          cn     = null;
        java.sql.CallableStatement   stmt   = null;

        if (interface_name == null || entity == null || operator == null)
        {
            return(false);
        }
        JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        while ( r_mgr.shouldAttemptProcessing() )
        {
            try
            {
                cn = JdbcManager.getDefaultConnection();
                // Auto-commit is switched on before the call, and the commit is still made
                // afterwards through JdbcManager.
                cn.setAutoCommit(true);
                stmt = genPrepStatement( cn, "sf_supp_close_evts", false, 4);

                // Set input parameters
                stmt.setString(1, interface_name);
                stmt.setString(2, entity);
                stmt.setString(3, operator );
                // The fourth argument is always an SQL NULL integer.
                stmt.setNull(4, java.sql.Types.INTEGER);

                stmt.execute();

                JdbcManager.commit(cn, stmt);
            }
            catch ( SQLException sqle ) { r_mgr.handleException(sqle); continue; }
            finally
            {
                JdbcManager.cleanup( cn, stmt ); cn = null; stmt = null;
            }
        }
        
        // Record event
        AEventRecord event = new LegacySupportEvent(entity, interface_name, 0, null);
        EventRecorder.recordEvent(event);

        return( true );
    }
    
    /**
     * Closes all opened and in progress events matching specified criteria
     * 
     * @param interface_name 
     *                  The name of the interface.
     * @param entity 
     *                  The name of the entity.
     * @param event_id 
     *                  Id of the event that we want to close
     * @throws SQLException
     *                  If there is a DB error
     * @deprecated Support in applications based on the Belvidor Realtime SDK has been redesigned
     * and this class should no longer be used. Please see the EventRecorder class for the
     * recommended way of logging Support events.
     */
    @Deprecated
    public static void closeEvents( String interface_name, String entity, int event_id ) 
        throws SQLException
    {
        java.sql.Connection          cn     = null;
        java.sql.CallableStatement   stmt   = null;

        if (interface_name == null || entity == null)
        {
            return;
        }
        JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        while ( r_mgr.shouldAttemptProcessing() )
        {
            try
            {
                cn = JdbcManager.getDefaultConnection();
                cn.setAutoCommit(true);
                // Arguments here are ordered interface, event id, entity, which differs from
                // sf_supp_close_evts.
                stmt = genPrepStatement( cn, "sf_supp_close_entity_evts", false, 3);

                // Set input parameters
                stmt.setString(1, interface_name);
                stmt.setInt(2, event_id );
                stmt.setString(3, entity);

                stmt.execute();

                JdbcManager.commit(cn, stmt);
            }
            catch ( SQLException sqle ) { r_mgr.handleException(sqle); continue; }
            finally
            {
                JdbcManager.cleanup( cn, stmt ); cn = null; stmt = null;
            }
        }
        
        // Record event
        AEventRecord event = new LegacySupportEvent(entity, interface_name, event_id, null);
        EventRecorder.recordEvent(event);
    }

    public static int verifyCard(   DesKwp src_key,
                                    String  pan,
                                    String  pin,
                                    int     team_id
                                )
        throws XInputParameterError, XCryptoCommsFailure, XSoftwareFailure, XBelvidor, SQLException
    {
        java.sql.Connection stmt_conn = null;
        java.sql.CallableStatement stmt     = null;

        int     pin_method            =-1;
        String  pin_data              =null;
        String  verify_pin_key_name   =null;
        int     verify_pin_key_index  =0;
        // INVALID_CARD is the result on every path that sets nothing else: team id 0, null PAN, no
        // PIN method found, an unrecognised method, or an encrypted PIN with no source key.
        int     return_code           =VerifyCardResult.INVALID_CARD;

        // Validate input parameters
        if (team_id == 0 || pan == null)
            return(return_code);

        JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
        while ( r_mgr.shouldAttemptProcessing() )
        {
            try
            {
                stmt_conn = JdbcManager.getDefaultConnection();
                stmt = genPrepStatement( stmt_conn, "sf_supp_get_pin_details", false, 6);

                // Set input parameters
                stmt.setInt(1, team_id);
                stmt.setString(2, pan );

                // Set output parameters
                stmt.registerOutParameter(3, java.sql.Types.INTEGER);
                stmt.registerOutParameter(4, java.sql.Types.VARCHAR);
                stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
                stmt.registerOutParameter(6, java.sql.Types.VARCHAR);

                stmt.execute();

                // Get PIN details
                pin_method = stmt.getInt  ( 3 );
                // A NULL PIN method leaves the other outputs unread and later falls through the
                // switch, so the result stays INVALID_CARD.
                if ( stmt.wasNull() == true )
                    pin_method = -1;
                else
                {
                    pin_data                    = stmt.getString(4);
                    verify_pin_key_name         = stmt.getString(5);
                    // A null index gives 0. Text that is not an integer raises XInvalidData, which
                    // is not an SQLException and so is not retried.
                    verify_pin_key_index        = getPinKeyIndex(stmt.getString(6), verify_pin_key_name);
                }

                JdbcManager.commit(stmt_conn, stmt);
            }
            catch ( SQLException sqle ) { r_mgr.handleException(sqle); continue; }
            finally
            {
                JdbcManager.cleanup( stmt_conn, stmt ); stmt_conn = null; stmt = null;
            }
        }

        // Now, process based on PIN method
        switch( pin_method )
        {
            case PinMethod.NO_PIN:
                return_code = VerifyCardResult.SUCCESS;
                break;

            // The supplied PIN is compared exactly with the stored value. pin must be non-null
            // here, or equals throws NullPointerException.
            case PinMethod.PIN_IN_CLEAR: // For now only accept it if in clear PIN is provided
                if ( pin.equals(pin_data) )
                    return_code = VerifyCardResult.SUCCESS;

                else
                    return_code = VerifyCardResult.INVALID_PIN;
                break;

            case PinMethod.ENCRYPTED_PIN:
                // Without a source key the result stays INVALID_CARD.
                if ( src_key != null )
                {
                    CryptoCfgManager crypto_manager = CryptoManager.getStaticConfiguration();
                    // The working key is looked up by the source key's name in the static crypto
                    // configuration.
                    DesKwp kwp = crypto_manager.getKwp( src_key.getName() );

                    // Determine the PIN vendor (currently only IBM & Visa generic are supported)
                    DesKeyContents  contents = null;
                    // An unknown key name is ignored here, which leaves contents null so the Visa
                    // branch is taken.
                    try { contents = new DesKeyContents(verify_pin_key_name); } catch ( XKeyUnknown ku )   { ; }
                    // Only a key with an IBM PIN scheme name uses the IBM verifier. Every other
                    // key, including unrecognised ones, goes to the Visa group verifier, which
                    // also takes the key index.
                    if ( contents != null && contents.getIbmPinSchemeName() != null )    // IBM
                    {
                        DesKvpIbm kvp_ibm = crypto_manager.getKvpIbm( verify_pin_key_name );
                        if ( kvp_ibm.verifyPin( pin, kwp, pan, pin_data ) == true )
                            return_code = VerifyCardResult.SUCCESS;
                        else
                            return_code = VerifyCardResult.INVALID_PIN;
                    }
                    else
                    {
                        DesKvpVisaGroup kvp_visa = crypto_manager.getKvpVisaGroup( verify_pin_key_name );
                        if ( kvp_visa.verifyPin( verify_pin_key_index, pan, pin_data, pin, kwp ) == true )
                            return_code = VerifyCardResult.SUCCESS;
                        else
                            return_code = VerifyCardResult.INVALID_PIN;
                    }
                }
                break;
        }

        return( return_code );
    }

    private static int getPinKeyIndex(      String  index_string,
                                            String  key_name     
                                     )
    throws XInvalidData
    {
        // Any text that parses as an int is returned unchanged. Only non-numeric text raises
        // XInvalidData.
        int     index = 0;

        if ( index_string != null )
        {
            try       { index = Integer.parseInt( index_string ); }
            catch ( NumberFormatException nfe )
            {
                throw new XInvalidData( key_name, "KVP index", "index (" + index_string + 
                                        ") is not a number between 0 and 6", "verify PIN" );
            }
        }
        return( index );
    }

    /**
     * A wrapper class for a Support event recorded using the EventRecorder class. This
     * event is recorded when a Support event is recorded using one of the deprecated Support 
     * methods.
     */
    private static class LegacySupportEvent extends AEventRecord
    {
        private LegacySupportEvent(String entity, String interface_name, int sp_event_id,
                                    String[] msg_params)
        {
            // Every legacy event is recorded under this fixed id and the LegacySupportFramework
            // category. The caller's event id and message parameters are passed alongside.
            super(1073741847, 
                  interface_name,
                  sp_event_id, 
                  (new ACategory[] { LegacySupportFramework.getInstance() }),
                  null,
                  msg_params,
                  null,
                  null,
                  null,
                  null);
            
            // Entity and application contexts are added only when their values are non-null.
            if (entity != null)
            {
                this.addContext(new EntityContext(entity));
            }
            String app_name = App.getName();
            if (app_name != null)
            {
                this.addContext(new ApplicationContext(app_name));
            }
        }
    }
}
