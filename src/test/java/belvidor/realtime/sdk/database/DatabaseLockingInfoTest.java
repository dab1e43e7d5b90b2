package belvidor.realtime.sdk.database;

import static belvidor.realtime.sdk.util.ToolRun.copyHome;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * DatabaseLockingInfo, run as its user runs it: it writes the sessions, the locks and the running
 * statements of the database (util_get_locking_info, src/main/sql/70_maintenance.sql) to
 * realtime/bin/App_610_database_locking.txt of the home, here while one session waits for a row
 * that another holds; without the data source it writes the error there instead.
 */
public class DatabaseLockingInfoTest
{
    @Test
    public void recordsTheSessionsAndTheLockThatOneWaitsFor() throws Exception
    {
        // IF NOT EXISTS and INSERT IGNORE let reruns reuse the table; only the lock on row 1
        // matters, not the value of n.
        update("CREATE TABLE IF NOT EXISTS t14_locked (id INT PRIMARY KEY, n INT NOT NULL)");
        update("INSERT IGNORE INTO t14_locked VALUES (1, 0)");
        // The tool writes into its own copy of the home.
        File home = copyHome("locking");
        Connection holder = JdbcManager.getDefaultConnection();
        ExecutorService waiter = Executors.newSingleThreadExecutor();
        try
        {
            // With autocommit off, the UPDATE keeps its row lock until the rollback.
            holder.setAutoCommit(false);
            holder.createStatement().executeUpdate("UPDATE t14_locked SET n = n + 1 WHERE id = 1");
            // The second session blocks on the same row, so it runs on its own thread.
            Future<?> wait = waiter.submit(() -> {
                Connection cn = JdbcManager.getDefaultConnection();
                try (Statement stmt = cn.createStatement())
                {
                    // 20 s outlasts the 1 s sleep and the tool run, so the session is still
                    // waiting when the locks are recorded, and it ends before the 30 s get gives
                    // up.
                    stmt.execute("SET SESSION innodb_lock_wait_timeout = 20");
                    stmt.executeUpdate("UPDATE t14_locked SET n = n + 1 WHERE id = 1");
                    JdbcManager.commit(cn, stmt);
                }
                finally
                {
                    JdbcManager.cleanup(cn);
                }
                return null;
            });
            // Gives the waiter time to reach its lock wait; without it no WAIT line may be
            // recorded.
            Thread.sleep(1000);

            run(home, "", 0, DatabaseLockingInfo.class.getName());
            // Releasing the lock lets the waiter commit; get rethrows its failure, such as a lock
            // wait timeout.
            holder.rollback();
            wait.get(30, TimeUnit.SECONDS);

            String file = new String(Files.readAllBytes(new File(home, "realtime/bin/App_610_database_locking.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(file, file.contains("sp_who2") && file.contains("sp_lock2") && file.contains("util_get_sql_text"));
            // The waiting session's lock line: table, PRIMARY index, record lock on id 1,
            // exclusive mode, waiting.
            assertTrue(file, file.matches("(?s).*, realtime, \\d+, t14_locked, PRIMARY, RECORD, 1, X, WAIT\\s.*"));
            assertTrue(file, file.contains("UPDATE t14_locked SET n = n + 1 WHERE id = 1"));
        }
        finally
        {
            waiter.shutdownNow();
            try
            {
                holder.rollback();
            }
            catch (SQLException e)
            {
                // already ended
            }
            holder.setAutoCommit(true);
            JdbcManager.cleanup(holder);
        }
    }

    @Test
    public void recordsTheErrorWhenTheDataSourceIsMissing() throws Exception
    {
        File home = copyHome("locking-no-datasource");
        // Without the bindings the copied home has no data source, and the test home is left
        // unchanged.
        Files.delete(new File(home, "realtime/datasources/.bindings").toPath());

        run(home, "", 0, DatabaseLockingInfo.class.getName());

        String file = new String(Files.readAllBytes(new File(home, "realtime/bin/App_610_database_locking.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(file, file.contains("An error has occurred while attempting to record the locking information."));
        assertTrue(file, file.contains("An error occurred while retrieving datasource \"realtime\""));
        // Back to the test home for the tests that follow.
        TestHome.use();
    }
}
