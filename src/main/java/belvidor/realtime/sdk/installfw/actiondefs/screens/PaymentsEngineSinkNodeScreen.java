package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * A warning screen that is shown when a Payments Engine sink node
 * (RteSinkNode) is configured.
 * 
 */
public class PaymentsEngineSinkNodeScreen extends MessageScreen
{
    private DataSource datasource = null;

    /**
     * Exactly one nested datasource is kept; a later call replaces the earlier one.
     */
    public void addDataSource(DataSource datasource)
    {
        this.datasource = datasource;
    }

    /**
     * Initialize the screen
     * 
     * @ensure none
     */
    public void init()
    {
        if (datasource == null)
        {
            throw new InstallException(this, "A nested \"datasource\" is required for the \"paymentsenginesinknode\" screen.", 1);
        }

        this.setTitle(Messages.getString("PaymentsEngineSinkNodeScreen.Title"));
        this.setMessage(Messages.getString("PaymentsEngineSinkNodeScreen.Message"));
        this.setText(Messages.getString("PaymentsEngineSinkNodeScreen.Text"));
        this.setSeverity("warning");
    }

    /**
     * Determine if the screen should be shown
     * 
     * @return <code>true</code> If the screen should be shown
     * @require none
     * @ensure none
     */
    public boolean shouldShow()
    {
        if (!super.shouldShow())
            return false;

        // determine if any Payments Engine sink nodes have been detected
        if (hasPaymentsEngineSinkNode())
            return true;

        return false;
    }

    /**
     * Detects the presence of a Payments Engine sink node
     * 
     * @return <code>true</code> if an RteSinkNode is detected and
     *         <code>false</code> otherwise
     * @require none
     * @ensure none
     */
    protected boolean hasPaymentsEngineSinkNode()
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean detected = false;

        try
        {
            cn = datasource.getConnection();
            // Only whether any row exists matters, so one call to next() is enough.
            stmt = cn.prepareStatement("SELECT node FROM tm_sink_nodes where node = ?");
            stmt.setString(1, "RteSinkNode");
            rs = stmt.executeQuery();
            detected = rs.next();
            rs.close();
            stmt.close();
            cn.close();
            // Clearing cn stops the finally block from closing the connection again after a normal
            // close; the statement is still closed a second time.
            cn = null;
        }
        catch (SQLException e)
        {
            throw new InstallException("Unable to access the existing sink nodes.", 1, e);
        }
        finally
        {
            try
            {
                // clean up the database connection and related objects
                if (stmt != null)
                    stmt.close();
                if (cn != null)
                    cn.close();
            }
            catch (SQLException e)
            {
            }
        }

        return detected;
    }
}
