package belvidor.realtime.sdk.jdbc;

import static belvidor.realtime.sdk.util.ToolRun.copyHome;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * DataSourceUtils, run as its user runs it on a copy of the test home's bindings: -l lists the data
 * sources with the details read through a connection (the schema from SCHEMA_NAME(),
 * src/main/sql/70_maintenance.sql), -c binds a data source, -r re-encrypts the bindings under a new
 * key and -d unbinds one. A custom data source without its description, and the deletion of one
 * that is not bound, are refused. Without arguments its menu takes its answers, given at once, from
 * its standard input, and ends when that input ends.
 */
public class DataSourceUtilsTest
{
    @Test
    public void createListRefreshAndDeleteADataSource() throws Exception
    {
        File home = copyHome("datasources");
        // The empty string is the tool's standard input.
        String output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        assertTrue(output, output.contains("Name .................. : realtime"));
        assertTrue(output, output.contains("Schema ................ : dbo"));

        // a server that is not there (nothing listens on the port): its details are listed without
        // those read through a connection
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-c", "-dsn:t14_ds", "-dsc:Tools", "-dbn:realtime", "-plt:sqlserver",
                "-vsql:jtds", "-svr:127.0.0.1", "-prt:47599");
        assertTrue(output, output.contains("Data source created successfully."));
        // Refreshed after the create, so the listing that follows shows the new binding is still
        // readable under the new key.
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-r");
        assertTrue(output, output.contains("Data source bindings key was refreshed successfully."));
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        assertTrue(output, output.contains("Name .................. : t14_ds"));
        assertTrue(output, output.contains("Port .................. : 47599"));
        // The listing holds every data source, so the realtime entry meets this check as well.
        assertTrue(output, output.contains("Schema ................ : dbo"));

        output = run(home, "", 0, DataSourceUtils.class.getName(), "-d", "-dsn:t14_ds");
        assertTrue(output, output.contains("Data source deleted successfully."));
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        // After the delete the name must be gone from the whole listing, while the other binding
        // remains.
        assertFalse(output, output.contains("t14_ds"));
        assertTrue(output, output.contains("Name .................. : realtime"));
    }

    @Test
    public void refusesACustomDataSourceWithoutDescriptionAndDeletingAnUnboundOne() throws Exception
    {
        File home = copyHome("datasources-refused");
        // The first test's create without -dsc.
        String output = run(home, "", 0, DataSourceUtils.class.getName(), "-c", "-dsn:t14_ds", "-dbn:realtime", "-plt:sqlserver", "-vsql:jtds",
                "-svr:127.0.0.1", "-prt:47599");
        assertTrue(output, output.contains("Missing argument: 'dsc' (DESCRIPTION)."));
        // A fresh copy in which t14_ds was never bound.
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-d", "-dsn:t14_ds");
        assertTrue(output, output.contains("Data source 't14_ds' does not exist."));
    }

    @Test
    public void theMenuEndsWhenItsInputEnds() throws Exception
    {
        // With empty input the menu meets end of input at its first prompt.
        String output = run(copyHome("datasources-menu-end"), "", 0, DataSourceUtils.class.getName());
        assertTrue(output, output.contains("No more input available."));
    }

    @Test
    public void theMenuCreatesADataSourceFromTheAnswersOnItsInput() throws Exception
    {
        File home = copyHome("datasources-menu-create");
        // create; custom name t14_menu; SQL Server; database realtime; server 127.0.0.1; port 47599;
        // description; jTDS; no MAC address; trusted authentication; then exit
        String output = run(home, "2\n5\nt14_menu\n1\n1\n2\n127.0.0.1\n2\n47599\nTools\n1\n1\n\n5\n", 0,
                DataSourceUtils.class.getName());
        assertTrue(output, output.contains("Data source created successfully."));
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        assertTrue(output, output.contains("Name .................. : t14_menu"));
    }
}
