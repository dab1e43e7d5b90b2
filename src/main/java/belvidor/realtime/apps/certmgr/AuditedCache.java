package belvidor.realtime.apps.certmgr;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ICollection;

/**
* A collection class which audits future "gets".
*/
class AuditedCache<V> implements ICollection
{
  /**
  * Supported actions that can be audited on a cached value - only gets are supported for the time being
  */
  public static class ActionTypes
  {
    final public static int READ = 3;
  }
  
  /**
  * Installs a new AuditedCache for a particular store. 
  * @param keystore_name
  * @param object_description
  */
  public AuditedCache( String keystore_name, String object_description )
  {
    this.object_description = object_description;
    
    // Strip the full path to the keystore and precede the given prefix.
    int index = keystore_name.lastIndexOf( File.separatorChar );
    // The path is stripped only when a separator is present and is not the last character, so
    // "/opt/ks/belvidor.ks" becomes "(keystore)belvidor.ks" but a name ending in a separator keeps
    // its full text.
    if( index != -1 && index < keystore_name.length() - 1 ) 
      keystore_name =  keystore_name.substring( index + 1 );
    
    this.keystore_name = audit_keystore_prefix + keystore_name;
  }

  /**
  * Return <code>true</code> if the cache contains a value under the given alias
  */
  public boolean containsKey( String alias )
  {
    return hash_map.containsKey( alias );
  }

  /**
  * Cache the given value under the given alias.
  */
  public void put( String alias, V value )
  {
    hash_map.put( alias, value );
  }

  /**
  * Returns the value under the given alias and audits the action.
  */
  public V get( String alias )
  {
    // Every get is audited, including misses; an unknown alias returns null and still writes an
    // audit row.
    V value = hash_map.get( alias );
    String description = "A " + object_description + " was retrieved under the alias: " + alias;
    audit( ActionTypes.READ, description );
    
    return value;
  }

  /**
  * Removes the value under the given alias.
  */
  public void remove( String alias )
  {
    hash_map.remove( alias );
  }

  /**
  * Returns the size of the cache
  */
  public int size()
  {
    return hash_map.size(); 
  }

  /**
  * Returns <code>true</code> if the map is empty.
  */
  public boolean isEmpty()
  {
    return hash_map.isEmpty();
  }

  /**
  * Returns the key set of this map.
  */
  public Set<String> keySet()
  {
    return hash_map.keySet();
  }

  /**
   * Arguments go to the stored call in order: action code, process user, prefixed keystore name,
   * description. An SQLException never reaches the caller, so get still returns its value when
   * auditing fails.
   */
  private void audit( int action, String description )
  {
    try
    {
      Connection cn = null;
      PreparedStatement stmt = null;
      try
      {
        cn = JdbcManager.getDefaultConnection();
        stmt = cn.prepareCall( "{call keystore_at_log(?,?,?,?)}" );
        stmt.setInt( 1, action );
        stmt.setString( 2, user );
        stmt.setString( 3, keystore_name );
        stmt.setString( 4, description );
        stmt.execute();
        JdbcManager.commit( cn, stmt ); 
      }
      finally
      {
        // Runs whether execute or commit throws.
        JdbcManager.cleanup( cn, stmt );
      }
    }
    catch ( SQLException sql_e )
    {
      // The failure to audit is only reported with the event recorder:
      EventRecorder.recordEvent( sql_e );
    }
  }
  
  // the collection
  private HashMap<String,V> hash_map = new HashMap<String,V>();
  
  // the user running this process
  private String user = System.getProperty( "user.name", "Unknown");
  
  private String keystore_name;
  private String object_description;

  /**
   * Prepended to the bare keystore file name in every audit row of this cache.
   */
  private static final String audit_keystore_prefix = "(keystore)";
}
