/*
 * Reads a datasource's partition numbers from the first column of a given table, and rewrites
 * object names by putting those numbers in place of placeholder tokens. getInstance keeps one
 * instance per datasource and table pair in a static map; the constructor reads the numbers once,
 * and getPartitionNumbers reads them again on every call. The static replace methods need no
 * instance: one puts in the raw number for %PARTITION%, the other the number modulo 100 for
 * %CONSTRAINT_PARTITION%.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Holds the name of a table that lists partition numbers, and substitutes those numbers into
 * object names. Instances are cached in a static map keyed by the datasource and table name.
 */
public class PartitionInfo {
    private String partition_info_table = null;
    private String datasource = null;
    private List partition_numbers = null;
    public static final String PARTITION_NUMBER = "%PARTITION%";
    public static final String MOD_PARTITION_NUMBER = "%CONSTRAINT_PARTITION%";
    /**
     * Divisor for the constraint token, so partition 1234 becomes 34 and 7 stays 7.
     */
    private static final int MOD_DIVISOR = 100;
    private static PartitionInfo partition_info = null;
    private static HashMap partition_info_map = null;
    
    public static PartitionInfo getInstance(String datasource, String partition_info_table) throws SQLException
    {
        if (partition_info_map == null)
        {
            partition_info_map = new HashMap();
        }
        // The cache is keyed by the datasource together with the table name, so each datasource
        // gets its own instance.
        List key = Arrays.asList(new Object[] {datasource, partition_info_table});
        // Lists compare by their elements, so a fresh key built from equal strings finds the
        // stored entry.
        partition_info = (PartitionInfo)partition_info_map.get(key);
        if (partition_info == null)
        {
            partition_info = new PartitionInfo(datasource, partition_info_table);
            partition_info_map.put(key, partition_info);
        }
        return partition_info;
    }

    private PartitionInfo(String datasource, String partition_info_table) throws SQLException
    {
        this.partition_info_table = partition_info_table;
        this.datasource = datasource;
        refreshPartitionedTables();
    }
    
    public String getPartitionTableName()
    {
        return partition_info_table;
    }
    
    public List getPartitionNumbers() throws SQLException
    {
        return refreshPartitionedTables();
    }
    
    public List refreshPartitionedTables() throws SQLException
    {
        // A new list replaces the previous one on each call; a list returned earlier keeps its old
        // contents.
        this.partition_numbers = new ArrayList();
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            cn = JdbcManager.getConnection(this.datasource);
            stmt = cn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM " + this.partition_info_table);
            while(rs.next())
            {
                // Only the first column is read, as an int; a SQL NULL there gives 0.
                this.partition_numbers.add(new Integer(rs.getInt(1)));
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return this.partition_numbers;
    }

    public static String replacePartitionNumber(String str)
    {
        // Keeps everything up to and including the last underscore and appends the token, e.g.
        // ORDERS_12 becomes ORDERS_%PARTITION%; with no underscore the index is -1, so the result
        // is the token alone.
        return str.substring(0, str.lastIndexOf("_") + 1) + PARTITION_NUMBER;
    }
    
    public static String replacePartitionWildcard(String str, String partition_nr)
    {
        // replaceAll reads the token as a regular expression, which matches literally since it has
        // no metacharacters; every occurrence is replaced, e.g. T_%PARTITION% with 7 gives T_7.
        return str.replaceAll(PARTITION_NUMBER, partition_nr);
    }
    
    public static String[] replacePartitionWildcard(String[] str, String partition_nr)
    {
        String[] output = new String[str.length];
        for (int i = 0; i < str.length; i++)
        {
            output[i] = replacePartitionWildcard(str[i], partition_nr);
        }
        return output;
    }

    public static String replaceConstraintPartitionWildcard(String str, String partition_nr)
    {
        // A non-numeric partition_nr throws NumberFormatException; a negative number keeps its
        // sign after %, e.g. -5 gives -5.
        int partition_nr_i = Integer.parseInt(partition_nr);
        int mod = partition_nr_i % MOD_DIVISOR;
        return str.replaceAll(MOD_PARTITION_NUMBER, Integer.toString(mod));
    }
    
    public static String[] replaceConstraintPartitionWildcard(String[] str, String partition_nr)
    {
        String[] output = new String[str.length];
        for (int i = 0; i < str.length; i++)
        {
            output[i] = replaceConstraintPartitionWildcard(str[i], partition_nr);
        }
        return output;
    }
}
