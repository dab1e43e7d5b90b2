package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * A warning screen listing the sink nodes for acquirer 0 that have no issuer name
 * 
 */
public class PosbalSinkNodeScreen extends MessageScreen
{
    private DataSource datasource = null;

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
            throw new InstallException(this, "A nested \"datasource\" is required for the \"posbalsinknode\" screen.", 1);
        }

        setTitle(Messages.getString("PosbalSinkNodeScreen.Title"));
        setMessage(Messages.getString("PosbalSinkNodeScreen.Message"));
        // A placeholder text until shouldShow() has found the node names.
        setText(Messages.getString("PosbalSinkNodeScreen.Text", ""));
        setSeverity("warning");
    }

    /**
     * Determine if the screen should be shown
     * 
     * @return <code>true</code> if the screen should be shown
     * @require none
     * @ensure none
     */
    public boolean shouldShow()
    {
        if (!super.shouldShow())
            return false;

        String node_names = getPosbalSinkNodes();
        if (node_names.length() > 0)
        {
            setText(Messages.getString("PosbalSinkNodeScreen.Text", node_names));
            return true;
        }

        return false;
    }

    /**
     * Returns the sink nodes linked to acquirer 0 without an issuer name
     * 
     * @return String containing list of nodes with issuer_name NULL
     * @require none
     * @ensure none
     */
    protected String getPosbalSinkNodes()
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList nodes = new ArrayList();

        try
        {
            cn = datasource.getConnection();
            stmt = cn.prepareStatement("SELECT node FROM tm_sink_nodes WHERE acquirer = ? AND issuer_name IS NULL");
            // Only nodes with acquirer 0 and a NULL issuer_name are listed.
            stmt.setInt(1, 0); // set acquirer to 0
            rs = stmt.executeQuery();
            while (rs.next())
            {
                String node = rs.getString(1);
                nodes.add(node);
            }
            rs.close();
            stmt.close();
            cn.close();
            cn = null;
        }
        catch (SQLException e)
        {
            // The message names SAPs although the query reads sink nodes; the cause is kept.
            throw new InstallException("Unable to access the existing SAPs.", 1, e);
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

        // Joins the names with "; " and ends with ".", so "A", "B" give "A; B.". No rows give an
        // empty string.
        String node_names = "";
        for (int i = 0; i < nodes.size(); i++)
        {
            node_names += nodes.get(i).toString();
            if (i < nodes.size() - 1)
                node_names += "; ";
            else
                node_names += ".";
        }

        return node_names;
    }
}
