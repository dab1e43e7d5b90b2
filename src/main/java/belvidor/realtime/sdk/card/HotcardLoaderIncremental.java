/*
 * Configures the generic IncrementalLoader for one table: six quoted fields from the Hotcards file
 * map to tm_hotcards columns, keyed on pan and seq_nr. The per-table arrays are parallel and
 * indexed by table, then field. When PAN protection is on, field 0 is marked for encryption, and
 * encryptField prefixes the encrypted PAN with E. handleHotcards processes table index 0, so the
 * caller must set the location and institution first.
 */
package belvidor.realtime.sdk.card;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;

/**
 * Implementation of incremental load of Hotcards.
 */
public class HotcardLoaderIncremental extends IncrementalLoader
{
    /**
     * Index of tm_hotcards in every per-table array below; it is the only table configured.
     */
    private int TM_HOTCARDS = 0;    // table indices
    private static final String NIL_SEQ_NR = "NIL";
    private boolean should_protect_hotcard_pans = true;
    
    public HotcardLoaderIncremental() throws Exception
    {
        // Reads the PAN protection setting from SystemProperties, as HotcardLoader does when it
        // passes the flag explicitly.
        this(SystemProperties.shouldProtectHotcardPans());
    }
    
    public HotcardLoaderIncremental(boolean should_protect_hotcard_pans) throws Exception
    {
        super("HotCards", should_protect_hotcard_pans);
        
        this.should_protect_hotcard_pans = should_protect_hotcard_pans;
        
        if ( this.should_protect_hotcard_pans )
        {
            // ENCRYPTED_FIELDS is assigned only when protection is on; otherwise it keeps whatever
            // value the base class gave it.
            ENCRYPTED_FIELDS = new int[][] {{0}};
        }
        
        FIELD_COUNT      = new int[] {6};
        TABLE_NAME       = new String[] {"tm_hotcards"};
        FILE_NAME        = new String[] {"Hotcards"};
        FIELD_QUOTES     = new boolean[][] {{true,true,true,true,true,true}};
        DEPENDENCIES     = new int[][] {{0}};
        
        FIELD_NAMES      = new String[][] {{"pan","rsp_code","auth_id_rsp","seq_nr",  "tel_nr",             "last_used"}};
        FIELD_TYPES      = new FieldDefinition[][]
        {
            {new FieldDefinition(Types.VARCHAR),
             new FieldDefinition(Types.CHAR),
             new FieldDefinition(Types.CHAR),
             new FieldDefinition(Types.CHAR)
             {
                 // The one-argument form binds at position 4, seq_nr's one-based position among
                 // the six fields.
                 public boolean bindParameter(String param, PreparedStatement stmt) throws SQLException 
                 { return bindParameter(4, param, stmt); }
                 
                 public boolean bindParameter(int index, String param, PreparedStatement stmt) throws SQLException
                 {
                     String seq_nr = param;
                     
                     // if seq_nr is null or blank then use the default "NIL"
                     if (seq_nr == null || seq_nr.length() == 0)
                         seq_nr = NIL_SEQ_NR;
                     
                     stmt.setString(index, seq_nr);
                     
                     return true;
                 }
                 
                 public boolean isNullable() { return false; }   
             },
                 
             new FieldDefinition(Types.VARCHAR),
             new FieldDefinition(Types.TIMESTAMP)
             {
                 public boolean bindParameter(String param, PreparedStatement stmt) throws SQLException 
                 { return bindParameter(6, param, stmt); }
                 
                 public boolean bindParameter(int index, String param, PreparedStatement stmt) throws SQLException
                 {
                     // A missing last_used value is stored as the current time of the load.
                     if (param == null)
                     {
                         stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
                         return true;
                     }
                     
                     // first parse server Date format into java Date
                     DateFormat df = new SimpleDateFormat("yyyyMMdd");
                     Date date = null;
                     try
                     {
                         // A value such as one in yyyyMMdd form becomes midnight of that day in
                         // the default time zone; text that cannot be parsed throws a
                         // RuntimeException that wraps the ParseException.
                         date = df.parse(param);
                     }
                     catch(ParseException e)
                     {
                         throw new RuntimeException(e);
                     }
                     
                     stmt.setTimestamp(index, new Timestamp(date.getTime()));
                     return true;
                 }
             }
             }
        };
        // Fields 0 and 3 are pan and seq_nr, which together identify a row.
        PRIMARY_KEYS     = new int[][] {{0, 3}};
    }

    public boolean handleHotcards() throws Exception
    {
        return handleTable(TM_HOTCARDS);
    }
    
    protected String encryptField(int table, int encrypted_field, String field_value) throws XEncryptionKeyError
    {
        // The field is matched by name, ignoring case, so only the pan column gets the E-prefixed
        // encryption from the security manager; every other field uses the base class handling.
        if ( FIELD_NAMES[table][encrypted_field].equalsIgnoreCase("pan") )
        {
            return "E" + getSecurityManager().encryptPan(field_value);
        }
        else 
        {
            return super.encryptField(table, encrypted_field, field_value);
        }
    }

}
