package belvidor.realtime.sdk.ipc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;

/**
 * Logs PKI exchanges.
 * 
 * Results of an exchange are logged persistently in the 
 * pki_exchange_log table in the database.
 */
class ExchangeLog
{
    /**
     * Dump exchange in the pki_exchange_log table.
     * 
     * @param offered_addr The address from the URL
     * @param resolved_addr The address resolved using DNS
     * @param first_contact Time at which first contact was made.
     * @param start_exchange Time at which data exchange started. May be null.
     * @param end_exchange Time at which data exchange terminated. May be null.
     * @throws SQLException
     */

    static void reportExchange(String logging_entity, byte[] shared_secret, String offered_addr, String resolved_addr, DateTime first_contact, DateTime start_exchange, DateTime end_exchange)
    throws SQLException
    {
        // Null stays null, so the column receives SQL NULL rather than an empty string.
        String secret = null;
        if (shared_secret != null)
        {
            secret = bytesToString(shared_secret);
        }

        Timestamp start = null;
        if (start_exchange != null)
        {
            start = start_exchange.toSqlTimestamp();
        }
        Timestamp end = null;
        if (end_exchange != null)
        {
            end = end_exchange.toSqlTimestamp();
        }

        Connection cn = null;
        PreparedStatement stmt = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();
        
            stmt = cn.prepareStatement("insert into pki_exchange_log(logging_entity,shared_secret,offered_address,resolved_address,first_contact,start_exchange,end_exchange) values(?,?,?,?,?,?,?)");

            stmt.setString(1, logging_entity);
            stmt.setString(2, secret);
            stmt.setString(3, offered_addr);
            stmt.setString(4, resolved_addr);
            // first_contact is required. A null value throws here before the insert runs.
            stmt.setTimestamp(5, first_contact.toSqlTimestamp());
            stmt.setTimestamp(6, start);
            stmt.setTimestamp(7, end);

            stmt.executeUpdate();
            // The commit is explicit. cleanup in the finally block releases the connection and
            // statement even when the insert or commit throws.
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }

    }

    /**
     * Convert bytes to an upper case hex String
     */
    private static String bytesToString(byte[] bytes)
    {
        if (bytes == null || bytes.length == 0)
        {
            return "";
        }
       
        int length = bytes.length;
        StringBuffer hex_str = new StringBuffer(2 * length);
        for(int cur_byte = 0; cur_byte < length; ++cur_byte)
        { 
            // Masking before the shift avoids sign extension on negative bytes. For example,
            // (byte)0xF3 gives a high nibble of 15.
            int hi = (bytes[cur_byte] & 0xF0) >> 4;
            int lo = (bytes[cur_byte] &  0x0F);
            hex_str.append(new Character((char)(hi <=  9 ? '0'+hi : 'A'+hi-10)));
            hex_str.append(new Character((char)(lo <=  9 ? '0'+lo : 'A'+lo-10)));
        }
       
        return hex_str.toString();
    }
}
