/*
 * Migrates the sensitive columns of tm_trans, and of each numbered tm_trans partition table,
 * through the shared command-line migration utility. The listener overload of doMigration first
 * reads every partition number from tm_tv_partition_info in ascending order. It then sets
 * partition_nr and reruns the base migration once per number, so the overridden getTableName
 * points each pass at a different table. main parses the arguments, validates, then migrates,
 * printing the error and exiting with status 1 on failure.
 */
package belvidor.realtime.apps.tranmgr.datamigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.datamigration.AMigrationListener;
import belvidor.realtime.sdk.datamigration.CmdLineSensitiveDataMigrationUtil;
import belvidor.realtime.sdk.datamigration.XDataMigrationException;
import belvidor.realtime.sdk.datamigration.XInvalidCommandLine;
import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.datamigration.transformer.EncryptedHashtableMessageTransformer;
import belvidor.realtime.sdk.datamigration.transformer.EncryptedPanTransformer;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

public class TransactionSensitiveDataMigrationUtil extends CmdLineSensitiveDataMigrationUtil {

    /**
     * Table selector shared by doMigration and getTableName; zero means the unsuffixed base table,
     * and after the loop it keeps the last partition number.
     */
    private int partition_nr = 0;

    /**
     * Columns and transformers pair by position: pan_encrypted uses the PAN transformer, and both
     * structured_data columns use the hashtable message transformer; rows are keyed by tran_nr.
     */
    protected TransactionSensitiveDataMigrationUtil(String[] args) throws Exception {
        super("tm_trans",
              "tran_nr",
              new String[] { "pan_encrypted", "structured_data_req", "structured_data_rsp" },
              new ATransformer[] { new EncryptedPanTransformer(getSecurityManager()),
                                   new EncryptedHashtableMessageTransformer(getSecurityManager()),
                                   new EncryptedHashtableMessageTransformer(getSecurityManager()) });
    }

    @Override public void doMigration(AMigrationListener[] listeners) throws XDataMigrationException {

        Integer[] partition_nrs = null;
        try {
            // The whole partition list is read before any table is touched, so a SQL failure here
            // aborts before any data is written.
            partition_nrs = getTmTransPartitionNumbers();
        } catch (SQLException e) {
            throw new XDataMigrationException(e);
        }

        // If tm_tv_partition_info has no rows, this loop never runs and this overload migrates no
        // table at all.
        for (int i = 0; i < partition_nrs.length; i++) {
            partition_nr = partition_nrs[i];
            super.doMigration(listeners);
        }
    }

    @Override public String getTableName() {

        // Example: partition_nr 3 gives "tm_trans_3"; zero or a negative number gives plain
        // "tm_trans".
        if (partition_nr > 0) {
            return super.getTableName() + "_" + partition_nr;
        }
        return super.getTableName();
    }

    private Integer[] getTmTransPartitionNumbers() throws SQLException {

        List<Integer> partition_nrs = new ArrayList<Integer>();

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement("SELECT partition_nr FROM tm_tv_partition_info ORDER BY partition_nr ASC");
            rs = stmt.executeQuery();
            while (rs.next()) {
                partition_nrs.add(rs.getInt(1));
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            // Runs whether or not the query or commit failed, so the connection, statement and
            // result set are released on every path.
            JdbcManager.cleanup(cn, stmt, rs);
        }
        return partition_nrs.toArray(new Integer[partition_nrs.size()]);
    }

    public static void main(String[] args) {

        try {
            TransactionSensitiveDataMigrationUtil migrator = new TransactionSensitiveDataMigrationUtil(args);
            migrator.parseCommandLineArgs(args);
            migrator.performPreMigrationValidation();
            migrator.doMigration();
        } catch (XInvalidCommandlineArg xicla) {
            System.out.println(xicla);
            System.exit(1);
        } catch (XInvalidCommandLine xicl) {
            System.out.println(xicl);
            System.exit(1);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            closeSecurityManager();
        }
    }
}
