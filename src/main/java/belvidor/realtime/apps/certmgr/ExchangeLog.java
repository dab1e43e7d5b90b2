/*
 * Records one key-exchange attempt as a row in pki_exchange_log. The optional shared secret
 * becomes uppercase hex through bytesToString, and the optional start and end times become SQL
 * timestamps; a null input is stored as SQL null.
 */
package belvidor.realtime.apps.certmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;

/**
* Logs client key exchange attempts, with the time of first contact and 
* the start and end of the exchange. If a shared secret is given, it is 
* logged alongside as a hex string. 
*/
class ExchangeLog
{
  /**
   * Any SQLException reaches the caller, and cleanup runs in the finally block whether the insert
   * succeeds or fails.
   */
  static void reportExchange( String logging_entity,
                              byte[] shared_secret,
                              String offered_addr,
                              String resolved_addr,
                              DateTime first_contact,
                              DateTime start_exchange,
                              DateTime end_exchange ) throws SQLException
  {
    String secret = null;
    if( shared_secret != null ) 
      secret = bytesToString( shared_secret );
  
    Timestamp start = null;
    if( start_exchange != null )  
      start = start_exchange.toSqlTimestamp();
    
    Timestamp end = null;
    if( end_exchange != null ) 
      end = end_exchange.toSqlTimestamp();
    
    Connection cn = null;
    PreparedStatement stmt = null;
    try
    {
      cn = JdbcManager.getDefaultConnection();
      stmt = cn.prepareStatement( "insert into pki_exchange_log(" +
                                  "logging_entity,shared_secret," +
                                  "offered_address,resolved_address," +
                                  "first_contact,start_exchange," +
                                  "end_exchange" +
                                  ") values(?,?,?,?,?,?,?)" );

      stmt.setString( 1, logging_entity );
      stmt.setString( 2, secret );
      stmt.setString( 3, offered_addr );
      stmt.setString( 4, resolved_addr );
      // Unlike the other times, first_contact is read without a null check, so callers must always
      // supply it.
      stmt.setTimestamp( 5, first_contact.toSqlTimestamp() );
      stmt.setTimestamp( 6, start );
      stmt.setTimestamp( 7, end );
      
      stmt.executeUpdate();
      // The commit comes after executeUpdate, so a failed insert is never committed.
      JdbcManager.commit( cn, stmt );
    }
    finally
    {
      JdbcManager.cleanup( cn, stmt );
    }    
  }

  /**
   * Returns a byte array as a hexadecimal String.
   * 
   * @return the bytes as a string 
   */
  public static String bytesToString( byte[] bytes )
  {
    // Null and empty arrays both yield "", so an empty secret is logged as "" while a null secret
    // stays SQL null.
    if( bytes == null || bytes.length == 0 )
      return "";

    int length = bytes.length;
    StringBuffer hex_str = new StringBuffer( 2 * length );

    for ( int cur_byte = 0; cur_byte < length; ++cur_byte )
    {
      // Masking with 0xF0 before the shift discards sign extension: byte 0xAF (-81) gives hi 10
      // and lo 15.
      int hi = ( bytes[cur_byte] & 0xF0 ) >> 4;
      int lo = ( bytes[cur_byte] & 0x0F );

      // Nibbles 0-9 map to '0'-'9' and 10-15 to 'A'-'F', so 0xAF becomes "AF" and the output is
      // twice the input length.
      hex_str.append( new Character( ( char )( ( hi <= 9 ) ? '0' + hi : 'A' + hi - 10 ) ) );
      hex_str.append( new Character( ( char )( ( lo <= 9 ) ? '0' + lo : 'A' + lo - 10 ) ) );
    }

    return hex_str.toString();
  }
}
